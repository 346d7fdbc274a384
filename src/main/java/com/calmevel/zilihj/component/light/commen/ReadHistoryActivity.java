/*
 * Hosts the read-history screen, using a layout with its own header in place of the base title,
 * and slides up from the bottom on entry and back down on exit. startActivity is the entry point:
 * it reports the "/me/history" screen through GAUtils, starts the activity and sets the enter
 * animation. finish sets the exit animation, so every finish, including the left-menu tap, slides
 * down.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.util.GAUtils;

public class ReadHistoryActivity extends LightBaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_history;
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.svg_left_arrow;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }


    @Override
    protected void init() {
        findViewById(R.id.left_menu_container).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_anim_not_change, R.anim.activity_anim_top_to_bottom);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, ReadHistoryActivity.class);
        GAUtils.onScreen("/me/history");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change);

    }

    @Override
    public void onClick(View it) {
        int id = it.getId();
        if (id == R.id.left_menu_container) {
            finish();
        }
    }
}
