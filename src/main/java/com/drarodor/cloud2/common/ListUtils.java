/*
 * Factory methods for new, empty, mutable ArrayLists. Every method delegates to newArrayList; the
 * element type is fixed by the return type or inferred at the call site.
 */
package com.drarodor.cloud2.common;

import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.activity.bean.OrderRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表创建
 */
public class ListUtils {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <T> ArrayList<T> create() {
        return newArrayList();
    }

    public static <T> ArrayList<T> createList() {
        return newArrayList();
    }

    public static <T> List<T> newList() {
        return newArrayList();
    }

    public static List<HomePageBean> createHomePageList() {
        return newArrayList();
    }

    public static ArrayList<OrderRecordInfo> newOrderRecordList() {
        return newArrayList();
    }
}
