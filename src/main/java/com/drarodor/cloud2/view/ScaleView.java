/*
 * An image view that zooms with two fingers and pans with one by editing one shared Matrix and
 * applying it as the image matrix. Each touch goes to the scale detector first. The drag detector
 * only sees events while no pinch is in progress, so a pinch does not also pan. On the first
 * gesture, startMatrix copies the matrix the current scale type produced and switches to MATRIX,
 * so the image does not jump.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片
 */
public class ScaleView extends ImageView {

    /**
     * Accumulates every zoom and pan. post* calls apply each change in screen coordinates after
     * the earlier ones.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startMatrix();
                // The factor is relative to the previous event, e.g. 1.05 grows the image 5% while
                // the point under the fingers stays put.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
                        detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startMatrix();
                // The scroll distance is previous minus current position, so it is negated to move
                // the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    // 第一次手势时从当前显示位置开始变换
    private void startMatrix() {
        // Only the first gesture copies the displayed matrix; later calls keep the accumulated
        // one. If the scale type is changed away from MATRIX, the next gesture starts again from
        // what is shown.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            dragDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
