/*
 * Builds a tab screen of hospitalization categories fetched from service "100401" with the default
 * type id, the stored hospital id and the token. A successful reply's "data" object is cached to a
 * file and passed to loadTabs, which turns its "typeList" into TabItem records and one tab per
 * item. Each tab hosts HospitalServiceDetailActivity with the item's id, name, index and raw JSON.
 * onResume reuses the cached data while it is fresh and otherwise requests it again.
 * updateTabStyles styles the selected tab; switchTabBy wraps the selection around the tab count
 * and scrolls it toward the centre of the horizontal strip, while dispatchTouchEvent records touch
 * positions and a swiping flag.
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
import android.widget.FrameLayout;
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
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AnimationTabHost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住院单信息界面
 */
public class HospitalizationInfoActivity extends TabActivity {
    /**
     * Request tag; the response callback handles only replies that carry it.
     */
    private static int REQUEST_TYPE_LIST = 0x0001;
    /**
     * File name used both to save the "data" object and to read it back in onResume.
     */
    private static final String CACHE_FILE_NAME = "hospitalizationInfoList.dat";// 缓存栏位对应的界面数据
    private LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester httpClient = new HttpRequester();
    private FrameLayout dataViewContainer;
    private TextView noMessageView;
    private Button backButton;
    /**
     * Sent as typeId in the list request and also used by createTabs to choose the initially
     * selected tab.
     */
    private String defaultTypeId = "45";
    /**
     * Rebuilt by every loadTabs call; its order matches the tab indices created from it.
     */
    private ArrayList<TabItem> typeItems = new ArrayList<>();
    private AnimationTabHost tabHost;
    /**
     * 响应回调定义
     */
    private ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String msg, int requestCode) {
            if (requestCode == REQUEST_TYPE_LIST) {
                JSONObject responseJsonObj = JsonUtils.parseObject(msg);
                // A body that fails to parse skips straight to the dismiss below; a zero code with
                // null data shows the empty-message view instead of the tabs.
                if (responseJsonObj != null) {
                    String code = JsonUtils.getString(responseJsonObj, "code");
                    if ("0".equals(code)) {
                        // 成功获取栏位列表
                        JSONObject data = JsonUtils.getObject(responseJsonObj, "data");
                        // 加载主界面
                        if (data != null) {
                            // 保存到缓存
                            AppDataStore.saveTmpJson1(data, CACHE_FILE_NAME);
                            // 根据返回的栏位data加载主界面
                            loadTabs(data);
                            dataViewContainer.setVisibility(View.VISIBLE);
                            noMessageView.setVisibility(View.GONE);
                        } else {
                            dataViewContainer.setVisibility(View.GONE);
                            noMessageView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // 异常处理
                        String message = JsonUtils.getString(responseJsonObj, "data");
                        if (!TextUtils.isEmpty(message)) {
                            showCenteredToast(message);
                        }
                    }
                }
                loadingDialog.dismiss();
            }
        }
    };
    /**
     * Zero means not yet measured; isInSwipeZone computes it on the first touch-down and keeps it.
     */
    private int scrollTopThreshold = 0;
    private int tabWidth = 0;
    /**
     * Set on ACTION_DOWN and reset on ACTION_UP or on a multi-touch move by dispatchTouchEvent.
     */
    private float touchDownX = 0, touchDownY = 0;
    private int swipeDistance = 0;
    private boolean swiping = false;

    /**
     * 加载中取消监听
     */
    private LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpClient.cancel();
            loadingDialog.dismiss();
        }
    };
    protected Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization_info);
        tabHost = (AnimationTabHost) getTabHost();
        dataViewContainer = (FrameLayout) findViewById(R.id.fl_data_view);
        noMessageView = (TextView) findViewById(R.id.tv_no_message);
        backButton = (Button) findViewById(R.id.btn_back);
        AppManager.getInstance().register(this);
        /* 返回按钮监听 */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 屏幕中央显示Toast消息
     */
    private void showCenteredToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * 是否能滑动
     **/
    private boolean isInSwipeZone(float curr_y) {
        // The threshold is the bottom edge of the horizontal tab strip: content top plus strip top
        // plus strip height, e.g. 0 + 100 + 80 = 180, so only touches below y 180 count. It is
        // measured once, and tabWidth is set to one fifth of the content width at the same time.
        if (scrollTopThreshold == 0) {
            int bTmp = 0;
            int nTmp = 0;
            HorizontalScrollView mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
            View contentView = getWindow().findViewById(android.R.id.content);
            int contentViewTop = contentView.getTop();
            int hsvtop = mHorizontalScrollView.getTop();
            bTmp = contentViewTop + hsvtop;

            nTmp = mHorizontalScrollView.getHeight();
            scrollTopThreshold = bTmp + nTmp;
            tabWidth = contentView.getWidth() / 5;
        }
        return curr_y > scrollTopThreshold;
    }

    /**
     * 检查是否允许左右切换
     */
    private boolean isTabSwitchAllowed(boolean diff) {
        int currentTabIndex = tabHost.getCurrentTab();
        if (currentTabIndex >= 0 && currentTabIndex < typeItems.size()) {
            TabItem currentTabInfo = typeItems.get(currentTabIndex);
        }
        return true;
    }

    /**
     * A negative direction moves one tab left and a positive one moves right; zero keeps the
     * current tab but still re-centres the strip.
     */
    public void switchTabBy(int direction) {
        int tabIndex = tabHost.getCurrentTab();
        int tabCount = tabHost.getTabWidget().getChildCount();
        if (tabCount > 0) {
            if (direction < 0) {
                // Adding tabCount before subtracting keeps the index non-negative so it wraps:
                // with 4 tabs, index 0 goes to (0 + 4 - 1) % 4 = 3, and index 3 moving right goes
                // to 0.
                tabIndex = (tabIndex + tabCount - 1) % tabCount;
            } else if (direction > 0) {
                tabIndex = (tabIndex + 1) % tabCount;
            }
            tabHost.setCurrentTab(tabIndex);
            // 滑动HorizontalScrollView，向左或者向右滚动，保持选中栏位居中显示。
            TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
            if (tabWidget != null) {
                View childTab = tabWidget.getChildAt(tabIndex);
                // step1 取得控件起始位置
                int offset = childTab.getLeft();
                // step2 取得控件宽度的一半
                int width = childTab.getWidth() / 2;
                // step3 计算起始位置加上控件宽度的一半
                int loc0 = offset + width;
                int loc1 = 0;
                // step5 计算滑动位置
                int loc = loc0 + loc1;
                // step6 向左或者向右滑动
                int screenWidth = tabHost.getWidth();
                int scroll;
                // Scrolls so the tab's centre sits mid-screen, clamped to the strip: a tab at left
                // 300 with width 100 has centre 350, so on a 400-wide host the scroll is 350 - 200
                // = 150; a negative value becomes 0 and a value past the end is pulled back to
                // strip width minus host width.
                scroll = loc - screenWidth / 2;
                if (scroll < 0) {
                    scroll = 0;
                } else if (scroll + screenWidth > tabWidget.getWidth()) {
                    scroll = tabWidget.getWidth() - screenWidth;
                }

                HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
                hsv.scrollTo(scroll, 0);
            }
        }
    }

    // 记录触摸状态，判断按下位置是否在可滑动区域
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first pointer's coordinates are read.
        float curr_x = event.getX(0);
        float curr_y = event.getY(0);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = curr_x;
            touchDownY = curr_y;
            // The swiping flag is decided once at touch-down, from whether the press lies below
            // the tab strip.
            swiping = isInSwipeZone(touchDownY);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A second finger during a move clears the flag.
            if (event.getPointerCount() > 1) {
                swiping = false;
                return super.dispatchTouchEvent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            swiping = false;
            swipeDistance = 0;
        }

        // The event always continues to normal dispatch, so tabs and child views still receive
        // every touch.
        return super.dispatchTouchEvent(event);
    }

    private void selectFirstTabIfNeeded() {
        // Only a non-zero "activityType" extra forces the first tab; the default 0, or an empty
        // tab host, leaves the selection unchanged.
        boolean hasActivityType = getIntent().getIntExtra("activityType", 0) != 0;
        if (hasActivityType && 0 < tabHost.getTabCount()) {
            tabHost.setCurrentTab(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Update List
        JSONObject ret = AppDataStore.loadTmpJson3(CACHE_FILE_NAME);
        if (ret == null) {
            requestTypeList();
        } else {
            // 缓存超时后重新获取数据
            long now = System.currentTimeMillis();
            long ftime = AppPrefs.getLong("modifyTime", 0L);
            // Times are in milliseconds, so the cache counts as fresh for 216000 ms, i.e. 216
            // seconds after the stored "modifyTime"; a missing timestamp defaults to 0 and forces
            // a request.
            if (now - ftime > 216000L) {
                requestTypeList();
            } else {
                loadTabs(ret);
            }
        }
    }

    private void requestTypeList() {
        // 若无网络显示请检查网络链接
        if (!NetworkUtils.isConnected(this)) {
            // With no connection only a toast appears; no dialog is shown and any existing tabs
            // stay as they are.
            showMessage(getString(R.string.no_network));
            return;
        }
        JSONObject root = new JSONObject();
        try {
            root.put("typeId", defaultTypeId);
            root.put("sysCode", AppPrefs.getString("sysCode", ""));
            root.put("hosId", AppPrefs.getString("hosId", ""));
        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent with whatever fields were
            // added.
            e.printStackTrace();
        }
        // Cancelling the dialog cancels httpClient through loadingCancelListener.
        loadingDialog.show(this, "正在获取数据...", loadingCancelListener);
        httpClient
                .request("100401", root.toString(), AppPrefs.getString("token", null),
                        responseCallback,
                        REQUEST_TYPE_LIST);

    }

    protected void showMessage(String text) {
        // One Toast is reused, so a new message replaces the text of the previous one instead of
        // queuing another.
        if (null == toast) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    protected void cancelMessage() {
        if (null != toast) {
            toast.cancel();
        }
    }

    private void loadTabs(JSONObject data) {
        // 使用栏位列表信息, 加载tab
        JSONArray typeList = JsonUtils.getJSONArray(data, "typeList");
        // Clearing first means repeated loads, such as one on each onResume, do not append
        // duplicate items.
        if (typeItems != null) {
            if (typeItems.size() > 0) {
                typeItems.clear();
            }
        }
        // 解析json, 构造需要的typelist
        if (typeList != null) {
            if (typeList.length() > 0) {
                for (int i = 0; i < typeList.length(); i++) {
                    JSONObject tab = JsonUtils.getJSONObject(typeList, i);
                    String name = JsonUtils.getString(tab, "typeName");
                    String typeId = JsonUtils.getString(tab, "typeId");
                    String tabobjstr = null;
                    // A null entry in the array still produces a TabItem, with a null raw JSON
                    // string.
                    if (tab != null) {
                        tabobjstr = tab.toString();
                    }
                    typeItems.add(new TabItem(name, typeId, tabobjstr));
                }
            }
        }
        // 创建Tabs。
        createTabs();
        // TabSwitch后样式变更监听
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateTabStyles();
            }
        });
        updateTabStyles();
    }

    /**
     * 创建Tabs
     */
    
    private void createTabs() {
        // setup must precede addTab, and clearAllTabs removes tabs from an earlier load so a
        // reload does not duplicate them.
        tabHost.setup();
        tabHost.clearAllTabs();

        int currentIndex = 0;
        int index = 0;
        for (TabItem tab : typeItems) {
            LinearLayout view =
                    (LinearLayout) LayoutInflater.from(this).inflate(R.layout.meeting_tab_head,
                            null);
            TextView ctTv = (TextView) view.findViewById(R.id.tv_text);
            ctTv.setText(tab.typeName);
            TabHost.TabSpec spec = tabHost.newTabSpec("tab" + index);
            spec.setIndicator(view);
            Intent intent = new Intent(this, HospitalServiceDetailActivity.class);
            intent.putExtra("typeId", tab.typeId);
            intent.putExtra("typeName", tab.typeName);
            intent.putExtra("index", index);
            intent.putExtra("tabObjStr", tab.typeObjStr);
            spec.setContent(intent);
            tabHost.addTab(spec);

            // Picks the tab whose id equals defaultTypeId: with ids 12, 45 and 60, tab 1 is
            // selected; with no match, tab 0 is selected; with duplicates, the last match wins.
            if (!TextUtils.isEmpty(defaultTypeId) && defaultTypeId.equals(tab.typeId)) {
                currentIndex = index;
            }
            index++;
        }
        tabHost.setCurrentTab(currentIndex);
    }

    /**
     * 更新Tab样式
     */
    private void updateTabStyles() {
        int currentTabIndex = tabHost.getCurrentTab();
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View tabView = tabHost.getTabWidget().getChildAt(i);
            if (tabView != null) {
                View ivImg = tabView.findViewById(R.id.iv_image);
                TextView tvText = (TextView) tabView.findViewById(R.id.tv_text);
                if (ivImg != null && tvText != null) {
                    // The selected tab shows its image and green text; the others hide the image
                    // with INVISIBLE, which keeps its space so tab widths stay the same, and use
                    // the normal colour. Tabs lacking either view are skipped.
                    if (currentTabIndex == i) {
                        ivImg.setVisibility(View.VISIBLE);
                        tvText.setTextColor(getResources().getColor(R.color.titlebar_green));
                    } else {
                        ivImg.setVisibility(View.INVISIBLE);
                        tvText.setTextColor(getResources().getColor(R.color.title_normal));
                    }
                }
            }
        }
    }


    /**
     * 栏位tab的数据结构定义
     */
    private class TabItem {
        /**
         * Holds one typeList entry; typeObjStr is the entry's raw JSON, handed to its tab's
         * activity as "tabObjStr".
         */
        public TabItem(String typeName, String typeId, String typeObjStr) {
            this.typeName = typeName;
            this.typeId = typeId;
            this.typeObjStr = typeObjStr;
        }

        String typeName;// 栏位名
        String typeId;// 栏位ID
        String typeObjStr;
    }

}
