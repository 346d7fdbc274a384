/*
 * Lets the user edit a list of tag strings on a full-screen page that slides up, then hands the
 * list back to the caller. init takes the list from the "data" extra and gives it to a
 * FlowLayoutAdapter shown in a FlowLayout. It also finds a TagsFragment, whose onSearch receives
 * each text change the adapter reports. Deleting takes two DEL presses in onKeyDown: the first, on
 * an empty input, highlights the last tag, and the second removes it, with selectedPosition
 * holding the highlight between presses. Pressing ok returns the list with RESULT_OK; back just
 * finishes, which leaves the caller with RESULT_CANCELED.
 */
package com.calmevel.zilihj.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;

import java.util.ArrayList;

public class AddTagsActivity extends LightBaseActivity
        implements View.OnClickListener, FlowLayoutAdapter.OnTagClickListener {

    private TagsFragment fragment;
    private FlowLayout layout;
    private ArrayList<String> list = new ArrayList<>();
    private FlowLayoutAdapter adapter;
    /**
     * -1 means no tag is highlighted; otherwise it is a child index in the flow layout.
     */
    private int selectedPosition = -1;
    private int colorBlue;
    private int colorWhite;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_tags;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void onItemAdded(String s) {
        if (adapter != null) {
            adapter.onItemAdded(s);
        }
    }

    @Override
    protected void init() {
        colorBlue = getResources().getColor(R.color.blue_0076FF);
        colorWhite = getResources().getColor(R.color.white);
        // The caller may pass no list; the empty fallback keeps both the adapter's list and the ok
        // result non-null.
        list = getIntent().getStringArrayListExtra("data");
        if (list == null) {
            list = new ArrayList<>();
        }

        layout = (FlowLayout) findViewById(R.id.flow_layout);
        // The adapter gets this same list object, which is the one onClick(View) returns.
        adapter = new FlowLayoutAdapter(this, list, this);
        layout.setAdapter(adapter);
        fragment = (TagsFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.fragment);

        findViewById(R.id.ok).setOnClickListener(this);
    }

    public int getCount() {
        // Returns 1 while there is no adapter yet.
        return adapter == null ? 1 : adapter.getCount();
    }

    public static void startActivity(Activity activity, ArrayList<String> list, int requestCode) {
        GAUtils.onScreen("/create/settings/tags");

        Intent intent = new Intent(activity, AddTagsActivity.class);
        intent.putStringArrayListExtra("data", list);
        activity.startActivityForResult(intent, requestCode);
        // Paired with finish(), which slides the page back down.
        activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top,
                R.anim.activity_anim_not_change);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_anim_not_change,
                R.anim.activity_anim_top_to_bottom);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok:
            if (list == null) {
                list = new ArrayList<>();
            }
            Intent intent = new Intent();
            // Sends list, the object held by the adapter, with RESULT_OK.
            intent.putStringArrayListExtra("data", list);
            AddTagsActivity.this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only DEL is handled here. It is consumed with true whatever state it finds, so the
        // framework never sees it, while every other key falls through to super.
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (keyCode) {
            case KeyEvent.KEYCODE_DEL: {
                if (layout != null) {
                    int count = layout.getChildCount();
                    if (count > 0) {
                        // The last child holds the input field, so tags occupy indexes 0 to count
                        // - 2.
                        View last = layout.getChildAt(count - 1);
                        if (last != null) {
                            EditText editText = (EditText) last.findViewById(R.id.edit_text);
                            if (editText != null) {
                                if (TextUtils.isEmpty(editText.getText()
                                        .toString())) {
                                    // Second DEL: the highlighted tag is removed and the selection
                                    // is cleared.
                                    if (selectedPosition != -1) {
                                        adapter.removeItem(selectedPosition);
                                        selectedPosition = -1;
                                        // An adapter count of 1 is taken to mean no tags are left,
                                        // and the search is cleared with null.
                                        if (adapter.getCount() == 1) {
                                            fragment.onSearch(null);
                                        }
                                    }
                                    else {
                                        // nothing selected yet: select the last tag before the input field
                                        if (count > 1) {
                                            LogUtil.e("onClick=" + (count - 1 - 1));
                                            // With three tags plus the input, count is 4, so index
                                            // 2 is highlighted here and the next DEL removes it.
                                            onClick(count - 1 - 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LogUtil.e("DEL");
                return true;
            }
            case KeyEvent.KEYCODE_ENTER:
                LogUtil.e("aaabbbcccdddeeefffggg");
                break;
            default:
                LogUtil.e("jfkdlasfjl;a");
                break;
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(int position) {
        // The previous highlight is restored first, so only one tag looks selected at a time.
        if (selectedPosition != -1) {
            reset(selectedPosition);
        }
        // selectedPosition is stored even when position is outside the child range; in that case
        // nothing is highlighted.
        selectedPosition = position;
        LogUtil.e("position=" + position);
        int count = layout.getChildCount();
        if (position >= 0 && position < count) {
            View temp = layout.getChildAt(position);
            TextView view = (TextView) temp.findViewById(R.id.text_view);
            if (view == null) {
                return;
            }
            // The selected look is a white background with a blue stroke and blue text; reset()
            // restores a blue background with white text.
            view.setBackgroundResource(R.drawable.shape_tags_bg_white_blue_stroke);
            view.setTextColor(colorBlue);
        }
    }

    @Override
    public void onTextChanged(String s) {
        // Every text change from the adapter is forwarded to the fragment's search.
        fragment.onSearch(s);
    }

    private void reset(int position) {
        int count = layout.getChildCount();
        // Only the upper bound is checked, because callers pass selectedPosition only after
        // testing it against -1.
        if (position >= count) {
            return;
        }
        View temp = layout.getChildAt(position);
        TextView view = (TextView) temp.findViewById(R.id.text_view);
        if (view == null) {
            return;
        }
        LogUtil.e("reset== selectedPosition=" + position + "===" + view.getText());
        view.setBackgroundResource(R.drawable.shape_tags_bg_blue);
        view.setTextColor(colorWhite);
    }
}
