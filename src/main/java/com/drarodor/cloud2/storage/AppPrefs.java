/*
 * Holds the key names for one app-wide SharedPreferences store, plus static read and write methods
 * over it, all routed through a single PrefsHelper. initPrefs must run first; until then reads
 * give false, 0 or null whatever default is passed, and writes report false. Scoped reads and
 * writes join a key with a clue such as a card number or hospital id, and a scoped read falls back
 * to the key joined with "0". Login state is derived from the stored token and psnId. Two clear
 * methods remove groups of login and hospital entries.
 */
package com.drarodor.cloud2.storage;

import android.content.Context;

import com.drarodor.cloud2.common.StringUtils2;

/**
 * Every member is static, so callers use the class directly, and all reads and writes share the
 * one helper below and the single store it opens.
 */
public class AppPrefs {
    /**
     * Store name that initPrefs passes to getSharedPreferences; changing this string opens a
     * different, empty store, so values saved under the old name would no longer be found.
     */
    public static final String saveDataGlobal = "saveDataGrobal";
    /**
     * Login token; isLoggedIn requires both it and psnId to be non-blank. clearLoginInfo leaves
     * this entry in place, yet isLoggedIn still turns false after it because psnId is removed.
     */
    public static final String token = "token"; // 访问令牌
    public static final String timeout = "timeout";//访问超时时间
    public static final String connTime = "connTime";//连接服务器的时间，用以校正本地时间与服务器的误差
    /**
     * Removed by clearLoginInfo together with autologin, so both read as absent after a logout.
     */
    public static final String isLogin = "isLogin"; // 当天内是否自动登陆
    public static final String isFirstLogin = "isFirstLogin"; // 是否第一次登陆
    public static final String isFirst = "isFirst"; // 是否第一次
    /**
     * Stored entries are found by the string value, not the constant name, so the constant can be
     * renamed but this upper-case string must stay exactly as is for earlier saved values to be
     * read.
     */
    public static final String isFirstRefreshCallNum = "ISFIRST_REFRESH_CALL_NUM";//是否第一次叫号刷新
    public static final String autologin = "autologin"; // 自动登陆
    /**
     * Holds the same key string as password further down, so passwordPlain and password read and
     * write one shared entry.
     */
    public static final String passwordPlain = "password"; // 登录密码(明文)
    public static final String usercode = "usercode";//就诊卡号
    public static final String hosCardId = "hosCardId";//就诊卡号
    public static final String displayWidth = "displayWidth";
    public static final String displayHeight = "displayHeight";
    public static final String areaCode = "areaCode";//当前地区code
    public static final String areaName = "areaName";//当前地区name
    public static final String deptId = "deptid";//当前科室id
    public static final String doctorName = "doctorname";//当前医生名称
    public static final String departName = "departName";//当前科室名称
    public static final String valueOne = "1";
    public static final String valueTwo = "2";
    public static final String valueThree = "3";
    public static final String valueFour = "4";
    public static final String valueFive = "5";
    public static final String resTime = "resTime";//当前上午或下午(111上午，000下午)
    public static final String resNumber = "resNumber";//选择的号源id
    public static final String numId = "numId";
    public static final String regFee = "regFee";//挂号费
    public static final String fee = "fee";//诊疗费
    public static final String banner = "banner";//预留列,1,2
    public static final String turnFrom = "turnFrom";//预留列,3
    public static final String schemeId = "schemeId";//预留列,4
    public static final String resDate = "resDate";//预留列,5
    public static final String resTimeSign = "resTimeSign";//预约签名
    public static final String categor = "categor";
    public static final String goodAt = "goodAt";
    public static final String categorName = "categorName";
    public static final String extend = "extend";
    public static final String isSwitchAccount = "isSwitchAccount";
    public static final String isInHealth = "isInHealth";//如果进入体检中心的AuthSucActivity界面，十分重要的值，要确保全程的正确读写
    public static final String isAccept = "isAccept";

