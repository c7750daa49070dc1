/*
 * Shows the hospitals of the current area in a list and, when one is picked here or through the
 * keyword search screen, routes onward according to the formWhere extra. A direct pick from the
 * list also stores the hospital's name, alias and id in AppPrefs first. onResume resets page and
 * calls loadHospitals, which posts request 300105 with sysCode and divisionCode from AppPrefs.
 * responseCallback parses the reply, refills hospitalListDatas in place and notifies
 * hospitalAdapter, which renders that same list object. formWhere also picks the parser overload
 * and decides whether a hospital's ifClick flag can block selection; hospitalGuide and areaReport
 * bypass that flag.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.activity.parser.ServerDataParser;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择医院（公共）
 */
public class ChooseHospitalActivity extends BaseActivity implements View.OnClickListener {

    private ListView hospitalListView;
    private AreaAdapter hospitalAdapter;
    private RelativeLayout rl_chooseAarea_search;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Routing key from the launching Intent; when null or blank, navigateByFormWhere falls through
     * to department selection and the ifClick rule applies in getView.
     */
    private String formWhere;
    /**
     * Only forwarded to MyCallNumberActivity as its activityTitle extra.
     */
    private String nextTitle;
    protected HttpRequester requester = new HttpRequester();

    /**
     * One list object shared by hospitalAdapter and the search Intent, so responses refill it in
     * place instead of reassigning it; a new object would leave the adapter showing the old one.
     */
    private ArrayList<HospitalBean> hospitalListDatas = ListUtils.newArrayList();

    private ServerDataParser hospitalParser = new ServerDataParser();

