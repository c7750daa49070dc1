/*
 * Shows the cost lines of one settlement item and can pop up a scannable code for a line's apply
 * number. The item comes as JSON in the "examSettlementItemDetail" intent extra. onCreate reads
 * the per-hospital barcode type, builds the list with a header, then fills it: the header shows
 * the item's subCostTypeName and formatted subCost. Each costList entry becomes one
 * TakingAreaExpand that holds the CostBeans from its drugList. The adapter gets this activity as
 * its listener, so a click reaches onBarCodeClick, which shows a QR code when the type is "1" and
 * a 1D barcode otherwise.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CostAdapter;
import com.drarodor.cloud2.adapter.TakingAreaAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CostBean;
import com.drarodor.cloud2.activity.bean.TakingAreaExpand;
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

/**
 * Description: 结算明细列表
 */
public class ExamSettlementItemDetailNewActivity extends BaseActivity implements CostAdapter.OnBarCodeClickListener {

    private ListView itemListView;
    private TextView itemNameView, itemCostView;
    private Dialog barcodeDialog;
    private TakingAreaAdapter detailAdapter;
    private List<TakingAreaExpand> takingAreaList = new ArrayList<TakingAreaExpand>();
    /**
     * Per-hospital code style read once in onCreate; only the exact value "1" selects a QR code,
     * and anything else, including empty, gives a 1D barcode.
     */
    private String barcodeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_item_detail);
        String activityTitle = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotBlank(activityTitle)) {
            ExamSettlementItemDetailNewActivity.this.setTitle(activityTitle);
        }
        String hosIds = AppPrefs.getString("hosId", "");
        // Looked up under the hosId scope stored in AppPrefs, so different hospitals can use
        // different code styles.
        barcodeType = AppPrefs.getScopedString("CLINIC_BARCODE_TYPE", hosIds, "");
        initView();
        loadItemDetail();
    }

    private void initView() {
        itemListView = (ListView) findViewById(R.id.lv_settlement_item_detail);
        View headerView = getLayoutInflater().inflate(R.layout.ll_settlement_detail_hmyl_list_item_header, itemListView,
                false);
        itemNameView = (TextView) headerView.findViewById(R.id.tv_item_name);
        itemCostView = (TextView) headerView.findViewById(R.id.tv_item_cost);
        // The header is added before setAdapter, since older ListView versions reject headers
        // added after an adapter is set. Because of the header, adapter items start at list
        // position 1.
        itemListView.addHeaderView(headerView);
        // The adapter receives the same takingAreaList instance that loadItemDetail fills, plus
        // this activity as the barcode click listener.
        detailAdapter = new TakingAreaAdapter(this, takingAreaList, this);
        itemListView.setAdapter(detailAdapter);
    }

    // 解析结算明细并刷新列表
    private void loadItemDetail() {
        // Clearing first means a repeated call rebuilds the list instead of appending duplicate
        // areas.
        takingAreaList.clear();
        boolean subCostFlag = false;
        String examSettlementItemDetail = getIntent().getStringExtra("examSettlementItemDetail");
        JSONObject itemObject = JsonUtils.parseObject(examSettlementItemDetail);
        // The header values come from the top-level object, not from summing the nested cost
        // lines.
        double subCost = JsonUtils.getDouble(itemObject, "subCost");
        String subCostTypeName = JsonUtils.getString(itemObject, "subCostTypeName");
        JSONArray costListArray = JsonUtils.getJSONArray(itemObject, "costList");
        if (costListArray != null && costListArray.length() > 0) {
            for (int i = 0; i < costListArray.length(); i++) {
                JSONObject takingAreaObject = JsonUtils.getArrayItem(costListArray, i);
                // Entries that are not objects are skipped, so a costList of three items with one
                // bad entry gives two areas.
                if (null != takingAreaObject) {
                    TakingAreaExpand takingAreaExpand = new TakingAreaExpand();
                    String takingArea = JsonUtils.getString(takingAreaObject, "takingArea");
                    List<CostBean> listCost = new ArrayList<CostBean>();
                    JSONArray costArray = JsonUtils.getJSONArray(takingAreaObject, "drugList");
                    if (costArray != null && costArray.length() > 0) {
                        for (int j = 0; j < costArray.length(); j++) {
                            JSONObject costObject = JsonUtils.getArrayItem(costArray, j);
                            CostBean costBean = new CostBean();
                            String applyNo = JsonUtils.getString(costObject, "applyNo");
                            if (!subCostFlag && !TextUtils.isEmpty(applyNo)) {
                                subCostFlag = true;
                            }
                            costBean.setApplyNo(applyNo);
                            costBean.setSubCostTypeCode(JsonUtils.getString(costObject, "subCostTypeCode"));
                            costBean.setSubCostTypeName(JsonUtils.getString(costObject, "subCostTypeName"));
                            costBean.setItemSpec(JsonUtils.getString(costObject, "itemSpec"));
                            costBean.setAmount(JsonUtils.getString(costObject, "amount"));
                            costBean.setUnits(JsonUtils.getString(costObject, "units"));
                            costBean.setSubCost(JsonUtils.getDouble(costObject, "subCost"));
                            listCost.add(costBean);
                        }
                    }
                    // An area with a missing or empty drugList is still added, with an empty cost
                    // list.
                    takingAreaExpand.setTakingArea(takingArea);
                    takingAreaExpand.setListCost(listCost);
                    takingAreaList.add(takingAreaExpand);
                }
            }
        }
        itemNameView.setText(subCostTypeName);
        itemCostView.setText(StringUtils2.formatMoney(subCost));
        // The adapter is notified only once, after the header text and every area are set.
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBarCodeClick(CostBean CostBean) {
        // Called from the adapter when a cost line's code button is tapped.
        showBarcodeDialog(CostBean);
    }

    /**
     * Description: 显示检查条形码dialog
     */
    private void showBarcodeDialog(CostBean CostBean) {
        // A new dialog is built on each tap. The field keeps the latest one, so the close button
        // dismisses the dialog it belongs to.
        barcodeDialog = new Dialog(ExamSettlementItemDetailNewActivity.this, R.style.dialog_translate);
        LayoutInflater inflater = (LayoutInflater) barcodeDialog.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_exam_settlement_item_barcode, null);
        ImageButton buttonClose = (ImageButton) dialogView.findViewById(R.id.ibtn_item_barcode_close);
        TextView textBarcodeInfo = (TextView) dialogView.findViewById(R.id.tv_item_barcode_info);
        ImageView imageBarcode = (ImageView) dialogView.findViewById(R.id.iv_item_barcode);
        // The caption is the apply-number label and number, then the cost type name on a second
        // line.
        textBarcodeInfo.setText(getString(R.string.info_exam_settlement_apply_num_tag) + CostBean.getApplyNo() + '\n'
                + CostBean.getSubCostTypeName());
        if (!(TextUtils.isEmpty(barcodeType)) && barcodeType.equals("1")) {
            try {
                // QR mode uses a 150 dp square image with no padding and a transparent background,
                // and pushes the caption down 13 dp.
                int size = DensityUtils.dip2px(barcodeDialog.getContext(), 150.0F);
                Bitmap qrCodeBitmap = QrCodeEncoder.createQrCode(CostBean.getApplyNo(), size);
                imageBarcode.setImageBitmap(qrCodeBitmap);
                imageBarcode.setPadding(0, 0, 0, 0);
                imageBarcode.setBackgroundColor(Color.TRANSPARENT);
                int padding = DensityUtils.dip2px(barcodeDialog.getContext(), 13.0F);
                textBarcodeInfo.setPadding(0, padding, 0, 0);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            // Barcode mode uses a 200×70 dp bitmap on white with 10 px padding, and pushes the
            // caption down 63 dp.
            int barCodeWidth = DensityUtils.dip2px(barcodeDialog.getContext(), 200.0F);
            int barCodeHeight = DensityUtils.dip2px(barcodeDialog.getContext(), 70.0F);
            Bitmap barCodeBitmap = BarcodeBitmapUtils.createBarcode(ExamSettlementItemDetailNewActivity.this,
                    CostBean.getApplyNo(), barCodeWidth, barCodeHeight, false);
            imageBarcode.setImageBitmap(barCodeBitmap);
            imageBarcode.setPadding(10, 10, 10, 10);
            imageBarcode.setBackgroundColor(Color.WHITE);
            int textPadding = DensityUtils.dip2px(barcodeDialog.getContext(), 63.0F);
            textBarcodeInfo.setPadding(0, textPadding, 0, 0);
        }
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                barcodeDialog.dismiss();
            }
        });
        barcodeDialog.setContentView(dialogView);
        // Back press and outside taps do not close it, so the close button is the only way out.
        barcodeDialog.setCancelable(false);
        barcodeDialog.show();
    }
}