    // --------------------提供的值--------------------------
    public static final String appName = "app_name";
    public static final String apkName = "apk_name";
    public static final String hospitalFullName = "hospital_full_name";
    public static final String sysCode = "sysCode";
    public static final String authPsw = "authPsw";
    public static final String currentArea = "currentArea";
    public static final String type = "type";
    public static final String showAreaFlag = "showAreaFlag";
    public static final String divisionCode = "divisionCode";
    // --------------------全局信息------------------------------
    public static final String modifyTime = "modifyTime";
    public static final String modifyTimeNow = "MODIFYTIME_NOW";
    public static final String sysName = "sysName";

    /**
     * Removed by clearHospitalInfo together with hosName and hosAliasName; as the javadoc on
     * putScopedString describes, a hospital id can also serve as the clue for scoped entries, and
     * clearHospitalInfo does not remove those.
     */
    public static final String hosId = "hosId";
    public static final String docId = "docId";
    public static final String hosName = "hosName";
    public static final String hosAliasName = "hosAliasName";
    /**
     * Same key string as passwordPlain above; both names address one entry.
     */
    public static final String password = "password";
    public static final String passwordForget = "password_forget";
    public static final String docFlag = "docFlag";
    /**
     * The areaReport and hospitalizationBill hospital keys are removed by clearLoginInfo rather
     * than clearHospitalInfo, so they outlast a change of hospital but not a logout.
     */
    public static final String areaReportHosId = "areaReportHosId";
    public static final String areaReportHosName = "areaReportHosName";
    public static final String areaReportHosAliasName = "areaReportHosAliasName";
    public static final String hospitalizationBillHosId = "hospitalizationBillHosId";
    public static final String hospitalizationBillHosName = "hospitalizationBillHosName";
    public static final String hospitalizationBillHosAliasName = "hospitalizationBillHosAliasName";
    public static final String creditMedicalMode = "CREDIT_MEDICAL_MODE";
    // -----------------------认证信息-----------------------------
    public static final String psnId = "psnId";
    /**
     * clearLoginInfo writes an empty string here instead of removing the entry, so
     * getString(herenId, d) afterwards returns the empty string rather than d; a blank check
     * treats both alike.
     */
    public static final String herenId = "herenId";
    public static final String name = "name";
    public static final String idcard = "idcard";
    public static final String phoneNumber = "phoneNumber";
    public static final String picture = "picture";
    public static final String userAuthFlag = "userAuthFlag";
    public static final String relativePsnId = "relativepsnId";          //保存家庭成员的所有信息json格式
    public static final String lastSuccessIdCard = "lastSuccessIdCard"; //用于存储身份证正确获取到的健康卡信息时使用的id_card，防止从失败的身份证情况下跳转进来
    public static final String selectAccountId = "selectAccountId";//存储当前选择的账户的帐号为是否发生变化做判定
    public static final String isSureInfo = "isSureInfo";               //记录是否确认就诊人信息，确定了就为true
    // ---------------------------------------------------
    public static final String deviceId = "deviceId";
    public static final String title = "title";
    public static final String turnFlag = "turnFlag";
    public static final String cardNumber = "cardNumber";//门急诊/住院结算时传递的就诊卡号
    // ---------------------------------------------------
    public static final String reportList = "reportList";
    public static final String pacsList = "pacsList";
    public static final String pacsInfo = "pacsInfo";
    public static final String reportListInfo = "reportListInfo";
    /**
     * Same key string as reportListInfo above, so both constants address one stored entry and a
     * write through either replaces what the other holds.
     */
    public static final String reportListInfoAlt = "reportListInfo";
    public static final String reportInfo = "reportInfo";
    public static final String checkInspectId = "checkInspectid";
    public static final String checkListInfo = "checklistinfo";
    public static final String checkListNewInfo = "checklistnewinfo";
    // ---------------------------------------------------
    public static final String reportAndNumberHospitalId = "reportAndNumberhospitalId";//检验报告和号源

