/*
 * A RelativeLayout whose content and children are clipped to a rounded rectangle and framed by a
 * stroked border. The corner radius and border width come from the border styleable attributes
 * when an AttributeSet is given, and otherwise stay 0. initParams must run before init, because
 * init copies borderWidth into the stroke paint. draw clips the canvas, lets the layout draw
 * itself and its children, then strokes the border unless its width is zero. The setters change
 * the color, width and corner used by later draws.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.util.Utils;

public class BorderContainer extends RelativeLayout {
    private Path path;
    private Paint paint;
    private Rect rect;
    private int color = BaseApplication.getInstance().getResources().getColor(R.color.color_img_border);
    private float borderWidth;
    private float corner;

    @RequiresApi(api = 21)
    public BorderContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The rect is allocated once here and refilled with set in each draw.
        rect = new Rect();
        initParams(attrs);
        init();
    }

    public BorderContainer(Context context) {
        this(context, null);
    }

    public BorderContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initParams(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.border);
            //下标1为边框宽度，下标0为圆角
            borderWidth = array.getDimension(1, Utils.dip2px(0.5f)) * 2;
            corner = array.getDimension(0, Utils.dip2px(3));
            // The TypedArray is recycled only after both values have been read from it.
            array.recycle();
        }
    }


    public BorderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rect = new Rect();
        initParams(attrs);
        init();
    }

    private void init() {
        // Software layer on API 11 to 17, where clipPath with a rounded path cannot be drawn by
        // the hardware renderer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        path = new Path();
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // borderWidth already holds the attribute value, or 0 when there were no attributes, so a
        // plain instance starts with a zero stroke.
        paint.setStrokeWidth(borderWidth);
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        paint.setColor(this.color);
    }

    public void setBorderWidth(float borderWidth) {
        // Doubled like the attribute value, since the outer half of the centred stroke is clipped
        // away.
        this.borderWidth = borderWidth * 2;
        paint.setStrokeWidth(this.borderWidth);
    }

    public void setCorner(float corner) {
        // The corner is read in the next draw; nothing is invalidated here.
        this.corner = corner;
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas already carries the view's own scale, so the unscaled size is used.
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(new RectF(0, 0, rect.width(), rect.height()), corner, corner, Path.Direction.CW);
        // If clipPath throws, the exception is printed and drawing goes on without the clip.
        try {
            canvas.clipPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Overriding draw rather than onDraw puts the background, the content and the children all
        // inside the clip.
        super.draw(canvas);
        // A zero width, the default when the view is built without attributes, skips the border
        // entirely.
        if (borderWidth != 0) {
            canvas.drawRect(rect, paint);
            canvas.drawRoundRect(new RectF(0, 0, rect.width(), rect.height()), corner, corner, paint);
        }
    }

    //不使用硬件加速
    @Override
    public boolean isHardwareAccelerated() {
        return false;
    }
}
