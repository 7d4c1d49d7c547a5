/*
 * Serializable bean for a home's id, name, address, creator id and type, with plain accessors plus
 * a locale-aware getHomeName(Context).
 */
package com.valvito.threeinone.model;

import android.content.Context;

import com.valvito.threeinone.Tool.GeneralTool;

import java.io.Serializable;

public class HomeInfoModel implements Serializable {
    private int homeId;
    private String homeName;
    private String homeAddr;
    private String creatorId;
    private int homeType;

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    /**
     * When GeneralTool.isZh is false and the stored name equals the Chinese literal exactly, the
     * field itself is set to "MyHome". From then on, getHomeName() and later serialization return
     * "MyHome" even if the locale changes back. homeName must be non-null on this path, or
     * compareTo throws NullPointerException.
     */
    public String getHomeName(Context context) {
        if (GeneralTool.isZh(context) == false) {
            if (homeName.compareTo("我的家庭") == 0) {
                homeName = "MyHome";
            }
        }
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getHomeAddr() {
        return homeAddr;
    }

    public void setHomeAddr(String homeAddr) {
        this.homeAddr = homeAddr;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public int getHomeType() {
        return homeType;
    }

    public void setHomeType(int homeType) {
        this.homeType = homeType;
    }
}
