/*
 * Wraps a list of scene actions in one Serializable object, and each SceneAction in it is flat.
 * The device identity fields and the per-action settings such as cmode, ctemp, cwind, ckey and
 * delay sit side by side on one bean rather than in a nested content object. Getters and setters
 * only store and return fields, with no checks, conversion or link between them.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;
import java.util.List;

public class SceneActionInfoModel implements Serializable {
    /**
     * Returned and stored as the same list reference, with no copy. It is null until setDeviceList
     * is called, so callers iterating it must handle null.
     */
    private List<SceneAction> deviceList;

    public List<SceneAction> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<SceneAction> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Static nested, so it can be created without a SceneActionInfoModel. It shares only its
     * simple name with ReqSceneInfoModel.SceneAction; the two are unrelated classes, so imports
     * decide which one a caller gets.
     */
    public static class SceneAction implements Serializable {
        private int iType;
        private int iId; // 设备ID
        private String iName; // 设备名称
        private String iSn; // 设备的唯一标识
        private int irType;
        private int cmode;
        private int ctemp;
        private int cwind;
        private int cwindaddr; // 风向
        private int ckey;
        private int delay; //设备延时
        /**
         * Kept as a String, so its value is whatever text was set, and null when never set. int
         * fields such as delay and keyId read as 0 when never set.
         */
        private String isAdd;
        private String iExtend;
        private int keyId;
        private String keyName;
        private int conoff;

        public int getConoff() {
            return conoff;
        }

        public void setConoff(int conoff) {
            this.conoff = conoff;
        }

        public int getIrType() {
            return irType;
        }

        public void setIrType(int irType) {
            this.irType = irType;
        }

        public int getCmode() {
            return cmode;
        }

        public void setCmode(int cmode) {
            this.cmode = cmode;
        }

        public int getCtemp() {
            return ctemp;
        }

        public void setCtemp(int ctemp) {
            this.ctemp = ctemp;
        }

        public int getCwind() {
            return cwind;
        }

        public void setCwind(int cwind) {
            this.cwind = cwind;
        }

        public int getCwindaddr() {
            return cwindaddr;
        }

        public void setCwindaddr(int cwindaddr) {
            this.cwindaddr = cwindaddr;
        }

        public int getCkey() {
            return ckey;
        }

        public void setCkey(int ckey) {
            this.ckey = ckey;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public String getiName() {
            return iName;
        }

        public void setiName(String iName) {
            this.iName = iName;
        }

        public String getiSn() {
            return iSn;
        }

        public void setiSn(String iSn) {
            this.iSn = iSn;
        }

        public int getiId() {
            return iId;
        }

        public void setiId(int iId) {
            this.iId = iId;
        }

        public String getIsAdd() {
            return isAdd;
        }

        public void setIsAdd(String isAdd) {
            this.isAdd = isAdd;
        }

        public int getiType() {
            return iType;
        }

        public void setiType(int iType) {
            this.iType = iType;
        }

        public String getiExtend() {
            return iExtend;
        }

        public void setiExtend(String iExtend) {
            this.iExtend = iExtend;
        }

        public int getKeyId() {
            return keyId;
        }

        public void setKeyId(int keyId) {
            this.keyId = keyId;
        }

        public String getKeyName() {
            return keyName;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }
    }
}
