/*
 * Draws a crop frame and animates its height to match a chosen shape. setStyle turns a style
 * number into a target height based on screen width and hands it to startAnimator. startAnimator
 * resizes the view frame by frame through its layout params and forwards each frame to an optional
 * caller listener. onDraw paints the frame in two passes: a thick border with L-shaped corner
 * marks, then a thin grid that splits the area into thirds.
 */
package com.calmevel.zilihj.img;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

public class CropLineView extends View {

    /**
     * Sizes in pixels from Utils.dip2px: LINE is the stroke of the inner grid, CIRCLE the stroke
     * of the border and corner marks, and SHORT_LINE how far each corner mark reaches along its
     * edge.
     */
    private static final int LINE = Utils.dip2px(1);
    private static final int CIRCLE = Utils.dip2px(2);
    private static final int SHORT_LINE = Utils.dip2px(20);

    private Paint paint;

    private ObjectAnimator animator;

    /**
     * Layout params fetched on each animation frame and written back with the new height.
     */
    private ViewGroup.LayoutParams params;

    /**
     * Target height chosen by setStyle; startAnimator animates the current measured height toward
     * it.
     */
    private int height;

    public CropLineView(Context context) {
        this(context, null);
    }

    public CropLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CropLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Color, fill style and anti-aliasing are set once here; onDraw changes only the stroke width
     * between its thick and thin passes.
     */
    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * 设置裁剪类型
     */
    public void setStyle(int style, ValueAnimator.AnimatorUpdateListener listener) {
        // Each style gives a height as a fraction of screen width. On a 1080 px wide screen, 1
        // gives 810, 2 gives 1080, 3 gives 1440, 4 gives 720, and any other value gives 607 (1080
        // * 9 / 16 with integer division).
        switch (style) {
            case 1:
                height = Utils.getScreenWidth() * 3 / 4;
                break;
            case 2:
                height = Utils.getScreenWidth();
                break;
            case 3:
                height = Utils.getScreenWidth() * 4 / 3;
                break;
            case 4:
                height = Utils.getScreenWidth() * 2 / 3;
                break;
            default:
                height = Utils.getScreenWidth() * 9 / 16;
                break;
        }

        startAnimator(listener);
    }

    /**
     * 动画改变裁剪框大小
     */
    private void startAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        // The previous animator is cancelled first so two animations do not take turns writing the
        // layout height. The new one starts from getHeight(), so a style change in mid-animation
        // carries on from the current size.
        clearAnimation();
        if (animator != null) animator.cancel();

        animator = ObjectAnimator.ofFloat(this, "height", getHeight(), height);
        animator.setInterpolator(new DecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The resize happens here. Each animated float is truncated to int and stored as
                // the layout height, so the view must already have layout params or this line
                // throws.
                params = getLayoutParams();
                params.height = (int) (float) animation.getAnimatedValue();
                setLayoutParams(params);
                requestLayout();
            }
        });

        // The caller's listener is added after the resizing one and receives the same frames, so
        // it can follow the height as it changes.
        if (listener != null) {
            animator.addUpdateListener(listener);
        }

        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Border lines are inset by CIRCLE / 2 so the centered stroke stays inside the view. With
        // CIRCLE at 6 px, the top line sits at y = 3 and covers 0 to 6.
        paint.setStrokeWidth(CIRCLE);
        canvas.drawLine(0, CIRCLE / 2, getWidth(), CIRCLE / 2, paint);
        canvas.drawLine(getWidth() - CIRCLE / 2, 0, getWidth() - CIRCLE / 2, getHeight(), paint);
        canvas.drawLine(0, getHeight() - CIRCLE / 2, getWidth(), getHeight() - CIRCLE / 2, paint);
        canvas.drawLine(CIRCLE / 2, 0, CIRCLE / 2, getHeight(), paint);
        // Corner marks sit CIRCLE / 2 * 3 from each edge. With CIRCLE at 6 px that is 9, so the 6
        // px stroke spans 6 to 12, just inside the border, and runs SHORT_LINE along the edge.
        canvas.drawLine(0, CIRCLE / 2 * 3, SHORT_LINE, CIRCLE / 2 * 3, paint);
        canvas.drawLine(CIRCLE / 2 * 3, 0, CIRCLE / 2 * 3, SHORT_LINE, paint);

        canvas.drawLine(getWidth() - CIRCLE / 2 * 3, 0, getWidth() - CIRCLE / 2 * 3, SHORT_LINE, paint);
        canvas.drawLine(getWidth() - SHORT_LINE, CIRCLE / 2 * 3, getWidth(), CIRCLE / 2 * 3, paint);
        canvas.drawLine(0, getHeight() - CIRCLE / 2 * 3, SHORT_LINE, getHeight() - CIRCLE / 2 * 3, paint);
        canvas.drawLine(CIRCLE / 2 * 3, getHeight() - SHORT_LINE, CIRCLE / 2 * 3, getHeight(), paint);

        canvas.drawLine(getWidth() - CIRCLE / 2 * 3, getHeight() - SHORT_LINE, getWidth() - CIRCLE / 2 * 3, getHeight(), paint);
        canvas.drawLine(getWidth() - SHORT_LINE, getHeight() - CIRCLE / 2 * 3, getWidth(), getHeight() - CIRCLE / 2 * 3, paint);

        // Thin lines split the frame into thirds. A 1080 by 810 frame gets vertical lines at x =
        // 360 and 720 and horizontal lines at y = 270 and 540.
        paint.setStrokeWidth(LINE);
        canvas.drawLine(0, getHeight() / 3, getWidth(), getHeight() / 3, paint);
        canvas.drawLine(0, getHeight() * 2 / 3, getWidth(), getHeight() * 2 / 3, paint);
        canvas.drawLine(getWidth() / 3, 0, getWidth() / 3, getHeight(), paint);
        canvas.drawLine(getWidth() * 2 / 3, 0, getWidth() * 2 / 3, getHeight(), paint);
    }

}
