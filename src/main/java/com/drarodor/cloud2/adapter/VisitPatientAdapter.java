/*
 * Lists visit patients straight from cached JSON: the adapter's tag keys a temporary JSON document
 * in AppDataStore, and that document's data array supplies the rows. getCount and getView each
 * reload and parse the document, so the rows follow whatever is cached when the list asks. Each
 * bound row shows the name, the relation, the visit card number and the masked ID and phone
 * numbers.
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
import com.drarodor.cloud2.storage.AppDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 就诊人列表
 */
public class VisitPatientAdapter extends BaseListAdapter {

    public VisitPatientAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        JSONArray data = JsonUtils.getJSONArray(AppDataStore.loadTmpJson(getTag()), "data");
        // A missing document or data array counts as zero rows.
        return data != null ? data.length() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; rows are built from the JSON in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean bind;
        if (convertView == null)
            bind = true;
        else {
            String bindTag = (String) convertView.getTag();
            // The bind key is the adapter tag joined with the position, so a view already bound
            // under the same key is returned as it is.
            bind = !(getTag() + position).equals(bindTag);
        }

        if (bind) {
            JSONArray array = JsonUtils.getJSONArray(AppDataStore.loadTmpJson(getTag()), "data");
            if (array != null && array.length() > 0) {
                JSONObject jsonObject = JsonUtils.getJSONObject(array, position);
                if (jsonObject != null) {
                    // A rebind inflates a new row instead of reusing convertView; fields whose
                    // values are empty keep the layout's own text.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.visit_patient_item, parent, false);
                    String patientName = JsonUtils.getString(jsonObject, "patientName");
                    String patientCard = JsonUtils.getString(jsonObject, "patientCard");
                    String patientPhone = JsonUtils.getString(jsonObject, "patientPhone");
                    String patientJZKH = JsonUtils.getString(jsonObject, "patientJzkh");
                    String patientRelation = JsonUtils.getString(jsonObject, "relation");

                    if (!TextUtils.isEmpty(patientJZKH)) {
                        TextView patientJzkh = (TextView) convertView.findViewById(R.id.visit_patient_jzkh);
                        patientJzkh.setText("就诊卡号：" + patientJZKH);
                    }
                    // IDs longer than 17 characters keep the first 6 characters and everything
                    // from index 14 on, masking the 8 in between; for example, ABCDEFGHIJKLMNOPQR
                    // becomes ABCDEF********OPQR. Shorter values are not shown.
                    if (!TextUtils.isEmpty(patientCard) && patientCard.length() > 17) {
                        String patientCardString = patientCard
                                .substring(0, 6) + "********" + patientCard
                                .substring(14, patientCard.length());
                        if (!TextUtils.isEmpty(patientCard)) {
                            TextView patientJzkh = (TextView) convertView.findViewById(R.id.visit_patient_card);
                            patientJzkh.setText("身份证号：" + patientCardString);
                        }
                    }
                    // Phones longer than 10 characters keep the first 3 characters and everything
                    // from index 7 on; for example, 01234567890 becomes 012****7890.
                    if (!TextUtils.isEmpty(patientPhone) && patientPhone.length() > 10) {
                        String patientPhoneNum= patientPhone
                                .substring(0, 3) + "****" + patientPhone
                                .substring(7, patientPhone.length());
                        if (!TextUtils.isEmpty(patientPhone)) {
                            TextView patientJzkh = (TextView) convertView.findViewById(R.id.visit_patient_phone);
                            patientJzkh.setText("手机号码：" + patientPhoneNum);
                        }
                    }
                    if (!TextUtils.isEmpty(patientName)) {
                        TextView patientNameText = (TextView) convertView.findViewById(R.id.visit_patient_name);
                        patientNameText.setText(patientName);
                    }
                    if (!TextUtils.isEmpty(patientName)) {
                        TextView patientName2 = (TextView) convertView.findViewById(R.id.visit_patient_relation);
                        patientName2.setText("与患者关系：" + patientRelation);
                    }
                    // Recording the bind key lets the next call with this view and position skip
                    // the rebuild.
                    convertView.setTag(getTag() + position);
                }
            }
        }
        return convertView;
    }

}
