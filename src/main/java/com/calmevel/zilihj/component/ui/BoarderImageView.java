/*
 * Draws an image clipped to a rounded rectangle and then strokes a border over it. init builds the
 * stroke paint once from the default color and width fields, and the setters later change that
 * paint or the corner radius. On each pass onDraw clips the canvas to a rounded path the size of
 * the view, lets the image view draw inside that clip, and strokes the border on top. The view
 * reports hardware acceleration as off, and on API 11 to 17 init also sets a software layer.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.util.Utils;

/**
 * 1.支持圆角
 * 2.支持边框
 */
public class BoarderImageView extends AppCompatImageView {
    private Path path;
    private Paint paint;
    private Rect rect;
    private int color = BaseApplication.getInstance().getResources().getColor(R.color.color_img_border);
    private float borderWidth = Utils.dip2px(1);
    private float corner = Utils.dip2px(3);

    public BoarderImageView(Context context) {
        this(context, null);
    }

    public BoarderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoarderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // On API 11 through 17 a software layer is used, because clipPath with a non-rectangular
        // path is not supported by the hardware renderer on those levels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        path = new Path();
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        paint.setColor(this.color);
    }

    public void setBorderWidth(float borderWidth) {
        // The width is doubled because the stroke is centred on the view edge and its outer half
        // falls outside the clip, so setBorderWidth(1) gives a 2 px stroke with about 1 px
        // visible.
        this.borderWidth = borderWidth * 2;
        paint.setStrokeWidth(this.borderWidth);
    }

    public void setCorner(float corner) {
        // No invalidate is issued here, so the new radius shows only on the next draw.
        this.corner = corner;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are read from the view size on every draw.
        rect = new Rect(0, 0, getWidth(), getHeight());
        path.addRoundRect(new RectF(0, 0, rect.width(), rect.height()), corner, corner, Path.Direction.CW);
        // Clipping before super.onDraw keeps the image corners inside the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
        // The border is stroked after the image so it sits on top of it.
        canvas.drawRect(rect, paint);
        canvas.drawRoundRect(new RectF(0, 0, rect.width(), rect.height()), corner, corner, paint);
    }

    //不使用硬件加速
    @Override
    public boolean isHardwareAccelerated() {
        return false;
    }
}
