/*
 * Shows the department names from the inherited items list, one text_item row per DepartmentInfo.
 * Instead of a ViewHolder, each built row is tagged with the position it was built for. A
 * passed-in row is returned as it is only when its tag matches the requested position; any other
 * row is replaced by a freshly inflated one.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DepartmentInfo;

/**
 * 科室列表适配器
 */
public class DepartmentInfoAdapter extends BaseListAdapter {

    public DepartmentInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // A null items list counts as empty.
        return items == null ? 0 : items.size();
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
            Integer tag = (Integer)convertView.getTag();
            // The Integer tag is unboxed for the comparison, so the check is by value; for
            // example, a row tagged 3 asked for at position 3 is returned without rebinding.
            if (tag == position) {
                flag = false;
            }
        }
        if (flag) {
            Context context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.text_item, parent, false);
            DepartmentInfo deptInfo = (DepartmentInfo) items.get(position);
            String name = deptInfo.getDeptName();
            // 科室名称
            if (!TextUtils.isEmpty(name)) {
                TextView nameText = (TextView) convertView.findViewById(R.id.text_name);
                nameText.setText(name);
            }

            convertView.setTag(position);
        }
        return convertView;
    }
}
