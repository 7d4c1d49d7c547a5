/*
 * Carries a scene request as a Serializable tree of plain beans. The top level holds a list of
 * actions, a list of conditions, one single action slot and one single condition slot. Each
 * SceneAction names a target device by deviceType, deviceId and sn, and nests an ActionContent
 * with per-action settings. Each ConditionData does the same and nests a ConditionContent with
 * minTime/maxTime, cycle, minTmp/maxTmp and minHum/maxHum values. No method does more than store
 * or return a field, so no call order is needed. Nothing checks ranges or links the list forms to
 * the single ones.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from each class's own shape. Adding,
 * removing or retyping a field in this class or in a nested class changes that class's derived id,
 * and copies serialized before the change then fail to read back.
 */
public class ReqSceneInfoModel implements Serializable {
    /**
     * Getters hand back this same list object, and setters keep the caller's list without copying
     * it. A change made through either side is therefore seen by every holder of the reference. A
     * model that was never given a list returns null, not an empty list.
     */
    private List<SceneAction> sceneActions;
    private List<ConditionData> sceneConditions;
    /**
     * The single conditionData and sceneAction slots are independent of the two lists. Setting one
     * does not add it to a list, and nothing requires it to be one of their elements.
     */
    private ConditionData conditionData;
    private SceneAction sceneAction;

    public List<SceneAction> getSceneActions() {
        return sceneActions;
    }

    public void setSceneActions(List<SceneAction> sceneActions) {
        this.sceneActions = sceneActions;
    }

    public List<ConditionData> getSceneConditions() {
        return sceneConditions;
    }

    public void setSceneConditions(List<ConditionData> sceneConditions) {
        this.sceneConditions = sceneConditions;
    }

    public ConditionData getConditionData() {
        return conditionData;
    }

    public void setConditionData(ConditionData conditionData) {
        this.conditionData = conditionData;
    }

    public SceneAction getSceneAction() {
        return sceneAction;
    }

    public void setSceneAction(SceneAction sceneAction) {
        this.sceneAction = sceneAction;
    }

    /**
     * Static nested, so it can be built on its own without a ReqSceneInfoModel instance. Unset int
     * fields read as 0 and unset String fields as null, so a receiver cannot tell an unset
     * deviceId from an explicit 0.
     */
    public static class SceneAction implements Serializable {
        private int deviceType;
        private int deviceId;
        private String sn;
        /**
         * Stays null until setActionContent is called, so code that reads
         * getActionContent().getDelay() must check for null first.
         */
        private ActionContent actionContent;
        private String iName;
        private int remoteType;
        private String iExtend;
        private int index;
        private int interval;  // 链接操作时，延时

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public ActionContent getActionContent() {
            return actionContent;
        }

        public void setActionContent(ActionContent actionContent) {
            this.actionContent = actionContent;
        }

        public String getiName() {
            return iName;
        }

        public void setiName(String iName) {
            this.iName = iName;
        }

        public int getRemoteType() {
            return remoteType;
        }

        public void setRemoteType(int remoteType) {
            this.remoteType = remoteType;
        }

        public String getiExtend() {
            return iExtend;
        }

        public void setiExtend(String iExtend) {
            this.iExtend = iExtend;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        /**
         * Holds the setting values for one action. Its delay field is separate from the enclosing
         * SceneAction's interval, and device_id is separate from SceneAction.deviceId. No code
         * copies or compares them, so whoever fills the object must keep them consistent.
         */
        public static class ActionContent implements Serializable {
            private int delay;
            private int conoff;

            private int cmode;
            private int ctemp;
            private int cwind;
            private int cwindaddr;
            private int ckey;

            /**
             * isAdd is a String rather than a boolean, so its value is whatever text the producer
             * wrote. A missing value is null, not false.
             */
            private String isAdd;
            private int keyId;
            private String m_keyfile;
            private int remote_id;
            private String keyName;
            private int device_id;

            public int getDelay() {
                return delay;
            }

            public void setDelay(int delay) {
                this.delay = delay;
            }

            public int getConoff() {
                return conoff;
            }

            public void setConoff(int conoff) {
                this.conoff = conoff;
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

            public String getIsAdd() {
                return isAdd;
            }

            public void setIsAdd(String isAdd) {
                this.isAdd = isAdd;
            }

            public int getKeyId() {
                return keyId;
            }

            public void setKeyId(int keyId) {
                this.keyId = keyId;
            }

            public String getM_keyfile() {
                return m_keyfile;
            }

            public void setM_keyfile(String m_keyfile) {
                this.m_keyfile = m_keyfile;
            }

            public int getRemote_id() {
                return remote_id;
            }

            public void setRemote_id(int remote_id) {
                this.remote_id = remote_id;
            }

            public int getDevice_id() {
                return device_id;
            }

            public void setDevice_id(int device_id) {
                this.device_id = device_id;
            }

            public String getKeyName() {
                return keyName;
            }

            public void setKeyName(String keyName) {
                this.keyName = keyName;
            }
        }

    }

    /**
     * Static nested like SceneAction, and it identifies its device the same way, by deviceType,
     * deviceId and sn. The rule details go in conditionContent, which is null until set.
     */
    public static class ConditionData implements Serializable {
        private String iName;
        private ConditionContent conditionContent;
        private int deviceType;
        private int deviceId;
        private String sn;

        public String getiName() {
            return iName;
        }

        public void setiName(String iName) {
            this.iName = iName;
        }

        public ConditionContent getConditionContent() {
            return conditionContent;
        }

        public void setConditionContent(ConditionContent conditionContent) {
            this.conditionContent = conditionContent;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        /**
         * The bounds come in min/max pairs for Time, Tmp and Hum. Nothing here checks that min is
         * not above max, or that a pair fits the stored conditionType. All fields are 0 on a new
         * object, so an unset pair reads as 0 to 0.
         */
        public static class ConditionContent implements Serializable {
            private int conditionType;
            private int minTime;
            private int maxTime;
            private int cycle;
            private int minTmp;
            private int maxTmp;
            private int minHum;
            private int maxHum;

            public int getConditionType() {
                return conditionType;
            }

            public void setConditionType(int conditionType) {
                this.conditionType = conditionType;
            }

            public int getMinTime() {
                return minTime;
            }

            public void setMinTime(int minTime) {
                this.minTime = minTime;
            }

            public int getMaxTime() {
                return maxTime;
            }

            public void setMaxTime(int maxTime) {
                this.maxTime = maxTime;
            }

            public int getCycle() {
                return cycle;
            }

            public void setCycle(int cycle) {
                this.cycle = cycle;
            }

            public int getMinTmp() {
                return minTmp;
            }

            public void setMinTmp(int minTmp) {
                this.minTmp = minTmp;
            }

            public int getMaxTmp() {
                return maxTmp;
            }

            public void setMaxTmp(int maxTmp) {
                this.maxTmp = maxTmp;
            }

            public int getMinHum() {
                return minHum;
            }

            public void setMinHum(int minHum) {
                this.minHum = minHum;
            }

            public int getMaxHum() {
                return maxHum;
            }

            public void setMaxHum(int maxHum) {
                this.maxHum = maxHum;
            }
        }
    }
}
