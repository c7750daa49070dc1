/*
 * Lists patients as checkable rows showing their names and ticks each row whose ID card number
 * equals the one given. The match is plain string equality: a person with no ID card is never
 * ticked, a null idCard ticks nobody, and duplicate numbers would tick several rows.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.drarodor.cloud2.activity.bean.RelativePersonBean;

import java.util.List;

/**
 * 选择就诊人：本人和相关就诊人，当前就诊人打勾
 */
public class RelativePersonAdapter extends BaseAdapter {
    private final String idCard;
    private final List<RelativePersonBean> persons;
    private final LayoutInflater inflater;

    /**
     * @param idCard 当前就诊人的身份证号
     */
    public RelativePersonAdapter(String idCard, List<RelativePersonBean> persons, Context context) {
        this.idCard = idCard;
        this.persons = persons;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_checked is a CheckedTextView, which is why the row view
            // itself is cast below.
            convertView = inflater.inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        CheckedTextView nameView = (CheckedTextView) convertView;
        RelativePersonBean person = persons.get(position);
        nameView.setText(person.getTruename());
        // The checked state is set on every bind, so a recycled row does not keep the tick of its
        // previous person.
        nameView.setChecked(person.getIdCard() != null && person.getIdCard().equals(idCard));
        return convertView;
    }
}
