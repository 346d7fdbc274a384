/*
 * Hosts LocalImagesFragment in R.id.container and returns the chosen image through setResult; the
 * caller starts it with startActivity and reads the bean in onActivityResult under its own request
 * code.
 */
package com.calmevel.zilihj.img;

import android.app.Activity;
import android.content.Intent;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;

/**
 * Picks one image from the device. The result carries the chosen ImageBean in the "bean" extra.
 */
public class ChooseImageActivity extends LightBaseActivity {

    @Override
    protected void init() {
        // After a recreation the fragment manager restores the old fragment, so adding another
        // here would stack two lists.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new LocalImagesFragment()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_image;
    }

    @Override
    protected String getTitleString() {
        return "选择图片";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    public void onImageSelected(ImageBean bean) {
        Intent data = new Intent();
        data.putExtra("bean", bean);
        // RESULT_OK with the bean signals a pick; closing without one leaves the default canceled
        // result.
        setResult(RESULT_OK, data);
        finish();
    }

    public static void startActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChooseImageActivity.class), requestCode);
    }
}
