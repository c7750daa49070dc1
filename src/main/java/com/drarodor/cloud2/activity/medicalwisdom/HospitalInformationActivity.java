/*
 * Shows the information categories as a row of horizontally scrolling tabs, and each tab hosts an
 * embedded CommonActivity. On resume, while the host has no tabs, it builds them from the cached
 * category list, or asks the server when there is no cache or the cache is older than the limit. A
 * successful response is written to the cache and passed to loadTabs, which fills tabs and calls
 * addTabs to rebuild the host and preselect the tab whose typeId matches the toTypeId extra.
 * updateTabColors highlights the selected tab after each build and on every tab change, and
 * scrollTabs steps the selection while keeping it centred in the strip.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AnimationTabHost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalInformationActivity extends TabActivity {
	// 要跳到的信息模块的ID
	private String targetTypeId = "";

	// 保存项目Tab数据
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private AnimationTabHost tabHost;
	/**
	 * Sent as the typeId request parameter, and filled from the launching Intent's type extra in
	 * onCreate.
	 */
	private String typeId = "";
	private Button backButton;
	private Button rightButton;
	private TextView titleView;

	protected android.widget.Toast toast;
	private int headerBottom = 0;
	private int tabWidth = 0;
	private float touchDownX = 0;
	private float touchDownY = 0;
	private int scrollOffset = 0;
	private boolean doMove = false;
	/**
	 * Loading dialog shown while the category request is in flight; the response callback and the
	 * cancel callback both dismiss it.
	 */
	private final LoadingDialog progressHelper = new LoadingDialog();
	protected HttpRequester requester = new HttpRequester();
	/**
	 * Shared by the response callback, which writes the category data here, and onResume, which
	 * reads it back.
	 */
	private final String cacheFileName = "healthList.dat";
	/**
	 * Called when the user cancels the loading dialog: it aborts the pending request on requester
	 * and then closes the dialog.
	 */
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			requester.cancel();
			progressHelper.dismiss();
		}
	};

	/**
	 * Tag for the one request this activity sends. A response with any other code is ignored
	 * entirely, and the dialog is not dismissed for it either.
	 */
	private static int requestCode = 1;
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String result, int reqCode) {
			// 请求数据响应结果
			if (reqCode == requestCode) {

				JSONObject respJson = JsonUtils.parseObject(result);
				if (respJson != null) {
					// A code of "0" means success. Any other code, including a missing one, takes
					// the error branch.
					if ("0".equals(JsonUtils.getString(respJson, "code"))) {

						JSONObject jsonData = JsonUtils.getJsonObject(respJson,
                                "data");
						if (jsonData != null) {
							// The data object is cached before the tabs are built, so a later
							// onResume can rebuild the tabs from it without a new request.
							AppDataStore.saveTmpJson1(jsonData,
                                    cacheFileName);
							loadTabs(jsonData);
						}
					} else {
						String body = JsonUtils.getString(respJson,
								"messageOut");
						if (!TextUtils.isEmpty(body)) {
							// A new long toast centred on screen, separate from the reusable toast
							// field, so cancelToast has no effect on it.
							Toast toast = android.widget.Toast.makeText(
									HospitalInformationActivity.this, body,
									android.widget.Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
				// Runs for every reply with the matching code, even one that does not parse, so
				// the dialog closes after any such reply.
				progressHelper.dismiss();
			}
		}
	};

	/**
	 * Measures the bottom edge of the tab strip lazily, as the content view's top plus the strip's
	 * top and height, and caches it in headerBottom. While that sum is 0, for example before
	 * layout, it is recomputed on each call. dispatchTouchEvent passes the touch-down Y, so a true
	 * result means the touch started below the strip.
	 */
	private boolean isBelowHeader(float x) {
		if (headerBottom == 0) {
			HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
			View toplayout = this.getWindow().findViewById(
					android.R.id.content);
			headerBottom = toplayout.getTop() + hsv.getTop() + hsv.getHeight();
			tabWidth = toplayout.getWidth() / 5;
		}
		if (x > headerBottom)
			return true;
		return false;
	}

	/**
	 * One category parsed from typeList. After addTabs, its position in tabs equals its tab index
	 * in the host.
	 */
	private class TabInfo {

		String typeName;// 项目名称
		String typeId;// 项目id
		String tabJson;// 项目tab的json格式

		public TabInfo(String typeName, String typeId, String tabJson) {

			this.typeName = typeName;
			this.typeId = typeId;
			this.tabJson = tabJson;
		}

	}

	/**
	 * Cancels only the shared toast from showToast, not the error toasts raised by the response
	 * callback.
	 */
	protected void cancelToast() {
		if (toast != null)
			toast.cancel();
	}

	/**
	 * 信息Tab的load(在设定了tab头，或处于内容页，选中其他Tab头的时候)
	 */
	private void loadTabs(JSONObject jsonData) {

		// Rebuilds tabs from the typeList array and keeps each entry's whole JSON text in tabJson,
		// so the tab's activity receives every field of its category. An entry whose object is
		// null still gets a TabInfo, with tabJson left null. An absent or empty array leaves tabs
		// empty, and addTabs then clears the host down to no tabs.
		JSONArray musicArrays = JsonUtils.getJsonArray(
                jsonData, "typeList");
		tabs.clear();
		if (musicArrays != null && musicArrays.length() > 0) {
			for (int i = 0; i < musicArrays.length(); i++) {
				JSONObject object = JsonUtils.getJsonObjectAt(musicArrays, i);
				String typeName = JsonUtils.getString(object,
						"typeName");
				String typeId = JsonUtils.getString(object, "typeId");
				String tabJson = null;

				if (object != null) {
					// 附加项目的其他信息，保存到json串里，用于跳到详细信息后进行传值
					tabJson = object.toString();
				}

				tabs.add(new TabInfo(typeName, typeId, tabJson));
			}
		}

		// The listener is attached after addTabs, so the selection made inside addTabs does not
		// fire it. The explicit updateTabColors call below covers that first selection.
		this.addTabs();

		// Tab切换时变颜色
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				updateTabColors();
			}
		});

		// 面板颜色
		updateTabColors();
	}

	/**
	 * 横向Tab切换
	 * 
	 * @param direction
	 *            切换的方向: 如果 < 0, 向左转 ； > 0,向右转
	 */
	public void scrollTabs(int direction) {

		// 已选中的项目索引
		int currentTabID = tabHost.getCurrentTab();
		// Moves the selection one tab with wrap-around, then scrolls the strip so the new tab sits
		// centred where the ends allow. A direction of 0 keeps the current tab and only recentres
		// it.
		LogUtils.debug("headview 滑动  111  currentTabID="+currentTabID);

		int count = tabHost.getTabWidget().getChildCount();

		if (count > 0) {
			if (direction < 0) {
				// Adding count - 1 keeps the value non-negative before the modulo. With 5 tabs,
				// moving left from tab 0 gives (0 + 4) % 5 = 4, the last tab; moving right from 4
				// gives 5 % 5 = 0.
				currentTabID = (currentTabID + count - 1) % count;
			} else if (direction > 0) {
				currentTabID += 1;
				currentTabID %= count;
			}
			LogUtils.debug("headview 滑动  222  currentTabID="+currentTabID);

			tabHost.setCurrentTab(currentTabID);
			TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
			if (tabWidget != null) {

				View tabView = tabWidget.getChildAt(currentTabID);
				// The scroll target places the tab's centre in the middle of the host. A tab at
				// left 300 with width 100 has its centre at 350, and in a 480-wide host the strip
				// scrolls to 350 - 240 = 110.
				int left = tabView.getLeft();
				int width = tabView.getWidth();
				left += 0;
				left += width / 2;

				int hostWidth = tabHost.getWidth();
				left = left - hostWidth / 2;
				// Clamps the target to the range 0 to strip width minus host width, so the strip
				// never scrolls past either end. With a 600-wide strip, 110 + 480 = 590 fits, so
				// 110 is kept.
				if (left < 0) {
					// Left margin of leftmost tab bar will not
					// align with the left end of the tab host.
					left = 0;
				} else if (left + hostWidth > tabWidget.getWidth()) {
					// Right margin of rightmost tab bar will not
					// align with the right end of the tab host.
					left = tabWidget.getWidth() - hostWidth;
				}
				HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
				hsv.scrollTo(left, 0);

			}
		}

	}

	/**
	 * Records where each gesture starts and sets doMove only when it starts below the tab strip. A
	 * move with several pointers, or lifting the finger, clears it. Every event is still handed to
	 * super, so this tracking does not consume or block any touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX(0);
		float y = event.getY(0);

		if (action == MotionEvent.ACTION_DOWN) {
			touchDownX = x;
			touchDownY = y;
			doMove = isBelowHeader(touchDownY);
			LogUtils.debug("a.控制滑动  ACTION_DOWN bDoMove="+doMove);
		} else {
			if (action == MotionEvent.ACTION_MOVE) {
				if (event.getPointerCount() > 1) {
					// Unexpected multiple move event
					doMove = false;
				}
			} else if (action == MotionEvent.ACTION_UP) {
				doMove = false;
				scrollOffset = 0;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		// 是否连网
		if (!NetworkUtils.isNetworkAvailable(HospitalInformationActivity.this)) {

			// Without a connection no request is sent, and any tabs already shown stay unchanged.
			showToast("网络连接失败，请稍后重试");
		} else {
			JSONObject requestParams = new JSONObject();
			try {
				requestParams.put("typeId", typeId);
				requestParams.put("sysCode",
						AppPrefs.getString("sysCode", ""));

				// In the type-three configuration hosId is sent empty; otherwise the stored hosId
				// is sent. Missing preferences default to empty strings.
				if (AppConfig.isTypeThree()) {
					requestParams.put("hosId", "");
				} else {

					requestParams
					.put("hosId",
							AppPrefs.getString("hosId", ""));
				}
				// The dialog is shown first so that its cancel callback can abort the request.
				// Operation "100401" is answered through responseCallback with requestCode. If
				// building the parameters throws, neither the dialog nor the request happens.
				progressHelper.show(HospitalInformationActivity.this, "正在获取数据...", loadingCallback);
				requester.request("100401", requestParams
                        .toString(), AppPrefs.getString("token", ""),
						responseCallback, requestCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caller sees a cancelled result unless a later setResult replaces it.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.hospital_information);

		backButton = (Button) findViewById(R.id.iv_backtitle);

		// The cast requires the layout's tab host to be an AnimationTabHost.
		tabHost = (AnimationTabHost) this.getTabHost();

		// 默认选中的项目传过来
		targetTypeId = this.getIntent().getStringExtra("toTypeId");
		// toTypeId decides which tab addTabs selects first, and type becomes the typeId request
		// parameter.
		typeId = getIntent().getStringExtra("type");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		titleView = (TextView) findViewById(R.id.tv_servicetitle);
		// The same title extra is also forwarded to every tab's activity in addTabs.
		titleView.setText(this.getIntent().getStringExtra("title"));

	}

	@Override
	protected void onResume() {

		super.onResume();

		// 尝试加载缓存
		JSONObject jsonData = AppDataStore
				.loadTmpJson3(cacheFileName);
		// With no cached data, every resume sends a request. With cached data, work happens only
		// while the host has no tabs. A missing modifyTime counts as 0, which makes the elapsed
		// time the whole epoch time and forces a request. Otherwise a cache older than 60 * 60 *
		// 60 = 216000 ms (3.6 minutes) triggers a request, and a newer cache builds the tabs
		// directly.
		if (jsonData == null) {
			requestData();
		} else {
			long lastModifyTime = System.currentTimeMillis()
					- AppPrefs.getLong("modifyTime", 0L);
			// Add tabs if not have
			if (tabHost.getTabCount() == 0) {
				// 缓存是否过期
				if (lastModifyTime > 60 * 60 * 60) {
					requestData();
				} else {
					loadTabs(jsonData);
				}
			}

		}
	}

	/**
	 * 添加Tab
	 */
	private void addTabs() {

		// setup() must run before tabs are added, and clearAllTabs drops the previous build so
		// repeated loads do not duplicate tabs. Each indicator is an inflated meeting_tab_head
		// view, and each content is an Intent that the host starts as an embedded CommonActivity.
		tabHost.setup();

		tabHost.clearAllTabs();

		// 默认选中的项目id
		int currentTabIndex = 0;

		int size = tabs.size();
		for (int i = 0; i < size; i++) {
			TabInfo tabInfo = tabs.get(i);
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout tabHead = (LinearLayout) inflater.inflate(
					R.layout.meeting_tab_head, null);
			TextView tlTextView = (TextView) tabHead.findViewById(R.id.tv_text);
			tlTextView.setText(tabInfo.typeName);

			// 创建tab
			TabHost.TabSpec spec = tabHost.newTabSpec("tab" + i);
			// Tags are "tab0", "tab1" and so on by position, so they are unique within one build.
			spec.setIndicator(tabHead);

			Intent intent = new Intent(this,
					CommonActivity.class);
			intent.putExtra("typeId", tabInfo.typeId);
			intent.putExtra("typeName", tabInfo.typeName);
			// index is the tab's position, and tabObjStr carries the category's full JSON, which
			// may be null.
			intent.putExtra("index", i);
			intent.putExtra("title", getIntent().getStringExtra("title"));
			// 切换项目后，要拿到项目其他信息，后去详细内容
			intent.putExtra("tabObjStr", tabInfo.tabJson);

			spec.setContent(intent);

			tabHost.addTab(spec);

			// If several entries share targetTypeId, the last one wins. With no match, or an empty
			// target, the first tab stays selected.
			if (!TextUtils.isEmpty(targetTypeId)) {
				if (targetTypeId.equals(tabInfo.typeId)) {
					currentTabIndex = i;

				}
			}
		}
		// 设置默认选中
		tabHost.setCurrentTab(currentTabIndex);
	}

	/**
	 * Reuses one Toast, so a new message replaces the text of the current toast instead of queuing
	 * another.
	 */
	protected void showToast(String msg) {
		if (toast == null) {
			toast = android.widget.Toast.makeText(
					HospitalInformationActivity.this, msg,
					android.widget.Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(android.widget.Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * Walks every indicator in the tab widget. The selected one shows its iv_image marker and
	 * green text, and the rest hide the marker and use the normal title colour. INVISIBLE keeps
	 * the marker's space, so tab widths do not shift. An indicator missing either view is left
	 * untouched.
	 */
	private void updateTabColors() {

		// 选中的项目索引
		int selTabId = tabHost.getCurrentTab();
		// 改变Tab 前景色，背景色
		View tabView = null;
		TextView textView = null;
		View ivView = null;
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

			tabView = tabHost.getTabWidget().getChildAt(i);

			if (tabView != null) {

				// 选中图标
				ivView = tabView.findViewById(R.id.iv_image);

				// 项目名称
				textView = (TextView) tabView.findViewById(R.id.tv_text);

				if (ivView != null && textView != null) {
					// 选中的项目：显示绿色图标，背景透明，项目名称为绿色
					if (selTabId == i) {

						ivView.setVisibility(View.VISIBLE);

						textView.setTextColor(getResources().getColor(
								R.color.titlebar_green));

					} else {// 未选中的项目:隐藏图标，设置项目标题为黑色
						ivView.setVisibility(View.INVISIBLE);
						textView.setTextColor(getResources().getColor(
								R.color.title_normal));

					}

				}
			}
		}
	}
}
