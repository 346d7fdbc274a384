/*
 * Opens the liked-articles screen for one user, titled 喜欢 with a centred title and a back arrow.
 * The static starter stores the user id as the customerId extra, which MyFavoriteArticlesFragment
 * reads, and logs a screen name through GAUtils before starting.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Activity;
import android.content.Intent;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

public class MyFavoriteArticlesActivity extends LightBaseActivity {
    public static void startActivity(Activity activity,String curatorId) {
        Intent intent = new Intent(activity, MyFavoriteArticlesActivity.class);
        intent.putExtra("customerId", curatorId);
        // Viewing your own likes logs /me/liked. Any other id, for example 42 while the stored id
        // is 7, logs /curators/42/liked. A null id never equals the stored string, so it takes the
        // second branch.
        if (SharedPreferenceUtil.getInstance().getString("customerId","").equals(curatorId)){
            GAUtils.onScreen("/me/liked");
        }else{
            GAUtils.onScreen("/curators/" + curatorId + "/liked");
        }
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_favorite_articles;
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.svg_left_arrow;
    }

    @Override
    protected String getTitleString() {
        return "喜欢";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    @Override
    protected void init() {

    }
}
