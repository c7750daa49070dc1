/*
 * Shows the results section of a physical exam report that arrives as a Parcelable argument.
 * onCreate reads the report and prepares the adapter data: basic items are padded to an even
 * count, detail groups are joined from aList and then bList, and a parallel list holds each
 * group's child items. onCreateView then attaches the grid and expandable-list adapters to those
 * lists, expands every group and fills in the doctor and summary text. onCreate must fill the
 * lists before initViews builds the adapters, because the adapters get these list objects.
 */
package com.drarodor.cloud2.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PhysicalExamReportAdapter2;
import com.drarodor.cloud2.adapter.PhysicalExamReportBasicDataAdapter;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportBasicDataBean;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportDetailBean;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportDetailItemListBean;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportDetailListBean;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.view.NoScrollExpandListView;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamReportResultFragment extends Fragment {
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_REPORT_RESULT = "reportResult";
    private PhysicalExamReportDetailBean reportBean;

    // 基础数据
    private GridView basicDataGrid;
    private TextView summaryText;
    private TextView doctorText;
    /**
     * Starts empty so the grid adapter still gets a list when no report argument is given;
     * onCreate replaces it with the report's list.
     */
    private List<PhysicalExamReportBasicDataBean> basicDataList = new ArrayList<>();
    private PhysicalExamReportBasicDataAdapter basicDataAdapter;

    // 检查细节
    private NoScrollExpandListView detailListView;
    private List<PhysicalExamReportDetailListBean> detailList = new ArrayList<>();
    // 存储子Item的数组（一个组下面会有多个子item，该列表的大小会和detailList大小一致）
    private List<List<PhysicalExamReportDetailItemListBean>> detailItemLists = new ArrayList<>();
    private PhysicalExamReportAdapter2 detailAdapter;

    /**
     * Putting the report into the arguments lets the framework give it back to the fragment if it
     * is recreated.
     */
    public static PhysicalExamReportResultFragment newInstance(PhysicalExamReportDetailBean report) {
        PhysicalExamReportResultFragment fragment = new PhysicalExamReportResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_REPORT_RESULT, report);
        fragment.setArguments(args);
        return fragment;
    }

    public PhysicalExamReportResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reportBean = getArguments().getParcelable(ARG_REPORT_RESULT);
            if (reportBean != null) {
                // 如果基础数据的量为奇数的话，给它加1
                basicDataList = reportBean.getBasicList();
                // For example, 5 basic items become 6, and the last one has an empty name and
                // value.
                if (basicDataList != null && basicDataList.size() % 2 == 1) {
                    PhysicalExamReportBasicDataBean extra = new PhysicalExamReportBasicDataBean();
                    extra.setItemName("");
                    extra.setItemValue("");
                    basicDataList.add(extra);
                }

                // Both lists are cleared together so that group index i and child list i start out
                // matched.
                detailList.clear();
                detailItemLists.clear();
                // Groups from aList are shown before groups from bList.
                detailList.addAll(reportBean.getaList());
                detailList.addAll(reportBean.getbList());

                if (detailList != null && detailList.size() > 0) {
                    for (PhysicalExamReportDetailListBean groupItem : detailList) {
                        // A null or itemless group gets a list holding one blank item, so every
                        // group has a child. For example, groups [g1 with 3 items, g2 with none]
                        // give [[3 items], [blank]].
                        if (groupItem != null && groupItem.getItemList() != null && groupItem.getItemList().size() > 0) {
                            detailItemLists.add(groupItem.getItemList());
                        } else {
                            PhysicalExamReportDetailItemListBean extra = new PhysicalExamReportDetailItemListBean();
                            List<PhysicalExamReportDetailItemListBean> extraList = new ArrayList<>();
                            extraList.add(extra);
                            detailItemLists.add(extraList);
                        }

                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_physical_exam_report_result, container, false);
        initViews(rootView);
        bindData();
        return rootView;
    }

    private void initViews(View rootView) {
        basicDataGrid = (GridView) rootView.findViewById(R.id.gv_basic_data);
        // The adapter gets the list object filled in onCreate, not a copy made here.
        basicDataAdapter = new PhysicalExamReportBasicDataAdapter(getActivity(), basicDataList);
        basicDataGrid.setAdapter(basicDataAdapter);

        summaryText = (TextView) rootView.findViewById(R.id.tv_basic_summary);
        doctorText = (TextView) rootView.findViewById(R.id.tv_basic_doctor);

        detailListView = (NoScrollExpandListView) rootView.findViewById(R.id.elv_physical_exam_report_detail);
        detailAdapter = new PhysicalExamReportAdapter2(getActivity(), detailList, detailItemLists);
        detailListView.setAdapter(detailAdapter);

        // Every group is expanded once when the view is built, so all details show without
        // tapping.
        for(int i = 0; i < detailList.size(); i++) {
            detailListView.expandGroup(i);
        }
    }

    /**
     * A blank doctor or summary leaves that TextView as the layout inflated it; a doctor name is
     * shown with a label in front.
     */
    private void bindData() {
        if (reportBean != null) {
            if (StringUtils2.isNotBlank(reportBean.getBasicDoctor())) {
                doctorText.setText("医生：" + reportBean.getBasicDoctor());
            }
            if (StringUtils2.isNotBlank(reportBean.getBasicSummary())) {
                summaryText.setText(reportBean.getBasicSummary());
            }
        }
    }
}
