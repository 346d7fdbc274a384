/*
 * Screen for recommended new authors, with a centred title and a back-arrow icon. Its static
 * starter logs the /read/recomended screen before launching, and init adds no setup of its own.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Activity;
import android.content.Intent;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.util.GAUtils;

public class NewAuthorsActivity extends LightBaseActivity {

    /**
     * No extras are put on the Intent, so the screen needs no arguments from its caller.
     */
    public static void startActivity(Activity activity){
        Intent intent = new Intent(activity, NewAuthorsActivity.class);
        GAUtils.onScreen("/read/recomended");
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_authours;
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.svg_left_arrow;
    }

    @Override
    protected String getTitleString() {
        return "优秀新作者";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    @Override
    protected void init() {

    }
}