    /**
     * page is set only here and in onResume, so it stays at startPage; with pageSize 1000 the
     * whole area is asked for in a single page.
     */
    private final int startPage = 1;
    private int page = startPage;
    private int pageSize = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choosehos);

        initViews();
        // Read after initViews, which is fine because formWhere is only consulted when rows are
        // bound or tapped, after a response has filled the list.
        formWhere = getIntent().getStringExtra("formWhere");
        nextTitle = getIntent().getStringExtra("activityNextTitle");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back, including after returning from search or a
        // next screen, so the list follows the current AppPrefs area codes.
        page = startPage;
        loadHospitals();
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        hospitalListView = (ListView) findViewById(R.id.listView_hos);
        // Falls back to 医院列表 when no currentArea is stored.
        setTitle(AppPrefs.getString("currentArea", "医院列表"));
        hospitalAdapter = new AreaAdapter(this, hospitalListDatas);
        hospitalListView.setAdapter(hospitalAdapter);

        // Although held in rightButton, the iv_backtitle button only closes this screen.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_chooseAarea_search = (RelativeLayout) findViewById(R.id.rl_search_hos);
        rl_chooseAarea_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseHospitalActivity.this, SearchHosBykeyWordsActivity.class);
                // Hands the search screen the currently loaded list; request code 65 is matched in
                // onActivityResult, and no data from the result Intent is read there.
                intent.putParcelableArrayListExtra("AreaHosList", hospitalListDatas);
                startActivityForResult(intent, 65);
            }
        });
    }

    /**
     * 加载医院信息
     */
    public void loadHospitals() {
        // Without a network only an alert is shown and no request or loading dialog is started.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestData.put("divisionCode", AppPrefs.getString("divisionCode", ""));
                // searchStr and orderStr are sent empty, so the request narrows only by sysCode
                // and divisionCode.
                requestData.put("searchStr", "");
                requestData.put("page", page);
                requestData.put("orderStr", "");
                requestData.put("pageSize", pageSize);
                // The dialog is shown before the request so that cancelling it can abort the call
                // through loadingListener.
                loadingDialog.show(ChooseHospitalActivity.this, "正在查询中...", loadingListener);
                // The token is null when none is stored; the trailing 1 is the result code
                // responseCallback checks before handling anything.
                requester.request("300105", requestData.toString(), AppPrefs.getString("token", null),
                        responseCallback, 1);
            } catch (Exception e) {
            }
        } else {
            alertMyDialog(getString(R.string.no_network));
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int resultCode) {
            // Callbacks with any other result code are ignored entirely.
            if (resultCode == 1) {
                loadingDialog.dismiss();
                JSONObject object = JsonUtils.parseObject(response);
                if (object != null) {
                    String code = JsonUtils.getString(object, "code");
                    // Code "0" is success, "501" triggers getCaptcha, and any other code shows
                    // messageOut or, if blank, a generic retry message.
                    if ("0".equals(code)) {
                        JSONObject data = JsonUtils.getJSONObject(object, "data");
                        ArrayList<HospitalBean> areaPatients = ListUtils.newArrayList();
                        List<HospitalBean> tmp = new ArrayList<>();
                        // hospitalGuide and areaReport use the one-argument parser; every other
                        // source passes "show" as well.
                        if (StringUtils2.isNotBlank(formWhere)
                                && (formWhere.equals("hospitalGuide") || formWhere.equals("areaReport"))) {
                            tmp.addAll(hospitalParser.parseHospitalList(data));
                        } else {
                            tmp.addAll(hospitalParser.parseHospitalList(data, "show"));
                        }
                        // Clearing and refilling keeps the shared list object; if tmp is empty the
                        // list ends empty and the adapter shows no rows.
                        if (hospitalListDatas != null && hospitalListDatas.size() > 0) {
                            hospitalListDatas.clear();
                        }
                        hospitalListDatas.addAll(tmp);
                        hospitalAdapter.notifyDataSetChanged();
                    } else if ("501".equals(JsonUtils.getString(object, "code"))) {
                        getCaptcha();
                    } else {
                        String message = JsonUtils.getString(object, "messageOut");
                        if (StringUtils2.isNotBlank(message)) {
                            alertMyDialog(message);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                } else {
                    // Reached when the response could not be parsed as an object; it tries a
                    // message key and otherwise shows the generic retry text.
                    String message = JsonUtils.getString(object, "message");
                    if (!TextUtils.isEmpty(message)) {
                        alertMyDialog(message);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }
        }
    };
    /**
     * Cancelling the dialog aborts the pending request and closes the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requester.cancel();
            loadingDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * Renders the list it was given, the activity's hospitalListDatas, and on each row tap either
     * stores the hospital and navigates or shows a blocking alert.
     */
    class AreaAdapter extends BaseAdapter {
        private List<HospitalBean> list;
        private Context context;

        /**
         * Kept as a field so dismissListener can close the alert most recently shown by a tap.
         */
        AlertDialogBuilder dialog;
        private final View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        @Override
        public Object getItem(int position) {
            return getHospital(position);
        }

        public AreaAdapter(Context context, List<HospitalBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {

            // A null list reports zero rows.
            if (list != null)
                return list.size();
            return 0;
        }

        /**
         * Returns null only when the list is null; positions outside the list throw from List.get.
         */
        public HospitalBean getHospital(int i) {
            if (list != null) {
                return list.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            ViewHolder holder = null;
            // Rows are inflated only when no recycled view is passed in; the holder stored in the
            // tag saves repeated findViewById calls.
            if (null == arg1) {
                arg1 = inflater.inflate(R.layout.hos_holder, parent, false);
                holder = new ViewHolder();
                holder.hosLogoImage = (ImageView) arg1.findViewById(R.id.hos_img);
                holder.hosNameText = (TextView) arg1.findViewById(R.id.hos_name);
                holder.hosLevelText = (TextView) arg1.findViewById(R.id.hos_level);

                holder.hosItemLayout = (RelativeLayout) arg1.findViewById(R.id.hos_item_lay);
                holder.img_unclick = (ImageView) arg1.findViewById(R.id.hos_img_unclick);
                arg1.setTag(holder);
            }

            holder = (ViewHolder) arg1.getTag();
            final HospitalBean hospital = getHospital(arg0);

            holder.hosNameText.setText(hospital.getHosName());
            if (StringUtils2.isBlank(hospital.getHosLevel())) {
                // INVISIBLE, unlike GONE, keeps the level view's space in the row even though its
                // text is hidden.
                holder.hosLevelText.setVisibility(View.INVISIBLE);
                holder.hosLevelText.setText("未知");
            } else {
                holder.hosLevelText.setText(hospital.getHosLevel());
                holder.hosLevelText.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadImage(holder.hosLogoImage, hospital.getHosImg(), AppDataStore.getDownloadDir(), 0);
            final String ifClick = hospital.getIfClick();

            // 医院不可点击时显示灰色的图片
            if ((!StringUtils2.isBlank(ifClick) && !ifClick.equals(CommonCodes.ClickableFlag.TURE.getCode()))
                    && (!(StringUtils2.isNotBlank(formWhere) && formWhere.equals("hospitalGuide")))
                    && (!(StringUtils2.isNotBlank(formWhere) && formWhere.equals("areaReport")))) {
                // Greyed only when ifClick is non-blank, differs from the TURE code, and formWhere
                // is neither hospitalGuide nor areaReport; a blank ifClick always counts as
                // clickable.
                setViewVisiableBySynchronization(holder.img_unclick);
                holder.hosNameText.setTextColor(getResources().getColor(R.color.registration_expired));
                holder.hosLevelText.setTextColor(getResources().getColor(R.color.deep_gray));
            } else {
                // The else branch resets the icon and colours because recycled rows keep whatever
                // the previous hospital set.
                setViewGoneBySynchronization(holder.img_unclick);
                holder.hosNameText.setTextColor(getResources().getColor(R.color.black));
                holder.hosLevelText.setTextColor(getResources().getColor(R.color.white));
            }

            // The listener is replaced on each bind so it captures this row's hospital and ifClick
            // rather than a recycled row's.
            holder.hosItemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This is the exact negation of the greyed condition in the binding above, so
                    // greyed rows always show the alert and other rows always navigate.
                    if ((StringUtils2.isBlank(ifClick) || ifClick .equals(CommonCodes.ClickableFlag.TURE.getCode()))
                            || (StringUtils2.isNotBlank(formWhere) && formWhere.equals("hospitalGuide"))
                            || (StringUtils2.isNotBlank(formWhere) && formWhere.equals("areaReport"))) {
                        // Department choices are cleared so a department picked for a previous
                        // hospital is not kept alongside the new hospital.
                        AppPrefs.putString("deptid", null);
                        AppPrefs.putString("departName", null);
                        AppPrefs.putString("hosName", hospital.getHosName());
                        AppPrefs.putString("hosAliasName", hospital.getAliasName());
                        AppPrefs.putString("hosId", hospital.getHosId());
                        navigateByFormWhere();
                    } else {
                        // The alert cannot be cancelled by back or outside taps; only its button
                        // closes it through dismissListener.
                        dialog = new AlertDialogBuilder(context).builder()
                                .setTitle(AppPrefs.getString("app_name", "")).setMessage("当前医院无信息，请选择其他医院！")
                                .setPositiveButton("确定", dismissListener).setCancelable(false).show();
                    }

                }
            });


            return arg1;
        }

        /**
         * Caches a row's child views, set once at inflation and reused on each rebind.
         */
        class ViewHolder {
            ImageView hosLogoImage;
            TextView hosNameText;
            TextView hosLevelText;
            ImageView img_unclick;
            RelativeLayout hosItemLayout;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the search screen (request 65) navigates; a cancelled
        // search leaves this screen as it is.
        if (requestCode == 65 && resultCode == RESULT_OK) {
            navigateByFormWhere();
        }
    }

    /**
     * Routing table: hospitalGuide opens HospitalGuideActivity on custom deployments and
     * HospitalGuideTyActivity otherwise. Four sources return RESULT_OK to their caller, and null
     * or unmatched values open department selection.
     */
    private void navigateByFormWhere() {
        if (StringUtils2.isNotBlank(formWhere) && formWhere.equals("hospitalGuide")) {
            Intent intent = null;
            if (AppConfig.isCustomDeployment()) {
                intent = new Intent(this, HospitalGuideActivity.class);
            } else {
                intent = new Intent(this, HospitalGuideTyActivity.class);
            }
            startActivity(intent);
        } else if (StringUtils2.isNotBlank(formWhere) && formWhere.equals("visitCenter")) {
            Intent intent = new Intent(this, VisitCenterActivity.class);

            startActivity(intent);
        } else if (StringUtils2.isNotBlank(formWhere) && (formWhere.equals("addCheckAppointment")
                        || formWhere.equals("examSettlementInput") || formWhere.equals("hospitalizationBill")
                        || formWhere.equals("areaReport"))) {
            // Closes with RESULT_OK so the launching screen continues with the hospital stored in
            // AppPrefs.
            setResult(RESULT_OK);
            finish();
        } else if (StringUtils2.isNotBlank(formWhere) && formWhere.equals("queuingNumber")) {
            // 排队叫号
            Intent intent = new Intent(this, MyCallNumberActivity.class);
            intent.putExtra("activityTitle", nextTitle);
            startActivity(intent);
        } else if (StringUtils2.isNotBlank(formWhere) && formWhere.equals("physicalExamReport")) {
            Intent intent = new Intent(this, PhysicalExamReportListActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SelectDeptBySingleHosActivity.class);
            // The extra key here is fromWhere, not this screen's formWhere.
            intent.putExtra("fromWhere", "1");
            startActivity(intent);
        }
    }
}
