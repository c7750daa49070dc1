/*
 * Shows a list of first-level departments and marks the row at selectedPosition with another
 * background and a visible check image. Each row is tagged with its Integer position, and a
 * recycled view is reused only when that tag equals the requested position. Selection styling runs
 * on every call, so calling setSelectedPosition and then refreshing the list moves the mark.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.OneLevelDeptInfoOf301;

import java.util.ArrayList;

/**
 * 描述：科室列表
 *
 */

public class DeptListAdapter extends BaseListAdapter {

    /**
     * Starts at 0, so the first row is marked until setSelectedPosition changes it. Null skips the
     * styling block, and rows keep whatever background and image visibility they already have.
     */
    private Integer selectedPosition = 0;
    private ArrayList<OneLevelDeptInfoOf301> depts;

    public void setSelectedPosition(Integer selectedPosition) {
        this.selectedPosition = selectedPosition;

    }

    public DeptListAdapter(Context context, ArrayList<OneLevelDeptInfoOf301> depts) {
        super(context);
        this.depts = depts;
    }

    @Override
    public int getCount() {
        return depts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not the department object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 刷新条件：convertView为空；或者convertview的标签（科室位置）与当前不一致
        boolean needBuild = null == convertView || ((Integer) convertView.getTag()) != position;
        // The cast expects every recycled view to carry an Integer tag, as rows built here do.
        // Comparing it with the int position unboxes it, so the check is by value. For example, a
        // view tagged 4 is reused for position 4 and rebuilt for any other position.
        if (needBuild) {
            OneLevelDeptInfoOf301 deptInfoOf301 = depts.get(position);
            // A null department entry skips the build, and the view passed in is used as it is.
            if (deptInfoOf301 != null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
                RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_bg);
                // This default background is replaced below whenever selectedPosition is non-null.
                relativeLayout.setBackgroundResource(R.drawable.listview_selector2);
                String patientName = deptInfoOf301.getDeptName();
                if (!TextUtils.isEmpty(patientName)) {
                    TextView tvPatientName = (TextView) convertView.findViewById(R.id.text_name);
                    tvPatientName.setText(patientName);
                }
                //Trick: 用科室位置作为convertView的Tag
                convertView.setTag(position);
            }
        }
        RelativeLayout rlListBg = (RelativeLayout) convertView.findViewById(R.id.rl_list_bg);
        ImageView imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
        // 修改颜色
        if (selectedPosition != null) {
            // selectedPosition is unboxed here, so the match depends on equal values and not on
            // Integer identity.
            if (selectedPosition == position) {
                // 选中
                rlListBg.setBackgroundResource(R.drawable.listview_selector_false);
                imgSelected.setVisibility(View.VISIBLE);
            } else {
                // 未选中
                rlListBg.setBackgroundResource(R.drawable.listview_selector2);
                imgSelected.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }


}
