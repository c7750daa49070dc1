/*
 * Renders the rows of a check report from the "list" array of the JSON that AppDataStore caches
 * under "reportInfo". Each row shows one result's item name, value, reference range and unit. The
 * result's flag picks its colour and arrow: "H" is red with an up arrow, "L" blue with a down
 * arrow, "Y" blue with no arrow, and "N" or anything else the default dark colour. Long texts
 * become tappable and open an AlertDialog with the full string. The bound position is kept as the
 * view tag and compared on recycle to decide whether to rebuild the row.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.storage.AppDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckReportItemAdapter extends BaseListAdapter {
	/**
	 * 创建一个新的实例 CheckReportItemAdapter.
	 */
	public CheckReportItemAdapter(Context context,Activity activity) {
		super(context);
		context5 = context ;
		this.activity = activity;
	}

	private Context context5;
	/**
	 * Used as the owner of the dialogs, since AlertDialog.Builder needs a context that can show a
	 * window.
	 */
	private Activity activity;

	@Override
	public int getCount() {
		// The row count is the stored list length, or 0 when the cache or its list is missing.
		JSONObject json = AppDataStore.loadTmpJson18("reportInfo");
		JSONArray listJson = JsonUtils.parseArray(json, "list");
		return listJson != null ? listJson.length() : 0;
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
		boolean needBind = true;
		if (convertView != null) {
			// A recycled view is rebuilt only when it last showed a different position. If it
			// already shows this position, it is returned unchanged.
			needBind = (int) convertView.getTag() != position;
		}
		if (needBind) {
			JSONObject json = AppDataStore.loadTmpJson18("reportInfo");
			JSONArray listJson = JsonUtils.parseArray(json, "list");
			if (listJson != null && listJson.length() > 0) {
				JSONObject data = JsonUtils.getObject(listJson, position);
				if (data != null) {
					// A fresh view is inflated on every rebuild instead of reusing convertView, so
					// listeners and colours from the previous item never carry over.
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_report_item, parent, false);
					TextView tv_project = (TextView) convertView.findViewById(R.id.iv_project);
					TextView tv_result = (TextView) convertView.findViewById(R.id.tv_result);
					TextView tv_refer = (TextView) convertView.findViewById(R.id.iv_refer);
					TextView tv_unit = (TextView) convertView.findViewById(R.id.iv_unit);
					ImageView tv_result_flag = (ImageView) convertView.findViewById(R.id.iv_report_flag);

					final String itemName = JsonUtils.getString(data, "itemName");// 项目
					final String normalVal = JsonUtils.getString(data, "normalVal");// 参考值
					String itemUnits = JsonUtils.getString(data, "itemUnits");// 单位
					String flag = JsonUtils.getString(data, "flag");// 异常标志
					final String itemVal = JsonUtils.getString(data, "itemVal");// 结果

					// 项目
					tv_project.setText(itemName);
					// The thresholds differ: item names longer than 10 characters become tappable,
					// while reference values and results need more than 8. For example, an
					// 11-character name gets a listener and a 10-character one does not.
					if (TextUtils.isEmpty(itemName) == false && itemName.length() > 10) {
						tv_project.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle("");
								builder.setMessage(itemName);
								builder.setCancelable(true);
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						});
					}
					// 参考值
					tv_refer.setText(normalVal);
					if (TextUtils.isEmpty(normalVal) == false && normalVal.length() > 8) {
						tv_refer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle("");
								builder.setMessage(normalVal);
								builder.setCancelable(true);
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						});
					}
					// 单位
					tv_unit.setText(itemUnits);

					// 结果
					if (TextUtils.isEmpty(itemVal) == false && itemVal.length() > 8) {
						// Opens the full result value in a dialog. The displayed text may also
						// carry an arrow, but the dialog shows only itemVal.
						tv_result.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle("");
								builder.setMessage(itemVal);
								builder.setCancelable(true);
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						});
					}
					// For "H" and "L" the arrow is appended after a space, so itemVal "5.6" with
					// flag "H" shows "5.6 ↑" in red.
					if ("H".equals(flag)) {
						tv_result.setTextColor(context.getResources().getColor(R.color.red_check_report));
						tv_result.setText(itemVal + " " + "\u2191"); // 结果
					} else if ("L".equals(flag)) {
						tv_result.setTextColor(context.getResources().getColor(R.color.blue_check_report));
						tv_result.setText(itemVal + " " + "\u2193"); // 结果
					} else if ("N".equals(flag)) {
						tv_result.setTextColor(context.getResources().getColor(R.color.black_two_font));
						tv_result.setText(itemVal); // 结果
					} else if ("Y".equals(flag)) {
						tv_result.setTextColor(context.getResources().getColor(R.color.blue_check_report));
						tv_result.setText(itemVal); // 结果
					} else {
						tv_result.setTextColor(context.getResources().getColor(R.color.black_two_font));
						tv_result.setText(itemVal); // 结果
					}

					// Stores the position as an Integer, which the cast on recycle compares
					// against the requested position.
					convertView.setTag(position);
				}

			}
		}

		return convertView;
	}

	/**
	 * Treats the img source as a decimal drawable resource id, loads that drawable and sizes it to
	 * its intrinsic bounds. A non-numeric source throws NumberFormatException.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			// 根据id从资源文件中获取图片对象
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
}
