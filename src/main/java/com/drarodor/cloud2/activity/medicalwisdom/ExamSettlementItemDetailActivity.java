package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CostBean;
import com.drarodor.cloud2.adapter.CostAdapter;
import com.drarodor.cloud2.common.BarcodeBitmapUtils;
import com.drarodor.cloud2.common.DensityUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.zxing.encoding.QrCodeEncoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamSettlementItemDetailActivity extends BaseActivity implements CostAdapter.OnBarCodeClickListener {

	private TextView addressText;
	private TextView itemNameText;
	private TextView itemCostText;
	private TextView subItemNameTipText;
	private TextView subItemUnitTipText;
	private TextView subItemNumTipText;

	private ListView listView;

	private CostAdapter costAdapter;
	//就诊费用明细
	private List<CostBean> costList = new ArrayList<CostBean>();
	private LinearLayout headerLayout;

	// 条码弹框
	private Dialog barcodeDialog;
	private String barcodeType;//条形码类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_settlement_item_detail);
		String activityTitle = getIntent().getStringExtra("activityTitle");
		if(StringUtils2.isNotBlank(activityTitle)) {
			setTitle(activityTitle);
		}
		barcodeType = AppPrefs.getScopedString("CLINIC_BARCODE_TYPE",AppPrefs.getString("hosId",""),"");
		initViews();
		bindCostData();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_settlement_item_detail);
		// 列表头布局
		View headerView = this.getLayoutInflater().inflate(R.layout.ll_settlement_detail_ty_list_header, listView, false);
		addressText = (TextView) headerView.findViewById(R.id.tv_address);
		itemNameText = (TextView) headerView.findViewById(R.id.tv_item_name);
		itemCostText = (TextView) headerView.findViewById(R.id.tv_item_cost);
		subItemNameTipText = (TextView) headerView.findViewById(R.id.tv_subitem_name_tip);
		subItemUnitTipText = (TextView) headerView.findViewById(R.id.tv_subitem_unit_tip);
		subItemNumTipText = (TextView) headerView.findViewById(R.id.tv_subitem_num_tip);
		headerLayout = (LinearLayout) headerView.findViewById(R.id.ll_list_item_head);

		listView.addHeaderView(headerView);
		costAdapter = new CostAdapter(this,costList,this,false,null,false);
		listView.setAdapter(costAdapter);
	}

	private void bindCostData() {
		costList.clear();

		String detailStr = getIntent().getStringExtra("examSettlementItemDetail");
		JSONObject detailDataJsonObject = JsonUtils.parseObject(detailStr);

		double subCost = JsonUtils.getDouble(detailDataJsonObject, "subCost");
		String subCostTypeName = JsonUtils.getString(detailDataJsonObject, "subCostTypeName");
		String reminder = JsonUtils.getString(detailDataJsonObject, "reminder");
		JSONArray costListArray = JsonUtils.getJsonArray(detailDataJsonObject, "costList");
		boolean hasApplyNo = false;
		if (costListArray != null && costListArray.length() > 0) {
			for (int i = 0; i < costListArray.length(); i++) {
				JSONObject CostObj = JsonUtils.getJsonObjectAt(costListArray,i);
				if (CostObj != null) {
					CostBean bean = new CostBean();
					String applyNo = JsonUtils.getString(CostObj, "applyNo");
					if(!hasApplyNo){
						if(!TextUtils.isEmpty(applyNo)){
							hasApplyNo = true;
						}
					}
					bean.setApplyNo(applyNo);
					bean.setSubCostTypeCode(JsonUtils.getString(CostObj, "subCostTypeCode"));
					bean.setSubCostTypeName(JsonUtils.getString(CostObj, "subCostTypeName"));
					bean.setItemSpec(JsonUtils.getString(CostObj, "itemSpec"));
					bean.setAmount(JsonUtils.getString(CostObj, "amount"));
					bean.setUnits(JsonUtils.getString(CostObj, "units"));
					bean.setSubCost(JsonUtils.getDouble(CostObj, "subCost"));
					costList.add(bean);
				}
			}
		}

		if (TextUtils.isEmpty(reminder)) {
			addressText.setVisibility(View.GONE);
		} else {
			addressText.setVisibility(View.VISIBLE);
			addressText.setText(reminder);
		}
		itemNameText.setText(subCostTypeName);
		itemCostText.setText(StringUtils2.formatMoney(subCost));

		costAdapter.notifyDataSetChanged();

		if(hasApplyNo){
			subItemNameTipText.setText(R.string.info_exam_settlement_apply_num_and_item_name);
		}
		else{
			subItemNameTipText.setText(R.string.info_exam_settlement_item_name);
		}

		headerLayout.setVisibility(costList == null || costList.size() <= 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 条码展示回调方法
	 */
	@Override
	public void onBarCodeClick(CostBean item) {
		showBarcodeDialog(item);
	}

	/**
	 * 条码展示
	 */
	private void showBarcodeDialog(CostBean item) {
		barcodeDialog = new Dialog(this, R.style.dialog_translate);
		LayoutInflater inflater = (LayoutInflater) barcodeDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View detailView = inflater.inflate(R.layout.dialog_exam_settlement_item_barcode, null);
		ImageButton ibtnClose = (ImageButton) detailView.findViewById(R.id.ibtn_item_barcode_close);// 关闭按钮
		TextView tvItemBarcodeInfo = (TextView) detailView.findViewById(R.id.tv_item_barcode_info);
		ImageView barcodeImg = (ImageView) detailView.findViewById(R.id.iv_item_barcode);
		tvItemBarcodeInfo.setText(getString(R.string.info_exam_settlement_apply_num_tag)+item.getApplyNo()+"\n"+item.getSubCostTypeName());
		if(!TextUtils.isEmpty(barcodeType)&&barcodeType.equals("1")) {
			try {
				barcodeImg.setImageBitmap(QrCodeEncoder.encode(item.getApplyNo(), DensityUtils.dpToPx(barcodeDialog.getContext(), 150)));
				barcodeImg.setPadding(0, 0, 0, 0);
				barcodeImg.setBackgroundColor(Color.TRANSPARENT);
				tvItemBarcodeInfo.setPadding(0, DensityUtils.dpToPx(barcodeDialog.getContext(), 13), 0, 0);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		else {
			barcodeImg.setImageBitmap(BarcodeBitmapUtils.createBarcodeBitmap(this, item.getApplyNo(), DensityUtils.dpToPx(barcodeDialog.getContext(), 200),
					DensityUtils.dpToPx(barcodeDialog.getContext(), 70),
					false));
			barcodeImg.setPadding(10, 10, 10, 10);
			barcodeImg.setBackgroundColor(Color.WHITE);
			tvItemBarcodeInfo.setPadding(0, DensityUtils.dpToPx(barcodeDialog.getContext(), 63), 0, 0);
		}
		ibtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barcodeDialog.dismiss();
			}
		});
		barcodeDialog.setContentView(detailView);
		barcodeDialog.setCancelable(false);
		barcodeDialog.show();
	}
}
