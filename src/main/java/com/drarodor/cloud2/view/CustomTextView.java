/*
 * Draws its text as a marquee that toggles on click. Two copies of the string move left 3 pixels
 * per frame, and the second appears once the first has moved gap pixels clear of the right edge.
 * prepare records the text, widths and paint and must run before the view is first drawn, since
 * the paint is null until then. While running is set, onDraw keeps invalidating itself to animate.
 * SavedState keeps the first copy's offset and the running flag.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarodor.cloud2.common.DensityUtils;

/**
 * 点击切换滚动状态的跑马灯文本
 */
public class CustomTextView extends TextView implements View.OnClickListener {

    public static final String TAG = CustomTextView.class.getSimpleName();

    private Context context;

    private float textWidth = 0;
    private float viewWidth = 0;
    private float viewHeight = 0;
    private float scrollOffsetA = 0;
    private float scrollOffsetB = 0;
    private float baselineY = 0;
    private float startX = 0;
    private float loopWidth = 0;

    /**
     * Spacing in pixels between the end of one copy and the start of the next, set to 120dp by
     * prepare.
     */
    public float gap = 0;

    public boolean running = false;

    private Paint textPaint = null;

    private String text = "";

    /**
     * Which of the two copies is drawn. The first starts visible and the second joins once the
     * spacing allows.
     */
    private boolean firstVisible = true;
    private boolean secondVisible = false;

    @SuppressWarnings("deprecation")
    public CustomTextView(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initView();
    }

    private void initView() {
        this.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    public void prepare(WindowManager wm) {
        this.textPaint = this.getPaint();
        this.text = this.getText().toString();
        this.textWidth = this.textPaint.measureText(text);
        this.textPaint.setColor(Color.parseColor("#ffffffff"));
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        if (viewWidth == 0) {
            if (wm != null) {
                this.viewWidth = wm.getDefaultDisplay().getWidth();
            }
        }
        // Both offsets start at textWidth, so x = startX - offset = viewWidth and each copy enters
        // from just past the right edge.
        this.scrollOffsetA = textWidth;
        this.scrollOffsetB = textWidth;
        this.gap = DensityUtils.dpToPx(context, 120);
        this.startX = this.viewWidth + textWidth;
        // A copy is fully off the left side once x <= -textWidth, which is when its offset reaches
        // viewWidth + 2 * textWidth.
        this.loopWidth = viewWidth + textWidth * 2;
        // Approximates the baseline as one text size below the top padding.
        this.baselineY = this.getTextSize() + this.getPaddingTop();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState customTextView = new SavedState(parcelable);
        // Only the first copy's offset and the running flag are stored. The second copy's offset
        // and both visibility flags start again from their current values.
        customTextView.scrollOffset = this.scrollOffsetA;
        customTextView.running = this.running;
        return customTextView;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            this.scrollOffsetA = savedState.scrollOffset;
            this.running = savedState.running;
        }
    }

    public void startScroll() {
        this.running = true;
        this.invalidate();
    }

    public void stopScroll() {
        this.running = false;
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only these scrolling copies appear. The first copy
        // advances on every draw, whether or not the marquee is running.
        if (text != null) {
            if (firstVisible) {
                canvas.drawText(text, startX - scrollOffsetA, baselineY, textPaint);
                scrollOffsetA += 3f;
            }
        }
        //滚动中才持续重绘
        if (running) {
            if (secondVisible) {
                canvas.drawText(text, startX - scrollOffsetB, baselineY, textPaint);
                scrollOffsetB += 3f;
            }

            // Example: viewWidth 1000, textWidth 400 and gap 360 give a trigger at offset 1160.
            // The first copy is then at x = 240, so its right edge is 360px left of the view edge.
            if (scrollOffsetA >= textWidth * 2 + gap) {
                secondVisible = true;
            }
            if (scrollOffsetB >= textWidth * 2 + gap) {
                firstVisible = true;
            }
            // After a copy passes loopWidth, its offset goes back to the entry position and it is
            // hidden. It shows again when the other copy reaches the gap trigger.
            if (scrollOffsetA >= loopWidth) {
                scrollOffsetA = textWidth;
                firstVisible = false;
            }
            if (scrollOffsetB >= loopWidth) {
                scrollOffsetB = textWidth;
                secondVisible = false;
            }

            // Schedules the next frame, so the animation runs only while running is true.
            this.invalidate();
        }
    }

    public static class SavedState extends BaseSavedState {
        public boolean running = false;// 布尔值，表示当前跑马灯是否处于运行状态。
        public float scrollOffset = 0f;// 偏移值，表示当前绘制的起始坐标。

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            boolean[] arr = new boolean[1];
            // Reads fields in the same order writeToParcel writes them: a one-element boolean
            // array first, then the float offset.
            in.readBooleanArray(arr);
            if (arr != null && arr.length > 0) {
                this.running = arr[0];
            }
            this.scrollOffset = in.readFloat();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{running});
            out.writeFloat(scrollOffset);
        }

        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Each click flips between scrolling and stopped.
        if (running) {
            stopScroll();
        } else {
            startScroll();
        }
    }
}
