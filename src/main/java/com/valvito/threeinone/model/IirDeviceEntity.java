/*
 * Holds one device record as serializable data; only id can be read back, while device_name and
 * description have setters and no getters here.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

/**
 * One row of the device table of the remote database.
 */
public class IirDeviceEntity implements Serializable {
    private int id;
    private String device_name;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
