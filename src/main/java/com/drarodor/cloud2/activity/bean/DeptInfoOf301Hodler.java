/*
 * Keeps one shared in-memory list of top-level departments, backed by a DataCache store named
 * "deptCache" under key "301". Reading through getDeptInfoOf301 first replaces the in-memory list
 * with any non-empty cached copy. addDeptInfo attaches a sub-list to one entry and then writes the
 * whole list back to the cache.
 */
package com.drarodor.cloud2.activity.bean;

import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.request2.DataCache;

import java.util.ArrayList;

public class DeptInfoOf301Hodler {

    private static String CACHE_NAME = "deptCache";

    private static DeptInfoOf301Hodler instance = new DeptInfoOf301Hodler();

    public ArrayList<OneLevelDeptInfoOf301> deptInfoOf301 = new ArrayList<>();

    public ArrayList<OneLevelDeptInfoOf301> getDeptInfoOf301() {
        // A non-empty cached list always overwrites the in-memory list on each call. A null or
        // empty cache leaves the in-memory list as it is.
        ArrayList<OneLevelDeptInfoOf301> cacheDeptInfo = getDeptInfoFromCache();
        if (cacheDeptInfo != null && cacheDeptInfo.size() != 0) {
            setDeptInfoOf301(cacheDeptInfo);
        }
        return deptInfoOf301;
    }

    private static String CACHE_KEY = "301";
    private DataCache mCache = DataCache.open(RCApplication.getContext(), CACHE_NAME);

    public static DeptInfoOf301Hodler getInstance() {
        return instance;
    }

    public void setDeptInfoOf301(ArrayList<OneLevelDeptInfoOf301> deptInfoOf301) {
        if (deptInfoOf301 != null) {
            this.deptInfoOf301.clear();
            this.deptInfoOf301.addAll(deptInfoOf301);
        }
    }

    public void addDeptInfo(ArrayList<DeptInfoOf301> deptInfoOf301, int parentPosition) {
        if (deptInfoOf301 != null && deptInfoOf301.size() != 0) {
            // parentPosition must be a valid index into the in-memory list, or ArrayList.get
            // throws IndexOutOfBoundsException. A null or empty sub-list is ignored and triggers
            // no cache write.
            this.deptInfoOf301.get(parentPosition).setDeptlist(deptInfoOf301);
            cacheDeptInfoToLocal();
        }
    }

    /**
     * 将301科室数据持久化到本地
     */
    private void cacheDeptInfoToLocal() {
        mCache.put(CACHE_KEY, deptInfoOf301);
    }

    /**
     * 从本地读取持久化的301科室数据
     */
    private ArrayList<OneLevelDeptInfoOf301> getDeptInfoFromCache() {
        if (mCache.read(CACHE_KEY) != null) {
            return (ArrayList<OneLevelDeptInfoOf301>) mCache.read(CACHE_KEY);
        }
        return null;
    }

}
