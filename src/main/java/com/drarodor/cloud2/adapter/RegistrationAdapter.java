/*
 * Renders a patient's registration orders as list rows and decides, per row, which status badge,
 * number line, navigation button and satisfaction button to show. Each bind reads the order bean,
 * hospital-scoped preference switches and app-wide AppConfig flags. It maps the order state code
 * to a badge and to a flag that allows navigation, then uses that flag and the evaluation fields
 * to set the visibility of the function area. Taps on the detail area open the detail screen, the
 * navigation button asks the map helper for permission, and the satisfaction button hands a field
 * map to the listener supplied by the caller.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.OrderRecordInfo;
import com.drarodor.cloud2.activity.medicalwisdom.RegistrationDetailActivity;
import com.drarodor.cloud2.common.CommonCodes.YesNoReply;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.ShutanMapHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * describe:挂号记录
 */
public class RegistrationAdapter extends BaseListAdapter {

    /**
     * Kept as given by the caller; counts and rows read it live, and the navigation listener looks
     * rows up in it by position.
     */
    private final ArrayList<OrderRecordInfo> orders;
    private Activity activity;
    /**
     * Receives satisfaction taps; it is called without a null check, so a caller that enables
     * evaluation must pass one.
     */
    private SatisfactionListener listener;

    public RegistrationAdapter(Context context, Activity activity, ArrayList<OrderRecordInfo> orders, SatisfactionListener listener) {
        super(context);
        this.activity = activity;
        this.orders = orders;
        this.listener = listener;
    }

    /**
     * These field initialisers run once per adapter, after the superclass constructor and before
     * the constructor body, so a change to the stored hospital id or evaluation switch shows only
     * in a new adapter.
     */
    private String hosId = AppPrefs.getString("hosId", "");
    /**
     * The evaluation switch is scoped to the hospital id stored in preferences, not to each
     * order's hospital; a value of "0" turns evaluation rows on.
     */
    private String satisfactionAssessOpen = AppPrefs.getScopedString("IF_SATISFACTORIFY_ASSESS_OPEN", hosId, "");

    public int getCount() {
        return orders.size();
    }

