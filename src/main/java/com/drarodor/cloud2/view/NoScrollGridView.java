/*
 * MyGridView subclass that only supplies the constructor used by layout inflation, adding nothing
 * else.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 显示全部行、自身不滚动的网格（同 MyGridView）
 */
public class NoScrollGridView extends MyGridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
