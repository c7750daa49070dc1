/*
 * Renders a list of ComboBean entries into combo_item rows showing name, detail, yearly fee and a
 * radio button. The adapter keeps no selection of its own: each row reads isSelected from its
 * bean, so whoever owns the list flips the flags and then refreshes the adapter.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.familydoctor.bean.ComboBean;

import java.util.ArrayList;

public class ComboAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<ComboBean> combos;

    public ComboAdapter(Context context, ArrayList<ComboBean> combos) {
        this.context = context;
        this.combos = combos;
    }

    @Override
    public int getCount() {
        return combos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ComboBean; callers that need the bean index the list they
        // passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComboViewHolder vh = null;
        // A new row is inflated and its child views are looked up once, then kept in a holder on
        // the view's tag. A recycled row reads that holder back, so the tag must always be a
        // ComboViewHolder.
        if (convertView == null) {
            vh = new ComboViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.combo_item, parent, false);
            vh.nameView = (TextView) convertView.findViewById(R.id.combo_name);
            vh.profileView = (TextView) convertView.findViewById(R.id.combo_profile);
            vh.feeView = (TextView) convertView.findViewById(R.id.combo_fee);
            vh.radioButton =(RadioButton) convertView.findViewById(R.id.combo_radio_button);
            vh.layoutView = convertView.findViewById(R.id.item_layout);
            convertView.setTag(vh);
        } else {
            vh = (ComboViewHolder) convertView.getTag();
        }
        ComboBean combo = combos.get(position);
        vh.nameView.setText(combo.getComboName());
        vh.profileView.setText(combo.getDetail());
        // The yearly cost follows a yuan sign, e.g. a cost of 120 shows as ￥120.
        vh.feeView.setText("￥"+combo.getYearCost());
        // Radio state and background are both set on every bind, so a recycled row never keeps the
        // previous item's look.
        vh.radioButton.setChecked(combo.isSelected());
        if(combo.isSelected()){
            vh.layoutView.setBackgroundResource(R.drawable.combo_bg_selected);
        }else{
            vh.layoutView.setBackgroundResource(R.drawable.combo_bg);
        }
        return convertView;
    }

    class ComboViewHolder {
        public TextView nameView; // 套餐名称
        public TextView profileView; // 套餐描述
        public TextView feeView; // 费用
        public RadioButton radioButton;
        public View layoutView;
    }
}
