/*
 * Base for list adapters that hold a context, a LayoutInflater built from it, an untyped item list
 * and a string tag. Subclasses implement the BaseAdapter methods and cast entries of items to
 * their own type.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;

    protected LayoutInflater inflater;

    /**
     * Null until setItems is called; each subclass decides how to treat that.
     */
    protected ArrayList<?> items;

    // 缓存文件名等标识
    private String tag;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public ArrayList<?> getItems() {
        return items;
    }

    public void setItems(ArrayList<?> items) {
        this.items = items;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
