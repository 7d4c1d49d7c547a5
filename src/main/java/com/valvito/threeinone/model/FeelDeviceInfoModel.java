package com.valvito.threeinone.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of cmd 6562: the devices of a home that have sensors. conditionType, min and max are not
 * in the reply; the condition screen fills them before handing a device back.
 */
public class FeelDeviceInfoModel implements Serializable {
    private List<FeelDevice> list;

    public List<FeelDevice> getList() {
        return list;
    }

    public static class FeelDevice implements Serializable {
        private int iId;
        private String iName;
        private int iType;
        private String sn;
        // 1 temperature, 2 humidity, 3 air quality
        private int conditionType;
        private int min;
        private int max;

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

        public int getiType() {
            return iType;
        }

        public void setiType(int iType) {
            this.iType = iType;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public int getConditionType() {
            return conditionType;
        }

        public void setConditionType(int conditionType) {
            this.conditionType = conditionType;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }
}
