/*
 * Feeds a fixed list of guide page views to a ViewPager and sends the user on to a home screen
 * when they leave the guide. Pages are added to and removed from the pager by their index in the
 * given list, and each page view is itself the key that instantiateItem returns. The last page
 * wires its start image and the other pages wire their skip text. Both clicks record that the
 * first launch is done and then call launchHome, which picks the home activity and finishes the
 * hosting activity.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.medicalwisdom.SingleHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.JhAreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.JyzdAreaHomeActivity;
import com.drarodor.cloud2.activity.personalcenter.HomeActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

/**
 * 引导页面视图适配器
 */
public class GuidePagerAdapter extends PagerAdapter {
    private static final String PREFS_NAME = "first_pref";
    private Activity activity;
    private List<View> pages;
    //从哪个页面跳转返回到主页
    private String targetPage;

    public GuidePagerAdapter(List<View> pages, Activity activity,String targetPage) {
        this.pages = pages;
        this.activity = activity;
        this.targetPage = targetPage;
    }

    /**
     * Removes the page at this index from the pager; the page list itself is left unchanged, so
     * the same view can be added again later.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        // A null page list yields zero pages instead of failing.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        if (position == pages.size() - 1) {
            // 在最后一页添加引导进入主界面的按钮的点击事件
            ((ImageView) container.findViewById(R.id.iv_start_app)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    markFirstLoginDone();
                    launchHome();
                }
            });
        } else {
            // 给页面中的“跳过”添加点击事件
            ((TextView) container.findViewById(R.id.tv_skip)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    markFirstLoginDone();
                    launchHome();
                }
            });
        }

        // Returning the page view itself is what lets isViewFromObject match pages by identity.
        return pages.get(position);
    }

    public void launchHome() {
        Intent intent = new Intent();
        // A blank targetPage skips the class choice, the flags and the extra, so the intent is
        // started as it was created.
        if (StringUtils2.isNotBlank(targetPage)) {
            //默认返回首页
            if (targetPage.equals("HomepageActivityGrid")) {
                if (AppConfig.isHosAutoHomeSystem()) {
                    intent.setClass(activity, SingleHosAutoHomeActivity.class);
                } else {
                    intent.setClass(activity, HomepageActivityGrid.class);
                }
            } else {
                if (AppConfig.isJyzdSystem()) {
                    intent.setClass(activity, JyzdAreaHomeActivity.class);
                } else if (AppConfig.isPersonalHomeSystem()) {
                    intent.setClass(activity, HomeActivity.class);
                } else if (AppConfig.isHosAutoHomeSystem()) {
                    intent.setClass(activity, AreaHosAutoHomeActivity.class);
                } else if (AppConfig.isJhSystem()) {
                    intent.setClass(activity, JhAreaHomepageActivity.class);
                } else {
                    intent.setClass(activity, AreaHomepageActivity.class);
                }

            }
            // CLEAR_TOP brings an existing instance of the chosen home to the top and drops the
            // activities above it; turnFrom is passed as main.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("turnFrom", "main");
        }
        activity.startActivity(intent);
        // Finishing the hosting activity takes the guide off the back stack, so Back from the home
        // screen does not return to it.
        activity.finish();
    }
    /**
     * 标志首次登陆已经结束
     */
    private void markFirstLoginDone() {
        // Stores the string 1 under isFirstLogin through AppPrefs; both click handlers call this
        // before launchHome.
        AppPrefs.putString("isFirstLogin", "1");
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

}
