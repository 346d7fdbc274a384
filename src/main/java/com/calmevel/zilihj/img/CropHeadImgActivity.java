package com.calmevel.zilihj.img;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.ui.CropRoundImageView;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

/**
 * Crops a head image with the round window of CropRoundImageView. The cropped file's path is
 * returned in the "data" extra.
 */
public class CropHeadImgActivity extends LightBaseActivity implements View.OnClickListener {

    private CropRoundImageView cropView;
    private String cropImg;

    @Override
    protected void init() {
        cropView = findViewById(R.id.crop_view);
        // The base screen wraps its content; the crop window is laid out on the whole screen.
        cropView.getLayoutParams().height = Utils.getScreenHeight();
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.complete).setOnClickListener(this);
        cropImg = getIntent().getStringExtra("name");
        // Loaded as a drawable, not as a bitmap: cropImageView reads a GlideBitmapDrawable.
        Glide.with(this).load(getIntent().getStringExtra("path")).dontAnimate().into(cropView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_head_img;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.complete:
                String cropImgPath = cropView.cropImageView(cropImg);
                if (TextUtils.isEmpty(cropImgPath)) {
                    ToastUtils.showError("裁剪失败");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("data", cropImgPath);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * @param path     the image to crop
     * @param cropName file name of the result under the image cache folder
     */
    public static void startActivity(Activity activity, String path, int requestCode, String cropName) {
        Intent intent = new Intent(activity, CropHeadImgActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("name", cropName);
        activity.startActivityForResult(intent, requestCode);
    }
}
