/*
 * Lists department names, one text row each. Instead of a ViewHolder, each row is tagged with the
 * name it shows, and getView reuses a recycled row only if that tag equals the current
 * department's name; otherwise it inflates a new row.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DeptInfoOf301;

import java.util.ArrayList;

public class DeptAdapter extends BaseListAdapter
{
    public DeptAdapter(Context context, ArrayList<DeptInfoOf301> deptList)
    {
        super(context);
        this.deptList = deptList;
    }

    private ArrayList<DeptInfoOf301> deptList;


    @Override
    public int getCount()
    {
        return deptList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the department, so callers wanting the bean must index
        // the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DeptInfoOf301 itemVo = deptList.get(position);
        boolean shouldLoader = true;
        // For example, a recycled row tagged "Surgery" asked to show "Surgery" is returned
        // untouched; asked to show "Pediatrics", it is dropped and a fresh row is inflated.
        if(convertView != null)
        {
            String sbTag = (String) convertView.getTag();
            if(itemVo != null)
                shouldLoader = !itemVo.getDeptName().equals(sbTag);
        }

        if(shouldLoader)
        {
            if(itemVo != null)
            {
                // a fresh row is inflated whenever the tagged name does not match
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
                convertView.setBackgroundResource(R.color.white);

                String name = itemVo.getDeptName();

                if(!TextUtils.isEmpty(name))
                {
                    TextView textView = (TextView) convertView.findViewById(R.id.text_name);
                    textView.setText(name);
                }

                // This tag is what the reuse check compares on the next bind.
                convertView.setTag(itemVo.getDeptName());
            }
        }
        return convertView;
    }

}
