/*
 * A slide-up panel that shows an article author's details (avatar, name, publish date, read count,
 * tags) with follow, tip and origin-notice actions. setArticle must run first: it fills the views
 * and sets the follow button, and show() does nothing until an article is set. show() and
 * dismiss() animate the inner userInfo panel's translationY and the space backdrop's alpha, and a
 * translationY of 0 is what counts as showing. Each running animator is kept in its view's tag so
 * that the next transition can end it first. Follow clicks post an AddConcernRequest, and its
 * callbacks store the new status in the article and redraw the button through changeConcernStatus.
 */
package com.calmevel.zilihj.model;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.light.commen.AddConcernListener;
import com.calmevel.zilihj.component.light.commen.AddConcernRequest;
import com.calmevel.zilihj.component.light.commen.Rotation;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.ui.TagsViewMultipleLine;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.event.UserConcernChangedEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.AddConcernResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.TopToastWithImage;
import com.calmevel.zilihj.util.Utils;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户信息弹窗
 */

public class UserInfoPop extends LinearLayout implements View.OnClickListener, AddConcernListener {

    /**
     * True when the stored customerId matches the article's author; it picks the tip button's
     * label.
     */
    private boolean isSelf = false;

    /**
     * Root of the inflated layout; every child lookup goes through it, not through this
     * LinearLayout.
     */
    private View view;

    /**
     * Shared with the request callbacks, which write the follow status back into it.
     */
    private Article article;

    private OnUserInfoDismisseListener listener;

    /**
     * The sliding panel; its translationY is the only showing/hidden state the class reads.
     */
    private View userInfo;

    /**
     * Backdrop area whose alpha fades with the panel; tapping it dismisses.
     */
    private View space;

    private TopToastWithImage toast;

    private TextView payText;

    private TextView payUsers;

    public UserInfoPop(Context context) {
        this(context, null);
    }

