/*
 * Routes a tapped service entry to the screen that serves it. The single static navigate method
 * first checks enabledFlag: with "1" it picks a native activity by serviceCode, otherwise it opens
 * web content built from url and title. Branches that need an account check AppPrefs.isLoggedIn().
 * When that is false they show a CustomAlertDialog whose button writes a value under the "0000"
 * key of AppPrefs and then opens LoginActivity. Several branches also read AppConfig switches, or
 * per-hospital settings scoped by the stored hosId, to choose between alternative activities.
 */
package com.drarodor.cloud2.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.drarodor.cloud2.activity.familydoctor.FamDocMainActivity;
import com.drarodor.cloud2.activity.medicalwisdom.AreamReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CheckReserveActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ChooseHospitalActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ClinicReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CommenActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CreditPayActivity;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorDepartmentActivity;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorIntroduceActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementInputActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListEdActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListXyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementRegisterTyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.JyzdHosWebActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalGuideActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalGuideTyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalInformationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalSericeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationBillActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationBillListActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationInfoActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HtwHealthRecordActivity;
import com.drarodor.cloud2.activity.medicalwisdom.IntelligenceTriageActivity;
import com.drarodor.cloud2.activity.medicalwisdom.JhMedicalCreditActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MedicalCreditActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyCallNumberActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyRegisterSingleActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalExaminationNoticeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalOrderListActivity;
import com.drarodor.cloud2.activity.multiregion.SelectDeptByAreaHosActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CustomAlertDialog;

/**
 * 服务导航工具类
 */
public class ServiceNavigator {

