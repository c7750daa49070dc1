/*
 * Lets the user edit one chronic-disease history record passed in through the launching Intent,
 * then sends the changed record to the server. onCreate looks up the views and wires the title-bar
 * save button, the date field and the disease field in initViews. initData then fills the fields
 * from Intent extras and builds the fixed list of four diseases. The date dialog and the disease
 * dialog write the user's choice back into the views and into diseaseCode and diseaseName, which
 * saveSlowHistory reads together with the on-screen date and description. The server reply arrives
 * in responseListener, which closes the screen on success.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSlowHistoryActivity extends BaseActivity {
    private TextView recordTimeView;
    private TextView  diseaseNameView;
	private EditText descriptionEdit;
	/**
	 * Values received from the Intent. diseaseCode and diseaseName are replaced when a row in the
	 * disease dialog is tapped. diagnoseDate and description only prefill the views, because
	 * saving reads the views instead.
	 */
	private String diseaseCode, diseaseName, diagnoseDate, description, diseaseId;
	private DatePicker datePicker;
	private Dialog datePickerDialog, termDialog;
	private final LoadingDialog loadingTracker = new LoadingDialog();
	protected HttpRequester httpClient = new HttpRequester();
	/**
	 * Request code passed to httpClient.request and matched in responseListener to route the
	 * reply.
	 */
	private final static int DEFAULT_REQUEST = 1;
	/**
	 * Disease choices shown by TermAdapter; filled once by initData from onCreate.
	 */
	private List<TermBean> terms = ListUtils.newArrayList();
	/**
	 * Recreated every time the disease dialog opens.
	 */
	private TermAdapter termAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_slow_history);
		// initViews must run before initData, because initData writes into the views that
		// initViews looks up.
		initViews();
        initData();
	}
	
	private void initViews() {
		setTitle("编辑慢病史");
		submitView = (TextView) findViewById(R.id.txt_submit);
		submitView.setText("保存");
		// 标题栏保存按钮
		setViewVisiableBySynchronization(submitView);
		diseaseNameView = (TextView) findViewById(R.id.tv_add_slow_history_diseaseName);
		recordTimeView = (TextView) findViewById(R.id.tv_add_slow_history_recordTime);
		descriptionEdit = (EditText) findViewById(R.id.et_add_slow_history_description);

		recordTimeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
		diseaseNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDiseaseDialog();
			}
		});
		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSlowHistory();
			}
		});
	}

    private void initData() {
        Intent intent = getIntent();
        // The extra key is "diseaseID" with a capital ID, so the launching code has to use exactly
        // that key for the record id to arrive.
        diseaseId = intent.getStringExtra("diseaseID");
        diseaseCode = intent.getStringExtra("diseaseCode");
        diseaseName = intent.getStringExtra("diseaseName");
        diagnoseDate = intent.getStringExtra("diagnoseDate");
        description = intent.getStringExtra("description");
        recordTimeView.setText(diagnoseDate);
        diseaseNameView.setText(diseaseName);
        descriptionEdit.setText(description);
        // Moves the cursor to the end of the prefilled description so typing continues after the
        // existing text; skipped when StringUtils2 reports the description empty.
        if (StringUtils2.isNotEmpty(description)) {
            descriptionEdit.setSelection(description.length());
        }
        // Builds the four selectable diseases with codes "1" to "4" in loop order; for example i =
        // 2 yields meaning 高血压 with code "2", which is the diseaseCode saveSlowHistory sends if
        // that row is picked.
        for (int i = 1; i < 5; i++) {
            TermBean termBean = new TermBean();
            switch (i) {
                case 1:
                    termBean.setMeaning("糖尿病");
                    break;
                case 2:
                    termBean.setMeaning("高血压");
                    break;
                case 3:
                    termBean.setMeaning("高血脂");
                    break;
                case 4:
                    termBean.setMeaning("精神分裂症");
                    break;
            }
            termBean.setCode("" + i);
            terms.add(termBean);
        }
    }

    /**
     * 保存慢病史
     */
    private void saveSlowHistory() {
        // Without a network only a toast is shown and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                // The date is read from the view, so it is either the prefilled diagnoseDate or
                // the one confirmed in the date dialog.
                jsonObject.put("diagnoseDate", recordTimeView.getText().toString());
                jsonObject.put("id", diseaseId);
                jsonObject.put("diseaseCode", diseaseCode);
                jsonObject.put("diseaseName", diseaseName);
                jsonObject.put("description", descriptionEdit.getText().toString());
                jsonObject.put("recordSource", "2");
                // The reply goes to responseListener tagged with DEFAULT_REQUEST; the token is
                // read from stored preferences with an empty-string default.
                httpClient.request("101511", jsonObject.toString(), AppPrefs.getString("token", ""), responseListener, DEFAULT_REQUEST);
            } catch (JSONException e) {
                // A failing put only logs the message, so no request is sent and the user sees no
                // feedback.
                LogUtils.log("获取数据失败" + e.getMessage());
            }
        }
    }

	/**
	 * 弹出日历
	 */
	private void showDatePickerDialog() {
		// Starts the picker at today's date: the current time is formatted with PATTERN_DEFAULT,
		// and DateUtils then splits it back into year, month and day.
		String date = DateUtils.format(Calendar.getInstance().getTime(), DateUtils.PATTERN_DEFAULT);
		int curYear = DateUtils.yearOf(date, DateUtils.PATTERN_DEFAULT);
		int curMonth = DateUtils.monthOf(date, DateUtils.PATTERN_DEFAULT);
		int curDay = DateUtils.dayOfMonth(date, DateUtils.PATTERN_DEFAULT);
		// A new dialog is built on every tap; the field keeps the latest one so the button
		// listeners can dismiss it.
		datePickerDialog = new Dialog(EditSlowHistoryActivity.this, R.style.dialog_rounded);
		LayoutInflater inflater = (LayoutInflater) datePickerDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_datepicker, null);
		datePicker = (DatePicker) layout.findViewById(R.id.dp_report);
		// The change listener does nothing; the chosen date is read from the picker only when the
		// confirm button is pressed.
		datePicker.init(curYear, curMonth, curDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
			}
		});
		// 日历标题
		TextView mTitleTextView = (TextView) layout.findViewById(R.id.tv_title);
		mTitleTextView.setText("确诊时间");

		// 时间确认按钮
		Button mConfirmButton = (Button) layout.findViewById(R.id.btn_submit);
		// 时间取消按钮
		Button mCancelButton = (Button) layout.findViewById(R.id.btn_cancel);
		datePickerDialog.setContentView(layout);
		datePickerDialog.getWindow().setGravity(Gravity.CENTER);// 弹出居中

		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 确认选定日期后，获取选定的日期
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				// DatePicker and GregorianCalendar both count months from zero, so the picker
				// values pass through unchanged; picker month 2 is March in both.
				Calendar selCal = new GregorianCalendar(year, month, day);
				// The formatted date replaces the text in recordTimeView, which saveSlowHistory
				// later sends as diagnoseDate.
				String dateStr = DateUtils.format(selCal.getTime(), DateUtils.isoDateFormat);
				recordTimeView.setText(dateStr);
				datePickerDialog.dismiss();
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				datePickerDialog.dismiss();
			}
		});
		datePickerDialog.show();
	}

    /**
     * 弹出病种选择框
     */
    private void showDiseaseDialog() {
        // Builds a dialog holding a list of the disease terms plus a footer row that cancels the
        // choice.
        View view = getLayoutInflater().inflate(R.layout.dialog_category_seleted, null);
        ListView listView = view.findViewById(R.id.lv_ship);
        /*为listView填充适配器*/
        termAdapter = new TermAdapter(EditSlowHistoryActivity.this);
        listView.setAdapter(termAdapter);
        View footerView = getLayoutInflater().inflate(R.layout.layout_footer_ship, null);
        // The footer is not one of the terms; it gets its own cancel listener below.
        listView.addFooterView(footerView);
        termAdapter.notifyDataSetChanged();

        LinearLayout cancelLayout = footerView.findViewById(R.id.ll_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消的点击事件
                termDialog.cancel();
            }
        });
        // termDialog is assigned after the cancel listener is created; that listener and the row
        // listeners read the field only when clicked, by which time it holds this dialog.
        termDialog = new Dialog(EditSlowHistoryActivity.this, R.style.transparentFrameWindowStyle);
        termDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The window spans the full width, y is offset by the display height, and the attributes
        // are applied through onWindowAttributesChanged.
        Window window = termDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        termDialog.onWindowAttributesChanged(wl);
        // Touching outside cancels the dialog and leaves the current disease unchanged.
        termDialog.setCanceledOnTouchOutside(true);
        termDialog.show();
    }

    /**
     * Adapter over the activity's terms list. It is an inner class so its row listeners can write
     * the chosen disease straight into the activity's fields and close termDialog.
     */
    class TermAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getTerm(position);
        }

        public TermAdapter(Context context) {
            super();
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {

            return terms.size();
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside terms; ListView asks only for
         * positions below getCount.
         */
        public TermBean getTerm(int position) {

            return terms.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row position doubles as the id; the term codes are not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when ListView passes no recycled view. The ViewHolder stored
            // as the tag avoids repeated findViewById calls when a row is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.card_item_layout, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.card_name);
                convertView.setTag(viewHolder);
            }

            //get data
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final TermBean term = getTerm(position);
            holder.nameView.setText(term.getMeaning());

            // The listener is set again on every bind, so a recycled row selects the term at its
            // current position, not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the shown name and the code and name that saveSlowHistory sends,
                    // then closes the dialog.
                    diseaseNameView.setText(term.getMeaning());
                    diseaseCode = term.getCode();
                    diseaseName = term.getMeaning();
                    termDialog.cancel();
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }

    }

    /**
     * Handles replies from httpClient. Only DEFAULT_REQUEST has a branch, and loadingTracker is
     * dismissed after any request code.
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String respContent, int requestCode) {
            JSONObject jObject = JsonUtils.parse(respContent);
            switch (requestCode) {
                case DEFAULT_REQUEST:
                    // Code "0" shows the success dialog and closes this screen. "501" calls the
                    // inherited getCaptcha. Any other code shows the server's messageOut text.
                    if ("0".equals(JsonUtils.getString(jObject, "code"))) {
                        alertMyDialog("修改成功");
                        finish();
                    } else {
                        if ("501".equals(JsonUtils.getString(jObject, "code"))) {
                            getCaptcha();
                        } else {
                            alertMyDialog(JsonUtils.getString(jObject, "messageOut"));
                        }
                    }
                    break;
            }
            loadingTracker.dismiss();
        }
    };
}
