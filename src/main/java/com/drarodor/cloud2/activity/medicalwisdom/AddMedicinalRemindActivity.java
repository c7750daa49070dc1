/*
 * Builds a medication reminder from user input and saves it to the local SQLite store. The user
 * enters content, a remark, a start and end date, and up to eight times of day. Each time row gets
 * a fixed position number. Times chosen in the picker are kept in a SparseArray keyed by that
 * position, and deleting a row removes its key. On save, the times are de-duplicated, sorted and
 * spread over the bean's eight time slots. The bean is then written on a background task, after
 * which the screen closes.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.MedicinalRemindBean;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.storage.MedicinalDbHelper;
import com.drarodor.cloud2.view.NoStopTimePickerDialog;
import com.drarodor.cloud2.view.RemindItemLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddMedicinalRemindActivity extends BaseActivity {

    private TextView submitText;

    private TextView cancelText;

    private TextView addNoticeTimeText;

    private TextView startDayText;

    private TextView endDayText;

    private LinearLayout noticeTimeLayout;

    private EditText contentEdit;

    private EditText remarkEdit;

    /**
     * Maps a row's position to its "HH:mm" time. Rows with no time picked have no entry, so size()
     * counts only rows that were actually set.
     */
    private SparseArray<String> remindTimes;

    /**
     * Only ever increments, so positions stay unique keys even after rows are deleted. For
     * example, after rows 0, 1 and 2, deleting 1 and adding one more gives position 3.
     */
    private int remindItemCount = 0;

    private int selectedIndex;

    /**
     * Created once in initData and filled in place by saveRemind.
     */
    private MedicinalRemindBean remindBean;

    private final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_medicinal_remind);
        setTitle("新增用药提醒");
        initViews();
        initData();
        // Listeners are attached after initViews has bound the views they reference.
        initListeners();
    }

    private void initListeners() {
        submitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveRemind();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addNoticeTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addRemindItem();
            }
        });

        startDayText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker("开始日期");
            }
        });

        endDayText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker("结束日期");
            }
        });

    }

    private void initViews() {
        submitText = (TextView) findViewById(R.id.txt_submit);
        submitText.setText("保存");
        cancelText = (TextView) findViewById(R.id.cancel_text);
        noticeTimeLayout = (LinearLayout) findViewById(R.id.notice_time_layout);
        addNoticeTimeText = (TextView) findViewById(R.id.add_notice_time);
        contentEdit = (EditText) findViewById(R.id.notice_content);
        remarkEdit = (EditText) findViewById(R.id.notice_remark);
        startDayText = (TextView) findViewById(R.id.start_day_time);
        endDayText = (TextView) findViewById(R.id.end_day_time);
        // 初始化时添加三个提醒时间输入框段
        addRemindItem(); // 1
        addRemindItem(); // 2
        // Three rows are present from the start; at most five more can be added before the limit
        // of eight hides the add link.
        addRemindItem(); // 3
    }

    /**
     * 增加一个时间输入框段
     */
    private void addRemindItem() {
        // 新增并显示一个时间段
        RemindItemLayout remindItemLayout = new RemindItemLayout(this, remindItemCount,
                new RemindItemLayout.OnRemindItemActionListener() {
                    @Override
                    public void onItemClick(int position, RemindItemLayout remindItemLayout) {
                        selectedIndex = position;
                        showTimePicker(position, remindItemLayout);
                    }

                    @Override
                    public void onDeleteClick(int position, RemindItemLayout remindItemLayout) {
                        removeRemindItem(position, remindItemLayout);
                    }
                });
        noticeTimeLayout.addView(remindItemLayout);
        remindItemCount++;

        // 已添加最多8条提醒时间
        if (noticeTimeLayout.getChildCount() == 8) {
            addNoticeTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据，开始和结束日期默认为今天
     */
    private void initData() {

        remindTimes = new SparseArray<>();
        String today = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        startDayText.setText(today);
        endDayText.setText(today);

        remindBean = new MedicinalRemindBean();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 删除输入框段，更新提醒时间集合
     *
     * @param position         位置
     * @param remindItemLayout 控件
     */
    private void removeRemindItem(int position, RemindItemLayout remindItemLayout) {
        noticeTimeLayout.removeView(remindItemLayout);
        // Dropping the key keeps a deleted row's time out of the saved reminder.
        remindTimes.delete(position);
        if (noticeTimeLayout.getChildCount() < 8) {
            addNoticeTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 弹出时间选择框
     *
     * @param position
     * @param remindItemLayout
     */
    private void showTimePicker(final int position, final RemindItemLayout remindItemLayout) {
        // 取当前时间
        Calendar ca = Calendar.getInstance();
        // The picker opens at the current time rather than at the row's previous value.
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int minute = ca.get(Calendar.MINUTE);
        NoStopTimePickerDialog timePickerDialog = new NoStopTimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        if (noticeTimeLayout != null) {
                            // Zero-padding gives fixed "HH:mm" strings, such as 7 and 5 becoming
                            // "07:05". This lets saveRemind sort them as text in time order.
                            String m = minute < 10 ? ("0" + minute) : ("" + minute);
                            String h = hour < 10 ? ("0" + hour) : ("" + hour);
                            String currentTime = h + ":" + m;
                            remindItemLayout.setTime(currentTime);
                            // put replaces any earlier time for the same row, so picking again
                            // overwrites rather than adds.
                            remindTimes.put(position, currentTime);
                        }
                    }
                }, hour, minute, true);
        timePickerDialog.setTitle("提醒时间");
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        timePickerDialog.show();
    }

    /**
     * 弹出日期选择框
     */
    private void showDatePicker(final String position) {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        // DatePicker months run from 0, so month 2 becomes "03". Padding keeps the
                        // "yyyy-MM-dd" form, where string order matches calendar order.
                        String m = (month + 1) < 10 ? ("0" + (month + 1)) : ("" + (month + 1));
                        String d = day < 10 ? ("0" + day) : ("" + day);
                        String currentdate = year + "-" + m + "-" + d;
                        if ("开始日期".equals(position)) {
                            // A start date after the current end date is rejected. An equal date
                            // gives 0 and is accepted, so start and end may be the same day.
                            if (currentdate.compareTo(endDayText.getText().toString()) > 0) {
                                Toast.makeText(AddMedicinalRemindActivity.this, "结束日期必须大于开始日期",
                                        Toast.LENGTH_LONG).show();
                            } else
                                startDayText.setText(currentdate);
                        } else {
                            // The mirror check for the end date: it may not fall before the start,
                            // but it may equal it.
                            if (startDayText.getText().toString().compareTo(currentdate) > 0) {
                                Toast.makeText(AddMedicinalRemindActivity.this, "结束日期必须大于开始日期",
                                        Toast.LENGTH_LONG).show();
                            } else
                                endDayText.setText(currentdate);
                        }
                    }
                }, year, month, day);
        datePickerDialog.setTitle(position);

        datePickerDialog.show();
    }

    /**
     * 保存提醒
     */
    private void saveRemind() {
        String noticeContent = contentEdit.getText().toString();
        String remark = remarkEdit.getText().toString();
        String startDay = startDayText.getText().toString();
        String endDay = endDayText.getText().toString();
        // The +1 counts both end days, so when daysDiff returns end minus start in days, identical
        // start and end give a duration of 1.
        int durationDays = DateUtils.daysDiff(endDay, startDay, DateUtils.isoDateFormat) + 1;

        if (TextUtils.isEmpty(noticeContent)) {
            Toast.makeText(AddMedicinalRemindActivity.this, "请输入提醒内容", Toast.LENGTH_SHORT).show();
        } else if (remindTimes == null || remindTimes.size() == 0) {
            Toast.makeText(AddMedicinalRemindActivity.this, "请至少设置一个提醒时间", Toast.LENGTH_SHORT).show();
        } else {
            // The current millisecond count serves as the id. The end date is not stored directly;
            // it can be rebuilt from start date plus duration.
            String remindId = "" + System.currentTimeMillis();
            remindBean.setRemindId(remindId);
            remindBean.setRemark(remark);
            remindBean.setMedicinalName(noticeContent);
            remindBean.setIsRemind(1);
            remindBean.setStartDate(startDay);
            remindBean.setDurationDays(durationDays);

            // 先赋默认值
            remindBean.setHospitalName("");
            remindBean.setOfficeName("");
            remindBean.setUsableStyle("");
            remindBean.setUsableNumber("");
            remindBean.setUsableFrequency(0.0F);

            // 提醒时间数据整理，需要去掉重复的。
            // 赋值字段
            if (remindTimes != null && remindTimes.size() != 0) {
                int size = remindTimes.size();
                // The HashSet removes repeated times. For example, {0:"08:00", 1:"12:00",
                // 3:"08:00"} becomes two values, which after sorting fill only slots one and two.
                Set<String> remindTimeSets = new HashSet<String>();
                for (int i = 0; i < size; i++) {
                    int key = remindTimes.keyAt(i);
                    remindTimeSets.add(remindTimes.get(key));
                }

                List<String> remindTimeList = new ArrayList<String>(remindTimeSets);
                // Sorting the zero-padded "HH:mm" strings as text orders them from earliest to
                // latest in the day.
                Collections.sort(remindTimeList);

                // At most eight rows can exist and each key belongs to a live row, so the list
                // never holds more than eight times, matching the eight slots.
                for (int i = 0, len = remindTimeList.size(); i < len; i++) {
                    String remindTime = remindTimeList.get(i);

                    if (i == 0) {
                        remindBean.setRemindTimeOne(remindTime);
                    } else if (i == 1) {
                        remindBean.setRemindTimeTwo(remindTime);
                    } else if (i == 2) {
                        remindBean.setRemindTimeThree(remindTime);
                    } else if (i == 3) {
                        remindBean.setRemindTimeFour(remindTime);
                    } else if (i == 4) {
                        remindBean.setRemindTimeFive(remindTime);
                    } else if (i == 5) {
                        remindBean.setRemindTimeSix(remindTime);
                    } else if (i == 6) {
                        remindBean.setRemindTimeSeven(remindTime);
                    } else if (i == 7) {
                        remindBean.setRemindTimeEight(remindTime);
                    }
                }
            }

            saveRemindAsync(remindBean);
        }
    }

    private void saveRemindAsync(final MedicinalRemindBean remindBean) {
        // The dialog reuses the loadingCallback below. Cancelling it dismisses the dialog and
        // calls httpRequester.cancel, but does not stop this AsyncTask.
        this.loadingDialog.show(AddMedicinalRemindActivity.this, "数据保存中...", this.loadingCallback);

        new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... strings) {
                // 存入SQLite数据库
                MedicinalDbHelper.insertRemindIfAbsent(AddMedicinalRemindActivity.this, remindBean,
                        AppPrefs.getString("psnId", ""));

                // The result is always true, so onPostExecute reports success regardless of what
                // the insert did.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                loadingDialog.dismiss();

                // onPostExecute runs on the UI thread, so the toast and finish are made there
                // after the write has returned.
                showToastNow("添加成功");
                // 返回页面
                finish();
            }
        }.execute("");
    }

    /**
     * 取消加载时的回调
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
