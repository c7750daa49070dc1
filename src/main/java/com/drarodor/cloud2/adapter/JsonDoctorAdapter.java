/*
 * Shows doctors from the "list" array of the search-result JSON held in AppDataStore, one
 * special_doctor_item row each with photo, name, title and specialty. getCount and getView re-read
 * that JSON on every call instead of keeping a copy, so the list follows whatever AppDataStore
 * holds when it is redrawn. Each built row is tagged with a DoctorBean filled from the item's
 * fields.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DoctorBean;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.storage.AppDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生头像列表适配器
 */
public class JsonDoctorAdapter extends BaseListAdapter {

    public JsonDoctorAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        JSONObject json = AppDataStore.getSearchDocJson();
        JSONArray jsonArray = JsonUtils.getJsonArray(json, "list");

        // A missing "list" array counts as 0 rows.
        return jsonArray == null ? 0 : jsonArray.length();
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
        // A passed-in row whose tag is null is returned unchanged, while a row tagged with a
        // DoctorBean is always rebuilt, so a recycled row never keeps a previous doctor.
        if (convertView != null) {
            DoctorBean doctorBean = (DoctorBean) convertView.getTag();
            if (doctorBean == null) {
                flag = false;
            }
        }
        if (flag) {
            // 取出list数组
            JSONObject json = AppDataStore.getSearchDocJson();
            JSONArray jsonArray = JsonUtils.getJsonArray(json, "list");

            // With no list or an empty one, the passed-in row is returned as it is.
            if (jsonArray == null || jsonArray.length() <= 0) {
                return convertView;
            }
            JSONObject item = JsonUtils.getJsonObject(jsonArray, position);
            if (item == null) {
                return convertView;
            }
            // getItem returns null, so the row's tag is where this adapter exposes the doctor's
            // fields.
            DoctorBean bean = new DoctorBean();

            Context context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.special_doctor_item, parent, false);
            ImageView doctorImg = (ImageView) convertView.findViewById(R.id.doctor_img);

            // 姓名
            String name = JsonUtils.getString(item, "docName");
            String docPhoto = JsonUtils.getString(item, "docPhoto");

            String hosId = JsonUtils.getString(item, "hosId");
            String docId = JsonUtils.getString(item, "docId");
            // The "goodat" field is used both as the bean's specialty and as the displayed
            // specialty text.
            String specialistTitle = JsonUtils.getString(item, "goodat");
            String deptName = JsonUtils.getString(item, "deptName");
            String deptId = JsonUtils.getString(item, "deptId");

            // The title is displayed but not stored in the bean.
            String docTitleName = JsonUtils.getString(item, "docTitleName");

            bean.setHosId(hosId);
            bean.setDocId(docId);
            bean.setGoodAt(specialistTitle);
            bean.setDocName(name);
            bean.setDocPhoto(docPhoto);
            bean.setDeptName(deptName);
            bean.setDeptId(deptId);

            // Passes the photo URL, the download directory and iv_doctor_img as the fallback
            // drawable to ImageLoader.
            ImageLoader.loadImage(doctorImg, docPhoto, AppDataStore.getDownloadDir(), R.drawable.iv_doctor_img);

            // 医生名字
            TextView doctorNameText = (TextView) convertView.findViewById(R.id.doctor_name);

            doctorNameText.setText(name);

            // 医生职称
            TextView doctorGradeText = (TextView) convertView.findViewById(R.id.special_doctor_grade);
            // An empty title or specialty leaves the freshly inflated layout's default text.
            if (!TextUtils.isEmpty(docTitleName)) {
                doctorGradeText.setText(docTitleName);
            }
            // 医生简介中的特色或特长
            TextView doctorSpecialContent = (TextView) convertView.findViewById(R.id.tv_doctor_special_content);

            if (!TextUtils.isEmpty(specialistTitle)) {
                doctorSpecialContent.setText(specialistTitle);
            }

            convertView.setTag(bean);
        }
        return convertView;
    }

}
