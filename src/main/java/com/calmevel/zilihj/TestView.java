/*
 * Custom view that plots a list of Entity points, with distance on the x axis and speed on the y
 * axis. Both axes are scaled so the largest value reaches the full width and three quarters of the
 * view height. Each point gets a blue dot, and a smooth curve through the midpoints between
 * neighbours is stroked with a vertical gradient. setData swaps in a new list and requests a
 * redraw; nothing is drawn while the list is null or empty.
 */
package com.calmevel.zilihj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class TestView extends View {

    private Paint paint;
    private Paint pointPaint;
    private ArrayList<Entity> entities;

    public TestView(Context context) {
        this(context, null, 0);
    }

    public TestView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor path ends in initPaint, so both paints exist before the first draw.
     */
    public TestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    /**
     * pointPaint draws 10dp blue dots; paint is reset if it already exists, then set to a 3dp cyan
     * stroke whose color the gradient later replaces.
     */
    private void initPaint() {
        pointPaint = new Paint();
        pointPaint.setStrokeWidth(Utils.dip2px(10));
        pointPaint.setColor(Color.BLUE);
        if (paint != null) {
            paint.reset();
        } else {
            paint = new Paint();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.CYAN);
        paint.setStrokeWidth(Utils.dip2px(3));
    }

    /**
     * Keeps the caller's list itself, so later changes to it only show after the next invalidate.
     */
    public void setData(ArrayList<Entity> mEntities) {
        this.entities = mEntities;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (entities != null && entities.size() != 0) {
            Path path = new Path();
            int size = entities.size();
            float maxDis = 0;
            float maxSpeed = 0;
            float width = getWidth();
            // Integer math on getHeight, e.g. 401*3/4 = 300. The baseline sits at this height, so
            // the bottom quarter of the view stays empty.
            float height = getHeight() * 3 / 4;

            for (int i = 0; i < size; i++) {
                if (maxSpeed < entities.get(i).speed) {
                    maxSpeed = entities.get(i).speed;
                }
                if (maxDis < entities.get(i).distance) {
                    maxDis = entities.get(i).distance;
                }
            }
            // A maximum of 0 becomes 1 to avoid dividing by zero, so all-zero values sit on the
            // axis. Negative values never become the maximum because it starts at 0.
            if (maxDis == 0) { maxDis = 1; }
            if (maxSpeed == 0) { maxSpeed = 1; }
            // The gradient runs from the top of the view down to the baseline and clamps beyond
            // it.
            LinearGradient shader = new LinearGradient(0, 0, 0, height, new int[]{Color.parseColor("#93FF2F"), Color.parseColor("#F4FF00"), Color.parseColor("#FF2424")}, null, Shader.TileMode.CLAMP);
            paint.setShader(shader);

            // 以相邻两点的中点为终点、以略微外推的当前点为控制点，用二次贝塞尔曲线连接各点
            for (int i = 0; i < size; i++) {
                // Example: width 1000, distance 50 and maxDis 200 give curX 250.
                float curX = width * entities.get(i).distance / maxDis;
                float curY = height * entities.get(i).speed / maxSpeed;
                canvas.drawPoint(curX, height - curY, pointPaint);

                float sideX = curX;
                float sideY = curY;
                // The last point has no successor, so its midpoint is the point itself.
                if (i + 1 < entities.size()) {
                    sideX = width * entities.get(i + 1).distance / maxDis;
                    sideY = height * entities.get(i + 1).speed / maxSpeed;
                }
                float centreX = (sideX + curX) / 2;
                float centreY = (sideY + curY) / 2;
                // Pushes the control point 10% past the current point, measured from the midpoint.
                // Example: curY 100 and next 60 give centre 80 and sideY 80+20*1.1 = 102.
                if (curY > centreY) {
                    sideY = centreY + (curY - centreY) * 1.1f;
                } else {
                    sideY = centreY - (centreY - curY) * 1.1f;
                }
                // The path starts 10 px left of the first point at the control height, so the
                // curve enters with a short flat line.
                if (i == 0) {
                    path.reset();
                    path.moveTo(curX - 10, height - sideY);
                    path.lineTo(curX, height - sideY);

                    path.quadTo(curX, height - sideY, centreX, height - centreY);
                } else {
                    path.quadTo(curX, height - sideY, centreX, height - centreY);
                }

            }
            // Shifts the whole curve 1.5dp to the right before stroking it.
            path.offset(Utils.dip2px(1.5f), 0);
            canvas.drawPath(path, paint);
        }
    }
}
