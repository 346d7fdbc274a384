/*
 * Edits an article's publishing settings, namely its tags, an origin switch and public or private
 * visibility, and returns the article to the caller. The article arrives in the "article" extra.
 * init reloads its stored copy with GetDBArticleDetailRequest, and onGetDBArticleDetailSuccess
 * fills the tag row, switch and privacy marks from that copy. Tags are edited in AddTagsActivity,
 * whose result is saved to the database at once and posted as a TagsChangedEvent. The privacy
 * panel slides in beside the main menu. Publish and save-draft return the updated article with
 * type 17 or 18; back and the space area only update it in memory.
 */
package com.calmevel.zilihj.model;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.CommonBaseActivity;
import com.calmevel.zilihj.component.ui.TagsViewSingleLine;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBArticleDetailListener;
import com.calmevel.zilihj.database.request.GetDBArticleDetailRequest;
import com.calmevel.zilihj.database.request.UpdateDBArticleRequest;
import com.calmevel.zilihj.event.TagsChangedEvent;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class EditTagsActivity extends CommonBaseActivity implements View.OnClickListener, GetDBArticleDetailListener {

    /**
     * Identifies results coming back from AddTagsActivity in onActivityResult.
     */
    private static final int REQUEST_CODE = 153;
    private TextView privacyText;
    private View pri;
    private View pub;
    private ArrayList<String> tags = new ArrayList<>();
    private TagsViewSingleLine tagsView;
    private SwitchCompat oriCreSwitch;
    private Article article;
    /**
     * One screen width: the privacy panel is made this wide, and both panels slide by this
     * distance.
     */
    private int offset = Utils.getScreenWidth();
    private View menu;
    private View menuPri;
    private TextView priTipsText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit_tags);

        init();
    }

    private void init() {
        article = getIntent().getParcelableExtra("article");
        // Without an article there is nothing to edit, so the page closes before any view is
        // bound.
        if (article == null) {
            finish();
            return;
        }

        priTipsText = (TextView) findViewById(R.id.tips);
        menu = findViewById(R.id.navi);
        menuPri = findViewById(R.id.menu_pri);
        ViewGroup.LayoutParams layoutParams = menuPri.getLayoutParams();
        // Sizing the privacy panel to the full screen width lets a slide of -offset bring it fully
        // into view.
        layoutParams.width = offset;
        menuPri.setLayoutParams(layoutParams);
        privacyText = (TextView) findViewById(R.id.privacy_text);
        tagsView = (TagsViewSingleLine) findViewById(R.id.tags_view);
        oriCreSwitch = (SwitchCompat) findViewById(R.id.ori_cre_switch);
        pri = findViewById(R.id.privacy_selected);
        pub = findViewById(R.id.public_selected);

        findViewById(R.id.publish).setOnClickListener(this);
        findViewById(R.id.save_draft).setOnClickListener(this);
        findViewById(R.id.h_scroll_view).setOnClickListener(this);
        findViewById(R.id.tags_view).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.space).setOnClickListener(this);
        findViewById(R.id.tags_container).setOnClickListener(this);
        findViewById(R.id.ret_back).setOnClickListener(this);
        findViewById(R.id.privacy_container).setOnClickListener(this);
        findViewById(R.id.public_container).setOnClickListener(this);

        // View state is filled in later by onGetDBArticleDetailSuccess, using the stored copy of
        // the article.
        DBUtils.getInstance().post(new GetDBArticleDetailRequest(this, article.id));
    }

    private void reset(boolean isPublic) {
        if (isPublic) {
            priTipsText.setText(getString(R.string.pub_tips));
            privacyText.setText("公开");
            // Visibility changes only when it differs, and after each call exactly one of the two
            // marks is visible.
            if (pub.getVisibility() != View.VISIBLE) {
                pub.setVisibility(View.VISIBLE);
            }
            if (pri.getVisibility() != View.GONE) {
                pri.setVisibility(View.GONE);
            }
        }
        else {
            priTipsText.setText(getString(R.string.pri_tips));
            privacyText.setText("私有");
            if (pub.getVisibility() != View.GONE) {
                pub.setVisibility(View.GONE);
            }
            if (pri.getVisibility() != View.VISIBLE) {
                pri.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void startActivity(Activity context, Article article, int requestCode) {
        Intent intent = new Intent(context, EditTagsActivity.class);
        GAUtils.onScreen("/create/settings");

        intent.putExtra("article", article);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.activity_anim_bottom_to_top,
                R.anim.activity_anim_not_change);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_anim_not_change,
                R.anim.activity_anim_top_to_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled AddTagsActivity result leaves the tags unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE) {
            if (data == null) {
                return;
            }
            ArrayList<String> list = data.getStringArrayListExtra("data");
            // A result without a "data" list keeps the current tags but still rewrites and saves
            // them.
            if (list != null) {
                tags = list;
            }
            tagsView.setTags(tags);
            StringBuilder builder = new StringBuilder();
            // Joins with commas, so ["a", "b", "c"] becomes "a,b,c".
            for (String s : tags) {
                if (builder.length() != 0) {
                    s = "," + s;
                }
                builder.append(s);
            }
            article.setTagNamesReserved(builder.toString());
            // The tag string is saved to the database here right away, not only when the article
            // is published.
            DBUtils.getInstance().post(new UpdateDBArticleRequest(article) {
                @Override
                protected void onSuccess(Article article) {
                    super.onSuccess(article);
                    // Keeps the article returned by the update and announces it to EventBus
                    // subscribers.
                    EditTagsActivity.this.article = article;
                    EventBus.getDefault().post(new TagsChangedEvent(article));
                }

                @Override
                protected void onError(String desc) {
                    super.onError(desc);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back writes the switch and tags into the article but sets no result.
        saveAndFinish();
    }

    @Override
    public void onClick(View v) {
        LogUtil.e("OnClickCLICKCLICKCLICKCLICKCLICKCLICKCLICKCLICKCLICKCLICK");
        switch (v.getId()) {
        case R.id.h_scroll_view:
        case R.id.tags_container:
        case R.id.tags_view:
            // Passes the current tags; the new list arrives in onActivityResult under
            // REQUEST_CODE.
            AddTagsActivity.startActivity(this, tags, REQUEST_CODE);
            break;
        case R.id.ret_back:
            showPrivacy(false);
            break;
        case R.id.privacy:
            showPrivacy(true);
            break;
        case R.id.privacy_container:
            if (article != null) {
                // condition 1 goes with the private display and 0 with the public one, matching
                // reset(article.condition == 0) on load.
                article.setCondition(1);
            }
            reset(false);
            break;
        case R.id.public_container:
            if (article != null) {
                article.setCondition(0);
            }
            reset(true);
            break;
        case R.id.space:
            saveAndFinish();
            break;
        case R.id.save_draft:
            saveDraft();
            break;
        case R.id.publish:
            // origin is 1 when the switch is on and 0 otherwise.
            article.setOrigin(oriCreSwitch.isChecked() ? 1 : 0);
            if (tags != null) {
                if (tags.size() == 0) {
                    article.setTagNamesReserved("");
                }
                else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < tags.size(); i++) {
                        // Same join as in onActivityResult: the first tag gets no leading comma.
                        builder.append((i == 0 ? "" : ",") + tags.get(i));
                    }
                    article.setTagNamesReserved(builder.toString());
                }
            }
            Intent intent = new Intent();
            // Type 17 marks publish; saveDraft sends 18 with the same article payload.
            intent.putExtra("type", 17);
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", article);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            break;
        }
    }

    private void saveAndFinish() {
        // Makes the same field updates as publish, but the page closes without setResult, so the
        // caller gets RESULT_CANCELED and no article.
        article.setOrigin(oriCreSwitch.isChecked() ? 1 : 0);
        if (tags != null) {
            if (tags.size() == 0) {
                article.setTagNamesReserved("");
            }
            else {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < tags.size(); i++) {
                    builder.append((i == 0 ? "" : ",") + tags.get(i));
                }
                article.setTagNamesReserved(builder.toString());
            }
        }
        finish();
    }

    private void saveDraft() {
        article.setOrigin(oriCreSwitch.isChecked() ? 1 : 0);
        if (tags != null) {
            if (tags.size() == 0) {
                article.setTagNamesReserved("");
            }
            else {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < tags.size(); i++) {
                    builder.append((i == 0 ? "" : ",") + tags.get(i));
                }
                article.setTagNamesReserved(builder.toString());
            }
        }
        Intent intent = new Intent();
        intent.putExtra("type", 18);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", article);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showPrivacy(boolean show) {
        // An animation still running from an earlier toggle is kept in the view's tag. Its
        // listeners are removed and it is ended, which jumps it to its end position, so the new
        // animation starts from there.
        if (menu.getTag() != null) {
            ObjectAnimator anim = (ObjectAnimator) menu.getTag();
            anim.removeAllListeners();
            anim.end();
        }
        if (menuPri.getTag() != null) {
            ObjectAnimator anim = (ObjectAnimator) menuPri.getTag();
            anim.removeAllListeners();
            anim.end();
        }
        ObjectAnimator animator;
        ObjectAnimator animator1;
        if (show) {
            GAUtils.onScreen("/create/settings/sharing");

            // Showing slides both the menu and the privacy panel left by one screen width over 300
            // ms; hiding slides both back to 0.
            animator = ObjectAnimator.ofFloat(menu, "translationX", menu.getTranslationX(), -offset)
                    .setDuration(300);
            // The tag keeps the running animator so the next call can end it.
            menu.setTag(animator);

            animator1 = ObjectAnimator.ofFloat(menuPri, "translationX", menuPri.getTranslationX(),
                    -offset).setDuration(300);
            menuPri.setTag(animator1);
        }
        else {
            animator = ObjectAnimator.ofFloat(menu, "translationX", menu.getTranslationX(), 0)
                    .setDuration(300);
            menu.setTag(animator);

            animator1 = ObjectAnimator.ofFloat(menuPri, "translationX", menuPri.getTranslationX(),
                    0).setDuration(300);
            menuPri.setTag(animator1);
        }

        animator.start();
        animator1.start();
    }

    @Override
    public void onGetDBArticleDetailSuccess(Article article) {
        this.article = article;
        // Splits the stored comma-separated names, so "a,b" adds "a" and "b", appending to
        // whatever tags already holds.
        if (!TextUtils.isEmpty(article.tagNamesReserved)) {

            for (String str : article.tagNamesReserved.split(",")) {

                tags.add(str);
            }
        }
        tagsView.setTags(tags);
        if (article != null) {
            oriCreSwitch.setChecked(article.origin == 1);
            // condition 0 shows the public mark; any other value shows the private one.
            reset(article.condition == 0);
        }
    }

    /**
     * A failed load leaves the views at their layout defaults.
     */
    @Override
    public void onGetDBArticleDetailError(String desc) {

    }
}