    public UserInfoPop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UserInfoPop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates with attachToRoot false and adds the result itself, so the layout becomes this
     * view's single child.
     */
    private void init() {
        setOrientation(VERTICAL);
        initToast();
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_article_detail_user_info_container, this, false);
        userInfo = view.findViewById(R.id.user_info);
        view.findViewById(R.id.user_container).setVisibility(VISIBLE);
        payText = (TextView) view.findViewById(R.id.pay);
        view.findViewById(R.id.name).setOnClickListener(this);
        view.findViewById(R.id.head_img).setOnClickListener(this);
        view.findViewById(R.id.loading_container).setOnClickListener(this);
        view.findViewById(R.id.pay).setOnClickListener(this);
        space = view.findViewById(R.id.space);
        space.setOnClickListener(this);
        payUsers = (TextView) view.findViewById(R.id.pay_info);
        addView(view);
    }

    private void initToast() {
        toast = new TopToastWithImage(getContext());
        toast.setToastText("文章版权归作者所有，转载请与作者联系获取授权");
        toast.setImageRes(R.drawable.svg_icon_correct_right);
    }


    public void setOnDismissListener(OnUserInfoDismisseListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the follow button from article.isFavoriteUser and clears any in-progress loading
     * state, so it also serves as the reset after a request succeeds or fails. Needs a non-null
     * article. For the author's own article the whole button container is hidden and nothing else
     * runs.
     */
    private void changeConcernStatus() {
        View loading_container = view.findViewById(R.id.loading_container);
        if (loading_container == null) return;
        if (SharedPreferenceUtil.getInstance().getString("customerId", "").equals(article.customerId)) {
            if (loading_container.getVisibility() != GONE) loading_container.setVisibility(GONE);
            return;
        }
        if (loading_container.getVisibility() != VISIBLE) loading_container.setVisibility(VISIBLE);
        View loadingContainer = view.findViewById(R.id.loading_container);
        // Restores the full alpha that onClick dropped to 0.5 while the request ran.
        if (loadingContainer != null && loadingContainer.getAlpha() != 1) {
            loadingContainer.setAlpha(1);
        }
        View view_loading = view.findViewById(R.id.loading);
        if (view_loading != null) {
            if (view_loading.getVisibility() == VISIBLE) {
                view_loading.setVisibility(GONE);
            }
            view_loading.clearAnimation();
            Object tag = view_loading.getTag();
            if (tag != null) {
                // Listeners are removed before end() so no callback fires from the stopped
                // spinner.
                final ObjectAnimator loading_animator = (ObjectAnimator) tag;
                loading_animator.removeAllListeners();
                loading_animator.end();
            }
            if (view_loading.getRotation() != 0) view_loading.setRotation(0);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.add_attention);
        if (imageView.getVisibility() != VISIBLE) imageView.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Width example: on a 1080 px screen where Utils.dip2px(120) returns 360, the icon is 1080
        // - 720 = 360 px wide.
        layoutParams.width = Utils.getScreenWidth() - Utils.dip2px(120) * 2;
        imageView.setLayoutParams(layoutParams);
        if (imageView == null) return;
        // 0 shows the add icon, any other value the added icon.
        if (article.isFavoriteUser == 0) {
            imageView.setBackgroundResource(R.drawable.svg_friend_add);
        } else {
            imageView.setBackgroundResource(R.drawable.svg_friend_added);
        }
    }

    /**
     * A null article is stored but stops here, leaving the previous views unchanged; show() then
     * refuses to open.
     */
    public void setArticle(Article pArticle) {
        article = pArticle;
        if (article == null) return;
        isSelf = SharedPreferenceUtil.getInstance().getString("customerId", "").equals(article.customerId);
        if (isSelf) {
            payText.setText("查看赞赏记录");
        } else {
            payText.setText("请作者喝咖啡");
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.head_img);
        String head_img = article.headImgUrl;
        if (!TextUtils.isEmpty(head_img)) {
            ImageUtils.loadImg(head_img, imageView);
        }

        TextView nickName = (TextView) view.findViewById(R.id.name);
        String nick = article.nickname;
        nickName.setText(TextUtils.isEmpty(nick) ? "" : nick);

        if (article.origin == 1) {
            View ori_cre = view.findViewById(R.id.ori_cre);
            ori_cre.setVisibility(VISIBLE);
            ori_cre.setOnClickListener(this);
        } else {
            View view1 = view.findViewById(R.id.ori_cre);
            view1.setVisibility(GONE);
        }

        TextView tv_time = (TextView) view.findViewById(R.id.time);
        tv_time.setText(new SimpleDateFormat("yyyy/MM/dd").format(article.firstPublicTime));

        TextView textView = (TextView) view.findViewById(R.id.inner_read_count);
        // A count of 0 leaves the label empty instead of showing "0".
        textView.setText(article.readCount == 0 ? "" : Utils.getCount(article.readCount) + " 阅读");

        TagsViewMultipleLine tags_view = (TagsViewMultipleLine) view.findViewById(R.id.tags);
        tags_view.setTags(article.categorys);

        changeConcernStatus();
    }

    /**
     * Returns early when no article is set or the panel is already at translationY 0. Both
     * animations start from the current values, so a show that interrupts a half-finished dismiss
     * continues from where the panel is.
     */
    public void show() {
        if (article == null) return;
        if (userInfo.getTranslationY() == 0) return;
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        LogUtil.e("show Enter");
        // Ending the previous animators with their listeners removed stops a pending dismiss from
        // firing onAnimationEnd, which would otherwise hide this view and call onDismiss after the
        // show.
        Object tag = getTag();
        if (tag != null) {
            final ObjectAnimator animator = (ObjectAnimator) tag;
            animator.removeAllListeners();
            animator.end();
            clearAnimation();
        }
        Object object = space.getTag();
        if (object != null) {
            final ObjectAnimator animator = (ObjectAnimator) object;
            animator.removeAllListeners();
            animator.end();
            space.clearAnimation();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(userInfo, "translationY", userInfo.getTranslationY(), 0).setDuration(200);
        objectAnimator.start();
        setTag(objectAnimator);

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(space, "alpha", space.getAlpha(), 1f).setDuration(200);
        objectAnimator1.start();
        space.setTag(objectAnimator1);

        if (article != null)
            GAUtils.onScreen("/items/" + article.articleId + "/info");
    }

    /**
     * Showing means the panel sits at translationY 0, including the moment a dismiss begins.
     */
    public boolean isShowing() {
        return userInfo.getTranslationY() == 0;
    }

    /**
     * Only runs from the fully shown position (translationY 0), so repeated taps on the backdrop
     * start just one dismiss.
     */
    public void dismiss() {
        if (userInfo.getTranslationY() != 0) return;
        Object tag = getTag();
        if (tag != null) {
            final ObjectAnimator animator = (ObjectAnimator) tag;
            animator.removeAllListeners();
            animator.end();
            clearAnimation();
        }
        Object object = space.getTag();
        if (object != null) {
            final ObjectAnimator animator = (ObjectAnimator) object;
            animator.removeAllListeners();
            animator.end();
            space.clearAnimation();
        }

        // The panel slides down by this view's own height; when it has not been measured yet (0),
        // a measure pass supplies a height.
        int offset = getMeasuredHeight();
        if (offset == 0) {
            measure(MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED);
            offset = getMeasuredHeight();
        }
        LogUtil.e("Offset = " + offset);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(userInfo, "translationY", userInfo.getTranslationY(), offset);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility and the onDismiss callback are applied only after the slide finishes,
                // so the panel stays visible for the whole animation.
                if (View.GONE != getVisibility()) {
                    setVisibility(View.GONE);
                }
                if (listener != null) listener.onDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.setDuration(200);
        objectAnimator.start();
        // Stored so a following show() or dismiss() can end this animator without triggering its
        // end listener.
        setTag(objectAnimator);

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(space, "alpha", space.getAlpha(), 0f).setDuration(200);
        objectAnimator1.start();
        space.setTag(objectAnimator1);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_img:
            case R.id.name:
                // Avatar and name both open the author's profile; nothing happens without an
                // author id. The context is cast to Activity, so this view must live inside one.
                if (article == null || TextUtils.isEmpty(article.customerId)) return;
                UserDetailActivity.startActivity((Activity) getContext(), article.customerId);
                break;
            case R.id.loading_container:
                // Without a login, the tap opens the login screen instead of sending a request.
                if (Utils.isUserLogined()) {
                    // Dims the button while the request runs; changeConcernStatus later restores
                    // alpha 1.
                    view.setAlpha(0.5f);
                    LogUtil.e("onClick===setAlpha=0.5");
                    View view_loading = this.view.findViewById(R.id.loading);
                    if (view_loading != null) {
                        if (view_loading.getVisibility() == View.GONE) {
                            view_loading.setVisibility(VISIBLE);
                        }
                        if (view_loading.getTag() != null) {
                            ObjectAnimator objectAnimator = (ObjectAnimator) view_loading.getTag();
                            objectAnimator.removeAllListeners();
                            objectAnimator.end();
                        }
                        view_loading.clearAnimation();
                        View imageView = this.view.findViewById(R.id.add_attention);
                        if (imageView != null && imageView.getVisibility() != View.GONE) {
                            imageView.setVisibility(GONE);
                        }
                        // Spins a Rotation wrapper around the loading view endlessly at one turn
                        // per 800 ms. The animator goes into the view's tag so changeConcernStatus
                        // can stop it when the result arrives.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(new Rotation(view_loading), "rotation", 0, 360).setDuration(800);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setRepeatCount(ObjectAnimator.INFINITE);
                        animator.start();
                        view_loading.setTag(animator);
                    }
                    // Sends true when isFavoriteUser is 0 and false otherwise; this view receives
                    // the outcome as the AddConcernListener.
                    if (article != null)
                        HttpUtils.getInstance().post(new AddConcernRequest(this, article.customerId, article.isFavoriteUser == 0 ? true : false));
                } else {
                    LogInActivity.startActivity((Activity) getContext());
                }

                break;
            case R.id.ori_cre:
                if (toast != null) {
                    toast.show();
                    if (listener != null) listener.onToastShow();
                }
                break;
            case R.id.pay:
                // Passes the inflated root, not the clicked view, to the listener.
                if (listener != null) listener.onPayClick(this.view);
                break;
            case R.id.space:
                dismiss();
                break;
        }
    }


    /**
     * Lets outside code push a follow status, for example after a change made on another screen;
     * ignored until an article is set.
     */
    public void setFavoriteStatus(int favoriteStatus) {
        if (article == null) return;
        article.isFavoriteUser = favoriteStatus;
        changeConcernStatus();
    }

    @Override
    public void onAddConcernSuccess(String customerId, AddConcernResponse concernResponse) {
        // The event goes out before the local update so other listeners learn the new status for
        // this customerId; assumes article is still set.
        EventBus.getDefault().post(new UserConcernChangedEvent(customerId, concernResponse.data.isFavorite));
        article.isFavoriteUser = concernResponse.data.isFavorite;
        changeConcernStatus();
    }

    @Override
    public void onAddConcernError(String customerId, String message) {
        // No status change; redrawing just stops the spinner and restores the button's alpha and
        // icon.
        changeConcernStatus();
    }

    /**
     * Null or empty tips show the default "no tips received yet" text.
     */
    public void setPayTips(String payTips) {
        payUsers.setText(TextUtils.isEmpty(payTips) ? "暂时没有收到赞赏" : payTips);
    }


}