    //----------------------体检报告需求----------------
    public static final String healthReportList = "healthReportList";
    public static final String healthPacsList = "healthPacsList";
    /**
     * 返回码
     */
    public static final String code0000 = "0000";
    public static final String code0001 = "0001";
    public static final String code0002 = "0002";
    public static final String code0004 = "0004";
    public static final String code0005 = "0005";
    public static final String code0006 = "0006";
    public static final String code1005 = "1005";
    public static final String code1006 = "1006";
    public static final String code1007 = "1007";
    public static final String code1008 = "1008";
    public static final String code1009 = "1009";
    public static final String code1010 = "1010";
    public static final String code1011 = "1011";
    public static final String code1012 = "1012";
    public static final String code1013 = "1013";
    public static final String code1014 = "1014";
    public static final String code1015 = "1015";
    public static final String code1016 = "1016";
    public static final String code1017 = "1017";
    public static final String code1018 = "1018";
    public static final String code1019 = "1019";
    public static final String code1020 = "1020";
    public static final String code1021 = "1021";
    public static final String code1022 = "1022";
    public static final String code1023 = "1023";
    public static final String code1024 = "1024";
    public static final String code1025 = "1025";
    public static final String code1026 = "1026";
    public static final String code1027 = "1027";

    //------------------用户更新app 退出app时间 是否强制更新------------------------
    public static final String updateUrl = "updateUrl";
    public static final String exitTime = "exitTime";
    public static final String isForceUpdate = "isForceUpdate";
    //------------------签名------------------------
    public static final String sign = "sign";
    public static final String signType = "signtype";
    //------------------包含医生头衔标志------------------------
    public static final String doctorTitle = "doctorTitle";
    //-----------------保存就诊卡信息-------------------------
    public static final String visitPatientCard = "visit_patient_card";
    public static final String visitPatientName = "visit_patient_name";
    public static final String visitPatientPhone = "visit_patient_phone";
    public static final String visitPatientCardId = "visit_patient_card_id";
    //--------------分享中心以科室和就诊人人为条件查询，避免跨科室就诊人的出现----------
    public static final String patientRecordSum = "patientrecordsum";
    //--------------搜索条件--------------------------------------
    public static final String searchDeptTxt = "search_dept_txt";
    public static final String doctorSex = "doctor_sex";
    public static final String searchHosTxt = "search_hos_txt";
    public static final String searchExpectNameText = "searchExpectNameText";
    public static final String searchPhysicalExaminationNameText = "searchPhysicalExaminationNameText";
    //----------------是否同意预约规则----------------------
    public static final String yuyueNotice = "yuyueNotice";
    //---------------------------------------------------
    public static final String ifSpeedDial = "ifSpeedDial";
    public static final String ifHosInfo = "ifHosInfo";
    //----------------------住院结算----------------------
    public static final String settlementVisitNo = "settlementVisitNo";
    /**
     * clearLoginInfo removes only settlementHosId and settlementHosName from this group; the other
     * settlement entries, such as this one, stay stored after a logout.
     */
    public static final String settlementAppointmentNumber = "settlementAppointmentNumber";
    public static final String settlementResDate = "settlementResDate";
    public static final String settlementTransactNo = "settlementTransactNo";
    public static final String settlementHosPatientId = "settlementHosPatientId";
    public static final String settlementHosId = "settlementHosId";
    public static final String settlementPlatOrderId = "settlementPlatOrderId";
    public static final String settlementPayState = "settlementPayState";
    public static final String settlementCostTypeName = "settlementCostTypeName";
    public static final String settlementPaySeq = "settlementPaySeq";
    public static final String settlementTradeType = "settlementTradeType";
    public static final String settlementHosName = "settlementHosName";
    public static final String settlementDetailBarcodeMaskShow = "settlementDetailBarcodeMaskShow";
    //门诊欠费专用，此字段是门诊的支付方式，即挂号费，门诊费或者门诊欠费缴费
    public static final String settlementClinicPayType = "settlementClinicPayType";
    public static final String settlementName = "settlementName";
    public static final String settlementIdCard = "settlementIdCard";

