// Part of the stand-in for the app's REST server, which can't be had.
package com.galsalor.emergency.stub.server;

/**
 * The SMS gateway used for verification codes. The real one can't be had; the stand-in server's
 * default gateway only writes the message to its log.
 */
public interface SmsGateway {

    void send(String phone, String text);
}
