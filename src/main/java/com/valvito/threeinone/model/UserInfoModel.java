/*
 * Holds two String fields, user and userPsd, in a Serializable bean whose getters and setters
 * store and return them without checks.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

public class UserInfoModel implements Serializable {
    private String user;
    private String userPsd;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserPsd() {
        return userPsd;
    }

    public void setUserPsd(String userPsd) {
        this.userPsd = userPsd;
    }
}
