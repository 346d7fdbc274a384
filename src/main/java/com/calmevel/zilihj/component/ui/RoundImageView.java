/*
 * Draws its image inside a circle. The canvas is clipped to the largest circle centred in the view
 * and filled with a light background, then the image is drawn and a thin border ring goes on top.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

public class RoundImageView extends AppCompatImageView {

	private Paint bgPaint = new Paint();
	private Paint paint = new Paint();
	private Path path = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		bgPaint.setColor(getResources().getColor(R.color.color_F6F6F6));
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setAntiAlias(true);

		paint.setColor(getResources().getColor(R.color.color_img_border));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(Utils.dip2px(0.5f));
	}

	@Override
	public void draw(Canvas canvas) {
		path.reset();
		// w and h are half the width and height, so together they give the centre. For a 100x60
		// view the circle sits at (50,30) with radius 30.
		int w = getWidth() / 2;
		int h = getHeight() / 2;
		path.addCircle(w, h, Math.min(w, h), Path.Direction.CW);
		canvas.clipPath(path);
		canvas.drawCircle(w, h, Math.min(w, h), bgPaint);
		super.draw(canvas);
		// Drawn after super.draw so the border covers the image's edge. Half of its stroke lies
		// outside the clip and is cut off.
		canvas.drawCircle(w, h, Math.min(w, h), paint);
	}
}
