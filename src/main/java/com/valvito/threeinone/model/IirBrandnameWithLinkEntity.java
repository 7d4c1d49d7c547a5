package com.valvito.threeinone.model;

import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.widget.linearlayout.OrderLetterCall;

import java.io.Serializable;

/**
 * A brand in a brand list, from the remote database or from the code service. brandname,
 * ebrandname and brandid are the JSON keys of the service (brandid is text there); na is the name
 * shown and sorted on, and modelArray holds the m_code values of the brand's models.
 */
public class IirBrandnameWithLinkEntity implements Serializable, OrderLetterCall {
    private String na;
    private String brand;
    private String brandname;
    private String ebrandname;
    private int brandId;
    private String brandid;
    private String[] modelArray;

    @Override
    public String getNa() {
        return na;
    }

    public void setNa(String na) {
        this.na = na;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String geteBrandname() {
        return ebrandname;
    }

    public void seteBrandname(String ebrandname) {
        this.ebrandname = ebrandname;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandid() {
        return brandid;
    }

    public String[] getModelArray() {
        return modelArray;
    }

    public void setModelArray(String[] modelArray) {
        this.modelArray = modelArray;
    }

    @Override
    public String getLetter() {
        return GeneralTool.getFirstLetter(na);
    }
}
