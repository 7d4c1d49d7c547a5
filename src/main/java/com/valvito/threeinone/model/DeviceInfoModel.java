/*
 * Serializable bean with fifteen data fields, an instance tag and one static flag, mostly exposed
 * through plain getters and setters. getRoomName(Context) is the one accessor with logic: it asks
 * GeneralTool.isZh and may swap the default room name for an English label at read time, leaving
 * the stored name as it is. Every other accessor stores or returns its value unchanged.
 */
package com.valvito.threeinone.model;

import android.content.Context;

import com.valvito.threeinone.Tool.GeneralTool;

import java.io.Serializable;

public class DeviceInfoModel implements Serializable {
    private int iId;
    private int irPlugId;
    private String iName;
    private String irPlugName;
    private String iSn;
    private int iType;
    private String iState;
    private int irType;
    private String iExtend;
    private int iIsOnline;
    private String iVersion;
    /**
     * homeId, roomId and roomName are set independently; setRoomId does not update roomName, so
     * keeping them consistent is up to the caller.
     */
    private int homeId;
    private int roomId;
    private String roomName;
    private int isAdded;

    /**
     * Set to 1 for every new instance and kept per object, unlike showDel below.
     */
    private int genearlTag = 1;
    /**
     * Static, so setShowDel changes the value seen through every DeviceInfoModel at once. Static
     * fields are not written by Java serialization, so a deserialized object sees the class's
     * current value, not the one in force when it was saved.
     */
    private static int showDel = 1;

    public int getiId() {
        return iId;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public int getIrPlugId() {
        return irPlugId;
    }

    public void setIrPlugId(int irPlugId) {
        this.irPlugId = irPlugId;
    }

    public String getiName() {
        return iName;
    }

    public void setiName(String iName) {
        this.iName = iName;
    }

    public String getIrPlugName() {
        return irPlugName;
    }

    public void setIrPlugName(String irPlugName) {
        this.irPlugName = irPlugName;
    }

    public String getiSn() {
        return iSn;
    }

    public void setiSn(String iSn) {
        this.iSn = iSn;
    }

    public int getiType() {
        return iType;
    }

    public void setiType(int iType) {
        this.iType = iType;
    }

    public String getiState() {
        return iState;
    }

    public void setiState(String iState) {
        this.iState = iState;
    }

    public int getIrType() {
        return irType;
    }

    public void setIrType(int irType) {
        this.irType = irType;
    }

    public String getiExtend() {
        return iExtend;
    }

    public void setiExtend(String iExtend) {
        this.iExtend = iExtend;
    }

    public int getiIsOnline() {
        return iIsOnline;
    }

    public void setiIsOnline(int iIsOnline) {
        this.iIsOnline = iIsOnline;
    }

    public String getiVersion() {
        return iVersion;
    }

    public void setiVersion(String iVersion) {
        this.iVersion = iVersion;
    }

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    /**
     * When GeneralTool.isZh is false, "Default" is returned for the default Chinese room name and
     * the field keeps the Chinese name. roomName must not be null on this path, or compareTo throws.
     */
    public String getRoomName(Context context) {
        if (GeneralTool.isZh(context) == false) {
            // compareTo returns 0 only on an exact character match, so a name with extra spaces or
            // other letters is returned as stored.
            if (roomName.compareTo("默认房间") == 0) {
                return "Default";
            }
        }
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getGenearlTag() {
        return genearlTag;
    }

    public void setGenearlTag(int genearlTag) {
        this.genearlTag = genearlTag;
    }

    public static int getShowDel() {
        return showDel;
    }

    public static void setShowDel(int showDel) {
        DeviceInfoModel.showDel = showDel;
    }

    public int getIsAdded() {
        return isAdded;
    }

    public void setIsAdded(int isAdded) {
        this.isAdded = isAdded;
    }
}