	/**
	 * serviceCode must be non-null because equals is called on it. serviceCode, url and title are
	 * final because the anonymous dialog listeners read them after this method has returned. In
	 * the native branch, a code that matches no case starts nothing. The activity parameter is
	 * used only by the ANDROIDXT037 case; every other case starts screens through context.
	 */
	public static void navigate(final String serviceCode, String enabledFlag, final String url, String mode, final String title, final Context context, Activity activity) {
		// Only the exact string "1" selects the native screens. A null, blank or any other flag
		// falls to the web-content branch further down.
		if (StringUtils2.isNotBlank(enabledFlag) && enabledFlag.equals("1")) {
			Intent intent;
			// The hospital-guide entry has three outcomes. With the type-three config it goes to
			// the hospital chooser, tagged hospitalGuide. Otherwise AppConfig.useHospitalGuide()
			// picks between the two guide activities.
			if (serviceCode.equals("ANDROIDXT003")) {
				// 院内导航
				if (AppConfig.isTypeThree()) {
					intent = new Intent(context, ChooseHospitalActivity.class);
					intent.putExtra("formWhere", "hospitalGuide");
				} else {
					if (AppConfig.useHospitalGuide()) {
						intent = new Intent(context, HospitalGuideActivity.class);
					} else {
						intent = new Intent(context, HospitalGuideTyActivity.class);
					}
				}

				context.startActivity(intent);
			} else if (serviceCode.equals("ANDROIDXT001")) {
				// 预约挂号
				context.startActivity(new Intent(context, ChooseHospitalActivity.class));
			} else if (serviceCode.equals("ANDROIDXT044")) {
				//信用就医
				if (AppPrefs.isLoggedIn()) {
					context.startActivity(new Intent(context, CreditPayActivity.class));
				} else {
					// Login gate used by most branches below. The dialog's confirm button first
					// stores a value under the "0000" key and only then opens LoginActivity. The
					// value written depends on the branch, and some branches share one: 1012, 1020
					// and 1007 each appear more than once.
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 用户未登录,先去登录界面登录
							AppPrefs.putString("0000", "1027");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT002")) {
				// 智能导诊入口
				intent = new Intent(context, IntelligenceTriageActivity.class);
				// The page address comes from AppConfig.getFindPartsUrl(), not from the url
				// argument.
				intent.putExtra("url", AppConfig.getFindPartsUrl());
				intent.putExtra("title", title);
				context.startActivity(intent);
			} else if (serviceCode.equals("ANDROIDXT004")) {
				intent = new Intent(context, HospitalInformationActivity.class);
				intent.putExtra("type", "20");
				intent.putExtra("title", title);
				context.startActivity(intent);
			} else if (serviceCode.equals("ANDROIDXT042")) {
				// 检查预约
				context.startActivity(new Intent(context, CheckReserveActivity.class));
			} else if (serviceCode.equals("ANDROIDXT042")) {
				context.startActivity(new Intent(context, CheckReserveActivity.class));
			} else if (serviceCode.equals("ANDROIDXT018")) {
				intent = new Intent(context, HospitalInformationActivity.class);
				intent.putExtra("type", "20");
				intent.putExtra("title", title);
				context.startActivity(intent);
			} else if (serviceCode.equals("ANDROIDXT009")) {
				// 名医推荐
				if (AppConfig.isTypeThree()) {
					context.startActivity(new Intent(context, SelectDeptByAreaHosActivity.class));
				} else {
					context.startActivity(new Intent(context, DoctorIntroduceActivity.class));
				}
			} else if (serviceCode.equals("ANDROIDXT021")) {
				// 院内专家
				context.startActivity(new Intent(context, DoctorDepartmentActivity.class));
			} else if (serviceCode.equals("ANDROIDXT010")) {
				// 门诊报告
				if (AppPrefs.isLoggedIn()) {
					context.startActivity(new Intent(context, ClinicReportActivity.class));
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1010");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT005")) {
				// 门诊缴费
				if (AppPrefs.isLoggedIn()) {
					// Both settings are looked up under the hospital id currently stored in
					// AppPrefs and default to an empty string.
					String clinicMode = AppPrefs.getScopedString("CLINIC_MODE", AppPrefs.getString("hosId", ""), "");
					String ifMediShow = AppPrefs.getScopedString("IF_MEDI_SHOW", AppPrefs.getString("hosId", ""), "");
					// A SHOW value for IF_MEDI_SHOW wins over the clinic mode. Otherwise a TY
					// clinic mode goes to the register screen, XY to the Xy list, and any other
					// value, blank included, to the Ed list. For example, a blank IF_MEDI_SHOW
					// with clinic mode equal to the XY code opens ExamSettlementListXyActivity.
					if (StringUtils2.isNotBlank(ifMediShow) && ifMediShow.equals(CommonCodes.ShowHideToggle.SHOW.getCode())) {
						intent = new Intent(context, ExamSettlementInputActivity.class);
					} else {
						if (StringUtils2.isNotBlank(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.TY.getCode())) {
							intent = new Intent(context, ExamSettlementRegisterTyActivity.class);
						} else if (StringUtils2.isNotBlank(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.XY.getCode())) {
							intent = new Intent(context, ExamSettlementListXyActivity.class);
						} else {
							intent = new Intent(context, ExamSettlementListEdActivity.class);
						}
					}
					// Whichever activity was chosen receives the caller's title as activityTitle.
					intent.putExtra("activityTitle", title);
					context.startActivity(intent);
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1014");
							Intent intent = new Intent(context, LoginActivity.class);
							// Unlike most gates, this one hands the title on to LoginActivity as
							// activityNextTitle.
							intent.putExtra("activityNextTitle", title);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT006")) {
				// This code only shows an alert and opens no screen.
				DialogUtils.showAlert(context, "未开通");
			} else if (serviceCode.equals("ANDROIDXT007")) {
				context.startActivity(new Intent(context, HospitalizationInfoActivity.class));
			} else if (serviceCode.equals("ANDROIDXT008")) {
				context.startActivity(new Intent(context, HospitalSericeActivity.class));
			} else if (serviceCode.equals("ANDROIDXT025")) {
				intent = new Intent(context, HospitalInformationActivity.class);
				intent.putExtra("title", title);
				// Same screen as the ANDROIDXT004 and ANDROIDXT018 cases, but with type "59"
				// instead of "20".
				intent.putExtra("type", "59");
				context.startActivity(intent);
			} else if (serviceCode.equals("ANDROIDXT028")) {//开单说明
				if (AppPrefs.isLoggedIn()) {
					context.startActivity(new Intent(context, PhysicalExaminationNoticeActivity.class));
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1019");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT029")) {//已开单
				if (AppPrefs.isLoggedIn()) {
					//已经登录--跳转到已开单直达界面
					intent = new Intent(context, PhysicalOrderListActivity.class);
					intent.putExtra("fromWhere", "areaHome");
					context.startActivity(intent);
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1020");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT030")) {//体检报告
				if (AppPrefs.isLoggedIn()) {
					intent = new Intent(context, ChooseHospitalActivity.class);
					// Reuses the hospital chooser; the formWhere extra names the flow it should
					// continue after a hospital is picked.
					intent.putExtra("formWhere", "physicalExamReport");
					context.startActivity(intent);
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1020");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT026")) {
				if (AppPrefs.isLoggedIn()) {
					String hosId = AppPrefs.getString("hosId", "");
					String ifHosShow = AppPrefs.getScopedString("IF_HOS_SHOW", hosId, "");
					// An empty or "0" IF_HOS_SHOW setting for the current hospital opens the
					// single bill screen. Any other value opens the list screen and passes it the
					// hospital id, name and ID-card number stored in AppPrefs.
					if (TextUtils.isEmpty(ifHosShow) || ifHosShow.equals("0")) {
						context.startActivity(new Intent(context, HospitalizationBillActivity.class));
					} else {
						intent = new Intent(context, HospitalizationBillListActivity.class);
						intent.putExtra("hosId", hosId);
						intent.putExtra("userName", AppPrefs.getString("name", ""));
						intent.putExtra("idCard", AppPrefs.getString("idcard", ""));
						context.startActivity(intent);
					}
				} else {
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 用户未登录,先去登录界面登录
							AppPrefs.putString("0000", "1015");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT014")) {
				if (AppPrefs.isLoggedIn()) {
					//已经登录--跳转到区域报告界面
					intent = new Intent(context, AreamReportActivity.class);
					// The hospital name comes from AppPrefs with an empty default, so the report
					// screen may receive "".
					intent.putExtra("hospitalName", AppPrefs.getString("hosName", ""));
					intent.putExtra("activityTitle", title);
					context.startActivity(intent);
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1005");
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("activityNextTitle", title);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT013")) {
				if (AppPrefs.isLoggedIn()) {
					//已经登录--跳转界面
					context.startActivity(new Intent(context, MyRegisterSingleActivity.class));
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1007");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT024")) {
				if (AppPrefs.isLoggedIn()) {
					//已经登录--跳转界面
					context.startActivity(new Intent(context, MyRegisterSingleActivity.class));
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Shares both its target screen and its login value with the
							// ANDROIDXT013 case.
							AppPrefs.putString("0000", "1007");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT012")) {
				if (AppPrefs.isLoggedIn()) {
					//已经登录--跳转界面
					if (AppConfig.isTypeThree()) {
						intent = new Intent(context, ChooseHospitalActivity.class);
						intent.putExtra("formWhere", "queuingNumber");
						intent.putExtra("activityNextTitle", title);
					} else {
						intent = new Intent(context, MyCallNumberActivity.class);
						intent.putExtra("activityTitle", title);
					}
					context.startActivity(intent);
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1009");
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("activityNextTitle", title);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT015")) {//就诊中心
				if (AppPrefs.isLoggedIn()) {
					//已经登录--跳转到就诊界面
					intent = new Intent(context, ChooseHospitalActivity.class);
					intent.putExtra("formWhere", "visitCenter");
					context.startActivity(intent);
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1016");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("欠费缴费")) {
				// 欠费缴费
			} else if (serviceCode.equals("ANDROIDXT031")) {
				if (AppPrefs.isLoggedIn()) {
					// 已登录
					UserSession.getInstance().launch(context);
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1012");
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT036")) {
				// Read before the login check so the dialog listener can use the same value. It
				// defaults to "0" when this hospital has no setting. Only "2" and "1" map to a
				// credit screen, and the same values pick the login value in the dialog.
				final String creditMode = AppPrefs.getScopedString("CREDIT_MEDICAL_MODE", AppPrefs.getString("hosId", ""), "0");
				if (AppPrefs.isLoggedIn()) {
					// 已登录
					if ("2".equals(creditMode)) {
						context.startActivity(new Intent(context, JhMedicalCreditActivity.class));
					} else if ("1".equals(creditMode)) {
						context.startActivity(new Intent(context, MedicalCreditActivity.class));
					}
				} else {
					// 用户未登录,先去登录界面登录
					new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							if ("2".equals(creditMode)) {
								AppPrefs.putString("0000", "1023");
							} else if ("1".equals(creditMode)) {
								AppPrefs.putString("0000", "1021");
							}
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).show();
				}
			} else if (serviceCode.equals("ANDROIDXT037")) {
				// Hands over to ShutanMapHelper with the activity rather than context, along with
				// the request code 107.
				ShutanMapHelper.getInstance().checkPermissions(activity, 107);
			}
		} else {

			// Created without a target; each branch below sets the class before starting it.
			Intent intent = new Intent();
			// The same code as the native ANDROIDXT018 case, but with the flag off it shows the
			// supplied url in a web page. The extras are named link_title and link_url, unlike the
			// title and url extras used elsewhere.
			if (serviceCode.equals("ANDROIDXT018")) {
				// 免费通道
				intent.setClass(context, JyzdHosWebActivity.class);
				intent.putExtra("link_title", title);
				intent.putExtra("link_url", url);
				context.startActivity(intent);
			} else if (serviceCode.equals("ANDROIDXT038")) {
				// 签约家医
				if (AppConfig.isHtwSystem()) {
					if (AppPrefs.isLoggedIn()) {
						intent.setClass(context, FamDocMainActivity.class);
						context.startActivity(intent);
					} else {
						// 用户未登录,先去登录界面登录
						new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								AppPrefs.putString("0000", "1012");
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}).show();
					}
				} else {
					intent.setClass(context, CommenActivity.class);
					if (AppPrefs.isLoggedIn()) {
						intent.putExtra("title", title);
						// The token is appended with a leading "&", so the url is expected to
						// already contain a query part.
						intent.putExtra("url", url + "&token=" + CipherUtil.buildLoginToken());
						context.startActivity(intent);
					} else {
						// 用户未登录,先去登录界面登录
						new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								AppPrefs.putString("0000", "1012");
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}).show();
					}
				}
			} else {
				// 用于判断需不需要登录，0，需登录；其他，不需登录
				if (AppConfig.isHtwSystem() && "ANDROIDXT040".equals(serviceCode)) {//个人健康管理
					// Only ANDROIDXT040 on the Htw system gets its own activity. Every other code
					// uses the generic web activity and still receives the url and title extras.
					intent.setClass(context, HtwHealthRecordActivity.class);
				} else {
					intent.setClass(context, CommenActivity.class);
				}
				LogUtils.log(mode + "---------------------");
				// With mode "0" the url gets a login token and the user must be logged in. Any
				// other mode, blank or null included, opens the url unchanged with no token and no
				// login check.
				if (StringUtils2.isNotBlank(mode) && mode.equals("0")) {
					if (AppPrefs.isLoggedIn()) {
						intent.putExtra("title", title);
						intent.putExtra("url", url + "&token=" + CipherUtil.buildLoginToken());
						context.startActivity(intent);
					} else {
						// 用户未登录,先去登录界面登录
						new CustomAlertDialog(context).build().setMessage("请登录！").setNegativeButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								AppPrefs.putString("0000", "1012");
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}).show();
					}
				} else {
					// The order of the extras does not matter; the intent is started with the url
					// as given.
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					context.startActivity(intent);
				}
			}
		}
	}
}
