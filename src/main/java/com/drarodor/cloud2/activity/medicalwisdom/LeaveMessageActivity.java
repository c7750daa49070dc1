/*
 * Lets the user view or write up to five messages tied to one registration, which is identified by
 * the numId and hosPlatCode intent extras. onCreate reads the extras and the stored ids, can lock
 * the fields, and then always queries the existing messages with request 101702. Submitting sends
 * all five fields with request 101701. Both requests use responseCallback, which tells them apart
 * by the type value sent with each request. Both also use one loading dialog, and cancelling that
 * dialog cancels the pending request.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 留言
 * 
 */
public class LeaveMessageActivity extends BaseActivity {
    /**
     * Read from stored preferences, defaulting to an empty string; deviceId goes out as appImei in
     * both requests.
     */
    private String psnId;
    private String deviceId;
    private EditText messageEdit1;
    private EditText messageEdit2;
    private EditText messageEdit3;
    private EditText messageEdit4;
    private EditText messageEdit5;
    /**
     * Filled from the query reply in server order; entry i feeds field i+1, and entries past the
     * fifth are kept but never shown.
     */
    private ArrayList<HashMap<String, Object>> messageList;
    /**
     * The type value sent with a request is handed back to responseCallback and chooses how the
     * reply is parsed.
     */
    private static final int TYPE_QUERY = 0;// 请求类别标识：查询
    private static final int TYPE_SUBMIT = 1;// 请求类别标识：提交
    private String orderState;
    private String numId;
    private String hosPlatCode;
    private LoadingDialog progressHelper = new LoadingDialog();
    protected HttpRequester httpHelper = new HttpRequester();
    private String registrationMessageStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message);
        setTitle("我要留言");
        rightButton = (Button)findViewById(R.id.iv_backtitle);
        // Closes the screen without submitting anything.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveMessageActivity.this.finish();
            }
        });
        submitView = (TextView)findViewById(R.id.txt_submit);
        submitView.setText("提交");
        setViewVisiableBySynchronization(submitView);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMessages();
            }
        });

        this.psnId = AppPrefs.getString("psnId", "");
        this.deviceId = AppPrefs.getString("deviceId", "");
        numId = getIntent().getStringExtra("numId");
        hosPlatCode = getIntent().getStringExtra("hosPlatCode");
        orderState = getIntent().getStringExtra("orderState");
        registrationMessageStr = getIntent().getStringExtra("registrationMessageStr");
        messageEdit1 = (EditText)findViewById(R.id.et_leave_message_1);
        messageEdit2 = (EditText)findViewById(R.id.et_leave_message_2);
        messageEdit3 = (EditText)findViewById(R.id.et_leave_message_3);
        messageEdit4 = (EditText)findViewById(R.id.et_leave_message_4);
        messageEdit5 = (EditText)findViewById(R.id.et_leave_message_5);
        messageList = new ArrayList<HashMap<String, Object>>();


        // The registrationMessageStr extra must be present. Only the exact value 查看留言 switches to
        // read-only mode, and any other value leaves editing on. Messages are queried in both
        // modes.
        if (registrationMessageStr.equals("查看留言")){
            setReadOnlyMode();
        }
        queryMessages();
    }
    /**
     * Hides submit and removes each field's key listener so no typing is accepted, while the query
     * result can still set the text in code.
     */
    private void setReadOnlyMode() {
        setViewGoneBySynchronization(submitView);
        messageEdit1.setKeyListener(null);
        messageEdit2.setKeyListener(null);
        messageEdit3.setKeyListener(null);
        messageEdit4.setKeyListener(null);
        messageEdit5.setKeyListener(null);
    }
    private void queryMessages() {

        // When offline, only a toast is shown: no request is sent and no field is filled.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject j = new JSONObject();
        try {

            j.put("appImei", this.deviceId);
            j.put("hosId", hosPlatCode);
            j.put("numId", numId);
            j.put("sysCode", AppPrefs.getString("sysCode", ""));
            // With no stored psnId the value is null, and JSONObject.put with null drops the key,
            // so the request then carries no psnId at all.
            j.put("psnId", AppPrefs.getString("psnId", null));

        } catch (JSONException e) {
        }
        // Shown before the request is sent; responseCallback closes it after either kind of reply.
        progressHelper.show(this, "正在查询中...", dismissCallback);
        httpRequester.sendRequest("101702", j.toString(),
                AppPrefs.getString("token", ""), responseCallback, TYPE_QUERY);

    }

    /**
     * 请求返回的信息放在这里
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String s, int type) {
            // For both request types, code "0" means success and "501" calls getCaptcha; any other
            // code shows the server's messageOut, or a generic retry text when messageOut is
            // blank.
            JSONObject j = JsonUtils.parse(s);
            if (type == TYPE_SUBMIT) {

                if ("0".equals(JsonUtils.getString(j, "code"))) {
                    showToast("留言成功！");
                    LeaveMessageActivity.this.finish();

                }
                else if ("501".equals(JsonUtils.getString(j, "code"))) {
                    getCaptcha();
                }
                else {
                    // On a failed submit that carries a server message, the dialog is shown and
                    // the activity finishes at once; with no message, only the generic retry
                    // dialog appears and the typed text stays.
                    String message = JsonUtils.getString(j, "messageOut");
                    if(StringUtils2.isNotBlank(message)){
                        alertMyDialog(message);
                        LeaveMessageActivity.this.finish();
                    }else {
                        if (StringUtils2.isNotBlank(message)) {
                            alertMyDialog(message);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                }

            }
            else if (type == TYPE_QUERY) {

                if ("0".equals(JsonUtils.getString(j, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(j, "data");
                    if (data != null){
                        JSONArray leaveMessageArray = JsonUtils.getJSONArray(data, "list");
                        if (leaveMessageArray != null && leaveMessageArray.length() > 0) {
                            int length = leaveMessageArray.length();
                            // A malformed entry stops the loop, but entries read before it are
                            // kept and still shown.
                            for (int i = 0; i < length; i++) {
                                try {
                                    JSONObject messageJson = leaveMessageArray.getJSONObject(i);
                                    HashMap<String, Object> messageMap = new HashMap<>();
                                    messageMap.put("messageQuestionNum", JsonUtils.getString(messageJson, "messageQuestionNum"));
                                    messageMap.put("messageQuestion", JsonUtils.getString(messageJson, "messageQuestion"));
                                    messageMap.put("messageContent", JsonUtils.getString(messageJson, "messageContent"));
                                    messageList.add(messageMap);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                        // Fields are filled by position: with three entries, fields 1 to 3 get
                        // text and fields 4 and 5 keep what they held. The cursor is moved to the
                        // end of each filled field.
                        if (messageList.size()>0){
                            messageEdit1.setText(messageList.get(0).get("messageContent").toString());
                            messageEdit1.setSelection(messageEdit1.length()); //将光标移至文字末尾
                            if (messageList.size()>1){
                                messageEdit2.setText(messageList.get(1).get("messageContent").toString());
                                messageEdit2.setSelection(messageEdit2.length());
                            }
                            if (messageList.size()>2){
                                messageEdit3.setText(messageList.get(2).get("messageContent").toString());
                                messageEdit3.setSelection(messageEdit3.length());
                            }
                            if (messageList.size()>3){
                                messageEdit4.setText(messageList.get(3).get("messageContent").toString());
                                messageEdit4.setSelection(messageEdit4.length());
                            }
                            if (messageList.size()>4){
                                messageEdit5.setText(messageList.get(4).get("messageContent").toString());
                                messageEdit5.setSelection(messageEdit5.length());
                            }
                        }
                    }
                }
                else if ("501".equals(JsonUtils.getString(j, "code"))) {
                    getCaptcha();
                }
                else {
                    String message = JsonUtils.getString(j, "messageOut");
                    if (StringUtils2.isNotBlank(message)) {
                        alertMyDialog(message);
                    }else{
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }

            }
            // Runs after every branch, including those that have already called finish.
            progressHelper.dismiss();
        }

    };
    private void submitMessages() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        String question1 = this.messageEdit1.getText().toString().trim();
        String question2 = this.messageEdit2.getText().toString().trim();
        String question3 = this.messageEdit3.getText().toString().trim();
        String question4 = this.messageEdit4.getText().toString().trim();
        String question5 = this.messageEdit5.getText().toString().trim();
        // Emptiness is judged on trimmed text, so a field holding only spaces counts as empty, but
        // the untrimmed text is what gets sent.
        if (question1.isEmpty()
                && question2.isEmpty()
                && question3.isEmpty()
                && question4.isEmpty()
                && question5.isEmpty()){
            Toast.makeText(this, "提交时留言不能都为空", Toast.LENGTH_LONG).show();
            return;
        }
        long timeStamp = System.currentTimeMillis(); //获取当前时间戳
        // One timestamp, formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone, is
        // shared by all five entries.
        String sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeStamp)); //转化为自己所需要的日期格式
        // All five entries are always sent, numbered 1 to 5 and paired with their question
        // strings, blank ones included.
        JSONArray messageArray = new JSONArray();

        JSONObject j = new JSONObject();
        try {
            JSONObject messageJson1 = new JSONObject();
            messageJson1.put("messageQuestionNum", "1");
            messageJson1.put("messageQuestion",getString(R.string.tv_leave_message_1));
            messageJson1.put("messageContent", this.messageEdit1.getText().toString());
            messageJson1.put("messageDT", sd);
            messageArray.put(messageJson1);

            JSONObject messageJson2 = new JSONObject();
            messageJson2.put("messageQuestionNum", "2");
            messageJson2.put("messageQuestion",getString(R.string.tv_leave_message_2));
            messageJson2.put("messageContent", this.messageEdit2.getText().toString());
            messageJson2.put("messageDT", sd);
            messageArray.put(messageJson2);

            JSONObject messageJson3 = new JSONObject();
            messageJson3.put("messageQuestionNum", "3");
            messageJson3.put("messageQuestion",getString(R.string.tv_leave_message_3));
            messageJson3.put("messageContent", this.messageEdit3.getText().toString());
            messageJson3.put("messageDT", sd);
            messageArray.put(messageJson3);

            JSONObject messageJson4 = new JSONObject();
            messageJson4.put("messageQuestionNum", "4");
            messageJson4.put("messageQuestion",getString(R.string.tv_leave_message_4));
            messageJson4.put("messageContent", this.messageEdit4.getText().toString());
            messageJson4.put("messageDT", sd);
            messageArray.put(messageJson4);

            JSONObject messageJson5 = new JSONObject();
            messageJson5.put("messageQuestionNum", "5");
            messageJson5.put("messageQuestion",getString(R.string.tv_leave_message_5));
            messageJson5.put("messageContent", this.messageEdit5.getText().toString());
            messageJson5.put("messageDT", sd);
            messageArray.put(messageJson5);


            j.put("messageList", messageArray);
            j.put("appImei", this.deviceId);
            j.put("hosId", hosPlatCode);
            j.put("numId", numId);
            j.put("sysCode", AppPrefs.getString("sysCode", ""));
            j.put("psnId", AppPrefs.getString("psnId", null));
            // The dialog and the request start only once the whole body is built; any exception
            // before this point returns silently and nothing is sent.
            progressHelper.show(this, "正在提交中...", dismissCallback);
            httpRequester.sendRequest("101701", j.toString(),
                    AppPrefs.getString("token", ""), responseCallback, TYPE_SUBMIT);

        } catch (Exception e) {
        }
    }

    /**
     * Called when the user cancels the loading dialog: it aborts the pending request through
     * httpRequester.cancel and then closes the dialog.
     */
    private LoadingDialog.LoadingCallback dismissCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpRequester.cancel();
            progressHelper.dismiss();
        }
    };

    class MessageEntry {
        public String questionNum;
        public String question;
        public String content;
        public String messageDate;
    }
}
