/*
 * Holds the settings for each deployment. getSystemAuthParams reads the build's manifest
 * meta-data, saves display names and an area "type" into AppPrefs, and returns the
 * sys_code/auth_psw pair for the configured area. The isXxxSystem checks compare the stored
 * "sysCode" preference, not that returned map, against fixed codes. Many feature methods are thin
 * aliases over those checks or over isTypeThree. getServiceUrl and getFindPartsUrl pick a server
 * from the same checks, and a System property, when set, replaces the chosen service address.
 * Everything reads AppPrefs at call time, so results change as soon as "sysCode" or "type" is
 * rewritten.
 */
package com.drarodor.cloud2.auth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.HashMap;

/**
 * 各个系统相关配置
 */
public class AppConfig {
	// 主备服务器地址
	public static final String PRIMARY_SERVICE_URL = "https://portal.example/hosws/services/f/";
	/**
	 * Service address that getServiceUrl returns for the jh system (sysCode 1001023).
	 */
	public static final String BACKUP_SERVICE_URL = "http://203.0.113.10:5527/hosws/services/f/";
	
	/**
	 * getServiceUrl returns this when sysCode is 1001014 (hebjy).
	 */
	public static final String SERVICE_URL_C = "https://portal.example/hosws/services/f/";
	public static final String SERVICE_URL_D = "https://portal.example/hosws/services/f/";
	
	public static final String PORT_5527_SERVICE_URL = "http://portal.example:5527/hosws/services/f/";
	
	/**
	 * Both find-parts addresses already carry a query string, so getFindPartsUrl appends its
	 * further parameters with "&".
	 */
	public static final String FIND_PARTS_URL = "https://portal.example/hosws/jsp/findParts.htm?sourceType=1";
	
    public static final String FIND_PARTS_BACKUP_URL = "http://203.0.113.10:5527/hosws/jsp/findParts.htm?sourceType=1";
    
	/**
	 * getServiceUrl returns this when sysCode is 1001002 (bj).
	 */
	public static final String SERVICE_URL_G =  "https://portal.example/hosws/services/f/";
	public static final String BACKUP_SERVICE_URL_H = "http://203.0.113.10:5527/hosws/services/f/";
	
	public static final String TEST_SERVICE_URL = "http://portal-test.example:8088/services/f/";
	
	public static final String SERVICE_URL_01 = "http://portal01.example:5573/hosws/services/f/";
	
	// 设置了该系统属性时，服务地址指向它（如本地替代服务 http://127.0.0.1:PORT/hosws/services/f/）
	public static final String SERVICE_URL_PROPERTY = "cloud2.service.url";
	// 设置了该系统属性时，百度地图 Web 服务地址指向它（如本地替代服务 http://127.0.0.1:PORT/baidumap）
	public static final String BAIDU_MAP_URL_PROPERTY = "cloud2.baidumap.url";
	
