/*
 * A department search screen that flattens the department groups held by DeptInfoOf301Hodler into
 * one list and filters it by the text typed into the search box. Edits go through
 * SearchHistoryWatcher, which switches between the history list and the result list and calls
 * searchDepartments. Tapping a history row replays that keyword; tapping a result stores the
 * department name and code in AppPrefs, then either returns a result or opens the next screen.
 * History is kept twice: oldest first as comma-joined text under the "search_dept_txt" preference,
 * and newest first in historyItems, which onCreate fills once.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.DeptInfoAdapter;
import com.drarodor.cloud2.adapter.StringListAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DeptInfoOf301;
import com.drarodor.cloud2.activity.bean.DeptInfoOf301Hodler;
import com.drarodor.cloud2.activity.bean.OneLevelDeptInfoOf301;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.request2.ActivityIntentFactory;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class Search301DepartActivity extends BaseActivity {

    // 控件
    private Button backButton;
    private EditText searchInput;
    private ListView resultList;

    // 数据
    private String keyword;
    /**
     * Every department from all groups, filled once in onCreate; searchDepartments scans it on
     * every non-empty edit.
     */
    private ArrayList<DeptInfoOf301> allDepts;
    private DeptInfoAdapter deptAdapter;
    /**
     * Set only when a result row is tapped and saved as "departName" and "deptid"; the
     * registration branch also needs both to be non-empty.
     */
    private String selectedDeptName;
    private String selectedDeptCode;

    /**
     * Only the value "visitCenterDetail" changes behaviour: a result tap then just returns
     * RESULT_OK instead of opening another screen.
     */
    private String fromWhere;//判断是哪一个地方过来的
    private final String cacheFileName = "departs" + AppPrefs.getString("hosId", null) + ".dat";

    // 历史
    ArrayList<String> historyItems = new ArrayList<String>();
    /**
     * Visible while the box is empty and historyItems has entries; hidden whenever results are
     * shown.
     */
    private ListView historyList = null;
    private View rootLayout = null;
    private StringListAdapter historyAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_depart);

        fromWhere = getIntent().getStringExtra("formWhere");
        backButton = (Button) findViewById(R.id.iv_backtitle);
        searchInput = (EditText) findViewById(R.id.search_input);
        resultList = (ListView) findViewById(R.id.list);
        historyList = (ListView) findViewById(R.id.lv_histry_list);
        rootLayout = findViewById(R.id.rl_lay);
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 结果列表适配器
        deptAdapter = new DeptInfoAdapter(this);
        // historyAdapter is built over historyItems; the code below changes historyItems and then
        // calls notifyDataSetChanged on this adapter.
        historyAdapter = new StringListAdapter(this, historyItems);
        historyList.setAdapter(historyAdapter);
        // 加载科室数据
        allDepts = loadCachedDepartments();

        // The watcher is attached before any setText call, so programmatic changes (a history tap,
        // or clearing the box after a result tap) also run it.
        searchInput.addTextChangedListener(new SearchHistoryWatcher(searchInput));

        resultList.setOnItemClickListener(resultClickListener);

        // The stored text is oldest first, e.g. "A,B,C"; split and reversed it becomes [C, B, A],
        // so the newest keyword is listed first.
        String history = AppPrefs.getString("search_dept_txt", null);
        if (!TextUtils.isEmpty(history)) {
            String[] comand = history.split(",");
            if (comand != null && comand.length > 0) {
                for (String command1 : comand) {
                    historyItems.add(command1);
                }
            }
            if (historyItems != null && !historyItems.isEmpty()) {
                Collections.reverse(historyItems);
                historyList.setVisibility(View.VISIBLE);
                // The clear-history label is added as an extra row at the end of the adapter's
                // items; historyClickListener recognises it by comparing the row tag with
                // clearHistoryLabel.
                historyAdapter.getItems2().add(clearHistoryLabel);
                historyAdapter.notifyDataSetChanged();
            }
        }


        // Tapping the root layout closes the screen, the same as the back button.
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        historyList.setOnItemClickListener(historyClickListener);
        showSoftKeyboard();
    }

    /**
     * Although declared after onCreate, this field is initialised when the activity is
     * constructed, so it is already set when onCreate uses it.
     */
    private final String clearHistoryLabel = "清空搜索历史";

    private final AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
            // The item is identified by the row's tag, not its position, so the clear row is found
            // wherever it sits; a row with no tag or an empty tag does nothing.
            String item = (String) arg1.getTag();
            // 最后一条是清除历史

            if (!TextUtils.isEmpty(item)) {

                if (item.equals(clearHistoryLabel)) {
                    // Both the stored text and the in-memory list are cleared, so neither onResume
                    // nor a later onCreate shows old history.
                    AppPrefs.putString("search_dept_txt", null);
                    historyItems.clear();
                    historyAdapter.notifyDataSetChanged();
                } else {
                    // setText also fires SearchHistoryWatcher; the explicit search and visibility
                    // changes that follow settle the final state.
                    searchInput.setText(item);
                    searchDepartments();
                    historyList.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                }

            }

        }
    };

    private final AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The keyword is read before the box is cleared, because setText(null) empties it and
            // the history needs the text that led to this result.
            String keyword = searchInput.getText().toString().trim();
            searchInput.setText(null);
            // 保存历史-----------------
            DeptInfoOf301 deptInfo = (DeptInfoOf301) deptAdapter.getItems().get(position);
            selectedDeptName = deptInfo.getDeptName();
            selectedDeptCode = deptInfo.getDeptCode();

            saveSearchHistory(keyword);
            AppPrefs.putString("departName", selectedDeptName);
            AppPrefs.putString("deptid", selectedDeptCode);

            // 跳转
            if (!TextUtils.isEmpty(fromWhere) && fromWhere.equals("visitCenterDetail")) {
                setResult(-1);
                finish();
            } else {
                if (AppConfig.isTypeThree()) {
                    Intent intent = new Intent(Search301DepartActivity.this, YuyueNoticeActivity.class);
                    intent.putExtra("fromWhere", "area");
                    startActivity(intent);
                    finish();
                } else {

                    String SdRType = AppPrefs.getString("sign", null);
                    if (!TextUtils.isEmpty(selectedDeptName) && !TextUtils.isEmpty(selectedDeptCode)) {
                        Intent intent = ActivityIntentFactory.createRegistrationIntent(Search301DepartActivity.this);
                        // The "sign" preference picks the extras. Each matching registration type
                        // sets functionCode, and ELASTIC_CLINIC uses the same code as
                        // DAY_REGISTRATION. APPOINMENT sets syscode instead, and a sign that
                        // matches none adds neither.
                        if (SdRType.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
                            intent.putExtra("functionCode", "100701"); // 预约挂号
                        }
                        if (SdRType.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode())) {
                            intent.putExtra("functionCode", "100703"); // 当日挂号
                        }
                        if (SdRType.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
                            intent.putExtra("functionCode", "100703"); // 当日挂号
                        }
                        if (SdRType.equals(CommonCodes.RegistrationType.REALTIME_REGISTRATION.getCode())) {
                            intent.putExtra("functionCode", "100705"); // 实时挂号
                        }

                        if (SdRType.equals(CommonCodes.RegistrationType.APPOINMENT.getCode())) {
                            intent.putExtra("syscode", "100716"); // 预约就诊
                        }

                        intent.putExtra("fromWhere", "area");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }

        // Duplicates are checked against the stored text, not historyItems. For example, with
        // stored "眼科,骨科", the keyword "骨科" leaves the preference unchanged and only moves "骨科" to
        // index 0. The keyword "皮肤科" is appended, giving "眼科,骨科,皮肤科", and is inserted at index 0.
        private void saveSearchHistory(String keyword) {

            if (!TextUtils.isEmpty(keyword)) {
                boolean flag = true;
                String oldstr = AppPrefs.getString("search_dept_txt", null);
                if (!TextUtils.isEmpty(oldstr)) {
                    String[] comand = oldstr.split(",");
                    if (comand != null && comand.length > 0) {
                        for (String command1 : comand) {
                            if (command1.equals(keyword)) {
                                flag = false;
                                historyItems.remove(keyword);
                                historyItems.add(0, keyword);
                                break;
                            }
                        }
                    }
                }

                if (flag) {
                    // When no history key exists yet, the keyword is stored on its own.
                    if (oldstr != null) {
                        String newstr = oldstr + "," + keyword;
                        AppPrefs.putString("search_dept_txt", newstr);
                    } else {
                        AppPrefs.putString("search_dept_txt", keyword);
                    }
                    historyItems.add(0, keyword);
                }
            }
        }
    };

    /**
     * 加载科室缓存数据
     */
    public ArrayList<DeptInfoOf301> loadCachedDepartments() {
        // Rebuilds the field from scratch on each call and also returns it. Each group adds its
        // whole deptlist in group order; null groups and groups without a deptlist are skipped,
        // and no groups at all gives an empty list.
        allDepts = new ArrayList<DeptInfoOf301>();
        ArrayList<OneLevelDeptInfoOf301> open_department = DeptInfoOf301Hodler.getInstance().getDeptInfoOf301();
        if (open_department == null || open_department.size() == 0)
            return allDepts;
        for (OneLevelDeptInfoOf301 deptInfo : open_department) {
            if (deptInfo != null && deptInfo.getDeptlist() != null) {
                allDepts.addAll(deptInfo.getDeptlist());
            }
        }
        return allDepts;
    }

    /**
     * Matches by substring of the department name, e.g. keyword "内" keeps "心内科". An empty keyword
     * returns at once; a search with no match shows a toast and leaves the previous results on
     * screen.
     */
    public void searchDepartments() {
        keyword = searchInput.getText().toString().trim();
        if ("".equals(keyword) || allDepts == null) {
            return;
        }
        ArrayList<DeptInfoOf301> result = new ArrayList<DeptInfoOf301>();

        for (DeptInfoOf301 item : allDepts) {
            if (item.getDeptName().contains(keyword.trim())) {
                result.add(item);
            }
        }
        if (result.size() > 0) {
            deptAdapter.setItems(result);
            // The adapter is first attached here, so the result list stays empty until a search
            // finds something.
            resultList.setAdapter(deptAdapter);
            deptAdapter.notifyDataSetChanged();
        } else
            showToast("暂无匹配科室");
    }

    @Override
    protected void onResume() {
        super.onResume();
        keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {

            if (historyItems != null && !historyItems.isEmpty()) {
                historyList.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                historyAdapter.notifyDataSetChanged();
            }

        } else {
            historyList.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            deptAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Focus is requested at once, but the keyboard is asked for 100 ms later; the TimerTask runs
     * on the Timer's own thread, not the UI thread.
     */
    private void showSoftKeyboard() {
        // 弹出输入法
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchInput, 0);
                }
            }
        }, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            setResult(1);
            finish();
        } else if (requestCode != 18 && requestCode == 0x36) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chooses the visible list on each edit by the length of the sequence saved in
     * beforeTextChanged: length 0 shows history if there is any, and a longer one shows results
     * and reruns the search.
     */
    class SearchHistoryWatcher implements TextWatcher {

        private final EditText searchEditText;
        /**
         * Written by beforeTextChanged, which the platform calls ahead of afterTextChanged for
         * every edit.
         */
        private CharSequence lastText;

        public SearchHistoryWatcher(EditText searchEditText) {
            super();
            this.searchEditText = searchEditText;
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (lastText.length() == 0) {
                if (historyItems != null && !historyItems.isEmpty()) {
                    historyList.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }

            } else if (lastText.length() > 0) {
                historyList.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                searchDepartments();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
