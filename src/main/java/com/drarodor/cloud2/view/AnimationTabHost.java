/*
 * Plays slide animations when the current tab changes. setCurrentTab animates the outgoing view,
 * switches tabs through the superclass, then animates the incoming view, choosing the direction
 * from the old and new indices and treating the first and last tabs as neighbours. tabCount is
 * kept by addTab and gates all of this; setAnimations and setOpenAnimation can replace the four
 * animations or turn them off.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.drarodor.cloud2.R;

/**
 * 添加Tab页切换动画的自定义TabHost
 */
public class AnimationTabHost extends TabHost {

    /**
     * Loaded from resources in the constructor; the "left" pair is played when moving to a higher
     * index and the "right" pair when moving to a lower one.
     */
    private Animation slideLeftInAnim;
    private Animation slideLeftOutAnim;
    private Animation slideRightInAnim;
    private Animation slideRightOutAnim;

    /**
     * Counts only tabs added through addTab; while it is 0, setCurrentTab does nothing at all.
     */
    private int tabCount;

    //是否使用动画
    private boolean openAnimation;

    public AnimationTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideLeftInAnim = AnimationUtils.loadAnimation(context,
                R.anim.slide_left_in);
        slideLeftOutAnim = AnimationUtils.loadAnimation(context,
                R.anim.slide_left_out);
        slideRightInAnim = AnimationUtils.loadAnimation(context,
                R.anim.slide_right_in);
        slideRightOutAnim = AnimationUtils.loadAnimation(context,
                R.anim.slide_right_out);

        openAnimation = true;
    }

    /**
     * 是否使用动画
     *
     * @param open 是否开启切换动画
     */
    public void setOpenAnimation(boolean open) {
        openAnimation = open;
    }

    /**
     * 设置动画资源
     *
     * @param animIds 依次为左进、左出、右进、右出动画资源
     * @return 数量正确并已设置时返回true
     */
    public boolean setAnimations(int[] animIds) {
        boolean isDefNumber = true;
        // Any length other than four, including an empty array, keeps the current animations and
        // returns false; a null array throws NullPointerException.
        if (4 == animIds.length) {
            slideLeftInAnim = AnimationUtils.loadAnimation(getContext(),
                    animIds[0]);
            slideLeftOutAnim = AnimationUtils.loadAnimation(getContext(),
                    animIds[1]);
            slideRightInAnim = AnimationUtils.loadAnimation(getContext(),
                    animIds[2]);
            slideRightOutAnim = AnimationUtils.loadAnimation(getContext(),
                    animIds[3]);
        } else {
            isDefNumber = false;
        }
        return isDefNumber;
    }

    @Override
    public void setCurrentTab(int index) {
        // Read before super.setCurrentTab so the direction is judged against the tab being left;
        // an equal index matches no branch and plays nothing.
        int oldIndex = this.getCurrentTab();
        if (tabCount > 0) {
            View oldView = this.getCurrentView();
            // Wraparound checks come first: with three tabs, going from 2 to 0 slides like a
            // forward move. With two tabs, 1 to 0 slides left and 0 to 1 slides right, the reverse
            // of the plain index comparison.
            if (null != oldView && openAnimation) {
                // 从最后一个滑动到第一个
                if (oldIndex == tabCount - 1 && index == 0) {
                    oldView.startAnimation(slideLeftOutAnim);
                    // 从第一个滑动到最后一个
                } else if (oldIndex == 0 && index == tabCount - 1) {
                    oldView.startAnimation(slideRightOutAnim);
                } else if (index > oldIndex) {
                    oldView.startAnimation(slideLeftOutAnim);
                } else if (index < oldIndex) {
                    oldView.startAnimation(slideRightOutAnim);
                }
            }

            super.setCurrentTab(index);

            // 启动tab转场动画
            if (openAnimation) {
                // Fetched after the switch, and it uses the same branch order as the outgoing view
                // so both halves move the same way.
                View newView = this.getCurrentView();
                if (null != newView) {
                    if (oldIndex == tabCount - 1 && index == 0) {
                        newView.startAnimation(slideLeftInAnim);
                    } else if (oldIndex == 0 && index == tabCount - 1) {
                        newView.startAnimation(slideRightInAnim);
                    } else if (index > oldIndex) {
                        newView.startAnimation(slideLeftInAnim);
                    } else if (index < oldIndex) {
                        newView.startAnimation(slideRightInAnim);
                    }
                }
            }
        }
    }

    @Override
    public void addTab(TabHost.TabSpec tabSpec) {
        // Incremented before delegating, so any current-tab change reached from super.addTab
        // already counts the new tab.
        tabCount++;
        super.addTab(tabSpec);
    }

    public int getTabCount() {
        return tabCount;
    }
}