	/**
	 * 登陆认证参数 系统代码
	 * @return
	 */
	public static HashMap<String, String> getSystemAuthParams() {
		// Starts empty: if area_name matches none of the codes below, the caller gets a map with
		// no sys_code and no auth_psw.
		HashMap<String, String> params = new HashMap<String, String>();

		ApplicationInfo appInfo = null;
		try {
			Context context = RCApplication.getContext();
			// GET_META_DATA is needed so that appInfo.metaData holds the manifest meta-data
			// entries read below.
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String type = appInfo.metaData.getString("area_name");
		String appName = appInfo.metaData.getString("app_name");
		String apkName = appInfo.metaData.getString("apk_name");
		String hosFullName = appInfo.metaData.getString("hospital_full_name");
		// The three names are copied into AppPrefs on every call, so other screens can read them
		// without the package manager.
		AppPrefs.putString("app_name", appName);
		AppPrefs.putString("apk_name", apkName);
	    AppPrefs.putString("hospital_full_name", hosFullName);

		
		String is_area = appInfo.metaData.getString("is_area");

		// Only the exact value "yes" stores type "3". A missing, empty or other is_area stores
		// "1". isTypeThree reads this value back.
		if(StringUtils2.isNotEmpty(is_area) && is_area.equals("yes")){
			 AppPrefs.putString("type", "3");
		}else{
			  AppPrefs.putString("type", "1");
		}
				
		// Each block compares area_name with a different literal, so at most one matches. For
		// example, area_name "jh" puts sys_code "1001023", the same code isJh later looks for in
		// the "sysCode" preference. The blocks are independent ifs, so a new area needs its own
		// block and its own code.
		if (type.equals("fy")) {
			params.put("sys_code", "1001003");
			params.put("auth_psw", "your_auth_psw_fy");

		}

		if (type.equals("jdz")) {
			params.put("sys_code", "1001005");
			params.put("auth_psw", "your_auth_psw_jdz");

		}

		if (type.equals("ty")) {
			params.put("sys_code", "1001008");
			params.put("auth_psw", "your_auth_psw_ty");

		}
		
		if (type.equals("bj")) {
			params.put("sys_code", "1001002");
			params.put("auth_psw", "your_auth_psw_bj");

		}
		
		if (type.equals("zysy")) {
			params.put("sys_code", "1001004");
			params.put("auth_psw", "your_auth_psw_zysy");

		}
		
		if (type.equals("h301")) {
			params.put("sys_code", "1001001");
			params.put("auth_psw", "your_auth_psw_h301");

		}
		
		if (type.equals("ed")) {
			params.put("sys_code", "1001007");
			params.put("auth_psw", "your_auth_psw_ed");

		}
		
		// hrtest gets sys_code "0000000", the value isDemoVersion tests for.
		if (type.equals("hrtest")) {
			params.put("sys_code", "0000000");
			params.put("auth_psw", "your_auth_psw_default");
		}
		
		if (type.equals("tjjy")) {
			params.put("sys_code", "1001012");
			params.put("auth_psw", "your_auth_psw_default");

		}
		
		if (type.equals("xy3ey")) {
			params.put("sys_code", "1001010");
			params.put("auth_psw", "your_auth_psw_xy3ey");
		}
		if (type.equals("lz")) {
			params.put("sys_code", "8001001");
			params.put("auth_psw", "your_auth_psw_lz");

		}
		
		if (type.equals("jyzd")) {
			params.put("sys_code", "1001013");
			params.put("auth_psw", "your_auth_psw_jyzd");
		}
		
		if (type.equals("hebjy")) {
			params.put("sys_code", "1001014");
			params.put("auth_psw", "your_auth_psw_hebjy");

		}
		if (type.equals("sy")) {
			params.put("sys_code", "1001016");
			params.put("auth_psw", "your_auth_psw_sy");
		}
		if (type.equals("tjxk")) {
			params.put("sys_code", "1001015");
			params.put("auth_psw", "your_auth_psw_tjxk");
		}
		if (type.equals("stcyy")) {
			params.put("sys_code", "1001018");
			params.put("auth_psw", "your_auth_psw_stcyy");
		}
		
		if (type.equals("zljy")) {
			params.put("sys_code", "1001017");
			params.put("auth_psw", "your_auth_psw_zljy");
		}
		
		if (type.equals("hmyl")) {
			params.put("sys_code", "1001019");
			params.put("auth_psw", "your_auth_psw_hmyl");
		}
		
		if (type.equals("jkgy")) {
			params.put("sys_code", "1001020");
			params.put("auth_psw", "your_auth_psw_jkgy");
		}
		
		if(type.equals("xzj")){
			params.put("sys_code", "1001021");
			params.put("auth_psw", "your_auth_psw_xzj");
		}
		if (type.equals("jksz")) {
			params.put("sys_code", "1001022");
			params.put("auth_psw", "your_auth_psw_jksz");
		}
		
		if (type.equals("jh")) {
			params.put("sys_code", "1001023");
			params.put("auth_psw", "your_auth_psw_jh");
		}
		
		if (type.equals("jkhtw")) {
			params.put("sys_code", "1001024");
			params.put("auth_psw", "your_auth_psw_jkhtw");
		}


		return params;
	}

	/**
	 * 获取 findParts 页面地址，按类型附加系统代码或医院ID
	 * 
	 * @return
	 */
	public static String getFindPartsUrl() {
		String url = "";

		// The property override wins over isJh, and the page path is rebuilt from the overridden
		// service base. For example, a value ending ".../hosws/services/f/" gives
		// ".../hosws/jsp/findParts.htm?sourceType=1".
		if (System.getProperty(SERVICE_URL_PROPERTY) != null) {
			url = getServiceBaseUrl() + "jsp/findParts.htm?sourceType=1";
		} else if (isJh()) {	
			url = FIND_PARTS_BACKUP_URL;
		}else{
			url = FIND_PARTS_URL;
		}
	
		// Area-type builds identify themselves by the stored "sysCode", single-hospital builds by
		// "hosId". A missing preference appends an empty value, as in "&hosId=".
		if (isTypeThree()) {
			url += "&sysCode=" + AppPrefs.getString("sysCode", "");
		} else {
			url += "&hosId=" + AppPrefs.getString("hosId", "");
		}

		return url;
	}

	public static String getServiceBaseUrl() {
		String serviceUrl = getServiceUrl();
		// Strips the trailing "services/f/" so callers can append other paths:
		// ".../hosws/services/f/" becomes ".../hosws/". If the URL lacks that text, lastIndexOf
		// returns -1 and substring throws StringIndexOutOfBoundsException.
		return serviceUrl.substring(0,serviceUrl.lastIndexOf("services/f/"));
	}

	/**
	 * 获取服务地址
	 *
	 * @return
	 */
	public static String getServiceUrl() {
		String url = "";
		// Each check compares "sysCode" with a different code, so at most one branch applies.
		// Every other code, including an empty preference, falls through to PRIMARY_SERVICE_URL.
		if (isJh()) {	
			url = BACKUP_SERVICE_URL;
		}else if (isBjSystem()) {
			url = SERVICE_URL_G;
		}else if (isHebjySystem()) {
			url = SERVICE_URL_C;
		}else{
			//其它
			url = PRIMARY_SERVICE_URL;
		}

	
		// The address chosen above is only the default. When SERVICE_URL_PROPERTY is set, its
		// value is returned instead for every system.
		return System.getProperty(SERVICE_URL_PROPERTY, url);

	}

	public static boolean isFyOrJdzSystem() {
		// True for sysCode 1001003 or 1001005, the union of isFySystem and isJdzSystem.
		if (AppPrefs.getString("sysCode", "").equals("1001003")|| AppPrefs.getString("sysCode", "").equals("1001005")) {
			return true;
		}

		return false;
	}
	
	public static boolean isJdzSystem() {
		// Each isXxxSystem below compares the "sysCode" preference with the code that
		// getSystemAuthParams assigns to that area. With no preference saved, the default ""
		// matches none of them, so all return false.
		if (AppPrefs.getString("sysCode", "").equals("1001005")) {
			return true;
		}

		return false;
	}
	
	public static boolean isFySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001003")) {
			return true;
		}

