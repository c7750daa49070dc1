/*
 * Runs the first-use guide. It marks first use in preferences, builds three or four inflated pages
 * for a ViewPager, and keeps a row of dot buttons in step with the visible page. The page list
 * sizes the dot array, so the dot row needs at least as many children as there are pages, and the
 * fourth dot shows only when the extended guide is on. The forwardActivity extra is passed through
 * to GuidePagerAdapter.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.GuidePagerAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private List<View> pageViews;
	/**
	 * Dot state is inverted: selected marks the pages not shown, and the current page's dot is the
	 * unselected one.
	 */
	private ImageButton[] dotButtons;// 底部小点图片
	private int currentPage = 0;// 当前滑动的第几页
	private String forwardActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

        //第一次使用App
        AppPrefs.putString("isFirstLogin", "1");

		// forwardActivity is read before initPages, which hands it to the adapter.
		forwardActivity = this.getIntent().getStringExtra("forwardActivity");
		initPages();
		initDots();
	}

	/**
	 * 初始化引导页
	 */
	private void initPages() {

		LayoutInflater mLi = LayoutInflater.from(this);
		pageViews = new ArrayList<View>();
		pageViews.add(mLi.inflate(R.layout.what_new_one, null));
		pageViews.add(mLi.inflate(R.layout.what_new_two, null));
		// The extended guide adds a third page before the last one, giving four pages instead of
		// three.
		if(AppConfig.isExtendedGuide()) {
			pageViews.add(mLi.inflate(R.layout.what_new_three, null));
		}
		pageViews.add(mLi.inflate(R.layout.what_new_last, null));


		pagerAdapter = new GuidePagerAdapter(pageViews, this, forwardActivity);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

	}

	/**
	 * 初始化底部小点
	 */
	private void initDots() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		if (AppConfig.isSyncMode()) {
			setViewGoneBySynchronization(linearLayout);
		}

		 ImageButton iv_dot4 = (ImageButton) findViewById(R.id.iv_dot4);

		iv_dot4.setVisibility(AppConfig.isExtendedGuide()? View.VISIBLE:View.GONE);

		// 初始化底部小点
		dotButtons = new ImageButton[pageViews.size()];
		//先将所有小点设为选中
		for (int i = 0; i < pageViews.size(); i++) {
			// Child i of the dot row is paired with page i, so the row needs at least as many
			// children as there are pages.
			dotButtons[i] = (ImageButton) linearLayout.getChildAt(i);
			dotButtons[i].setSelected(true);
		}
		//第一页的小点取消选中
		 currentPage = 0;
		dotButtons[currentPage].setSelected(false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int page) {
		selectDot(page);
	}

	/**
	 * 更新当前页对应的小点
	 *
	 * @param page
	 */
	private void selectDot(int page) {

		// Out-of-range pages and the current page are ignored. Moving from page 0 to page 1
		// unselects dot 1, reselects dot 0, then records 1 as current.
		if (page >= 0 && page <= pageViews.size() - 1 && currentPage != page) {
			dotButtons[page].setSelected(false);
			dotButtons[currentPage].setSelected(true);
			currentPage = page;
		}
	}
}