    //---------------------------------------------------
    public static final String isInMainActivity = "isInMainActivity";
    //-----------极速分诊XML--------------------------------------------
    public static final String autoHomeXml = "autoHomeXml";
    public static final String autoHomeVersion = "autoHomeVersion";

    /**
     * Any key here can also be stored per scope: putScopedString(schemeDisplayType, "12", v)
     * writes the entry SCHEME_DISPLAY_TYPE12, and a blank clue writes SCHEME_DISPLAY_TYPE0.
     */
    public final static String schemeDisplayType = "SCHEME_DISPLAY_TYPE";//（0诊所模式，1栏目模式）

    public final static String hosMustCard = "HOS_MUST_CARD";//是否必须认证

    public final static String ifHospitalInfo = "IF_HOSPITAL_INFO";//是否显示就诊医院

    public final static String hosGhTimeSharingType = "HOS_GH_TIME_SHARING_TYPE";//挂号时分时的4类情况，0、1、2、3
    public final static String dayPartingTodayReg = "DAY_PARTING_TODAY_REG"; //当前不足30分钟不显示的时间段，单位：分钟
    public final static String dayPartingNRegister = "DAY_PARTING_N_REGISTER";//N日内提醒
    public final static String dayPartingRealTimeReg = "DAY_PARTING_REAL_TIME_REG";//当前不足分诊不显示的时间段，单位：分钟
    public final static String dayPartingAppointment = "DAY_PARTING_APPIONTMENT";//预约挂号不到多少分钟不显示文字

    public final static String ifTreatmentNo = "IF_TREATMENT_NO";//是否设置诊疗号
    public final static String treatmentContent = "TREATMENT_CONTENT";//设置的内容

    public final static String ifBindDevice = "IF_BIND_DEVICE";//是否显示绑定诊疗号
    public final static String hosReservationType = "HOS_RESERVATION_TYPE";                          //预约类型3,全部支持，4只支持可交易，

    public final static String hrrenPayforUrl = "HRREN_PAYFOR_URL";                          //健康HIS一个医院再开的缴费网页

    public final static String ifCollect = "IF_COLLECT";                          //是否可以收藏

    public final static String ifLeaveCommentsOpen = "IF_LEAVE_COMMENTS_OPEN";                          //是否开放留言功能

    public final static String ifSatisfactoryAssessOpen = "IF_SATISFACTORIFY_ASSESS_OPEN";                          //是否开放满意度评价

    public final static String isAreaHos = "IS_AREA_HOS";                          //区域医院标识

    public final static String ifShowInvitation = "IF_SHOW_INVITATION";

    public final static String docIntroUrl = "DOC_INTRO_URL";                          //三甲医院还要查看名医网站医生

    public final static String conpanyPhone = "CONPANY_PHONE";                          //服务热线（客户服务电话）

    public final static String hospitalPhone = "HOSPITAL_PHONE";                          //咨询热线（医院咨询电话）

    public final static String clinicTrainUrl = "CLINIC_TRAIN_URL";                          //诊疗学堂栏目需要跳转的连接

    public final static String newsCenterUrl = "NEWS_CENTER_URL";                          //医院咨询栏目需要跳转的连接

    //绑定就诊卡设置
    public final static String hosCardIdcardShow = "HOS_CARD_IDCARD_SHOW";
    public final static String hosCardChecknumShow = "HOS_CARD_CHECKNUM_SHOW";
    public final static String hosCardTitleTips = "HOS_CARD_TITLE_TIPS";
    public final static String hosCardCardShow = "HOS_CARD_CARD_SHOW";
    public final static String hosCardDateShow = "HOS_CARD_DATE_SHOW";
    public final static String hosCardNameEdit = "HOS_CARD_NAME_EDIT";
    public final static String hosCardIdcardEdit = "HOS_CARD_IDCARD_EDIT";
    public final static String hosCardTipsShow = "HOS_CARD_TIPS_SHOW";
    public final static String hosCardDaysNum = "HOS_CARD_DAYS_NUM";