		return false;
	}
	
	public static boolean isZysySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001004")) {
			return true;
		}

		return false;
	}
	
	public static boolean isTySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001008")) {
			return true;
		}

		return false;
	}
	
	public static boolean isJyzdSystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001013")) {
			return true;
		}

		return false;
	}
	
	public static boolean isBjSystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001002")) {
			return true;
		}

		return false;
	}
	
	public static boolean isXy3eySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001010")) {
			return true;
		}

		return false;
	}
	
	public static boolean isHebjySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001014")) {
			return true;
		}

		return false;
	}
	
	public static boolean isH301System() {
		if (AppPrefs.getString("sysCode", "").equals("1001001")) {
			return true;
		}

		return false;
	}
	
	public static boolean isJkhtwSystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001024")) {
			return true;
		}

		return false;
	}
	
	public static boolean isTjjySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001012")) {
			return true;
		}

		return false;
	}
	
	public static boolean isEdSystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001007")) {
			return true;
		}

		return false;
	}

	public static boolean isSySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001016")) {
			return true;
		}

		return false;
	}

	public static boolean isTjxkSystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001015")) {
			return true;
		}

		return false;
	}
	
	public static boolean isHmylSystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001019")) {
			return true;
		}

		return false;
	}
	
	public static boolean isJkszSystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001022")) {
			return true;
		}

		return false;
	}
	
	public static boolean isJkgySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001020")) {
			return true;
		}

		return false;
	}
	
	public static boolean isJh() {
		// getServiceUrl and getFindPartsUrl use this check to switch to the backup service and
		// find-parts addresses.
		if (AppPrefs.getString("sysCode", "").equals("1001023")) {
			return true;
		}

		return false;
	}
	
	public static boolean isSyOrH301System() {
		// True for sysCode 1001016 or 1001001.
		if(isSySystem() || isH301System())
		return true;
		return false;
	}

	public static boolean isStcyySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001018")) {
			return true;
		}

		return false;
	}
	public static boolean isZljySystem() {
		if (AppPrefs.getString("sysCode", "").equals("1001017")) {
			return true;
		}

		return false;
	}
	
	
	
	
	public static boolean isTypeThree(){
		// Reads the "type" preference written by getSystemAuthParams. It is "3" only when the
		// manifest's is_area is "yes". Before that method has run, the default "" makes this
		// false.
		String type = AppPrefs.getString("type", "");
		if(StringUtils2.isNotEmpty(type) && type.equals("3")){
			return true;
		}
		return false;

	}
	
	public static String getBaiduMapUrl() {
		String url = "http://api.map.baidu.com";
		// Falls back to the fixed map host only when the property is unset.
		return System.getProperty(BAIDU_MAP_URL_PROPERTY, url);
	}

	public static String getAppCode() {
		// The fully qualified name is needed because this class is also named AppConfig, so the
		// simple name would resolve to this class itself.
		return com.drarodor.cloud2.AppConfig.APP_CODE;
	}

	public static String getBaseUrl() {
		return getServiceBaseUrl();
	}

	// 智能分诊页面
	public static String getTriageUrl() {
		return getFindPartsUrl();
	}

	/*
	 * 版本（首页）判断
	 */
	// 区域平台版本
	public static boolean isAreaVersion() {
		// From here on, most methods are aliases that return one sysCode or type check. Several
		// names therefore share a single decision and change together.
		return isTypeThree();
	}

	public static boolean isAreaMode() {
		return isTypeThree();
	}

	public static boolean chooseHospitalForQueue() {
		return isTypeThree();
	}

	// 用药提醒类型不分医院保存，与其它用药提醒入口的判断相同
	public static boolean isSingleHospital() {
		return isTypeThree();
	}

	public static boolean isJhSystem() {
		return isJh();
	}

	public static boolean isJhVersion() {
		return isJh();
	}

	public static boolean usesCityAreaHome() {
		return isJh();
	}

	public static boolean isJyzdVersion() {
		return isJyzdSystem();
	}

	public static boolean usesCustomAreaHome() {
		return isJyzdSystem();
	}

	public static boolean isHos301() {
		return isH301System();
	}

	public static boolean useDoctorSchemeAndMemo() {
		return isH301System();
	}

	// 首页由服务端布局生成（SingleHosAutoHome/AreaHosAutoHome），同 MyServiceActivity 的首页选择
	public static boolean isAutoHomeVersion() {
		return isSyOrH301System();
	}

	public static boolean isHosAutoHomeSystem() {
		return isAutoHomeVersion();
	}

	// 个人首页 HomeActivity：就医服务、公共卫生、我的健康分别进入（whereFrom area/publicHealth/myhealth）
	public static boolean isPersonalHomeSystem() {
		return isSySystem();
	}

	// 按 whereFrom 隐藏底部入口，同 AreaHosAutoHomeActivity
	public static boolean isMultiEntryMode() {
		return isSySystem();
	}

	// 同步模式，见 PublicHealthActivity
	public static boolean isSyncMode() {
		return isSySystem();
	}

	// 我的健康从个人首页进入：显示返回、隐藏首页入口，同 whereFrom=myhealth
	public static boolean isEmbeddedVersion() {
		return isSySystem();
	}

	// 隐藏我的健康，同 MyServiceActivity
	public static boolean isHealthTabHidden() {
		return isJkhtwSystem();
	}

	public static boolean isHtwSystem() {
		return isJkhtwSystem();
	}

	/*
	 * 功能判断
	 */
	// 院内导航用 HospitalGuideActivity，天一（Ty）用 HospitalGuideTyActivity
	public static boolean useHospitalGuide() {
		// True for every sysCode except 1001008, including when no sysCode is stored. The five
		// aliases below all follow it.
		return !isTySystem();
	}

	public static boolean isCustomDeployment() {
		return useHospitalGuide();
	}

	public static boolean isDefaultEdition() {
		return useHospitalGuide();
	}

	public static boolean isStandardGuide() {
		return useHospitalGuide();
	}

	public static boolean useDefaultHospitalGuide() {
		return useHospitalGuide();
	}

	public static boolean useStandardHospitalGuide() {
		return useHospitalGuide();
	}

	// 新闻中心取医院资讯，同 HomepageActivityGrid
	public static boolean isNewsFromHospitalInformation() {
		return isZysySystem();
	}

	public static boolean useNativeNews() {
		return isZysySystem();
	}

	// 301 分"挂号"/"预约"，见 YuyueNoticeActivity
	public static boolean isSplitRegistrationTitle() {
		return isH301System();
	}

	public static boolean isRegistrationTitleByType() {
		// Both aliases follow isSplitRegistrationTitle, so they are true only for sysCode 1001001.
		return isSplitRegistrationTitle();
	}

	public static boolean isRegistrationWording() {
		return isSplitRegistrationTitle();
	}

	// 查询医生详情时带科室ID，同 SpecialDoctorInfoActivity
	public static boolean passDeptIdForDoctorInfo() {
		return isJkgySystem();
	}

	public static boolean isDeptScopedDoctorDetail() {
		// This alias and sendsDeptIdForDoctor are true only for sysCode 1001020, the same code
		// useHisItemCode tests.
		return passDeptIdForDoctorInfo();
	}

	public static boolean sendsDeptIdForDoctor() {
		return passDeptIdForDoctorInfo();
	}

	// 显示HIS项目编码，同 InspectReportActivity
	public static boolean useHisItemCode() {
		return isJkgySystem();
	}

	// 排队叫号进 MyCallNumberNoticeActivity，同 HomepageActivityGrid
	public static boolean useCallNumberNotice() {
		return isHmylSystem();
	}

	// 地图缩放级别，同 ServiceAgenciesDetailsActivity
	public static boolean isHighZoomBuild() {
		// The two zoom flags test different codes, 1001018 and 1001019, so at most one is true at
		// a time.
		return isStcyySystem();
	}

	public static boolean isMediumZoomBuild() {
		return isHmylSystem();
	}

	// 居民健康卡按云就诊卡处理，同 AddAvisitingCardActivity
	public static boolean isHealthCardBindingEnabled() {
		return isXy3eySystem();
	}

	// 社保卡/信用支付方式选择（InsurancePayDialog，Heb 页面）
	public static boolean usesInsurancePayDialog() {
		return isHebjySystem();
	}

	public static boolean isInsurancePayEnabled() {
		return usesInsurancePayDialog();
	}

	// 条码值即交易流水号，同 ExamSettlementDetailNewActivity
	public static boolean usesSerialNumber() {
		return isZljySystem();
	}

	// 测试系统（hrtest）用示例医院的药品目录
	public static boolean isDemoVersion() {
		// Compares directly rather than through a helper. "0000000" is the sys_code that
		// getSystemAuthParams gives area hrtest.
		return AppPrefs.getString("sysCode", "").equals("0000000");
	}

	/*
	 * 以下功能没有系统启用，保持默认分支
	 */
	public static boolean isBankKioskVersion() {
		// Always false, so every alias that delegates here, such as usePayModeForCancelState, is
		// false too.
		return false;
	}

	public static boolean usePayModeForCancelState() {
		return isBankKioskVersion();
	}

	public static boolean isMedicareCardVersion() {
		return false;
	}

	public static boolean useAppointmentStateIcons() {
		return isMedicareCardVersion();
	}

	public static boolean isAppointmentStatusVersion() {
		return false;
	}

	public static boolean isAutoRefundVersion() {
		return false;
	}

	public static boolean supportsAutoRefund() {
		return isAutoRefundVersion();
	}

	public static boolean isNavigationEnabled() {
		// Unlike its neighbours, this flag is not fixed: it is true when sysCode is 1001007 (ed),
		// and supportsNavigation follows it.
		return isEdSystem();
	}

	public static boolean supportsNavigation() {
		return isNavigationEnabled();
	}

	public static boolean isServiceEvaluationEnabled() {
		// Fixed false, and useServiceEvaluation and useServiceEvaluationTitle delegate here, so
		// they are false as well.
		return false;
	}

	public static boolean useServiceEvaluation() {
		return isServiceEvaluationEnabled();
	}

	public static boolean useServiceEvaluationTitle() {
		return isServiceEvaluationEnabled();
	}

	public static boolean isConfirmModeSystem() {
		return false;
	}

	public static boolean usesClinicScheme() {
		return isConfirmModeSystem();
	}

	public static boolean isDoctorInfoTabStyle() {
		return false;
	}

	public static boolean useDoctorInfoLabel() {
		return isDoctorInfoTabStyle();
	}

	public static boolean usesDoctorInfoLabel() {
		return isDoctorInfoTabStyle();
	}

	public static boolean isDayRegistrationTabStyle() {
		return false;
	}

	public static boolean useTodayRegistrationLabel() {
		return isDayRegistrationTabStyle();
	}

	public static boolean usesTodayRegistrationLabel() {
		return isDayRegistrationTabStyle();
	}

	public static boolean isExtendAsScheduleId() {
		return false;
	}

	public static boolean useExtendAsSchId() {
		return isExtendAsScheduleId();
	}

	public static boolean usesExtendAsSchemeId() {
		return isExtendAsScheduleId();
	}

	public static boolean isAppointmentPromptSystem() {
		// This and the remaining flags return false directly, with no sysCode check.
		return false;
	}

	public static boolean isMedicalCardSystem() {
		return false;
	}

	public static boolean isFullTimeRangeSystem() {
		return false;
	}

	public static boolean isPayFirstSystem() {
		return false;
	}

	public static boolean isHospitalDetailEnabled() {
		return false;
	}

	public static boolean usesMessageIn() {
		return false;
	}

	public static boolean isVisitNumberSystem() {
		return false;
	}

	public static boolean isClinicNumberSystem() {
		return false;
	}

	public static boolean isOutpatientNumberSystem() {
		return false;
	}

	public static boolean isIdCardSystem() {
		return false;
	}

	public static boolean usesClinicNumber() {
		return false;
	}

	public static boolean isQueueNoticeMode() {
		return false;
	}

	public static boolean isReportNoticeMode() {
		return false;
	}

	public static boolean isCardQueryEnabled() {
		return false;
	}

	public static boolean isRefreshNoticeEnabled() {
		return false;
	}

	public static boolean isWaitingCountMode() {
		return false;
	}

	public static boolean isIdCardVersion() {
		return false;
	}

	public static boolean isTimelineOnlyVersion() {
		return false;
	}

	public static boolean isExternalNavigationBuild() {
		return false;
	}

	public static boolean isCacheDisabled() {
		return false;
	}

	public static boolean isActivityScheduleListEnabled() {
		return false;
	}

	public static boolean isExtendedGuide() {
		return false;
	}

	public static boolean isFixedCollectVersion() {
		return false;
	}

	public static boolean isForcedLogoutCheckEnabled() {
		return false;
	}

	public static boolean isFilterTabHidden() {
		return false;
	}

	public static boolean isHealthVerifyHidden() {
		return false;
	}

	public static boolean isOwnPayRateHidden() {
		return false;
	}

	public static boolean isPartPayConfirmSystem() {
		return false;
	}

	public static boolean isRatingIconEnabled() {
		return false;
	}

	public static boolean showRegisterNotice() {
		return false;
	}

	public static boolean showsTimeDesc() {
		return false;
	}

	public static boolean useCustomLoginLogo() {
		return false;
	}

	public static boolean useUserNoticeTitle() {
		return false;
	}

}
