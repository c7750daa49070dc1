/*
 * Shows the user's collected doctors with avatar, name, title, a shortened specialty text and an
 * appointment button. Tapping the button writes the doctor's hospital, department and doctor
 * fields into AppPrefs. It then opens the appointment notice screen with the doctor name and a
 * "doctor" source extra. There is no holder: getView inflates a new row whenever it decides to
 * rebuild, and tags that row with its CollectDocInfo.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CollectDocInfo;
import com.drarodor.cloud2.activity.medicalwisdom.YuyueNoticeActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

/**
 * 我的收藏——医生
 * 
 * 
 */
public class CollectDoctorAdapter extends BaseListAdapter {

	private final ArrayList<CollectDocInfo> doctors;
	protected HttpRequester helper = new HttpRequester();

	public CollectDoctorAdapter(Context context, ArrayList<CollectDocInfo> doctors) {
		super(context);
		this.doctors = doctors;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is returned unchanged only when its tag is null. A row tagged with a
		// non-null CollectDocInfo leaves needBuild true, so it is inflated afresh.
		boolean needBuild = true;
		if (null != convertView) {
			CollectDocInfo object = (CollectDocInfo) convertView.getTag();
			needBuild = null != object;
		}
		if (needBuild) {
			if (doctors != null && !doctors.isEmpty()) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collect_doctor_item, parent,
						false);
				TextView doctor_name = (TextView) view.findViewById(R.id.doctor_name);
				TextView doctor_grade = (TextView) view.findViewById(R.id.doctor_grade);
				ImageView doctor_img = (ImageView) view.findViewById(R.id.doctor_img);
				TextView doctor_special_content = (TextView) view.findViewById(R.id.tv_doctor_special_content);
				TextView tvRegister = (TextView) view.findViewById(R.id.yuyue_state);

				doctors.get(position).getDocId();
				String docName = doctors.get(position).getDocName();
				String docTitle = doctors.get(position).getDocTitle();
				String docGood = doctors.get(position).getDocGood();
				String docphoto = doctors.get(position).getDocphoto();
				final CollectDocInfo info = doctors.get(position);
				// 加载头像
				ImageLoader.displayImage(doctor_img, docphoto, AppDataStore.getDownloadDir(),
						R.drawable.iv_doctor_img);
				
				// The label "预约" has two characters, so the span from 0 to 2 colors both of them
				// white. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge from
				// taking the color.
				final SpannableStringBuilder bu = new SpannableStringBuilder("预约");
				ForegroundColorSpan fcol = new ForegroundColorSpan(Color.WHITE);
		        bu.setSpan(fcol, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        tvRegister.setText(bu);
		        tvRegister.setBackgroundResource(R.drawable.btn_yuyue);
				// The doctor object is stored as the button's tag and read back in onClick. The
				// handler therefore acts on the doctor bound to that button, not on a captured
				// position.
				tvRegister.setTag(info);
				tvRegister.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CollectDocInfo tag = (CollectDocInfo) v.getTag();
						Intent intent = new Intent(context, YuyueNoticeActivity.class);
						// These preference entries are written before startActivity. The intent
						// itself carries only the doctor name and the source value.
						AppPrefs.putString("hosId", tag.getHosId());
						AppPrefs.putString("hosName", tag.getHosName());
						AppPrefs.putString("departName", tag.getDepName());
						AppPrefs.putString("deptid", tag.getDepId());
						AppPrefs.putString("docId", tag.getDocId());
						AppPrefs.putString("doctorname", tag.getDocName());
						intent.putExtra("docName", tag.getDocName());
						intent.putExtra("fromWhere","doctor");
						context.startActivity(intent);
					}
				});

				doctor_name.setText(docName);
				doctor_grade.setText(docTitle);
				
				// Specialty text of 15 or more characters is cut to its first 15 characters with
				// "..." appended. A 20-character text shows 15 characters plus "...", and one of
				// exactly 15 characters also gains "...". Empty or null text leaves the view as
				// inflated.
				if (!TextUtils.isEmpty(docGood)) {
					if (docGood.length() >= 15) {
						doctor_special_content.setText(docGood.substring(0, 15) + "...");
					} else {
						doctor_special_content.setText(docGood);
					}
				}
				
				convertView = view;
			}
			// The row is tagged with its doctor object, and the reuse check at the top of getView
			// reads that tag.
			convertView.setTag(doctors.get(position));
		}

		return convertView;
	}

}
