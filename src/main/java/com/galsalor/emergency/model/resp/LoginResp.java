/*
 * Empty class with no fields; it holds nothing from a reply.
 */
package com.galsalor.emergency.model.resp;

public class LoginResp {
}
