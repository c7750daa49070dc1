/*
 * Holds a code, a flag and a name, each stored exactly as passed to its own setter, with no
 * checks.
 */
package com.drarodor.cloud2.activity.bean;

public class HosDetailBean {

    private String code;
    private String flag;
    private String name;

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }
}
