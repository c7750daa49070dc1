/*
 * Shows a patient's hospitalisation charges: a prepaid-deposit summary and three paginated bill
 * lists (daily expense, total and reminder), each grouped by month with day rows in an expandable
 * list. onCreate reads the patient and card identity from the launching intent, builds the views
 * and asks for a notice text. In initViews, a per-hospital preference decides which tabs are
 * visible and which is checked, and checking a tab fires the listener that sends that tab's
 * request. All three requests report to one shared callback that routes on the request flag.
 * Bill-list replies fill the parallel monthBeans/dayBeans lists, while currentPage, totalPages and
 * lastDate carry the paging state between onLoadMore calls.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.HospitalizationBillListAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HospitalizationBillDayBean;
import com.drarodor.cloud2.activity.bean.HospitalizationBillMonthBean;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.PaginationExpandListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's load listener so that scrolling to the end of the expandable list calls
 * onLoadMore, which asks for the next page while the server reports more pages.
 */
public class HospitalizationBillListActivity extends BaseActivity implements PaginationExpandListView.OnLoadListener {
    
    /**
     * The three request flags are passed with each send and come back to responseCallback, which
     * branches on them; they must stay distinct or replies would be parsed by the wrong branch.
     */
    private final static int REQUEST_BILL_NOTICE = 0x76; // 获取预交金提示
    private final static int REQUEST_CHARGE_INFO = 0x77; // 预交金查询
    private final static int REQUEST_BILL_LIST = 0x78;  //获取住院清单
    
    /**
     * Static, so one requester is shared by every instance of this screen; only the notice request
     * uses it, while the other two requests go through httpRequester.
     */
    protected static HttpRequester requestClient = new HttpRequester();
    
    private PaginationExpandListView billListView;
    private TextView patientNameText, departNameText, hospitalNameText, checkInDateText, chargeNoticeText, searchDateText, payTypeText, chargeMoneyText,chargeLeftMoneyText,creditMoneyText;
    private TextView noDataText,chargeNoDataText;
    private Button gotoChargeButton;
    private View chargeLayout,billLayout,chargeContentView,creditLayout;
    private RadioGroup billTypeGroup;
    private RadioButton dailyExpenseRadioButton,totalListRadioButton,chargeRadioButton,reminderRadioButton;

    /**
     * Set by the tab listener before each bill request and shown in the loading dialog, so it
     * always matches the tab that started the request.
     */
    private String loadingMessage = "";
    /**
     * One-based page index sent with each bill request; reset to 1 on every tab change or date
     * pick, which also makes the next reply clear the lists instead of appending.
     */
    private int currentPage = 1;
    /**
     * Page count taken from the last reply's pager; starts at 1 so onLoadMore does nothing before
     * the first reply arrives.
     */
    private int totalPages = 1;
    private String patientName,hosId,billType;
    /**
     * lastDate is a cursor returned by the server with each page and sent back with the next one;
     * it is emptied whenever paging restarts. chargeNotice stays null until the notice reply
     * arrives.
     */
    private String chargeNotice, lastDate = "";

    /**
     * monthBeans and dayBeans are index-aligned: dayBeans.get(i) holds the day rows of
     * monthBeans.get(i), and both the adapter and the child-click handler look them up by that
     * shared group index.
     */
    private List<HospitalizationBillMonthBean> monthBeans = new ArrayList<>();
    private List<List<HospitalizationBillDayBean>> dayBeans = new ArrayList<>();

    /**
     * Rebuilt on every first-page reply, because the bill type is fixed when the adapter is
     * constructed.
     */
    private HospitalizationBillListAdapter adapter;

