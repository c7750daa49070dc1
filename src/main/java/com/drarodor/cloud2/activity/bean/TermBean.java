/*
 * Mutable holder for one term entry with four string fields: id, code, meaning and input code.
 * They are set and read through plain accessors with no checks, and each field stays null until
 * its setter runs.
 */
package com.drarodor.cloud2.activity.bean;

public class TermBean {

    private String id;
    private String code;
    private String meaning;
    private String inputCode;

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getInputCode() {
        return inputCode;
    }

    public void setInputCode(String inputCode) {
        this.inputCode = inputCode;
    }
}
