/*
 * Lists the user's arrears bills page by page and opens the detail screen for a tapped bill.
 * Loading runs in two steps through one callback: loadCardList fetches the patient's cards and
 * picks the one flagged as default, then the card-list reply always triggers loadHistory, which
 * asks for page currentPage of 15 bills filtered by that card. Replies are told apart by their
 * request code, cardRequestCode or listRequestCode. Further pages are requested from onLoadMore,
 * which steps currentPage while it is below the totalPages read from the last pager, and those
 * replies are appended to records.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PaymentArrearsAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PaymentArrearsBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.PaginationListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentArrearsHistoryActivity extends BaseActivity implements PaginationListView.OnLoadMoreListener {
    private PaginationListView historyListView;
    private PaymentArrearsAdapter historyAdapter;
    private TextView emptyView;
    /**
     * Page count from the most recent pager; it starts at 0, so until a pager has been read
     * onLoadMore only reports loading as complete.
     */
    private int totalPages;
    /**
     * Rows shown by historyAdapter; cleared only when page 1 succeeds, appended to for later
     * pages, and indexed by row position in the tap handler.
     */
    private List<PaymentArrearsBean> records = new ArrayList<>();
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private static final int listRequestCode = 1;
    private static final int cardRequestCode = 2;
    /**
     * 1-based page number sent as currentPage; onLoadMore increments it before asking for the next
     * page.
     */
    private int currentPage = 1; // 默认显示第一页
    /**
     * Default card found in the card-list reply; while it is empty, loadHistory sends empty
     * strings for both card fields.
     */
    private String cardNumber;
    private String cardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_arrears_history);

        setTitle("历史缴费纪录");
        initViews();
        loadCardList();
    }

    private void initViews() {
        historyListView = (PaginationListView) findViewById(R.id.lv_payment_history);
        emptyView = (TextView) findViewById(R.id.tv_nodata);
        historyAdapter = new PaymentArrearsAdapter(this, records);

        historyListView.setAdapter(historyAdapter);
        // No empty view at first, so the placeholder does not show while loading; it is set only
        // when a list reply brings no bills.
        historyListView.setEmptyView(null);
        historyListView.setOnLoadListener(this);
        // Starts in the all-shown state; a list reply switches it off when more pages exist.
        historyListView.setIsShowAll(true);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bill id goes under "paymentArrearsBillId", the extra
                // PaymentArrearsDetailActivity reads to load that bill.
                PaymentArrearsBean record = records.get(position);
                Intent intent = new Intent(PaymentArrearsHistoryActivity.this, PaymentArrearsDetailActivity.class);
                intent.putExtra("paymentArrearsBillId", record.getBillId());
                startActivity(intent);
            }
        });
    }

    private void loadCardList() { // 查询就诊卡，之后加载缴费记录
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();

            try {
                json.put("psnId", AppPrefs.getString("psnId", ""));
                // sysCode defaults to null, and putting null into an org.json JSONObject leaves
                // the key out of the request.
                json.put("sysCode", AppPrefs.getString("sysCode", null));
                loadingDialog.show(this, "查询中...", cancelListener);
                // Tagged cardRequestCode so onResponse runs the card branch, which then starts
                // loadHistory.
                httpRequester.request("100203", json.toString(), AppPrefs.getString("token", ""), responseCallback, cardRequestCode);
            } catch (JSONException e) {
            }
        }
    }

    private void loadHistory() { // 获取就诊人缴费记录信息
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("hosId", AppPrefs.getString("hosId", ""));
                json.put("psnId", AppPrefs.getString("psnId", ""));
                json.put("idCard", AppPrefs.getString("idcard", ""));
                // The card type is sent only together with a card number; without a default card
                // both fields are empty strings.
                json.put("cardType", TextUtils.isEmpty(cardNumber) ? "" : cardType);
                json.put("cardNumber", TextUtils.isEmpty(cardNumber) ? "" : cardNumber);

                json.put("currentPage", currentPage); // 当前第几页
                // Fixed page size of 15; with currentPage it selects the slice, so page 3 covers
                // bills 31 to 45.
                json.put("pageSize", 15); // 默认每页大小 15

                loadingDialog.show(this, "获取数据中...", cancelListener);
                httpRequester.request("120104", json.toString(), AppPrefs.getString("token", ""), responseCallback, listRequestCode);
            } catch (JSONException e) {
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int code) {
            JSONObject json = JsonUtils.parseObject(response);
            if (code == listRequestCode) {
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        // Page 1 replaces the rows, so loading from the start again does not
                        // duplicate them; later pages append.
                        if(currentPage == 1) {
                            records.clear();
                        }
                        JSONObject data = JsonUtils.getJSONObject(json, "data");
                        if (data != null) {
                            // 分页
                            JSONObject pager = JsonUtils.getJSONObject(data, "pager");
                            if (pager != null) {
                                totalPages = JsonUtils.getInt(pager, "totalPages");
                                // More pages remain while currentPage is below totalPages: with
                                // totalPages 3, replies for pages 1 and 2 allow loading more and
                                // page 3 marks the list as all shown.
                                if (currentPage < totalPages) {
                                    historyListView.setIsShowAll(false);
                                } else {
                                    historyListView.setIsShowAll(true);
                                }
                            }

                            JSONArray overdueBillArray = JsonUtils.getJSONArray(data, "tbpOverdueBillList");
                            if (overdueBillArray != null && overdueBillArray.length() > 0) {

                                for (int i = 0; i < overdueBillArray.length(); i++) {
                                    JSONObject jsonObject = JsonUtils.getJSONObject(overdueBillArray, i);

                                    if (jsonObject != null) {
                                        PaymentArrearsBean historyRecord = new PaymentArrearsBean();

                                        // Money fields are read as doubles and narrowed to float
                                        // for the bean.
                                        historyRecord.setAmountToPay((float) JsonUtils.getDouble(jsonObject, "amountToPay")); // 金额
                                        historyRecord.setBillCost((float) JsonUtils.getDouble(jsonObject, "billCost")); // 账单费用
                                        historyRecord.setBillDateTime(JsonUtils.getString(jsonObject, "billDateTime")); // 账单时间
                                        historyRecord.setBillId(JsonUtils.getString(jsonObject, "billId")); // 账单id
                                        historyRecord.setBillOrgCode(JsonUtils.getString(jsonObject, "billOrgCode")); // 账单机构编码
                                        historyRecord.setBillOrgName(JsonUtils.getString(jsonObject, "billOrgName")); // 账单机构
                                        historyRecord.setLateFee((float) JsonUtils.getDouble(jsonObject, "lateFee")); // 滞纳金

                                        records.add(historyRecord);
                                    }
                                }
                                historyAdapter.notifyDataSetChanged();
                            } else {
                                // A missing or empty bill array shows the no-data view, and the
                                // adapter is not refreshed.
                                historyListView.setEmptyView(emptyView);
                            }
                        } else {
                            historyListView.setEmptyView(emptyView);
                        }
                    } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                        getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(json, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) {
                            alertMyDialog(messageOut);
                        }
                    }
                }
            } else if (code == cardRequestCode) {
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(json, "data");
                    if (data != null) {
                        JSONArray cardList = JsonUtils.getJSONArray(data, "cardList");
                        if (cardList != null && cardList.length() > 0) {
                            for (int i = 0; i < cardList.length(); i++) {
                                try {
                                    JSONObject jsonObject = cardList.getJSONObject(i);
                                    String defaultFlag = JsonUtils.getString(jsonObject, "defaultFlag");
                                    // Only cards with defaultFlag "1" are taken; if several are
                                    // flagged the last one wins, and if none is, the card fields
                                    // keep their previous values.
                                    if (defaultFlag != null && defaultFlag.equals("1")) {
                                        cardNumber = JsonUtils.getString(jsonObject, "cardNumber");
                                        cardType = JsonUtils.getString(jsonObject, "cardType");
                                    }
                                } catch (JSONException e) {
                                    // A malformed entry is logged and the loop goes on with the
                                    // next card.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    getCaptcha();
                } else {
                    String messageOut = JsonUtils.getString(json, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        // A card failure without a message still shows a generic retry dialog,
                        // whereas the list branch stays silent in that case.
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
                // Called after every card reply, success or not, so bills are requested even when
                // no default card was found, with empty card fields.
                loadHistory(); // 获取就诊人缴费记录信息
            }
            loadingDialog.dismiss(); //关闭进度条
        }
    };

    private final LoadingDialog.LoadingCallback cancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpRequester.cancel(); // 取消网络请求
            loadingDialog.dismiss();
        }
    };

    @Override
    public void onLoadMore() {
        // With totalPages 4 and currentPage 2, the page becomes 3 and is fetched; once page 4 is
        // reached the list is told loading is complete instead.
        if(currentPage < totalPages) {
            currentPage++;
            loadHistory();  // 获取就诊人缴费记录信息
        } else {
            historyListView.loadComplete();
        }
    }
}
