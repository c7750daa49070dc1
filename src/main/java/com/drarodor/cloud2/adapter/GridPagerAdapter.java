/*
 * Shows prebuilt grid layouts as pager pages, adding a page's layout on demand and removing it
 * when the pager drops the page. The page count is passed separately from the list, so it must not
 * exceed gridPages.size(); otherwise instantiateItem throws on get.
 */
package com.drarodor.cloud2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 功能模块分页：每页一个功能宫格
 */
public class GridPagerAdapter extends PagerAdapter {

    /**
     * Read only by getCount; page positions run from 0 to pageCount - 1.
     */
    private final int pageCount;
    private final List<RelativeLayout> gridPages;

    public GridPagerAdapter(int pageCount, List<RelativeLayout> gridPages) {
        this.pageCount = pageCount;
        this.gridPages = gridPages;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(gridPages.get(position));
        return gridPages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
