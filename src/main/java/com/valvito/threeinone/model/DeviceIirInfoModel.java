/*
 * Serializable bean of one String and six int fields, each reached through a getter and setter
 * that store or return the value unchanged. DeviceIirTelecontrollerInfoModel declares the same
 * fields and accessors, yet the two classes are unrelated. One cannot stand in for the other, so
 * values must be copied field by field.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

public class DeviceIirInfoModel implements Serializable {
    private int irDeviceId;
    private String irDeviceName;
    private int irDeviceType;
    private int irDeviceDxtend;
    private int irPlugIId;
    private int irCodeLibraryType;
    /**
     * Being an int, an unset state reads as 0, the same as every other unset int field here.
     */
    private int irState;

    public int getIrDeviceId() {
        return irDeviceId;
    }

    public void setIrDeviceId(int irDeviceId) {
        this.irDeviceId = irDeviceId;
    }

    public String getIrDeviceName() {
        return irDeviceName;
    }

    public void setIrDeviceName(String irDeviceName) {
        this.irDeviceName = irDeviceName;
    }

    public int getIrDeviceType() {
        return irDeviceType;
    }

    public void setIrDeviceType(int irDeviceType) {
        this.irDeviceType = irDeviceType;
    }

    public int getIrDeviceDxtend() {
        return irDeviceDxtend;
    }

    public void setIrDeviceDxtend(int irDeviceDxtend) {
        this.irDeviceDxtend = irDeviceDxtend;
    }

    public int getIrPlugIId() {
        return irPlugIId;
    }

    public void setIrPlugIId(int irPlugIId) {
        this.irPlugIId = irPlugIId;
    }

    public int getIrCodeLibraryType() {
        return irCodeLibraryType;
    }

    public void setIrCodeLibraryType(int irCodeLibraryType) {
        this.irCodeLibraryType = irCodeLibraryType;
    }

    public int getIrState() {
        return irState;
    }

    public void setIrState(int irState) {
        this.irState = irState;
    }
}
