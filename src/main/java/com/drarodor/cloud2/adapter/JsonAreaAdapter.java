/*
 * Shows administrative areas from a JSONArray set through setAreas, with one "divisionName" per
 * row. A row's tag is the whole array's text followed by the position, so a recycled view is kept
 * only when both the data and the position match. Replacing the array with different content
 * forces every row to rebuild. getCount treats a null array as empty.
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

public class JsonAreaAdapter extends BaseListAdapter {

    private JSONArray areas;

    /**
     * Only swaps the reference. Nothing here notifies the list, so the new data shows on the next
     * refresh.
     */
    public void setAreas(JSONArray areas) {
        this.areas = areas;
    }

    public JsonAreaAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return areas != null ? areas.length() : 0;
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
        // 刷新条件：convertView为空 或者convertview的标签（数据是否修改/位置）与当前不一致
        String convertViewTag = convertView != null ? (String) convertView.getTag() : null;
        // For position 2 the expected tag is the array's toString() with "2" appended. After
        // setAreas with different content that string differs, so the row is rebuilt. The whole
        // array is serialized on each call to build this key.
        boolean needBuild = null == convertView || !(areas.toString()+position).equals(convertViewTag);
        if (needBuild) {
            // If the entry at this position cannot be read as an object, convertView is returned
            // as it was passed in.
            if (areas != null && areas.length() > 0) {
                JSONObject itemInfo = JsonUtils.getJsonObjectAt(areas, position);
                if (itemInfo != null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_text_item, parent, false);
                    // Rows are inflated with a white background, and nothing else changes it
                    // later.
                    convertView.setBackgroundResource(R.color.white);
                    String patientName = JsonUtils.getJsonString(itemInfo, "divisionName");
                    if (!TextUtils.isEmpty(patientName)) {
                        TextView tvPatientName = (TextView) convertView.findViewById(R.id.text_name);
                        tvPatientName.setText(patientName);
                    }
                    //Trick: 用数据和位置作为convertView的Tag
                    convertView.setTag(areas.toString()+position);

                }
            }
        }

        return convertView;
    }


}
