package com.galsalor.emergency.model;

public class ResultCodeReponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
