/*
 * An image view that lets the user drag and pinch-zoom a picture under a fixed circular window,
 * then crops the square around that window and saves it to a file. Each touch event rebuilds the
 * working matrix from a baseline saved at the start of the gesture and applies it. center() then
 * scales the picture so it covers the window and moves it so its edges stay outside the window.
 * draw() covers the view with a translucent mask that has a circular hole and a border ring.
 * cropImageView() maps the bitmap through the current image matrix and cuts out the window
 * rectangle.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

public class CropRoundImageView extends AppCompatImageView implements View.OnTouchListener {

    private Bitmap bitmap;

    private Paint bgPaint = new Paint();
    private Paint paint = new Paint();
    private Path path = new Path();
    private RectF rect = new RectF();

    private Matrix matrix = new Matrix();//正在进行处理的矩阵
    /**
     * Each move rebuilds matrix from this baseline, so offsets measured from downPoint are applied
     * once and do not add up across events.
     */
    private Matrix savedMatrix = new Matrix();//备份的矩阵

    private PointF downPoint = new PointF();//按压点
    private PointF midPoint = new PointF();//缩放中心点
    private float oldDistance;	//两指起初的距离

    private float minScale = 0.1f;//最小缩放比例
    private float maxScale = 4.0f;//最大缩放比例
    private int width = Utils.getScreenWidth();
    private int margin = Utils.dip2px(70f);

    /**
     * Crop window in view pixels; it is square because its height is set equal to its width.
     */
    private int windowLeft;
    private int windowTop;
    private int windowWidth;
    private int windowHeight;

    public CropRoundImageView(Context context) {
        this(context, null);
    }

    public CropRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Example: if the screen is 1080x1920 and margin is 210 px, then windowLeft is 105,
        // windowWidth and windowHeight are 870, and windowTop is 480 - 217 = 263.
        windowLeft = margin / 2;
        windowWidth = width - margin;
        windowTop = Utils.getScreenHeight() / 4 - windowWidth / 4;
        windowHeight = windowWidth;

        init();
    }

    private void init() {
        // Software layer type is set only on API 11 to 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Only takes effect when layout params already exist at construction time; they are then
        // stretched to the full screen size.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = Utils.getScreenWidth();
            layoutParams.height = Utils.getScreenHeight();
            setLayoutParams(layoutParams);
        }

        bgPaint.setColor(getResources().getColor(R.color.half_white));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        paint.setColor(getResources().getColor(R.color.color_img_border));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(Utils.dip2px(0.5f));

        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        path.reset();

        super.onDraw(canvas);
    }

    /**
     * Returns the saved file path, or "" if any step throws, such as a drawable that is not a
     * GlideBitmapDrawable or a crop region outside the scaled bitmap.
     */
    public final String cropImageView(String imgUrl) {
        String cropImgUrl = "";
        try {
            if (bitmap == null) {
                bitmap = ((GlideBitmapDrawable) getDrawable()).getBitmap();
            }

            //1.原图裁剪
            RectF rect = new RectF();
            // Example: a 1000x800 bitmap under scale 1.2 and translate (-50, 100) maps to left
            // -50, top 100, width 1200 and height 960.
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.set(getImageMatrix());
            matrix.mapRect(rect);
            // Resamples the bitmap to its on-screen size, also multiplied by the view's own scale
            // properties, so that bitmap pixels line up with view pixels.
            Bitmap baseBitmap = Bitmap.createScaledBitmap(bitmap, (int) (rect.width() * getScaleX()), (int) (rect.height() * getScaleY()), true);
            // In the example above, the crop starts at x = 105 - (-50) = 155 in the resampled
            // bitmap; createBitmap throws if the window reaches past its edges.
            Bitmap cropBitmap = Bitmap.createBitmap(baseBitmap, (int) (windowLeft - rect.left), (int) (windowTop - rect.top), windowWidth, windowHeight);
            baseBitmap.recycle();

            //2.save file
            cropImgUrl = Utils.getExternalImageCachePath() + "/" + imgUrl;
            ImageUtils.bitmapToFile(cropImgUrl, cropBitmap);
            cropBitmap.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
            cropImgUrl = "";
        }

        return cropImgUrl;
    }


    @Override
    public void draw(Canvas canvas) {
        // The vertical centre adds the status bar height before halving, so it sits lower than the
        // plain view centre.
        int screenCenterX = getWidth() / 2;
        int screenCenterY = (getHeight() + Utils.getStatusBarHeight()) / 2;

        super.draw(canvas);

        path.reset();

        // With even-odd fill, the full rectangle plus the circle fills everything except the
        // inside of the circle, leaving a see-through hole.
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(screenCenterX, (screenCenterY + windowWidth / 2) / 2, windowWidth / 2, Path.Direction.CW);
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, bgPaint);
        // Stroke-only ring at the same centre and radius as the hole. Example: a height of 1920, a
        // status bar of 72 and a window of 870 give centre y (996 + 435) / 2 = 715 and radius 435.
        canvas.drawCircle(screenCenterX, (screenCenterY + windowWidth / 2) / 2, windowWidth / 2, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Switches to matrix scaling on the first touch, so the image matrix set below controls
        // the picture.
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //将当前matrix进行重置
                matrix.set(getImageMatrix());
                // Starts a one-finger drag: the baseline and the down point are taken together.
                savedMatrix.set(matrix);
                downPoint.set(event.getX(), event.getY());
                LogUtil.e("DOWN");
                break;
            case MotionEvent.ACTION_UP:
                checkScale();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                checkScale();
                // The finger still down drags on from the matrix as the pinch left it.
                savedMatrix.set(matrix);
                // With two pointers, the one that stays down is index 1 when index 0 lifts, and
                // index 0 otherwise.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                downPoint.set(event.getX(rest), event.getY(rest));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // Single finger: translation is the total offset from downPoint, applied to
                    // the saved baseline.
                    matrix.set(savedMatrix);
                    LogUtil.e("MOVE     translate x=" + (event.getX() - downPoint.x) + " y=" + (event.getY() - downPoint.y));
                    matrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
                } else {
                    float newDist = spacing(event);
                    float scale = newDist / oldDistance;
                    // Scaling is skipped while the fingers are within 10 px of each other, which
                    // also keeps newDist away from zero.
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        LogUtil.e("MOVE  scale=" + scale + " midPoint.x=" + midPoint.x + " midPoint.y=" + midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new baseline and pinch centre are taken only when the fingers start more than
                // 10 px apart.
                oldDistance = spacing(event);
                if (oldDistance > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    LogUtil.e("POINTER_DOWN");
                }
                break;
        }
        setImageMatrix(matrix);

        // Runs after every event, including the down event, and adjusts the working matrix in
        // place.
        center(true, true);
        return true;
    }

    /**
     * Scales the picture up so its relatively shorter side fills the window. It then moves the
     * picture: the axis whose flag stays true is centred when shorter than the window, and any
     * other axis is moved until its edges reach the window edges.
     */
    private void center(boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        RectF rect = null;
        int viewWidth = 0;
        int viewHeight = 0;
        try {
            // Refreshes the cached bitmap; a drawable that is null or not a Glide bitmap drawable
            // ends the method with no change.
            bitmap = ((GlideBitmapDrawable) getDrawable()).getBitmap();
            viewWidth = windowWidth;
            viewHeight = windowHeight;
            if (bitmap == null) {
                return;
            }
            rect = this.rect;
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        matrix.mapRect(rect);

        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;

        // Example: a 400x600 picture in an 870x870 window gives 0.46 < 0.69, so it is scaled by
        // 870 / 400 to 870x1305, and vertical is then only clamped to the window edges.
        if (width / viewWidth < height / viewHeight) {
            //缩放到最小宽度
            if (width < viewWidth) {
                this.matrix.postScale(viewWidth / width, viewWidth / width);
            }
            vertical = false;
        } else {
            //缩放到最小高度
            if (height < viewHeight) {
                this.matrix.postScale(viewHeight / height, viewHeight / height);
            }
            horizontal = false;
        }
        // The scale moved the edges, so they are measured again under it.
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.matrix.mapRect(rect);
        height = rect.height();
        width = rect.width();

        //图片高度小于窗口高度，则居中
        if (vertical) {
            // Shorter than the window: the picture is centred inside it. Otherwise a gap at the
            // top or the bottom is closed.
            if (height < viewHeight) {
                deltaY = windowTop + (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > windowTop) {
                deltaY = windowTop - rect.top;
            } else if (rect.bottom < windowTop + viewHeight) {
                deltaY = windowTop + viewHeight - rect.bottom;
            }
        } else if (rect.top > windowTop) {
            deltaY = windowTop - rect.top;
        } else if (rect.bottom < windowTop + viewHeight) {
            deltaY = windowTop + viewHeight - rect.bottom;
        }

        if (horizontal) {
            if (width < viewWidth) {
                deltaX = windowLeft + (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > windowLeft) {
                deltaX = windowLeft - rect.left;
            } else if (rect.right < windowLeft + viewWidth) {
                deltaX = windowLeft + viewWidth - rect.right;
            }
        } else if (rect.left > windowLeft) {
            deltaX = windowLeft - rect.left;
        } else if (rect.right < windowLeft + viewWidth) {
            deltaX = windowLeft + viewWidth - rect.right;
        }

        this.matrix.postTranslate(deltaX, deltaY);
    }

    // 触碰两点间距离
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1, so at least two pointers must be down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 取手势中心点
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    //限制缩放范围
    private void checkScale() {
        // Reads the x scale entry of the matrix, which equals the zoom while no rotation is
        // applied.
        float[] values = new float[9];
        matrix.getValues(values);
        if (values[0] < minScale) {
            // Replaces the whole matrix with a pure scale, which also resets the translation.
            matrix.setScale(minScale, minScale);
        }
        if (values[0] > maxScale) {
            // Going above the maximum restores the baseline from the start of the gesture or from
            // the last pointer change.
            matrix.set(savedMatrix);
        }
    }
}
