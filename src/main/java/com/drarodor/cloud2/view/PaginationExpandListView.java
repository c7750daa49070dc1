/*
 * ExpandableListView that asks for the next page when scrolling stops at the bottom. onScroll
 * records whether the last item is visible. onScrollStateChanged starts a load only when scrolling
 * settles there, more data exists and no load is running. The caller must call loadComplete when
 * the page arrives to hide the footer and allow the next load, and setIsShowAll(false) must be
 * called before any load happens.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分页的可展开列表：滑到底部且还有数据时显示“正在加载...”并回调加载下一页
 */
public class PaginationExpandListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private final TextView footerText;
    private OnLoadListener onLoadListener;
    // true：数据已全部显示，不再加载更多
    private boolean isShowAll = true;
    private boolean isLoading;
    private boolean atBottom;

    public interface OnLoadListener {
        void onLoadMore();
    }

    public PaginationExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerText = PaginationListView.createFooter(context);
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added as a non-selectable footer with no data, so it counts in totalItemCount but cannot
        // be clicked.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
    }

    /**
     * 一页加载完成
     */
    public void loadComplete() {
        isLoading = false;
        footerText.setVisibility(GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. With 20 rows plus the footer there are 21 items, so
        // first visible 12 and 9 visible give 21 >= 21, which counts as the bottom.
        atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && atBottom && !isShowAll && !isLoading && onLoadListener != null) {
            // Set before the listener is called, so further idle events at the bottom cannot
            // request the same page twice.
            isLoading = true;
            footerText.setVisibility(VISIBLE);
            onLoadListener.onLoadMore();
        }
    }
}
