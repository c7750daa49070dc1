/*
 * Pages through ready-made ImageViews, one per page, with the page count equal to the number of
 * images. instantiateItem adds the image for a position to the pager and returns that same view as
 * the page key. isViewFromObject matches by identity, and destroyItem removes the view, so it can
 * be added again later.
 */
package com.drarodor.cloud2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarodor.cloud2.activity.bean.BannerBean;

import java.util.List;

/**
 * 首页轮播广告：每页一张广告图片
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final List<ImageView> bannerImages;

    /**
     * @param banners      广告数据（图片和点击事件已设置在 bannerImages 上）
     * @param bannerImages 各页广告图片
     */
    public BannerPagerAdapter(List<BannerBean> banners, List<ImageView> bannerImages) {
        // Only the image views are kept; the banner data has no effect on paging.
        this.bannerImages = bannerImages;
    }

    @Override
    public int getCount() {
        return bannerImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so the image must not already sit in another container
        // when its page is created.
        container.addView(bannerImages.get(position));
        return bannerImages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
