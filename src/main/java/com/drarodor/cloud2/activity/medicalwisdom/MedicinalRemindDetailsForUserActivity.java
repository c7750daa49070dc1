/*
 * Shows one medication reminder for the current user and lets it be edited and saved. The screen
 * has two modes, view and edit, and the submit button's label records which one is active. On
 * start, the reminder is loaded using the intent's id and the stored person id, and fillForm
 * copies it into the widgets. Each reminder time is a RemindItemLayout row in noticeTimeLayout,
 * and remindTimes tracks the time picked for each row by row index. save reads the form, removes
 * duplicate times and sorts the rest into at most eight slots, writes the reminder on a background
 * task, and then closes the screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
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
import com.drarodor.cloud2.common.DialogUtils;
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

public class MedicinalRemindDetailsForUserActivity extends BaseActivity
{
    private EditText contentEdit;
    private EditText remarkEdit;
    private TextView startDateText;
    private TextView endDateText;
    /**
     * submitText also holds the mode: the label "编辑" means view mode and any other label means
     * edit mode (see isEditing).
     */
    private TextView submitText;
    private TextView cancelText;
    
    private LinearLayout noticeTimeLayout;
    private TextView     addTimeButton;
    
    /**
     * Holds the loaded record, or a blank bean when the lookup fails; save replaces it with a new
     * bean built from the form.
     */
    private MedicinalRemindBean       remind;
    /**
     * Comes from the "remindId" intent extra; it is used for the lookup and copied onto the saved
     * bean so the same record is written back.
     */
    private String                    remindId;
    private int                       selectedTimeIndex;
    /**
     * The index given to the next row. It is only reset in rebuildTimeRows and never lowered on
     * delete, so row indices stay unique as remindTimes keys. For example, with rows 0, 1 and 2,
     * deleting row 1 and adding a row gives the new row index 3.
     */
    private int                       timeRowCount = 0;
    /**
     * Maps row index to a picked "HH:mm" time. A row added empty gets no entry until a time is
     * picked, so save only counts rows that have a time.
     */
    private SparseArray<String>       remindTimes;
    
    private final LoadingDialog loadingHelper = new LoadingDialog();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicinal_remind_details_for_user);
        setTitle("用药提醒");
        initViews();
        initData();
        setListeners();
    }
    
    /**
     * Submit toggles the mode: in view mode it switches to editing, and in edit mode it saves.
     * Cancel drops unsaved edits by going back to view mode and reloading the widgets from remind.
     */
    private void setListeners()
    {
        submitText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (!isEditing())
                {
                    enterEditMode();
                    // fillForm runs after the mode change because it reads isEditing to decide
                    // whether to show the remark field and the delete icons on rows.
                    fillForm();
                }
                else
                {
                    save();
                }
            }
        });
        
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                enterViewMode();
                fillForm();
            }
        });
        
        // 选择开始日期
        startDateText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The title also tells the picker which field to write, so it must match the
                // "开始日期" check in showDatePicker.
                showDatePicker("开始日期");
            }
        });
        
        // 选择结束日期
        endDateText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showDatePicker("结束日期");
            }
        });
        
        // 添加提醒时间
        addTimeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addTimeRow("");
            }
        });
    }
    
    private void initViews()
    {
        submitText = findViewById(R.id.txt_submit);
        cancelText = findViewById(R.id.cancel_text);
        // rightButton is not declared in this class, so it comes from BaseActivity; it is hidden
        // while editing and shown in view mode.
        rightButton = findViewById(R.id.iv_backtitle);
        // Setting this label starts the screen in view mode as far as isEditing is concerned.
        submitText.setText("编辑");
        noticeTimeLayout = findViewById(R.id.notice_time_layout);
        addTimeButton = findViewById(R.id.add_notice_time);
        
        contentEdit = findViewById(R.id.notice_content);
        remarkEdit = findViewById(R.id.notice_remark);
        startDateText = findViewById(R.id.start_day_time);
        endDateText = findViewById(R.id.end_day_time);
    }
    
    private void initData()
    {
        // Created before fillForm can run, because rebuildTimeRows clears and refills it.
        remindTimes = new SparseArray<>();
        
        // 开始日期和结束日期默认为当前日期
        String date = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        // Both dates default to today; fillForm overwrites them when a stored reminder is found.
        startDateText.setText(date);
        endDateText.setText(date);
        
        remindId = getIntent().getStringExtra("remindId");
        // The lookup is scoped by the "psnId" preference, which defaults to an empty string.
        remind = MedicinalDbHelper.getRemind(this, remindId,
                AppPrefs.getString("psnId", ""));
        
        // A found reminder opens read-only. Otherwise a blank bean is used, and the label is still
        // "编辑", so isEditing stays false.
        if (remind != null)
        {
            enterViewMode();
            fillForm();
        }
        else
        {
            remind = new MedicinalRemindBean();
        }
    }
    
    /**
     * In edit mode this asks whether to keep the edits: "否" closes through backListener, and "是"
     * runs save, which closes only when validation passes.
     */
    private void confirmSaveBeforeExit()
    {
        if (isEditing())
        {
            DialogUtils.showTwoButtonDialog(this, "确认", "是否保存当前编辑状态", "否", "是",
                    backListener, saveListener);
        }
        else
        {
            finish();
        }
    }
    
    /**
     * Copies remind into the widgets. The remark field is hidden only when the remark is empty and
     * the screen is in view mode.
     */
    private void fillForm()
    {
        // 药品名称
        contentEdit.setText(remind.getMedicinalName());
        
        // 备注
        String remark = remind.getRemark();
        if (TextUtils.isEmpty(remark))
        {
            if (isEditing())
            {
                remarkEdit.setVisibility(View.VISIBLE);
            }
            else
            {
                remarkEdit.setVisibility(View.GONE);
            }
        }
        else
        {
            remarkEdit.setText(remark);
            remarkEdit.setVisibility(View.VISIBLE);
        }
        
        // 开始日期
        startDateText.setText(remind.getStartDate());
        
        // 结束日期
        int duration = remind.getDurationDays() - 1;
        String endDate = DateUtils.addDaysFormatted(remind.getStartDate(),
                DateUtils.isoDateFormat, duration);
        endDateText.setText((endDate));
        
        rebuildTimeRows();
    }
    
    /**
     * Removes all rows and clears the map, then adds one row for each non-empty slot in slot
     * order. The rows are packed and given new keys 0..n-1, so if only slots one and three are
     * set, they become rows 0 and 1.
     */
    private void rebuildTimeRows()
    {
        if (noticeTimeLayout != null && noticeTimeLayout.getChildCount() != 0)
        {
            noticeTimeLayout.removeAllViews();
        }
        
        // The counter is reset so that each addTimeRow in the loop below gets index i, which is
        // the same key used in remindTimes.
        timeRowCount = 0;
        remindTimes.clear();
        
        // 提醒时间
        String remindTimeOne = remind.getRemindTimeOne();
        String remindTimeTwo = remind.getRemindTimeTwo();
        String remindTimeThree = remind.getRemindTimeThree();
        String remindTimeFour = remind.getRemindTimeFour();
        String remindTimeFive = remind.getRemindTimeFive();
        String remindTimeSix = remind.getRemindTimeSix();
        String remindTimeSeven = remind.getRemindTimeSeven();
        String remindTimeEight = remind.getRemindTimeEight();
        
        List<String> times = new ArrayList<String>();
        if (!TextUtils.isEmpty(remindTimeOne))
        {
            times.add(remindTimeOne);
        }
        
        if (!TextUtils.isEmpty(remindTimeTwo))
        {
            times.add(remindTimeTwo);
        }
        
        if (!TextUtils.isEmpty(remindTimeThree))
        {
            times.add(remindTimeThree);
        }
        
        if (!TextUtils.isEmpty(remindTimeFour))
        {
            times.add(remindTimeFour);
        }
        
        if (!TextUtils.isEmpty(remindTimeFive))
        {
            times.add(remindTimeFive);
        }
        
        if (!TextUtils.isEmpty(remindTimeSix))
        {
            times.add(remindTimeSix);
        }
        
        if (!TextUtils.isEmpty(remindTimeSeven))
        {
            times.add(remindTimeSeven);
        }
        
        if (!TextUtils.isEmpty(remindTimeEight))
        {
            times.add(remindTimeEight);
        }
        
        // Stored times go into the map right away, so a save with no changes keeps them.
        for (int i = 0; i < times.size(); i++)
        {
            String time = times.get(i);
            addTimeRow(time);
            remindTimes.put(i, time);
        }
    }
    
    /**
     * Unlocks the fields and shows the cancel button. The add button stays hidden once eight rows
     * exist, because the bean has only eight time slots.
     */
    private void enterEditMode()
    {
        contentEdit.setEnabled(true);
        remarkEdit.setEnabled(true);
        endDateText.setEnabled(true);
        startDateText.setEnabled(true);
        
        remarkEdit.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        cancelText.setVisibility(View.VISIBLE);
        submitText.setText("保存");
        
        if (noticeTimeLayout != null && noticeTimeLayout.getChildCount() == 8)
        {
            addTimeButton.setVisibility(View.GONE);
        }
        else
        {
            addTimeButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Locks the fields and hides the add button. The rows themselves are untouched, so callers run
     * fillForm afterwards to rebuild them without delete icons.
     */
    private void enterViewMode()
    {
        contentEdit.setEnabled(false);
        remarkEdit.setEnabled(false);
        endDateText.setEnabled(false);
        startDateText.setEnabled(false);
        
        addTimeButton.setVisibility(View.GONE);
        submitText.setText("编辑");
        rightButton.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.GONE);
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    /**
     * The mode is read from the submit label rather than from a separate flag, so any change to
     * the "编辑" text in this class must be kept consistent.
     */
    private boolean isEditing()
    {
        return !"编辑".equals(submitText.getText().toString());
    }
    
    /**
     * The picker always opens on today's date, not on the field's current value. Dates are
     * zero-padded as yyyy-MM-dd, so comparing the strings orders them by date.
     */
    private void showDatePicker(final String title)
    {
        Calendar calendar = Calendar.getInstance();
        
        int yearOfToday = calendar.get(Calendar.YEAR);
        int monthOfToday = calendar.get(Calendar.MONTH);
        int dayOfToday = calendar.get(Calendar.DAY_OF_MONTH);
        
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                MedicinalRemindDetailsForUserActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                    {
                        // The picker's month starts at 0, so 1 is added; month and day are padded
                        // to two digits so the string comparisons below work.
                        String m = (month + 1) < 10 ? "0" + (month + 1) : "" + (month + 1);
                        String d = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                        String dateTime = year + "-" + m + "-" + d;
                        if ("开始日期".equals(title))
                        {
                            // A start date after the end date is rejected. An equal date is
                            // accepted, so a one-day range is allowed.
                            if (dateTime.compareTo(endDateText.getText().toString()) > 0)
                            {
                                Toast.makeText(MedicinalRemindDetailsForUserActivity.this,
                                        "结束日期必须大于开始日期", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                startDateText.setText(dateTime);
                            }
                        }
                        else
                        {
                            // The end date is checked against the current start date in the same
                            // way; equal dates pass.
                            if (startDateText.getText().toString().compareTo(dateTime) > 0)
                            {
                                Toast.makeText(MedicinalRemindDetailsForUserActivity.this,
                                        "结束日期必须大于开始日期", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                endDateText.setText(dateTime);
                            }
                        }
                    }
                }, yearOfToday, monthOfToday, dayOfToday);
        datePickerDialog.setTitle(title);
        datePickerDialog.show();
    }
    
    /**
     * Each row gets the current timeRowCount as its index. A delete icon appears only in edit mode
     * and only when the row has a time, so an empty row cannot be deleted until a time is picked.
     */
    private void addTimeRow(String time)
    {
        RemindItemLayout row = new RemindItemLayout(this, timeRowCount,
                new RemindItemLayout.OnRemindItemActionListener()
                {
                    public void onItemClick(int index, RemindItemLayout remindItem)
                    {
                        if (isEditing())
                        {
                            // Taps are ignored in view mode, so times can only be changed while
                            // editing.
                            selectedTimeIndex = index;
                            showTimePicker(index, remindItem);
                        }
                        
                    }
                    
                    public void onDeleteClick(int index, RemindItemLayout remindItem)
                    {
                        removeTimeRow(index, remindItem);
                    }
                });
        
        row.setTime(time);
        
        if (isEditing())
        {
            if (!TextUtils.isEmpty(time))
            {
                row.showDeleteImage();
            }
            else
            {
                row.hideDeleteImage();
            }
        }
        else
        {
            row.hideDeleteImage();
        }
        
        noticeTimeLayout.addView(row);
        timeRowCount++;
        
        // Hides the add button at eight rows, which matches the eight time slots filled in save.
        if (noticeTimeLayout.getChildCount() == 8)
        {
            addTimeButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Refuses to remove the last row. The check counts rows on screen, not map entries, so the
     * remaining row may still have no time picked.
     */
    private void removeTimeRow(int index, RemindItemLayout remindItem)
    {
        if (noticeTimeLayout.getChildCount() == 1)
        {
            Toast.makeText(this, "请至少设置一个提醒时间", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 删除对应的行
        noticeTimeLayout.removeView(remindItem);
        // 删除设置的时间
        remindTimes.delete(index);
        
        // 判断现在行数，设置添加按钮是否显示
        if (noticeTimeLayout.getChildCount() < 8)
        {
            addTimeButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Opens at the current time and writes a zero-padded "HH:mm" to the row and to remindTimes
     * under that row's index, so picking again overwrites the old value. For example, hour 7 and
     * minute 5 give "07:05".
     */
    private void showTimePicker(final int index, final RemindItemLayout remindItem)
    {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        NoStopTimePickerDialog timePickerDialog = new NoStopTimePickerDialog(
                MedicinalRemindDetailsForUserActivity.this, NoStopTimePickerDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        if (noticeTimeLayout != null)
                        {
                            String m = minute < 10 ? "0" + minute : "" + minute;
                            String h = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
                            String timeStr = h + ":" + m;
                            remindItem.setTime(timeStr);
                            remindTimes.put(index, timeStr);
                        }
                    }
                }, hour, minute, true);
        timePickerDialog.setTitle("提醒时间");
        // The negative button only closes the picker; the row and the map stay as they were.
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        timePickerDialog.show();
    }
    
    /**
     * Builds a new bean from the form and saves it, after checking that a name was entered and
     * that at least one time was picked. Picking times and deleting rows only change the screen;
     * nothing is written until this runs.
     */
    private void save()
    {
        // 提醒内容
        String content = contentEdit.getText().toString();
        // 备注
        String remark = remarkEdit.getText().toString();
        // 开始日期
        String startDate = startDateText.getText().toString();
        // 结束日期
        String endDate = endDateText.getText().toString();
        // 天数
        int durationDays = DateUtils.daysDiff(endDate, startDate, DateUtils.isoDateFormat) + 1;
        
        if (TextUtils.isEmpty(content))
        {
            Toast.makeText(this, "请输入提醒内容", Toast.LENGTH_SHORT).show();
            
        }
        else if (remindTimes == null || remindTimes.size() == 0)
        {
            Toast.makeText(this, "请至少设置一个提醒时间", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // A new bean is built instead of editing the loaded one, so fields the form does not
            // edit are reset to the fixed values below.
            remind = new MedicinalRemindBean();
            remind.setRemindId(remindId);
            remind.setRemark(remark);
            remind.setMedicinalName(content);
            remind.setIsRemind(1);
            remind.setStartDate(startDate);
            remind.setDurationDays(durationDays);
            
            remind.setHospitalName("");
            remind.setOfficeName("");
            remind.setUsableStyle("");
            remind.setUsableNumber("");
            remind.setUsableFrequency(0.0F);
            
            if (remindTimes != null && remindTimes.size() != 0)
            {
                int size = remindTimes.size();
                // The HashSet removes duplicate times. Zero-padded "HH:mm" strings sort in time
                // order, so "12:30", "08:00", "08:00" become "08:00" and "12:30" in slots one and
                // two.
                Set<String> timeSet = new HashSet<String>();
                for (int i = 0; i < size; i++)
                {
                    int key = remindTimes.keyAt(i);
                    String time = remindTimes.get(key);
                    timeSet.add(time);
                }
                List<String> list2 = new ArrayList<String>(timeSet);
                
                Collections.sort(list2);
                int size3 = list2.size();
                
                // The row cap of eight keeps the distinct times within the eight setters below;
                // unused slots stay unset on the new bean.
                for (int i = 0; i < size3; i++)
                {
                    String time = list2.get(i);
                    if (i == 0)
                    {
                        remind.setRemindTimeOne(time);
                    }
                    else if (i == 1)
                    {
                        remind.setRemindTimeTwo(time);
                    }
                    else if (i == 2)
                    {
                        remind.setRemindTimeThree(time);
                    }
                    else if (i == 3)
                    {
                        remind.setRemindTimeFour(time);
                    }
                    else if (i == 4)
                    {
                        remind.setRemindTimeFive(time);
                    }
                    else if (i == 5)
                    {
                        remind.setRemindTimeSix(time);
                    }
                    else if (i == 6)
                    {
                        remind.setRemindTimeSeven(time);
                    }
                    else if (i == 7)
                    {
                        remind.setRemindTimeEight(time);
                    }
                    
                }
            }
            saveRemind(remind);
        }
    }
    
  
    /**
     * Shows a loading dialog, writes the reminder on a background thread, and then, back on the UI
     * thread, closes the dialog, shows a toast and finishes. doInBackground always returns true,
     * so the success path always runs.
     */
    private void saveRemind(final MedicinalRemindBean remind)
    {
        loadingHelper.show(this, "数据保存中...", loadingCancelListener);

        new AsyncTask<String, Integer, Boolean>()
        {
            @Override
            protected Boolean doInBackground(String... params)
            {
                MedicinalDbHelper.saveRemind(MedicinalRemindDetailsForUserActivity.this, remind,
                        AppPrefs.getString("psnId", ""));
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean)
            {
                onSaveFinished(aBoolean);
            }

            protected void onSaveFinished(Boolean result)
            {
                loadingHelper.dismiss();
                showToastNow("保存成功");
                finish();
            }
        }.execute("");
    }
    
    /************************************************************************
     * 事件监听 
     ************************************************************************/
    
    private final View.OnClickListener backListener = new View.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(View v)
                                                  {
                                                      finish();
                                                  }
                                              };
    
    private final View.OnClickListener saveListener = new View.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(View v)
                                                  {
                                                      save();
                                                  }
                                              };
    
    /**
     * httpRequester comes from BaseActivity; cancelling also closes the loading dialog.
     */
    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback()
                                                                      {
                                                                          @Override
                                                                          public void onCancel()
                                                                          {
                                                                              httpRequester
                                                                                      .cancelAll();
                                                                              loadingHelper.dismiss();
                                                                          }
                                                                      };
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Checking the repeat count ignores auto-repeat. In edit mode, Back drops the edits and
        // returns to view mode instead of leaving; in view mode it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (isEditing())
            {
                enterViewMode();
                fillForm();
            }
            else
            {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
