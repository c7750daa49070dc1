/*
 * Lets a logged-in user type and submit free-text feedback. onCreateView wires the views, sets the
 * remaining-characters tip and opens the keyboard. A text watcher keeps the tip at 200 minus the
 * current length and clears input made only of spaces. The submit button checks login, then
 * content, before submitFeedback posts the text with phone, system code and person id from
 * preferences. On success responseCallback clears the field; if the server sent a message, it
 * shows it in a dialog whose dismissal finishes the host activity.
 */
package com.drarodor.cloud2.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CustomAlertDialog;
import com.drarodor.cloud2.view.ToastDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {

    /**
     * Request type passed to send and checked in responseCallback to match the reply to this
     * submission.
     */
    private static final int REQUEST_SUBMIT = 1;

    private TextView tipText;
    private EditText contentEdit;
    private Button submitButton;

    private LoadingDialog progressHelper = new LoadingDialog();
    protected HttpRequester requestSender = new HttpRequester();

    public FeedbackFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_back, container, false);

        initViews(view);
        updateTip();

        return view;
    }

    private void initViews(View view) {
        tipText = (TextView) view.findViewById(R.id.tv_feed_back_tip);
        contentEdit = (EditText) view.findViewById(R.id.et_conent);
        submitButton = (Button) view.findViewById(R.id.bt_feed_back);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int i = editable.length();
                // Text made only of spaces is wiped, and setText re-enters this watcher with
                // length 0, which resets the tip to 200. replace removes only spaces, so newlines
                // or tabs still count as content.
                if (i > 0 && TextUtils.isEmpty(contentEdit.getText().toString().replace(" ", ""))) {
                    contentEdit.setText("");
                } else {
                    // For example, 15 characters typed shows 200 - 15 = 185 in the tip.
                    tipText.setText(getString(R.string.feed_back, 200 - i));
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap, so a login made elsewhere takes effect without rebuilding
                // the view.
                if (AppPrefs.isLoggedIn()) {
                    hideKeyboard();
                    String content = contentEdit.getText().toString();
                    // Because the watcher empties space-only text, this check also rejects input
                    // that was all spaces.
                    if (TextUtils.isEmpty(content)) {
                        showToast("请输入反馈内容");
                    } else {
                        submitFeedback(content);
                    }
                } else {
                    // When not logged in, the dialog's only button opens LoginActivity, and the
                    // typed text stays in the field.
                    new CustomAlertDialog(FeedbackFragment.this.getActivity())
                            .build()
                            .setMessage("请登录！")
                            .setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }
        });
    }

    private void updateTip() {
        tipText.setText(getString(R.string.feed_back, 200));
        showKeyboard();
    }

    private void showKeyboard() {
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        //设置弹出软键盘的定时器
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(contentEdit, 0);
                }
            }

        }, 100);
    }

    private void hideKeyboard() {
        // Uses whichever view holds focus in the activity; if none does, nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Without a network, only a toast appears. Otherwise it sends request 101401 tagged
     * REQUEST_SUBMIT behind a cancellable loading dialog.
     */
    private void submitFeedback(String content) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", AppPrefs.getString("phoneNumber", ""));
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                // With no stored psnId the default is null, and JSONObject.put with a null value
                // removes the key, so psnId is left out of the body.
                jsonObject.put("psnId", AppPrefs.getString("psnId", null));
                jsonObject.put("content", content);
            } catch (JSONException e) {
            }
            progressHelper.show(getActivity(), "正在提交反馈中...", progressListener);
            requestSender.send("101401", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_SUBMIT);
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String rawData, int requestType) {
            JSONObject responseData = JsonUtils.parseObject(rawData);
            // Read before the type check; it serves both as the success text and as the condition
            // for the failure toast.
            String message = JsonUtils.getString(responseData ,"messageOut");
            if (requestType == REQUEST_SUBMIT) {
                // On success the field is cleared. If messageOut is blank, nothing is shown and
                // the activity stays open.
                if ("0".equals(JsonUtils.getString(responseData, "code"))) {
                    contentEdit.setText("");
                    if (StringUtils2.isNotBlank(message)) {
                        ToastDialog toastDialog = new ToastDialog(getActivity());
                        toastDialog.setOnDismissListener(new ToastDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                getActivity().finish();
                            }
                        });
                        // Shows the server message with 3 as the duration argument; the onDismiss
                        // listener then finishes the host activity.
                        toastDialog.showToast(3,message);
                    }
                } else if ("501".equals(JsonUtils.getString(responseData, "code"))) {
                    BaseActivity.getCaptcha();
                } else if (StringUtils2.isNotBlank(message)) {
                    showToast("意见反馈提交失败，请稍后重试！");
                }
            }

            // Runs for every reply, so the loading dialog closes whatever the outcome.
            progressHelper.dismiss();
        }
    };

    private LoadingDialog.LoadingCallback progressListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // stop request
            requestSender.cancel();
            progressHelper.dismiss();
        }
    };

    private void showToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }
}
