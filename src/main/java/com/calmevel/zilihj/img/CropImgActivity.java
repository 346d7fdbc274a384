/*
 * Shows a loaded bitmap under an adjustable crop frame, lets the user drag it, and writes the
 * covered part out as a JPEG. The bitmap arrives from Glide in init; until then fit and onTouch do
 * nothing and crop reports failure. One Matrix is shared by all three: fit rebuilds it whenever
 * the frame's height animates, onTouch adds clamped translations to it, and crop inverts it to
 * turn the frame back into bitmap pixels. On success the saved path goes out both as an editor
 * event and as the activity result.
 */
package com.calmevel.zilihj.img;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.model.editor.event.OnImageEdited;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.io.IOException;

/**
 * Crops an article image to one of five ratios. The image always covers the CropLineView frame
 * and can be dragged under it. The result is saved under the image cache folder and sent to the
 * editor as an OnImageEdited event; its path is also returned in the "data" extra.
 */
public class CropImgActivity extends LightBaseActivity implements View.OnClickListener, View.OnTouchListener {

    private ImageView imageView;
    private CropLineView cropLine;
    private View cropContainer;
    private Bitmap bitmap;
    private String picName;

    /**
     * Maps bitmap pixels to view coordinates. setScale in fit resets it, so a drag lasts only
     * until the frame changes again.
     */
    private Matrix matrix = new Matrix();
    /**
     * Last touch position. It is reset after every MOVE, so each MOVE applies only the step since
     * the previous event, not the total drag.
     */
    private PointF downPoint = new PointF();

