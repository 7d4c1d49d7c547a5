/*
 * Serializable bean holding the ten fields of DevBrandFileIirEntity plus three ints: testKeyId,
 * fileTag and clickKeyTag. Every field is read and written through a plain getter and setter with
 * no checks or conversions, so the object carries whatever values its caller last set.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;

public class DevBrandFileIirModel implements Serializable {
    private String devNa;
    private String devProduct;
    private int device_id;
    /**
     * Starts at 0 like the other unset ints; the class never derives it from device_id or
     * m_key_squen.
     */
    private int testKeyId;
    private String m_keyfile;
    private int m_key_squen;
    private String format_string;
    private String format_rule;
    private String file_url;
    private String m_code;
    private String m_label;
    /**
     * 0 until setFileTag is called; nothing here limits its range.
     */
    private int fileTag;

    /**
     * The only field with an initializer: it starts at 1 while every other int here starts at 0,
     * so a freshly built model reports getClickKeyTag() == 1 before any setter runs.
     */
    private int clickKeyTag = 1;

    public String getDevNa() {
        return devNa;
    }

    public void setDevNa(String devNa) {
        this.devNa = devNa;
    }

    public String getDevProduct() {
        return devProduct;
    }

    public void setDevProduct(String devProduct) {
        this.devProduct = devProduct;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getM_keyfile() {
        return m_keyfile;
    }

    public void setM_keyfile(String m_keyfile) {
        this.m_keyfile = m_keyfile;
    }

    public int getM_key_squen() {
        return m_key_squen;
    }

    public void setM_key_squen(int m_key_squen) {
        this.m_key_squen = m_key_squen;
    }

    public String getFormat_string() {
        return format_string;
    }

    public void setFormat_string(String format_string) {
        this.format_string = format_string;
    }

    public String getFormat_rule() {
        return format_rule;
    }

    public void setFormat_rule(String format_rule) {
        this.format_rule = format_rule;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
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

    public int getFileTag() {
        return fileTag;
    }

    public void setFileTag(int fileTag) {
        this.fileTag = fileTag;
    }

    public int getTestKeyId() {
        return testKeyId;
    }

    public void setTestKeyId(int testKeyId) {
        this.testKeyId = testKeyId;
    }

    public int getClickKeyTag() {
        return clickKeyTag;
    }

    public void setClickKeyTag(int clickKeyTag) {
        this.clickKeyTag = clickKeyTag;
    }
}
