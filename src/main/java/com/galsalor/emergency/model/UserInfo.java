/*
 * User profile holder in which only the nickname has a setter, so the other fields are set only by
 * reflective mapping such as JSON parsing.
 */
package com.galsalor.emergency.model;

public class UserInfo {
    private String userid;
    private String username;
    private String nickname;
    private String phone;
    /**
     * This is a primitive boolean, so it reads false when the field is absent.
     */
    private boolean bandWX;
    private String userhead;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getBandWX() {
        return bandWX;
    }

    public String getUserhead() {
        return userhead;
    }
}
