/*
 * Filters the department list passed in by the calling page as the user types and returns the
 * chosen department through AppPrefs. onCreate reads the list once into allDepts. Each text change
 * calls searchDepartments, which refills resultDepts in place for the adapter bound to it. A tap
 * writes "departName" and "deptid" and finishes with RESULT_OK; the back button finishes without
 * setting a result, so the caller gets RESULT_CANCELED.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.DeptChildAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DeptChildBean;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域医院科室搜索：在选择科室页传来的科室（AreaHosDeptList）中按名称查找，选中后记下科室并返回 RESULT_OK
 */
public class SearchDeptByAreaHosActivity extends BaseActivity {
    /**
     * Never null after onCreate; a missing extra becomes an empty list, so every search then finds
     * nothing.
     */
    private List<DeptChildBean> allDepts;
    private final List<DeptChildBean> resultDepts = new ArrayList<>();
    private DeptChildAdapter resultAdapter;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_depart);
        allDepts = getIntent().getParcelableArrayListExtra("AreaHosDeptList");
        if (allDepts == null) {
            allDepts = new ArrayList<>();
        }
        // The shared search layout also contains a history list, which is hidden here.
        findViewById(R.id.lv_histry_list).setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView resultList = (ListView) findViewById(R.id.list);
        resultAdapter = new DeptChildAdapter(this, resultDepts);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes resultDepts, the filtered list the adapter shows, not allDepts.
                DeptChildBean bean = resultDepts.get(position);
                AppPrefs.putString("departName", bean.getDeptName());
                AppPrefs.putString("deptid", bean.getDeptId());
                setResult(RESULT_OK);
                finish();
            }
        });
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text is searched, so a keyword of only spaces acts like an empty box.
                searchDepartments(s.toString().trim());
            }
        });
    }

    private void searchDepartments(String keyword) {
        resultDepts.clear();
        // An empty keyword clears the results without a toast. Otherwise the match is a
        // case-sensitive substring test, so "内科" matches any name containing it. Departments
        // without a name are skipped.
        if (keyword.length() > 0) {
            for (DeptChildBean bean : allDepts) {
                if (bean.getDeptName() != null && bean.getDeptName().contains(keyword)) {
                    resultDepts.add(bean);
                }
            }
            if (resultDepts.isEmpty()) {
                showToast("暂无匹配科室");
            }
        }
        // Runs even for an empty keyword, so the cleared list is redrawn.
        resultAdapter.notifyDataSetChanged();
    }
}
