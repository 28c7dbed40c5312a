package com.videogo.exception;

/**
 * Stand-in for the Ezviz open SDK's error type (the SDK is not served by any registry).
 */
public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
