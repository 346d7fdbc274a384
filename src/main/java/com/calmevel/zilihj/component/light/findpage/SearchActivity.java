/*
 * Runs a search screen that swaps one container between a history fragment and a results fragment,
 * and animates the search box and content area between an expanded state and a collapsed state. A
 * layout listener on the root treats a large drop of its bottom edge as the soft keyboard opening
 * and calls spread, which shows history again. search calls keep, moves the key to the front of a
 * comma-joined history string of at most 10 entries, and posts one combined request. Its response
 * goes out as four EventBus events tagged with the key, and the result tab is picked from which
 * lists are non-empty. Each text edit is also posted as a trimmed SearchKeyChanged event.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.event.OnSearchArticlesEvent;
import com.calmevel.zilihj.event.OnSearchAuthorsEvent;
import com.calmevel.zilihj.event.OnSearchPublicationsEvent;
import com.calmevel.zilihj.event.OnSearchTagsEvent;
import com.calmevel.zilihj.event.SearchKeyChanged;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.SearchAllResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.KeyBoardUtil;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends LightBaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    private View searchBox;
    private View container;
    private EditText editText;
    private FragmentManager manager;
    private SearchFragment searchFragment;
    private SearchHistoryFragment historyFragment;

    /**
     * 展开时内容区下移的高度
     */
    private int offset = Utils.dip2px(65);
    /**
     * 展开时搜索框向右移动的距离
     */
    private int translationX = Utils.dip2px(15);
    /**
     * 展开时搜索框的宽度
     */
    private int maxXOffset = Utils.getScreenWidth() - Utils.dip2px(70);

    /**
     * 收起时搜索框的宽度
     */
    private int minXOffset = Utils.getScreenWidth() - Utils.dip2px(90);

    /**
     * Starts true because init adds the history fragment; search and spread change it and replace
     * the fragment only when it changes, so a fragment is never replaced by itself.
     */
    private boolean isHistoryShowing = true;
    /**
     * The first spread call only clears this flag, because init already shows history and sets the
     * box to the expanded width.
     */
    private boolean firstEnter = true;

    /**
     * Set only by onLayoutChange and read by onBackPressed and by SearchArticleFragment to decide
     * whether to toggle the keyboard closed.
     */
    private boolean isSoftPoped;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_m;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    protected void init() {
        // Both fragments are created once and kept, so later replace calls reuse the same
        // instances and their loaded state.
        manager = getSupportFragmentManager();
        searchFragment = new SearchFragment();
        historyFragment = new SearchHistoryFragment();
        FragmentTransaction _startTransaction = manager.beginTransaction();
        _startTransaction.add(R.id.content_container, historyFragment).commit();
        View _root = findViewById(R.id.out_container);
        _root.addOnLayoutChangeListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        container = findViewById(R.id.container);
        searchBox = findViewById(R.id.search_box);
        // Setting the box to the expanded width here matters because Anim reads the current layout
        // width as the start value of every width animation.
        ViewGroup.LayoutParams _params = searchBox.getLayoutParams();
        _params.width = maxXOffset;
        searchBox.setLayoutParams(_params);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On ACTION_DOWN the key hides the keyboard and searches. Enter returns true on
                // both down and up, so this listener consumes it; other keys return false and pass
                // on.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        KeyBoardUtil.hideSoft(SearchActivity.this);
                        search(editText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posted on every edit, not only on search, so SearchArticleFragment pages with
                // whatever text is in the field at that moment.
                EventBus.getDefault().post(new SearchKeyChanged(s.toString().trim()));
            }
        });
    }

    /**
     * Called from SearchArticleFragment.onItemClick: while history is showing it hides the
     * keyboard and returns true so the caller stops handling the click.
     */
    public boolean shouldCloseHistoryPage() {
        if (isHistoryShowing) {
            KeyBoardUtil.hideSoft(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles Enter key events that reach the activity, and still passes them to super.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            search(editText.getText().toString());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * setText fires afterTextChanged first, so subscribers get the new key before the request goes
     * out; the cursor is moved to the end of the text.
     */
    public void searchWithOriginal(String key) {
        this.editText.setText(key);
        this.editText.setSelection(editText.getText().length());
        search(key);
    }

    private void search(String key) {
        // Only a null or empty key is skipped; the key is not trimmed, so a key of spaces is still
        // searched and stored.
        if (TextUtils.isEmpty(key)) return;
        keep();
        LogUtil.e("SearchArticleFragment");
        GAUtils.onScreen("/discover/search/" + key);
        if (isHistoryShowing) {
            isHistoryShowing = false;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_container, searchFragment).commit();
        }
        // History is one comma-joined string, newest first, stored under this preference key.
        String _record = SharedPreferenceUtil.getInstance().getString("sea_his_arch_ray", "");
        if (TextUtils.isEmpty(_record)) {
            SharedPreferenceUtil.getInstance().putString("sea_his_arch_ray", key);
        } else {
            String[] _split = _record.split(",");
            List<String> _result = new ArrayList<>(_split.length);
            for (String str : _split) {
                _result.add(str);
            }
            StringBuilder sb = new StringBuilder();
            // Removing an existing copy makes a repeated search move to the front instead of
            // appearing twice.
            int index = _result.indexOf(key);
            if (index != -1) {
                _result.remove(key);
            }


            // Example: stored "a,b,c" and key "b" gives [a,b,c], then [a,c], then [b,a,c], saved
            // as "b,a,c"; if 11 entries result, the last one is dropped.
            _result.add(0, key);
            int size = _result.size();
            if (size > 10) { //防止历史太多  最多就10个
                size = 10;
            }
            for (int i = 0; i < size; i++) {
                // Adds a comma after every entry but the last, so the saved string never ends with
                // a comma.
                sb.append(_result.get(i) + ((i == size - 1) ? "" : ","));
            }
            SharedPreferenceUtil.getInstance().putString("sea_his_arch_ray", sb.toString());
        }
        KeyBoardUtil.hideSoft(this);
        // One request serves all four result tabs; SearchArticleFragment loads later article pages
        // with its own request.
        HttpUtils.getInstance().post(new GetAllResultRequest(this, key));
    }

    /**
     * Posts the key to the combined search endpoint; the activity is reached through getMainObject
     * when the response arrives.
     */
    private static class GetAllResultRequest extends BaseRequest<SearchActivity, SearchAllResponse> {

        public String searchKey;

        public GetAllResultRequest(SearchActivity obj, String key) {
            super(obj);
            this.searchKey = key;
            this.putParam("keyword", key);
        }

        @Override
        protected void onSuccess(SearchAllResponse response) {
            // With no data, no event is posted and every tab keeps its previous results.
            if (response.data == null) return;
            boolean hasArticle = response.data.articles != null && response.data.articles.size() > 0;
            // Each event is posted even for a null or empty list, so every tab resets for the new
            // key; the article tab shows an empty-result row.
            EventBus.getDefault().post(new OnSearchArticlesEvent(response.data.articles, searchKey));
            boolean hasAuthor = response.data.authors != null && response.data.authors.size() > 0;
            EventBus.getDefault().post(new OnSearchAuthorsEvent(response.data.authors, searchKey));
            boolean hasTag = response.data.tags != null && response.data.tags.size() > 0;
            EventBus.getDefault().post(new OnSearchTagsEvent(response.data.tags, searchKey));
            boolean hasPublication = response.data.publications != null && response.data.publications.size() > 0;
            EventBus.getDefault().post(new OnSearchPublicationsEvent(response.data.publications, searchKey));
            // Tab order is articles 0, tags 1, authors 2, publications 3, checked in that order,
            // with tags before authors. If every list is empty it falls back to 0.
            if (hasArticle) {
                ((SearchActivity) getMainObject()).searchFragment.setCurrentItem(0);
            } else if (hasTag) {
                ((SearchActivity) getMainObject()).searchFragment.setCurrentItem(1);
            } else if (hasAuthor) {
                ((SearchActivity) getMainObject()).searchFragment.setCurrentItem(2);
            } else if (hasPublication) {
                ((SearchActivity) getMainObject()).searchFragment.setCurrentItem(3);
            } else {
                ((SearchActivity) getMainObject()).searchFragment.setCurrentItem(0);
            }
        }

        /**
         * Failures are ignored, so the tabs keep whatever they last showed.
         */
        @Override
        protected void onError(String msg) {

        }

        @Override
        protected void onCodeError(SearchAllResponse response) {

        }

        @Override
        protected Class<SearchAllResponse> getClazz() {
            return SearchAllResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/search";
        }
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
        // The paired exit animation is played by finish.
        activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_scale_1_09);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    public boolean isSoftPoped() {
        return isSoftPoped;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Toggles the keyboard only if the last layout change detected it as open.
        if (isSoftPoped) KeyBoardUtil.toggleSoftInput();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish makes the close button and back press both play this exit animation.
        overridePendingTransition(R.anim.activity_anim_scale_09_1, R.anim.activity_anim_top_to_bottom);
    }

    /**
     * 展开
     */
    private void spread() {
        // Runs from onLayoutChange when the keyboard opens: the cursor shows, history returns, the
        // content moves down, and the box shifts right and widens.
        if (firstEnter) {
            firstEnter = false;
            return;
        }
        editText.setCursorVisible(true);

        // Only the vertical animator is kept, in the container's tag. Ending it jumps the
        // container to its previous target, which the new animator then reads as its start value.
        if (container.getTag() != null) {
            ObjectAnimator _animatorTagX = (ObjectAnimator) container.getTag();
            _animatorTagX.removeAllListeners();
            _animatorTagX.end();
            container.clearAnimation();
        }
        if (!isHistoryShowing) {
            GAUtils.onScreen("/discover/searchhistory");
            isHistoryShowing = true;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_container, historyFragment).commit();
        }
        // Moves the content down by offset (65dp) from wherever it is now.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(container, "translationY", container.getTranslationY(), offset);
        translationY.setDuration(200);
        translationY.start();
        container.setTag(translationY);

        ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(searchBox, "translationX", searchBox.getTranslationX(), translationX);
        animatorTranslationX.setDuration(200);
        animatorTranslationX.start();

        // Anim wraps the box so ObjectAnimator can animate its layout width through the "x"
        // property, here from its current width to maxXOffset.
        Anim _anim = new Anim(searchBox);
        ObjectAnimator _animatorX = ObjectAnimator.ofInt(_anim, "x", _anim.getX(), maxXOffset);
        _animatorX.setDuration(200);
        _animatorX.start();
    }

    /**
     * The reverse of spread, called by search. It hides the cursor, moves the box and content back
     * to zero, and shrinks the box to minXOffset, 20dp narrower than expanded.
     */
    private void keep() {
        LogUtil.e("keep_keep_keep_keep_keep");
        editText.setCursorVisible(false);

        if (container.getTag() != null) {
            ObjectAnimator _animatorTagX = (ObjectAnimator) container.getTag();
            _animatorTagX.removeAllListeners();
            _animatorTagX.end();
            container.clearAnimation();
        }

        ObjectAnimator translationX = ObjectAnimator.ofFloat(searchBox, "translationX", searchBox.getTranslationX(), 0);
        translationX.setDuration(200);
        translationX.start();

        ObjectAnimator translationY = ObjectAnimator.ofFloat(container, "translationY", container.getTranslationY(), 0);
        translationY.setDuration(200);
        translationY.start();
        container.setTag(translationY);

        Anim anim = new Anim(searchBox);
        ObjectAnimator _animatorX = ObjectAnimator.ofInt(anim, "x", anim.getX(), minXOffset);
        _animatorX.setDuration(200);
        _animatorX.start();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Cleared on every layout change, so any change other than a large shrink, including the
        // keyboard closing, marks the keyboard as hidden.
        isSoftPoped = false;
        // Zero bottoms are skipped. Example: with screen height 1920 the threshold is 640, so a
        // bottom going from 1800 to 1000 (a drop of 800) counts as the keyboard opening.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > Utils.getScreenHeight() / 3) {
            isSoftPoped = true;
            spread();
            editText.requestFocus();
            editText.setCursorVisible(true);
        } else if (oldBottom != 0 && bottom != 0 && oldBottom - bottom < (Utils.getScreenHeight() / 3)) {

        }

    }

    /**
     * 通过属性动画改变搜索框宽度
     */
    private static class Anim {
        /**
         * Held weakly; setX leaves the view alone once it has been collected.
         */
        public WeakReference<View> viewRef;
        public int x;

        public Anim(View view) {
            this.viewRef = new WeakReference<>(view);
            // The start value for getX is the view's current layout width, not its on-screen
            // position.
            this.x = view.getLayoutParams().width;
        }

        /**
         * ObjectAnimator calls this each frame through the "x" property name; it writes the width
         * into the layout params and reapplies them.
         */
        public void setX(int x) {
            this.x = x;
            if (viewRef != null && viewRef.get() != null) {
                ViewGroup.LayoutParams _params = viewRef.get().getLayoutParams();
                _params.width = x;
                viewRef.get().setLayoutParams(_params);
                viewRef.get().invalidate();
            }
        }

        public int getX() {
            return this.x;
        }
    }
}
