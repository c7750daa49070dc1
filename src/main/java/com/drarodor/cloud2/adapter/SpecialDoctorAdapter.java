/*
 * Shows doctor cards from a cached JSON file and opens a doctor detail screen when a card's memo
 * area is tapped. The cache file name is built once, from the hosId and deptid preferences, when
 * the adapter is created. getCount and getView read the file's "docList" array through
 * AppDataStore.loadTmpJson13 on each call. getView stores each row's doctor fields in a DoctorBean
 * tagged onto the memo view, and DoctorClickListener reads that bean back to build the launch
 * intent.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DoctorBean;
import com.drarodor.cloud2.activity.medicalwisdom.SpecialDoctorInfoActivity;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialDoctorAdapter extends BaseListAdapter {
	/**
	 * With hosId "12" and deptid "7" this gives "introduceh12d7.dat". Because the name is fixed at
	 * construction, later preference changes need a new adapter.
	 */
	private final String cacheFileName = "introduceh" + AppPrefs.getString("hosId", null) + "d"
			+ AppPrefs.getString("deptid", null) + ".dat";
	/**
	 * Reads the DoctorBean from the tapped view's tag and starts SpecialDoctorInfoActivity for
	 * result with request code 25. It also saves the doctor's name and id to AppPrefs. The
	 * adapter's context must therefore be an Activity.
	 */
	private class DoctorClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			DoctorBean bean = (DoctorBean)v.getTag();
			if(bean != null){
				Intent intent = new Intent(context,SpecialDoctorInfoActivity.class);
				intent.putExtra("docid", bean.getDocId());
				intent.putExtra("docphoto", bean.getDocPhoto());
				intent.putExtra("docName", bean.getDocName());
				intent.putExtra("hosid", bean.getHosId());
				intent.putExtra("deptid",  bean.getDeptId());
				AppPrefs.putString("doctorname", bean.getDocName());
				AppPrefs.putString("docId", bean.getDocId());
				((Activity) context).startActivityForResult(intent, 25);
			}
		}
	}
  public SpecialDoctorAdapter(Context context) {
	  super(context);
  }

	@Override
	public int getCount() {
		int count = 0;
		// An absent "docList" array gives zero rows.
		JSONArray array = JsonUtils.getJsonArray(AppDataStore.loadTmpJson13(cacheFileName),"docList");
		if (array != null) {
			count = array.length();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item object; doctor data is read from the cache only in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// the row view is tagged with its position; rebuild it when recycled for another row
		boolean needReloadView = 
				convertView == null || ((Integer)convertView.getTag()) != position;
		
		if (needReloadView) {
			JSONArray array = JsonUtils.getJsonArray(AppDataStore .loadTmpJson13(cacheFileName),"docList");
			if (array != null && array.length() > 0) {
				JSONObject json = JsonUtils.getJsonObject(array, position);
				// When the entry is missing, convertView is returned as passed, possibly null.
				if (json != null) {
					DoctorBean doctorBean = new DoctorBean();
					LayoutInflater inflater = LayoutInflater.from(parent .getContext());
					convertView = inflater.inflate(R.layout.special_doctor_item, parent, false);
					
					ImageView imgView = (ImageView) convertView .findViewById(R.id.doctor_img);
					View v = (View) convertView.findViewById(R.id.doctor_memo);
					TextView memoView = (TextView) convertView .findViewById(R.id.tv_doctor_special_content);
					
					
					String docName = JsonUtils.getString(json, "docName");
					String docPhoto = JsonUtils.getString(json, "docPhoto");
					String docTitle = JsonUtils.getString(json, "docTitle");
					String hosId = JsonUtils.getString(json, "hosId");
					String deptId = JsonUtils.getString(json, "deptId");
					String goodat = JsonUtils.getString(json, "goodat");
					String docId = JsonUtils.getString(json, "docId");
					// The speciality text is shown after a fixed label, and only when it is
					// non-empty.
					if(!TextUtils.isEmpty(goodat)){
						memoView.setText("擅长：" + goodat);
					}
					doctorBean.setDocName(docName);
					doctorBean.setDocPhoto(docPhoto);
					doctorBean.setHosId(hosId);
					doctorBean.setDeptId(deptId);
					doctorBean.setDocId(docId);
					// The bean travels on the memo view's tag, which is how the click listener
					// finds the doctor without knowing the position.
					v.setTag(doctorBean);
					// A blank photo URL is passed as "", so ImageLoader shows the iv_doctor_img
					// placeholder resource.
					String url = StringUtils2.isBlank(docPhoto) ? "" :docPhoto;
					ImageLoader.display(imgView, url, AppDataStore.getDownloadDir(), R.drawable.iv_doctor_img);
					TextView nameView = (TextView) convertView  .findViewById(R.id.doctor_name);
					nameView.setText(docName);
					if (!TextUtils.isEmpty(docTitle)) {
						TextView titleView = (TextView) convertView  .findViewById(R.id.special_doctor_grade);
						titleView.setText(docTitle);
					}
					v.setOnClickListener(new DoctorClickListener());
					// The row's own tag holds the position for the reuse check, separate from the
					// bean on the memo view.
					convertView.setTag(position);
				}
			}
		}
		return convertView;
	}
}
