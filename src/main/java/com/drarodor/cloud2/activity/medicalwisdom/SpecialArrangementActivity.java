/*
 * Shows an expert duty schedule as one tab per entry in a JSON "list" array, and each tab hosts a
 * CommonArrangeActivity that receives the entry's index and weekNum. onResume builds the tabs from
 * a per-hospital cache file when one exists; otherwise it sends request "100723", and
 * responseCallback saves the returned data to that file and then builds the same tabs. Touch
 * tracking and the swipe geometry helpers work with switchTab, which cycles through the tabs and
 * scrolls the header strip.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AnimationTabHost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialArrangementActivity extends TabActivity {

	/**
	 * Passed with the request and compared in responseCallback, so only this query's reply is
	 * handled.
	 */
	private static int QUERY_REQUEST_CODE = 1;

	private final LoadingDialog loader = new LoadingDialog();

	protected HttpRequester requestSender = new HttpRequester();

	private TextView titleView = null;

	private Button backButton = null;

	public static SpecialArrangementActivity instance = null;

	private AnimationTabHost tabHost = null;

	/**
	 * Set in onResume before any request is sent, so responseCallback saves under the same
	 * per-hosId name that is later loaded.
	 */
	private String cacheFileName = null;

	private TextView emptyView = null;

	protected Toast toast;

	/**
	 * label is the text shown on the tab; weekNum is the raw value handed to the child activity.
	 */
	private class WeekTab {
		String label = null;
		String weekNum = null;
		String text = label;

		public WeekTab(String label, String weekNum) {
			super();
			this.label = label;
			this.weekNum = weekNum;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_scheduling);

		titleView = (TextView) findViewById(R.id.tv_titlebar);
		titleView.setText("专家排班");
		backButton = (Button) findViewById(R.id.iv_backtitle);
		emptyView = (TextView) findViewById(R.id.tv_no_message);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The cast requires the layout's tab host to be an AnimationTabHost.
		tabHost = (AnimationTabHost) getTabHost();

		AppManager.getInstance().addActivity(this);
	}

	/**
	 * Zero means the tab bar has not been measured yet; it is filled in on first use.
	 */
	private int headerBottom = 0;
	private int tabWidth = 0;
	private float touchDownX = 0f;
	private float touchDownY = 0f;
	private int swipeState = 0;
	private boolean isSwiping = false;

	/**
	 * Computes the tab bar's bottom edge once, as the content top plus the scroll view's top and
	 * height. For a width of 1080 px, tabWidth becomes 216 px.
	 */
	private boolean isBelowTabBar(float y) {
		if (headerBottom == 0) {// 初始化
			HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
			View contentView = getWindow().findViewById(android.R.id.content);
			headerBottom = contentView.getTop() + hsv.getTop() + hsv.getHeight();
			tabWidth = contentView.getWidth() / 5;
		}
		return y > headerBottom;
	}

	private boolean canSwitchTab(boolean left) {
		int tabIndex = tabHost.getCurrentTab();
		if (tabIndex >= 0 && tabIndex < weekTabs.size()) {
			WeekTab tab = weekTabs.get(tabIndex);
		}
		return true;
	}

	private int getSwipeDirection(float x1, float y1, float x2, float y2) {
		int direction = 0;
		if (headerBottom == 0) {// 初始化
			HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
			View contentView = getWindow().findViewById(android.R.id.content);
			headerBottom = contentView.getTop() + hsv.getTop() + hsv.getHeight();
			tabWidth = contentView.getWidth() / 5;
		}
		// A swipe counts only if both ends are below the tab bar, dx is more than twice dy, and dx
		// is more than tabWidth. For example, dx 300 and dy 100 passes, while dx 300 and dy 160
		// fails (300 < 320).
		if (y1 > headerBottom && y2 > headerBottom // 减轻tab栏的滑动灵敏度
				&& Math.abs(x1 - x2) > Math.abs(y1 - y2) * 2
				&& Math.abs(x1 - x2) > tabWidth // 滑动距离必须大于内容宽度的1/5
				&& canSwitchTab(x1 < x2)) {
			direction = x1 < x2 ? -1 : 1; // 向右滑动，则切到前一个标签，否则切换到后一个标签
		}
		return direction;
	}

	public void switchTab(int swipeDirection) {
		int tcount = tabHost.getCurrentTab();
		int len = tabHost.getTabWidget().getChildCount();
		if (len > 0) {
			if (swipeDirection < 0) {
				// Wraps backwards: with 7 tabs, tab 0 goes to 6, because (0 + 6) % 7 = 6.
				tcount = (tcount + len - 1) % len;
			} else if (swipeDirection > 0) {
				// Wraps forwards: tab 6 of 7 goes to 0.
				tcount = (tcount + 1) % len;
			}
			tabHost.setCurrentTab(tcount);

			TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs); // id固定
			if (tabWidget != null) {
				View tabView = tabWidget.getChildAt(tcount);
				// Centres the selected tab in the strip, clamped to [0, stripWidth - hostWidth].
				// For example, left 600, width 150 and host 1080 give 600 + 75 - 540 = 135.
				int pos = tabView.getLeft();
				pos += tabView.getWidth() / 2 + 0;
				pos -= tabHost.getWidth() / 2;

				if (pos < 0) {
					pos = 0;
				} else if (pos + tabHost.getWidth() > tabWidget.getWidth()) {
					pos = tabWidget.getWidth() - tabHost.getWidth();
				}

				HorizontalScrollView hsv = (HorizontalScrollView) this.findViewById(R.id.hsv);
				hsv.scrollTo(pos, 0);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first pointer's coordinates are tracked.
		final float x = ev.getX(0);
		final float y = ev.getY(0);

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = x;
			touchDownY = y;
			// Swipe tracking starts only when the press begins below the tab bar.
			isSwiping = isBelowTabBar(touchDownY);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// A second finger cancels swipe tracking.
			if (ev.getPointerCount() > 1) {
				isSwiping = false;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			isSwiping = false;
			swipeState = 0;
		}
		// The event is always passed on, so child views still get every touch.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();

		emptyView.setVisibility(View.GONE);
		tabHost.setVisibility(View.VISIBLE);

		// One cache file per hospital; a missing hosId gives a name containing "null" through
		// string concatenation.
		cacheFileName = "specialarrange" + AppPrefs.getString("hosId", null) + ".dat";
		JSONObject data = AppDataStore.loadTmpJson(cacheFileName);
		// Cached data is shown without refreshing from the server.
		if (data != null) {// 本地存在缓存文件时直接使用，不再请求更新
			// Stops tabs from being added again each time the activity resumes.
			if (tabHost.getTabCount() == 0) {
				showWeekTabs(data);
			}
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.no_network));
			} else {
				JSONObject jReq = new JSONObject();
				try {
					// The dialog is shown before sending; cancelling it calls cancelCallback,
					// which aborts the request.
					loader.show(this, "正在查询中...", cancelCallback);

					jReq.put("sysCode", AppPrefs.getString("sysCode", ""));
					jReq.put("hosId", AppPrefs.getString("hosId", ""));

					requestSender.sendRequest("100723", jReq.toString(), AppPrefs.getString("token", null),
							responseCallback, QUERY_REQUEST_CODE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Reuses one Toast, so a new message replaces the text on screen instead of queueing another
	 * toast.
	 */
	protected void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	protected void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	private void showWeekTabs(JSONObject data) {
		// A missing or empty "list" still reaches setupTabs, which then adds no tabs.
		JSONArray jArr = JsonUtils.getJsonArray(data, "list");
		if (jArr != null && jArr.length() > 0) {
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = JsonUtils.getArrayItem(jArr, i);
				String wn = JsonUtils.getString(jObj, "weekNum");
				String weekName = StringHelper.weekdayName(wn);
				weekTabs.add(new WeekTab(weekName, wn));
			}
		}
		setupTabs();

		// Re-highlights the indicators on every tab change, including changes made by switchTab.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {
				updateTabIndicators();
			}
		});
		updateTabIndicators();
	}

	private final ArrayList<WeekTab> weekTabs = new ArrayList<WeekTab>();

	private void setupTabs() {
		// Called before any tab is added; each tab gets the tag "tab" plus its position.
		tabHost.setup();

		int count = weekTabs.size();
		for (int i = 0; i < count; i++) {
			WeekTab weekTab = weekTabs.get(i);
			LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.meeting_tab_head_arrange,
					null);

			TextView tabTextLabel = (TextView) tabLayout.findViewById(R.id.tv_text);
			tabTextLabel.setText(weekTab.label);

			TabHost.TabSpec spec = tabHost.newTabSpec("tab" + i);
			spec.setIndicator(tabLayout);
			Intent intent = new Intent(this, CommonArrangeActivity.class);
			intent.putExtra("index", i);// 设置参数
			intent.putExtra("weeknum", weekTab.weekNum);// 设置参数
			spec.setContent(intent);
			tabHost.addTab(spec);
		}
		tabHost.setCurrentTab(0);
	}

	/**
	 * Updates the tab indicator views. Highlights the indicator view that
	 * represents the current TabHost tab's content.
	 */
	private void updateTabIndicators() {
		// The current tab gets a visible image and green text; the others hide the image but keep
		// its space.
		int currentTab = tabHost.getCurrentTab();

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			if (view != null) {
				View iv = view.findViewById(R.id.iv_image);
				TextView tv = (TextView) view.findViewById(R.id.tv_text);
				if (iv != null && tv != null) {
					if (currentTab == i) {
						iv.setVisibility(View.VISIBLE);
						tv.setTextColor(getResources().getColor(R.color.titlebar_green));
					} else {
						iv.setVisibility(View.INVISIBLE);// 隐藏起来
						tv.setTextColor(getResources().getColor(R.color.title_normal));
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child result of 1 is passed on to this activity's caller and closes this screen too.
		if (resultCode == 1) {
			this.setResult(resultCode);
			this.finish();
		}
	}

	/**
	 * Only a reply with code "0" and a "data" object is cached and turned into tabs. Any other
	 * code hides the tabs and shows the empty message.
	 */
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String strRet, int flag) {
			if (flag == QUERY_REQUEST_CODE) {// 专家排班查询接口
				JSONObject jRet = JsonUtils.parseJson(strRet);
				if (jRet != null) {
					String retCode = JsonUtils.getString(jRet, "code");
					if ("0".equals(retCode)) {
						JSONObject data = JsonUtils.getJsonObject(jRet, "data");
						if (data != null) {
							AppDataStore.saveTmpJson20(data, cacheFileName);
							showWeekTabs(data);
						}
					} else {
						tabHost.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						String msg = JsonUtils.getString(jRet, "messageOut");
						if (!TextUtils.isEmpty(msg)) {
						}
					}
				}
				// Reached for every reply carrying this flag, including ones whose JSON fails to
				// parse, so the dialog always closes.
				loader.dismiss();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private final LoadingDialog.LoadingCallback cancelCallback = new LoadingDialog.LoadingCallback() {

		@Override
		public void onCancel() {
			requestSender.cancel();
			loader.dismiss();
		}
	};
}
