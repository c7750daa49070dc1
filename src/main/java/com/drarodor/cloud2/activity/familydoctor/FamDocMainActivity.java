/*
 * Loads the user's family-doctor signing record from the server and shows either a panel prompting
 * the user to sign or a family panel with the team, the combo, a pay section and the member list.
 * One request is made on creation and again whenever a new intent arrives. Its response fills
 * fields (address, master, signId, psnId, relationIdCard) and a shared ComboAndTeamInfo that the
 * click handlers later forward to the notice, add-member, member-detail and pay screens. A loading
 * dialog and requester are shared, and cancelling the dialog cancels the request.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.familydoctor.bean.ComboAndTeamInfo;
import com.drarodor.cloud2.activity.familydoctor.bean.MemberInfo;
import com.drarodor.cloud2.activity.medicalwisdom.ToPayWebActivity;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamDocMainActivity extends BaseActivity {

    private static final int LOAD_MAIN_REQUEST = 1;

    private View familyLayout;
    private View noSignLayout;
    private View memberPayLayout;
    private View addMemberLayout;

    private Button gotoSignButton;
    private TextView addMemberText;
    private TextView payText;

    private TextView noSignText;
    private TextView comboNameText;
    private TextView comboFeeText;
    private TextView comboProfileText;
    private TextView teamNameText;

    private ListView familyList;

    private MemberAdapter memberAdapter;

    private ArrayList<MemberInfo> members;

    private String address;
    private String master;
    private String signId;
    private String psnId;
    private String relationIdCard;
    private String relationPatId;
    private String patientId;

    private ComboAndTeamInfo comboAndTeamInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_fam_doc_main);

        setTitle("家庭医生");
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refetches so the screen picks up changes made elsewhere, such as a new signing or
        // payment, when the activity is reused.
        loadFamilyInfo();
    }

    private void initViews() {

        noSignText = (TextView) findViewById(R.id.no_sign_text);
        gotoSignButton = (Button) findViewById(R.id.goto_sign_button);

        familyLayout = findViewById(R.id.family_layout);
        noSignLayout = findViewById(R.id.no_sign_layout);

        familyList = (ListView) findViewById(R.id.family_list);
        addMemberText = (TextView) findViewById(R.id.add_member_text);

        addMemberLayout = findViewById(R.id.add_member_layout);


        View headView = LayoutInflater.from(this).inflate(R.layout.member_head_layout, null);
        memberPayLayout = headView.findViewById(R.id.pay_layout);
        payText = (TextView) headView.findViewById(R.id.pay_text);
        teamNameText = (TextView) headView.findViewById(R.id.team_name_text);
        comboNameText = (TextView) headView.findViewById(R.id.combo_name_text);
        comboFeeText = (TextView) headView.findViewById(R.id.combo_fee_text);
        comboProfileText = (TextView) headView.findViewById(R.id.combo_prfile_text);

        // The header with combo, team and pay views takes list position 0, so members start at
        // position 1.
        familyList.addHeaderView(headView);

    }

    private void initData() {

        members = new ArrayList<>();

        // An empty info object exists before the response, so the listeners never pass null. The
        // response later fills this same instance in place.
        comboAndTeamInfo = new ComboAndTeamInfo();

        memberAdapter = new MemberAdapter(this, members);
        familyList.setAdapter(memberAdapter);

        loadFamilyInfo();
    }

    private void initListeners() {

        gotoSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamDocMainActivity.this, FamDocNoticeActivity.class);
                startActivity(intent);
            }
        });

        addMemberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamDocMainActivity.this, AddMemeberActivity.class);
                // These values stay null until loadFamilyInfo has succeeded, so a tap before then
                // forwards nulls.
                intent.putExtra("comboAndTeamInfo", comboAndTeamInfo);
                intent.putExtra("masterIdCard", relationIdCard);
                intent.putExtra("address", address);
                intent.putExtra("isMaster", master);
                startActivity(intent);
            }
        });

        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payfor = AppPrefs.getScopedString("HRREN_PAYFOR_URL", AppPrefs.getString("hosId", ""), "");
                // signId and psnId come from the last response, not from prefs, so paying before a
                // load sends the string "null".
                ToPayWebActivity.startPayForPsn(FamDocMainActivity.this, signId+"", psnId, CommonCodes.ServiceType.FAMDOCSIGN.getCode(), payfor, 76);
            }
        });

        familyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    return;
                }
                if (members != null) {
                    // position - 1 maps the tapped row back to its index in members because of the
                    // header row.
                    MemberInfo memberInfo = members.get(position - 1);
                    if (memberInfo != null) {
                        Intent intent = new Intent(FamDocMainActivity.this, MemberInfoActivity.class);
                        intent.putExtra("memberInfo", memberInfo);
                        intent.putExtra("comboAndTeamInfo", comboAndTeamInfo);
                        intent.putExtra("isMaster", master);
                        // The fee is also sent as a separate extra, alongside the full info
                        // object.
                        intent.putExtra("fee", comboAndTeamInfo.getComboFee());
                        intent.putExtra("address", address);
                        intent.putExtra("masterIdCard", relationIdCard);
                        intent.putExtra("fromWhere", "main");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private final LoadingDialog loadingDialog = new LoadingDialog();

    protected HttpRequester requester = new HttpRequester();

    private void loadFamilyInfo() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                // The lookup uses only stored session values, so it needs the login data in
                // AppPrefs to be present.
                jsonObject.put("hosId", AppPrefs.getString("hosId",""));
                jsonObject.put("idCard", AppPrefs.getString("idcard",""));

                loadingDialog.show(this, "正在查询中...", dismissListener);
                requester.request("120313", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback, LOAD_MAIN_REQUEST);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int requestCode) {

            JSONObject json = JsonUtils.parse(result);

            // Only LOAD_MAIN_REQUEST is handled, but the dialog is dismissed below for any request
            // code.
            if (requestCode == LOAD_MAIN_REQUEST) {

                if ("0".equals(JsonUtils.getString(json, "code"))) {

                    JSONObject data = JsonUtils.getJSONObject(json, "data");
                    if (data != null) {

                        String signStatus = JsonUtils.getString(data, "signStatus");
                        address = JsonUtils.getString(data, "address");
                        master = JsonUtils.getString(data, "master");
                        // Numeric ids are turned into strings by concatenation, e.g. 1024 becomes
                        // "1024".
                        signId = JsonUtils.getInt(data, "signId") + "";
                        psnId = JsonUtils.getInt(data, "psnId") + "";
                        patientId = JsonUtils.getInt(data, "patientId") + "";
                        relationIdCard = JsonUtils.getString(data, "relationIdCard");
                        relationPatId = JsonUtils.getString(data, "relationPatId");

                        // The status panels are switched before the members and the combo are
                        // filled, using the master value just read.
                        updateSignStatus(signStatus, master);

                        JSONArray array = JsonUtils.getJSONArray(data, "memberList");

                        if (array != null) {
                            List<MemberInfo> membersInfo = JSON.parseArray(array.toString(), MemberInfo.class);
                            showMembers((ArrayList<MemberInfo>) membersInfo);
                        }

                        // The combo and team come from two nested objects and are merged into the
                        // one ComboAndTeamInfo passed to the other screens.
                        JSONObject comboObj = JsonUtils.getJSONObject(data, "comboObj");

                        int comboId = JsonUtils.getInt(comboObj, "comboId");
                        String comboName = JsonUtils.getString(comboObj, "comboName");
                        String detail = JsonUtils.getString(comboObj, "detail");
                        int teamId = JsonUtils.getInt(comboObj, "teamId");
                        double yearCost = JsonUtils.getDouble(comboObj, "yearCost");

                        JSONObject teamObj = JsonUtils.getJSONObject(data, "teamObj");
                        String teamName = JsonUtils.getString(teamObj, "teamName");
                        String hosId=JsonUtils.getString(teamObj,"hosId");

                        comboAndTeamInfo.setComboId(comboId);
                        comboAndTeamInfo.setComboName(comboName);
                        comboAndTeamInfo.setComboProfile(detail);
                        // teamId is read as an int but stored as a string.
                        comboAndTeamInfo.setTeamId(teamId + "");
                        comboAndTeamInfo.setTeamName(teamName);
                        comboAndTeamInfo.setComboFee(yearCost);
                        comboAndTeamInfo.setHosId(hosId);

                        showComboInfo(comboAndTeamInfo);
                    }
                } else {

                    // As on the confirm screen, "501" calls getCaptcha and any other error code
                    // shows messageOut.
                    if ("501".equals(JsonUtils.getString(json, "code"))) {

                        getCaptcha();

                    } else {

                        alertMyDialog(JsonUtils.getString(json, "messageOut"));

                    }
                }
            }
            // Dismissing after handling keeps the dialog up while the views are filled.
            loadingDialog.dismiss();

        }
    };

    private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requester.cancel();
            loadingDialog.dismiss();
        }
    };

    private void showMembers(ArrayList<MemberInfo> members) {

        if (members != null) {
            // Refilling the adapter's own list keeps the adapter's reference valid; a null list
            // leaves the old rows.
            this.members.clear();
            this.members.addAll(members);
            memberAdapter.notifyDataSetChanged();
        }
    }

    private void updateSignStatus(String signStatus, String isMaster) {

        // "90" always shows the sign panel. "30" shows the re-sign panel only for master "1"; for
        // other users it falls through to the family panel, where both the pay and add-member
        // sections stay hidden because the status is neither "10" nor "0". Every other status
        // shows the family panel.
        if ("90".equals(signStatus) || "30".equals(signStatus)) {
            noSignLayout.setVisibility(View.VISIBLE);
            familyLayout.setVisibility(View.GONE);
            if ("90".equals(signStatus)) {
                noSignText.setText("您暂未签约家庭医生");
                gotoSignButton.setText("去签约");
            } else if ("30".equals(signStatus)) {
                if ("1".equals(isMaster)) {
                    noSignText.setText("已被医生团队拒绝，请重新签约");
                    gotoSignButton.setText("重新签约");
                } else {
                    updateLayoutForStatus(signStatus);
                }
            }
        } else {
            updateLayoutForStatus(signStatus);
        }
    }

    private void updateLayoutForStatus(String signStatus) {
        noSignLayout.setVisibility(View.GONE);
        familyLayout.setVisibility(View.VISIBLE);

        // The pay section appears only for status "10".
        if ("10".equals(signStatus)) {
            memberPayLayout.setVisibility(View.VISIBLE);
        } else {
            memberPayLayout.setVisibility(View.GONE);
        }

        // Adding members requires status "0" and the master field equal to "1"; the field is read
        // here, not the isMaster parameter of updateSignStatus.
        if ("0".equals(signStatus) && "1".equals(master)) {
            addMemberLayout.setVisibility(View.VISIBLE);
        } else {
            addMemberLayout.setVisibility(View.GONE);
        }
    }

    private void showComboInfo(ComboAndTeamInfo comboAndTeamInfo) {
        if (comboAndTeamInfo != null) {
            teamNameText.setText(comboAndTeamInfo.getTeamName());
            comboNameText.setText(comboAndTeamInfo.getComboName());
            // The fee is joined as a double, so 120 shows as "￥120.0".
            comboFeeText.setText("￥" + comboAndTeamInfo.getComboFee());
            comboProfileText.setText(comboAndTeamInfo.getComboProfile());
        }
    }
}
