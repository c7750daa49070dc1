/*
 * Lists schedule slots (SchemeInfo) with date, weekday, period and a state label coloured by the
 * slot's img code, and turns a tap on the state label into a booking step. A tap first copies the
 * slot's fee, date, period, ids and names into AppPrefs, which serve as the handoff to whatever
 * screen comes next. Only when img is "0" does it go on: without a stored token and psnId it opens
 * LoginActivity and finishes the host Activity, otherwise it calls the caller's
 * OnLoginCheckListener. The Context passed in must be an Activity for that login path.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.SchemeInfo;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 描述 : 排班信息适配器
 */
public class SchemeAdapter extends BaseAdapter {
	SimpleDateFormat   dateFormat = new SimpleDateFormat("yyyy-MM-dd");  
	private Context context;
	private ArrayList<SchemeInfo> schemeList;
	private OnLoginCheckListener listener;
	private String fromWhere;

	/**
	 * Called once a tapped bookable slot has passed the login check, after its details are already
	 * in AppPrefs.
	 */
	public interface OnLoginCheckListener {
		public void onLoginChecked();
	}

	public SchemeAdapter(Context context, String fromWhere, ArrayList<SchemeInfo> schemeList,
			OnLoginCheckListener listener) {
		this.fromWhere = fromWhere;
		this.schemeList = schemeList;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return schemeList != null ? schemeList.size() : 0;

	}

	@Override
	public Object getItem(int i) {
		return schemeList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The inflater comes from the parent's context, not from the stored context.
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		SchemeViewHolder holder;
		if (view == null) {
			holder = new SchemeViewHolder();
			view = inflater.inflate(R.layout.ampmadapter_item, viewGroup, false);
			holder.dateView = (TextView) view.findViewById(R.id.scheme_data);
			holder.weekView = (TextView) view.findViewById(R.id.scheme_week);
			holder.timeView = (TextView) view.findViewById(R.id.scheme_time);
			holder.stateView = (TextView) view.findViewById(R.id.scheme_state);
			view.setTag(holder);
		} else {
			holder = (SchemeViewHolder) view.getTag();
		}
		// A null entry leaves the recycled row's texts and style as they were, but a click handler
		// is still attached below.
		final SchemeInfo schemeInfo = schemeList.get(i);
		if (schemeInfo != null) {
			holder.dateView.setText(DateUtils.compactToIsoDate(schemeInfo.getResDate()));
			holder.weekView.setText(DateUtils.weekdayName(schemeInfo.getResDate()));
			holder.timeView.setText(StringHelper.periodName(schemeInfo.getResTimeSign()));
			holder.stateView.setText(schemeInfo.getSchStateName());
			applyStateStyle(holder.stateView, schemeInfo.getImg());
		}
		// Set on every bind so the captured schemeInfo is the slot this row shows now.
		holder.stateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These keys are written on every tap, whatever the slot's state, and overwrite
				// what an earlier tap stored.
				AppPrefs.putString("regFee", schemeInfo.getRegFee());
				AppPrefs.putString("resDate", schemeInfo.getResDate());
				AppPrefs.putString("resTimeSign", schemeInfo.getResTimeSign());
				AppPrefs.putString("schemeId", schemeInfo.getSchemeId());
				AppPrefs.putString("fee", schemeInfo.getFee());
				AppPrefs.putString("categor", schemeInfo.getCategor());
				AppPrefs.putString("categorName", schemeInfo.getCategorName());
				AppPrefs.putString("extend", schemeInfo.getExtend());
				if (AppConfig.isH301System()) {
					String docName = schemeInfo.getDocName();
					// For an H301 system an empty doctor name falls back to the department name.
					AppPrefs.putString("doctorname", TextUtils.isEmpty(docName)? schemeInfo.getDeptName() : docName);
				}

				// Blank ids or names are skipped, so AppPrefs keeps the value from an earlier tap.
				if(StringUtils2.isNotBlank(schemeInfo.getDeptId())){
					AppPrefs.putString("deptid", schemeInfo.getDeptId());
				}
				if(StringUtils2.isNotBlank(schemeInfo.getDeptName())){
					AppPrefs.putString("departName", schemeInfo.getDeptName());
				}
				// Only state code "0" goes on to the login check and the listener; other codes
				// stop after the prefs are written.
				if ("0".equals(schemeInfo.getImg())) {
					final String token = AppPrefs.getString("token", null);
					final String psnId = AppPrefs.getString("psnId", null);
					// The login path needs both a non-empty token and a non-blank psnId; missing
					// either sends the user to LoginActivity with fromWhere and finishes the
					// current Activity, and the listener is not called.
					if (TextUtils.isEmpty(token) || StringUtils2.isBlank(psnId)) {
						AppPrefs.putString("0000", "1006");
						Intent intent1 = new Intent(context, LoginActivity.class);
						intent1.putExtra("fromWhere", fromWhere);
						((Activity)context).startActivity(intent1);
						((Activity)context).finish();
						return;
					}
					listener.onLoginChecked();
				}
			}
		});
		return view;
	}

	private static class SchemeViewHolder {
		private TextView dateView;
		private TextView weekView;
		private TextView timeView;
		private TextView stateView;
	}
	/**
	 * @Description 根据状态码设计单元格对应的样式
	 * @param stateView 状态视图
	 * @param img		状态码
	 **/
	private void applyStateStyle(TextView stateView, String img) {
		 // Every call resets the text to white before the state decides visibility and background.
		 stateView.setTextColor(context.getResources().getColor(R.color.white));
		// A blank code changes nothing more, so a recycled row keeps the visibility and background
		// from its last slot.
		if (StringUtils2.isNotBlank(img)) {
			if ("0".equals(img)) {
				stateView.setVisibility(View.VISIBLE);
				stateView.setBackgroundColor(context.getResources().getColor(R.color.is_regist));
			} else if ("2".equals(img)) {
				stateView.setVisibility(View.VISIBLE);
				stateView.setBackgroundColor(context.getResources().getColor(R.color.bg_deep_bule));
			} else if ("1".equals(img)) {
				stateView.setVisibility(View.VISIBLE);
				stateView.setBackgroundColor(context.getResources().getColor(R.color.registration_unpay));
			} else if ("3".equals(img)) {
				// Code "3" hides the label, yet it keeps its space and its click handler.
				stateView.setVisibility(View.INVISIBLE);
			} else {
				// Any other non-blank code shows the label on a transparent background.
				stateView.setVisibility(View.VISIBLE);
				stateView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
		}
	}
}
