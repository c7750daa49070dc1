/*
 * Shows one exam package's details and forwards them to the order screen when the user taps buy.
 * onCreate reads the package code and the user's marriage and pregnancy choices from the Intent,
 * binds the views and sends one request keyed by that code. responseCallback stores the returned
 * fields, fills the labels, builds the suitable-people line and fills the details list with the
 * package items sorted by their num field. The four arrow icons each expand or collapse a text
 * section by flipping their view tag. The buy button copies both the Intent values and the values
 * from the reply into the order Intent, so a tap before the reply arrives forwards nulls for the
 * reply fields.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PhysicalDetailAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PhysicalDetailBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.NoScrollListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检套餐详情..
 */
public class PhysicalExaminationDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE = 1;
    private Button buyButton;
    private TextView priceView, packageNameView, introductionView;//套餐名称，价格，简介
    private TextView introductionFullView;//点击简介之后所有文本的View
    private ImageView introductionToggle;
    private TextView noticeView, noticeFullView;//注意事项及其点击后的全部文本View
    private ImageView noticeToggle;
    private TextView specialNoticeView, specialNoticeFullView;//特别提醒
    private ImageView specialNoticeToggle;
    private TextView afterSaleServiceView, afterSaleServiceFullView;//售后服务政策
    private ImageView afterSaleServiceToggle;
    private TextView fitPeopleView;//适合人群
    /**
     * Built by appending in the callback; segments are joined with "·" once something is already
     * present.
     */
    private StringBuffer fitPeopleText = new StringBuffer();
    private final LoadingDialog progressDialog = new LoadingDialog();
    private NoScrollListView contentList;
    /**
     * Shared with detailAdapter and changed in place, so the adapter sees new rows after
     * notifyDataSetChanged.
     */
    private List<PhysicalDetailBean> details = ListUtils.newArrayList();
    private PhysicalDetailAdapter detailAdapter;
    /**
     * Read from the launching Intent in onCreate; it keys the detail request and is passed on to
     * the order screen.
     */
    private String packageCode;
    /**
     * These two come from the launching Intent, while packageDetailPregnant and
     * packageDetailMarriage come from the reply; the order screen receives both pairs under
     * separate keys.
     */
    private String packagePregnant;
    private String packageMarriage;
    private String packageName;
    private String packageSex;
    private String packageDetailMarriage;
    private String packageDetailPregnant;
    private String price;
    private String introduction;
    private String notice;
    private String specialNotice;
    private String afterSaleService;

    /**
     * 体检详情回调函数..
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            // A reply that cannot be parsed skips all handling but still reaches the dismiss at
            // the end.
            JSONObject jsonObject = JsonUtils.parseObject(response);
            if (jsonObject != null) {
                switch (requestCode) {
                    case REQUEST_CODE:
                        String code = JsonUtils.getString(jsonObject, "code");
                        if ("0".equals(code)) {
                            // Emptied before refilling so a repeated reply does not double the
                            // items.
                            if (details != null && details.size() > 0) {
                                details.clear();
                            }

                            JSONObject data = JsonUtils.getObject(jsonObject, "data");
                            if (data != null) {
                                // Every field is overwritten from the reply, but a view is updated
                                // only when its value is not blank, so a blank field keeps
                                // whatever the layout or an earlier reply set.
                                packageName = JsonUtils.getString(data, "packageName");
                                packageSex = JsonUtils.getString(data, "sex");
                                packageDetailPregnant = JsonUtils.getString(data, "pregnant");
                                packageDetailMarriage = JsonUtils.getString(data, "marriage");
                                price = JsonUtils.getString(data, "price");
                                introduction = JsonUtils.getString(data, "introduce");
                                notice = JsonUtils.getString(data, "notice");
                                specialNotice = JsonUtils.getString(data, "specialNotice");
                                afterSaleService = JsonUtils.getString(data, "afterSaleService");
                                if (StringUtils2.isNotBlank(packageName)) {
                                    packageNameView.setText(packageName);
                                }
                                // 适合人群
                                if (StringUtils2.isNotBlank(packageSex)) {
                                    // Only "1" maps to male; any other non-blank value, not just a
                                    // specific female code, maps to female.
                                    if (packageSex.equals("1")) {
                                        fitPeopleText.append("男");
                                    } else {
                                        fitPeopleText.append("女");
                                    }
                                }
                                // The "·" separator is added only if an earlier segment exists.
                                // For example, sex "1", marriage "0" and pregnant "1" give
                                // "男·已婚·半年内无备孕计划", while only marriage "2" gives "未婚".
                                if (StringUtils2.isNotBlank(packageDetailMarriage)) {
                                    if (packageDetailMarriage.equals("0")) {
                                        if (StringUtils2.isNotBlank(fitPeopleText.toString())) {
                                            fitPeopleText.append("·已婚");
                                        } else {
                                            fitPeopleText.append("已婚");
                                        }
                                    } else {
                                        if (StringUtils2.isNotBlank(fitPeopleText.toString())) {
                                            fitPeopleText.append("·未婚");
                                        } else {
                                            fitPeopleText.append("未婚");
                                        }
                                    }
                                }
                                // Value "0" means a pregnancy plan within six months; any other
                                // non-blank value means none.
                                if (StringUtils2.isNotBlank(packageDetailPregnant)) {
                                    if (packageDetailPregnant.equals("0")) {
                                        if (StringUtils2.isNotBlank(fitPeopleText.toString())) {
                                            fitPeopleText.append("·半年内有备孕计划");
                                        } else {
                                            fitPeopleText.append("半年内有备孕计划");
                                        }
                                    } else {
                                        if (StringUtils2.isNotBlank(fitPeopleText.toString())) {
                                            fitPeopleText.append("·半年内无备孕计划");
                                        } else {
                                            fitPeopleText.append("半年内无备孕计划");
                                        }
                                    }
                                }
                                // Set even when no segment was added, which leaves the view
                                // showing an empty string.
                                fitPeopleView.setText(fitPeopleText);
                                if (StringUtils2.isNotBlank(price)) {
                                    // The price is inserted into the HTML as-is. For example,
                                    // "299" renders as the label, two spaces, 299 in blue, then 元.
                                    priceView.setText(Html.fromHtml("价格:&nbsp;&nbsp;<font color='#037BFF'>" + price + "</font>元"));
                                }

                                // Each section fills both the short view and its full view with
                                // the same text; the arrow toggles decide which one is visible.
                                if (StringUtils2.isNotBlank(introduction)) {
                                    introductionView.setText(introduction);
                                    introductionFullView.setText(introduction);
                                }

                                if (StringUtils2.isNotBlank(notice)) {
                                    noticeView.setText(notice);
                                    noticeFullView.setText(notice);
                                }

                                if (StringUtils2.isNotBlank(specialNotice)) {
                                    specialNoticeView.setText(specialNotice);
                                    specialNoticeFullView.setText(specialNotice);
                                }

                                if (StringUtils2.isNotBlank(afterSaleService)) {
                                    afterSaleServiceView.setText(afterSaleService);
                                    afterSaleServiceFullView.setText(afterSaleService);
                                }

                                // 体检项目名称开始
                                JSONArray array = JsonUtils.getArray(data, "itemList");
                                // Each item becomes one row; num stays a string here and is parsed
                                // only while sorting.
                                if (array != null && array.length() > 0) {
                                    int len = array.length();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject item = JsonUtils.getObjectAt(array, i);
                                        PhysicalDetailBean detail = new PhysicalDetailBean();
                                        detail.setNum(JsonUtils.getString(item, "num"));
                                        detail.setItemCode(JsonUtils.getString(item, "itemCode"));
                                        detail.setItemName(JsonUtils.getString(item, "itemName"));
                                        detail.setClinical(JsonUtils.getString(item, "clinical"));
                                        details.add(detail);
                                    }
                                }
                                //按序号由低到高排列
                                Collections.sort(details, new Comparator() {
                                    // Orders items by num in ascending order, with blank nums
                                    // placed after all numbered items. For example, nums "3", "",
                                    // "1" sort as "1", "3", "". Non-blank nums must be integers
                                    // after trimming, or Integer.parseInt throws.
                                    public int compare(Object arg0, Object arg1) {
                                        PhysicalDetailBean detail0 = (PhysicalDetailBean) arg0;
                                        PhysicalDetailBean detail1 = (PhysicalDetailBean) arg1;
                                        int flag = 0;
                                        boolean has0 = StringUtils2.isNotBlank(detail0.getNum());
                                        boolean has1 = StringUtils2.isNotBlank(detail1.getNum());
                                        // When only one side is blank, the side that has a number
                                        // gets -1 so it sorts first; two blanks compare equal.
                                        if (!has0 || !has1) {
                                            flag = has0 == has1 ? 0 : (has0 ? -1 : 1);
                                        } else {
                                            // Numbers are compared explicitly instead of by
                                            // subtraction, which avoids overflow for values of
                                            // opposite sign.
                                            int num0 = Integer.parseInt(detail0.getNum().trim());
                                            int num1 = Integer.parseInt(detail1.getNum().trim());
                                            flag = num0 < num1 ? -1 : (num0 == num1 ? 0 : 1);
                                        }
                                        return flag;
                                    }
                                });
                                // 体检项目名称结束
                                detailAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On code "501" a new access code is requested; other failures show
                            // messageOut only when it is not blank.
                            if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {//失效访问码
                                getCaptcha();
                            } else {
                                String errorMsg = JsonUtils.getString(jsonObject, "messageOut");
                                if (StringUtils2.isNotBlank(errorMsg)) {
                                    alertMyDialog(errorMsg);
                                }
                            }
                        }
                        break;
                }
            }
            // Runs for every reply, whatever its code or request code.
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.physical_examination_detail);
        // These three extras must be read before queryPackageDetail runs, because the request body
        // uses packageCode.
        packageCode = getIntent().getStringExtra("packageCode");
        packageMarriage = getIntent().getStringExtra("packageMarriage");
        packagePregnant = getIntent().getStringExtra("packagePregnant");
        setTitle("体检套餐");
        initViews();
        queryPackageDetail();
    }

    /**
     * 初始化View..
     */
    private void initViews() {
        packageNameView = (TextView) findViewById(R.id.tv_package_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        introductionView = (TextView) findViewById(R.id.tv_introudition);
        introductionFullView = (TextView) findViewById(R.id.tv_introudition_show_all);
        introductionToggle = (ImageView) findViewById(R.id.iv_introudition);
        fitPeopleView = (TextView) findViewById(R.id.tv_fit_people);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        noticeFullView = (TextView) findViewById(R.id.tv_notice_show_all);
        noticeToggle = (ImageView) findViewById(R.id.iv_notice);
        specialNoticeView = (TextView) findViewById(R.id.tv_special_notice);
        specialNoticeFullView = (TextView) findViewById(R.id.tv_special_notice_show_all);
        specialNoticeToggle = (ImageView) findViewById(R.id.iv_special_notice);
        afterSaleServiceView = (TextView) findViewById(R.id.tv_afterSaleService);
        afterSaleServiceFullView = (TextView) findViewById(R.id.tv_afterSaleService_show_all);
        afterSaleServiceToggle = (ImageView) findViewById(R.id.iv_afterSaleService);
        buyButton = (Button) findViewById(R.id.btn_buy_physical);
        contentList = (NoScrollListView) findViewById(R.id.lv_content);

        introductionToggle.setOnClickListener(this);
        noticeToggle.setOnClickListener(this);
        specialNoticeToggle.setOnClickListener(this);
        afterSaleServiceToggle.setOnClickListener(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and added as a list header, so the header scrolls together
        // with the item rows in the same list.
        View headerView = inflater.inflate(R.layout.physical_detail_header, null);
        contentList.addHeaderView(headerView);
        // Created before any reply arrives, bound to the empty details list, which the callback
        // later fills.
        detailAdapter = new PhysicalDetailAdapter(this, details);
        contentList.setAdapter(detailAdapter);
        detailAdapter.notifyDataSetChanged();
        //点击按钮至下单界面
        buyButton = (Button) findViewById(R.id.btn_buy_physical);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the fields at tap time, so it forwards whatever the latest reply has set;
                // before a reply these are null.
                Intent intent = new Intent(PhysicalExaminationDetailsActivity.this, PhysicalExaminationOrderActivity.class);
                intent.putExtra("packageName", packageName);
                intent.putExtra("price", price);
                intent.putExtra("packageCode", packageCode);
                intent.putExtra("packageSex", packageSex);
                intent.putExtra("packageMarriage", packageMarriage);
                intent.putExtra("packagePregnant", packagePregnant);
                intent.putExtra("packageDetailMarriage", packageDetailMarriage);
                intent.putExtra("packageDetailPregnant", packageDetailPregnant);
                startActivity(intent);
            }
        });
    }

    /**
     * 请求体检数据..
     */
    private void queryPackageDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject requestJson = new JSONObject();
                // Missing preferences are sent as empty strings; packageCode is sent as read from
                // the Intent.
                requestJson.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestJson.put("hosId", AppPrefs.getString("hosId", ""));
                requestJson.put("packageCode", packageCode);
                progressDialog.show(PhysicalExaminationDetailsActivity.this, "获取数据中...", dialogCancelListener);
                // The request code comes back in the callback, and only this value is handled
                // there.
                httpRequester.sendRequest("102403", requestJson.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_CODE);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 点击事件处理
     *
     */
    @Override
    public void onClick(View v) {
        // Each arrow's tag holds its state. On the "show" value, the tap expands the section,
        // flips the tag and points the arrow up; any other tag value collapses the section and
        // resets the tag to the "show" value.
        switch (v.getId()) {
            case R.id.iv_notice:
                // This section uses the tag pair "notice_show"/"notice_hide", unlike the
                // introduction and after-sale sections, which share "show"/"hide".
                if (v.getTag().equals("notice_show")) {
                    v.setTag("notice_hide");
                    setViewVisiableBySynchronization(noticeFullView);
                    setViewGoneBySynchronization(noticeView);
                    noticeToggle.setBackgroundResource(R.drawable.ic_arrow_up_gray);
                } else {
                    v.setTag("notice_show");
                    setViewVisiableBySynchronization(noticeView);
                    setViewGoneBySynchronization(noticeFullView);
                    noticeToggle.setBackgroundResource(R.drawable.ic_arrow_down_gray);
                }
                break;
            case R.id.iv_introudition:
                // Expanding makes the full text visible and hides the short view; collapsing
                // reverses this, and the arrow image follows the state.
                if (v.getTag().equals("show")) {
                    v.setTag("hide");
                    setViewVisiableBySynchronization(introductionFullView);
                    setViewGoneBySynchronization(introductionView);
                    introductionToggle.setBackgroundResource(R.drawable.ic_arrow_up_gray);
                } else {
                    v.setTag("show");
                    setViewVisiableBySynchronization(introductionView);
                    setViewGoneBySynchronization(introductionFullView);
                    introductionToggle.setBackgroundResource(R.drawable.ic_arrow_down_gray);
                }
                break;
            case R.id.iv_special_notice:
                // This section uses its own tag pair "special_show"/"special_hide".
                if (v.getTag().equals("special_show")) {
                    v.setTag("special_hide");
                    setViewVisiableBySynchronization(specialNoticeFullView);
                    setViewGoneBySynchronization(specialNoticeView);
                    specialNoticeToggle.setBackgroundResource(R.drawable.ic_arrow_up_gray);
                } else {
                    v.setTag("special_show");
                    setViewVisiableBySynchronization(specialNoticeView);
                    setViewGoneBySynchronization(specialNoticeFullView);
                    specialNoticeToggle.setBackgroundResource(R.drawable.ic_arrow_down_gray);
                }
                break;
            case R.id.iv_afterSaleService:
                // Uses the same "show"/"hide" values as the introduction arrow; the two tags are
                // separate, so each section keeps its own state.
                if (v.getTag().equals("show")) {
                    v.setTag("hide");
                    setViewVisiableBySynchronization(afterSaleServiceFullView);
                    setViewGoneBySynchronization(afterSaleServiceView);
                    afterSaleServiceToggle.setBackgroundResource(R.drawable.ic_arrow_up_gray);
                } else {
                    v.setTag("show");
                    setViewVisiableBySynchronization(afterSaleServiceView);
                    setViewGoneBySynchronization(afterSaleServiceFullView);
                    afterSaleServiceToggle.setBackgroundResource(R.drawable.ic_arrow_down_gray);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 点击取消之后的回调函数
     */
    private final LoadingDialog.LoadingCallback dialogCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancels the pending request before dismissing, so the callback does not fill the
            // views after a cancel.
            httpRequester.cancelRequest();
            progressDialog.dismiss();
        }
    };
}
