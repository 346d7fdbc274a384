/*
 * Hosts the article picker for contributing to a topic. It is opened through startActivity with a
 * topic id, and it closes either on its "next step" button or when the delivery screen launched
 * from its list reports success with request code 4113.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.util.GAUtils;

public class SelectArticleActivity extends LightBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_article;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    protected void init() {
        findViewById(R.id.next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // 4113 is the request code SelectArticleFragment passes when it starts
            // TopicDeliverActivity, so a successful delivery also closes this picker.
            if (requestCode == 4113) {
                finish();
            }
        }
    }

    public static void startActivity(Activity activity, String topicId) {
        GAUtils.onEvent("content", "contribute", topicId, 1L, true);
        Intent intent = new Intent(activity, SelectArticleActivity.class);
        // The fragment inside reads the "topic_id" extra from this activity's intent in its
        // initViews.
        intent.putExtra("topic_id", topicId);
        activity.startActivity(intent);
    }
}
