/*
 * Full-screen menu dialog for one article. It offers share targets, edit, delete and a private
 * toggle, plus a contribute panel that slides up over the share section to pick a topic from a
 * pager. The topic list is requested as soon as the dialog is built. The contributed-topic list is
 * requested the first time setArticle gets a non-null article. Both responses feed judgeStatus,
 * which sets the send label for the current page. A send posts a TopicDeliverRequest only for a
 * topic not yet in contributedTopics. A successful delivery adds that topic, so the same topic is
 * not posted twice.
 */
package com.calmevel.zilihj.component.light.commen;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.ui.RoundCornerImageView;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.GetContributedTopicListener;
import com.calmevel.zilihj.model.GetContributedTopicRequest;
import com.calmevel.zilihj.model.GetTopicListListener;
import com.calmevel.zilihj.model.GetTopicListRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.Topic;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

public class SelfShareDialog extends Dialog implements View.OnClickListener, GetTopicListListener, GetContributedTopicListener, TopicDeliverListener {
    private ViewPager viewPager;
    private View top, bottom;
    private TextView priText;
    private TextView send;
    private View space;
    private View cancel;
    private View rootView;
    private View tipsContainer;
    private View viewPagerContainer;
    private View actionContainer;
    private View contributeContainer;
    private View divider;
    private View priContainer;

    private int width;

    private PagerAdapter pagerAdapter;

    /**
     * topics and views are parallel lists: the ViewHolder at index i shows the Topic at index i,
     * and both are filled once, together, in onGetTopicSuccess.
     */
    private ArrayList<Topic> topics = new ArrayList<>();
    private ArrayList<ViewHolder> views = new ArrayList<>();
    /**
     * Topic ids this article has already been contributed to; replaced by the server list and
     * appended to after each successful delivery.
     */
    private ArrayList<String> contributedTopics = new ArrayList<>();

    /**
     * Fixed at construction to 80% of the screen height, e.g. 1600 px on a 2000 px screen; every
     * panel size and slide distance below derives from it.
     */
    private int bottomHeight = (int) (0.8f * Utils.getScreenHeight());
    private Article article;

    /**
     * Only the contributed-topic request is kept here, so a newer one can cancel the one still
     * running.
     */
    private Call call;
    private View.OnClickListener listener;

