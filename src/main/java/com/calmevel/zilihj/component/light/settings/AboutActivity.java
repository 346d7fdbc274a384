/*
 * An about screen: the LightBaseActivity hooks supply the activity_about layout and the centred
 * title 关于, init fills the version label, and startActivity launches the screen and reports it.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.Utils;

/**
 * Shows the app name and the installed version.
 */
public class AboutActivity extends LightBaseActivity {

    @Override
    protected void init() {
        TextView version = findViewById(R.id.version);
        // Prefixed with v, so an app version 1.4.2 reads v1.4.2.
        version.setText("v" + Utils.getAppVersion());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected String getTitleString() {
        return "关于";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        // Reported as /settings/about before launch.
        GAUtils.onScreen("/settings/about");
        activity.startActivity(intent);
    }
}
