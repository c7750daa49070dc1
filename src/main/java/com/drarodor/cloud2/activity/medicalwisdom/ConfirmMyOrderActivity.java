/*
 * Drives the screen where a patient confirms a registration or appointment before it is submitted.
 * Most values come from AppPrefs, and the chosen time slot comes from intent extras. onCreate
 * requests the registration notice. Its response triggers the default visit card query, and that
 * response calls initPage to fill the page, so the page stays mostly empty until both replies
 * arrive. When there is no network, initPage runs at once instead. The submit button leads through
 * card dialogs and a confirm dialog to submitRegistration. A single responseListener handles every
 * reply and branches on the type constant passed with each request. visitCard, totalFee,
 * timeSharingType and useVisitCard are shared between the display code and the submit request.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.personalcenter.RelativePersonActivity;
import com.drarodor.cloud2.activity.personalcenter.VisitCardListActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认挂号信息
 */
public class ConfirmMyOrderActivity extends BaseActivity implements OnClickListener {
  private TextView dateText;
  private TextView departmentText;
  private TextView doctorText;
  private TextView phoneText;
  private TextView personText;
  private TextView idCardText;
  private TextView feeText;
  private Button submitButton;
  // 预约号返回的序号
  private String numberId;
  /**
   * Set only in showDateTime when the day-parting flag is "0". submitRegistration reads it to
   * decide whether an appointmentNumber is sent, so showDateTime must run before submitting.
   */
  private String timeSharingType;
  private TextView visitingCardText;
  /**
   * onKeyDown checks this together with the APPOINMENT order type to send the back key to the
   * order list.
   */
  private boolean fromSingleRegister = false;
  private LinearLayout visitingCardLayout;
  private LinearLayout hospitalLayout;
  // 就诊卡是否必选
  private String mustCardType;
  // 是否使用就诊卡,默认不使用
  private boolean useVisitCard = false;
  private ImageView backImage;// 返回按钮
  private TextView departmentLabel;
  private TextView dateLabel;
  private TextView clinicTypeLabel;
  /**
   * Each request passes one of these four values to httpClient.request, and responseListener
   * receives it back as responseType to pick its branch.
   */
  private static final int SUBMIT_ORDER_TYPE = 1;
  private static final int NOTICE_TYPE = 2;
  private static final int QUERY_CARDS_TYPE = 3;
  private static final int LIST_CARDS_TYPE = 4;
  // 预约代码
  private String orderId;
  // 费用
  private double totalFee = 0;
  private String startTime;
  private String endTime;
  // 诊疗卡
  private VisitCardBean visitCard;
  // 预约方式
  private String orderType = AppPrefs.getString("sign", null);
  // 是否是区域医院
  private String isAreaHos;
  private String timeDesc;
  private String timePoint;
  /** 医院 */
  private TextView hosText;
  private String hosId;

  /**
   * Shown before each notice, card or submit request and dismissed at the end of every
   * responseListener call or on cancel.
   */
  private final LoadingDialog progressHelper = new LoadingDialog();
  protected HttpRequester httpClient = new HttpRequester();
  private LinearLayout cautionLayout;
  private TextView registerFeeText;
  private Button orderNumberButton;
  private LinearLayout numberLayout;
  private RelativeLayout choosePersonLayout;
  private TextView clinicTypeText;
  private WebView noticeWebView;
  private TextView changePersonText;

  /**
   * Parses each reply once and branches on responseType. In every branch, code "0" means success,
   * and code "501" calls getCaptcha. For the notice and submit branches, a null parse result skips
   * the branch body. The progress dialog is dismissed after any branch.
   */
  private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

