/*
 * Runs a hospital and doctor search screen with two request paths. Typing sends a suggestion
 * request with code 1, and the suggestions fill a separate list. The search button, a suggestion
 * tap, the filter popup's confirm and an order choice all send a full search with code
 * requestType. SearchResponseListener then refills hospitalList or doctorList, picks searchType
 * and refreshes ResultAdapter, and tapping a result row copies its ids into AppPrefs and opens the
 * matching detail screen. The requesting and paused flags, selectedScreening, selectedOrder and
 * the single popupWindow field are shared by the inner adapters and listeners, which reach them
 * through the activity.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.presenter.SearchPresenter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DoctorInfo;
import com.drarodor.cloud2.activity.bean.FilterItem;
import com.drarodor.cloud2.activity.bean.HospitalInfo;
import com.drarodor.cloud2.activity.bean.OrderOption;
import com.drarodor.cloud2.activity.multiregion.SelectAreaActivity;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.HttpClient;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.FlowLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the area row, the search text and the filter and
 * order rows; onClick tells them apart by view id.
 */
public class SearchHosAndDocActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Suggestion requests always use this page; full searches send the page field, which starts
     * here and is never changed in this class, so every full search asks for page 1.
     */
    private static final int FIRST_PAGE = 1;
    ResultAdapter resultAdapter;
    QuickSearchAdapter quickSearchAdapter;
    private ScreeningAdapter screeningAdapter;
    private OrderAdapter orderAdapter;
    private ListView screeningList;
    private ListView orderListView;
    private LinearLayout layoutOrder;
    private LinearLayout layoutType;
    private TextView searchTxt;
    private View divider;
    ListView resultList;
    ListView searchList;
    ProgressBar progressBar;
    private LinearLayout searchLayout;
    private TextView txtChoose;
    private TextView comprehensiveSorting;
    private TextView areaChoose;
    private Button backButton;
    PopupWindow popupWindow;
    private View popupView;
    List<HospitalInfo> hospitalList;
    List<DoctorInfo> doctorList;
    List<String> quickSearchWords;
    /**
     * Passed as the request code of every full search; SearchResponseListener only checks for code
     * 1, so any other value takes the result-parsing path.
     */
    static int requestType = 2;// 搜索请求
    /**
     * Shown by search() and dismissed either when a full-search response arrives or when the user
     * cancels it through loadingListener.
     */
    final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpClient httpClient = new HttpClient();

    SearchPresenter presenter = new SearchPresenter();

    EditText searchEdit;

    LinearLayout orderLayout;

    /**
     * Chooses which list ResultAdapter reads and is also sent as "type" in the search request; it
     * starts at 0, so getCount returns 0 and no rows show until the first full response sets it to
     * 1 or 2.
     */
    int searchType; // 1：医院 2：医生

    int count;

    /**
     * Turned off around the programmatic setText in QuickSearchClickListener so the watcher does
     * not start a new suggestion request for the word that was just chosen.
     */
    boolean searchEnabled = true;

    List<OrderOption> screeningOptions; // 筛选条件集合

    List<OrderOption> orderOptions; // 排序条件集合

    /**
     * Rebuilt from scratch in every search() call, so filters from an earlier call never pile up.
     */
    private JSONArray filterArray = new JSONArray();// 筛选属性集合

    /**
     * Code of the chip last tapped in the filter popup; search() sends it as an attributeName
     * entry.
     */
    private String selectedScreening = ""; // 选中的属性

    /**
     * Code of the order option last tapped; it is sent in the same filter array as
     * selectedScreening, and OrderAdapter compares against it to place the check mark.
     */
    String selectedOrder = ""; // 选中的排序

    private String spareText = "";

    private String spareValue = "";

    private int page = FIRST_PAGE;

    /**
     * Set when a full search starts and cleared on its response, on dialog cancel, on any text
     * change and on the search button, so a second full search cannot start while one is pending.
     */
    boolean requesting = false;

    /**
     * search() returns at once while this is true; the watcher and the search button both clear
     * it.
     */
    boolean paused = false;

    /**
     * While true, ResultAdapter.getView discards the recycled view and inflates every row again;
     * hospital and doctor rows use different layouts and fill different holder fields, so reusing
     * a row of the other kind would leave the fields it needs null.
     */
    boolean alwaysRebuild = true; // 是否重置ListView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below must finish before the text is set on the search box, because
        // setting it fires SearchTextWatcher, which uses progressBar and the two lists.
        setContentView(R.layout.activity_search_shop);
        resultList = (ListView) findViewById(R.id.result_list);
        searchList = (ListView) findViewById(R.id.search_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        orderLayout = (LinearLayout) findViewById(R.id.order_lay);
        // 输入框
        searchEdit = (EditText) findViewById(R.id.edit_search);
        // Each edit goes through afterTextChanged, which either asks for suggestions or falls back
        // to the result view.
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        // 筛选
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(this);
        // 筛选项文本
        txtChoose = (TextView) findViewById(R.id.txt_choose);
        // 排序项文本：综合排序
        comprehensiveSorting = (TextView) findViewById(R.id.comprehensive_sorting);
        // 地区项文本
        areaChoose = (TextView) findViewById(R.id.area_choose);
        // 排序
        layoutOrder = (LinearLayout) findViewById(R.id.layout_order);
        layoutOrder.setOnClickListener(this);
        // 地区筛选项
        layoutType = (LinearLayout) findViewById(R.id.layout_type);
        // 地区筛选项分割线
        divider = (View) findViewById(R.id.view1);
        layoutType.setOnClickListener(this);
        // 搜索
        searchTxt = (TextView) findViewById(R.id.search_txt);
        searchTxt.setOnClickListener(this);
        // 头部返回按钮
        backButton = (Button) findViewById(R.id.iv_backtitle);
        // With the default null, a missing preference hides the area row and its divider; they
        // show only when the stored value is non-empty and equals "0".
        String showArea = AppPrefs.getString("showAreaFlag", null);
        // 是否显示地区选择
        boolean isShowArea = StringUtils2.isNotEmpty(showArea)
                && showArea.equals("0");
        if (isShowArea) {
            setViewVisiableBySynchronization(layoutType);
            setViewVisiableBySynchronization(divider);
        } else {
            setViewGoneBySynchronization(layoutType);
            setViewGoneBySynchronization(divider);
        }

        // Text passed in by the caller under "str" is put into the box. Because the watcher is
        // already attached, a non-empty value starts a suggestion request right away.
        String str = getIntent().getStringExtra("str");
        searchEdit.setText(str);

        backButton.setOnClickListener(new BackClickListener(this));

        // Creates the data lists and binds the adapters; the adapters and the response listener
        // read those lists.
        initAdapters();
    }


    /**
     * Only afterTextChanged does anything; the other two callbacks are left empty.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The key is trimmed here, so text made only of spaces counts as empty; search() reads
            // the box untrimmed.
            String key = s.toString().trim();
            // Both gates are reset on every edit, so a full search blocked by an earlier flag can
            // run again once the user changes the text.
            paused = false;
            requesting = false;
            // Suggestions are requested only for non-empty text with no newline while
            // searchEnabled is on. For example, "  " trims to empty and takes the else branch,
            // which hides the suggestion list and brings back the results list and the order bar.
            if (searchEnabled && StringUtils2.isNotEmpty(key) && !key.contains("\n")) {
                setViewVisiableBySynchronization(progressBar);
                quickSearch(key);
            } else {
                setViewGoneBySynchronization(searchList);
                setViewVisiableBySynchronization(resultList);
                setViewVisiableBySynchronization(orderLayout);
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {
        // The lists are created before the adapters because each adapter's getCount reads them.
        hospitalList = ListUtils.newList();
        doctorList = ListUtils.newList();
        quickSearchWords = ListUtils.newList();
        screeningOptions = ListUtils.newList();
        orderOptions = ListUtils.newList();

        resultAdapter = new ResultAdapter(getBaseContext());
        resultList.setAdapter(resultAdapter);

        quickSearchAdapter = new QuickSearchAdapter(getBaseContext());
        searchList.setAdapter(quickSearchAdapter);

        // The progress bar stays hidden until the watcher starts a suggestion request; the
        // suggestion response hides it again.
        setViewGoneBySynchronization(progressBar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_type:
                selectArea();
                break;
            case R.id.search_txt:
                // An explicit tap on search clears both gates first, so it is never swallowed by a
                // stale flag; the suggestion list is hidden before results arrive.
                requesting = false;
                paused = false;
                setViewGoneBySynchronization(searchList);
                search();
                break;
            case R.id.layout_order:
                clickOrder(v);
                break;
            case R.id.layout_search:
                clickChoose(v);
                break;
        }
    }

    /**
     * Sends one full search built from the box text, searchType, page and the current filter and
     * order codes.
     */
    public void search() {
        // Returns early while a full search is pending or while paused is set, so repeated
        // triggers within one request send only one call.
        if (requesting || paused) {
            return;
        }
        requesting = true;
        String searchStr = searchEdit.getText().toString();
        // An empty box shows a prompt instead of sending a request.
        if (StringUtils2.isEmpty(searchStr)) {
            alertMyDialog("请输入搜索关键字");
        } else {
            JSONObject o = new JSONObject();
            try {
                o.put("sysCode", AppPrefs.getString("sysCode", ""));
                o.put("divisionCode",
                        AppPrefs.getString("divisionCode", ""));
                o.put("searchStr", searchStr);
                o.put("orderStr", "");
                // pageSize goes out as the string "20", while page and type are sent as numbers.
                o.put("pageSize", "20");
                o.put("page", page);
                o.put("type", searchType);
                // Both selections go into the same array as separate attributeName objects. For
                // example, a filter code A and an order code B give
                // [{"attributeName":"A"},{"attributeName":"B"}]; with neither selected, filterStr
                // is sent as an empty string.
                filterArray = new JSONArray();
                if (StringUtils2.isNotEmpty(selectedScreening)) {
                    JSONObject ob = new JSONObject();
                    ob.put("attributeName", selectedScreening);
                    filterArray.put(ob);
                }
                if (StringUtils2.isNotEmpty(selectedOrder)) {
                    JSONObject ob = new JSONObject();
                    ob.put("attributeName", selectedOrder);
                    filterArray.put(ob);
                }
                if (filterArray != null && filterArray.length() > 0) {
                    o.put("filterStr", filterArray);
                } else {
                    o.put("filterStr", "");
                }
                // The dialog is shown before the call with loadingListener, so cancelling it
                // aborts the HTTP request and clears requesting.
                loadingDialog.show(this, "正在查询中...", loadingListener);
                // The token comes from prefs with a null default, and requestType routes the reply
                // into the result parsing of SearchResponseListener; any exception while building
                // the body is caught and nothing is sent.
                httpClient.request("300104", o.toString(),
                        AppPrefs.getString("token", null), responseListener,
                        requestType);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends only the text, the system and division codes, page 1 and a page size, with request
     * code 1. It shows no loading dialog and does not touch the requesting gate, so suggestions
     * can run alongside a full search.
     */
    public void quickSearch(String str) {
        JSONObject o = new JSONObject();
        try {
            o.put("sysCode", AppPrefs.getString("sysCode", ""));
            o.put("divisionCode", AppPrefs.getString("divisionCode", ""));
            o.put("searchStr", str);
            o.put("page", FIRST_PAGE);
            o.put("pageSize", "20");
            httpClient.request("300103", o.toString(),
                    AppPrefs.getString("token", null), responseListener, 1);
        } catch (Exception e) {
        }
    }

    /**
     * 点击筛选按钮
     */
    public void clickChoose(View view) {
        // 重置样式
        txtChoose.setTextColor(getResources().getColor(
                R.color.deep_bule));
        // Only the filter label is highlighted; the order and area labels are reset to black.
        comprehensiveSorting.setTextColor(getResources().getColor(
                R.color.black));
        areaChoose.setTextColor(getResources().getColor(
                R.color.black));

        // A new popup view and adapter are made on every opening. The adapter reads
        // screeningOptions and the kept selectedScreening, so the chip chosen earlier is marked
        // again.
        popupView = getLayoutInflater().inflate(R.layout.list_layout, null);
        screeningList = (ListView) popupView.findViewById(R.id.myList);
        TextView txtCancel = (TextView) popupView.findViewById(R.id.txt_cancle);
        TextView txtSure = (TextView) popupView.findViewById(R.id.txt_sure);

        screeningAdapter = new ScreeningAdapter(getBaseContext());
        screeningList.setAdapter(screeningAdapter);
        screeningAdapter.notifyDataSetChanged();

        // Cancel only closes the popup; selectedScreening keeps whatever chip was tapped, and the
        // next search of any kind will send it.
        txtCancel.setOnClickListener(new ChooseCancelListener(this));

        // Confirm closes the popup and runs search() with the chip code already stored by
        // ScreeningClickListener.
        txtSure.setOnClickListener(new ChooseSureListener(this));
        // 设置popupWindow的宽度和高度
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        // Outside touch together with a non-null background drawable lets a tap outside close the
        // popup, which then runs the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        // On close, only the filter label goes back to black.
        popupWindow.setOnDismissListener(new ChooseDismissListener(this));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // popupWindow is reassigned on every opening, and the cancel, confirm and order listeners
        // always close whatever popup this field holds last.
        popupWindow.showAsDropDown(view);
    }

    /**
     * 点击排序按钮
     */
    public void clickOrder(View view) {
        // 重置样式
        txtChoose.setTextColor(getResources().getColor(R.color.black));
        comprehensiveSorting
                .setTextColor(getResources().getColor(R.color.blue));
        areaChoose.setTextColor(getResources().getColor(R.color.black));

        // 加载布局
        popupView = getLayoutInflater().inflate(R.layout.order_list, null);
        // The order list reads orderOptions through OrderAdapter; tapping a row both closes this
        // popup and starts a search.
        orderListView = (ListView) popupView.findViewById(R.id.myOrderList);

        // 加载布局数据
        orderAdapter = new OrderAdapter(getBaseContext());
        orderListView.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();

        // 设置popupWindow的宽度和高度
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // On close, only the order label goes back to black.
        popupWindow.setOnDismissListener(new OrderDismissListener(this));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(view);
    }

    /**
     * 点击地区筛选按钮
     */
    public void selectArea() {
        // Clearing screeningOptions means a filter popup opened after an area change shows no
        // groups until the list is filled again.
        screeningOptions.clear();
        // 重置样式
        txtChoose.setTextColor(getResources().getColor(R.color.black));
        comprehensiveSorting
                .setTextColor(getResources().getColor(R.color.black));
        areaChoose.setTextColor(getResources().getColor(R.color.blue));
        Intent intent = new Intent(this, SelectAreaActivity.class);
        // The extra "type" with value 3 is passed to SelectAreaActivity; the area label is
        // refreshed on return by onResume.
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the area chosen in SelectAreaActivity each time the screen resumes; the Chinese
        // default text is used when no area is stored.
        String area = AppPrefs.getString("currentArea", "全国");
        areaChoose.setText(area);
    }

    /**
     * Lists orderOptions with a check mark on the active option; each row click goes through
     * OrderItemClickListener.
     */
    class OrderAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public OrderAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // An empty or null list gives zero rows, so getOrder is only called with positions
            // inside the list.
            if (orderOptions != null && orderOptions.size() > 0) {
                return orderOptions.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return getOrder(arg0);
        }

        public OrderOption getOrder(int position) {
            if (orderOptions != null && orderOptions.size() > 0) {
                return orderOptions.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is kept in the activity-level orderHolder field; it is only valid within
            // one getView call and is read again from the tag below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.order_choose_layout,
                        null);
                orderHolder = new OrderHolder();
                orderHolder.nameText = (TextView) convertView
                        .findViewById(R.id.order_name);
                orderHolder.button = (Button) convertView
                        .findViewById(R.id.order_btn);
                orderHolder.layout = (RelativeLayout) convertView
                        .findViewById(R.id.order_layout);
                convertView.setTag(orderHolder);
            }

            orderHolder = (OrderHolder) convertView.getTag();
            OrderOption order = getOrder(position);
            orderHolder.nameText.setText(order.getName());
            // Before any order has been tapped, orderSelectedIndex is 0 and the first row carries
            // the mark. After one tap the counter is at least 1, so only the row whose code equals
            // selectedOrder is marked.
            if (orderSelectedIndex == 0 && position == 0) {
                setViewVisiableBySynchronization(orderHolder.button);
            } else if (order.getCode().equals(selectedOrder)) {
                setViewVisiableBySynchronization(orderHolder.button);
            } else {
                setViewGoneBySynchronization(orderHolder.button);
            }
            // A new listener is attached on every bind, so a recycled row always carries the
            // option it currently shows.
            orderHolder.layout.setOnClickListener(new OrderItemClickListener(
                    this, order));
            return convertView;
        }

    }

    private OrderHolder orderHolder;

    class OrderHolder {
        TextView nameText;
        Button button;
        RelativeLayout layout;
    }

    /**
     * Raised on each order tap and only compared with 0, so it works as a flag meaning the user
     * has picked an order at least once.
     */
    int orderSelectedIndex = 0;

    /**
     * Shows one row per option group in screeningOptions, each row holding a FlowLayout of
     * tappable chips built in code.
     */
    class ScreeningAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public ScreeningAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // An empty or null list gives zero rows.
            if (screeningOptions != null && screeningOptions.size() > 0) {
                return screeningOptions.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return getOption(arg0);
        }

        public OrderOption getOption(int position) {
            if (screeningOptions != null && screeningOptions.size() > 0) {
                return screeningOptions.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.screening_layout, null);
                ScreeningHolder holder = new ScreeningHolder();
                holder.selectedText = (TextView) convertView
                        .findViewById(R.id.the_waiting_time);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.the_waiting_time_txt);
                holder.flowLayout = (FlowLayout) convertView
                        .findViewById(R.id.myflowLayout);
                convertView.setTag(holder);
            }

            ScreeningHolder holder = (ScreeningHolder) convertView.getTag();
            // A recycled row still holds the chips of the group it showed before, so they are
            // removed before this group's chips are added.
            holder.flowLayout.removeAllViews();
            OrderOption option = getOption(position);
            holder.titleText.setText(option.getName());
            List<FilterItem> filters = option.getItems();
            if (filters != null) {
                for (int i = 0, len = filters.size(); i < len; i++) {
                    FilterItem item = filters.get(i);
                    TextView fv = new TextView(context);
                    // Chip margins and padding are raw pixel values, while setTextSize(13) uses
                    // the default scaled-pixel unit.
                    LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    tvLp.setMargins(25, 25, 0, 10);
                    fv.setLayoutParams(tvLp);
                    fv.setPadding(20, 20, 20, 20);
                    fv.setText(filters.get(i).getName());
                    // The chip id is its index inside its own group; ScreeningClickListener
                    // compares ids only among one FlowLayout's children, so the same ids in other
                    // groups do not clash.
                    fv.setId(i);
                    fv.setTextColor(getResources().getColor(R.color.black));
                    fv.setBackgroundResource(R.drawable.choose_bg);
                    fv.setTextSize(13);
                    // Until any chip has been tapped, screeningSelected is 0 and the first chip of
                    // every group is shown as selected, with its name in the header. After that,
                    // only the chip whose code equals selectedScreening is marked.
                    if (screeningSelected == 0 && i == 0) {
                        holder.selectedText.setText(item.getName());
                        holder.selectedText.setTextColor(getResources().getColor(R.color.blue));
                        fv.setSelected(true);
                    } else if (item.getCode().equals(selectedScreening)) {
                        holder.selectedText.setTextColor(getResources().getColor(R.color.blue));
                        holder.selectedText.setText(item.getName());
                        fv.setSelected(true);
                    }
                    // Each chip gets its own listener holding the row holder, so a tap updates the
                    // header and chips of that row only.
                    fv.setOnClickListener(
                            new ScreeningClickListener(holder, item, fv));
                    holder.flowLayout.addView(fv);
                }

            }
            return convertView;
        }

        /**
         * Records the tapped chip as the single active filter code and moves the highlight within
         * its group.
         */
        class ScreeningClickListener implements OnClickListener {
            private ScreeningHolder holder;
            private FilterItem item;
            private TextView textView;

            public ScreeningClickListener(ScreeningHolder holder,
                                          FilterItem item, TextView textView) {
                this.holder = holder;
                this.item = item;
                this.textView = textView;
            }

            @Override
            public void onClick(View v) {
                // Once the counter is no longer 0, the adapter stops marking the first chip of
                // each group by default.
                screeningSelected++;
                holder.selectedText.setText(item.getName());
                int count = holder.flowLayout.getChildCount();
                // selectedScreening holds one code, so tapping a chip in any group replaces the
                // earlier choice from another group.
                selectedScreening = item.getCode();
                // Only the chip with the tapped id is selected and its siblings are cleared; for
                // example, tapping the third chip (id 2) of four leaves one chip selected.
                for (int k = 0; k < count; k++) {
                    if (holder.flowLayout.getChildAt(k).getId() == textView
                            .getId()) {
                        holder.flowLayout.getChildAt(k).setSelected(true);
                    } else {
                        holder.flowLayout.getChildAt(k).setSelected(false);
                    }
                }
            }
        }

        class ScreeningHolder {
            TextView titleText;
            TextView selectedText;
            FlowLayout flowLayout;
        }
    }

    /**
     * Raised on each chip tap and only compared with 0 by ScreeningAdapter.
     */
    private int screeningSelected = 0;

    /**
     * Shows either hospitals or doctors, chosen by searchType; both kinds never appear together.
     */
    class ResultAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Passed as the last argument of ImageLoader.display; it stays 0 unless setPlaceholder is
         * called.
         */
        private int placeholder;

        public int getPlaceholder() {
            return placeholder;
        }

        public void setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
        }

        public ResultAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With searchType 1 the row count is the hospital count and with 2 it is the doctor
            // count; any other value, such as the initial 0, gives no rows.
            if (searchType == 1) {
                if (hospitalList != null) {
                    return hospitalList.size();
                }
            } else if (searchType == 2) {
                if (doctorList != null) {
                    return doctorList.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            if (searchType == 1) {
                if (hospitalList != null) {
                    return hospitalList.get(arg0);
                }
            } else if (searchType == 2) {
                if (doctorList != null) {
                    return doctorList.get(arg0);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Forcing convertView to null makes the branch below inflate and tag a new row every
            // time, matching the current searchType.
            if (alwaysRebuild) {
                convertView = null;
            }
            ResultHolder holder = null;
            if (convertView == null) {
                // The row layout and the holder fields that get filled depend on searchType;
                // fields of the other kind stay null.
                if (searchType == 1) {
                    convertView = inflater.inflate(R.layout.hos_holder, parent,
                            false);
                    holder = new ResultHolder();
                    holder.hosImg = (ImageView) convertView
                            .findViewById(R.id.hos_img);
                    holder.hosName = (TextView) convertView
                            .findViewById(R.id.hos_name);
                    holder.hosLevel = (TextView) convertView
                            .findViewById(R.id.hos_level);
                    holder.hosItemLayout = (RelativeLayout) convertView
                            .findViewById(R.id.hos_item_lay);
                    holder.hosId = (TextView) convertView
                            .findViewById(R.id.hos_id);
                } else if (searchType == 2) {
                    convertView = inflater.inflate(R.layout.doctor_holder,
                            parent, false);
                    holder = new ResultHolder();
                    holder.docImg = (ImageView) convertView
                            .findViewById(R.id.doc_img);
                    holder.docName = (TextView) convertView
                            .findViewById(R.id.doc_name);
                    holder.hosName = (TextView) convertView
                            .findViewById(R.id.doc_hos);
                    holder.docLevel = (TextView) convertView
                            .findViewById(R.id.doc_level);
                    holder.docDept = (TextView) convertView
                            .findViewById(R.id.doc_dept);
                    holder.docGoodAt = (TextView) convertView
                            .findViewById(R.id.doc_goodat);
                    holder.docItemLayout = (RelativeLayout) convertView
                            .findViewById(R.id.doc_item_lay);
                    holder.docId = (TextView) convertView
                            .findViewById(R.id.doc_id);
                    // Doctor rows also carry hospital and department ids, so a click can store
                    // where the doctor works.
                    holder.hosId = (TextView) convertView
                            .findViewById(R.id.hos_id);
                    holder.deptId = (TextView) convertView
                            .findViewById(R.id.dept_id);
                }
                convertView.setTag(holder);
            }
            holder = (ResultHolder) convertView.getTag();
            if (searchType == 1) {
                HospitalInfo item = (HospitalInfo) getItem(position);
                holder.hosName.setText(item.getName());
                holder.hosLevel.setText(item.getLevel());
                // The ids are put into TextViews in the row so ResultItemClickListener can read
                // them back through the row's tag.
                holder.hosId.setText(item.getId());
                ImageLoader.display(holder.hosImg,
                        item.getImageUrl(),
                        AppDataStore.getImageOptions(), placeholder);
                if (position == hospitalList.size() - 1) {
                }
            } else if (searchType == 2) {
                DoctorInfo item = (DoctorInfo) getItem(position);
                holder.hosName.setText(item.getHosName());
                holder.docLevel.setText(item.getLevel());
                holder.docDept.setText(item.getDeptName());
                holder.docGoodAt.setText(item.getGoodAt());
                holder.docName.setText(item.getName());
                holder.deptId.setText(item.getDeptId());
                holder.docId.setText(item.getDocId());
                holder.hosId.setText(item.getHosId());
                ImageLoader.display(holder.docImg,
                        item.getImageUrl(), AppDataStore.getImageOptions(), placeholder);
                if (position == doctorList.size() - 1) {
                }
            }
            // Every row shares the same click handling; which screen opens is decided at click
            // time from searchType.
            convertView.setOnClickListener(new ResultItemClickListener(this));
            return convertView;
        }

        /**
         * One holder class serves both row kinds; only the fields for the layout that was inflated
         * are set.
         */
        class ResultHolder {
            ImageView hosImg;
            TextView hosName;
            TextView docName;
            TextView hosLevel;
            TextView docLevel;
            TextView docDept;
            TextView docGoodAt;
            TextView hosId;
            TextView docId;
            // 医生所属科室表识
            TextView deptId;
            RelativeLayout hosItemLayout;
            RelativeLayout docItemLayout;
            ImageView docImg;
        }

    }

    /**
     * Lists the suggestion words; tapping one fills the box and runs a full search through
     * QuickSearchClickListener.
     */
    class QuickSearchAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public QuickSearchAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return quickSearchWords == null ? 0 : quickSearchWords.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getWord(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0.
            return 0;
        }

        public String getWord(int position) {
            return quickSearchWords.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuickSearchHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.quick_search_layout,
                        null);
                holder = new QuickSearchHolder();
                holder.wordText = (TextView) convertView
                        .findViewById(R.id.shop_title);
                convertView.setTag(holder);
            } else {
                holder = (QuickSearchHolder) convertView.getTag();
            }
            // The listener captures the word, so a recycled row that is bound again gets a
            // listener for its new word.
            final String word = quickSearchWords.get(position);
            holder.wordText.setText(word);
            convertView.setOnClickListener(new QuickSearchClickListener(this,
                    word));
            return convertView;
        }

        final class QuickSearchHolder {
            TextView wordText;
        }
    }

    /**
     * Built while the activity is constructed and handed to every request, so both request kinds
     * share one callback that tells them apart by request code.
     */
    final private ResponseHandler.ResponseCallback responseListener = new SearchResponseListener(
            this);

    /**
     * Handed to the loading dialog in search() so a user cancel can stop the pending full search.
     */
    final private LoadingDialog.LoadingCallback loadingListener = new DialogCallbackListener(this);

    /**
     * 搜索的回调：1 为联想词（300103），requestType 为搜索结果（300104）
     */
    static class SearchResponseListener implements ResponseHandler.ResponseCallback {
        private final SearchHosAndDocActivity activity;

        SearchResponseListener(SearchHosAndDocActivity activity) {
            this.activity = activity;
        }

        /**
         * Both request kinds read the same keys, data.hosList and data.docList; a missing array is
         * skipped by the null checks in the loops.
         */
        @Override
        public void onResponse(String result, int requestCode) {
            JSONObject json = JsonUtils.parse(result);
            JSONObject data = JsonUtils.getJSONObject(json, "data");
            JSONArray hosArray = JsonUtils.getJSONArray(data, "hosList");
            JSONArray docArray = JsonUtils.getJSONArray(data, "docList");
            // Suggestion path: hospital names come first, then doctor names. For example, 2
            // hospitals and 1 doctor give 3 words, with the doctor last.
            if (requestCode == 1) {
                activity.quickSearchWords.clear();
                for (int i = 0; hosArray != null && i < hosArray.length(); i++) {
                    activity.quickSearchWords.add(JsonUtils.getString(JsonUtils.getJsonObjectAt(hosArray, i), "hosName"));
                }
                for (int i = 0; docArray != null && i < docArray.length(); i++) {
                    activity.quickSearchWords.add(JsonUtils.getString(JsonUtils.getJsonObjectAt(docArray, i), "docName"));
                }
                // The progress bar, result list and order bar are hidden so only the suggestion
                // list is visible.
                activity.setViewGoneBySynchronization(activity.progressBar, activity.resultList, activity.orderLayout);
                activity.setViewVisiableBySynchronization(activity.searchList);
                activity.quickSearchAdapter.notifyDataSetChanged();
                return;
            }
            // Full-search path: the dialog closes and the gate reopens before parsing, so another
            // search may be sent even if parsing below fails.
            activity.loadingDialog.dismiss();
            activity.requesting = false;
            // When the code field is "501", getCaptcha is called, and the lists are still refilled
            // from the same response.
            if ("501".equals(JsonUtils.getString(json, "code"))) {
                getCaptcha();
            }
            // Each response replaces the earlier results instead of adding to them, which fits
            // page staying at 1.
            activity.hospitalList.clear();
            activity.doctorList.clear();
            for (int i = 0; hosArray != null && i < hosArray.length(); i++) {
                JSONObject obj = JsonUtils.getJsonObjectAt(hosArray, i);
                HospitalInfo hospital = new HospitalInfo();
                hospital.setId(JsonUtils.getString(obj, "hosId"));
                hospital.setName(JsonUtils.getString(obj, "hosName"));
                hospital.setLevel(JsonUtils.getString(obj, "hosLevelName"));
                hospital.setImageUrl(JsonUtils.getString(obj, "hosPhoto"));
                activity.hospitalList.add(hospital);
            }
            for (int i = 0; docArray != null && i < docArray.length(); i++) {
                JSONObject obj = JsonUtils.getJsonObjectAt(docArray, i);
                DoctorInfo doctor = new DoctorInfo();
                doctor.setDocId(JsonUtils.getString(obj, "docId"));
                doctor.setName(JsonUtils.getString(obj, "docName"));
                doctor.setLevel(JsonUtils.getString(obj, "docTitleName"));
                doctor.setGoodAt(JsonUtils.getString(obj, "goodat"));
                doctor.setImageUrl(JsonUtils.getString(obj, "docPhoto"));
                doctor.setDeptId(JsonUtils.getString(obj, "deptId"));
                doctor.setDeptName(JsonUtils.getString(obj, "deptName"));
                doctor.setHosId(JsonUtils.getString(obj, "hosId"));
                doctor.setHosName(JsonUtils.getString(obj, "hosName"));
                activity.doctorList.add(doctor);
            }
            // 有医院时列医院，只有医生时列医生
            activity.searchType = activity.hospitalList.isEmpty() && !activity.doctorList.isEmpty() ? 2 : 1;
            activity.resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消进度条时取消搜索
     */
    static class DialogCallbackListener implements LoadingDialog.LoadingCallback {
        private final SearchHosAndDocActivity activity;

        DialogCallbackListener(SearchHosAndDocActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {
            // Stops the HTTP call and clears requesting, so the next search() is not blocked by
            // the cancelled one.
            activity.httpClient.cancel();
            activity.requesting = false;
            activity.loadingDialog.dismiss();
        }
    }

    /**
     * 筛选弹框：取消
     */
    static class ChooseCancelListener implements OnClickListener {
        private final SearchHosAndDocActivity activity;

        ChooseCancelListener(SearchHosAndDocActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.popupWindow.dismiss();
        }
    }

    /**
     * 筛选弹框：确定，按所选条件重新搜索
     */
    static class ChooseSureListener implements OnClickListener {
        private final SearchHosAndDocActivity activity;

        ChooseSureListener(SearchHosAndDocActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The popup closes first, then search() sends the chip code stored by
            // ScreeningClickListener; the call is dropped if a full search is still pending.
            activity.popupWindow.dismiss();
            activity.search();
        }
    }

    /**
     * 筛选弹框关闭：筛选项文本恢复原色
     */
    static class ChooseDismissListener implements PopupWindow.OnDismissListener {
        private final SearchHosAndDocActivity activity;

        ChooseDismissListener(SearchHosAndDocActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            // Called for cancel, confirm and outside taps alike, because each of them closes the
            // popup.
            activity.txtChoose.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * 排序弹框关闭：排序项文本恢复原色
     */
    static class OrderDismissListener implements PopupWindow.OnDismissListener {
        private final SearchHosAndDocActivity activity;

        OrderDismissListener(SearchHosAndDocActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            activity.comprehensiveSorting.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * 选中一个排序条件，按它重新搜索
     */
    class OrderItemClickListener implements OnClickListener {
        private final OrderAdapter adapter;
        private final OrderOption order;

        OrderItemClickListener(OrderAdapter adapter, OrderOption order) {
            this.adapter = adapter;
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            // The counter moves past 0, so OrderAdapter stops defaulting the mark to the first
            // row.
            orderSelectedIndex++;
            selectedOrder = order.getCode();
            // The list is refreshed so the mark moves before the popup closes; search() then sends
            // the new order code unless a full search is still pending.
            adapter.notifyDataSetChanged();
            popupWindow.dismiss();
            search();
        }
    }

    /**
     * 点击联想词：填入输入框并搜索
     */
    class QuickSearchClickListener implements OnClickListener {
        private final String word;

        /**
         * Only the word is kept; the adapter argument is not stored.
         */
        QuickSearchClickListener(QuickSearchAdapter adapter, String word) {
            this.word = word;
        }

        @Override
        public void onClick(View v) {
            // With searchEnabled off, the watcher fired by setText skips the suggestion request.
            // It still clears the gates and shows the results list and the order bar, and then
            // search() sends the chosen word.
            searchEnabled = false;
            searchEdit.setText(word);
            searchEnabled = true;
            search();
        }
    }

    /**
     * 点击搜索结果：医院进入选科室，医生进入医生介绍
     */
    class ResultItemClickListener implements OnClickListener {

        ResultItemClickListener(ResultAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // The clicked view is the row itself, whose tag is the ResultHolder filled for the
            // current searchType.
            ResultAdapter.ResultHolder holder = (ResultAdapter.ResultHolder) v.getTag();
            // Both row kinds carry a hospital id, so it is stored first in either case.
            AppPrefs.putString("hosId", holder.hosId.getText().toString());
            Intent intent;
            // The holder's fields are read from the views rather than the data lists, so what is
            // stored matches the row text exactly.
            if (searchType == 2) {
                AppPrefs.putString("docId", holder.docId.getText().toString());
                AppPrefs.putString("doctorname", holder.docName.getText().toString());
                AppPrefs.putString("hosAliasName", holder.hosName.getText().toString());
                AppPrefs.putString("deptid", holder.deptId.getText().toString());
                AppPrefs.putString("departName", holder.docDept.getText().toString());
                intent = new Intent(SearchHosAndDocActivity.this, SpecialDoctorInfoActivity.class);
            } else {
                AppPrefs.putString("hosName", holder.hosName.getText().toString());
                // Opening a hospital stores null for the department keys, so the next screen does
                // not see a department left by an earlier doctor tap.
                AppPrefs.putString("deptid", null);
                AppPrefs.putString("departName", null);
                intent = new Intent(SearchHosAndDocActivity.this, SelectDeptBySingleHosActivity.class);
                // Marks this search screen as the source when SelectDeptBySingleHosActivity opens.
                intent.putExtra("fromWhere", "1");
            }
            startActivity(intent);
        }
    }
}
