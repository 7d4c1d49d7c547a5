/*
 * Describes stored scenes in detail as a list of DetailData, each with scene ids, type values, a
 * name, and lists of its actions and conditions. Unlike the request model, each action's content
 * and each condition's content is held as one String rather than a nested object, so turning it
 * into structured values is left to whoever reads it. DetailData, SceneAction and ConditionData
 * are inner, non-static classes, so each instance is tied to an instance of its enclosing class.
 * All methods only store and return fields.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;
import java.util.List;

public class SceneDetailInfoModel implements Serializable {
    /**
     * The getter and setter pass the same list reference with no copy, and a fresh model returns
     * null here.
     */
    private List<DetailData> scene;

    public List<DetailData> getScene() {
        return scene;
    }

    public void setScene(List<DetailData> scene) {
        this.scene = scene;
    }

    /**
     * As a non-static inner class, a DetailData can only be constructed with an enclosing
     * instance, as in outer.new DetailData(). It keeps a hidden reference to that outer object,
     * and Java serialization writes the outer object along with it.
     */
    public class DetailData implements Serializable {
        private int sceneId;
        private int sceneType;
        private int sceneControlType;
        private int sceneConditionType;
        private String sceneName;
        /**
         * Both lists start null and are set independently. Nothing checks that an element's own
         * sceneId matches this DetailData's sceneId.
         */
        private List<SceneAction> sceneActionList;
        private List<ConditionData> sceneConditionList;

        public int getSceneId() {
            return sceneId;
        }

        public void setSceneId(int sceneId) {
            this.sceneId = sceneId;
        }

        public int getSceneType() {
            return sceneType;
        }

        public void setSceneType(int sceneType) {
            this.sceneType = sceneType;
        }

        public int getSceneControlType() {
            return sceneControlType;
        }

        public void setSceneControlType(int sceneControlType) {
            this.sceneControlType = sceneControlType;
        }

        public int getSceneConditionType() {
            return sceneConditionType;
        }

        public void setSceneConditionType(int sceneConditionType) {
            this.sceneConditionType = sceneConditionType;
        }

        public String getSceneName() {
            return sceneName;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }

        public List<SceneAction> getSceneActionList() {
            return sceneActionList;
        }

        public void setSceneActionList(List<SceneAction> sceneActionList) {
            this.sceneActionList = sceneActionList;
        }

        public List<ConditionData> getSceneConditionList() {
            return sceneConditionList;
        }

        public void setSceneConditionList(List<ConditionData> sceneConditionList) {
            this.sceneConditionList = sceneConditionList;
        }

        /**
         * Inner class of DetailData, so creating one needs a DetailData, which in turn needs a
         * SceneDetailInfoModel: detail.new SceneAction(), where detail was made by model.new
         * DetailData().
         */
        public class SceneAction implements Serializable {
            private int sceneActionId;
            private int sceneId;
            private int deviceId;
            private int deviceType;
            private String iSn;
            private String deviceName;
            /**
             * A plain String holding the whole action content as given. No parsing happens here,
             * and it is null until set.
             */
            private String actionContent;
            private int remoteType;
            private String iExtend;

            public int getSceneActionId() {
                return sceneActionId;
            }

            public void setSceneActionId(int sceneActionId) {
                this.sceneActionId = sceneActionId;
            }

            public int getSceneId() {
                return sceneId;
            }

            public void setSceneId(int sceneId) {
                this.sceneId = sceneId;
            }

            public int getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(int deviceId) {
                this.deviceId = deviceId;
            }

            public int getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(int deviceType) {
                this.deviceType = deviceType;
            }

            public String getiSn() {
                return iSn;
            }

            public void setiSn(String iSn) {
                this.iSn = iSn;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public String getActionContent() {
                return actionContent;
            }

            public void setActionContent(String actionContent) {
                this.actionContent = actionContent;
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
        }

        /**
         * Inner class of DetailData with the same construction rule as SceneAction. It repeats the
         * device identity fields, so each condition names its own device.
         */
        public class ConditionData implements Serializable {
            private int conditionId;
            private int sceneId;
            private int deviceId;
            private int deviceType;
            private String iSn;
            private String deviceName;
            /**
             * Like actionContent, the condition content is kept as one raw String, null until
             * setConditionConent is called.
             */
            private String conditionConent;

            public int getConditionId() {
                return conditionId;
            }

            public void setConditionId(int conditionId) {
                this.conditionId = conditionId;
            }

            public int getSceneId() {
                return sceneId;
            }

            public void setSceneId(int sceneId) {
                this.sceneId = sceneId;
            }

            public int getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(int deviceId) {
                this.deviceId = deviceId;
            }

            public int getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(int deviceType) {
                this.deviceType = deviceType;
            }

            public String getiSn() {
                return iSn;
            }

            public void setiSn(String iSn) {
                this.iSn = iSn;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public String getConditionConent() {
                return conditionConent;
            }

            public void setConditionConent(String conditionConent) {
                this.conditionConent = conditionConent;
            }
        }
    }
}