    /**
     * Order matters here: the card and identity extras must be read before initViews, because
     * checking the first tab inside initViews already sends a request that uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hospitalization_list);


        cardNumber = getIntent().getStringExtra("hospitalizationBillCardNum");
        cardType = getIntent().getStringExtra("hospitalizationBillCardType");
        patientName = getIntent().getStringExtra("userName");
        idCard = getIntent().getStringExtra("idCard");

        // Type-three configurations take the hospital from the intent; others use the stored
        // hospital, with an empty string when none is stored.
        if(AppConfig.isTypeThree()){
        	hosId = getIntent().getStringExtra("hosId");
        }else{
        	hosId = AppPrefs.getString("hosId","");
        }

        setTitle("住院清单");
        initViews();

        // The notice reply only fills chargeNoticeText and chargeNotice, which is later passed to
        // the charge screen; it runs in parallel with the first tab's request.
        requestBillNotice();
    }

    
	/**
	 * Binds the views, registers the tab listener before any tab is checked, then checks the start
	 * tab so the listener sends the first request, and finally attaches the adapter and the paging
	 * listener.
	 */
	private void initViews(){

    	dateImageView = (ImageView) findViewById(R.id.iv_img);
        creditLayout = findViewById(R.id.credit_layout);
        chargeMoneyText = (TextView) findViewById(R.id.charge_money);
        chargeLeftMoneyText = (TextView) findViewById(R.id.charge_left_money);
        creditMoneyText = (TextView) findViewById(R.id.credit_money);
        patientNameText = (TextView) findViewById(R.id.patient_name);
        departNameText = (TextView) findViewById(R.id.depart_name);
        hospitalNameText = (TextView) findViewById(R.id.hospital_name);
        checkInDateText = (TextView) findViewById(R.id.check_in_date);
        searchDateText = (TextView) findViewById(R.id.search_date);
        payTypeText = (TextView) findViewById(R.id.pay_type);
        chargeNoticeText = (TextView) findViewById(R.id.charge_notice);
        payTypeText = (TextView) findViewById(R.id.pay_type);
        gotoChargeButton = (Button) findViewById(R.id.goto_charge);
        chargeLayout = findViewById(R.id.charge_layout);
        billLayout = findViewById(R.id.bill_layout);
        billTypeGroup = (RadioGroup) findViewById(R.id.rg_hospitalization_bill_type);
        dailyExpenseRadioButton = (RadioButton) findViewById(R.id.rb_daily_expense_list);
        chargeRadioButton = (RadioButton) findViewById(R.id.charge_radio_button);
        totalListRadioButton = (RadioButton) findViewById(R.id.rb_total_list);
        reminderRadioButton = (RadioButton) findViewById(R.id.rb_reminder_list);
        
        noDataText = (TextView) findViewById(R.id.tv_nodata);
        chargeContentView = findViewById(R.id.charge_content);
        chargeNoDataText = (TextView) findViewById(R.id.charge_nodata);
        billListView = (PaginationExpandListView) findViewById(R.id.elv_hospitalization_bill);
        
        // The calendar is enabled only when this per-hospital value is "0"; with the default "1"
        // the icon gets no image or click handler and currentDate stays null. The value is looked
        // up under the stored hosId, not the hosId field.
        String flag = AppPrefs.getScopedString("IF_SHOW_INHOSPITAL_CALENDAR", AppPrefs.getString("hosId", ""), "1");
        if ("0".equals(flag)) {
            // currentDate is the upper bound for the picker and its fallback start date, kept in
            // the same slash format as selectedDate so the two can be compared as strings.
            currentDate = DateUtils.formatNowLocal(DateUtils.slashDateFormat);
            dateImageView.setImageResource(R.drawable.date);
            dateImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker("请选择日期");
                }
            });
        }
        
        // Every tab change restarts paging and swaps between the charge panel and the bill panel;
        // each bill tab also sets billType, which requestBillList sends as costType and the
        // child-click handler uses to pick a detail screen.
        billTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                currentPage = 1;
                totalPages = 1;
                lastDate = "";

                switch (checkedId) {
                    case R.id.charge_radio_button:
                        loadingMessage = "获取预交金信息中...";
                        noDataText.setText("未查询到您的住院及预交金信息！");
                        billLayout.setVisibility(View.GONE);
                        chargeLayout.setVisibility(View.VISIBLE);
                        requestChargeInfo();
                        break;
                    case R.id.rb_daily_expense_list:
                        billType = CommonCodes.BillKind.DAILY_EXPENSE_BILL.getCode();
                        loadingMessage = "获取日费用单中...";
                        noDataText.setText("您暂无日费用清单信息");
                        billLayout.setVisibility(View.VISIBLE);
                        chargeLayout.setVisibility(View.GONE);
                        // Only the daily tab shows the date icon and only the reminder tab hides
                        // it; the total tab leaves it as the previous tab set it.
                        dateImageView.setVisibility(View.VISIBLE);
                        requestBillList();
                        break;
                    case R.id.rb_total_list:
                        billType = CommonCodes.BillKind.TOTAL_BILL.getCode();
                        loadingMessage = "获取总计清单中...";
                        noDataText.setText("您暂无总计清单信息");
                        billLayout.setVisibility(View.VISIBLE);
                        chargeLayout.setVisibility(View.GONE);
                        requestBillList();
                        break;
                    case R.id.rb_reminder_list:
                        billType = CommonCodes.BillKind.REMINDER_BILL.getCode();
                        loadingMessage = "获取催款单中...";
                        noDataText.setText("您暂无催款单数据信息");
                        billLayout.setVisibility(View.VISIBLE);
                        chargeLayout.setVisibility(View.GONE);
                        dateImageView.setVisibility(View.GONE);
                        requestBillList();
                        break;
                }
                
                // Both the list and the empty text are hidden until the reply decides which to
                // show, so rows from the previous tab are not left on screen.
                billListView.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
            }
        });
        
        // A per-hospital string of tab codes, checked by substring; when it is blank, the else
        // branch falls back to a fixed tab set chosen by configuration type.
        String tabDis = AppPrefs.getScopedString("HOSPITAL_TAB_DIS", hosId, "");
        // Each contains check below shows or hides one tab; the charge code also decides which
        // panel is visible before any tab is checked.
        if(StringUtils2.isNotBlank(tabDis) ){
        	if(tabDis.contains(CommonCodes.BillType.CHARGE.getCode())){
        		chargeRadioButton.setVisibility(View.VISIBLE);
        		billLayout.setVisibility(View.GONE);
        		chargeLayout.setVisibility(View.VISIBLE);
        	}else{
        		chargeRadioButton.setVisibility(View.GONE);
        		billLayout.setVisibility(View.VISIBLE);
        		chargeLayout.setVisibility(View.GONE);
        	}
            if(tabDis.contains(CommonCodes.BillType.DAILY_EXPENSE_BILL.getCode())){
           		dailyExpenseRadioButton.setVisibility(View.VISIBLE);
            }else{
           		dailyExpenseRadioButton.setVisibility(View.GONE);
            }
            if(tabDis.contains(CommonCodes.BillType.TOTAL_EXPENSE_BILL.getCode())){
           		totalListRadioButton.setVisibility(View.VISIBLE);
            }else{
           		totalListRadioButton.setVisibility(View.GONE);
            }
            if(tabDis.contains(CommonCodes.BillType.REMINDER_BILL.getCode())){
           		reminderRadioButton.setVisibility(View.VISIBLE);
            }else{
           		reminderRadioButton.setVisibility(View.GONE);
            }
            
            // 只有一个标签可见时隐藏整个标签栏
            if(tabDis.contains(CommonCodes.BillType.CHARGE.getCode())){
            	((RadioButton) billTypeGroup.getChildAt(0)).setChecked(true);
            	// The start tab is the first present code in the order charge, daily, total,
            	// reminder, and child indexes 0 to 3 are paired with those tabs in that order, so
            	// the layout must keep them in that order. When the chosen tab is the only one
            	// present, the whole tab bar is hidden.
            	if (!tabDis.contains(CommonCodes.BillType.DAILY_EXPENSE_BILL.getCode()) && !tabDis.contains(CommonCodes.BillType.TOTAL_EXPENSE_BILL.getCode()) && !tabDis.contains(CommonCodes.BillType.REMINDER_BILL.getCode())) {
            		billTypeGroup.setVisibility(View.GONE);
                }
            }else if(tabDis.contains(CommonCodes.BillType.DAILY_EXPENSE_BILL.getCode())){
            	((RadioButton) billTypeGroup.getChildAt(1)).setChecked(true);
            	if (!tabDis.contains(CommonCodes.BillType.TOTAL_EXPENSE_BILL.getCode()) && !tabDis.contains(CommonCodes.BillType.CHARGE.getCode()) && !tabDis.contains(CommonCodes.BillType.REMINDER_BILL.getCode())) {
            		billTypeGroup.setVisibility(View.GONE);
                }
            }else if(tabDis.contains(CommonCodes.BillType.TOTAL_EXPENSE_BILL.getCode())){
            	((RadioButton) billTypeGroup.getChildAt(2)).setChecked(true);
            	if (!tabDis.contains(CommonCodes.BillType.DAILY_EXPENSE_BILL.getCode()) && !tabDis.contains(CommonCodes.BillType.CHARGE.getCode()) && !tabDis.contains(CommonCodes.BillType.REMINDER_BILL.getCode())) {
            		billTypeGroup.setVisibility(View.GONE);
                }
            }else if(tabDis.contains(CommonCodes.BillType.REMINDER_BILL.getCode())){
            	((RadioButton) billTypeGroup.getChildAt(3)).setChecked(true);
            	if (!tabDis.contains(CommonCodes.BillType.DAILY_EXPENSE_BILL.getCode()) && !tabDis.contains(CommonCodes.BillType.CHARGE.getCode()) && !tabDis.contains(CommonCodes.BillType.TOTAL_EXPENSE_BILL.getCode())) {
            		billTypeGroup.setVisibility(View.GONE);
                }
            }
        }else{

            // With no tab setting, type-three starts on the daily tab with daily and total
            // visible; other configurations start on child 0 with daily and reminder visible, and
            // the charge button's visibility is left as the layout sets it.
            if (AppConfig.isTypeThree()) {
                //只要日费用清单和总计清单
                dailyExpenseRadioButton.setVisibility(View.VISIBLE);
                totalListRadioButton.setVisibility(View.VISIBLE);
                reminderRadioButton.setVisibility(View.GONE);
                ((RadioButton) billTypeGroup.getChildAt(1)).setChecked(true);
            }else {
                dailyExpenseRadioButton.setVisibility(View.VISIBLE);
                totalListRadioButton.setVisibility(View.GONE);
                reminderRadioButton.setVisibility(View.VISIBLE);
                ((RadioButton) billTypeGroup.getChildAt(0)).setChecked(true);
            }
        }
        
        // billType here is whatever the listener set for the start tab, and stays null when the
        // charge tab was checked; the first bill reply replaces this adapter anyway.
        adapter = new HospitalizationBillListAdapter(HospitalizationBillListActivity.this, monthBeans, dayBeans, billType);
        billListView.setAdapter(adapter);
        billListView.setOnLoadListener(this);
        // Starts in the show-all state; a reply with more pages switches it off so the list offers
        // loading more.
        billListView.setIsShowAll(true);

        // The charge screen is started for a result under request code 0x88, which
        // onActivityResult matches; chargeNotice is null if the notice reply has not arrived yet.
        gotoChargeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HospitalizationBillListActivity.this, ChargeActivity.class);
                intent.putExtra("chargeNotice", chargeNotice);
                startActivityForResult(intent, 0x88);
            }
        });
        
        
    }

    /**
     * Example: with totalPages 3, calls move currentPage from 1 to 2 and then to 3, each sending a
     * request; after that, every call only ends the list's loading state.
     */
    @Override
    public void onLoadMore() {
        if (currentPage < totalPages) {
            currentPage++;
            requestBillList();
        } else {
            billListView.loadComplete();
        }
    }

    /**
     * A 0x99 result from the charge screen switches to the charge tab and reloads the deposit
     * data. The explicit request is needed because check on an already checked tab does not fire
     * the listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x88 && resultCode == 0x99) {
            billTypeGroup.check(R.id.charge_radio_button);
            requestChargeInfo();
        }
    }

    /**
     * dateImageView is bound in initViews; selectedDate is null until the user confirms a date and
     * is not cleared on tab changes, so it keeps filtering later daily-bill requests.
     */
    private ImageView dateImageView;
    private String selectedDate, currentDate;
    private String cardNumber, idCard,cardType;

    /**
     * Reachable only when the calendar preference enabled the icon, so currentDate is set here.
     * The dialog opens on the last chosen date, or on today when none has been chosen.
     */
    private void showDatePicker(String title) {
        Date date = TextUtils.isEmpty(selectedDate) ? DateUtils.parseDate(currentDate, DateUtils.slashDateFormat) : DateUtils.parseDate(selectedDate, DateUtils.slashDateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The date-set listener is left empty because the positive button is replaced below, and
        // the values are read from the dialog's picker when that button is pressed.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(HospitalizationBillListActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        }, year, month, day);
        datePickerDialog.setTitle(title);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            	int month = datePickerDialog.getDatePicker().getMonth();
            	int day = datePickerDialog.getDatePicker().getDayOfMonth();
            	int year = datePickerDialog.getDatePicker().getYear();
            	
                String monthStr = "", dayStr = "";
                // DatePicker months are zero-based, so index 8 becomes "09" and index 9 becomes
                // "10"; days are one-based and padded below 10, so 5 becomes "05".
                if (month < 9) {
                    monthStr = "0" + (month + 1);
                } else {
                    monthStr = "" + (month + 1);
                }
                if (day < 10) {
                    dayStr = "0" + day;
                } else {
                    dayStr = "" + day;
                }
                selectedDate = year + "/" + monthStr + "/" + dayStr;
                
                // Both strings are zero-padded year/month/day, so a string comparison orders them
                // like dates; a later date only shows a toast and leaves paging untouched, while
                // an allowed date restarts at page 1.
                if(selectedDate.compareTo(currentDate)>0){
                	Toast.makeText(HospitalizationBillListActivity.this, "选择日期不能大于当前日期", Toast.LENGTH_LONG).show();
                }else {
                    currentPage = 1;
                    totalPages = 1;
                    lastDate = "";
                    requestBillList();
                }
            }
        });
        datePickerDialog.show();
    }

    /**
     * 住院清单
     */
    private void requestBillList() {
        // Sends one page of the current bill type; without a network it only shows a toast, so no
        // loading dialog opens and the paging state is left unchanged.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject param = new JSONObject();
                param.put("sysCode", AppPrefs.getString("sysCode",""));
                // A blank hosId is sent as an empty string, so the key is always present.
                if (StringUtils2.isNotBlank(hosId)) {
                    param.put("hosId", hosId);
                }else {
                    param.put("hosId", "");
                }
                param.put("source", "2");
                param.put("psnId", AppPrefs.getString("psnId",""));
                param.put("idCard", idCard);
                param.put("patName", patientName);
                param.put("cardNumber", TextUtils.isEmpty(cardNumber) ? "" : cardNumber);
                // A missing card type falls back to the no-card code, and a missing card number is
                // sent as an empty string.
                param.put("cardType", TextUtils.isEmpty(cardType) ? CommonCodes.CardType.NO_CARD.getCode() : cardType);
                param.put("costType", billType);
                // Each page holds 15 entries; currentPage and lastDate together tell the server
                // where to continue.
                param.put("pageSize", "15");
                param.put("currentPage", currentPage);
                param.put("lastDate", lastDate);
                // The chosen day filters only daily-expense requests; total and reminder requests
                // ignore it.
                if (!TextUtils.isEmpty(selectedDate) && CommonCodes.BillKind.DAILY_EXPENSE_BILL.getCode().equals(billType)) {
                    param.put("costDay", selectedDate);
                }

                // The dialog's cancel callback cancels httpRequester, the same requester used on
                // the next line.
                loadingDialog.show(HospitalizationBillListActivity.this, loadingMessage, loadingCallback);
                httpRequester.send("102201", param.toString(), AppPrefs.getString("token",""),responseCallback, REQUEST_BILL_LIST);

            } catch (JSONException e) {
            }
        }

    }
    
    /**
     * Fills the deposit panel from the result object. Empty amount fields leave the earlier text
     * in place, an empty credit limit hides the credit row, and the text fields are set as
     * returned, even when empty.
     */
    private void bindChargeInfo(JSONObject chargeInfo){
        String balance = JsonUtils.getString(chargeInfo, "balance"); //余额
        String costTypeName = JsonUtils.getString(chargeInfo, "costTypeName");//类别（哪种类型）
        String prepaidPayment = JsonUtils.getString(chargeInfo, "prepaidPayment");//预交金（已交）
        String deptName = JsonUtils.getString(chargeInfo, "deptName");//科室名称
        String hosName = JsonUtils.getString(chargeInfo, "hosName");//医院名称
        String inpCreditLimit = JsonUtils.getString(chargeInfo, "inpCreditLimit");
        String hospitalDate = JsonUtils.getString(chargeInfo, "hospitalDate");//入院时间
        String queryDate = JsonUtils.getString(chargeInfo, "queryDate");//查询时间
        if(!TextUtils.isEmpty(prepaidPayment)){
        	chargeMoneyText.setText(prepaidPayment + "元");
        }
        if(!TextUtils.isEmpty(balance)){
        	chargeLeftMoneyText.setText(balance + "元");
        }
        if (!TextUtils.isEmpty(inpCreditLimit)) {
            creditMoneyText.setText(inpCreditLimit + "元");
        }else {
            creditLayout.setVisibility(View.GONE);
        }
        patientNameText.setText(patientName);
        departNameText.setText(deptName);
        hospitalNameText.setText(hosName);
        checkInDateText.setText(hospitalDate);
        searchDateText.setText(queryDate);
        payTypeText.setText(costTypeName);
    }
    
    /**
     * Asks for the deposit summary as of today, as a single page of one entry; the content panel
     * is hidden first and shown again only when the reply holds a result object.
     */
    private void requestChargeInfo() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        }else {
	            // The day is formatted as year/month/day with slashes, like the dates used by the
	            // bill requests.
	            Date date = new Date();
	            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
	            String costDay = df.format(date);
	            try {
	                chargeContentView.setVisibility(View.GONE);
	                JSONObject jsonObject = new JSONObject();
	                jsonObject.put("sysCode", AppPrefs.getString("sysCode",""));
	                jsonObject.put("hosId", hosId);
	                jsonObject.put("idCard", idCard);
	                jsonObject.put("patName", patientName);
	                jsonObject.put("costDay", costDay);
	                // The card number is sent under the hospitalId key here, unlike the bill
	                // request, which sends it as cardNumber.
	                jsonObject.put("hospitalId", cardNumber);
	                jsonObject.put("pageSize", 1);
                    jsonObject.put("currentPage", 1);
                    jsonObject.put("lastDate", "");
	                jsonObject.put("costType", "3");
	                loadingDialog.show(HospitalizationBillListActivity.this, "获取预交金信息中...", loadingCallback);
	                    httpRequester.send("102202", jsonObject.toString(), AppPrefs.getString("token",""), responseCallback,REQUEST_CHARGE_INFO);
	
	            } catch (JSONException e) {
	            	
	            }
        }
    }

    /**
     * Fetches the text shown above the charge button; it runs without a loading dialog and goes
     * through the static requestClient.
     */
    private void requestBillNotice() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        }else {
            try {
                JSONObject jsonObject = new JSONObject();
                // Uses the stored hospital id even when the hosId field came from the intent.
                jsonObject.put("hosId", AppPrefs.getString("hosId",""));
                jsonObject.put("psnId", AppPrefs.getString("psnId",""));
                jsonObject.put("typeFlag", "17");
                requestClient.send("10040401", jsonObject.toString(), AppPrefs.getString("token",""),responseCallback, REQUEST_BILL_NOTICE);
            } catch (JSONException e) {
            }
        }
    }

    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * One callback serves all three requests and dispatches on requestFlag; whatever the branch,
     * the loading dialog is dismissed at the end.
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseString, int requestFlag) {
            JSONObject resultObject = JsonUtils.parseObject(responseString);
            // Bill-list branch: code "0" merges the page into the lists, code "501" calls
            // getCaptcha, and any other code shows the empty text.
            if (REQUEST_BILL_LIST == requestFlag) {
                if (resultObject != null) {
                    String code = JsonUtils.getString(resultObject, "code");
                    if ("0".equals(code)) {

                        // A first page replaces the data, while later pages append to it, so a tab
                        // change or date pick must reset currentPage to 1 first.
                        if (currentPage == 1) {
                            monthBeans.clear();
                            dayBeans.clear();
                        }

                        JSONObject dataObject = JsonUtils.getObject(resultObject, "data");
                        if (dataObject != null) {
                            JSONObject pagerObject = JsonUtils.getObject(dataObject, "pager");
                            if (pagerObject != null) {
                                // Example: totalPages 3 on page 1 turns show-all off so more can
                                // load; once currentPage reaches 3, show-all is turned back on.
                                totalPages = JsonUtils.getInt(pagerObject, "totalPages");

                                if (currentPage < totalPages) {
                                    billListView.setIsShowAll(false);
                                } else {
                                    billListView.setIsShowAll(true);
                                }
                            }

                            JSONObject resultObj = JsonUtils.getObject(dataObject, "result");
                            if (resultObj != null) {
                                // Stored for the next page's request; when a reply carries no
                                // result object, the previous cursor is kept.
                                lastDate = JsonUtils.getString(resultObj, "lastDate");
                                JSONArray monthListArray = JsonUtils.getArray(resultObj, "monthList");
                                if (monthListArray != null && monthListArray.length() > 0) {
                                    for (int i = 0; i < monthListArray.length(); i++) {
                                        JSONObject monthObject = JsonUtils.getObjectAt(monthListArray, i);
                                        // Null month entries are skipped entirely, but a kept
                                        // month always gets a day list, empty if it has no days,
                                        // so the two lists stay the same length.
                                        if (monthObject != null) {
                                            HospitalizationBillMonthBean monthBean = new HospitalizationBillMonthBean();
                                            monthBean.setMonth(JsonUtils.getString(monthObject, "month"));
                                            monthBean.setHosId(JsonUtils.getString(monthObject, "hosId"));
                                            monthBean.setHosName(JsonUtils.getString(monthObject, "hosName"));
                                            monthBeans.add(monthBean);
                                            JSONArray dayListArray = JsonUtils.getArray(monthObject, "dayList");
                                            List<HospitalizationBillDayBean> dayBeanList = new ArrayList<HospitalizationBillDayBean>();
                                            if (dayListArray != null && dayListArray.length() > 0) {
                                                for (int j = 0; j < dayListArray.length(); j++) {
                                                    JSONObject dayObject = JsonUtils.getObjectAt(dayListArray, j);
                                                    if (dayObject != null) {
                                                        HospitalizationBillDayBean dayBean = new HospitalizationBillDayBean();
                                                        dayBean.setDay(JsonUtils.getString(dayObject, "day"));
                                                        dayBean.setCost(JsonUtils.getString(dayObject, "cost"));
                                                        dayBeanList.add(dayBean);
                                                    }
                                                }
                                            }
                                            dayBeans.add(dayBeanList);
                                        }
                                    }
                                }
                            }
                        }

                        // Later pages refresh the existing adapter and end the list's loading
                        // state; a first page gets a new adapter so that it uses the current
                        // billType.
                        if (currentPage != 1) {
                            adapter.notifyDataSetChanged();
                            billListView.loadComplete();
                        } else {
                            adapter = new HospitalizationBillListAdapter(HospitalizationBillListActivity.this, monthBeans, dayBeans, billType);
                            billListView.setAdapter(adapter);
                        }

                        // Emptiness is judged only by the first month's day list, so a reply whose
                        // first month has no days shows the empty text even when later months have
                        // rows.
                        if (monthBeans != null && dayBeans != null && monthBeans.size() > 0 && dayBeans.size() > 0 && dayBeans.get(0) != null && dayBeans.get(0).size() > 0) {
                            noDataText.setVisibility(View.GONE);
                            billListView.setVisibility(View.VISIBLE);
                            // Every month group is expanded, so all day rows are shown without a
                            // tap.
                            for (int i = 0; i < monthBeans.size(); i++) {
                                billListView.expandGroup(i);
                            }

                            // Re-registered on each reply that has rows. The handler reads the
                            // clicked day and its month's hospital, and opens the detail screen
                            // that matches billType.
                            billListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                @Override
                                public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long l) {
                                    String day = dayBeans.get(group).get(child).getDay();
                                    HospitalizationBillMonthBean monthBean = monthBeans.get(group);
                                    String hosId = monthBean.getHosId();
                                    String hosName = monthBean.getHosName();

                                    if (StringUtils2.isNotBlank(billType) && billType.equals(CommonCodes.BillKind.DAILY_EXPENSE_BILL.getCode())) { //日费用单
                                        Intent intent = new Intent(HospitalizationBillListActivity.this, HospitalizationBillDetailActivity.class);
                                        intent.putExtra("costDay",day);
                                        intent.putExtra("hosId",hosId);
                                        intent.putExtra("hospitalizationBillCardNum", cardNumber);
                                        intent.putExtra("hospitalizationBillCardType", cardType);
                                        intent.putExtra("billDetailType", "日费用单");
                                        intent.putExtra("userName",patientName);
                                        intent.putExtra("idCard",idCard);
                                        startActivity(intent);
                                    } else if (StringUtils2.isNotBlank(billType) && billType.equals(CommonCodes.BillKind.TOTAL_BILL.getCode())) { //总计清单
                                    	// For the total bill under this system flag, the click is
                                    	// ignored and no detail screen opens.
                                    	if(AppConfig.isZljySystem()){
                                    		return false;
                                    	}

                                        Intent totalIntent = new Intent(HospitalizationBillListActivity.this, HospitalizationBillDetailActivity.class);
                                        totalIntent.putExtra("costDay",day);
                                        totalIntent.putExtra("hosId",hosId);
                                        totalIntent.putExtra("hospitalizationBillCardNum", cardNumber);
                                        totalIntent.putExtra("hospitalizationBillCardType", cardType);
                                        totalIntent.putExtra("billDetailType", "总计清单");
                                        totalIntent.putExtra("userName",patientName);
                                        totalIntent.putExtra("idCard",idCard);
                                        startActivity(totalIntent);
                                    } else if (StringUtils2.isNotBlank(billType) && billType.equals(CommonCodes.BillKind.REMINDER_BILL.getCode())) { //催款单
                                    	Intent intent = new Intent(HospitalizationBillListActivity.this, HospitalizationBillReminderDetailActivity.class);
                                        intent.putExtra("costDay",day);
                                        intent.putExtra("hosId",hosId);
                                        intent.putExtra("hospitalizationBillCardNum", cardNumber);
                                        intent.putExtra("hospitalizationBillCardType", cardType);
                                        intent.putExtra("userName",patientName);
                                        intent.putExtra("idCard",idCard);
                                        startActivity(intent);
                                    }
                                    // Returning false reports the click as not consumed.
                                    return false;
                                }
                            });

                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                            billListView.setVisibility(View.GONE);
                        }
                    } else {
                        if ("501".equals(JsonUtils.getString(resultObject, "code"))) {
                            getCaptcha();
                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                            billListView.setVisibility(View.GONE);
                        }
                    }
                }
            } else if(REQUEST_CHARGE_INFO == requestFlag){
                // Charge branch: only a reply with code "0" and a nested data.result object shows
                // the panel; any other shape shows the charge empty text, and code "501" calls
                // getCaptcha instead.
                if(resultObject != null) {
                    String code = JsonUtils.getString(resultObject, "code");
                    if ("0".equals(code)) {
                        JSONObject dataObject = JsonUtils.getObject(resultObject, "data");
                        if (dataObject != null) {
                            JSONObject resultObj = JsonUtils.getObject(dataObject, "result");
                            if (resultObj != null) {
                                chargeContentView.setVisibility(View.VISIBLE);
                                chargeNoDataText.setVisibility(View.GONE);
                                bindChargeInfo(resultObj);
                            } else {
                                chargeContentView.setVisibility(View.GONE);
                                chargeNoDataText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            chargeContentView.setVisibility(View.GONE);
                            chargeNoDataText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ("501".equals(JsonUtils.getString(resultObject, "code"))) {
                            getCaptcha();
                        } else {
                            chargeContentView.setVisibility(View.GONE);
                            chargeNoDataText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if (REQUEST_BILL_NOTICE == requestFlag) {
                // Notice branch: the text is updated only for code "0" with a data object;
                // otherwise the earlier text stays.
                String code = JsonUtils.getString(resultObject, "code");
                if ("0".equals(code)) {
                    JSONObject dataObject = JsonUtils.getObject(resultObject, "data");
                    if (dataObject != null) {
                        chargeNotice = JsonUtils.getString(dataObject, "content");
                        if (chargeNotice != null) {
                            chargeNoticeText.setText(chargeNotice);
                        }
                    }
                }
            }
            // Dismissing here closes the dialog opened by the bill and charge requests once their
            // reply has been handled.
            loadingDialog.dismiss();
        }
    };

    /**
     * Used when the user cancels the loading dialog: the pending httpRequester request is
     * cancelled and the dialog closed.
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };


}
