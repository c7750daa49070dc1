/*
 * One horizontal row of a medicine reminder list, built in code: a time label taking the free
 * width and a delete icon at the end. Both clicks go to the listener together with this row and
 * the position given at construction. The caller decides what each click does and fills in the
 * label with setTime.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 用药提醒的一行提醒时间：点击时间选择，点击删除图标删除该行
 */
public class RemindItemLayout extends LinearLayout {

    private final TextView timeText;
    private final ImageView deleteImage;

    public interface OnRemindItemActionListener {
        void onItemClick(int position, RemindItemLayout remindItemLayout);

        void onDeleteClick(int position, RemindItemLayout remindItemLayout);
    }

    /**
     * position is captured once and the row never changes it. listener must be non-null, because
     * both clicks call it without a check.
     */
    public RemindItemLayout(Context context, final int position, final OnRemindItemActionListener listener) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels, used on all four sides of the label.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        timeText = new TextView(context);
        timeText.setHint("提醒时间");
        timeText.setPadding(padding, padding, padding, padding);
        timeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, RemindItemLayout.this);
            }
        });
        // Zero width with weight 1 lets the label fill whatever the icon leaves, keeping the icon
        // at its natural size.
        addView(timeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        deleteImage = new ImageView(context);
        deleteImage.setImageResource(android.R.drawable.ic_delete);
        deleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position, RemindItemLayout.this);
            }
        });
        addView(deleteImage);
    }

    public void setTime(String time) {
        timeText.setText(time);
    }

    public void showDeleteImage() {
        deleteImage.setVisibility(VISIBLE);
    }

    /**
     * GONE frees the icon's space, so the label widens; VISIBLE brings the icon back.
     */
    public void hideDeleteImage() {
        deleteImage.setVisibility(GONE);
    }
}
