/*
 * Mutable holder of six text fields for one schedule slot, each with a plain getter and setter and
 * no other logic.
 */
package com.drarodor.cloud2.activity.bean;

public class PhysicalSchemeBean {

    /**
     * ampm holds a code and ampmName its display text; they are set separately, so nothing keeps
     * them consistent.
     */
    private String ampm;
    private String ampmName;
    private String hosId;
    private String hosName;
    private String schDate;
    /**
     * The remaining count is text, so callers must parse it before comparing with zero.
     */
    private String numRemain;

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getAmpmName() {
        return ampmName;
    }

    public void setAmpmName(String ampmName) {
        this.ampmName = ampmName;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getSchDate() {
        return schDate;
    }

    public void setSchDate(String schDate) {
        this.schDate = schDate;
    }

    public String getNumRemain() {
        return numRemain;
    }

    public void setNumRemain(String numRemain) {
        this.numRemain = numRemain;
    }
}