    @Override
    public void onResponse(String response, int responseType) {
      JSONObject ob = JsonUtils.parseObject(response);
      // On success the order id is saved and RegistrationDetailActivity opens with request code
      // 22. onActivityResult forwards its results 1 and 9 to this activity's caller and finishes.
      if (responseType == SUBMIT_ORDER_TYPE) {
        if (ob != null) {
          if ("0".equals(JsonUtils.getString(ob, "code"))) {
            AppPrefs.putString("extend", "");
            StatService.onEvent(ConfirmMyOrderActivity.this, "confirmOrderSuccess", "挂号成功", 1);
            JSONObject dataOb = JsonUtils.getJsonObject(ob, "data");
            if (dataOb != null) {
              orderId = JsonUtils.getString(dataOb, "orderId");
              String resNumber = JsonUtils.getString(dataOb, "numNo");
              String takeCode = JsonUtils.getString(dataOb, "takeCode");
              String hosReturn = JsonUtils.getString(dataOb, "hosReturn");
              AppPrefs.putString("resNumber", resNumber);
              // Counts submitted records in AppPrefs. A missing value counts as 0, so the first
              // success stores 1.
              AppPrefs.putInt("patientrecordsum", AppPrefs.getInt("patientrecordsum", 0) + 1);
              Intent intent2 = new Intent(ConfirmMyOrderActivity.this, RegistrationDetailActivity.class);
              intent2.putExtra("orderId", orderId);
              intent2.putExtra("flag", "1");

              intent2.putExtra("takeCode", takeCode);
              intent2.putExtra("hosId", AppPrefs.getString("hosId", ""));
              if (StringUtils2.isNotEmpty(hosReturn)) {
                intent2.putExtra("hosReturn", hosReturn);
              }
              // This runs only if the reply has a data object. Otherwise a successful submit
              // leaves the user on this page.
              startActivityForResult(intent2, 22);
            }
          } else if ("501".equals(JsonUtils.getString(ob, "code"))) {
            StatService.onEvent(ConfirmMyOrderActivity.this, "confirmOrderFail", "挂号失败", 1);
            getCaptcha();
          } else if (JsonUtils.getString(ob, "code").equals("2")) {
            JSONObject dataOb = JsonUtils.getJsonObject(ob, "data");
            if (dataOb != null) {
              orderId = JsonUtils.getString(dataOb, "unPayforExist");
            }
            String message = JsonUtils.getString(dataOb, "messageOut");
            if (StringUtils2.isEmpty(message)) {
              message = "您尚有一笔预约单等待支付";
            }
            new AlertDialogBuilder(ConfirmMyOrderActivity.this).builder().setTitle(AppPrefs.getString("app_name", "")).setMessage(message)
                .setPositiveButton("确定", retryClickListener).setCancelable(false).show();
          } else {
            StatService.onEvent(ConfirmMyOrderActivity.this, "confirmOrderFail", "挂号失败", 1);
            String message = JsonUtils.getString(ob, "messageOut");
            if (StringUtils2.isNotEmpty(message)) {
              alertMyDialog(message);
            } else {
              alertMyDialog("网络不稳定，请稍后重试！");
            }
          }
        }
      } else if (responseType == QUERY_CARDS_TYPE) {
        // The default-card query picks the card flagged defaultFlag "1" whose hosId is empty or
        // equals this hospital. There is no break, so if several cards match, the last one wins.
        if ("0".equals(JsonUtils.getString(ob, "code"))) {
          // 获取cardList
          JSONObject dataOb = JsonUtils.getJsonObject(ob, "data");
          if (dataOb != null) {
            JSONArray cardList = JsonUtils.getJsonArray(dataOb, "cardList");
            if (cardList != null && cardList.length() > 0) {
              for (int i = 0; i < cardList.length(); i++) {
                try {
                  JSONObject carditem = cardList.getJSONObject(i);
                  String defaultFlag = JsonUtils.getString(carditem, "defaultFlag");

                  String hosId2 = JsonUtils.getString(carditem, "hosId");
                  // A card with no hosId is treated as valid for every hospital.
                  if (defaultFlag != null
                      && defaultFlag.equals("1")
                      && (TextUtils.isEmpty(hosId2) || hosId2.equals(hosId))) {
                    visitCard = new VisitCardBean(carditem);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        } else if ("501".equals(JsonUtils.getString(ob, "code"))) {
          getCaptcha();
        } else {
          String message = JsonUtils.getString(ob, "messageOut");
          if (StringUtils2.isNotEmpty(message)) {
            alertMyDialog(message);
          } else {
            alertMyDialog("网络不稳定，请稍后重试！");
          }
        }
        // initPage runs whatever the reply code, so the page is filled even when the card query
        // fails. In that case visitCard keeps its previous value.
        initPage();
      } else if (responseType == LIST_CARDS_TYPE) {
        if ("0".equals(JsonUtils.getString(ob, "code"))) {
          // Cleared first, so a successful list that holds no default card for this hospital
          // leaves no card selected. The loop below stops at the first match, unlike the
          // default-card branch.
          visitCard = null;
          JSONObject dataOb = JsonUtils.getJsonObject(ob, "data");
          if (dataOb != null) {
            JSONArray cardList = JsonUtils.getJsonArray(dataOb, "cardList");
            if (cardList != null && cardList.length() > 0) {
              for (int i = 0; i < cardList.length(); i++) {
                JSONObject carditem = JsonUtils.getArrayItem(cardList, i);
                if (carditem != null) {
                  String defaultFlag = JsonUtils.getString(carditem, "defaultFlag");

                  String hosId2 = JsonUtils.getString(carditem, "hosId");
                  if (defaultFlag != null
                      && defaultFlag.equals("1")
                      && (TextUtils.isEmpty(hosId2) || hosId2.equals(hosId))) {
                    visitCard = new VisitCardBean(carditem);
                    break;
                  }
                }
              }

            }
          }
        } else if ("501".equals(JsonUtils.getString(ob, "code"))) {
          getCaptcha();
        } else {
          String message = JsonUtils.getString(ob, "messageOut");
          alertMyDialog(message);
        }
        // Refreshes the card text after a patient change. An empty text makes the MUST check in
        // onClick ask for a card again.
        updateVisitCardText();
      } else if (responseType == NOTICE_TYPE) {
        if (ob != null) {
          if ("0".equals(JsonUtils.getString(ob, "code"))) {
            JSONObject data = JsonUtils.getJsonObject(ob, "data");
            if (data != null) {
              String content = JsonUtils.getString(data, "content");
              if (StringUtils2.isNotEmpty(content)) {
                // The notice HTML is cached in AppPrefs. It is loaded into the WebView only if it
                // is not blank after trimming. SINGLE_COLUMN layout fits it to the screen width.
                AppPrefs.putString("yuyueNotice", content);
                noticeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                if (StringUtils2.isNotEmpty(content.trim())) {
                  noticeWebView.loadDataWithBaseURL(null, content.trim(), "text/html", "utf-8", null);
                }
              }
            }
          } else if ("501".equals(JsonUtils.getString(ob, "code"))) {
            getCaptcha();
          }
        }
        // Chains the default-card query after the notice reply, whether or not the notice
        // succeeded. This keeps the order notice, then card, then initPage.
        queryDefaultVisitCard();
      }
      // Runs after every branch, including a reply whose parse result was null.
      progressHelper.dismiss();
    }
  };

  private final LoadingDialog.LoadingCallback cancelListener = new LoadingDialog.LoadingCallback() {

    @Override
    public void onCancel() {
      // Cancelling the loading dialog aborts the request in flight. responseListener is then
      // presumably not reached for it, so no follow-up query or initPage runs.
      httpClient.cancel();
      progressHelper.dismiss();
    }
  };

  private final OnClickListener retryClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      // When the scoped NEED_TO_PAY_ORDERS flag is "1", the unpaid order reported with code "2"
      // opens in RegistrationDetailActivity under request code 22. Otherwise the user is sent to
      // the order list and this screen closes.
      String needToPay = AppPrefs.getScopedString("NEED_TO_PAY_ORDERS", hosId, "");
      if (StringUtils2.isNotEmpty(needToPay) && "1".equals(needToPay)) {
        Intent intent = new Intent(ConfirmMyOrderActivity.this, RegistrationDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("flag", "1");
        intent.putExtra("hosId", AppPrefs.getString("hosId", ""));
        startActivityForResult(intent, 22);
      } else {
        Intent intent = new Intent(ConfirmMyOrderActivity.this, MyRegisterSingleActivity.class);
        startActivity(intent);
        finish();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.confirm_orderinfo);
    // 初始化
    departmentLabel = (TextView) findViewById(R.id.ed_department_text);
    dateLabel = (TextView) findViewById(R.id.et_silk_date_text);
    clinicTypeLabel = (TextView) findViewById(R.id.et_clinic_type_text);
    registerFeeText = (TextView) findViewById(R.id.tv_register_fee_str);
    // 初始化医院
    hosText = (TextView) findViewById(R.id.et_hos);

    // 就诊卡布局
    visitingCardLayout = (LinearLayout) findViewById(R.id.visiting_card_lay);
    hospitalLayout = (LinearLayout) findViewById(R.id.order_hospital);
    // 就诊卡
    visitingCardText = (TextView) findViewById(R.id.yuyue_visiting_card);
    // 就诊人
    personText = (TextView) findViewById(R.id.et_silk_person);
    // 身份证
    idCardText = (TextView) findViewById(R.id.et_idcard);
    // 科室
    departmentText = (TextView) findViewById(R.id.et_department);
    // 医生
    doctorText = (TextView) findViewById(R.id.et_doctor);
    // 手机号码
    phoneText = (TextView) findViewById(R.id.et_patientPhone);
    // 日期/班次
    dateText = (TextView) findViewById(R.id.et_silk_date);
    // 挂号费
    feeText = (TextView) findViewById(R.id.et_silk_fee);
    // 挂号须知
    noticeWebView = (WebView) findViewById(R.id.notice_info);
    // 确定预约
    submitButton = (Button) findViewById(R.id.submit_btn);
    // 号别
    clinicTypeText = (TextView) findViewById(R.id.et_clinic_type);
    cautionLayout = (LinearLayout) findViewById(R.id.caution_lay);
    orderNumberButton = (Button) findViewById(R.id.order_number);
    numberLayout = (LinearLayout) findViewById(R.id.lay_number);
    // 设置医院
    hosText.setText(AppPrefs.getString("hosAliasName", ""));
    visitingCardLayout.setOnClickListener(this);
    rightButton = (Button) findViewById(R.id.iv_backtitle);
    rightButton.setOnClickListener(this);
    backImage = (ImageView) findViewById(R.id.img_backindex);
    setViewVisiableBySynchronization(backImage);
    backImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });
    // hosId must be set before queryRegistrationNotice, because the reply handlers compare card
    // hosIds against it.
    hosId = AppPrefs.getString("hosId", "");
    queryRegistrationNotice();
    submitButton.setOnClickListener(this);
    choosePersonLayout = (RelativeLayout) findViewById(R.id.ll_choose_person);
    changePersonText = (TextView) findViewById(R.id.tv_change_person);
    // Patient switching is enabled only when the hospital-scoped IF_SHOW_RELATED value is "0". In
    // every other case the layout gets no click listener and the change hint is hidden.
    String ifShowRelated = AppPrefs.getScopedString("IF_SHOW_RELATED",
        AppPrefs.getString("hosId", ""), "");
    if (StringUtils2.isNotEmpty(ifShowRelated) && "0".equals(ifShowRelated)) {
      choosePersonLayout.setOnClickListener(this);
      setViewVisiableBySynchronization(changePersonText);
    } else {
      setViewGoneBySynchronization(changePersonText);
    }
    // Sets confirm-mode labels and title right away. initPage later overwrites the title and
    // button text once the replies arrive.
    initLabels();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  // 初始化页面信息
  private void initPage() {
    // Reset first so that repeated calls, such as one after each card query, do not add the fees
    // twice.
    totalFee = 0;
    // A hospital whose HOS_PAYOR value equals the NO code uses appointment wording, as does the
    // APPOINMENT order type. The next branch gives appointment wording only to
    // APPOINMENT_REGISTRATION in the prompt or medical-card modes, and everything else gets
    // registration wording.
    String hosPayor = AppPrefs.getScopedString("HOS_PAYOR", AppPrefs.getString("hosId", ""), "");
    if ((StringUtils2.isNotEmpty(hosPayor) && hosPayor.equals(CommonCodes.YesNoReply.NO.getCode()))
        || (StringUtils2.isNotEmpty(orderType) && orderType.equals(CommonCodes.RegistrationType.APPOINMENT.getCode()))) {
      if (AppConfig.isConfirmModeSystem()) {
        setTitle("预约确认");
        submitButton.setText("确认预约");
      } else {
        setTitle("预约信息");
        submitButton.setText("立即预约");
      }
    } else if ((AppConfig.isAppointmentPromptSystem() || AppConfig.isMedicalCardSystem())
        && StringUtils2.isNotEmpty(orderType) && orderType.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
      setTitle("预约信息");
      submitButton.setText("立即预约");
    } else {
      if (AppConfig.isConfirmModeSystem()) {
        setTitle("挂号确认");
        submitButton.setText("确认挂号");
      } else {
        setTitle("挂号信息");
        submitButton.setText("立即挂号");
      }
    }
    // Shows the card found by the default-card query. With no card, or a card without a number,
    // the text is empty.
    updateVisitCardText();

    // These slot values come from the launching intent. They must be read before the showDateTime
    // calls below, which use them.
    startTime = getIntent().getStringExtra("startTime");
    endTime = getIntent().getStringExtra("endTime");
    numberId = getIntent().getStringExtra("numberId");
    timeDesc = getIntent().getStringExtra("timeDesc");
    timePoint = getIntent().getStringExtra("timePoint");
    // 设置挂号金额显示内容
    String title = AppPrefs.getScopedString("REGISTER_AMOUNT_DISP_CONTENT", hosId, "");
    if (StringUtils2.isNotEmpty(title)) {
      registerFeeText.setText(title);
    } else {
      registerFeeText.setText("挂号金额");
    }
    // 就诊时段
    if (StringUtils2.isNotEmpty(orderType)) {
      if (orderType.equals(CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode())) {
        // For APPOINMENT_REGISTRATION, the hospital-scoped day-parting flag key depends on confirm
        // mode. The flag then chooses how detailed the time line in showDateTime is.
        String daypartType = AppConfig.isConfirmModeSystem() ? "DAY_PARTING_APPIONTMENT" : "DAY_PARTING_N_REGISTER";
        showDateTime(AppPrefs.getScopedString(daypartType, hosId, ""));
      } else if (orderType.equals(CommonCodes.RegistrationType.DAY_REGISTRATION.getCode())
          || orderType.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
        showDateTime(AppPrefs.getScopedString("DAY_PARTING_TODAY_REG", hosId, ""));
      } else if (orderType.equals(CommonCodes.RegistrationType.REALTIME_REGISTRATION.getCode())) {
        showDateTime(AppPrefs.getScopedString("DAY_PARTING_REAL_TIME_REG", hosId, ""));
      } else if (orderType.equals(CommonCodes.RegistrationType.APPOINMENT.getCode())) {
        showDateTime(AppPrefs.getScopedString("DAY_PARTING_N_REGISTER", hosId, ""));
      }
    }
    // Identity and phone are filled only for a logged-in user. submitRegistration reads idCard,
    // name and phone back from these TextViews, not from AppPrefs.
    if (isLogin()) {
      idCardText.setText(AppPrefs.getString("idcard", null));
      phoneText.setText(AppPrefs.getString("phoneNumber", null));
      personText.setText(AppPrefs.getString("name", null));
    }
    departmentText.setText(AppPrefs.getString("departName", null));
    doctorText.setText(AppPrefs.getString("doctorname", null));
    // Both fees must be numeric strings, because parseDouble throws otherwise. For example, regFee
    // "5" and fee "10.5" give totalFee 15.5, shown as "15.5 ". Fees of "15" and blank give 15.0,
    // shown as "15.0 ".
    String registrationFee = AppPrefs.getString("regFee", null);
    String treatmentFee = AppPrefs.getString("fee", "");
    if (StringUtils2.isNotEmpty(registrationFee)) {
      totalFee = Double.parseDouble(registrationFee);
    }
    if (StringUtils2.isNotEmpty(treatmentFee.trim())) {
      totalFee += Double.parseDouble(treatmentFee);
    }
    feeText.setText(totalFee + " ");

    // In confirm mode the clinic type reads schemeId followed by categorName in full-width
    // brackets. Otherwise it shows categorName, or the ordinary-clinic default when that is empty.
    if (AppConfig.isConfirmModeSystem()) {
      String schemeId = AppPrefs.getString("schemeId", "");
      String categorName = AppPrefs.getString("categorName", "");
      clinicTypeText.setText(schemeId + "（" + categorName + "）");
    } else if (StringUtils2.isNotEmpty(AppPrefs.getString("categorName", null))) {
      clinicTypeText.setText(AppPrefs.getString("categorName", null));
    } else {
      clinicTypeText.setText("普通门诊");
    }
    // 默认本人
    AppPrefs.putString("relativepsnId", AppPrefs.getString("psnId", ""));
    // Only the MUST level shows the card row here. The MAYBE level is handled when submitting,
    // through showVisitCardDialog.
    mustCardType = AppPrefs.getScopedString("HOS_MUST_CARD", hosId, "");
    if (mustCardType != null && mustCardType.equals(CommonCodes.RequirementLevel.MUST.getCode())) {
      visitingCardLayout.setVisibility(View.VISIBLE);
    } else {
      visitingCardLayout.setVisibility(View.GONE);
    }

    // The hospital row is shown only when the scoped IS_AREA_HOS value is "0".
    isAreaHos = AppPrefs.getScopedString("IS_AREA_HOS", hosId, "");
    if (StringUtils2.isNotEmpty(isAreaHos) && isAreaHos.equals("0")) {
      setViewVisiableBySynchronization(hospitalLayout);
    } else {
      setViewGoneBySynchronization(hospitalLayout);
    }
  }

  /**
   * Builds the visit time line from resDate, resTimeSign and the intent slot values. If the flag
   * is neither "0" nor "1", dateText is left unchanged and timeSharingType is not set.
   */
  private void showDateTime(String dayPartSign) {
    String dateStr = "";
    String dateStr2 = "";
    String time = AppPrefs.getString("resDate", null);
    String weekday = "";
    if (!TextUtils.isEmpty(time)) {
      weekday = DateUtils.weekdayName(time);
      // resDate must hold at least 8 characters in yyyyMMdd order, or substring throws. Characters
      // 0–3, 4–5 and 6–7 are joined with slashes as yyyy/MM/dd.
      dateStr2 = time.substring(0, 4) + "/" + time.substring(4, 6) + "/" + time.substring(6, 8);
      dateStr = dateStr + dateStr2;
    }
    String dayInterval = AppPrefs.getString("resTimeSign", null);
    // Flag "0" enables slot-level detail, chosen by the hospital's HOS_GH_TIME_SHARING_TYPE.
    if (StringUtils2.isNotEmpty(dayPartSign) && "0".equals(dayPartSign)) {
      timeSharingType = AppPrefs.getScopedString("HOS_GH_TIME_SHARING_TYPE",
          AppPrefs.getString("hosId", ""), null);
      if (StringUtils2.isNotEmpty(timeSharingType)) {
        // Type "2" is numbered slots. The slot text is timeDesc if present, otherwise
        // startTime~endTime, otherwise startTime alone. The appointment number is shown as well.
        if ("2".equals(timeSharingType)) {
          if (StringUtils2.isNotEmpty(timeDesc)) {
            dateText.setText(dateStr + "  " + StringHelper.timeSignText(dayInterval) + "  " + timeDesc);
          } else if (StringUtils2.isNotEmpty(startTime) && StringUtils2.isNotEmpty(endTime)) {
            dateText.setText(dateStr + "  " + StringHelper.timeSignText(dayInterval) + "  " + startTime
                + "~" + endTime);
          } else {
            dateText.setText(dateStr + "  " + StringHelper.timeSignText(dayInterval) + "  " + startTime);
          }
          // The same numberId is sent as appointmentNumber for type "2" in submitRegistration.
          orderNumberButton.setText(numberId);
          setViewVisiableBySynchronization(numberLayout);
        } else if ("3".equals(timeSharingType)) {
          dateText.setText(dateStr + "  " + StringHelper.timeSignText(dayInterval) + "  " + startTime + "~"
              + endTime);
          setViewGoneBySynchronization(numberLayout);
        } else {
          dateText.setText(dateStr + "  " + weekday + "  " + StringHelper.timeSignText(dayInterval));
          setViewGoneBySynchronization(numberLayout);
        }
      } else {
        dateText.setText(dateStr + "  " + weekday + "  " + StringHelper.timeSignText(dayInterval));
        setViewGoneBySynchronization(numberLayout);
      }
    } else if (StringUtils2.isNotEmpty(dayPartSign) && "1".equals(dayPartSign)) {
      dateText.setText(dateStr + "  " + weekday + "  " + StringHelper.timeSignText(dayInterval));
      setViewGoneBySynchronization(numberLayout);
    }
  }

  // 查询挂号须知
  private void queryRegistrationNotice() {
    // Without a network, initPage runs directly and both the notice and card queries are skipped.
    // Any exception while building the request is swallowed, which leaves initPage uncalled.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      // Toast
      showToast(getString(R.string.no_network));
      initPage();
    } else {
      JSONObject obj = new JSONObject();
      try {
        obj.put("sysCode", AppPrefs.getString("sysCode", ""));
        obj.put("mapType", "1");
        obj.put("typeFlag", "4");
        obj.put("hosId", AppPrefs.getString("hosId", ""));
        progressHelper.show(ConfirmMyOrderActivity.this, "正在查询中...", cancelListener);
        // The notice reply (NOTICE_TYPE) chains into queryDefaultVisitCard.
        httpClient.request("10040401", obj.toString(),
            AppPrefs.getString("token", null), responseListener, NOTICE_TYPE);

      } catch (Exception e) {
      }
    }

  }

  // 查询默认就诊卡
  private void queryDefaultVisitCard() {
    // The offline path also calls initPage, so the page fills even though the card query is
    // skipped.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      // Toast
      showToast(getString(R.string.no_network));
      initPage();
    } else {
      final JSONObject obj = new JSONObject();
      try {
        obj.put("psnId", AppPrefs.getString("psnId", ""));
        obj.put("sysCode", AppPrefs.getString("sysCode", null));
        progressHelper.show(ConfirmMyOrderActivity.this, "查询中...", cancelListener);
        // Queries the logged-in person's cards by psnId. The reply goes to the QUERY_CARDS_TYPE
        // branch, which ends in initPage.
        httpClient.request("100203",
            obj.toString(), AppPrefs.getString("token", ""), responseListener,
            QUERY_CARDS_TYPE);
      } catch (JSONException e) {

      }
    }

  }

  // 提交挂号
  public void submitRegistration() {
    // Builds the order request from AppPrefs, the TextViews and the slot fields. Name, idCard and
    // phone come from the TextViews, so a patient switched through request 70 is the one
    // submitted.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      alertMyDialog(getString(R.string.no_network));
    } else {
      final JSONObject requestMessage = new JSONObject();
      try {
        requestMessage.put("sysCode", AppPrefs.getString("sysCode", null));
        requestMessage.put("hosId", AppPrefs.getString("hosId", null));
        requestMessage.put("docId", AppPrefs.getString("docId", null));
        requestMessage.put("deptId", AppPrefs.getString("deptid", null));
        requestMessage.put("psnId", AppPrefs.getString("psnId", null));
        requestMessage.put("idCard", idCardText.getText().toString());
        requestMessage.put("name", personText.getText().toString());
        // Card fields are sent when the user chose to use a card in the MAYBE dialog or when a
        // card is mandatory. In every other case they are sent as empty strings. This branch reads
        // visitCard, so a card must have been chosen first.
        if (useVisitCard || (mustCardType != null && mustCardType.equals(CommonCodes.RequirementLevel.MUST.getCode())))
        {
          requestMessage.put("cardType", visitCard.getCardType());
          requestMessage.put("cardNumber", visitCard.getCardNum());
        } else {
          requestMessage.put("cardType", "");
          requestMessage.put("cardNumber", "");
        }

        requestMessage.put("phone", phoneText.getText().toString());
        requestMessage.put("resDate", AppPrefs.getString("resDate", null));
        // In full-time-range mode both times are sent as they are. Otherwise the fallback order is
        // start and end when both are present, then timeDesc as startTime, then empty strings.
        if (AppConfig.isFullTimeRangeSystem()) {
          requestMessage.put("startTime", startTime);
          requestMessage.put("endTime", endTime);
        } else {
          if (StringUtils2.isNotEmpty(startTime) && StringUtils2.isNotEmpty(endTime)) {
            requestMessage.put("startTime", startTime);
            requestMessage.put("endTime", endTime);
          } else {
            if (StringUtils2.isNotEmpty(timeDesc)) {
              requestMessage.put("startTime", timeDesc);
              requestMessage.put("endTime", "");
            } else {
              requestMessage.put("startTime", "");
              requestMessage.put("endTime", "");
            }
          }
        }

        // No appointmentNumber is sent when timeSharingType is unset, which happens when
        // showDateTime did not take the "0" branch.
        if (StringUtils2.isNotEmpty(timeSharingType)) {
          if ("2".equals(timeSharingType)) {
            requestMessage.put("appointmentNumber", numberId);
          } else if ("3".equals(timeSharingType)) {
            // For type "3", timePoint takes priority over numberId.
            if (StringUtils2.isNotEmpty(timePoint)) {
              requestMessage.put("appointmentNumber", timePoint);
            } else {
              requestMessage.put("appointmentNumber", numberId);
            }
          }
        }
        // Elastic-clinic orders send isFlexible "0", and every other type sends "1".
        if (orderType.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
          requestMessage.put("isFlexible", "0");
        } else {
          requestMessage.put("isFlexible", "1");
        }
        requestMessage.put("schId", AppPrefs.getString("schemeId", null));
        requestMessage.put("extend", AppPrefs.getString("extend", ""));
        requestMessage.put("ampm", AppPrefs.getString("resTimeSign", null));
        requestMessage.put("categor", AppPrefs.getString("categor", null));
        requestMessage.put("categorName", AppPrefs.getString("categorName", null));
        // The fee is sent in Java double text form, so 15 becomes "15.0".
        requestMessage.put("fee", totalFee + "");
        requestMessage.put("source", "2");
        requestMessage.put("hosName", AppPrefs.getString("hosAliasName", null));
        requestMessage.put("deptName", AppPrefs.getString("departName", null));
        requestMessage.put("docName", AppPrefs.getString("doctorname", null));
        requestMessage.put("appImei", AppPrefs.getString("deviceId", null));
        requestMessage.put("resType", orderType);
        // 产品代码
        requestMessage.put("productCode", "1");
        // The reply is handled in the SUBMIT_ORDER_TYPE branch.
        progressHelper.show(ConfirmMyOrderActivity.this, "正在提交中...", cancelListener);
        httpClient.request("100710",
            requestMessage.toString(), AppPrefs.getString("token", ""),
            responseListener, SUBMIT_ORDER_TYPE);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  // 查询就诊卡列表
  public void queryPatientList(boolean flag) {
    // No progress dialog is shown for this query. The reply goes to the LIST_CARDS_TYPE branch,
    // which reselects the default card for the queried person.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      showToast(getString(R.string.no_network));
    } else {
      JSONObject ob = new JSONObject();
      try {
        ob.put("sysCode", AppPrefs.getString("sysCode", ""));
        ob.put("selfFlag", flag ? "0" : "1"); // 查询本人还是关联人，0
        // 本人 、1
        // 关联
        ob.put("psnId", AppPrefs.getString(flag ? "psnId" : "relativepsnId", ""));
        // psnId is the user's own id when flag is true, and the stored relativepsnId otherwise.
        httpClient.request("100207", ob.toString(),
            AppPrefs.getString("token", ""), responseListener, LIST_CARDS_TYPE);
      } catch (JSONException e) {
        LogUtils.log("获取数据失败" + e.getMessage());
      }
    }

  }

  /**
   * Request codes come from this screen's startActivityForResult calls. 22 is order detail, 50 is
   * card list, 70 is patient choice and 6 is order list. Results 1 and 9 from detail are passed up
   * to this activity's caller and close this screen.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 22) {
      if (resultCode == 1) {
        setResult(1);
        finish();
      } else if (resultCode == 9) {
        setResult(9);
        finish();
      }
    } else if (requestCode == 18) {
      // Result 7 for request 18 just closes this screen.
      if (resultCode == 7) {
        finish();
      }
    } else if (requestCode == 6) {
      // Result 2 stores the chosen number id, resNumber and resTime in AppPrefs. data must be
      // non-null here.
      if (resultCode == 2) {
        AppPrefs.putString("numId", data.getStringExtra("numId"));
        AppPrefs.putString("resNumber", data.getStringExtra("resNumber"));
        AppPrefs.putString("resTime", data.getStringExtra("resTime"));
      }
    } else if (requestCode == 50) {
      // RESULT_OK and result 4 both carry the chosen card as a parcelable extra.
      if (resultCode == RESULT_OK || resultCode == 4) {
        visitCard = data.getParcelableExtra("visitCardBean");
        updateVisitCardText();
        // Result 4 means a card was newly bound. Registration is then submitted immediately,
        // skipping the confirm dialog.
        if (resultCode == 4) {
          // 选择绑卡，绑卡成功后直接挂号
          submitRegistration();
        }
      }
    } else if (requestCode == 53) {
      if (resultCode == 1) {
        setResult(1);
        finish();
      }
    } else if (requestCode == 70 && resultCode == RESULT_OK) {
      // A patient choice is applied only when the returned id card is non-empty and differs from
      // the one shown. Choosing the same person again changes nothing.
      Bundle bundle = data.getExtras();
      String idCard = bundle.getString("idcard");
      String idCardInThisPage = idCardText.getText().toString();
      // The chosen person's id becomes relativepsnId for the card query and is shown in the
      // identity fields.
      if (!TextUtils.isEmpty(idCard) && !idCard.equals(idCardInThisPage)) {
        String user2Name = bundle.getString("username");
        String phone = bundle.getString("phone");
        String patienId = bundle.getString("patienId");
        AppPrefs.putString("relativepsnId", patienId);
        idCardText.setText(idCard);
        personText.setText(TextUtils.isEmpty(user2Name) ? "" : user2Name);
        phoneText.setText(TextUtils.isEmpty(phone) ? "" : phone);
        String idCardStr = AppPrefs.getString("idcard", "");
        // The flag is true when the chosen id card equals the logged-in user's own.
        // queryPatientList then queries by psnId rather than relativepsnId.
        boolean ifKinShip = false;
        if (!TextUtils.isEmpty(idCard) && idCard.equals(idCardStr)) {
          ifKinShip = true;
        }
        queryPatientList(ifKinShip);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

  }

  /**
   * Handles the title back button, the card row, the patient row and the submit button.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_backtitle:
        finish();
        break;
      case R.id.visiting_card_lay:
        chooseVisitCard(1);
        break;
      case R.id.ll_choose_person:
        choosePatient();//选择就诊人
        break;
      // A MAYBE card level always goes through the card dialog. A MUST level with an empty card
      // text forces a card choice. Every other case goes straight to the confirm dialog.
      case R.id.submit_btn:
        // 是否选择过就诊卡
        if (mustCardType != null
            && mustCardType.equals(CommonCodes.RequirementLevel.MAYBE.getCode())) {
          // 可选 弹出对话框
          showVisitCardDialog();
          // Hides the card row so the choice is made only through the dialog.
          visitingCardLayout.setVisibility(View.GONE);
        } else if (mustCardType != null
            && mustCardType.equals(CommonCodes.RequirementLevel.MUST.getCode())
            && TextUtils.isEmpty(visitingCardText.getText())) {
          // 弹出对话框
          DialogUtils.showDialog(ConfirmMyOrderActivity.this,
              AppPrefs.getString("app_name", ""),
              getString(R.string.info_please_choose_visit_card), "确定",
              new OnClickListener() {
                @Override
                public void onClick(View v) {
                  chooseVisitCard(1);
                }
              });
        } else {
          // 提示是否挂号
          showConfirmDialog();
        }
        break;

      default:
        break;
    }
  }

  // 选择就诊人
  private void choosePatient() {
    Intent intent = new Intent(ConfirmMyOrderActivity.this,
        RelativePersonActivity.class);
    intent.putExtra("idCard", idCardText.getText().toString());
    startActivityForResult(intent, 70);
  }

  /**
   * For an APPOINMENT order with fromSingleRegister set, the back key opens the order list and
   * closes this screen. Every other key press, and every other back press, gets the default
   * handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      if (orderType.equals(CommonCodes.RegistrationType.APPOINMENT.getCode()) && fromSingleRegister) {
        // 预约单列表
        Intent intent = new Intent(ConfirmMyOrderActivity.this,
            MyRegisterSingleActivity.class);
        intent.putExtra("flag", "1");
        startActivityForResult(intent, 6);
        finish();
        return true;
      } else {
        return super.onKeyDown(keyCode, event);
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * The checks run in order: appointment-prompt mode first, then medical-card mode, then confirm
   * mode. In appointment-prompt mode, orderType "1" gets appointment wording, and any other value
   * gets registration wording. Confirm mode reverses this, so "1" gets registration wording.
   * Without any of these modes, the message wraps the doctor's name, or a generic word when the
   * name is empty.
   */
  private void showConfirmDialog() {

    String message;
    if (AppConfig.isAppointmentPromptSystem() && StringUtils2.isNotEmpty(orderType) && orderType.equals("1")) {
      message = "请核对预约信息，确认是否预约？";
    } else if (AppConfig.isAppointmentPromptSystem() && StringUtils2.isNotEmpty(orderType) && orderType.equals("2")) {
      message = "请核对挂号信息，确认是否挂号？";
    } else if (AppConfig.isAppointmentPromptSystem()) {
      message = "请核对挂号信息，确认是否挂号？";
    } else if (AppConfig.isMedicalCardSystem()) {
      message = "请核对挂号信息，确认是否挂号？";
    } else if (AppConfig.isConfirmModeSystem()) {
      if (StringUtils2.isNotEmpty(orderType) && orderType.equals("1")) {
        message = "请核对挂号信息，确认是否挂号？";
      } else {
        message = "请核对预约信息，确认是否预约？";
      }
    } else {
      message = getString(R.string.info_is_registration_tip_start);
      String doctorname = doctorText.getText().toString();
      if (StringUtils2.isEmpty(doctorname)) {
        doctorname = "该";
      }
      message = message + doctorname + getString(R.string.info_is_registration_tip_end);
    }
    // Without pay-first mode, the message is shown as plain text.
    SpannableStringBuilder style = new SpannableStringBuilder(message);
    if (AppConfig.isPayFirstSystem()) {
      message = message + "\n";
      message = message
          + "医院采取先付费后挂号模式，付费后可能挂号失败，请尽快付费并及时查看挂号状态！";
      // The red span starts 38 characters before the end. That is the length of the appended
      // pay-first sentence, so only that sentence turns red and the newline is left out. Changing
      // the sentence requires changing 38.
      style = new SpannableStringBuilder(message);
      // 提示文字标红
      style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), message.length() - 38,
          message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    // The dialog cannot be cancelled. "No" only closes it, and "Yes" submits.
    new AlertDialogBuilder(this).builder().setTitle("提示").setMessage(style).setNegativeButton("否", new OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    }).setPositiveButton("是", new OnClickListener() {
      @Override
      public void onClick(View v) {
        submitRegistration();
      }
    }).setCancelable(false).show();

  }

  /**
   * In medical-card mode the three texts are replaced. Whatever texts are used, postivieStr is the
   * message and allertMessage labels the positive button.
   */
  private void showVisitCardDialog() {
    //就诊提示
    String allertMessage = getString(R.string.info_register_has_visit_card);
    String negativeStr = getString(R.string.info_register_no_visit_card);
    String postivieStr = getString(R.string.info_register_is_use_visit_card);
    // 重写提示语
    if (AppConfig.isMedicalCardSystem()) {
      allertMessage = "有医保卡";
      negativeStr = "不使用";
      postivieStr = "请确认是否使用医保卡挂号";

    }

    new AlertDialogBuilder(this).builder().setTitle("提示").setMessage(postivieStr).setNegativeButton(negativeStr, new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Declining a card submits right away, with empty card fields.
        useVisitCard = false;
        submitRegistration();
      }
    }).setPositiveButton(allertMessage, new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Accepting opens the card list in mode 2. Its result 4 in onActivityResult then submits
        // without a confirm dialog.
        useVisitCard = true;
        chooseVisitCard(2);
      }
    }).setCancelable(false).show();
  }

  // 选择就诊卡
  private void chooseVisitCard(int chooseCardType) {
    // Both the shown id card and the user's own must be non-empty before cards can be chosen.
    // Otherwise the user is asked to pick a patient first.
    String checkIdCard = idCardText.getText().toString();
    String idCardStr = AppPrefs.getString("idcard", "");

    if (!TextUtils.isEmpty(checkIdCard) && !TextUtils.isEmpty(idCardStr)) {
      Intent intent = new Intent(ConfirmMyOrderActivity.this,
          VisitCardListActivity.class);
      // The list is told whether the shown patient is the logged-in user by comparing the two id
      // cards.
      intent.putExtra("isVisitCardSelfFlag", idCardStr.equals(checkIdCard) ? true
          : false);
      intent.putExtra("chooseCardType", chooseCardType);
      startActivityForResult(intent, 50);
    } else {
      showToastNow("请先选择就诊人");
    }
  }

  /**
   * The shown text is the card type name followed by the card number in brackets. A null card, or
   * a card with an empty number, clears the text, which the MUST check in onClick reads as no card
   * chosen.
   */
  private void updateVisitCardText() {
    if (visitCard != null && !TextUtils.isEmpty(visitCard.getCardNum())) {
      visitingCardText.setText(visitCard.getCardTypeName() + "("
          + visitCard.getCardNum() + ")");
    } else {
      visitingCardText.setText("");
    }
  }

  private void initLabels() {
    // This applies only in confirm mode. In other modes the layout's own labels stay until
    // initPage sets the title.
    if (AppConfig.isConfirmModeSystem()) {
      departmentLabel.setText("就诊科室");
      dateLabel.setText("就诊时间");
      clinicTypeLabel.setText(getResources().getString(R.string.haobie));
      setTitle("挂号确认");
      submitButton.setText("确认挂号");
    }
  }

}
