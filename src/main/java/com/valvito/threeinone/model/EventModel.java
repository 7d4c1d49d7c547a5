package com.valvito.threeinone.model;

import java.io.Serializable;

/**
 * One channel of a set-top box channel list (cmd 1611 "chNames"): number and name.
 */
public class EventModel implements Serializable {
    private String chNo;
    private String chName;

    public String getChNo() {
        return chNo;
    }

    public String getChName() {
        return chName;
    }
}
