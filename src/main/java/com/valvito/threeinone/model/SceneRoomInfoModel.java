/*
 * Wraps a list of rooms in one Serializable object, each room a RoomData bean with ids, type
 * values and a name. RoomData is a non-static inner class, so each one is created through a
 * SceneRoomInfoModel, as in model.new RoomData(), and holds a reference to it. Apart from
 * getRoomName(Context), which may swap one stored name for an English label, methods only store
 * and return fields.
 */
package com.valvito.threeinone.model;

import android.content.Context;

import com.valvito.threeinone.Tool.GeneralTool;

import java.io.Serializable;
import java.util.List;

public class SceneRoomInfoModel implements Serializable {
    /**
     * The getter and setter share the same list reference with no copy, and the list is null until
     * setRoomes is called.
     */
    private List<RoomData> roomes;

    public List<RoomData> getRoomes() {
        return roomes;
    }

    public void setRoomes(List<RoomData> roomes) {
        this.roomes = roomes;
    }

    public class RoomData implements Serializable {
        private int roomId;
        private String roomName;
        private int roomType;
        private int homeId;
        private int roomDefaultType;

        public int getRoomDefaultType() {
            return roomDefaultType;
        }

        public void setRoomDefaultType(int roomDefaultType) {
            this.roomDefaultType = roomDefaultType;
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
         * Same rule as RoomInfoModel.getRoomName(Context). Outside Chinese it returns "Default" for
         * a stored "默认房间" and leaves the field as it is. A null roomName throws
         * NullPointerException unless GeneralTool.isZh returns true.
         */
        public String getRoomName(Context context) {
            // The compare is exact and case-sensitive, so only a name equal to the whole string
            // "默认房间" is replaced.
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
    }
}
