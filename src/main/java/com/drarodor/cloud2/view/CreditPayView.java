/*
 * Draws a credit gauge: a 300-degree arc in three coloured segments with 26 ticks, six scale
 * values, five labels around the ring, the current amount as text and a pointer. Amounts map
 * piecewise: 0..thresholdValue fills the first 40% of the arc (120 degrees) and
 * thresholdValue..maxValue the other 60% (180 degrees). The same split drives the current colour,
 * the scale values and the pointer angle. Colours, ratios and amounts come from XML attributes at
 * construction and can be replaced through setData or setProgressNum, each of which redraws.
 * onMeasure derives the height from the radius, while onDraw recomputes the radius and text sizes
 * from the measured width on every pass.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.DensityUtils;

/**
 * 自定义的 信用仪表盘 控件
 */
public class CreditPayView extends View {

    /**
     * 圆弧半径
     */
    private int radius = 0;
    /**
     * 圆弧的起始角度
     */
    private int startAngle = 120;
    /**
     * 圆弧扫过的角度
     */
    private int sweepAngle = 300;
    private int strokeWidth = 10;
    /**
     * Sweep in degrees of the red, blue and green segments, drawn in that order from startAngle.
     * onDraw rescales them from the ratios when redRatio + blueRatio is below 1, with green taking
     * the rest.
     */
    private int[] arcSweeps = {30, 225, 45};
    /**
     * Filled in onDraw from the three colours, with an app colour resource used in place of any
     * colour equal to 0.
     */
    private int[] arcColors = {0, 0, 0};
    private float scaleTextSize = 18;
    /**
     * Five texts placed around the outside of the ring, one between each pair of adjacent scale
     * values. setData replaces them.
     */
    private String[] labels = {"300", "900", "1500", "2100", "2700"};
    private float tickLabelSize = 24;
    private int currentColor = 0;
    private float valueTextSize = 30;
    private float levelTextSize = 30;
    private int greenColor;
    private int redColor;
    private int blueColor;
    /**
     * 红色所占的圆弧的比例
     */
    private float redRatio;

    /**
     * 蓝色所占的圆弧的比例
     */
    private float blueRatio;

    /**
     * 仪表盘的宽度和高度
     */
    private int viewWidth, viewHeight;

    /**
     * 目标金额
     */
    private int thresholdValue = 300;

    /**
     * 最大金额
     */
    private int maxValue = 1000;

    /**
     * 已经完成的额
     */
    private int progressNum = 1000;

    /**
     * All constructors end here, so the attributes are read exactly once per instance.
     */
    public CreditPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public CreditPayView(Context context) {
        this(context, null);
    }

    public CreditPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化 各个参数
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index, so the order of entries in the CreditDialView styleable
        // must be green, blue, red, red ratio, blue ratio, threshold, max, progress.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CreditDialView);
        greenColor = typedArray.getColor(0,
                ContextCompat.getColor(getContext(), R.color.green_credit_dial_view));
        blueColor = typedArray.getColor(1,
                ContextCompat.getColor(getContext(), R.color.blue_credit_dial_view));
        redColor = typedArray.getColor(2,
                ContextCompat.getColor(getContext(), R.color.red_credit_dial_view));
        redRatio = typedArray.getFloat(3, 0.1f);
        blueRatio = typedArray.getFloat(4, 0.8f);
        thresholdValue = typedArray.getInt(5, 300);
        maxValue = typedArray.getInt(6, 1000);
        // Without the attribute, progress starts at 0 and the field's initial value of 1000 is
        // overwritten.
        progressNum = typedArray.getInt(7, 0);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // These sizes are reset on every draw, so the field initial values and the 14sp size set
        // in onMeasure do not reach the drawing.
        scaleTextSize = DensityUtils.spToPx(getContext(), 9);
        tickLabelSize = DensityUtils.spToPx(getContext(), 12);
        valueTextSize = DensityUtils.spToPx(getContext(), 17);
        levelTextSize = DensityUtils.spToPx(getContext(), 12);
        strokeWidth = DensityUtils.dpToPx(getContext(), 5);