    //排队叫号设置
    public final static String ifShowGhNumber = "IF_SHOW_GH_NUMBER";                          //是否显示挂号基本信息
    public final static String ifShowQueuing = "IF_SHOW_QUEUING";                          //是否显示挂号候诊信息
    public final static String queueType = "QUEUE_TYPE";                          //队列显示
    public final static String ifShowExamining = "IF_SHOW_EXAMING";                          //是否需要诊中
    public final static String hosPayor = "HOS_PAYOR";                          //排队叫号支付方式
    public final static String hosCheckCardType = "HOS_CHECK_CARD_TYPE";                          //验证身份用到的类型(报告打印办卡类型)
    public final static String reportCardName = "REPORT_CARD_NAME";                          //绑卡名字

    public final static String payMode = "PAY_MODE";                          //收费维度

    public final static String listHomePage = "listHomePage";                          //区域模式首页顺序

    public final static String hospitalTabDis = "HOSPITAL_TAB_DIS";                          //区域模式首页底部TAB按钮显示

    public final static String ifMediShow = "IF_MEDI_SHOW";                          //医保申请按钮

    public final static String clinicMode = "CLINIC_MODE";  //不同的诊所模式

    public final static String ifRealCost = "IF_REAL_COST";  //门诊缴费立即缴费状态

    public final static String ifMediCardShow = "IF_MEDI_CARD_SHOW";  //个人中心是否显示医保卡

    public final static String queryInhospitalIdName = "QUERY_INHOSPITAL_ID_NAME";  //住院登记搜索住院号名字

    public final static String queryInhospitalIdCode = "QUERY_INHOSPITAL_ID_CODE";  //住院登记搜索住院号代码

    public final static String clinicQrNotice = "CLINIC_QR_NOTICE";  //门诊二维码支付告知（制定化）

    public final static String cancelTimePerDay = "CANCEL_TIME_PER_DAY";  //距离就诊日期

    public final static String ifBackOrderType = "IF_BACK_ORDER_TYPE";  //退号支持类型【0所有单据均不支持，1预约挂号支持,2所有已挂号均可申请退号】

    public final static String registerAmountDispContent = "REGISTER_AMOUNT_DISP_CONTENT";  //挂号费设置显示的文字

    public final static String needToPayOrders = "NEED_TO_PAY_ORDERS";  //如果有此字段，展示需要支付的订单

    public final static String ifOnlineBack = "IF_ONLINE_BACK";  //是否开放线上退号

    public final static String ifShowClinicAge = "IF_SHOW_CLINIC_AGE";  //门诊是否显示年龄

    public final static String backOrderDeadline = "BACK_ORDER_DEADLINE";  //如果设置，可以按设置退号

    public final static String ifShowCalendars = "IF_SHOW_CALENDARS";  //是否显示可预约的天数

    public final static String hosReservationType3 = "HOS_RESERVATION_TYPE_3";  //可预约天数

    public final static String physicalNotice = "PHYSICAL_NOTICE";  //体检告知信息

    public final static String noticeContent = "NOTICE_CONTENT";

    public final static String followUpQuestionType = "FOLLOW_UP_QUESTION_TYPE";  //问卷文字设置

    public final static String followUpIfShowTransactNo = "FOLLOW_UP_IF_SHOW_TRANSACTNO";  //申请复诊后，返回查询结果页面后，是否显示留言按钮

    public final static String ifMessagePushOpen = "IF_MESSAGE_PUSH_OPEN";  //消息通知栏设置

    public final static String ifShowClinicCancel = "IF_SHOW_CLINIC_CANCEL";  //是否显示门诊退号

    public final static String ifOpenHealth = "IF_OPEN_HEALTH";  //是否需要开通'健'服务

    public final static String orderValidTime = "ORDER_VALID_TIME";  //订单有效时间

    public final static String ifShowRelated = "IF_SHOW_RELATED";  //是否显示关联功能（比如关联多个地区医院）

    public final static String ifHosShow = "IF_HOS_SHOW";  //是否显示医院名字

