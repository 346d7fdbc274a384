/*
 * Draws a circular progress ring with optional centred text and a point bitmap that marks the end
 * of the arc. setProgress shows a value at once, while setProgressWithAnimation animates
 * currentProcess from 0 to the target over three seconds. onDraw reads only currentProcess and
 * max.
 */
package com.calmevel.zilihj.component.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

public class RoundProgressBar extends View {

	private int offset = 0;
	private Paint paint;
	private String content;
	private int max = 100;
	private float progress = 0.0f;
	private int pointRadius = 0;
	private Bitmap bitmap;
	private float currentProcess= 0.0f;
	public RoundProgressBar(Context context) {
		super(context);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		offset = Utils.dip2px(5);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.png_point);
		pointRadius = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2;
	}

	public void setProgressWithAnimation(float progress) {
		// Values above max are cut to max, while lower values, negative ones included, pass
		// through unchanged. The animation is posted to the message queue and does not start
		// inside this call.
		this.progress = progress >= max ? max : progress;
		post(new Runnable() {
			@Override
			public void run() {
				startAnimation();
			}
		});
	}

	public void setProgress(float progress) {
		float newProgress = progress >= max ? max : progress;
		this.progress = newProgress;
		this.currentProcess = newProgress;
		invalidate();
	}

	private void startAnimation() {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, progress);
		valueAnimator.setInterpolator(new Interpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RoundProgressBar.this.currentProcess = (float)animation.getAnimatedValue();
				invalidate();
			}
		});
		valueAnimator.setDuration(3000);
		valueAnimator.start();

	}

	public void setMax(int max) {
		// Zero or a negative value falls back to 100, which also keeps the angle division in
		// onDraw from dividing by zero.
		this.max = max <= 0 ? 100 : max;
		invalidate();
	}

	public void setText(String content) {
		this.content = content;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		if (!TextUtils.isEmpty(content)) {
			paint.setTextSize(Utils.dip2px(12));
			paint.setStrokeWidth(Utils.dip2px(0.5f));
			paint.setStyle(Paint.Style.FILL);
			float offsetX = paint.measureText(content);
			// The text is centred horizontally, but its baseline sits on centerY, so it is drawn
			// just above the centre line.
			canvas.drawText(content, centerX - (offsetX / 2), centerY, paint);
		}

		// Taking off half the stroke width keeps the outer ring inside the view. The progress arc
		// then runs on an inner ring one stroke width closer to the centre.
		int radius = Math.min(centerX, centerY) - (offset / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.color_F0F0F0));
		paint.setStrokeWidth(offset);
		canvas.drawCircle(centerX, centerY, radius, paint);
		int maxRadius = radius - offset;
		paint.setColor(getResources().getColor(R.color.divider));
		canvas.drawCircle(centerX, centerY, maxRadius, paint);

		paint.setColor(getResources().getColor(R.color.text_color_black));
		RectF rectF = new RectF(centerX - maxRadius, centerY - maxRadius, centerX + maxRadius, centerY + maxRadius);
		// The arc starts at -90 degrees, which is the top, and sweeps clockwise. With max 100 and
		// currentProcess 25 it spans 90 degrees and ends at three o'clock.
		float angle = currentProcess * 360 / max;
		canvas.drawArc(rectF, -90, angle, false, paint);
		// Place the point bitmap at the top and rotate it to the end of the arc
		Matrix matrix = new Matrix();
		// When the view is not taller than wide, offset * 3 / 2 is the y of the top of the inner
		// ring. The bitmap is centred there and then rotated about the centre by the arc's angle.
		matrix.postTranslate(centerX - pointRadius, offset * 3 / 2 - pointRadius);
		matrix.postRotate(angle, centerX, centerY);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	private static class Interpolator implements TimeInterpolator {

		@Override
		public float getInterpolation(float input) {
			// An ease-out curve. At input 0.5 it returns about 0.97, so most of the sweep happens
			// early in the three seconds.
			return 1 - (float)Math.pow(1 - input, 5) - 0.000001f;
		}
	}
}