    public Object getItem(int arg0) {
        return orders.get(arg0);
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup arg2) {
        RegistrationViewHolder holder = null;
        if (convertView == null) {
            // inflater and context are inherited from BaseListAdapter.
            convertView = inflater.inflate(R.layout.myregistration_item, arg2, false);
            holder = new RegistrationViewHolder();
            holder.registrationType = (TextView) convertView.findViewById(R.id.registrationType);
            holder.depart = (TextView) convertView.findViewById(R.id.registrationDepart);
            holder.doctor = (TextView) convertView.findViewById(R.id.registrationDoctor);
            holder.hospital = (TextView) convertView.findViewById(R.id.registrationHos);
            holder.date = (TextView) convertView.findViewById(R.id.registrationDate);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.registrationState);
            holder.stateIcon2 = (ImageView) convertView.findViewById(R.id.registrationState2);
            holder.detailView = convertView.findViewById(R.id.registrationDetail);
            holder.functionLayout = (LinearLayout) convertView.findViewById(R.id.ll_function);
            holder.navButton = (Button) convertView.findViewById(R.id.btn_navigation);
            holder.satisfactionLayout = (LinearLayout) convertView.findViewById(R.id.ll_satisfaction);
            holder.satisfactionText = (TextView) convertView.findViewById(R.id.tv_satisfaction);
            holder.registrationNo = (TextView) convertView.findViewById(R.id.registration_);

            // Attached once per inflated row; the position it acts on is read from the button's
            // tag, which each bind rewrites, so a recycled row navigates to its current order's
            // visiting area.
            holder.navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = (int) v.getTag();
                    String area = orders.get(i).getVisitingArea();
                        ShutanMapHelper.getInstance().checkPermission(activity, area, 107);

                }
            });

            convertView.setTag(holder);
        } else {
            holder = (RegistrationViewHolder) convertView.getTag();
        }

        // The button label is chosen by an app-wide flag and set on every bind.
        if (AppConfig.useServiceEvaluationTitle()) {
            holder.satisfactionText.setText("服务评价");
        } else {
            holder.satisfactionText.setText("满意度评价");
        }

        if (orders != null && !orders.isEmpty()) {
            final String hospId = orders.get(position).getHospId();
            final String orderId = orders.get(position).getOrderId();
            final String hosOrderId = orders.get(position).getHosOrderId();
            final String hospName = orders.get(position).getHospName();
            String doName = orders.get(position).getDoName();
            final String depName = orders.get(position).getDepName();
            String orderDate = orders.get(position).getOrderDate();
            String orderState = orders.get(position).getOrderState();
            String registerType = orders.get(position).getRegisterType();
            String sort = orders.get(position).getAppointmentNumber();
            String orderGenerateTime = orders.get(position).getOrderGenerateTime();

            final String ifEvaluate = orders.get(position).getIfEvaluate();
            final String ifAlreadyEvaluate = orders.get(position).getIfAlreadyEvaluate();

            String autoRefund = orders.get(position).getAutoRefund();
            // A missing doctor name falls back to a generic-doctor label.
            if (!TextUtils.isEmpty(doName)) {
                holder.doctor.setText(doName);
            } else {
                holder.doctor.setText("普通医生");
            }
            holder.depart.setText(depName);
            holder.hospital.setText(hospName);

            // Register type codes 1 to 5 each map to a bracketed label; any other value, including
            // null, shows the unknown-source label.
            if ("1".equals(registerType)) {
                holder.registrationType.setText("[预约挂号]");
            } else if ("2".equals(registerType)) {
                holder.registrationType.setText("[当日挂号]");
            } else if ("3".equals(registerType)) {
                holder.registrationType.setText("[实时挂号]");
            } else if ("4".equals(registerType)) {
                holder.registrationType.setText("[预约]");
            } else if ("5".equals(registerType)) {
                holder.registrationType.setText("[弹性门诊]");
            } else {
                holder.registrationType.setText("[未知号源]");
            }
            holder.date.setText(orderDate);

            // The number line depends on the hospital's time-sharing option: "2" shows the queue
            // number when IF_SHOW_GH_NUMBER is "0", "3" shows the order generation time, and a
            // blank or other option clears the text.
            String option = AppPrefs.getScopedString("HOS_GH_TIME_SHARING_TYPE", hospId, null);
            if (StringUtils2.isNotBlank(option)) {
                if ("2".equals(option)) {
                    //显示号
                    String showSortNumber = AppPrefs.getScopedString("IF_SHOW_GH_NUMBER", hospId, "");
                    if (StringUtils2.isNotBlank(showSortNumber) && "0".equals(showSortNumber)) {
                        holder.registrationNo.setVisibility(View.VISIBLE);
                        // A sort of "0" counts as no number, so an order with sort "0" and a
                        // generation time shows the time instead; sort "12" shows as 第12号.
                        if (StringUtils2.isNotBlank(sort) && !"0".equals(sort)) {
                            holder.registrationNo.setText("第" + sort + "号");
                        } else if (StringUtils2.isNotBlank(orderGenerateTime)) {
                            holder.registrationNo.setText(orderGenerateTime);
                        } else holder.registrationNo.setText("");
                    } else {
                        holder.registrationNo.setVisibility(View.GONE);
                    }
                } else if ("3".equals(option)) {
                    if (StringUtils2.isNotBlank(orderGenerateTime)) {
                        holder.registrationNo.setText(orderGenerateTime);
                    } else holder.registrationNo.setText("");
                } else {
                    holder.registrationNo.setText("");
                }
            } else {
                holder.registrationNo.setText("");
            }

            // The second badge is hidden first so that only the auto-refund branch below shows it,
            // and a recycled row never keeps an earlier refund badge.
            holder.stateIcon2.setVisibility(View.GONE);
            final boolean isPermission;
            // Navigation is allowed only for states 0, 51, 210 and 70; every other state, and a
            // blank state, leaves it false.
            boolean isPermission1;
            if (StringUtils2.isNotBlank(orderState)) {
                String payor = AppPrefs.getScopedString("HOS_PAYOR", hospId, "");
                // For these states the badge depends on payment: when the hospital's HOS_PAYOR
                // equals YesNoReply.NO's code or the type is "4", the appointment badge replaces
                // the registration-success badge.
                if (orderState.equals("0") || orderState.equals("51") || orderState.equals("210")) {
                    if ((StringUtils2.isNotBlank(payor) && payor.equals(YesNoReply.NO.getCode())) || (StringUtils2.isNotBlank(registerType) && registerType.equals("4"))) { //不支付到院支付
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_is_appiontment);
                        isPermission1 = true;
                    } else {
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_ygh);//挂号成功
                        isPermission1 = true;
                    }
                } else if (orderState.equals("10") || orderState.equals("60")) {
                    // With appointment icons enabled, a type "1" order in state 10 or 60 shows the
                    // appointment badge; otherwise it shows the unpaid badge.
                    if (AppConfig.useAppointmentStateIcons() && StringUtils2.isNotBlank(registerType) && registerType.equals("1")) {//待预约
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_is_appiontment);
                        isPermission1 = false;
                    } else {
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_unpay);//待支付
                        isPermission1 = false;
                    }
                } else if (orderState.equals("30") || orderState.equals("31") || orderState.equals("32") || orderState.equals("40") || orderState.equals("41") || orderState.equals("42") || orderState.equals("310")) {
                    // When usePayModeForCancelState is on, PAY_MODE "2" or type "4" picks the
                    // appointment-cancel badge; otherwise the payor rule decides, as in the
                    // success states.
                    String mode = AppPrefs.getScopedString("PAY_MODE", hospId, "");
                    if (AppConfig.usePayModeForCancelState()) {
                        if ((StringUtils2.isNotBlank(mode) && mode.equals("2")) || (StringUtils2.isNotBlank(registerType) && registerType.equals("4"))) {
                            holder.stateIcon.setBackgroundResource(R.drawable.icon_qx);
                        } else {
                            holder.stateIcon.setBackgroundResource(R.drawable.icon_order_cancel);//已取消
                        }
                    } else if ((StringUtils2.isNotBlank(payor) && payor.equals(YesNoReply.NO.getCode())) || (StringUtils2.isNotBlank(registerType) && registerType.equals("4"))) { //不支付到院支付
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_qx);//预约取消
                    } else
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_order_cancel);//已取消
                    isPermission1 = false;
                } else if (orderState.equals("43")) {
                    String mode = AppPrefs.getScopedString("PAY_MODE", hospId, "");
                    if (AppConfig.usePayModeForCancelState()) {
                        if ((StringUtils2.isNotBlank(mode) && mode.equals("2")) || (StringUtils2.isNotBlank(registerType) && registerType.equals("4"))) {
                            holder.stateIcon.setBackgroundResource(R.drawable.icon_qx);
                        } else {
                            holder.stateIcon.setBackgroundResource(R.drawable.icon_order_cancel);//已取消
                        }
                    } else if (AppConfig.useAppointmentStateIcons()) {//显示失败的图标
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_fail);
                        //已自动退费：显示挂号失败及已退费图标
                    } else if (AppConfig.supportsAutoRefund() && StringUtils2.isNotBlank(autoRefund) && autoRefund.equals("1")) {
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_register_fail);//挂号失败
                        holder.stateIcon2.setVisibility(View.VISIBLE);//显示“已退费”
                        holder.stateIcon2.setBackgroundResource(R.drawable.icon_return_fee);
                    } else if ((StringUtils2.isNotBlank(payor) && payor.equals(YesNoReply.NO.getCode())) || (StringUtils2.isNotBlank(registerType) && registerType.equals("4"))) { //不支付到院支付
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_qx);//预约取消
                    } else
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_order_cancel);//已取消
                    isPermission1 = false;
                } else if (orderState.equals("45") || orderState.equals("47")) {
                    isPermission1 = false;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_qx);//挂号取消
                } else if (orderState.equals("80")) {
                    isPermission1 = false;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_wjz);//未就诊
                } else if (orderState.equals("81")) {
                    isPermission1 = false;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_order_over);//已完成
                } else if (orderState.equals("82")) {
                    isPermission1 = false;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_end);//已过期
                } else if (orderState.equals("90")) {
                    isPermission1 = false;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_tz);//停诊
                } else if (orderState.equals("70")) {
                    isPermission1 = true;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_yjz);//已就诊
                } else if (orderState.equals("20")) {
                    isPermission1 = false;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_fail);//挂号失败
                } else if (orderState.equals("21") || orderState.equals("22")) {
                    isPermission1 = false;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_qx);//实时取消 待审核取消
                } else if (orderState.equals("50")) {
                    isPermission1 = false;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_unknow);//未知
                } else {
                    isPermission1 = false;
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_unknow);//未知
                }
            } else {
                isPermission1 = false;
            }
            isPermission = isPermission1;
            // The detail listener is replaced on every bind and captures this order's values, so
            // the detail screen opens with the ids, state, type and hospital of the row tapped.
            holder.detailView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(context, RegistrationDetailActivity.class);
                    intent.putExtra("orderNum", hosOrderId);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderState", orderState);
                    intent.putExtra("registerType", registerType);
                    intent.putExtra("hosId", hospId);
                    intent.putExtra("hosName", hospName);
                    context.startActivity(intent);
                }
            });
            // The navigation button shows only when the app supports navigation and the state
            // allows it; its tag is then set to the position for the listener attached at
            // inflation.
            if (AppConfig.supportsNavigation()) {
                if (!isPermission)
                    holder.navButton.setVisibility(View.GONE);
                else holder.navButton.setVisibility(View.VISIBLE);
            } else {
                holder.navButton.setVisibility(View.GONE);
            }
            holder.navButton.setTag(position);

            // The satisfaction entry needs both the evaluation switch and the order's ifEvaluate
            // to be "0"; then the function area is shown regardless of navigation.
            if (StringUtils2.isNotBlank(satisfactionAssessOpen) && satisfactionAssessOpen.equals("0")) {
                if (StringUtils2.isNotBlank(ifEvaluate) && "0".equals(ifEvaluate)) {
                    holder.functionLayout.setVisibility(View.VISIBLE);
                    holder.satisfactionLayout.setVisibility(View.VISIBLE);

                    // An ifAlreadyEvaluate of "1" gets one background with white text; any other
                    // value, including null, gets the other background with blue text.
                    if (StringUtils2.isNotBlank(ifAlreadyEvaluate) && ifAlreadyEvaluate.equals("1")) {
                        holder.satisfactionText.setBackgroundResource(R.drawable.shape_satisfaction_do);
                        holder.satisfactionText.setTextColor(Color.parseColor("#ffffffff"));
                    } else {
                        holder.satisfactionText.setBackgroundResource(R.drawable.shape_satisfaction_done);
                        holder.satisfactionText.setTextColor(Color.parseColor("#ff009ccf"));
                    }

                    // The tap passes a fresh map of hospital, department, doctor, hospital id,
                    // hospital order id and evaluated flag to the listener; the doctor entry is
                    // the raw name, which may be empty, not the fallback label.
                    holder.satisfactionText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("hospital", hospName);
                            map.put("department", depName);
                            map.put("doctor", doName);
                            map.put("hosId", hospId);
                            map.put("orderId", hosOrderId);
                            map.put("ifAlreadyEvaluate", ifAlreadyEvaluate);

                            listener.onSatisfactionClick(map);
                        }
                    });
                } else {
                    // Without the satisfaction entry, the function area holds only the navigation
                    // button, so it is shown only when navigation is supported and allowed.
                    if (AppConfig.supportsNavigation()) {
                        if (!isPermission) {
                            holder.functionLayout.setVisibility(View.GONE);
                            holder.satisfactionLayout.setVisibility(View.GONE);
                        } else {
                            holder.functionLayout.setVisibility(View.VISIBLE);
                            holder.satisfactionLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.functionLayout.setVisibility(View.GONE);
                        holder.satisfactionLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // Same rule as above, applied when the evaluation switch is off.
                if (AppConfig.supportsNavigation()) {
                    if (!isPermission) {
                        holder.functionLayout.setVisibility(View.GONE);
                        holder.satisfactionLayout.setVisibility(View.GONE);
                    } else {
                        holder.functionLayout.setVisibility(View.VISIBLE);
                        holder.satisfactionLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.functionLayout.setVisibility(View.GONE);
                    holder.satisfactionLayout.setVisibility(View.GONE);
                }
            }

        }
        return convertView;
    }

    /**
     * Holds the row's views in its tag so recycled rows skip the view lookups; the navigation
     * button's listener is bound once, when the holder is made.
     */
    private static class RegistrationViewHolder {
        TextView registrationType;
        TextView depart;
        TextView doctor;
        TextView hospital;
        TextView date;
        TextView registrationNo;//挂号号
        ImageView stateIcon;
        ImageView stateIcon2;
        View detailView;
        LinearLayout satisfactionLayout;
        TextView satisfactionText;
        LinearLayout functionLayout;
        Button navButton;
    }

    /** 判断当前时间是否超过订单有效时间 true为超时 */
    private boolean isOrderExpired(String orderTime, String nowTime) {
        Date orderDate = DateUtils.parseSlashDateTime(orderTime);
        Date nowDate = DateUtils.parseSlashDateTime(nowTime);
        // Both times are parsed with the slash date-time format, and their difference is taken in
        // seconds.
        long diff = (nowDate.getTime() - orderDate.getTime()) / 1000;
        // The limit is the stored hospital's ORDER_VALID_TIME in minutes, default 30. With the
        // default, an order at 10:00 checked at 10:30 gives 1800 seconds against 1800 and counts
        // as expired; at 10:29 it does not. A non-numeric setting makes parseLong throw.
        return diff >= Long.parseLong(AppPrefs.getScopedString("ORDER_VALID_TIME", hosId, "30")) * 60;
    }

    /**
     * Implemented by the caller to handle satisfaction taps; the map holds the keys hospital,
     * department, doctor, hosId, orderId and ifAlreadyEvaluate.
     */
    public interface SatisfactionListener {
        void onSatisfactionClick(HashMap<String, String> map);
    }
}
