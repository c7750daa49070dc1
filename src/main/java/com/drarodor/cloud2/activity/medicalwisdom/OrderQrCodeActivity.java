/*
 * Shows an outpatient registration voucher built from Intent extras, draws the registration number
 * as a barcode or a QR code, and then fetches an optional hospital notice. onCreate runs
 * initViews, initData and queryHospitalNotice in that order, because initData writes into the
 * views that initViews looks up. The code type comes from a preference scoped by the hosId extra:
 * "2" selects a barcode and anything else a QR code. responseCallback handles the notice reply and
 * reveals a WebView with the returned HTML only when the server reports success and sends
 * non-empty content.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.BarcodeBitmapUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.DensityUtils;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.zxing.encoding.QrCodeEncoder;

import org.json.JSONObject;

/**
 * 描述：界面导航条--挂号凭证
 */
public class OrderQrCodeActivity extends BaseActivity {

    private final HttpRequester requestClient = new HttpRequester();
    private ImageView qrCodeImage;
    private TextView contractNoLabel;
    /**
     * Tag for the notice request; responses with any other code are ignored.
     */
    private static int requestCode = 1;
    private WebView noticeWebView;

    private TextView contractNoValue, queueNoValue, deptNameValue, patNameValue, sexValue, ampmValue, categoryValue, docNameValue, feeValue, queueNoLabel;
    private LinearLayout noticeLayout;
    private RelativeLayout contractNoLayout, contentLayout;
    private ImageView headerBgImage;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Filled from the Intent in initData; qrCodeUrl is both shown as text and encoded into the
     * image.
     */
    private String qrCodeUrl, hosId, barcodeType, appointmentNumber, ampm, deptName, docName, userName, idCard, categoryName, fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_qr_code);
        setTitle("门诊挂号凭证");

        initViews();
        initData();
        queryHospitalNotice();//获取医院挂号通知
    }

    /**
     * @Description: 初始化控件
     */
    private void initViews() {
        qrCodeImage = (ImageView) findViewById(R.id.img_qr_decode);
        contractNoLabel = (TextView) findViewById(R.id.tv_contract_no_name);
        queueNoLabel = (TextView) findViewById(R.id.tv_queue_no_name);
        contractNoLayout = (RelativeLayout) findViewById(R.id.rl_tv_contract_no);
        contractNoValue = (TextView) findViewById(R.id.tv_contract_no_value);
        queueNoValue = (TextView) findViewById(R.id.tv_queue_no_value);
        deptNameValue = (TextView) findViewById(R.id.tv_deptname_value);
        patNameValue = (TextView) findViewById(R.id.tv_patname_value);
        sexValue = (TextView) findViewById(R.id.tv_sex_value);
        ampmValue = (TextView) findViewById(R.id.tv_ampm_value);
        categoryValue = (TextView) findViewById(R.id.tv_categorname_value);
        docNameValue = (TextView) findViewById(R.id.tv_docname_value);
        feeValue = (TextView) findViewById(R.id.tv_fee_value);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_rl2);
        headerBgImage = (ImageView) findViewById(R.id.iv_report_header_bg);
        noticeWebView = (WebView) findViewById(R.id.notice_info);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        // The queue label wording depends on the configured numbering system; the visit-number
        // system also takes the 门诊号 branch below.
        if (AppConfig.isVisitNumberSystem()) {
            queueNoLabel.setText("就诊号");
        } else {
            queueNoLabel.setText("候诊号");
        }

        // Checked in order: any of the three numbering systems wins over the ID card system, and
        // the fallback label is 合同号.
        if (AppConfig.isVisitNumberSystem() || AppConfig.isClinicNumberSystem() || AppConfig.isOutpatientNumberSystem()) {
            contractNoLabel.setText("门诊号");
        } else if (AppConfig.isIdCardSystem()) {
            contractNoLabel.setText("身份证");
        } else {
            contractNoLabel.setText("合同号");
        }


    }

    /**
     * @Description: 获取传入的二维码内容生成二维码
     */
    private void initData() {
        qrCodeUrl = getIntent().getStringExtra("qrCodeUrl");
        hosId = getIntent().getStringExtra("hosId");
        // The "" default means a hospital with no stored type falls through to the QR code branch.
        barcodeType = AppPrefs.getScopedString("BARCODE_TYPE", hosId, "");
        appointmentNumber = getIntent().getStringExtra("appointmentNumber");
        deptName = getIntent().getStringExtra("deptName");
        userName = getIntent().getStringExtra("userName");
        idCard = getIntent().getStringExtra("idCard");
        ampm = getIntent().getStringExtra("ampm");
        categoryName = getIntent().getStringExtra("categorName");
        docName = getIntent().getStringExtra("docName");
        fee = getIntent().getStringExtra("fee");

        // The number row shows the same string that is encoded into the code image.
        contractNoValue.setText(qrCodeUrl);
        queueNoValue.setText(appointmentNumber);
        deptNameValue.setText(deptName);
        docNameValue.setText(docName);
        patNameValue.setText(userName);
        // Only a gender code of "1" shows 男; null, empty or any other value shows 女.
        String sex = IdCardUtils.getGender(idCard);
        if (StringUtils2.isNotEmpty(sex) && sex.equals("1")) {
            sexValue.setText("男");
        } else {
            sexValue.setText("女");
        }

        ampmValue.setText(ampm);
        feeValue.setText(fee);
        categoryValue.setText(categoryName);
        ampmValue.setText(ampm);

        // These sections are shown unconditionally once the fields are filled.
        setViewVisiableBySynchronization(contractNoLayout);
        setViewVisiableBySynchronization(contentLayout);
        setViewVisiableBySynchronization(headerBgImage);

        // 条码类型为 "2" 时显示条形码，否则显示二维码
        if (!TextUtils.isEmpty(barcodeType) && barcodeType.equals("2")) {
            // The bitmap is half by a quarter of the stored display width, 240 by 120 px with the
            // default 480. The view is sized 240 by 80 dp, and FIT_XY stretches the bitmap to fit
            // that box.
            Bitmap bitmap = BarcodeBitmapUtils.createBarcode(this, qrCodeUrl, AppPrefs.getInt("displayWidth", 480) / 2, AppPrefs.getInt("displayWidth", 480) / 4, false);
            setQrImageSize(240, 80);
            qrCodeImage.setImageBitmap(bitmap);
        } else {
            showQrCode();
        }


    }

    /**
     * Converts the dp sizes to px and writes them into the view's existing layout params; FIT_XY
     * then stretches the bitmap to exactly that box.
     */
    private void setQrImageSize(int width, int height) {
        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) qrCodeImage.getLayoutParams();
        logoParams.height = DensityUtils.dip2px(OrderQrCodeActivity.this, height);
        logoParams.width = DensityUtils.dip2px(OrderQrCodeActivity.this, width);
        qrCodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void showQrCode() {

        // If encoding throws WriterException, the image view gets no bitmap and no error is shown.
        try {
            // The QR side is half the stored display width, 240 px when no width is stored.
            Bitmap bitmap = QrCodeEncoder.createQrCode(qrCodeUrl, AppPrefs.getInt("displayWidth", 480) / 2);
            // The QR bitmap is drawn onto a new bitmap of the same size and config, and that copy
            // is what the view shows at 120 by 120 dp.
            Bitmap newbitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(newbitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (bitmap != null) {
                setQrImageSize(120, 120);
                qrCodeImage.setImageBitmap(newbitmap);
            }

        } catch (WriterException e) {

        }


    }

    /**
     * Without a network only a toast is shown; the voucher still displays, just without the
     * notice.
     */
    private void queryHospitalNotice() {
        if (!NetworkUtils.isNetworkAvailable(OrderQrCodeActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        } else {

            JSONObject holderJson = new JSONObject();

            try {
                holderJson.put("sysCode", AppPrefs.getString("sysCode", ""));
                holderJson.put("psnId", AppPrefs.getString("psnId", ""));
                // typeFlag "11" with service code 10040401 requests the notice. hosId here comes
                // from stored preferences, not from the hosId extra.
                holderJson.put("typeFlag", "11");
                holderJson.put("hosId", AppPrefs.getString("hosId", ""));

                // Sent through httpRequester rather than the requestClient field; any exception
                // while building or sending is dropped without a message.
                httpRequester.request("10040401", holderJson.toString(),
                        AppPrefs.getString("token", null), responseCallback, requestCode);

            } catch (Exception e) {

            }
        }

    }

    /**
     * @Description: 数据处理
     */
    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String str, int requestCode) {
            JSONObject jsonObject = JsonUtils.parse(str);
            // Dismissed for every response, before the request code is checked.
            loadingDialog.dismiss();
            if (requestCode == OrderQrCodeActivity.requestCode) {

                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
                    if (data != null) {
                        String content = JsonUtils.getString(data, "content");
                        // The notice section is shown and loaded only for non-empty content;
                        // otherwise it stays as the layout left it.
                        if (StringUtils2.isNotEmpty(content)) {//医院的通知
                            setViewVisiableBySynchronization(noticeLayout);
                            noticeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            // Loads the HTML string directly as UTF-8 with a null base URL.
                            noticeWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        }
                    }
                }
            }

        }

    };
}
