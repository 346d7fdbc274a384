/*
 * Shows one user as a card with avatar, name, reader count and either a sign line or a tag row,
 * plus a follow toggle. setData fills the card and styles the toggle from the user's isFavorite
 * flag. Tapping the avatar, name, count or sign opens the user's detail screen. Tapping the toggle
 * opens login if nobody is logged in; otherwise it starts a spinner and posts an AddConcernRequest
 * with this item as listener. Both request callbacks end in changeConcernStatus, which stops the
 * spinner and restyles the toggle from the current flag.
 */
package com.calmevel.zilihj.component.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.light.commen.AddConcernListener;
import com.calmevel.zilihj.component.light.commen.AddConcernRequest;
import com.calmevel.zilihj.component.light.commen.Rotation;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.AddConcernResponse;
import com.calmevel.zilihj.responseentity.SimpleUser;
import com.calmevel.zilihj.util.Utils;

public class HorizontalMoreUserItem extends FrameLayout implements View.OnClickListener, AddConcernListener {
    /**
     * Set by setData and updated in place by onAddConcernSuccess. changeConcernStatus reads
     * isFavorite from it without a null check, so setData must run before any callback.
     */
    private SimpleUser simpleUser;
    private HorizontalMoreUserTags tags;
    private TextView name, count, attention;
    public TextView sign;
    /**
     * The loading view's tag holds the running rotation ObjectAnimator, which onClick checks to
     * ignore repeat taps and changeConcernStatus ends.
     */
    private ImageView imageView, loading;
    private View loadingContainer;
    private View loadingBg;

    public HorizontalMoreUserItem(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalMoreUserItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalMoreUserItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalMoreUserItem(@NonNull Context context, @Nullable AttributeSet attrs,
                                  @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflated with this as parent but not attached; addView at the end of init attaches it.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_horizontal_users_item, this, false);
        v.findViewById(R.id.loading_container).setOnClickListener(this);
        imageView = (ImageView) v.findViewById(R.id.image_view);
        imageView.setOnClickListener(this);
        name = (TextView) v.findViewById(R.id.name);
        name.setOnClickListener(this);
        count = (TextView) v.findViewById(R.id.count);
        count.setOnClickListener(this);
        sign = (TextView) v.findViewById(R.id.sign);
        sign.setOnClickListener(this);
        tags = (HorizontalMoreUserTags) v.findViewById(R.id.tags);
        loadingContainer = v.findViewById(R.id.loading_container);
        loadingContainer.setOnClickListener(this);
        loadingBg = v.findViewById(R.id.loading_bg);
        loading = (ImageView) v.findViewById(R.id.loading);
        attention = (TextView) v.findViewById(R.id.attention);
        addView(v);
    }

    public void setData(SimpleUser simpleUser) {
        if (simpleUser == null) {
            return;
        }

        this.simpleUser = simpleUser;
        ImageUtils.loadImg(simpleUser.headImgUrl, imageView);
        name.setText(simpleUser.nickname);
        // A count of zero shows an empty string instead of a number.
        count.setText(simpleUser.favoriteUserCount == 0 ? "" : String.valueOf(simpleUser.favoriteUserCount) + " 读者");
        // With no tags, the sign text shows and the tag row is removed. With tags, sign becomes
        // INVISIBLE (still taking its space) and the tag row is filled.
        if (simpleUser.allTags == null || simpleUser.allTags.size() == 0) {
            if (sign.getVisibility() != VISIBLE) {
                sign.setVisibility(VISIBLE);
            }
            if (tags.getVisibility() != GONE) {
                tags.setVisibility(GONE);
            }
            sign.setText(simpleUser.sign);
        } else {
            if (sign.getVisibility() != INVISIBLE) {
                sign.setVisibility(INVISIBLE);
            }
            if (tags.getVisibility() != VISIBLE) {
                tags.setVisibility(VISIBLE);
            }
            tags.setData(simpleUser.allTags);
        }
        // Clears any spinner state and styles the toggle from the new user's flag.
        changeConcernStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view:
            case R.id.count:
            case R.id.name:
            case R.id.sign:
                if (simpleUser != null) {
                    UserDetailActivity.startActivity((Activity) getContext(), simpleUser.customerId);
                }
                break;
            case R.id.loading_container:
                // Not logged in: open login and leave the toggle untouched.
                if (!Utils.isUserLogined()) {
                    LogInActivity.startActivity((Activity) getContext());
                    return;
                }
                // A request is still pending while the spinner runs.
                if (loading != null && loading.getTag() instanceof ObjectAnimator
                        && ((ObjectAnimator) loading.getTag()).isRunning()) {
                    return;
                }
                // Dims the background and clears the label while the request runs;
                // changeConcernStatus restores both.
                loadingBg.setAlpha(0.5f);
                if (attention != null) {
                    attention.setText("");
                }
                if (loading != null) {
                    if (loading.getVisibility() == GONE) {
                        loading.setVisibility(VISIBLE);
                    }
                    loading.clearAnimation();
                    // Rotation wraps the spinner so the animator can drive its rotation: one turn
                    // every 800 ms, linear and repeating until ended.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(new Rotation(loading), "rotation", 0, 360f)
                            .setDuration(800);
                    objectAnimator.setInterpolator(new LinearInterpolator());
                    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimator.start();
                    // Stored on the view so the guard above and changeConcernStatus can find it.
                    loading.setTag(objectAnimator);
                }
                if (simpleUser != null) {
                    // isFavorite is not changed here; only a successful response with data updates
                    // it.
                    HttpUtils.getInstance().post(new AddConcernRequest(this, simpleUser.customerId, simpleUser.isFavorite == 0));
                }
                break;
        }
    }

    @Override
    public void onAddConcernSuccess(String tag, AddConcernResponse r) {
        // A missing response or data keeps the old flag; either way the spinner stops and the
        // toggle is restyled.
        if (r == null || r.data == null) {
            changeConcernStatus();
            return;
        }
        simpleUser.isFavorite = r.data.isFavorite;
        changeConcernStatus();
    }

    /**
     * Undoes what onClick set up: full alpha, a hidden and stopped spinner, rotation back to 0. It
     * then styles the toggle: isFavorite 0 gets dark text on an outlined shape, and any other
     * value gets white text on a dark background.
     */
    private void changeConcernStatus() {
        if (loadingBg != null && loadingBg.getAlpha() != 1f) {
            loadingBg.setAlpha(1f);
        }
        if (loading != null) {
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
            loading.clearAnimation();
            ObjectAnimator animator = (ObjectAnimator) loading.getTag();
            if (animator != null) {
                // end() moves the animator to its final value, so the rotation is forced back to 0
                // just below.
                animator.end();
            }
            if (loading.getRotation() != 0f) {
                loading.setRotation(0f);
            }
        }
        if (attention == null) {
            return;
        }
        if (simpleUser.isFavorite == 0) {
            //未关注
            attention.setTextColor(getResources().getColor(R.color.text_color_black));
            attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_bg_black_bold_stroke));
            attention.setText("关注");
        } else {
            //已关注
            attention.setTextColor(getResources().getColor(R.color.white));
            attention.setBackgroundColor(getResources().getColor(R.color.text_color_black));
            attention.setText("已关注");
        }

    }

    @Override
    public void onAddConcernError(String tag, String msg) {
        // The flag is unchanged on error, so this only restores the toggle to its previous look.
        changeConcernStatus();
    }
}
