package com.valvito.threeinone.model;

import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.widget.linearlayout.OrderLetterCall;

import java.io.Serializable;

/**
 * A town of the area database (town_table), listed by the first letter of its name.
 */
public class CityModel implements Serializable, OrderLetterCall {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNa() {
        return name;
    }

    @Override
    public String getLetter() {
        return GeneralTool.getFirstLetter(name);
    }
}
