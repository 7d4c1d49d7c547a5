/*
 * Carries one format record as serializable data, with a getter and setter for every field except
 * format_name, which can only be set. Per the class comment, a model's m_format_id is matched
 * against fid, not against the row id.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

/**
 * One row of the formats table of the remote database. fid is the id that models name
 * in m_format_id; c3rv is the format rule.
 */
public class IirFormatEntity implements Serializable {
    private int id;
    private int fid;
    private int device_id;
    private String format_name;
    private String format_string;
    private String c3rv;
    /**
     * Kept as raw text like c3rv and format_string; this class parses none of them.
     */
    private String matchs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setFormat_name(String format_name) {
        this.format_name = format_name;
    }

    public String getFormat_string() {
        return format_string;
    }

    public void setFormat_string(String format_string) {
        this.format_string = format_string;
    }

    public String getC3rv() {
        return c3rv;
    }

    public void setC3rv(String c3rv) {
        this.c3rv = c3rv;
    }

    public String getMatchs() {
        return matchs;
    }

    public void setMatchs(String matchs) {
        this.matchs = matchs;
    }
}