    public final static String barcodeType = "BARCODE_TYPE";  //二维码/条码/无条码

    public final static String allClinicBarcodeType = "ALL_CLINIC_BARCODE_TYPE";  //二维码/条码/无条码（整个门诊模块，优先度最大）

    public final static String medicalReminderType = "MEDICAL_REMINDER_TYPE";  //消息通知栏：【0全部就诊提醒，1挂号提醒，2缴费提醒】

    public final static String clinicBarcodeType = "CLINIC_BARCODE_TYPE";

    public final static String firstClinicBarcodeTip = "FIRST_CLINIC_BARCODE_TIP";  //门诊二维码支付首次告知弹框

    public final static String ifHistoryPaymentShow = "IF_HISTORY_PAYMENT_SHOW";  //历史记录里面是否显示支付单据（默认都显示）；

    public final static String whereFrom = "whereFrom";  //历史记录里面是否显示支付单据(存值)；

    public final static String ifMedicareSms = "IF_MEDICARE_SMS";  //是否医保短信宣传，false关闭

    public final static String medicareMode = "MEDICARE_MODE";  //支付页面特殊布局 1:默认布局;2:医保支付模式

    public final static String ifShowDoctorCard = "IF_SHOW_DOCTOR_CARD";  //医生的名片是否可以单独扫码使用

    public final static String hospitalGuideType = "HOSPITAL_GUIDE_TYPE";  //就医指南

    public final static String outpatientReportDistance = "OUTPATIENT_REPORT_DISTANCE";  //门诊报告单超过用户几千米不能打印

    public final static String hosCardBarcodeType = "HOS_CARD_BARCODE_TYPE";  //【0二维码/1条码】

    public final static String ifClinicPartPay = "IF_CLINIC_PART_PAY";  //门诊欠费单据部分缴费

    public final static String ifShowInhospitalCalendar = "IF_SHOW_INHOSPITAL_CALENDAR";  //住院病历本的日历是否打开

    /**
     * Created when the class loads and never reassigned, so the helper != null checks below always
     * pass; whether the store is ready is decided inside PrefsHelper, which opens it only in
     * initPrefs. Before that, reads return false, 0 or null even when another default is passed,
     * and writes return false.
     */
    private static PrefsHelper helper = new PrefsHelper();

    /**
     * A separate set of key strings that no method in AppPrefs hands to the store.
     */
    public static class ExtraKeys {
        public static final String showRegisterBtn = "isShowRegisterBtn";//用此键初始化FragmentHealthDoctor的参数
        public static final String activityTitle = "activityTitle";
        public static final String fromIntelligentTriage = "isFromIntelligentTriage";//进入体检中心是否是从智能分诊进入，用于是否隐藏智能分诊入口
        public static final String physicalExamReportId = "physicalExamReportId";//体检过去报告详情
        public static final String activityNextTitle = "activityNextTitle";
        public static final String satisfactionQuestionnairesType = "satisfactionQuestionnairesType";//满意度调查类型
        public static final String formWhere = "formWhere";
        public static final String paymentArrearsBillId = "paymentArrearsBillId";
        public static final String visitCardBean = "visitCardBean";
        public static final String visitCardNum = "visitCardNum";
        public static final String visitCardType = "visitCardType";
        public static final String helpBean = "helpBean";
        public static final String visitCardSelfFlag = "isVisitCardSelfFlag";
        public static final String chooseCardType = "chooseCardType";
        public static final String hospitalizationBillCardType = "hospitalizationBillCardType";
        public static final String hospitalizationBillCardNum = "hospitalizationBillCardNum";
        public static final String codeImageSource = "codeImageSource";
        public static final String codeImageType = "codeImageType";
        public static final String examSettlementItemDetail = "examSettlementItemDetail";
        public static final String payWebType = "payWebType";
        public static final String codeImageExpand = "codeImageExpand";
        public static final String codeImageWidth = "codeImageWidth";
        public static final String codeImageHeight = "codeImageHeight";
        public static final String visitCenterListType = "visitCenterListType";
    }

