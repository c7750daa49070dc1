/*
 * Vertical layout with a row of equally weighted tab labels above a frame that stacks the content,
 * a translucent mask and a popup holder. setDropDownMenu must be called once to add the tabs, one
 * popup view per tab and the content. Clicking a tab shows its popup over the content, and
 * clicking the same tab again or the mask closes it. closeMenu reports the closed tab to the
 * listener.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉筛选菜单：顶部一排标签，点击标签在内容上方展开对应的菜单视图
 */
public class DropDownMenu extends LinearLayout {

    private final LinearLayout tabLayout;
    private final FrameLayout containerLayout;
    private final FrameLayout popupLayout;
    private final View maskView;
    /**
     * Index of the open tab, or -1 when none is open; it indexes both tabLayout's and
     * popupLayout's children.
     */
    private int currentTab = -1;
    private OnTabCloseListener tabCloseListener;

    public interface OnTabCloseListener {
        void onTabClose(int tabPosition);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        containerLayout = new FrameLayout(context);
        addView(containerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView = new View(context);
        maskView.setBackgroundColor(0x88888888);
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // Frame children draw in the order they are added, so the popup added after the mask sits
        // on top of it.
        containerLayout.addView(maskView);
        popupLayout = new FrameLayout(context);
        popupLayout.setVisibility(GONE);
        containerLayout.addView(popupLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param tabTexts   标签文字
     * @param popupViews 各标签的菜单视图
     * @param contentView 内容视图
     * @param flag       （调用处均为 false）
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView, boolean flag) {
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabTexts.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(position);
                }
            });
            tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // popupViews needs at least as many entries as tabTexts, because popup i is tied to
            // tab i by position.
            popupViews.get(i).setVisibility(GONE);
            popupLayout.addView(popupViews.get(i));
        }
        // Index 0 places the content beneath the mask and the popup, so they cover it when shown.
        containerLayout.addView(contentView, 0);
    }

    public void setTabCloseListener(OnTabCloseListener tabCloseListener) {
        this.tabCloseListener = tabCloseListener;
    }

    private void switchMenu(int position) {
        // This is computed before closeMenu resets currentTab. With tab 1 open, clicking tab 1
        // closes it and leaves it closed. Clicking tab 2 instead closes tab 1, firing
        // onTabClose(1), then opens tab 2.
        boolean open = currentTab != position;
        closeMenu();
        if (open) {
            currentTab = position;
            tabLayout.getChildAt(position).setSelected(true);
            for (int i = 0; i < popupLayout.getChildCount(); i++) {
                // Relies on popupLayout holding only the popup views, in tab order, as
                // setDropDownMenu adds them.
                popupLayout.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
            }
            popupLayout.setVisibility(VISIBLE);
            maskView.setVisibility(VISIBLE);
        }
    }

    /**
     * 收起已展开的菜单
     */
    public void closeMenu() {
        if (currentTab == -1) {
            return;
        }
        int closedTab = currentTab;
        // Reset before the listener runs, so a listener that calls closeMenu again returns at once
        // instead of repeating the close.
        currentTab = -1;
        tabLayout.getChildAt(closedTab).setSelected(false);
        popupLayout.setVisibility(GONE);
        maskView.setVisibility(GONE);
        if (tabCloseListener != null) {
            tabCloseListener.onTabClose(closedTab);
        }
    }
}
