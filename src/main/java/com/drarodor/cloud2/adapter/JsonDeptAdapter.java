/*
 * Renders a JSONArray of department objects into special_doctor_dep_item rows showing "deptName"
 * and "floor". The array is supplied through setDeptArray, and notifyDataSetChanged refreshes the
 * list afterwards. Each built row is tagged with the array's full JSON text plus its position. A
 * passed-in row is reused unchanged only when that tag matches, so setting an array with different
 * content rebuilds every row.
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
 * 科室列表适配器
 */
public class JsonDeptAdapter extends BaseListAdapter {

    private JSONArray deptArray;

    /**
     * Stores the array reference without refreshing; getCount treats null as empty.
     */
    public void setDeptArray(JSONArray deptArray) {
        this.deptArray = deptArray;
    }

    public JsonDeptAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return deptArray == null ? 0 : deptArray.length();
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

        boolean flag = true;
        if (convertView != null) {
            String flag2 = (String) convertView.getTag();
            // The reuse key is the serialised array followed by the position, so the array is
            // converted to a string on each call with a recycled row.
            if (((deptArray.toString()+position).equals(flag2))) {
                flag = false;
            }
        }
        if (flag) {
            if (deptArray != null && deptArray.length()>0) {
                JSONObject item = JsonUtils.getJsonObject(deptArray, position);

                // If no JSON object exists at this position, the passed-in row is returned as it
                // is.
                if (item == null) {
                    return convertView;
                }
                Context context = parent.getContext();
                convertView = LayoutInflater.from(context).inflate(R.layout.special_doctor_dep_item, parent, false);

                String deptName = JsonUtils.getString(item, "deptName");
                String address = JsonUtils.getString(item, "floor");

                // 科室名称
                if (!TextUtils.isEmpty(deptName)) {
                    TextView nameText = (TextView) convertView.findViewById(R.id.text_name);
                    nameText.setText(deptName);
                }
                // 地址
                if (!TextUtils.isEmpty(address)) {
                    TextView addressText = (TextView) convertView.findViewById(R.id.text_address);
                    addressText.setText(address);
                }else {
                    TextView addressText = (TextView) convertView.findViewById(R.id.text_address);
                    addressText.setVisibility(View.GONE);
                }

                // The same key used in the reuse check above.
                convertView.setTag(deptArray.toString()+position);
            }
        }
        return convertView;
    }

}
