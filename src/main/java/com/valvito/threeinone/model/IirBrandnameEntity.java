/*
 * Holds one brand record as plain serializable data. Every field can be set, but model_q and
 * others have no getters here, so they can be filled and not read back through this class. The
 * remaining fields each pair a getter with a setter.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

/**
 * One row of the brands table of the remote database. model_list holds the m_code
 * values of the brand's models.
 */
public class IirBrandnameEntity implements Serializable {
    private int id;
    private int device_id;
    private String brandname;
    private String ebrandname;
    private int brandId;
    private int model_q;
    private String others;
    /**
     * The setter stores the array reference itself and the getter hands it back, so a caller
     * changing the returned array changes this entity's list; null stays null.
     */
    private String[] model_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getEbrandname() {
        return ebrandname;
    }

    public void setEbrandname(String ebrandname) {
        this.ebrandname = ebrandname;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setModel_q(int model_q) {
        this.model_q = model_q;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String[] getModel_list() {
        return model_list;
    }

    public void setModel_list(String[] model_list) {
        this.model_list = model_list;
    }
}
