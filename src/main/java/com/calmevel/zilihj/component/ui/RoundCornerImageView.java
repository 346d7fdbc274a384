/*
 * An image view whose drawing is clipped to a rounded rectangle, with each corner's radius taken
 * from XML attributes or set later from dimension resources. Every path writes into one
 * eight-value radius array, which onDraw passes to Path.addRoundRect.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

public class RoundCornerImageView extends AppCompatImageView {

	/** 圆角半径 */
	private float corner = Utils.dip2px(3);
	/**
	 * Radii are stored in x,y pairs in the order addRoundRect uses: top-left, top-right,
	 * bottom-right, bottom-left. Each setter writes both values of one pair.
	 */
	private float[] corners = new float[]{corner, corner,corner,corner,corner,corner,corner,corner};


	public RoundCornerImageView(Context context) {
		this(context, null);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(attrs);
	}

	private void initAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.corner);
			// Index 4 is one radius for all corners. When it is 0 or absent, indices 0 to 3 set
			// each corner and any unset one becomes 0, so inflating from XML replaces the 3dp
			// default even when no corner attribute is given.
			float corner = a.getDimension(4, 0);
			if (corner == 0) {
				float bottomLeftCorner = a.getDimension(0, 0);
				corners[6] = bottomLeftCorner;
				corners[7] = bottomLeftCorner;
				float bottomRightCorner = a.getDimension(2, 0);
				corners[4] = bottomRightCorner;
				corners[5] = bottomRightCorner;
				float topLeftCorner = a.getDimension(1, 0);
				corners[0] = topLeftCorner;
				corners[1] = topLeftCorner;
				float topRightCorner = a.getDimension(3, 0);
				corners[2] = topRightCorner;
				corners[3] = topRightCorner;
			} else {
				corners[0] = corner;
				corners[1] = corner;
				corners[2] = corner;
				corners[3] = corner;
				corners[4] = corner;
				corners[5] = corner;
				corners[6] = corner;
				corners[7] = corner;
			}
			a.recycle();
		}

		// Canvas.clipPath is not supported with hardware acceleration before API 18, so on those
		// versions the view draws in software.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * A resId of 0 gives a square corner. None of the setters invalidate, so a new radius shows
	 * only from the next onDraw.
	 */
	public void setLeftTopCorner(@DimenRes int resId) {
		float corner = 0;
		if (resId != 0) {
			corner = getResources().getDimension(resId);
		}
		corners[0] = corner;
		corners[1] = corner;
	}

	public void setLeftBottomCorner(@DimenRes int resId) {
		float corner = 0;
		if (resId != 0) {
			corner = getResources().getDimension(resId);
		}
		corners[6] = corner;
		corners[7] = corner;
	}

	public void setRightTopCorner(@DimenRes int resId) {
		float corner = 0;
		if (resId != 0) {
			corner = getResources().getDimension(resId);
		}
		corners[2] = corner;
		corners[3] = corner;
	}

	public void setCorners(@DimenRes int resId) {
		float corner = 0;
		if (resId != 0) {
			corner = getResources().getDimension(resId);
		}
		corners[0] = corner;
		corners[1] = corner;
		corners[2] = corner;
		corners[3] = corner;
		corners[4] = corner;
		corners[5] = corner;
		corners[6] = corner;
		corners[7] = corner;
	}

	public void setRightBottomCorner(@DimenRes int resId) {
		float corner = 0;
		if (resId != 0) {
			corner = getResources().getDimension(resId);
		}
		corners[4] = corner;
		corners[5] = corner;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path clipPath = new Path();
		int w = getWidth();
		int h = getHeight();
		RectF smallRectF = new RectF(0,0, w, h);

		// The path covers the whole view, so the image is drawn only inside it and whatever lies
		// behind shows through at the corners.
		clipPath.addRoundRect(smallRectF, corners, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}


}
