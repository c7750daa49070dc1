/*
 * Shows departments from a JSONArray set through setDepts, with one "deptName" per row in the
 * text_item layout. A row's tag is the whole array's text plus the position, so a recycled view is
 * kept only when both data and position match. New content therefore rebuilds every row. A null
 * array counts as zero rows.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：科室信息适配器
 *
 */


public class JsonDeptAdapter2 extends BaseListAdapter {

    private JSONArray depts;

    /**
     * Only swaps the reference, and no notification is sent from here.
     */
    public void setDepts(JSONArray depts) {
        this.depts = depts;
    }

    public JsonDeptAdapter2(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return depts != null ? depts.length() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 刷新条件：convertView为空 或者convertview的标签（科室是否修改/科室信息位置）与当前不一致
        String convertViewTag = convertView != null ? (String) convertView.getTag() : null;
        // For position 0 the expected tag is depts.toString() followed by "0". Any change to the
        // array's content changes that string and forces a rebuild, at the cost of serializing the
        // array on each call.
        boolean needBuild = null == convertView || !(depts.toString()+position).equals(convertViewTag);
        if (needBuild) {
            if (depts != null && depts.length() > 0) {
                JSONObject itemInfo = JsonUtils.getJsonObjectAt(depts, position);
                if (itemInfo != null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
                    convertView.setBackgroundResource(R.color.white);
                    // A blank or missing name leaves the layout's own text in place.
                    String patientName = JsonUtils.getJsonString(itemInfo, "deptName");
                    if (!TextUtils.isEmpty(patientName)) {
                        TextView tvPatientName = (TextView) convertView.findViewById(R.id.text_name);
                        tvPatientName.setText(patientName);
                    }
                    //Trick: 用科室数据和位置作为convertView的Tag
                    convertView.setTag(depts.toString()+position);

                }
            }
        }

        return convertView;
    }


}
