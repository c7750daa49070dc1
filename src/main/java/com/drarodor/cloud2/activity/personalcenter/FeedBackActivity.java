/*
 * Collects feedback text, shows how many of 200 characters remain, and posts it to the server. On
 * a "0" reply the text is cleared, a success dialog may appear, and a countdown starts that closes
 * the screen. Timer threads post messages to countdownHandler, which decrements countdown and, at
 * zero, cancels the timer, dismisses the dialog and finishes. onDestroy tears down the dialog and
 * the timer in case the screen closes first. showCallDialog offers a direct phone call.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity
{

	private static final int REQUEST_SUBMIT = 1;

	private RelativeLayout relativeLayout;
	private Button closeButton;
	private TextView wordCountView = null;
	private EditText contentEdit = null;
	private Button submitButton = null;
	private AlertDialogBuilder successDialog;
	private LoadingDialog progressHelper = new LoadingDialog();
	protected HttpRequester requester = new HttpRequester();
	private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback()
	{

		@Override
		public void onResponse(String response, int requestCode)
		{

			JSONObject jo = JsonUtils.parseObject(response);
			String messageOut = JsonUtils.getString(jo, "messageOut");
			if (requestCode == REQUEST_SUBMIT)
			{
				if ("0".equals(JsonUtils.getString(jo, "code")))
				{
					contentEdit.setText("");
					// The success dialog is built only when messageOut is not blank and no dialog
					// exists yet; it shows fixed text rather than messageOut, and its button
					// finishes the activity.
					if (StringUtils2.isNotBlank(messageOut) && successDialog == null)
					{
						successDialog = new AlertDialogBuilder(FeedBackActivity.this).builder()
								.setTitle(AppPrefs.getString("app_name", ""))
								.setMessage("意见反馈提交成功").setPositiveButton("确定", finishClickListener)
								.setCancelable(false).show();
					}
					// The countdown starts whether or not the dialog was shown.
					startCountdown();
				}
				else if ("501".equals(JsonUtils.getString(jo, "code")))
				{
					getCaptcha();
				}
				else if (StringUtils2.isNotBlank(messageOut))
				{
					DialogUtils.showDialogAlt(FeedBackActivity.this, AppPrefs.getString("app_name", ""), "意见反馈提交失败，请稍后重试！",
							"确定", finishClickListener);
				}
			}

			progressHelper.dismiss();
		}
	};
	private LoadingDialog.LoadingCallback progressCallback = new LoadingDialog.LoadingCallback()
	{

		@Override
		public void onCancel()
		{
			FeedBackActivity.this.requester.cancel();
			FeedBackActivity.this.progressHelper.dismiss();
		}
	};

	private final View.OnClickListener callClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// ACTION_CALL places the call without going through the dialer, which Android allows
			// only with the CALL_PHONE permission.
			Intent intent1 = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "4000000000"));
			startActivity(intent1);
		}
	};

	/**
	 * Passed as the cancel action so that button runs no extra code.
	 */
	private final View.OnClickListener noopClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};

	private final View.OnClickListener finishClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{
			FeedBackActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// 初始化控件
		initViews();
		setTitle("意见反馈");
		wordCountView.setText(getString(R.string.feed_back,
				Integer.valueOf(200)));
		// Focuses the text box and raises the keyboard as soon as the screen opens.
		showSoftKeyboard();
		// 提交按钮点击
		submitButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 隐藏软键盘
				hideSoftKeyboard();
				String content = contentEdit.getText().toString();
				// Blank input is rejected, but the untrimmed content is what gets sent.
				if (content == null || "".equals(content.trim()))
				{
					alertMyDialog("请输入反馈内容");
					return;
				}
				submitFeedback(content);
			}
		});
		// 监听输入框字符个数改变
		contentEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// For example, 150 typed characters show 200 - 150 = 50; clearing the field after
				// success shows 200 again.
				wordCountView
						.setText(getString(R.string.feed_back,
								Integer.valueOf(200 - s.length())));

			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		closeButton = (Button) findViewById(R.id.feeekback);
		wordCountView = (TextView) findViewById(R.id.tv_feed_back_tip);
		contentEdit = (EditText) findViewById(R.id.et_conent);
		submitButton = (Button) findViewById(R.id.bt_feed_back);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FeedBackActivity.this.finish();
			}
		});
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard()
	{
		// If no view has focus, nothing is hidden.
		View localView = getCurrentFocus();
		if (localView != null)
		{
			InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	private void submitFeedback(String content)
	{
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			showToast(getString(R.string.no_network));
			return;
		}
		JSONObject params = new JSONObject();
		try
		{
			params.put("phone", AppPrefs.getString("phoneNumber", ""));
			params.put("sysCode", AppPrefs.getString("sysCode", ""));
			// The default here is null, not "", and Android's JSONObject.put removes a key whose
			// value is null, so psnId is omitted when it is not stored.
			params.put("psnId", AppPrefs.getString("psnId", null));
			params.put("content", content);

		}
		catch (JSONException e)
		{
			// do nothing
		}
		progressHelper.show(this, "正在提交反馈中...", progressCallback);
		requester.request("101401", params.toString(), AppPrefs.getString("token", ""), responseListener,
				REQUEST_SUBMIT);

	}

	public void showCallDialog()
	{
		DialogUtils
				.showTwoButtonDialog(this, "是否呼叫", "400-0000-000", "取消", "呼叫", noopClickListener, callClickListener);
	}

	/**
	 * 输入框获取焦点并弹出软键盘
	 */
	private void showSoftKeyboard()
	{
		contentEdit.setFocusable(true);
		contentEdit.setFocusableInTouchMode(true);
		contentEdit.requestFocus();
		// The keyboard is requested 100 ms later on a Timer thread, after requestFocus has run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) contentEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (inputManager != null)
					inputManager.showSoftInput(contentEdit, 0);
			}

		}, 100);
	}

	/**
	 * Seconds left before the screen closes itself after a successful submit.
	 */
	int countdown = 3;

	private Timer countdownTimer;// 计数器

	/**
	 * 启动每秒执行一次的倒计时任务
	 */
	public void scheduleCountdownTask()
	{
		// Does nothing until startCountdown creates the timer; otherwise it cancels any earlier
		// task and runs a new one immediately and then every 1000 ms.
		if (countdownTimer != null)
		{
			if (countdownTask != null)
			{
				countdownTask.cancel();
			}
			countdownTask = new CountdownTask();
			countdownTimer.schedule(countdownTask, 0, 1000);
		}
	}

	private void startCountdown()
	{
		// A new daemon timer is created on each call.
		countdownTimer = new Timer(true);
		// With countdown at 3, this direct message and the task's immediate first run each
		// decrement once, giving 1 at once; the 0 comes about one second later, and then the
		// screen finishes.
		if (countdown != 0)
		{
			scheduleCountdownTask();
			Message message = new Message();
			message.what = 1;
			countdownHandler.sendMessage(message);
		}
		else
		{
			// In this branch there is no extra message, so the ticks at 0, 1 and 2 seconds count 3
			// down to 0.
			countdown = 3;
			scheduleCountdownTask();
		}
	}

	class CountdownTask extends TimerTask
	{
		public void run()
		{
			// Runs on the timer thread and only posts a message, so the counter and the UI are
			// changed on the handler's thread.
			Message message = new Message();
			message.what = 1;
			countdownHandler.sendMessage(message);
		}
	}

	CountdownTask countdownTask;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread.
	 */
	private Handler countdownHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:
					countdown--;
					if (countdown == 0)
					{
						// Cancelling at zero stops further ticks, so the counter never goes below
						// zero and finish runs only once.
						countdownTimer.cancel();
						if (successDialog != null && successDialog.isShowing())
						{
							successDialog.dismiss();
						}
						FeedBackActivity.this.finish();
					}
					break;
			}
		};
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (successDialog != null && successDialog.isShowing())
		{
			successDialog.dismiss();
		}
		// Stops pending ticks that would otherwise reach the handler after the activity is
		// destroyed.
		if (countdownTimer != null)
		{
			countdownTimer.cancel();
		}
	}
}
