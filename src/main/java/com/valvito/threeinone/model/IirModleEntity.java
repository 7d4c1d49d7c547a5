/*
 * Holds one model record as serializable data, with a getter and setter for every field. The int
 * fields (id, device_id, m_key_squency) read 0 until set. Every String field, m_format_id and
 * m_rank included, reads null until set, so readers must allow for nulls.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

/**
 * One row of the model table of the remote database. m_format_id is kept as text and
 * parsed where the format is looked up.
 */
public class IirModleEntity implements Serializable {
    private int id;
    private int device_id;
    private String m_code;
    private String m_label;
    private String m_search_string;
    /**
     * Text rather than int, so whoever parses it to compare with a format's fid has to deal with
     * null or non-numeric values.
     */
    private String m_format_id;
    private String m_keyfile;
    private int m_key_squency;
    /**
     * Also text, so ordering on it compares strings unless converted first: as text "10" sorts
     * before "9".
     */
    private String m_rank;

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

    public String getM_code() {
        return m_code;
    }

    public void setM_code(String m_code) {
        this.m_code = m_code;
    }

    public String getM_label() {
        return m_label;
    }

    public void setM_label(String m_label) {
        this.m_label = m_label;
    }

    public String getM_search_string() {
        return m_search_string;
    }

    public void setM_search_string(String m_search_string) {
        this.m_search_string = m_search_string;
    }

    public String getM_format_id() {
        return m_format_id;
    }

    public void setM_format_id(String m_format_id) {
        this.m_format_id = m_format_id;
    }

    public String getM_keyfile() {
        return m_keyfile;
    }

    public void setM_keyfile(String m_keyfile) {
        this.m_keyfile = m_keyfile;
    }

    public int getM_key_squency() {
        return m_key_squency;
    }

    public void setM_key_squency(int m_key_squency) {
        this.m_key_squency = m_key_squency;
    }

    public String getM_rank() {
        return m_rank;
    }

    public void setM_rank(String m_rank) {
        this.m_rank = m_rank;
    }
}