    /**
     * Must run, with any Context, before the first read or write; it binds the shared PrefsHelper
     * to the private store named by saveDataGlobal. Calling it again reopens the same store and
     * leaves stored values as they are.
     */
    public static void initPrefs(Context context) {
        helper.init(context, saveDataGlobal);
    }

    /**
     * Removes the login flags, the identity fields, the settlement hospital, and the area-report
     * and hospitalization-bill hospitals. Each putString commits on its own and the results are
     * ignored; token is not touched, yet isLoggedIn becomes false because psnId is gone.
     */
    public static void clearLoginInfo() {
        if (helper != null) {

            // A null value makes the SharedPreferences editor remove the key, so later getString
            // calls return the caller's default rather than a stored null.
            helper.putString(AppPrefs.isLogin, null);
            helper.putString(AppPrefs.autologin, null);

            helper.putString(AppPrefs.psnId, null);
            // Empty string rather than null: the entry stays, holding an empty value.
            helper.putString(AppPrefs.herenId, "");
            helper.putString(AppPrefs.idcard, null);
            helper.putString(AppPrefs.name, null);
            helper.putString(AppPrefs.userAuthFlag, null);


            helper.putString(AppPrefs.settlementHosId, null);
            helper.putString(AppPrefs.settlementHosName, null);

            //关联多出来的字段
            helper.putString(AppPrefs.areaReportHosId, null);
            helper.putString(AppPrefs.areaReportHosName, null);
            helper.putString(AppPrefs.areaReportHosAliasName, null);
            helper.putString(AppPrefs.hospitalizationBillHosId, null);
            helper.putString(AppPrefs.hospitalizationBillHosName, null);
            helper.putString(AppPrefs.hospitalizationBillHosAliasName, null);
        }
    }

    /**
     * Removes the current hospital, department and area entries. Scoped entries written with a
     * hospital id as the clue, such as IF_COLLECT12, are separate keys and remain, as do the
     * areaReport and hospitalizationBill hospital keys.
     */
    public static void clearHospitalInfo() {
        if (helper != null) {

            // Null removes each key, so getString(hosId, d) afterwards returns d.
            helper.putString(AppPrefs.hosId, null);
            helper.putString(AppPrefs.hosName, null);
            helper.putString(AppPrefs.hosAliasName, null);
            helper.putString(AppPrefs.deptId, null);
            helper.putString(AppPrefs.departName, null);
            helper.putString(AppPrefs.areaCode, null); //当前地区code
            helper.putString(AppPrefs.areaName, null); //当前地区name
        }
    }

    /**
     * Returns the stored value, or defaultValue when the key is absent. Before initPrefs it
     * returns false even if defaultValue is true: getBoolean(isFirst, true) then gives false. A
     * key stored under another type makes SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return (helper != null) ? helper.getBoolean(key, defaultValue) : false;
    }

    /**
     * Returns the result of a synchronous commit: true once written, false if the write fails or
     * initPrefs has not run.
     */
    public static boolean putBoolean(String key, boolean value) {
        return (helper != null) ? helper.putBoolean(key, value) : false;
    }

    /**
     * Before initPrefs this returns 0, not defaultValue, so getInt(key, -1) cannot tell an
     * unopened store from a stored 0.
     */
    public static int getInt(String key, int defaultValue) {
        return (helper != null) ? helper.getInt(key, defaultValue) : 0;
    }

    /**
     * Like every setter here, returns false both when the store is not yet open and when the
     * commit fails, so false alone does not say which happened.
     */
    public static boolean putInt(String key, int value) {
        return (helper != null) ? helper.putInt(key, value) : false;
    }

    /**
     * Same fallback as getInt: 0L before initPrefs, whatever defaultValue is.
     */
    public static long getLong(String key, long defaultValue) {
        return (helper != null) ? helper.getLong(key, defaultValue) : 0L;
    }

    public static boolean putLong(String key, long value) {
        return (helper != null) ? helper.putLong(key, value) : false;
    }

