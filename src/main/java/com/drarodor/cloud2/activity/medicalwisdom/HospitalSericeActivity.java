/*
 * Shows the hospital service categories as horizontally scrolling tabs, and each tab hosts an
 * embedded HospitalServiceDetailActivity that renders that category's content. Every resume either
 * rebuilds the tabs from the cached list in hosServiceList.dat or, when there is no cache or it is
 * older than the limit, requests the list with a fixed typeId of 13. A successful response is
 * cached and handed to loadTabs, which fills tabs and calls addTabs to rebuild the host.
 * updateTabColors then marks the selected tab and runs again on each tab change.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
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

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.DialogUtils;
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

public class HospitalSericeActivity extends TabActivity {
    /**
     * Obtained by casting getTabHost(), so the layout's tab host must be an AnimationTabHost.
     */
    private AnimationTabHost tabHost;
    /**
     * Loading dialog shown while the request is pending; the response callback and the cancel
     * callback both dismiss it.
     */
    private LoadingDialog progressHelper = new LoadingDialog();
    protected HttpRequester requester = new HttpRequester();
    private String typeId = "";//当前信息模块的id
    private String targetTypeId = "";//要跳到的信息模块的ID
    private Button backButton;
    /**
     * Tag for this activity's one request. Replies carrying another code are ignored and do not
     * close the dialog.
     */
    private static int requestCode = 1;
    /**
     * Assigned in onResume before requestData can run, so responseCallback always writes to
     * hosServiceList.dat. HospitalServiceDetailActivity reads the same file as its fallback
     * source.
     */
    private String cacheFileName;

    /**
     * Interceptor for HTTP-request response
     */
    private ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String result, int reqCode) {
            // 请求数据响应结果
            if (reqCode == requestCode) {
                JSONObject respJson = JsonUtils.parseObject(result);
                if (respJson != null) {
                    // "0" means success. On any other code, including a missing one, the data
                    // field is read as a string and, when it is not empty, shown in a message
                    // dialog titled with the hint string.
                    if ("0".equals(JsonUtils.getString(respJson,
                            "code"))) {
                        JSONObject jsonData = JsonUtils.getJsonObject(respJson,
                                "data");
                        if (jsonData != null) {
                            // The data is cached before the tabs are built, so later resumes can
                            // rebuild from it without a request.
                            AppDataStore.saveTmpJson1(jsonData,
                                    cacheFileName);
                            loadTabs(jsonData);
                        }
                    } else {
                        String body = JsonUtils.getString(respJson,
                                "data");
                        if (!TextUtils.isEmpty(body)) {
                            DialogUtils
                                    .showMessage(
                                            HospitalSericeActivity.this,
                                            getResources().getString(
                                                    R.string.hint), body);
                        }
                    }
                }
                // Runs for every reply with the matching code, even an unparsable one, so the
                // dialog closes after any such reply.
                progressHelper.dismiss();
            }
        }
    };

    protected android.widget.Toast toast;

    // 保存项目Tab数据
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    private int headerBottom = 0;
    private int tabWidth = 0;
    private float touchDownX = 0;
    private float touchDownY = 0;
    private int scrollOffset = 0;
    private boolean doMove = false;
    /**
     * Called when the user cancels the loading dialog: it aborts the pending request and closes
     * the dialog.
     */
    private LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requester.cancel();
            progressHelper.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_serice);

        // The cast fails unless the layout declares an AnimationTabHost.
        tabHost = (AnimationTabHost) getTabHost();
        typeId = this.getIntent().getStringExtra("typeId");

        backButton = (Button) findViewById(R.id.hosserback);
        // Registers this activity with the shared AppManager instance as soon as the layout is
        // set.
        AppManager.getInstance().addActivity(HospitalSericeActivity.this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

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
     * Detect whether the point is below the header, if yes, the gesture will be
     * accepted
     */
    private boolean isBelowHeader(float x) {
        // headerBottom is the content view's top plus the strip's top and height. It is cached
        // once it is non-zero and recomputed on each call while it is still 0. dispatchTouchEvent
        // passes the touch-down Y here, so true means the gesture began below the strip.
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

    private boolean checkTabSelected(boolean bForce) {
        int selTabId = tabHost.getCurrentTab();
        if (selTabId >= 0 && selTabId < tabs.size()) {
            TabInfo tab = tabs.get(selTabId);
        }
        return true;
    }

    /**
     * 横向Tab切换
     *
     * @param direction 切换的方向: 如果 < 0, 向左转 ； > 0,向右转
     */
    public void scrollTabs(int direction) {
        // 已选中的项目索引
        int currentTabID = tabHost.getCurrentTab();
        // Steps one tab left or right and wraps at the ends. With 3 tabs, moving left from 0 gives
        // (0 + 2) % 3 = 2, and moving right from 2 gives 3 % 3 = 0. A direction of 0 keeps the tab
        // and only recentres it.
        int count = tabHost.getTabWidget().getChildCount();
        if (count > 0) {
            if (direction < 0) {
                currentTabID = (currentTabID + count - 1) % count;
            } else if (direction > 0) {
                currentTabID += 1;
                currentTabID %= count;
            }
            tabHost.setCurrentTab(currentTabID);
            TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
            if (tabWidget != null) {
                View tabView = tabWidget.getChildAt(currentTabID);
                // Centres the tab in the host. A tab at left 200 with width 120 has its centre at
                // 260, so in a 400-wide host the target is 260 - 200 = 60.
                int left = tabView.getLeft();
                int width = tabView.getWidth();
                left += 0;
                left += width / 2;

                int hostWidth = tabHost.getWidth();
                left = left - hostWidth / 2;
                // Clamps the target to the range 0 to strip width minus host width. With a
                // 420-wide strip, 60 + 400 = 460 exceeds 420, so the target becomes 420 - 400 =
                // 20.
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
     * Notes the touch-down point and sets doMove only when the touch starts below the strip. Extra
     * pointers during a move, or lifting the finger, clear it. The event always continues to
     * super, so this tracking does not consume touches.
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

    private void selectFirstTab() {
        int actid = getIntent().getIntExtra("activityType", 0);
        if (actid != 0) {
            if (0 < tabHost.getTabCount()) {
                tabHost.setCurrentTab(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cacheFileName = "hosServiceList.dat";
        // 尝试加载缓存
        JSONObject jsonData = AppDataStore
                .loadTmpJson3(cacheFileName);
        // Runs on every resume, so the tabs are rebuilt from cache or refreshed by a request each
        // time the activity returns to the foreground. A missing modifyTime counts as 0, which
        // makes the elapsed time the whole epoch time and forces a request. Otherwise the limit is
        // 60 * 60 * 60 = 216000 ms (3.6 minutes).
        if (jsonData == null) {
            requestData();
        } else {
            long lastModifyTime = System.currentTimeMillis()
                    - AppPrefs.getLong(
                    "modifyTime", 0L);
            // 缓存是否过期
            if (lastModifyTime > 60 * 60 * 60) {
                requestData();
            } else {
                loadTabs(jsonData);
            }

        }
    }

    private void requestData() {
        // 是否连网
        if (!NetworkUtils.isNetworkAvailable(HospitalSericeActivity.this)) {
            // Offline, nothing is requested, and any tabs already shown stay as they are.
            showToast(getString(R.string.no_network));
        } else {
            JSONObject requestParams = new JSONObject();
            try {
                // The typeId sent is always "13". The stored sysCode and hosId default to empty
                // strings. If a put throws, the exception is printed and the request still goes
                // out with the fields added so far.
                requestParams.put("typeId", "13");
                requestParams.put("sysCode",
                        AppPrefs.getString("sysCode", ""));
                requestParams.put("hosId",
                        AppPrefs.getString("hosId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog is shown before the request so that its cancel callback can abort it. The
            // token defaults to null when none is stored.
            progressHelper.show(HospitalSericeActivity.this, "正在获取数据...",
                    loadingCallback);

            requester.request("100401",
                    requestParams.toString(), AppPrefs.getString(
                            "token", null), responseCallback,
                    requestCode);
        }
    }

    /**
     * 消息提示框
     *
     * @param msg 要提示的消息
     */
    protected void showToast(String msg) {
        // Reuses a single Toast, so a new message replaces the visible text instead of queuing
        // another toast.
        if (toast == null) {
            toast = android.widget.Toast.makeText(HospitalSericeActivity.this,
                    msg, android.widget.Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 取消消息提示框.
     */
    protected void dismissToast() {
        // Does nothing if showToast has never run.
        if (toast != null)
            toast.cancel();
    }

    /**
     * 信息Tab的load(在设定了tab头，或处于内容页，选中其他Tab头的时候)
     */
    private void loadTabs(JSONObject jsonData) {
        // Refills tabs from typeList and skips null entries, so every TabInfo holds non-null JSON
        // text. An absent or empty list leaves tabs empty, and addTabs then clears the host down
        // to no tabs.
        if (tabs != null && tabs.size() > 0) {
            tabs.clear();
        }
        JSONArray musicArrays = JsonUtils.getJsonArray(
                jsonData, "typeList");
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
                    tabs.add(new TabInfo(typeName, typeId, tabJson));
                }

            }
        }

        // The listener is set after addTabs, so the selection made there does not fire it. The
        // direct updateTabColors call below covers that first selection.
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
     * 添加Tab
     */
    private void addTabs() {
        // setup() must come before adding tabs, and clearAllTabs removes the previous build, so
        // the rebuild on every resume does not duplicate tabs.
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
            spec.setIndicator(tabHead);
            // The tab hosts HospitalServiceDetailActivity, and tabObjStr lets it render this
            // category directly from JSON instead of searching the cache.
            Intent intent = new Intent(HospitalSericeActivity.this,
                    HospitalServiceDetailActivity.class);
            intent.putExtra("typeId", tabInfo.typeId);
            intent.putExtra("typeName", tabInfo.typeName);
            intent.putExtra("index", i);
            // 切换项目后，要拿到项目其他信息，后去详细内容
            intent.putExtra("tabObjStr", tabInfo.tabJson);
            spec.setContent(intent);
            tabHost.addTab(spec);
            // targetTypeId starts out empty, which selects the first tab. If it is set and several
            // entries match, the last match wins.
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
     * The selected indicator shows its iv_image marker and green text; every other indicator hides
     * the marker and uses the normal colour. INVISIBLE keeps the marker's space, so tab widths
     * stay fixed. Indicators lacking either view are skipped.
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

    /**
     * Shows an alert dialog with the given message.
     *
     * @param info the message to show
     */
    private void showAlert(String info) {
        if (info != null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(info);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        });
                builder.create();
                builder.show();
            } catch (Exception ex) {
                // Just ignore.
            }
        }
    }

}
