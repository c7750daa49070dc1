/*
 * Builds the related-patient rows once, in the constructor, from the cached "reportListInfo" JSON
 * and shows each as the name over the ID card number. Every element of its "relevantPatienList"
 * array becomes a RelativePersonBean stored through setItems, so items is set before any count is
 * requested. Changes to the cache after construction are not picked up.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.activity.bean.RelativePersonBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.storage.AppDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 相关就诊人列表：数据取自缓存 reportListInfo（就诊人查询的 data）
 */
public class RelativePersonListAdapter extends BaseListAdapter {

    public RelativePersonListAdapter(Context context) {
        super(context);
        ArrayList<RelativePersonBean> persons = new ArrayList<RelativePersonBean>();
        // A null array leaves the list empty, because the loop condition checks it before each
        // index.
        JSONArray array = JsonUtils.optJSONArray(AppDataStore.loadTmpJson17("reportListInfo"), "relevantPatienList");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = JsonUtils.getJsonObjectAt(array, i);
            RelativePersonBean person = new RelativePersonBean();
            person.setTruename(JsonUtils.optString(object, "name"));
            person.setPatienId(JsonUtils.optString(object, "patienId"));
            // patienId is read twice: as a string for patienId and as an int for id.
            person.setId(JsonUtils.optInt(object, "patienId"));
            person.setPhone(JsonUtils.optString(object, "phone"));
            person.setIdCard(JsonUtils.optString(object, "idCard"));
            person.setRelationship(JsonUtils.optString(object, "relationship"));
            persons.add(person);
        }
        setItems(persons);
    }

    @Override
    public int getCount() {
        // items is never null here, since the constructor always calls setItems.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        RelativePersonBean person = (RelativePersonBean) items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(person.getTruename());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(person.getIdCard());
        return convertView;
    }
}