        //根据进度为画笔动态设置颜色
        float ratio = 0;
        // Position of the amount along the arc as a fraction 0..1, matching the 40/60 split. With
        // threshold 300 and max 1000, an amount of 650 gives 0.4 + 0.6 * 350 / 700 = 0.7. Amounts
        // above maxValue leave the ratio at 0.
        if (progressNum < thresholdValue) {
            ratio = (float) (progressNum * 0.4 / thresholdValue);
        } else if (progressNum <= maxValue) {
            ratio = (float) (0.4 + 0.6 * (progressNum - thresholdValue) / (maxValue - thresholdValue));
        }
        // The fraction picks the colour for the value text and pointer. With the default ratios
        // 0.1 and 0.8, a fraction of 0.7 is below 0.9 and selects blue.
        if (ratio < redRatio) {
            currentColor = redColor;
        } else if (ratio < redRatio + blueRatio) {
            currentColor = blueColor;
        } else {
            currentColor = greenColor;
        }
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Leaves horizontal room for the side labels. For example, a width of 1080 and a label
        // size of 36px give 540 - 4 * 36 * 0.866, so the radius is 415.
        radius = (int) (viewWidth / 2 - 4 * tickLabelSize * Math.cos(Math.PI / 6));
        // Default ratios 0.1 and 0.8 give sweeps of 30, 240 and 30 degrees. If the ratios sum to 1
        // or more, the preset sweeps 30/225/45 are kept.
        if (redRatio + blueRatio < 1) {
            arcSweeps[0] = (int) (sweepAngle * redRatio);
            arcSweeps[1] = (int) (sweepAngle * blueRatio);
            arcSweeps[2] = sweepAngle - arcSweeps[0] - arcSweeps[1];
        }
        arcColors[0] = redColor == 0 ? ContextCompat.getColor(getContext(),
                R.color.green_credit_dial_view) : redColor;
        arcColors[1] = blueColor == 0 ? ContextCompat.getColor(getContext(),
                R.color.blue_credit_dial_view) : blueColor;
        arcColors[2] = greenColor == 0 ? ContextCompat.getColor(getContext(),
                R.color.red_credit_dial_view) : greenColor;
        // Moves the origin to the arc centre, which sits horizontally centred and two label
        // heights below the top. All later coordinates are relative to it.
        canvas.translate(viewWidth / 2, radius + tickLabelSize * 2);

        //绘制大角度的圆弧
        RectF rectF = new RectF(-radius, -radius, radius, radius);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(arcColors[0]);
        // Each segment starts where the previous one ended, so the three sweeps together cover
        // startAngle 120 through 420 degrees.
        canvas.drawArc(rectF, startAngle, arcSweeps[0], false, paint);
        paint.setColor(arcColors[1]);
        canvas.drawArc(rectF, startAngle + arcSweeps[0], arcSweeps[1], false, paint);
        paint.setColor(arcColors[2]);
        canvas.drawArc(rectF, startAngle + arcSweeps[0] + arcSweeps[1], arcSweeps[2], false, paint);

        //绘制刻度线
        canvas.rotate(-60, 0, 0);
        // The canvas has just been turned -60 degrees, so a line drawn along the negative x axis
        // lies at 120 degrees, the start of the arc.
        Paint tickPaint = new Paint();
        tickPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStrokeWidth(3);
        Paint bigTickPaint = new Paint();
        bigTickPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bigTickPaint.setStrokeWidth(10);
        bigTickPaint.setColor(Color.WHITE);
        // 26 ticks at 12 degrees apart span 25 * 12 = 300 degrees, matching the arc. Each tick is
        // coloured by i / 25 against the same red and blue ratios as the arc.
        for (int i = 0; i < 26; i++) {
            float temp = i / 25F;
            if (temp <= redRatio) {
                tickPaint.setColor(arcColors[0]);
            } else if (temp < redRatio + blueRatio) {
                tickPaint.setColor(arcColors[1]);
            } else {
                tickPaint.setColor(arcColors[2]);
            }
            // Every fifth tick is a major tick: a 10px white line is drawn first and the 3px
            // coloured line on top, leaving a white border around it.
            if (i == 0 || i == 5 || i == 10 || i == 15 || i == 20 || i == 25) {
                canvas.drawLine(-radius - strokeWidth / 2 - 1, 0, -radius +
                        (int) (strokeWidth * 1.5), 0, bigTickPaint);
                canvas.drawLine(-radius - strokeWidth / 2, 0, -radius +
                        (int) (strokeWidth * 1.5), 0, tickPaint);
            } else {
                canvas.drawLine(-radius - strokeWidth / 2, 0, -radius +
                        (int) (strokeWidth * 1.5), 0, tickPaint);
            }
            canvas.rotate(12, 0, 0);
        }
        // The loop turned the canvas by -60 + 26 * 12 = 252 degrees in total, so this undoes all
        // of that rotation.
        canvas.rotate(-252, 0, 0);