    /**
     * Keeps the image centred over the frame while its height animates.
     */
    private ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is the frame height in pixels. The frame always spans the
            // container's full width.
            float height = (float) animation.getAnimatedValue();
            // Centres the frame vertically: a 1920 px tall container with a 1080 px frame gives
            // top = 420 and bottom = 1500.
            float top = (cropContainer.getHeight() - height) / 2;
            fit(new RectF(0, top, cropContainer.getWidth(), top + height));
        }
    };

    @Override
    protected void init() {
        // File name for the result; it is read later by crop.
        picName = getIntent().getStringExtra("name");
        imageView = findViewById(R.id.image);
        // setImageMatrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        cropLine = findViewById(R.id.crop_line);
        cropContainer = findViewById(R.id.crop_container);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.complete).setOnClickListener(this);
        findViewById(R.id.style_1).setOnClickListener(this);
        findViewById(R.id.style_2).setOnClickListener(this);
        findViewById(R.id.style_3).setOnClickListener(this);
        findViewById(R.id.style_4).setOnClickListener(this);
        findViewById(R.id.style_5).setOnClickListener(this);

        int width = Utils.getScreenWidth();
        // getTempImgUrl trims the extra and turns null into an empty string. Glide is asked for a
        // bitmap sized for the screen, so the crop works on this loaded bitmap, not on the source
        // file.
        Glide.with(this).load(Utils.getTempImgUrl(getIntent().getStringExtra("url"))).asBitmap()
                .into(new SimpleTarget<Bitmap>(width, Utils.getScreenHeight()) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The load can finish after the screen has begun closing; its views are
                        // then left alone.
                        if (isFinishing()) {
                            return;
                        }
                        bitmap = resource;
                        imageView.setImageBitmap(resource);
                        // Style 1 is applied only once the bitmap exists, so the listener's calls
                        // to fit find it set.
                        cropLine.setStyle(1, listener);
                    }
                });
    }

    /**
     * Scales the image to cover the frame and centres it on the frame.
     */
    private void fit(RectF frame) {
        // Frame animations can run before the image has loaded.
        if (bitmap == null) {
            return;
        }
        // The larger of the two ratios makes the image cover the frame in both directions. A
        // 1000x500 bitmap in a 1080x1080 frame gets max(1.08, 2.16) = 2.16, so it becomes
        // 2160x1080 and overflows only sideways.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Shifts the scaled image so its centre lies on the frame's centre. In the example above x
        // = 540 - 1080 = -540, which leaves 540 px hanging off each side.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    private RectF getFrame() {
        // The crop line's bounds in its parent's coordinates, used as the frame.
        return new RectF(cropLine.getLeft(), cropLine.getTop(), cropLine.getRight(), cropLine.getBottom());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false before the bitmap loads leaves the gesture unclaimed.
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The move is limited so that no edge of the image comes inside the frame.
                RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Current on-screen bounds of the whole bitmap.
                matrix.mapRect(image);
                RectF frame = getFrame();
                float dx = event.getX() - downPoint.x;
                float dy = event.getY() - downPoint.y;
                // The lower bound is 0 or less and the upper bound is 0 or more while the image
                // covers the frame. With the image at -50..1130 and the frame at 0..1080, dx is
                // held to -50..50, so a drag of 80 moves it by only 50.
                dx = Math.min(Math.max(dx, frame.right - image.right), frame.left - image.left);
                dy = Math.min(Math.max(dy, frame.bottom - image.bottom), frame.top - image.top);
                matrix.postTranslate(dx, dy);
                imageView.setImageMatrix(matrix);
                // Stored after the move, so the next event measures from here.
                downPoint.set(event.getX(), event.getY());
                break;
        }
        // Claiming the gesture is what keeps MOVE events arriving after DOWN.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
                break;
            case R.id.complete:
                crop();
                break;
            case R.id.style_1:
                cropLine.setStyle(1, listener);
                break;
            case R.id.style_2:
                cropLine.setStyle(2, listener);
                break;
            case R.id.style_3:
                cropLine.setStyle(3, listener);
                break;
            case R.id.style_4:
                cropLine.setStyle(4, listener);
                break;
            case R.id.style_5:
                cropLine.setStyle(5, listener);
                break;
        }
    }

    /**
     * Cuts the part of the bitmap under the frame, saves it and hands it to the editor.
     */
    private void crop() {
        if (bitmap == null) {
            ToastUtils.showError("裁剪失败");
            return;
        }
        Matrix inverse = new Matrix();
        // The inverse turns view coordinates back into bitmap pixels.
        matrix.invert(inverse);
        RectF rect = getFrame();
        // The frame becomes a rectangle in bitmap pixels. With scale 2 and a translation of (-100,
        // 0), frame x 0..1080 maps to 50..590.
        inverse.mapRect(rect);
        // Rounding can go a pixel past the bitmap's edge, so the rectangle is clamped to 0..width
        // and 0..height.
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int width = Math.min(bitmap.getWidth(), Math.round(rect.right)) - left;
        int height = Math.min(bitmap.getHeight(), Math.round(rect.bottom)) - top;
        // createBitmap throws on a zero or negative size, so this case is reported as a failure
        // instead.
        if (width <= 0 || height <= 0) {
            ToastUtils.showError("裁剪失败");
            return;
        }
        // The crop is taken from the loaded bitmap, at its resolution.
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        // Another crop with the same picName overwrites the earlier file.
        String path = Utils.getExternalImageCachePath() + "/" + picName + ".jpg";
        try {
            // Only an IOException is caught here; on that failure no event is sent and the screen
            // stays open.
            ImageUtils.bitmapToFile(path, cropBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showError("裁剪失败");
            return;
        }

        ImageBean bean = new ImageBean();
        bean.path = path;
        OnImageEdited event = new OnImageEdited();
        event.bean = bean;
        // The editor receives the image through the app's event bus; the caller also gets the path
        // through the result set below.
        com.calmevel.zilihj.util.eventbus.EventBus.getDefault().dispatch(event);

        Intent data = new Intent();
        data.putExtra("data", path);
        // The result is set before finish so that the caller receives it.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_img;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    /**
     * @param url     the image to crop, an http url or a local path
     * @param picName file name of the result, without extension, under the image cache folder
     */
    public static void startActivity(Activity activity, String url, int requestCode, String picName) {
        // The extra keys have to match the ones init reads.
        Intent intent = new Intent(activity, CropImgActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", picName);
        activity.startActivityForResult(intent, requestCode);
    }
}
