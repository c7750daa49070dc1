/*
 * Keeps one process-wide division list behind a lazily created instance, so a list fetched once
 * can be reused later without another request.
 */
package com.drarodor.cloud2.activity.familydoctor;

import com.drarodor.cloud2.activity.familydoctor.bean.DivisionBean;

import java.util.ArrayList;
import java.util.List;

public class DivisionHolder {

    private static DivisionHolder instance;

    public static DivisionHolder getInstance() {
        if (instance == null)
            instance = new DivisionHolder();
        return instance;
    }

    public DivisionHolder() {
        divisions = new ArrayList<DivisionBean>();
    }

    private ArrayList<DivisionBean> divisions;

    /**
     * Returns the live list rather than a copy, so changes made by callers reach the cache.
     */
    public ArrayList<DivisionBean> getDivisions() {
        return divisions;
    }

    
    public void setDivisions(List<DivisionBean> divisions) {
    	// Null is ignored and the cache is left as it was. Otherwise the contents are replaced in
    	// place, so existing references stay valid.
    	if(divisions != null){ 
    		this.divisions.clear();
    		this.divisions.addAll(divisions);
    	}
    }
    
}
