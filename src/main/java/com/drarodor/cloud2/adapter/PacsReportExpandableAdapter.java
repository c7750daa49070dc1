/*
 * Feeds an ExpandableListView with PACS examination reports stored as JSON, which
 * AppDataStore.loadTmpJson18 returns for "healthPacsList". Each object in the stored "data" array
 * is a group labelled with its examDate and hosPlatName. Each object in that group's "exams" array
 * is a child labelled with examName. Nothing is cached: counts, item lookups and binds each reload
 * the JSON, so the shown tree follows the stored value at the time of the call. Group and child
 * rows use the same check_inspect_item and child_check layouts as the lab report list, with
 * holders kept in the view tags.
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

/**
 * pacs 报告单
 */
public class PacsReportExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Used only with LayoutInflater.from; no data comes from it.
     */
    private final Context context;

    public PacsReportExpandableAdapter(final Context context) {
        this.context = context;
    }

    /**
     * 获取pacs报告数据
     */
    private JSONArray getPacsData() {
        // Callers treat a null array as having no reports and return zero counts or null items.
        final JSONObject pacsObject = AppDataStore.loadTmpJson18("healthPacsList");
        return JsonUtils.getJSONArray(pacsObject, "data");
    }

    /**
     * 获取指定组下的pacs报告子项目数据
     */
    private JSONArray getExams(final int groupPosition) {
        // Loads the full PACS list, takes the object at groupPosition and returns its "exams"
        // array; with no PACS data it returns null, and getChildrenCount then reports 0.
        final JSONArray reportData = getPacsData();
        if (null != reportData) {
            final JSONObject labTestObj = JsonUtils.getJSONObject(reportData, groupPosition);
            return JsonUtils.getJSONArray(labTestObj, "exams");
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if (null != getPacsData()) {
            return getPacsData().length();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // getExams runs twice here, each time reloading the stored JSON; a group whose "exams"
        // array holds four objects yields 4.
        if (null != getExams(groupPosition)) {
            return getExams(groupPosition).length();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Reading the array once into a local avoids the second reload that getGroupCount makes.
        final JSONArray jsonArray = getPacsData();
        if (null != jsonArray) {
            return JsonUtils.getJSONObject(jsonArray, groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        final JSONArray jsonArray = getPacsData();
        if (null != jsonArray) {
            // The null check covers only the top-level array; the child object is then taken at
            // childPosition from the group's "exams" array.
            return JsonUtils.getJSONObject(getExams(groupPosition), childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, and hasStableIds below reports them as stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        PacsGroupViewHolder pacsGroupViewHolder;
        if (null == convertView) {
            pacsGroupViewHolder = new PacsGroupViewHolder();
            convertView = inflater.inflate(R.layout.check_inspect_item, parent, false);
            pacsGroupViewHolder.dateText = (TextView) convertView.findViewById(R.id.repDate);
            pacsGroupViewHolder.hospitalText = (TextView) convertView.findViewById(R.id.tv_hosname);
            convertView.setTag(pacsGroupViewHolder);
        } else {
            pacsGroupViewHolder = (PacsGroupViewHolder) convertView.getTag();
        }
        // With no PACS data getGroup returns null, and the row's texts are left as they were.
        final JSONObject groupData = (JSONObject) getGroup(groupPosition);
        if (null != groupData) {
            final String dateString = JsonUtils.getString(groupData, "examDate");
            // A missing or empty examDate or hosPlatName is replaced by the fixed placeholder
            // text, so every group row that has data gets both texts set.
            if (!TextUtils.isEmpty(dateString)) {
                pacsGroupViewHolder.dateText.setText(dateString);
            } else {
                pacsGroupViewHolder.dateText.setText("未知");
            }
            final String hosPlatName = JsonUtils.getString(groupData, "hosPlatName");
            if (!TextUtils.isEmpty(hosPlatName)) {
                pacsGroupViewHolder.hospitalText.setText(hosPlatName);
            } else {
                pacsGroupViewHolder.hospitalText.setText("未知");
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        PacsChildViewHolder pacsChildViewHolder;
        if (null == convertView) {
            pacsChildViewHolder = new PacsChildViewHolder();
            convertView = inflater.inflate(R.layout.child_check, parent, false);
            pacsChildViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_check_title);
            convertView.setTag(pacsChildViewHolder);
        } else {
            pacsChildViewHolder = (PacsChildViewHolder) convertView.getTag();
        }
        final JSONObject childData = (JSONObject) getChild(groupPosition, childPosition);
        // examName from the child object is shown exactly as JsonUtils.getString returns it.
        pacsChildViewHolder.titleText.setText(JsonUtils.getString(childData, "examName"));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Children are selectable, so taps on exam rows reach the list's child click listener.
        return true;
    }

    private class PacsGroupViewHolder {
        private TextView dateText;
        private TextView hospitalText;
    }

    private class PacsChildViewHolder {
        private TextView titleText;
    }
}