        //绘制阈值文本
        Paint scaleTextPaint = new Paint();
        scaleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        scaleTextPaint.setColor(Color.BLACK);
        scaleTextPaint.setTextSize(scaleTextSize);
        scaleTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        //绘制刻度文本
        Paint tickLabelPaint = new Paint();
        tickLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        tickLabelPaint.setColor(Color.GRAY);
        tickLabelPaint.setTextSize(tickLabelSize);
        tickLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Six scale values at 60-degree steps, starting at the arc start (i = 0) and ending at its
        // end (i = 5). The threshold falls at i = 2, 120 degrees in, which is 40% of the arc.
        for (int i = 0; i < 6; i++) {
            // With threshold 300 and max 1000, integer arithmetic gives 0, 150, 300, 533, 766 and
            // 1000.
            String str = i <= 2 ? (thresholdValue * i / 2) + "" : thresholdValue + (maxValue -
                    thresholdValue) * (i - 2) / 3 + "";
            // The point (-sin t, cos t) for t = i*60 + 30 lies on a circle inside the ring. For i
            // = 0 that is t = 30 degrees, the lower left point at screen angle 120.
            int dx = (int) -((radius - strokeWidth * 1.5 - scaleTextSize * 2) * Math.sin
                    (Math.PI * (i * 60 + 30) / 180));
            int dy = (int) ((radius - strokeWidth * 1.5 - scaleTextSize * 2) * Math.cos
                    (Math.PI * (i * 60 + 30) / 180));
            // The x offset roughly centres the text, taking each character as half the text size
            // wide. Adding half the size to y centres the text vertically on the point.
            canvas.drawText(str, dx - scaleTextSize * str.length() / 4, dy + scaleTextSize /
                    2, scaleTextPaint);
            if (i < 5) {
                int dis = 60;
                // Labels sit on the ring radius at t = 60, 120, 180, 240 and 300 degrees, halfway
                // between scale values. For i = 2, t = 180 degrees, which is the top centre.
                int baseX = (int) -(radius * Math.sin(Math.PI * (i * dis + dis) / 180));
                if (i == 0 || i == 1) {
                    // Labels on the left are shifted left by their full width, the top label is
                    // centred, and labels on the right start slightly right of the point. This
                    // keeps them outside the ring.
                    dx = -(int) tickLabelPaint.measureText(labels[i]) -
                            (int) (tickLabelSize * Math.tan(Math.PI / 6));
                } else if (i == 2) {
                    dx = -(int) (tickLabelPaint.measureText(labels[i]) / 2);
                } else {
                    dx = (int) (tickLabelSize * Math.tan(Math.PI / 6));
                }
                dy = (int) (radius * Math.cos(Math.PI * (i * dis + dis) / 180));
                // Moves the baseline half a text height down for points below the centre and up
                // for points above it, pushing the text away from the ring.
                int dh = dy > 0 ? (int) (tickLabelSize / 2) : (int) (-tickLabelSize / 2);
                canvas.drawText(labels[i], dx + baseX, dh + dy, tickLabelPaint);
            }
        }
        //绘制金额文本
        canvas.save();
        Paint valueTextPaint = new Paint();
        valueTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        String valueStr = progressNum + "元";

        String label;
        if (progressNum < thresholdValue / 2) {
            label = labels[0];
        } else if (progressNum < thresholdValue) {
            label = labels[1];
        } else if (progressNum - thresholdValue < (maxValue - thresholdValue) / 3) {
            label = labels[2];
        } else if (progressNum - thresholdValue < (maxValue - thresholdValue) * 2 / 3) {
            label = labels[3];
        } else {
            label = labels[4];
        }
        valueTextPaint.setColor(currentColor);
        valueTextPaint.setTextSize(levelTextSize);
        int labelDx = (int) (-valueTextPaint.measureText(label) / 2);
        int labelDy = (int) (radius * Math.cos(Math.PI / 6) - levelTextSize);
        valueTextPaint.setTextSize(valueTextSize);
        int valueDx = (int) (-valueTextPaint.measureText(valueStr) / 2);
        // The amount text is centred horizontally. Its baseline is radius * cos 30 - 2 *
        // levelTextSize below the centre, which places it above the gap at the bottom of the arc.
        int valueDy = (int) (labelDy - levelTextSize);
        canvas.drawText(valueStr, valueDx, valueDy, valueTextPaint);

