/*
 * Serializable bean of six String and three int fields, each read and written through a plain
 * getter and setter with no checks. Several names match fields of DeviceInfoModel, such as iId,
 * iSn and roomId, but the classes share no type, so data moves between them only by copying each
 * field.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

public class IrplugInfo implements Serializable {
    private int iId;
    private String iName;
    private String iPasswd;
    /**
     * An int rather than a boolean; an unset value reads as 0.
     */
    private int iIsOnline;
    private String iState;
    private String iSn;
    private String iVersion;
    private String iExtend;
    /**
     * Plain int with no link to any room object; unset, it reads as 0.
     */
    private int roomId;

    public int getiId() {
        return iId;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public String getiName() {
        return iName;
    }

    public void setiName(String iName) {
        this.iName = iName;
    }

    public String getiPasswd() {
        return iPasswd;
    }

    public void setiPasswd(String iPasswd) {
        this.iPasswd = iPasswd;
    }

    public int getiIsOnline() {
        return iIsOnline;
    }

    public void setiIsOnline(int iIsOnline) {
        this.iIsOnline = iIsOnline;
    }

    public String getiState() {
        return iState;
    }

    public void setiState(String iState) {
        this.iState = iState;
    }

    public String getiSn() {
        return iSn;
    }

    public void setiSn(String iSn) {
        this.iSn = iSn;
    }

    public String getiVersion() {
        return iVersion;
    }

    public void setiVersion(String iVersion) {
        this.iVersion = iVersion;
    }

    public String getiExtend() {
        return iExtend;
    }

    public void setiExtend(String iExtend) {
        this.iExtend = iExtend;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
