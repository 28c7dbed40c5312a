package com.videogo.exception;

// SKELETON: stand-in for the Ezviz SDK, to be completed
public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
