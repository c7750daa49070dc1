/*
 * Draws a credit dial: a 300-degree arc in three coloured segments, 26 ticks, six scale values,
 * five range labels, the level and amount as text, and a pointer. The constructors read colours,
 * ratios, midValue, maxValue and progress from XML; onMeasure derives the radius and height from
 * the width; onDraw recomputes sizes, radius, colours and sweeps on every pass. Values up to
 * midValue fill the first 40% of the dial and values up to maxValue fill the other 60%. The
 * setters store values and call invalidate.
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

public class CreditDialView extends View {

    private int measuredWidth;
    private int measuredHeight;
    private int radius = 0;

    /**
     * Canvas angles run clockwise from the positive x axis, so the arc starts at the lower left
     * (120) and ends at 420, which is 60, leaving a 60-degree gap at the bottom.
     */
    private int startAngle = 120;
    private int sweepAngle = 300;
    private int strokeWidth = 10;

    private int greenColor;
    private int blueColor;
    private int redColor;

    private float greenRatio;//绿色扇形在圆盘中的占比，0-1
    private float blueRatio;//蓝色扇形在圆盘中的占比，0-1

    /**
     * Segment sweeps in degrees, summing to sweepAngle; onDraw replaces them only when greenRatio
     * + blueRatio is below 1.
     */
    private int[] arcSweeps = new int[]{30, 225, 45};
    private int[] segmentColors = new int[]{0, 0, 0};

    private float valueTextSize = 18;//刻度值文字大小
    private String[] labels = new String[]{"信用较差", "信用中等", "信用良好", "信用优秀", "信用极好"};//刻度标签
    private float labelTextSize = 24;//刻度标签字体大小
    private int currentColor = 0;//当前颜色
    private float amountTextSize = 30;//信用额度字体大小
    private float levelTextSize = 30;//信用等级字体大小

    private int midValue = 300;//表盘40%位置对应的刻度值
    private int maxValue = 1000;//最大刻度值

    private int progressNum = 1000;//进度

    public CreditDialView(Context context) {
        this(context, null);
    }

    public CreditDialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position, so the indices below must follow the declared styleable
        // order; progress defaults to 0, not to the field's initial 1000.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CreditDialView);
        // 依次为：绿、蓝、红颜色，绿、蓝占比，中间值，最大值，进度
        greenColor = attributes.getColor(0, ContextCompat.getColor(getContext(), R.color.green_credit_dial_view));
        blueColor = attributes.getColor(1, ContextCompat.getColor(getContext(), R.color.blue_credit_dial_view));
        redColor = attributes.getColor(2, ContextCompat.getColor(getContext(), R.color.red_credit_dial_view));

        greenRatio = attributes.getFloat(3, 0.1f);
        blueRatio = attributes.getFloat(4, 0.8f);

        midValue = attributes.getInt(5, 300);
        maxValue = attributes.getInt(6, 1000);

        progressNum = attributes.getInt(7, 0);
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        valueTextSize = DensityUtils.sp2px(getContext(), 9);
        labelTextSize = DensityUtils.sp2px(getContext(), 12);
        amountTextSize = DensityUtils.sp2px(getContext(), 17);
        levelTextSize = DensityUtils.sp2px(getContext(), 12);

        strokeWidth = DensityUtils.dip2px(getContext(), 5);

        //当前等级所占比例
        float percOfNum = 0;
        // With 300 and 1000, a progress of 150 gives 150*0.4/300 = 0.2 and a progress of 650 gives
        // 0.4 + 350*0.6/700 = 0.7.
        if (progressNum < midValue) {
            //中间值以下占前40%
            percOfNum = (float) (progressNum * 0.4 / midValue);
        } else if (progressNum <= maxValue) {
            //中间值以上占后60%
            percOfNum = (float) (0.4 + (progressNum - midValue) * 0.6 / (maxValue - midValue));
        }

        // With the default ratios 0.1 and 0.8, 0.2 is blue and 0.9 and above is red; this colour
        // is reused for the text and the pointer.
        if (percOfNum < greenRatio) {
            currentColor = greenColor;
        } else if (percOfNum < greenRatio + blueRatio) {
            currentColor = blueColor;
        } else {
            currentColor = redColor;
        }

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // Leaves about 3.46 label heights per side for the labels: width 1000 px and labelTextSize
        // 36 px give (int)(500 - 124.7) = 375. It uses the 12sp size set above, not the 14sp from
        // onMeasure.
        radius = (int) (measuredWidth / 2 - labelTextSize * 4 * Math.cos((double) 30 / 180 * Math.PI));

        // With the defaults the sweeps come to 30, 240 and 30; red takes the remainder, so the
        // three always sum to sweepAngle despite truncation.
        if (greenRatio + blueRatio < 1) {
            arcSweeps[0] = (int) (sweepAngle * greenRatio);
            arcSweeps[1] = (int) (sweepAngle * blueRatio);
            arcSweeps[2] = sweepAngle - arcSweeps[0] - arcSweeps[1];
        }

        segmentColors[0] = greenColor == 0 ? ContextCompat.getColor(getContext(), R.color.green_credit_dial_view) : greenColor;
        segmentColors[1] = blueColor == 0 ? ContextCompat.getColor(getContext(), R.color.blue_credit_dial_view) : blueColor;
        segmentColors[2] = redColor == 0 ? ContextCompat.getColor(getContext(), R.color.red_credit_dial_view) : redColor;

        // Moves the origin to the dial centre, with two label heights above the circle.
        canvas.translate(measuredWidth / 2, radius + labelTextSize * 2);

        RectF oval = new RectF(-radius, -radius, radius, radius);

        Paint arcPainter = new Paint();
        arcPainter.setAntiAlias(true);
        arcPainter.setStyle(Paint.Style.STROKE);
        arcPainter.setDither(true);
        arcPainter.setStrokeWidth(strokeWidth);

        // 绿色扇形
        arcPainter.setColor(segmentColors[0]);
        canvas.drawArc(oval, startAngle, arcSweeps[0], false, arcPainter);
        // 蓝色扇形
        arcPainter.setColor(segmentColors[1]);
        canvas.drawArc(oval, startAngle + arcSweeps[0], arcSweeps[1], false, arcPainter);
        // 红色扇形
        arcPainter.setColor(segmentColors[2]);
        canvas.drawArc(oval, startAngle + arcSweeps[0] + arcSweeps[1], arcSweeps[2], false, arcPainter);

        // Ticks are drawn along the negative x axis (180 degrees), so rotating by -60 first puts
        // tick 0 at 120, the start of the arc.
        canvas.rotate(-60, 0, 0);
        // 刻度
        Paint outerPaint = new Paint();
        outerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setStrokeWidth(3);

        Paint grayPaint = new Paint();
        grayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        grayPaint.setStrokeWidth(10);
        grayPaint.setColor(Color.WHITE);

        for (int degree = 0; degree < 26; degree++) {
            // Tick 5 gives 0.2; because of <=, a tick exactly on greenRatio stays green.
            float perc = (float) degree / 25;
            int colorIndex = 0;
            if (perc <= greenRatio) {
                colorIndex = 0;
            } else if (perc < greenRatio + blueRatio) {
                colorIndex = 1;
            } else {
                colorIndex = 2;
            }

            outerPaint.setColor(segmentColors[colorIndex]);

            // Each tick runs from the arc's outer edge to one stroke width past its inner edge.
            int outStartX = -radius - (strokeWidth / 2);
            int outEndX = -radius + (int) (strokeWidth * 1.5);
            // Every fifth tick, 60 degrees apart and in line with a scale value, gets a wider
            // white line underneath, one pixel longer outward.
            if (degree == 0 || degree == 5 || degree == 10 || degree == 15 || degree == 20 ||  degree == 25) {
                canvas.drawLine(outStartX - 1, 0, outEndX, 0, grayPaint);
                canvas.drawLine(outStartX, 0, outEndX, 0, outerPaint);
            } else {
                canvas.drawLine(outStartX, 0, outEndX, 0, outerPaint);
            }

            //旋转画布的画笔（多角度的圆盘刻度完成就靠它了）
            canvas.rotate(12, 0, 0);
        }
        // The initial -60 plus 26 steps of 12 degrees leaves the canvas at 252, so the tick count,
        // the step and this angle must change together.
        canvas.rotate(-252, 0, 0);

        Paint valuePaint = new Paint();
        valuePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);

        Paint labelPaint = new Paint();
        labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);

        for (int i = 0; i < 6; i++) {
            String value = "";
            // Indices 0 to 2 split 0..midValue in halves and 3 to 5 split the rest in thirds: with
            // 300 and 1000, integer division gives 0, 150, 300, 533, 766 and 1000.
            if (i <= 2) {
                value = "" + midValue * i / 2;
            } else {
                value = "" + (midValue + (maxValue - midValue) * (i - 2) / 3);
            }
            // The angle is measured from straight down, so i*60+30 is canvas angle i*60+120: i = 2
            // sits at 240, which is 40% of the sweep. The radius is pulled inside the ticks.
            int valueOffsetX = (int) -((radius - strokeWidth * 1.5 - valueTextSize * 2) * Math.sin((double) (i * 60 + 30) / 180 * Math.PI));
            int valueOffsetY = (int) ((radius - strokeWidth * 1.5 - valueTextSize * 2) * Math.cos((double) (i * 60 + 30) / 180 * Math.PI));
            //刻度上的值
            canvas.drawText(value, valueOffsetX - valueTextSize * value.length() / 4.0f, valueOffsetY + valueTextSize / 2, valuePaint);

            if (i < 5) {
                int labelOffsetX = 0, labelOffsetY = 0;
                // Labels sit midway between neighbouring values, on the arc radius, at canvas
                // angles 150, 210, 270, 330 and 30.
                int tmp = i * 60 + 60;
                labelOffsetX = (int) -(radius * Math.sin((double) (tmp) / 180 * Math.PI));
                // Left-hand labels end at the anchor and right-hand labels start at it, each
                // pushed a further labelTextSize * tan 30 outward; the top label is centred.
                if (i == 0 || i == 1) {
                    labelOffsetX -= (int) labelPaint.measureText(labels[i]);
                    labelOffsetX -= (int) (labelTextSize * Math.tan((double) 30 / 180 * Math.PI));
                } else if (i == 2) {
                    labelOffsetX -= (int) (labelPaint.measureText(labels[i]) / 2);
                } else {
                    labelOffsetX += (int) (labelTextSize * Math.tan((double) 30 / 180 * Math.PI));
                }
                labelOffsetY = (int) (radius * Math.cos((double) (tmp) / 180 * Math.PI));

                // Moves labels away from the arc: half a size down when below the centre, up
                // otherwise.
                if (labelOffsetY > 0) {
                    labelOffsetY += (int) (labelTextSize / 2);
                } else {
                    labelOffsetY += (int) (-labelTextSize / 2);
                }

                canvas.drawText(labels[i], labelOffsetX, labelOffsetY, labelPaint);
            }
        }
        canvas.save();

        Paint levelPaint = new Paint();
        levelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        String value = progressNum + "元";

        // 获取当前刻度等级
        String level = "";
        // The boundaries match the scale values: with 300 and 1000, values below 150, 300, 533 and
        // 766 give labels 0 to 3, and the rest give label 4.
        if (progressNum < midValue / 2) {
            level = labels[0];
        } else if (progressNum < midValue) {
            level = labels[1];
        } else if (progressNum - midValue < (maxValue - midValue) / 3) {
            level = labels[2];
        } else if (progressNum - midValue < (maxValue - midValue) * 2 / 3) {
            level = labels[3];
        } else {
            level = labels[4];
        }

        levelPaint.setColor(currentColor);
        levelPaint.setTextSize(levelTextSize);

        int offsetX = (int) -(levelPaint.measureText(level) / 2);
        // The level sits just above the bottom of the circle, in the arc's gap, and the amount is
        // drawn one level-text height above it.
        int offsetY = (int) (radius * Math.cos((double) 30 / 180 * Math.PI) - levelTextSize);
        canvas.drawText(level, offsetX, offsetY, levelPaint);

        levelPaint.setTextSize(amountTextSize);
        canvas.drawText(value, (int) -(levelPaint.measureText(value) / 2), (int) (offsetY - levelTextSize), levelPaint);


        // 画额度的指针
        Paint progressPaint = new Paint();
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);

        //表盘指针的旋转角度（-60° - 240°）
        int progress = 0;
        // The pointer angle follows the same 40/60 split: a progress of 150 with midValue 300
        // gives 0 (pointing left), and 650 with maxValue 1000 gives 350*180/700 + 60 = 150. Values
        // outside the range are clamped to -60 and 240.
        if (progressNum <= 0) {
            progress = -60;
        } else if (progressNum < midValue) {
            progress = progressNum * 120 / midValue - 60;
        } else if (progressNum < maxValue) {
            progress = (progressNum - midValue) * 180 / (maxValue - midValue) + 60;
        } else {
            progress = 240;
        }

        //旋转画布来确定指针方向
        canvas.rotate(progress, 0, 0);

        progressPaint.setColor(currentColor);

        // The pointer tip stops one value-text size inside the inner end of the ticks.
        int triWidth = (int) (valueTextSize + strokeWidth * 1.5);

        //画指针，由四个顶点组成
        Path path = new Path();
        // A thin kite shape: a tail about 17 px behind the centre, a half-width of 10 px, and the
        // tip along the negative x axis, which the rotation turns toward the current value.
        path.moveTo((int) (20 * Math.cos((double) 30 / 180 * Math.PI)), 0);//第一个顶点
        path.lineTo(0, -(int) (20 * Math.sin((double) 30 / 180 * Math.PI)));//第二个顶点
        path.lineTo(-radius + triWidth, 0);//第三个顶点
        path.lineTo(0, (int) (20 * Math.sin((double) 30 / 180 * Math.PI)));//第四个顶点
        path.close();//闭合路径
        canvas.drawPath(path, progressPaint);

        canvas.rotate(-progress, 0, 0);
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        labelTextSize = DensityUtils.sp2px(getContext(), 14);

        // Before setMeasuredDimension in this pass, this holds the previously measured width, or 0
        // if there was none; it is the preferred width for AT_MOST and UNSPECIFIED.
        int width = getMeasuredWidth();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widtSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measureWidth = 0;
        int measureHeight = 0;

        // 处理宽
        if (widthMode == MeasureSpec.EXACTLY) {
            measureWidth = widtSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            measureWidth = Math.min(width, widtSize);
        } else {
            measureWidth = width;
        }

        radius = (int) (measureWidth / 2 - labelTextSize * 4 * Math.cos((double) 30 / 180 * Math.PI));
        // Width 1000 and labelTextSize 42 px give radius (int)(500 - 145.5) = 354 and height
        // (int)(708 + 126) = 834.
        int height = (int) (radius * 2 + labelTextSize * 3);

        // 处理高
        if (heightMode == MeasureSpec.EXACTLY) {
            measureHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            measureHeight = Math.min(height, heightSize);
        } else {
            measureHeight = height;
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }

    public void setProgressNum(int pregress) {
        this.progressNum = pregress;
        invalidate();
    }

    public int getProgressNum() {
        return progressNum;
    }

    public void setDialData(String[] labels, int midValue, int maxValue, int progressNum) {
        // Fewer than five labels are copied in order and padded with placeholders up to five; with
        // five or more, the array is kept by reference and only indices 0 to 4 are read.
        if (labels.length < 5) {
            this.labels = new String[]{"未知", "未知", "未知", "未知", "未知"};
            for (int i = 0; i < labels.length; i++) {
                this.labels[i] = labels[i];
            }
        } else {
            this.labels = labels;
        }
        // A midValue of -1 means 40% of maxValue (400 for 1000), which makes the scale linear
        // across the whole dial.
        this.midValue = midValue == -1 ? (int) (maxValue * 0.4) : midValue;
        this.maxValue = maxValue;
        this.progressNum = progressNum;
        invalidate();
    }

}
