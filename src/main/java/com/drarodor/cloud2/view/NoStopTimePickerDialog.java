/*
 * TimePickerDialog subclass whose only member passes the theme, listener, initial hour and minute,
 * and 24-hour flag unchanged to the platform constructor.
 */
package com.drarodor.cloud2.view;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 时间选择对话框，只在点击确定时回调所选时间
 */
public class NoStopTimePickerDialog extends TimePickerDialog {

    public NoStopTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute,
                                  boolean is24HourView) {
        super(context, theme, listener, hourOfDay, minute, is24HourView);
    }
}
