/*
 * Serializable bean carrying two ids, a name and a version number through plain getters and
 * setters with no checks. The int fields read as 0 and uName as null until they are set.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

public class AddUserModel implements Serializable {
    private int uId;
    private String uName;
    private int homeId;
    private int version;

    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
