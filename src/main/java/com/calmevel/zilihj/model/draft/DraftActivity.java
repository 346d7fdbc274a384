/*
 * Screen that hosts the draft list fragment declared in its layout and reloads the fragment's
 * local drafts each time the screen resumes, so edits made on other screens show on return.
 */
package com.calmevel.zilihj.model.draft;

import android.app.Activity;
import android.content.Intent;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.util.GAUtils;

public class DraftActivity extends LightBaseActivity {

    private DraftsFragments fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_draft;
    }

    @Override
    protected void init() {
        // Looked up by id in the layout rather than created here; it is null if the layout has no
        // fragment with that id.
        fragment = (DraftsFragments) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    public static void startActivity(Activity activity) {
        // The screen view is logged before the activity starts.
        GAUtils.onScreen("/create/drafts");
        activity.startActivity(new Intent(activity, DraftActivity.class));
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.svg_left_arrow;
    }

    @Override
    protected String getTitleString() {
        return "我的草稿";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            fragment.getDBData();
        }
    }

}
