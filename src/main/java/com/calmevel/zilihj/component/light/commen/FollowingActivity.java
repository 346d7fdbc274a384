/*
 * A titled screen that lists followers or followed users. The user id and the list type travel as
 * intent extras, which FollowingFragment also reads from the hosting activity's intent.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Activity;
import android.content.Intent;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

public class FollowingActivity extends LightBaseActivity {

    private boolean isMyFollowers;

    @Override
    protected void beforeViewInit() {
        super.beforeViewInit();
        // Read before the views are built, so getTitleString already sees it. A missing extra
        // means the following list.
        isMyFollowers = getIntent().getBooleanExtra("type", false);
    }

    @Override
    protected void init() {

    }

    @Override
    protected String getTitleString() {
        return isMyFollowers ? "读者" : "关注";
    }

    public static void startActivity(Activity activity, String customerId, boolean isMyFollowers) {
        Intent intent = new Intent(activity, FollowingActivity.class);
        // Viewing your own lists logs a /me screen. For anyone else the id goes into the path: for
        // example, id 42 with isMyFollowers false gives /curators/42/following.
        if (SharedPreferenceUtil.getInstance().getString("customerId", "").equals(customerId)) {
            GAUtils.onScreen(isMyFollowers ? "/me/followers" : "/me/following");
        } else {
            GAUtils.onScreen("/curators/" + customerId + "/" + (isMyFollowers ? "followers" : "following"));
        }

        intent.putExtra("customerId", customerId);
        intent.putExtra("type", isMyFollowers);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_following;
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.svg_left_arrow;
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }
}
