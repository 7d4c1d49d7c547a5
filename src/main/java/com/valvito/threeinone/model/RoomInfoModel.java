/*
 * Holds one room's record as a Serializable bean: a name plus roomId, homeId and other int values.
 * Only getRoomName(Context) does more than return a field. The no-argument getRoomName gives the
 * stored text unchanged, while the Context overload may swap one fixed Chinese name for an English
 * label after asking GeneralTool.isZh.
 */
package com.valvito.threeinone.model;

import android.content.Context;

import com.valvito.threeinone.Tool.GeneralTool;

import java.io.Serializable;

public class RoomInfoModel implements Serializable {
    private int roomId;
    private String roomName;
    private int roomType;
    private int homeId;
    private int showRight;
    private int igLight;
    private int roomDefaultType;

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
     * Outside a Chinese locale this returns "Default" for a stored "默认房间" and leaves the field as it is.
     * A null roomName throws NullPointerException unless GeneralTool.isZh
     * returns true, which skips the compare.
     */
    public String getRoomName(Context context) {
        // compareTo returning 0 means an exact, case-sensitive match. A stored name with extra
        // characters, such as "默认房间 " with a trailing space, is therefore returned unchanged.
        if(!GeneralTool.isZh(context) && roomName.compareTo("默认房间") == 0) {
            return "Default";
        }
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public int getShowRight() {
        return showRight;
    }

    public void setShowRight(int showRight) {
        this.showRight = showRight;
    }

    public int getIgLight() {
        return igLight;
    }

    public void setIgLight(int igLight) {
        this.igLight = igLight;
    }

    public int getRoomDefaultType() {
        return roomDefaultType;
    }

    public void setRoomDefaultType(int roomDefaultType) {
        this.roomDefaultType = roomDefaultType;
    }
}
