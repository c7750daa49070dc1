/*
 * Binds DivisionBean entries into fam_doc_hospital_item rows showing each division name. The
 * selected row gets a white background and a visible check icon, and the others get a gray
 * background and a hidden icon. The selection flag lives on the beans, which the caller changes
 * before calling notifyDataSetChanged.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.familydoctor.bean.DivisionBean;

import java.util.ArrayList;

public class DivisionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DivisionBean> divisions;

    public DivisionAdapter(Context context, ArrayList<DivisionBean> divisions) {
        this.context = context;
        this.divisions = divisions;
    }

    @Override
    public int getCount() {
        return divisions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the bean is read from the list by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DivisionViewHolder vh = null;
        // Child views are looked up only when a row is first inflated and are kept in a holder on
        // its tag; recycled rows read that holder back.
        if (convertView == null) {
            vh = new DivisionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fam_doc_hospital_item, parent, false);
            vh.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_bg);
            vh.nameText = (TextView) convertView.findViewById(R.id.division_name);
            vh.selectedIcon = (ImageView) convertView.findViewById(R.id.img_selected);
            convertView.setTag(vh);
        } else {
            vh = (DivisionViewHolder) convertView.getTag();
        }
        DivisionBean division = divisions.get(position);
        String divisionName = division.getDivisionName();
        vh.nameText.setText(divisionName);
        // Both branches set the background and the icon visibility, so a recycled row drops the
        // look of the division it showed before. INVISIBLE rather than GONE keeps the icon's space
        // in the layout.
        if (division.isSelected()) {
            vh.rootLayout.setBackgroundResource(R.color.white);
            vh.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            vh.rootLayout.setBackgroundResource(R.color.select_bg_gray);
            vh.selectedIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class DivisionViewHolder {

        public RelativeLayout rootLayout;
        public TextView nameText;
        public ImageView selectedIcon;
    }
}
