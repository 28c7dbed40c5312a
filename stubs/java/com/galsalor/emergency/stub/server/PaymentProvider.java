// Part of the stand-in for the app's REST server, which can't be had.
package com.galsalor.emergency.stub.server;

/**
 * The billing service behind order/pay. The real one can't be had; the stand-in server's default
 * provider always answers unpaid, so only a test's own provider can make an order paid.
 */
public interface PaymentProvider {

    /** @return true when the order has been paid */
    boolean pay(String orderNumber, String amount);
}
