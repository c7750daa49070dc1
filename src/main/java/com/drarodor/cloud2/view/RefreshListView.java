/*
 * A ListView with a pull-to-refresh header. The header is hidden by a negative top padding equal
 * to its height. onTouchEvent tracks a downward drag made while the first row is visible and
 * slides the header in by half the finger distance. Releasing once the header is fully shown
 * enters the refreshing state and calls the listener. Touch tracking then stops until
 * onRefreshComplete hides the header again, so the caller must call it or later pulls are ignored.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：在顶部下拉超过头部高度后松开，回调刷新
 */
public class RefreshListView extends ListView {

    private final LinearLayout headerLayout;
    private final TextView headerText;
    /**
     * 48dp in pixels, for example 96 at density 2.0. It is also the pull distance needed to
     * trigger a refresh.
     */
    private final int headerHeight;
    private OnRefreshListener onRefreshListener;
    /**
     * -1 means no pull is being tracked; otherwise it holds the y where the pull started.
     */
    private float startY = -1;
    private boolean refreshing;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        headerLayout = new LinearLayout(context);
        headerLayout.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // A negative top padding equal to the header height pushes the header fully out of view.
        headerLayout.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerLayout, null, false);
    }

    public void setonRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 刷新完成，收起头部
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerText.setText("下拉刷新");
        headerLayout.setPadding(0, -headerHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only when the list is scrolled to its top.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began mid-list starts tracking from the point where scrolling
                    // reaches the top.
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    // Half the finger distance. At density 2.0 the finger must move 192px to show
                    // the 96px header fully. An upward drag gives zero or less and falls through
                    // to normal scrolling.
                    float distance = startY < 0 ? 0 : (ev.getY() - startY) / 2;
                    if (distance > 0) {
                        // Returning before super consumes the move, so the list does not scroll
                        // while the header is being pulled.
                        headerLayout.setPadding(0, (int) distance - headerHeight, 0, 0);
                        headerText.setText(distance >= headerHeight ? "松开刷新" : "下拉刷新");
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A top padding of 0 or more means the distance reached headerHeight, e.g.
                    // distance 100 with header 96 gives padding 4.
                    if (headerLayout.getPaddingTop() >= 0 && startY >= 0) {
                        refreshing = true;
                        headerLayout.setPadding(0, 0, 0, 0);
                        headerText.setText("正在刷新...");
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        headerLayout.setPadding(0, -headerHeight, 0, 0);
                    }
                    startY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