        //绘制指针
        Paint pointPaint = new Paint();
        pointPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.FILL);
        //按照进度计算度数
        int angle;
        // The pointer uses the same split as the arc. For 0..threshold it turns -60 to 60 degrees
        // and for threshold..max it turns 60 to 240 degrees. With threshold 300 and max 1000, an
        // amount of 650 gives 180 * 350 / 700 + 60 = 150. Integer division truncates the result.
        if (progressNum <= 0) {
            angle = -60;
        } else if (progressNum < thresholdValue) {
            angle = 120 * progressNum / thresholdValue - 60;
        } else if (progressNum < maxValue) {
            angle = 180 * (progressNum - thresholdValue) / (maxValue - thresholdValue) + 60;
        } else {
            angle = 180 + 60;
        }
        //旋转画布，辅助绘制指针
        canvas.rotate(angle, 0, 0);
        pointPaint.setColor(currentColor);
        int len = (int) (scaleTextSize + strokeWidth * 1.5);
        //绘制指针
        Path path = new Path();
        // A narrow kite: a short base around the origin and a tip on the negative x axis, len
        // pixels inside the ring. The canvas rotation turns it to the amount's angle.
        path.moveTo((int) (20 * Math.cos(Math.PI / 6)), 0);
        path.lineTo(0, -(int) (20 * Math.sin(Math.PI / 6)));
        path.lineTo(-radius + len, 0);
        path.lineTo(0, (int) (20 * Math.sin(Math.PI / 6)));
        path.close();
        canvas.drawPath(path, pointPaint);
        canvas.rotate(-angle, 0, 0);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.tickLabelSize = DensityUtils.spToPx(getContext(), 14);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Uses a 14sp label size. This gives a smaller radius than the 12sp that onDraw uses, so
        // the measured height is based on this radius.
        radius = (int) (width / 2 - 4 * tickLabelSize * Math.cos(Math.PI / 6));
        // For example, a radius of 394 and a label size of 42px give a desired height of 788 + 126
        // = 914.
        int height = (int) (radius * 2 + 3 * tickLabelSize);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // An EXACTLY spec keeps its size. AT_MOST is capped at the desired size. UNSPECIFIED takes
        // the desired size, and for width that is the spec size itself.
        if (wMode != MeasureSpec.EXACTLY) {
            if (wMode == MeasureSpec.AT_MOST) {
                wSize = Math.min(width, wSize);
            } else {
                wSize = width;
            }
        }
        if (hMode != MeasureSpec.EXACTLY) {
            if (hMode == MeasureSpec.AT_MOST) {
                hSize = Math.min(height, hSize);
            } else {
                hSize = height;
            }
        }
        setMeasuredDimension(wSize, hSize);
    }

    /**
     * 按照进度更新视图
     *
     * @param progressNum 进度
     */
    public void setProgressNum(int progressNum) {
        // Sets only the amount. invalidate redraws the pointer, colour and amount text with the
        // current threshold and max.
        this.progressNum = progressNum;
        invalidate();
    }

    public int getProgressNum() {
        return progressNum;
    }

    /**
     * 统一修改视图中的变量，总数据设置
     *
     * @param labels
     * @param thresholdValue
     * @param maxValue
     * @param progressNum
     */
    public void setData(String[] labels, int thresholdValue, int maxValue, int progressNum) {
        // Fewer than five labels are copied into a new array padded with placeholder strings.
        // Otherwise the caller's array is kept as it is, and only its first five entries are
        // drawn. labels must not be null.
        if (labels.length < 5) {
            this.labels = new String[]{"未知", "未知", "未知", "未知", "未知"};
            for (int i = 0; i < labels.length; i++) {
                this.labels[i] = labels[i];
            }
        } else {
            this.labels = labels;
        }
        // A threshold of -1 means 40% of maxValue, so a max of 1000 gives 400, which lines the
        // threshold up with its 40% point on the arc.
        this.thresholdValue = thresholdValue == -1 ? (int) (maxValue * 0.4) : thresholdValue;
        this.maxValue = maxValue;
        this.progressNum = progressNum;
        invalidate();
    }
}
