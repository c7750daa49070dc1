/*
 * Feeds an ExpandableListView with lab reports stored as JSON, which AppDataStore.loadTmpJson18
 * returns for the "healthReportList" key. Groups are the objects in that JSON's "data" array and
 * show labTestDate and hosPlatName. Children are the objects in each group's "labTests" array and
 * show labTestName. The adapter keeps no copy of the data: every count, lookup and view bind calls
 * loadTmpJson18 again, so the list follows whatever that call returns when the list next asks. For
 * example, a "data" array with two reports, the second holding three labTests, gives getGroupCount
 * 2 and getChildrenCount(1) 3.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.storage.AppDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabReportExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Only used to obtain inflaters; all row data comes from AppDataStore.
     */
    private final Context context;

    public LabReportExpandableAdapter(final Context context) {
        this.context = context;
    }

    /**
     * 获取体检报告数据
     */
    private JSONArray getReportData() {
        // The expected shape is an object holding a "data" array; callers below treat a null
        // result as having no reports.
        JSONObject repObject = AppDataStore.loadTmpJson18("healthReportList");
        return JsonUtils.getJSONArray(repObject, "data");
    }

    /**
     * 获取指定组下的电子报告子项目数据
     */
    private JSONArray getLabTests(final int groupPosition) {
        // The whole report list is loaded just to pick one group; with no report data this returns
        // null, which getChildrenCount turns into 0.
        final JSONArray reportData = getReportData();
        if (null != reportData) {
            final JSONObject labTestObj = JsonUtils.getJSONObject(reportData, groupPosition);
            return JsonUtils.getJSONArray(labTestObj, "labTests");
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        // getReportData runs twice here, so the stored JSON is loaded twice for one count.
        if (null != getReportData()) {
            return getReportData().length();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        if (null != getLabTests(groupPosition)) {
            return getLabTests(groupPosition).length();
        }
        return 0;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        if (null != getReportData()) {
            return JsonUtils.getJSONObject(getReportData(), groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        if (null != getReportData()) {
            return JsonUtils.getJSONObject(getLabTests(groupPosition), childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Positions serve as ids, and hasStableIds returning true tells the list it may rely on
        // these position-based ids.
        return groupPosition;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        // A LayoutInflater is obtained from the context on every call, though it is used only when
        // no view is recycled.
        final LayoutInflater inflater = LayoutInflater.from(context);
        LabGroupViewHolder labGroupViewHolder;
        if (null == convertView) {
            labGroupViewHolder = new LabGroupViewHolder();
            convertView = inflater.inflate(R.layout.check_inspect_item, parent, false);
            labGroupViewHolder.dateText = (TextView) convertView.findViewById(R.id.repDate);
            labGroupViewHolder.hospitalText = (TextView) convertView.findViewById(R.id.tv_hosname);
            convertView.setTag(labGroupViewHolder);
        } else {
            labGroupViewHolder = (LabGroupViewHolder) convertView.getTag();
        }
        // getGroup returns the JSONObject at this position, or null when there is no report data,
        // in which case the row keeps its previous texts.
        final JSONObject groupData = (JSONObject) getGroup(groupPosition);
        if (null != groupData) {
            final String labTestDate = JsonUtils.getString(groupData, "labTestDate");
            // An empty or missing date or hospital name is replaced by the fixed placeholder text,
            // so both texts are set for every group row that has data.
            if (!TextUtils.isEmpty(labTestDate)) {
                labGroupViewHolder.dateText.setText(labTestDate);
            } else {
                labGroupViewHolder.dateText.setText("未知");
            }
            final String hosPlatName = JsonUtils.getString(groupData, "hosPlatName");
            if (!TextUtils.isEmpty(hosPlatName)) {
                labGroupViewHolder.hospitalText.setText(hosPlatName);
            } else {
                labGroupViewHolder.hospitalText.setText("未知");
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        LabChildViewHolder labChildViewHolder;
        if (null == convertView) {
            labChildViewHolder = new LabChildViewHolder();
            convertView = inflater.inflate(R.layout.child_check, parent, false);
            labChildViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_check_title);
            convertView.setTag(labChildViewHolder);
        } else {
            labChildViewHolder = (LabChildViewHolder) convertView.getTag();
        }
        final JSONObject childData = (JSONObject) getChild(groupPosition, childPosition);
        // labTestName is read from the child object, and whatever JsonUtils.getString returns is
        // shown as is.
        labChildViewHolder.titleText.setText(JsonUtils.getString(childData, "labTestName"));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Every child row is selectable, so child click listeners on the list receive taps.
        return true;
    }

    private class LabGroupViewHolder {
        private TextView dateText;
        private TextView hospitalText;
    }

    private class LabChildViewHolder {
        private TextView titleText;
    }
}