    public SelfShareDialog(Context context) {
        super(context, R.style.DialogFullScreen);
        // The topic request goes out before any view is looked up; its success callback uses
        // divider and pagerAdapter, which this constructor sets further down.
        doRequest();
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_self, null, false);
        priText = rootView.findViewById(R.id.private_text);
        divider = rootView.findViewById(R.id.line_tips);
        top = rootView.findViewById(R.id.share_container);
        bottom = rootView.findViewById(R.id.contribute_container);
        viewPagerContainer = rootView.findViewById(R.id.view_pager_container);
        tipsContainer = rootView.findViewById(R.id.tips_container);
        actionContainer = rootView.findViewById(R.id.action_container);
        send = rootView.findViewById(R.id.send);
        cancel = rootView.findViewById(R.id.cancel);
        send.setOnClickListener(this);
        cancel.setOnClickListener(this);
        initViewPager();
        initSpace();
        initSize();
        // Share targets whose app is not installed are removed from the layout instead of being
        // left clickable.
        if (WeChatHelper.isWechatInstalled()) {
            rootView.findViewById(R.id.wechat_moment).setOnClickListener(this);
            rootView.findViewById(R.id.wechat).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.wechat_moment).setVisibility(View.GONE);
            rootView.findViewById(R.id.wechat).setVisibility(View.GONE);
        }
        if (WeiboHelper.getInstance().isWeiboInstalled()) {
            rootView.findViewById(R.id.weibo).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.weibo).setVisibility(View.GONE);
        }
        contributeContainer = rootView.findViewById(R.id.contribute_wrap);
        contributeContainer.setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.delete_container).setOnClickListener(this);
        rootView.findViewById(R.id.edit_container).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_container).setOnClickListener(this);
        priContainer = rootView.findViewById(R.id.private_container);
        priContainer.setOnClickListener(this);
        setContentView(rootView);
    }


    /**
     * Touches visibility only when it differs from the requested one.
     */
    public void setShowPri(boolean showPri) {
        int visibility = showPri ? View.VISIBLE : View.GONE;
        if (priContainer.getVisibility() != visibility) {
            priContainer.setVisibility(visibility);
        }
    }

    private void initSize() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottom.getLayoutParams();
        layoutParams.height = bottomHeight;
        bottom.setLayoutParams(layoutParams);
        // Sizes are multiples of a unit equal to 1/133 of the bottom panel height
        int unit = (int) (bottomHeight / 133f);
        ViewGroup.MarginLayoutParams pagerParams = (ViewGroup.MarginLayoutParams) viewPagerContainer.getLayoutParams();
        pagerParams.height = 72 * unit;
        pagerParams.topMargin = 8 * unit;
        viewPagerContainer.setLayoutParams(pagerParams);
        ViewGroup.MarginLayoutParams tipsParams = (ViewGroup.MarginLayoutParams) tipsContainer.getLayoutParams();
        tipsParams.bottomMargin = 8 * unit;
        tipsParams.topMargin = 8 * unit;
        tipsParams.height = unit;
        tipsContainer.setLayoutParams(tipsParams);
        ViewGroup.MarginLayoutParams actionParams = (ViewGroup.MarginLayoutParams) actionContainer.getLayoutParams();
        actionParams.height = 44 * unit;
        actionContainer.setLayoutParams(actionParams);
        ViewGroup.MarginLayoutParams sendParams = (ViewGroup.MarginLayoutParams) send.getLayoutParams();
        sendParams.height = 10 * unit;
        send.setLayoutParams(sendParams);
        ViewGroup.MarginLayoutParams cancelParams = (ViewGroup.MarginLayoutParams) cancel.getLayoutParams();
        cancelParams.topMargin = 8 * unit;
        cancelParams.height = sendParams.height;
        cancel.setLayoutParams(cancelParams);
    }

    /**
     * Sizes the blank spacer to the screen height minus the measured share section and status bar,
     * so the share section sits at the bottom of a window that is itself screen minus status bar
     * tall; tapping the spacer is handled in onClick.
     */
    private void initSpace() {
        space = rootView.findViewById(R.id.fragment_a);
        top.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = top.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
        layoutParams.height = Utils.getScreenHeight() - height - Utils.getStatusBarHeight();
        space.setLayoutParams(layoutParams);
        space.setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setPageMargin(Utils.dip2px(15));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
                // When resting on the first page with the divider already at the start, nothing moves.
                if (position == 0 && positionOffset == 0 && divider.getTranslationX() == 0) {
                    return;
                }
                animateTips(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                judgeStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to ten pages on each side alive, which works with destroyItem doing nothing and
        // instantiateItem reattaching a cached view.
        viewPager.setOffscreenPageLimit(10);
        pagerAdapter = new DialogAdapter(this);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Places the divider under the page being scrolled at (position + offset) × width with a
     * zero-length animator; e.g. width 300, position 1, offset 0.5 gives 450. Any earlier animator
     * kept in the tag is ended with its listeners removed first, so it cannot overwrite the new
     * value.
     */
    private void animateTips(int position, float positionOffset) {
        if (divider.getTag() != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator) divider.getTag();
            objectAnimator.removeAllListeners();
            objectAnimator.end();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(divider, "translationX", divider.getTranslationX(), position * width + (positionOffset * width)).setDuration(0);
        objectAnimator.start();
        divider.setTag(objectAnimator);
    }

    private void doRequest() {
        HttpUtils.getInstance().post(new GetTopicListRequest(this));
    }

    /**
     * Cancels any earlier request first; with no article or no logged-in user nothing is sent and
     * contributedTopics keeps its current contents.
     */
    private void getContributedTopics() {
        if (call != null) {
            call.cancel();
        }
        if (article == null || !Utils.isUserLogined()) {
            return;
        }
        call = HttpUtils.getInstance().post(new GetContributedTopicRequest(this, article.articleId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the window to the screen minus the status bar, the same height initSpace
        // subtracts from.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.getStatusBarHeight());
        getWindow().setWindowAnimations(R.style.DialogFullScreen);
    }

    /**
     * A null article is ignored. Contributed topics are fetched only when the first article
     * arrives; later articles replace the field without a new fetch.
     */
    public void setArticle(Article article) {
        if (article == null) {
            return;
        }
        if (this.article == null) {
            this.article = article;
            getContributedTopics();
        } else {
            this.article = article;
        }
        // Condition 1 selects the label for the opposite action and hides the contribute entry.
        if (article.condition == 1) {
            priText.setText("设为公开");
        } else {
            priText.setText("设为私有");
        }
        if (article.condition == 1) {
            contributeContainer.setVisibility(View.GONE);
        } else {
            contributeContainer.setVisibility(View.VISIBLE);
        }
        // Recomputes the spacer after the contribute entry's visibility may have changed.
        initSpace();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_container:
            case R.id.edit_container:
            case R.id.cancel_container:
            case R.id.wechat_moment:
            case R.id.wechat:
            case R.id.weibo:
            case R.id.share:
            case R.id.private_container:
                // A non-zero translation means the contribute panel is raised; the first tap then
                // only lowers it, and only a tap with the panel down reaches the listener and
                // closes the dialog.
                if (bottom.getTranslationY() != 0) {
                    showMenu(false);
                } else {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    dismiss();
                }
                break;
            // Cancel never dismisses; it only lowers a raised panel.
            case R.id.cancel:
                if (bottom.getTranslationY() != 0) {
                    showMenu(false);
                }
                break;
            case R.id.fragment_a:
                if (bottom.getTranslationY() != 0) {
                    showMenu(false);
                } else {
                    dismiss();
                }
                break;
            // Logs the event, then contributes the article to the topic on the current page,
            // guarded against an empty or shorter topic list and against topics already
            // contributed to.
            case R.id.send:
                if (article == null) {
                    return;
                }
                GAUtils.onEvent("content", "contribute", article.articleId, 0L, true);
                int position = viewPager.getCurrentItem();
                if (position >= 0 && position < topics.size()) {
                    String topicId = topics.get(position).topicId;
                    if (contributedTopics.indexOf(topicId) == -1) {
                        HttpUtils.getInstance().post(new TopicDeliverRequest(this, topicId, article.articleId));
                    }
                }
                break;
            case R.id.contribute_wrap:
                showMenu(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back lowers a raised panel first and closes the dialog only from the lowered state.
        if (bottom.getTranslationY() != 0) {
            showMenu(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Slides the share section and the contribute panel together: showing moves the panel up by
     * bottomHeight and the share section up by bottomHeight minus its own height, hiding returns
     * both to 0.
     */
    private void showMenu(boolean show) {
        ObjectAnimator topAnimator, bottomAnimator;
        if (top.getTag() != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator) top.getTag();
            objectAnimator.removeAllListeners();
            objectAnimator.end();
        }
        if (bottom.getTag() != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator) bottom.getTag();
            objectAnimator.removeAllListeners();
            objectAnimator.end();
        }
        if (show) {
            // Example: bottomHeight 1600 and a 600 px share section give -1000 for top and -1600
            // for bottom; the 10 ms delay plus 390 ms duration makes both end at 400 ms.
            topAnimator = ObjectAnimator.ofFloat(top, "translationY", top.getTranslationY(), -bottomHeight + top.getHeight()).setDuration(390);
            bottomAnimator = ObjectAnimator.ofFloat(bottom, "translationY", bottom.getTranslationY(), -bottomHeight).setDuration(400);
            topAnimator.setStartDelay(10);
        } else {
            topAnimator = ObjectAnimator.ofFloat(top, "translationY", top.getTranslationY(), 0f).setDuration(400);
            bottomAnimator = ObjectAnimator.ofFloat(bottom, "translationY", bottom.getTranslationY(), 0).setDuration(400);
        }
        topAnimator.start();
        bottomAnimator.start();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until topics are loaded and the current page index falls inside the list;
     * otherwise the send label shows whether the page's topic is already contributed.
     */
    private void judgeStatus() {
        int item = viewPager.getCurrentItem();
        if (item < 0 || topics.size() <= 0 || item >= topics.size()) {
            return;
        }
        Topic topic = topics.get(item);
        if (contributedTopics.indexOf(topic.topicId) == -1) {
            send.setText("投稿至该专题");
        } else {
            send.setText("已投稿该专题");
        }
    }


    private static class ViewHolder {
        public TextView textView;
        public RoundCornerImageView imageView;
        public View view;
    }

    @Override
    public void onGetTopicSuccess(ArrayList<Topic> topics) {
        // Only the first non-empty list is used: once views are built, later responses are
        // ignored, and the early return also keeps count from being zero in the division below.
        if (topics == null || topics.size() == 0 || (this.views != null && this.views.size() > 0)) {
            return;
        }
        // Example: 1080 px screen and 60 dp = 180 px gives 900 px of content width, image height
        // (int)382.5 = 382, and with 3 topics a divider width of 300.
        int height = (int) ((Utils.getScreenWidth() - Utils.dip2px(60)) * 0.425f);
        this.topics.clear();
        this.topics.addAll(topics);
        int count = this.topics.size();
        width = (Utils.getScreenWidth() - Utils.dip2px(60)) / count;
        ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        layoutParams.width = width;
        divider.setLayoutParams(layoutParams);
        for (int i = 0; i < count; i++) {
            // Pages are only built here; cover and text are filled when the adapter first
            // instantiates each one.
            View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_pager_view, viewPager, false);
            ViewHolder holder = new ViewHolder();
            holder.view = root;
            holder.textView = root.findViewById(R.id.text_view);
            holder.imageView = root.findViewById(R.id.image_view);
            holder.imageView.setLeftBottomCorner(0);
            holder.imageView.setRightBottomCorner(0);
            ViewGroup.LayoutParams layoutParam = holder.imageView.getLayoutParams();
            layoutParam.height = height;
            holder.imageView.setLayoutParams(layoutParam);
            this.views.add(holder);
        }
        // With getItemPosition returning POSITION_NONE, this makes the pager rebuild every page
        // from the new views.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        judgeStatus();
    }

    @Override
    public void onGetTopicError(String alert) {

    }

    @Override
    public void onGetContributedTopicError(String error) {

    }

    @Override
    public void onGetContributedTopicSuccess(ArrayList<String> topics) {
        // The server list replaces the local one, then the label is refreshed for the current
        // page.
        contributedTopics.clear();
        this.contributedTopics.addAll(topics);
        judgeStatus();
    }

    @Override
    public void onDeliverSuccess(String topicId, String articleId) {
        // Recording the topic flips the label and makes a later send for this topic skip the
        // request.
        this.contributedTopics.add(topicId);
        judgeStatus();
    }

    @Override
    public void onDeliverError(String error) {
        ToastUtils.showError("投稿失败，请稍后再试");
    }

    /**
     * Holds the dialog weakly and reads its views and topics lists directly; once the dialog is
     * collected it reports no pages and creates none.
     */
    private static class DialogAdapter extends PagerAdapter {
        private WeakReference<SelfShareDialog> w;

        public DialogAdapter(SelfShareDialog home) {
            w = new WeakReference<>(home);
        }

        @Override
        public int getCount() {
            if (w == null || w.get() == null) {
                return 0;
            }
            return w.get().views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every existing page counts as changed, so notifyDataSetChanged re-instantiates all
            // of them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (w == null || w.get() == null) {
                return null;
            }
            ViewHolder holder = w.get().views.get(position);
            Topic topic = w.get().topics.get(position);
            // Cover and description are set only while the page view has no tag.
            if (holder.view.getTag() == null) {
                ImageUtils.loadImg(topic.coverUrl, holder.imageView);
                holder.textView.setText(topic.desc);
            }
            // The cached view is detached from any previous parent before being added, since a
            // view can have only one parent.
            ViewParent viewParent = holder.view.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(holder.view);
            }
            container.addView(holder.view);
            return holder.view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
