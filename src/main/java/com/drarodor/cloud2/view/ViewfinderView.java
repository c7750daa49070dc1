/*
 * Draws a centered square frame over a preview: a translucent mask over everything outside the
 * square and a green outline around it. The square is recomputed from the view size on every draw,
 * so it follows layout changes.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在预览上的取景框: 框外半透明遮罩, 框线
 */
public final class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF00FF00;

    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The side is 3/5 of the shorter dimension. For 1080x1920 this gives side 648, left 216
        // and top 636.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles cover the top band, the strips left and right of the frame, and the
        // bottom band. The frame interior stays unmasked and no area is darkened twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on the rectangle's edges, so half its width lies over the mask.
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /** 重画取景框(扫描开始时) */
    public void clearResultBitmap() {
        // Only invalidates, so onDraw repaints the same mask and frame.
        invalidate();
    }
}
