/*
 * One cmd and mode-id pair that DataLook compares with each incoming message's "cmd" and "modeID"
 * JSON values. DataLook keeps the object itself, so calling a setter after registration changes
 * what it matches.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

public class OrderModel implements Serializable {
    // 命令
    private int cmd;
    // 记录modeID
    private int modelID;

    public OrderModel(int cmd, int modelID) {
        super();
        this.cmd = cmd;
        this.modelID = modelID;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getModelID() {
        return modelID;
    }

    public void setModelID(int modelID) {
        this.modelID = modelID;
    }
}
