/*
 * Collects a new related person (patient) for the signed-in user, validates the form, and sends it
 * to the server through HttpRequester while a cancellable LoadingDialog is shown. The relationship
 * is picked from a bottom dialog whose rows come from the static RelatedPersonActivity.termList,
 * and a tapped row sets relationCode, which the save check needs. On a successful reply,
 * responseListener stores the returned person fields. It then either closes the screen or,
 * depending on the hospital's HOS_MUST_CARD setting, offers to open RelaPersonInfoActivity with
 * those fields.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONObject;

public class AddRelationPersonActivity extends BaseActivity {

    /**
     * Request id handed to serverRequest and returned as responseId; the response switch acts only
     * on this value.
     */
    private static final int REQUEST_SAVE_PERSON = 1;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester serverRequest = new HttpRequester();
    /**
     * Replaced by a new Dialog on each showRelationshipDialog call and null until the first one;
     * row taps and the footer cancel row close it.
     */
    public Dialog shipDialog;
    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText phoneEdit;
    /**
     * Set only when a relationship row is tapped; saving is refused while it is blank.
     */
    private String relationCode;
    private TextView shipText;
    private ShipAdapter shipAdapter;
    private Button saveButton;
    /**
     * These five fields are filled from a successful save response and are read later by
     * relaPersonClickListener to build the intent extras.
     */
    private String relationship;
    private String personName;
    private String personIdCard;
    private String personPhone;
    private String patientId;

    @Override
    public void setTitle(String newTitle) {
        // Looks the title bar views up itself, so it has to run after setContentView; the back
        // button here finishes the activity.
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        titleView.setText(newTitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddRelationPersonActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_relation_person);
        setTitle("添加就诊人");
        shipText = (TextView) findViewById(R.id.tv_ship);
        nameEdit = (EditText) findViewById(R.id.username);
        idCardEdit = (EditText) findViewById(R.id.tv_idcard);
        phoneEdit = (EditText) findViewById(R.id.tv_phonenumber);
        saveButton = (Button) findViewById(R.id.btn_save_person);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String nameStr = nameEdit.getText().toString().trim();
                String idCardStr = idCardEdit.getText().toString().trim();
                String phoneStr = phoneEdit.getText().toString().trim();
                // Checks run in this order and only the first failure is shown. For example, a
                // blank ID and a blank phone give only the ID message, and an ID "12345" passes
                // the presence check but then fails the 18-character test.
                if (StringUtils2.isBlank(relationCode)) {
                    alertMyDialog("请选择关系");
                } else if (!StringUtils2.isNotBlank(nameStr)) {
                    alertMyDialog("请输入真实姓名");
                } else if (!IdCardUtils.isValidName(nameStr.trim())) {
                    alertMyDialog("请输入有效的姓名");
                } else if (!StringUtils2.isNotBlank(idCardStr)) {
                    alertMyDialog("请输入有效的身份证号");
                } else if (!StringUtils2.isNotBlank(phoneStr)) {
                    alertMyDialog("请输入有效的手机号码");
                } else if (idCardStr.length() != 18) {
                    alertMyDialog("请输入有效的身份证号");
                } else if (phoneStr.length() != 11) {
                    alertMyDialog("请输入有效的手机号码");
                } else {
                    saveRelationPerson(nameStr, idCardStr, phoneStr, relationCode);
                }

            }
        });
        shipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRelationshipDialog();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The request body takes psnId from AppPrefs, defaulting to "" when it is absent, plus the
     * form values and the chosen relationship code.
     */
    private void saveRelationPerson(String nameStr, String idCardStr, String phoneStr, String relationCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("psnId", AppPrefs.getString("psnId", ""));
            json.put("name", nameStr);
            json.put("idCard", idCardStr);
            json.put("mobile", phoneStr);
            json.put("relationship", relationCode);
            json.put("sysCode", "100101");
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
        // The dialog is shown before the request so that cancelling it runs dismissListener, which
        // cancels this request.
        loadingDialog.show(this, "数据添加中...", dismissListener);
        // The token defaults to "" when absent; the reply arrives in responseListener tagged with
        // REQUEST_SAVE_PERSON.
        serverRequest.request("100217", json.toString(), AppPrefs.getString("token", ""), responseListener, REQUEST_SAVE_PERSON);
    }

    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String result, int responseId) {
            // Dismissed first so the loading dialog closes whatever the reply contains.
            loadingDialog.dismiss();
            JSONObject resJson = JsonUtils.parseObject(result);
            switch (responseId) {
                case REQUEST_SAVE_PERSON:
                    // Only the code string "0" counts as success; any other code goes to the
                    // messageOut branch.
                    if ("0".equals(JsonUtils.getString(resJson, "code"))) {
                        JSONObject data = JsonUtils.getJSONObject(resJson, "data");
                        // On success without a data object nothing further happens: the screen
                        // stays open and no dialog appears.
                        if (data != null) {
                            // The person id is read from the "patienId" key; the same value lands
                            // in both relativepsnId and patientId.
                            final String relativepsnId = JsonUtils.getString(data, "patienId");
                            relationship = JsonUtils.getString(data, "relationship");
                            personName = JsonUtils.getString(data, "name");
                            personIdCard = JsonUtils.getString(data, "idCard");
                            personPhone = JsonUtils.getString(data, "phone");
                            patientId = JsonUtils.getString(data, "patienId");
                            AppPrefs.putString("relativepsnId", relativepsnId);
                            // HOS_MUST_CARD is read scoped to the current hosId, defaulting to
                            // "0". Values "1" or "3" bring up the binding prompt, while any other
                            // value, such as the default "0", just closes the screen.
                            String mustCard = AppPrefs.getScopedString("HOS_MUST_CARD", AppPrefs.getString("hosId", ""), "0");
                            if("1".equals(mustCard) || "3".equals(mustCard)){
                                String title = "提示 ";
                                String message = "添加就诊人成功，手机挂号/门诊缴费等操作需要关联医院卡号，是否现在去绑定";
                                String cancel = "下次再说";
                                String comfirm = "去绑定";
                                // "下次再说" runs backClickListener, which finishes, and "去绑定" runs
                                // relaPersonClickListener.
                                DialogUtils.showTwoButtonDialog(
                                        AddRelationPersonActivity.this, title,
                                        message, cancel, comfirm, backClickListener,
                                        relaPersonClickListener);
                            }else{
                                finish();
                            }
                        }
                    } else {
                        // When the server sent no messageOut, nothing is shown and the form stays
                        // filled for another try.
                        String message = JsonUtils.getString(resJson, "messageOut");
                        if (StringUtils2.isNotBlank(message)) {
                            DialogUtils.showInfoDialog(AddRelationPersonActivity.this, "提示",
                                    message, "确定");
                        }
                    }
                    break;

            }
        }
    };
    /**
     * Runs when the user cancels the loading dialog: the pending request is cancelled and the
     * dialog closed.
     */
    private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            serverRequest.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * Keeps no copy of the terms; every call reads RelatedPersonActivity.termList directly, so the
     * rows reflect that list when the dialog is built.
     */
    class ShipAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        @Override
        public Object getItem(int paramInt) {
            return getTerm(paramInt);
        }

        public ShipAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both give 0 rows, leaving only the footer visible.
            if (null != RelatedPersonActivity.termList && RelatedPersonActivity.termList.size() > 0) {
                return RelatedPersonActivity.termList.size();
            } else {
                return 0;
            }

        }

        public TermBean getTerm(int paramInt) {
            // Returns null only when the list is missing or empty; otherwise the position is
            // passed straight to get.
            if (null != RelatedPersonActivity.termList && RelatedPersonActivity.termList.size() > 0) {
                return RelatedPersonActivity.termList.get(paramInt);
            } else {
                return null;
            }

        }

        @Override
        public long getItemId(int paramInt) {
            return paramInt;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            CardViewHolder holder = null;
            // A row is inflated only when no recycled view is offered. The holder is stored in the
            // tag and then read back, so both paths end with a valid holder.
            if (view == null) {
                view = inflater.inflate(R.layout.card_item_layout, null);
                holder = new CardViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.card_name);
                view.setTag(holder);
            }
            holder = (CardViewHolder) view.getTag();
            final TermBean term = (TermBean) getTerm(position);
            holder.nameView.setText(term.getMeaning());
            // The listener is set again on every bind so that a recycled row captures the term now
            // at this position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap shows the meaning in shipText, stores the code used by validation and
                    // the request, and closes the dialog.
                    shipText.setText(term.getMeaning());
                    relationCode = term.getCode();
                    shipDialog.cancel();
                }

            });

            return view;
        }

        class CardViewHolder {
            TextView nameView;
        }
    }

    /**
     * Builds the picker from scratch each time, with a new adapter, footer and Dialog.
     */
    private void showRelationshipDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_category_seleted, null);

        ListView lvShip = (ListView) layout.findViewById(R.id.lv_ship);

        shipAdapter = new ShipAdapter(this);
        lvShip.setAdapter(shipAdapter);

        View footer = getLayoutInflater().inflate(R.layout.layout_footer_ship, null);
        // The footer holds the cancel row, which sits after all relationship rows.
        lvShip.addFooterView(footer);

        shipAdapter.notifyDataSetChanged();

        LinearLayout layoutCancel = (LinearLayout) footer.findViewById(R.id.ll_cancel);
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shipDialog.cancel();
            }
        });

        // The previous shipDialog reference is overwritten here.
        shipDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        shipDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 设置窗口的动画、位置和大小
        Window window = shipDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y offset equal to the display height, with width matching the parent and wrapped
        // height, is meant to place the sheet at the bottom of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Pushes the changed attributes to the window before show.
        shipDialog.onWindowAttributesChanged(wl);
        // Tapping outside closes the picker without touching relationCode.
        shipDialog.setCanceledOnTouchOutside(true);
        shipDialog.show();

    }

    /**
     * "Later" choice: the person is already saved, so this only closes the screen.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Opens RelaPersonInfoActivity with the values from the save response, then finishes so back
     * does not return to the filled form.
     */
    private final View.OnClickListener relaPersonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(AddRelationPersonActivity.this, RelaPersonInfoActivity.class);
            // The "shipCode" extra carries the relationship value the server returned, not the
            // locally chosen relationCode.
            intent.putExtra("shipCode", relationship);
            intent.putExtra("nameStr", personName);
            intent.putExtra("idCard", personIdCard);
            intent.putExtra("phoneNumber", personPhone);
            intent.putExtra("patienId", patientId);
            startActivity(intent);
            finish();
        }
    };
}
