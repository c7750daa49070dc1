/*
 * Keeps fetched GroupBean lists in one process-wide instance, keyed by psnId, so groups loaded
 * once can be read back later with the same key.
 */
package com.drarodor.cloud2.activity.familydoctor.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupDataHolder {
    /*
     单例，用于临时储存获取到的分组数据
     */
    private HashMap<String, List<GroupBean>> groupArray = new HashMap<>();

    private static GroupDataHolder instance;

    public static GroupDataHolder getInstance() {
        if (instance == null) {
            instance = new GroupDataHolder();
        }
        return instance;
    }

    public ArrayList<GroupBean> getGroups(String psnId) {
        // An unknown psnId gives null, and the cast fails if the stored list is not an ArrayList.
        return (ArrayList<GroupBean>) groupArray.get(psnId);
    }

    public void putGroupInfo(List<GroupBean> grouplist, String psnId) {
        // A null list is ignored, so any earlier entry for this psnId stays.
        if(grouplist == null) {
            return;
        }
        groupArray.put(psnId, grouplist);
    }
}