    /**
     * Before initPrefs this returns null even when defaultValue is not null, so a caller's
     * non-null default does not guarantee a non-null result.
     */
    public static String getString(String key, String defaultValue) {
        return (helper != null) ? helper.getString(key, defaultValue) : null;
    }

    /**
     * Passing null removes the key, which clearLoginInfo relies on; the return value is the commit
     * result.
     */
    public static boolean putString(String key, String value) {
        return (helper != null) ? helper.putString(key, value) : false;
    }

    /**
     * 以诸如就诊卡号或psnId，或诸如医院hosId作为维度，缓存某些数据，例如，就诊卡的就诊人
     */
    public static boolean putScopedString(String key, String clue, String value) {
        // A blank clue is replaced by "0", so unscoped data and data for a missing card number or
        // hospital id land in one shared slot. Example: putScopedString("IF_COLLECT", null, "1")
        // writes IF_COLLECT0, while clue "H7" writes IF_COLLECTH7.
        clue = StringUtils2.isBlank(clue) ? "0" : clue;
        // Key and clue are joined with no separator, so the stored name is exactly the key
        // followed by the clue.
        return (helper != null) ? helper.putString(key + clue, value) : false;
    }

    /**
     * 以诸如就诊卡号或psnId，或诸如医院hosId作为维度，获取将某些数据
     */
    public static String getScopedString(String key, String clue, String defaultValue) {
        // Same normalisation as putScopedString, so a write and a read with the same blank clue
        // meet at key + "0".
        clue = StringUtils2.isBlank(clue) ? "0" : clue;
        String str = null;
        if (helper != null) {
            // Read with a null default so an absent entry can be told apart from a stored value
            // before falling back.
            str = helper.getString(key + clue, null);
            // When nothing is stored under the given clue and the clue is not already "0", one
            // more read is made under key + "0"; the caller's default comes back only if that is
            // absent too. Example: getScopedString("IF_COLLECT", "H7", "false") reads
            // IF_COLLECTH7; if that is missing it reads IF_COLLECT0; if that is also missing it
            // returns "false". With a blank clue only IF_COLLECT0 is read.
            if (str == null) {
                // 已登录且以psnId作为域来取值，若取不到，尝试用0再取一次
                if (!clue.equals("0")) {
                    // The caller's default is passed into this second read, so it is what comes
                    // back when key + "0" is absent.
                    defaultValue = helper.getString(key + "0", defaultValue);
                }
            } else {
                // A value stored under the exact clue wins, even when an entry under key + "0"
                // also exists.
                defaultValue = str;
            }
        } else {
            // Reached only if helper were null; because helper is set at class load and never
            // reassigned, the result comes from the branch above.
            defaultValue = null;
        }
        // Before initPrefs every helper read gives null, so getScopedString(k, "H7", "d") returns
        // null, while getScopedString(k, null, "d") returns "d" because no second read is made for
        // clue "0".
        return defaultValue;
    }

    /**
     * True only when both token and psnId are non-blank; before initPrefs both read as null, so it
     * returns false.
     */
    public static boolean isLoggedIn() {
        String token = getString(AppPrefs.token, null);
        String psnId = getString(AppPrefs.psnId, null);
        return StringUtils2.isNotBlank(token) && StringUtils2.isNotBlank(psnId);
    }

    // 同一方法的其它名称
    public static String getHosParam(String key, String clue, String defaultValue) { return getScopedString(key, clue, defaultValue); }
    /**
     * getHosParam above, this method and the next two all pass their arguments unchanged to
     * getScopedString, so each has the same "0" fallback and blank-clue handling.
     */
    public static String getHosConfig(String key, String clue, String defaultValue) { return getScopedString(key, clue, defaultValue); }
    public static String getHospitalString(String key, String clue, String defaultValue) { return getScopedString(key, clue, defaultValue); }
    public static String getParam(String key, String clue, String defaultValue) { return getScopedString(key, clue, defaultValue); }
}
