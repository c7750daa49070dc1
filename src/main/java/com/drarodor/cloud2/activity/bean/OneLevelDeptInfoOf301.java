/*
 * Groups a department code and name with a list of DeptInfoOf301 entries. It is Serializable, so
 * the list travels with it.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OneLevelDeptInfoOf301 implements Serializable {

    private String deptCode;
    private String deptName;
    /**
     * Starts as an empty list, so getDeptlist returns non-null by default, but setDeptlist can
     * replace it with null. The getter hands out the live list, not a copy.
     */
    private ArrayList<DeptInfoOf301> deptlist = new ArrayList<>();

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public ArrayList<DeptInfoOf301> getDeptlist() {
        return deptlist;
    }

    public void setDeptlist(ArrayList<DeptInfoOf301> deptlist) {
        this.deptlist = deptlist;
    }
}
