package com.drarodor.cloud2.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives a ListView a fixed height equal to all of its rows, so every row is laid out at once.
 */
public class ListViewUtils {
    /**
     * Sets the ListView height to the total height of its items and dividers.
     */
    public static void setListViewHeightBasedOnChildren(ListView mListView) {
        ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // getView is called without a convertView, so a new row view is built for every item on
        // every call.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // You may need to customize the width
            View listViewItem = listAdapter.getView(i, null, mListView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so rows take their natural
            // width and wrapping text may measure shorter than it appears on screen.
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }

        // Layout params must already be set, or the next line throws NullPointerException.
        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        // Example: three 40px rows with a 2px divider give 120 + 2 × 2 = 124.
        layoutParams.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
        mListView.setLayoutParams(layoutParams);

    }

    public static void setListViewHeight(ListView mListView) { setListViewHeightBasedOnChildren(mListView); }
    public static void updateListViewHeight(ListView mListView) { setListViewHeightBasedOnChildren(mListView); }

    /**
     * Sets the ListView height to the total height of its items, measured
     * with at most the screen width.
     */
    public static void setListViewHeightWithWidth(ListView mListView, Activity mActivity) {
        ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // screen width
        int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listViewItem = listAdapter.getView(i, null, mListView);
            // AT_MOST the screen width lets row text wrap about as wide as the display, while the
            // height spec 0 stays UNSPECIFIED.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);

            listViewItem.measure(widthSpec, 0);

            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        layoutParams.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
        mListView.setLayoutParams(layoutParams);
    }

    /**
     * Sets the ListView height to the total height of its items and dividers.
     */
    public static void setListViewHeightWithOffset(ListView mListView, int offset) {
        ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // You may need to customize the width
            View listViewItem = listAdapter.getView(i, null, mListView);
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        layoutParams.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
        mListView.setLayoutParams(layoutParams);
    }

}
