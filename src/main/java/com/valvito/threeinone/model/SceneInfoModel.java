/*
 * Lists scenes in summary form as a Serializable wrapper around a list of SceneData. Each
 * SceneData holds ids, type and switch values, a name and a tag, and its methods only store and
 * return fields.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;
import java.util.List;

public class SceneInfoModel implements Serializable {
    private List<SceneData> sences;

    public List<SceneData> getSences() {
        return sences;
    }

    public void setSences(List<SceneData> sences) {
        this.sences = sences;
    }

    public static class SceneData implements Serializable {
        /**
         * A public static field, so one value is shared by every SceneData, and any code can
         * change it for all of them at once. Java serialization skips static fields, so it is
         * never written out with an instance.
         */
        public static int showRight = 1;
        private int sceneId;
        private int sceneType;
        private int sceneControlType;
        private int sceneConditionType;
        private String sceneName;
        private int sceneSwitch;
        /**
         * A SceneData built with new starts with generalTag 1, while the other int fields start at
         * 0. Java deserialization of this class takes the value from the stream instead.
         */
        private int generalTag = 1;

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

        public int getSceneSwitch() {
            return sceneSwitch;
        }

        public void setSceneSwitch(int sceneSwitch) {
            this.sceneSwitch = sceneSwitch;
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

        public int getGeneralTag() {
            return generalTag;
        }

        public void setGeneralTag(int generalTag) {
            this.generalTag = generalTag;
        }
    }

}
