/*
 * Shows a user's profile as one RecyclerView list: a header row with counts, avatar and signature,
 * an optional publications block, and a paged list of article cards. Every row is an
 * ItemArticleWrapper whose type picks the layout and the holder. For the viewer's own profile in
 * UserDetailActivity, getDBUserInfo reads cached profile JSON, getDBData adds cached rows, and
 * then getUserInfo asks the server; for other users getUserInfo runs directly. GetUserInfoRequest
 * hands its result to getArticles, and doRequest fetches the article page that GetArticlesRequest
 * merges into the list. The shared fields data, pageNum, isSelf, userId and otherUserId must be
 * set in initViews before dialogs are built or requests sent. Like, follow, delete and private
 * actions report back through EventBus events, whose @Subscribe handlers here patch the matching
 * row in place.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.commen.AddCommentActivity;
import com.calmevel.zilihj.component.light.commen.AddConcernListener;
import com.calmevel.zilihj.component.light.commen.AddConcernRequest;
import com.calmevel.zilihj.component.light.commen.AddFavoriteListener;
import com.calmevel.zilihj.component.light.commen.AddFavoriteRequest;
import com.calmevel.zilihj.component.light.commen.ArticlePrivateListener;
import com.calmevel.zilihj.component.light.commen.ArticlePrivateRequest;
import com.calmevel.zilihj.component.light.commen.DeleteArticleListener;
import com.calmevel.zilihj.component.light.commen.DeleteArticleRequest;
import com.calmevel.zilihj.component.light.commen.FollowingActivity;
import com.calmevel.zilihj.component.light.commen.MenuDialog;
import com.calmevel.zilihj.component.light.commen.MenuEntity;
import com.calmevel.zilihj.component.light.commen.MyFavoriteArticlesActivity;
import com.calmevel.zilihj.component.light.commen.Rotation;
import com.calmevel.zilihj.component.light.commen.SelfShareDialog;
import com.calmevel.zilihj.component.light.commen.SizeHolder;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.light.publication.CreatePublicationActivity;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.component.light.settings.ModifyUserInfoActivity;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.event.AddCommentSuccessEvent;
import com.calmevel.zilihj.event.ArticlePrivateEvent;
import com.calmevel.zilihj.event.DeleteArticleEvent;
import com.calmevel.zilihj.event.DeleteCommentSuccessEvent;
import com.calmevel.zilihj.event.FavoriteChangeEvent;
import com.calmevel.zilihj.event.NewArticlePublished;
import com.calmevel.zilihj.event.PublicationChangeEvent;
import com.calmevel.zilihj.event.PublicationDeletedEvent;
import com.calmevel.zilihj.event.RealNameSuccessEvent;
import com.calmevel.zilihj.event.UserConcernChangedEvent;
import com.calmevel.zilihj.event.UserInfoChangedEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.kotlin.publication.MyPublicationsActivity;
import com.calmevel.zilihj.model.GlideArticleShareLis;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.model.editor.ModelActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.AddConcernResponse;
import com.calmevel.zilihj.responseentity.AddFavoriteResponse;
import com.calmevel.zilihj.responseentity.PublicationEntity;
import com.calmevel.zilihj.responseentity.UserCenterArticlesResponse;
import com.calmevel.zilihj.responseentity.UserInfoResponse;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment-backed list of ItemArticleWrapper rows that is also the callback target for follow,
 * favorite, delete and private requests, and the click listener for its share and menu dialogs.
 */
public class UserDetailFragment extends BaseListFragment<ItemArticleWrapper> implements AddFavoriteListener, DeleteArticleListener, ArticlePrivateListener, View.OnClickListener, AddConcernListener {
    /**
     * Zero-based page index sent as "pageNum" by GetArticlesRequest. onPullUp raises it,
     * onPullDown resets it to 0, and a failed page request lowers it again so that a retry asks
     * for the same page.
     */
    private int pageNum = 0;
    private int screenWidth = Utils.getScreenWidth();
    /**
     * Height of a cover area, taken as half of the screen width minus 30dp; e.g. a 1080 px wide
     * screen at density 3 gives (1080 - 90) / 2 = 495. animateImg uses it as the visible window
     * height for the parallax offset.
     */
    private int viewHeight = (screenWidth - Utils.dip2px(30)) / 2;
    /**
     * Same formula as viewHeight, applied by bindEmpty to the empty-state image so it matches the
     * card image size.
     */
    private int emptyImgHeight = (screenWidth - Utils.dip2px(30)) / 2;
    /**
     * Profile content from the cache or the server; it stays null until the first load succeeds.
     * bindHeader binds nothing while it is null, and its isFavorite flag drives the follow button.
     */
    private UserInfoResponse.Content data;
    /**
     * Set when a row's "more" button is tapped; onClick reads this row, so the dialog actions work
     * on the article that opened the dialog.
     */
    private int selectedPosition = 0;
    private View selectedView = null;
    /**
     * Local user record from the database; UpdateDBUserInfoRequest replaces it after writing
     * changes, and its isPublication flag decides whether the empty publications row appears.
     */
    private User user;
    /**
     * Total article count reported by the last article response; the header shows whichever is
     * larger, this or data.articleCount.
     */
    private int totalArticle;
    /**
     * Logged-in customerId from preferences, or "" when nobody is logged in; sent as "customerId"
     * in both network requests.
     */
    private String userId;
    private String otherUserId = "";//分为自己和他人两种不同的情况
    /**
     * True when the profile shown is the viewer's own. It selects the cache path, the share
     * dialog, the publication labels and the article endpoint.
     */
    private boolean isSelf = false;

    public UserDetailFragment() {
    }


    /**
     * Smooth-scrolls the list back to position 0, the header.
     */
    public void onDoubleClick() {
        if (getLayoutManager() != null) {
            getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
        }
    }


    /**
     * Copies the local user's avatar URL into the loaded profile when both belong to the same
     * customer (or the local id is empty) and the URLs differ. The header image is reloaded only
     * when the header is the first visible row; otherwise the next bind picks up the new URL.
     */
    public void isHeadImgChanged() {
        if (data == null) {
            return;
        }
        if (data.personal == null) {
            return;
        }
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.getCustomerId()) && !user.getCustomerId().equals(data.personal.customerId)) {
            return;
        }
        if (Utils.isEqual(user.getHeadImgUrl(), data.personal.headImgUrl)) {
            return;
        }
        data.personal.headImgUrl = user.getHeadImgUrl();
        // The cast assumes the list uses a LinearLayoutManager, as the other visible-position
        // lookups in this class also do.
        if (((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            View child = getRecyclerView().getChildAt(0);
            if (child != null) {
                ImageView imageView = child.findViewById(R.id.head_img);
                if (imageView != null && !TextUtils.isEmpty(data.personal.headImgUrl)) {
                    ImageUtils.loadImg(data.personal.headImgUrl, imageView);
                }
            }
        }
    }


    /**
     * Routes each row to its binder by item type; types without a case (article rows) fall through
     * to bindItem. Binding stops once the activity is gone, because the binders read resources and
     * start image loads.
     */
    @Override
    protected void onBind(int itemId, BlfViewHolder holder, ItemArticleWrapper data, int position) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        switch (itemId) {
            case 240:
                bindHeader((HeaderHolder) holder, data, position);
                break;
            case 241:
                bindEmpty((EmptyHolder) holder, data, position);
                break;
            case 245:
                bindPublication((PublicationHolder) holder, data, position);
                break;
            case 246:
                bindPublicationTitle((PubTitleHolder) holder, data, position);
                break;
            case 247:
                bindPublicationEmpty((PublicationEmptyHolder) holder, data, position);
                break;
            default:
                bindItem((ArticleHolder) holder, data, position);
                break;
        }
    }

    private void bindPublicationEmpty(PublicationEmptyHolder holder, ItemArticleWrapper data, int position) {
    }

    /**
     * The "begin creation" button appears only when the profile shown is the logged-in user's own,
     * checked by comparing otherUserId with a non-empty userId.
     */
    private void bindEmpty(EmptyHolder holder, ItemArticleWrapper data, int position) {
        View beginCreation = holder.beginCreation;
        if (!TextUtils.isEmpty(otherUserId) && otherUserId.equals(userId)) {
            if (beginCreation.getVisibility() != View.VISIBLE) {
                beginCreation.setVisibility(View.VISIBLE);
            }
        } else {
            if (beginCreation.getVisibility() != View.GONE) {
                beginCreation.setVisibility(View.GONE);
            }
        }
        View v = holder.imageView;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // The height is written only when it differs, so a recycled holder that already has the
        // right size does not request another layout.
        if (params.height != emptyImgHeight) {
            params.height = emptyImgHeight;
            v.setLayoutParams(params);
        }
    }

    /**
     * Fills the header from this.data, not from the row wrapper, which carries nothing for the
     * header; nothing is bound until a profile is loaded.
     */
    private void bindHeader(final HeaderHolder holder, ItemArticleWrapper data, int position) {
        if (this.data == null) {
            return;
        }
        if (this.data.personal == null) {
            return;
        }
        // Resets the follow button to match data.isFavorite; changeConcernStatus returns at once
        // on the user's own profile.
        changeConcernStatus(holder.itemView);
        // For this one hard-coded otherUserId the readers count is replaced by the fixed text
        // "99999+".
        if ("57639e300cf215f4e18c8822".equals(otherUserId)) {
            holder.readers.setText("99999+");
        } else {
            holder.readers.setText(Utils.getCount(this.data.favoriteUserCount));
        }
        holder.followers.setText(Utils.getCount(this.data.collectionCount));
        // Shows the larger of the profile's count and the list total, e.g. articleCount 12 and
        // totalArticle 15 shows 15.
        holder.articles.setText(Utils.getCount(this.data.articleCount >= totalArticle ? this.data.articleCount : totalArticle));
        holder.favoriters.setText(Utils.getCount(this.data.favoriteArticleCount));
        holder.order.setText(Utils.getCount(this.data.publicationCount));
        // The nickname becomes the page title through whichever host is present: the parent
        // LightMePageFragment first, otherwise a live UserDetailActivity.
        if (getParentFragment() != null && getParentFragment() instanceof LightMePageFragment) {
            ((LightMePageFragment) getParentFragment()).setTitle(this.data.personal.nickname);
        } else if (getActivity() != null && getActivity() instanceof UserDetailActivity && !getActivity().isFinishing()) {
            ((UserDetailActivity) getActivity()).setTitleString(this.data.personal.nickname);
        }
        ImageView headImg = holder.headImg;
        if (headImg != null && !TextUtils.isEmpty(this.data.personal.headImgUrl)) {
            ImageUtils.loadImg(this.data.personal.headImgUrl, headImg);
        }
        TextView signText = holder.sign;
        // With no signature, a placeholder is centred across a full-width 48dp box; otherwise the
        // text starts at half the screen width minus 80dp, e.g. 540 - 240 = 300 px on a 1080 px,
        // density-3 screen.
        if (TextUtils.isEmpty(this.data.personal.sign)) {
            signText.setText("暂无签名");
            signText.setLayoutParams(new RelativeLayout.LayoutParams(-1, Utils.dip2px(48)));
            signText.setGravity(Gravity.CENTER);
        } else {
            signText.setText(this.data.personal.sign);
            signText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(-1, Utils.dip2px(48));
            lpp.leftMargin = Utils.getScreenWidth() / 2 - Utils.dip2px(80);
            signText.setLayoutParams(lpp);
        }
    }

    /**
     * Binds one publication card. On the viewer's own profile a publication whose status is not 1
     * gets an overlay with a label: 2 shows "审核中", 3 shows "审核未通过", and any other value shows
     * "未发布". Other users' profiles never show the overlay.
     */
    private void bindPublication(PublicationHolder holder, ItemArticleWrapper data, int position) {
        if (data == null || data.publication == null) {
            return;
        }
        PublicationEntity item = data.publication;
        if (item == null) {
            return;
        }
        if (isSelf) {
            if (item.status != 1) {
                holder.cover.setVisibility(View.VISIBLE);
                holder.tips.setText(item.status == 2 ? "审核中" : item.status == 3 ? "审核未通过" : "未发布");
            } else {
                holder.cover.setVisibility(View.GONE);
            }
        } else {
            holder.cover.setVisibility(View.GONE);
        }
        String url = item.coverUrl;
        if (!TextUtils.isEmpty(url)) {
            // Each bind stamps the row with the current time, and the listener keeps the stamp it
            // was created with. If the row was rebound before the image arrives, the stamps
            // differ, onResourceReady returns true, and Glide treats the result as handled instead
            // of drawing the old cover into the reused view.
            final long time = System.currentTimeMillis();
            holder.itemView.setTag(time);
            RequestListener rl = new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (holder.itemView.getTag() != null) {
                        long taggedTime = (Long) holder.itemView.getTag();
                        if (time != taggedTime) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            ImageUtils.loadImg(url, holder.imageView, rl);
        } else {
            // Without a cover URL the card falls back to a bundled background drawable.
            holder.imageView.setImageResource(R.drawable.png_create_publication_bg);
        }
        String title = item.title;
        holder.title.setText(TextUtils.isEmpty(title) ? "" : title);
        holder.userCount.setText(String.valueOf(item.orderCount));
        holder.articleCount.setText(String.valueOf(item.articleCount));
        // Dates are formatted by the shared sdf field as yyyy/MM/dd.
        holder.date.setText(sdf.format(item.firstPublicTime));
        String keywords = item.keywords;
        if (!TextUtils.isEmpty(keywords)) {
            // Both the ASCII comma and the full-width comma become the enumeration comma, e.g.
            // "a,b，c" becomes "a、b、c".
            keywords = keywords.replaceAll(",", "、");
            keywords = keywords.replaceAll("，", "、");
            holder.tag.setText(keywords);
        } else {
            holder.tag.setText("");
        }
    }

    /**
     * Chooses the section heading by ownership, and shows the create-publication button only on
     * the viewer's own profile.
     */
    private void bindPublicationTitle(PubTitleHolder holder, ItemArticleWrapper data, int position) {
        if (isSelf) {
            holder.title.setText("我的字刊");
            if (holder.createPublication.getVisibility() != View.VISIBLE) {
                holder.createPublication.setVisibility(View.VISIBLE);
            }
        } else {
            holder.title.setText("他的字刊");
            if (View.GONE != holder.createPublication.getVisibility()) {
                holder.createPublication.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one article card: the text fields, the like state, then the cover image with a
     * spinner. The cover size is recorded in a SizeHolder on the ImageView tag, which animateImg
     * needs.
     */
    private void bindItem(final ArticleHolder articleHolder, ItemArticleWrapper data, int position) {
        final Article article = data.article;
        if (article == null) {
            return;
        }
        final TextView title = articleHolder.title;
        title.setText(article.title);
        final TextView content = articleHolder.content;
        content.setText(article.desc);
        final TextView date = articleHolder.date;
        date.setText(article.firstPublicTimeStr);
        final TextView message = articleHolder.message;
        // A comment count of 0 shows as blank text rather than "0".
        message.setText(article.commentCount == 0 ? "" : Utils.getCount(article.commentCount));
        final TextView favorite = articleHolder.favorite;
        favorite.setText(Utils.getCount(article.favoriteCount));
        ImageView favoriteImg = articleHolder.favoriteImg;
        if (article.isFavorite == 1) {
            favoriteImg.setImageDrawable(getResources().getDrawable(R.drawable.svg_light_heart_red));
        } else {
            favoriteImg.setImageDrawable(getResources().getDrawable(R.drawable.svg_light_heart_gray));
        }
        TextView readersCount = articleHolder.readersCount;
        // condition 1 marks a private article: a bold "私有" label on a gray rounded background
        // takes the place of the read count. Otherwise the read count plus " 阅读" is shown, or
        // blank when it is 0.
        if (article.condition == 1) {
            readersCount.getPaint().setFakeBoldText(true);
            readersCount.setText("私有");
            readersCount.setTextColor(getResources().getColor(R.color.white));
            readersCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_round_corner_bg_gray));
        } else {
            readersCount.getPaint().setFakeBoldText(false);
            readersCount.setText(article.readCount == 0 ? "" : Utils.getCount(article.readCount) + " 阅读");
            readersCount.setTextColor(getResources().getColor(R.color.color_D0D3D9));
            readersCount.setBackgroundDrawable(null);
        }
        final View cover = articleHolder.cover;
        final ImageView imageView = articleHolder.imageView;
        String coverUrl = article.coverUrl;
        // A missing URL or one not starting with "http" hides the whole cover area and ends
        // binding here, so no spinner or image request is started.
        if (TextUtils.isEmpty(coverUrl) || !coverUrl.startsWith("http")) {
            cover.setVisibility(View.GONE);
            return;
        } else {
            cover.setVisibility(View.VISIBLE);
        }
        final View loadingImg = articleHolder.loadingImg;
        // A recycled holder may still have the previous bind's endless spinner animator in its
        // tag; it is ended before anything else.
        if (loadingImg.getTag() != null) {
            ObjectAnimator animator = (ObjectAnimator) loadingImg.getTag();
            animator.end();
            loadingImg.clearAnimation();
        }

        // The itemView tag holds the raw cover URL last requested for this holder, so rebinding
        // the same article does not clear and reload its image.
        if (articleHolder.itemView.getTag() != null) {
            if (articleHolder.itemView.getTag().equals(coverUrl)) {
                return;
            }
        }
        // Clearing the old bitmap and SizeHolder stops animateImg from shifting the new image with
        // the previous image's size.
        imageView.setImageBitmap(null);
        imageView.setTag(null);
        articleHolder.itemView.setTag(coverUrl);
        if (loadingImg.getVisibility() != View.VISIBLE) {
            loadingImg.setVisibility(View.VISIBLE);
        }
        // Spinner turns 0 to 360 degrees every 1000 ms at constant speed without end. It is stored
        // in the view's tag so the load callbacks and the next bind can stop it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(loadingImg, "rotation", 0f, 360f).setDuration(1000);
        animator.setRepeatCount(Animation.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        loadingImg.setTag(animator);
        // The cover gets its own time stamp; both Glide callbacks compare against it and ignore
        // results that belong to an earlier bind of this holder.
        final long time = System.currentTimeMillis();
        cover.setTag(time);
        // Glide loads the URL returned by Utils.getTempImgUrl, while the itemView tag above keeps
        // the unconverted URL for the same-URL check.
        coverUrl = Utils.getTempImgUrl(coverUrl);
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(screenWidth, screenWidth) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On failure the spinner is stopped only if this load is still the current one for
                // the holder.
                long taggedTime = (long) (cover.getTag());
                if (taggedTime == time && loadingImg.getTag() != null) {
                    ((ObjectAnimator) loadingImg.getTag()).end();
                    loadingImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The bitmap is applied in a Runnable posted to the cover view, which checks the
                // time stamp again at that point, since the holder can be rebound in between.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                cover.post(new Runnable() {
                    @Override
                    public void run() {
                        long taggedTime = (long) (cover.getTag());
                        if (taggedTime == time) {
                            imageView.setImageBitmap(resource);
                            ((ObjectAnimator) loadingImg.getTag()).end();
                            loadingImg.setVisibility(View.GONE);
                            // rate is width over height, and measHeight is the image height when
                            // scaled to the cover's measured width. E.g. a 1080x720 bitmap in a
                            // 990 px cover gives rate 1.5 and measHeight 990 / 1080 * 720 = 660.
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            float rate = width * 1.0f / height;
                            float measWidth = cover.getMeasuredWidth();

                            int measHeight = (int) (measWidth / width * height);
                            SizeHolder holder;
                            if (imageView.getTag() != null) {
                                holder = (SizeHolder) imageView.getTag();
                            } else {
                                holder = new SizeHolder();
                            }
                            holder.rate = rate;
                            holder.width = measWidth;
                            holder.height = measHeight;
                            imageView.setTag(holder);
                            // Images with rate 2 or more, very wide ones, keep their position;
                            // animateImg skips them in the same way.
                            if (rate < 2f) {
                                animateImg(cover, imageView);
                            }
                        }
                    }
                });
            }
        };
        // Uses the application context so the request does not hold the activity. The request is
        // sized to a screenWidth square and cached on disk in all forms.
        Glide.with(getActivity().getApplicationContext()).load(coverUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(target);
    }

    /**
     * Row types come straight from the wrapper. Article rows never set type, so they keep the
     * field's default and use the default branches of the type switches.
     */
    @Override
    protected int getItemViewType(int position) {
        return getData().get(position).type;
    }

    @Override
    protected void onBind(View holder, ItemArticleWrapper data, int position) {

    }

    /**
     * Only publication rows and article rows open a screen; the header, empty and title row types
     * ignore taps.
     */
    @Override
    protected void onItemClick(View v, int position) {
        ItemArticleWrapper data = getData().get(position);
        switch (getItemViewType(position)) {
            case 240:
            case 241:
            case 247:
            case 246:
                break;
            case 245:
                PublicationDetailActivity.startActivity(getActivity(), data.publication.publicationId);
                break;
            default:
                if (data == null || data.article == null) {
                    return;
                }
                ModelWebViewActivity.startActivity(getActivity(), data.article.detailUrl);
                break;
        }
    }

    /**
     * Puts the follow button back to a resting state after a follow request or on bind. It
     * restores full opacity, hides and stops the spinner, resets its rotation, and shows "关注" when
     * data.isFavorite is 0 or "已关注" otherwise. It does nothing on the viewer's own profile.
     */
    private void changeConcernStatus(View viewGroup) {
        if (isSelf) {
            return;
        }

        if (viewGroup == null) {
            return;
        }
        View bg = viewGroup.findViewById(R.id.loading_bg);
        if (bg != null) {
            if (bg.getAlpha() != 1f) {
                bg.setAlpha(1f);
            }
        }
        View loading = viewGroup.findViewById(R.id.loading);
        if (loading != null) {
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
            loading.clearAnimation();
            ObjectAnimator m = (ObjectAnimator) loading.getTag();
            if (m != null) {
                m.end();
            }
            if (loading.getRotation() != 0f) {
                loading.setRotation(0);
            }
        }
        TextView edit = viewGroup.findViewById(R.id.edit);
        ViewGroup.LayoutParams params = edit.getLayoutParams();
        // The button width is the screen width minus 2 x 120dp, e.g. 1080 - 720 = 360 px at
        // density 3.
        params.width = Utils.getScreenWidth() - Utils.dip2px(120) * 2;
        edit.setLayoutParams(params);
        if (edit == null) {
            return;
        }
        if (data.isFavorite == 0) {
            edit.setTextColor(getResources().getColor(R.color.text_color_black));
            edit.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_bg_black_bold_stroke));
            edit.setText("关注");
        } else {
            edit.setTextColor(getResources().getColor(R.color.white));
            edit.setBackgroundColor(getResources().getColor(R.color.text_color_black));
            edit.setText("已关注");
        }
    }

    /**
     * Layout for each row type; the types match the holders created in getViewHolder.
     */
    @Override
    protected int getItemViewId(int itemType) {
        switch (itemType) {
            case 240:
                return R.layout.fragment_light_me_page_top_header;
            case 241:
                return R.layout.fragment_light_me_page_empty;
            case 245:
                return R.layout.fragment_light_me_publication_item;
            case 246:
                return R.layout.fragment_light_me_publication_title;
            case 247:
                return R.layout.fragment_light_me_publication_item_empty;
            default:
                return R.layout.fragment_light_me_user_detail_item;
        }
    }

    /**
     * Handles taps on child views registered in initViews, with a switch on the view id. The
     * wrapper at the tapped position is fetched first for the article actions.
     */
    @Override
    protected void onItemChildClick(final int position, View v) {
        super.onItemChildClick(position, v);
        ItemArticleWrapper data = getData().get(position);
        switch (v.getId()) {
            case R.id.begin_creation:
                ModelActivity.startActivity(getActivity(), null);
                break;
            case R.id.loading_container:
                // The follow area works three ways. A logged-out viewer is sent to login; on the
                // viewer's own profile it opens profile editing; otherwise it starts a follow or
                // unfollow request.
                if (Utils.isUserLogined()) {
                    if (isSelf) {
                        ModifyUserInfoActivity.startActivity(getActivity());
                        return;
                    }
                } else {
                    LogInActivity.startActivity(getActivity());
                    return;
                }
                // While the request runs, the button is dimmed to 0.5, its text cleared and a
                // spinner started; changeConcernStatus undoes all of this in both request
                // callbacks.
                View bg = v.findViewById(R.id.loading_bg);
                bg.setAlpha(0.5f);
                View loading = v.findViewById(R.id.loading);
                TextView edit = v.findViewById(R.id.edit);
                if (edit != null) {
                    edit.setText("");
                }
                if (loading != null) {
                    if (loading.getVisibility() == View.GONE) {
                        loading.setVisibility(View.VISIBLE);
                    }
                    loading.clearAnimation();
                    Rotation rotation = new Rotation(loading);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rotation, "rotation", 0f, 360f).setDuration(800);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setRepeatCount(Animation.INFINITE);
                    animator.start();
                    loading.setTag(animator);
                }
                // The request asks to follow when isFavorite is 0 and to unfollow otherwise, using
                // the shown profile's customerId.
                if (this.data != null && this.data.personal != null)
                    HttpUtils.getInstance().post(new AddConcernRequest(this, this.data.personal.customerId, this.data.isFavorite == 0));
                break;
            case R.id.my_follower:
                FollowingActivity.startActivity(getActivity(), otherUserId, true);
                break;
            case R.id.my_following:
                FollowingActivity.startActivity(getActivity(), otherUserId, false);
                break;
            case R.id.order_container:
                MyPublicationsActivity.Companion.startActivity(getActivity(), otherUserId);
                break;
            case R.id.favorite:
            case R.id.favorite_img:
                // Liking needs a login and an article row; the request toggles the like, and its
                // success callback updates the row through FavoriteChangeEvent.
                if (Utils.isUserLogined() && data != null && data.article != null) {
                    Article article = data.article;
                    HttpUtils.getInstance().post(new AddFavoriteRequest(this, article.articleId, article.isFavorite == 0, position, v));
                } else {
                    LogInActivity.startActivity(getActivity());
                }
                break;
            case R.id.message:
            case R.id.message_img:
                if (data == null) {
                    return;
                }
                Article article = data.article;
                if (article == null) {
                    return;
                }
                AddCommentActivity.startActivity(getActivity(), article);
                break;
            case R.id.more:
                // The viewer's own articles open the share dialog; other users' articles open the
                // menu dialog, whose save label shows "已喜欢" when already liked and "喜欢" otherwise.
                if (isSelf) {
                    if (share != null) {
                        share.setArticle(getData().get(position).article);
                        share.setArticle(data.article);
                        GAUtils.onScreen("/me/share");
                        share.show();
                    }
                } else {
                    dialog.setSaveText(getData().get(position).article.isFavorite == 1 ? "已喜欢" : "喜欢");
                    dialog.show();
                }
                // The position and the tapped view's grandparent are remembered for onClick, which
                // runs later when a dialog item is chosen.
                selectedPosition = position;
                selectedView = (View) v.getParent().getParent();
                break;
            case R.id.create_publication:
                CreatePublicationActivity.startActivity(getActivity());
                break;
            case R.id.my_favorite:
                //点击喜欢，进入列表
                MyFavoriteArticlesActivity.startActivity(getActivity(), otherUserId);
                break;
        }
    }

    /**
     * Created only for the viewer's own profile; the delete action checks it for null.
     */
    private DialogUtil.ConfirmDialog confirmDialog;

    private SelfShareDialog share;

    /**
     * Sets up state in a needed order. The local user and userId are read first, then otherUserId
     * is resolved and isSelf set, and only then initDialog runs, since the dialogs it builds
     * depend on isSelf. Child click ids, the scroll listener and the first load follow.
     */
    @Override
    protected void initViews() {
        user = DBUtils.getInstance().getUser();
        userId = SharedPreferenceUtil.getInstance().getString("customerId", "");
        menuList.clear();
        menuList.add(new MenuEntity("喜欢", 0));
        menuList.add(new MenuEntity("评论", 0));
        menuList.add(new MenuEntity("取消", 0));

        // The profile id is looked for in three places in turn: the "customerId" extra, then the
        // "id" query parameter of the intent URI, then the last segment of the URI path, e.g. a
        // path "/user/abc" gives "abc".
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            otherUserId = intent.getStringExtra("customerId");
            if (TextUtils.isEmpty(otherUserId)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    otherUserId = uri.getQueryParameter("id");
                    if (TextUtils.isEmpty(otherUserId)) {
                        otherUserId = uri.getPath();
                        if (!TextUtils.isEmpty(otherUserId)) {
                            int iii = otherUserId.lastIndexOf("/");
                            if (iii != -1) {
                                otherUserId = otherUserId.substring(iii + 1, otherUserId.length());
                            }
                        }
                    }
                }
            }
        }
        // With no id found, the page falls back to the logged-in user's own profile, or to "" when
        // nobody is logged in. isSelf is true only when the resolved id equals userId.
        isSelf = false;
        if (TextUtils.isEmpty(otherUserId)) {
            if (TextUtils.isEmpty(userId)) {
                otherUserId = "";
            } else {
                otherUserId = userId;
                isSelf = otherUserId.equals(userId) ? true : false;
            }
        } else {
            isSelf = otherUserId.equals(userId) ? true : false;
        }

        initDialog();
        setOnItemChildClickListener(R.id.loading_container);
        setOnItemChildClickListener(R.id.more);
        setOnItemChildClickListener(R.id.create_publication);
        setOnItemChildClickListener(R.id.favorite);
        setOnItemChildClickListener(R.id.favorite_img);
        setOnItemChildClickListener(R.id.message);
        setOnItemChildClickListener(R.id.message_img);

        setOnItemChildClickListener(R.id.my_following);
        setOnItemChildClickListener(R.id.my_follower);
        setOnItemChildClickListener(R.id.order_container);
        setOnItemChildClickListener(R.id.my_favorite);

        setOnItemChildClickListener(R.id.begin_creation);
        // While scrolling, Glide requests are paused as soon as the list moves vertically, and
        // they resume when scrolling goes idle. The listener removes itself once the activity is
        // gone.
        getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() == null || getActivity().isFinishing()) {
                    if (recyclerView != null) {
                        recyclerView.removeOnScrollListener(this);
                    }
                    return;
                }
                Application context = getActivity().getApplication();
                if (!Glide.with(context).isPaused()) {
                    if (dy != 0) {
                        Glide.with(context).pauseRequests();
                    }
                }
                int start = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                // Number of visible rows, e.g. first visible 3 and last visible 6 gives 4. Child
                // indexes 0 to 3 are then walked so that every visible cover is shifted again for
                // its new screen position.
                int size = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() - start + 1;
                for (int i = 0; i < size; i++) {
                    final View view = recyclerView.getChildAt(i);
                    if (view != null) {
                        View cover = view.findViewById(R.id.cover_container);
                        if (cover == null) {
                            // Children without a cover container, such as the header, are skipped.
                            continue;
                        }
                        if (cover.getVisibility() == View.VISIBLE) {
                            ImageView image = (ImageView) view.findViewById(R.id.cover_img);
                            if (image != null) {
                                animateImg(cover, image);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (getActivity() == null || getActivity().isFinishing()) {
                    if (recyclerView != null) {
                        recyclerView.removeOnScrollListener(this);
                    }
                    return;
                }
                Context context = getActivity().getApplicationContext();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (Glide.with(context).isPaused()) {
                        Glide.with(context).resumeRequests();
                    }
                }
            }
        });
        // The first load starts here only when hosted by UserDetailActivity. The viewer's own
        // profile starts from the cache chain, while another user's profile goes straight to the
        // network.
        if (getActivity() instanceof UserDetailActivity) {
            if (isSelf) {
                getDBUserInfo();
            } else {
                getUserInfo();
            }
        }


    }

    /**
     * Builds the dialogs and routes their item clicks to onClick. The share dialog and delete
     * confirmation exist only for the viewer's own profile, while the menu dialog is built in both
     * cases.
     */
    private void initDialog() {
        //分享
        if (isSelf) {
            share = new SelfShareDialog(getContext());
            share.setShowPri(false);
            share.setOnItemClickListener(this);
            confirmDialog = DialogUtil.getConfirmDialog(getActivity());
            confirmDialog.setContent("确定删除文章？");
            confirmDialog.setPositiveButton("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // Deletes the article id that onClick stored just before showing this dialog.
                    HttpUtils.getInstance().post(new DeleteArticleRequest(UserDetailFragment.this, deleteArticleId));
                }
            });
            confirmDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
        dialog = new MenuDialog(getContext());
        dialog.setOnItemClickListener(this);
    }

    /**
     * First step of the cached load, skipped once a profile is loaded. It reads the JSON cached
     * under the same URL that GetUserInfoRequest stores, sets data, and resets the list to just
     * the header row.
     */
    public void getDBUserInfo() {
        if (data != null) {
            return;
        }
        GetDBCacheRequest request = new GetDBCacheRequest("/zi/user/personal_user") {
            @Override
            protected void onSuccess(DBCache result) {
                try {
                    if (result == null) {
                        return;
                    } else {
                        try {
                            UserInfoResponse response = JsonParser.GSON.fromJson(result.content, UserInfoResponse.class);
                            data = response.data;
                            getData().clear();
                            ItemArticleWrapper headerWrapper = new ItemArticleWrapper();
                            headerWrapper.type = 240;
                            getData().add(headerWrapper);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    // getDBData runs from finally, and from onError below, so a missing or
                    // unparsable cache entry still lets the chain go on to the cached rows and the
                    // network.
                    getDBData();
                }
            }

            @Override
            protected void onError(String error) {
                getDBData();
            }
        };
        DBUtils.getInstance().post(request);
    }

    /**
     * Second cached step. It reads the JSON that GetArticlesRequest stores for the viewer's own
     * profile, and appends to the rows that getDBUserInfo left: the publications block and then
     * the articles.
     */
    private void getDBData() {
        GetDBCacheRequest request = new GetDBCacheRequest("/zi/user/personal_creation_self_v2") {
            @Override
            protected void onSuccess(DBCache result) {
                try {
                    if (result == null) {
                        return;
                    }
                    try {
                        UserCenterArticlesResponse response = JsonParser.GSON.fromJson(result.content, UserCenterArticlesResponse.class);
                        if (response == null || response.data == null) {
                            return;
                        }
                        if (response != null && response.data != null) {
                            if (response.data.publication != null && response.data.publication.rows != null && response.data.publication.rows.size() > 0) {
                                ItemArticleWrapper publicationTitle = new ItemArticleWrapper();
                                publicationTitle.type = 246;
                                addData(publicationTitle);
                                for (int i = 0, size = response.data.publication.rows.size(); i < size; i++) {
                                    ItemArticleWrapper wrapper = new ItemArticleWrapper();
                                    wrapper.publication = response.data.publication.rows.get(i);
                                    wrapper.type = 245;
                                    addData(wrapper);
                                }
                            } else if (user != null && user.isPublication == 1 && isSelf) {
                                ItemArticleWrapper headerWrapper = new ItemArticleWrapper();
                                headerWrapper.type = 247;
                                addData(headerWrapper);
                            }
                            if (response.data.article != null) {
                                totalArticle = response.data.article.total;
                                if (response.data.article.rows != null) {
                                    for (int i = 0, size = response.data.article.rows.size(); i < size; i++) {
                                        ItemArticleWrapper wrapper = new ItemArticleWrapper();
                                        wrapper.article = response.data.article.rows.get(i);
                                        addData(wrapper);
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // The network step runs from finally and from onError, so it follows whatever
                    // the cache gave.
                    getUserInfo();
                }
            }

            @Override
            protected void onError(String error) {
                getUserInfo();
            }
        };
        DBUtils.getInstance().post(request);
    }

    /**
     * Starts the network chain: the profile request, then getArticles, which goes on to doRequest.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().post(new GetUserInfoRequest(this));
    }

    /**
     * Requests the article page given by pageNum; GetArticlesRequest reads pageNum when it is
     * built.
     */
    private void doRequest() {
        HttpUtils.getInstance().post(new GetArticlesRequest(this));
    }

    // Shifts the cover image vertically according to the cover's position on screen
    private void animateImg(View cover, ImageView imageView) {
        // The offset needs the SizeHolder written in bindItem; the method returns if it is
        // missing, if a size is 0, or if the image is too wide (rate 2 or more).
        if (imageView == null || cover == null) {
            return;
        }
        SizeHolder holder = (SizeHolder) imageView.getTag();
        if (holder == null) {
            return;
        }
        if (holder.width == 0 || holder.height == 0) {
            return;
        }
        float rate = holder.rate;
        if (rate >= 2f) {
            return;
        }
        // For square or tall images (rate at most 1) the shift range uses the stored width rather
        // than the scaled height.
        float halfScreen = Utils.getScreenHeight() / 2;
        float imgHeight = holder.height;
        if (rate <= 1f) {
            imgHeight = holder.width;
        }
        int[] location = new int[2];
        cover.getLocationOnScreen(location);
        // When the on-screen y comes back as 0, the top of the cover's visible global rectangle is
        // used instead.
        if (location[1] == 0) {
            Rect rect = new Rect();
            cover.getGlobalVisibleRect(rect);
            location[1] = rect.top;
        }
        // The offset grows with the cover's distance down the screen. E.g. screen height 1920
        // (halfScreen 960), viewHeight 495, imgHeight 660, cover top 465: (465 + 247) / 960 x (660
        // - 495) / 2 is about 0.742 x 82.5, about 61, so the image is moved up 61 px.
        int offset = -(int) ((location[1] + viewHeight / 2) / halfScreen * ((imgHeight - viewHeight) / 2f));
        Matrix matrix = imageView.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        // Index 5 of a 3x3 android.graphics.Matrix is the Y translation; only that entry is
        // replaced, and scale and X translation are kept.
        values[5] = offset;
        matrix.setValues(values);
        imageView.setImageMatrix(matrix);
        imageView.invalidate();
    }

    /**
     * Full refresh: paging is turned back on, the page reset to 0, and the chain restarted from
     * the profile request so that page 0 rebuilds the list.
     */
    @Override
    protected void onPullDown() {
        setPullUpEnabled(true);
        pageNum = 0;
        getUserInfo();
    }

    @Override
    protected void onPullUp() {
        // With at most the header row present there is nothing to page after, so a full refresh is
        // done instead.
        if (getData().size() <= 1) {
            onPullDown();
            return;
        }
        pageNum++;
        doRequest();
    }

    private static class ArticleHolder extends BlfViewHolder {
        private TextView title, content, date, favorite, message;
        private ImageView favoriteImg;
        private View cover, loadingImg;
        private TextView readersCount;
        private ImageView imageView;

        public ArticleHolder(View itemView, BaseListFragment mainObject) {
            super(itemView, mainObject);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);
            message = itemView.findViewById(R.id.message);
            favorite = itemView.findViewById(R.id.favorite);
            favoriteImg = itemView.findViewById(R.id.favorite_img);
            readersCount = itemView.findViewById(R.id.readers_count);
            cover = itemView.findViewById(R.id.cover_container);
            imageView = itemView.findViewById(R.id.cover_img);
            loadingImg = itemView.findViewById(R.id.loading_img);
        }

    }

    private static class EmptyHolder extends BlfViewHolder {
        private View imageView;
        private View beginCreation;

        public EmptyHolder(View itemView, BaseListFragment mainObject) {
            super(itemView, mainObject);
            beginCreation = itemView.findViewById(R.id.begin_creation);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

    private static class HeaderHolder extends BlfViewHolder {
        private TextView readers, followers, articles, favoriters, sign, order;
        private ImageView headImg;

        public HeaderHolder(View itemView, BaseListFragment mainObject) {
            super(itemView, mainObject);
            readers = itemView.findViewById(R.id.readers);
            followers = itemView.findViewById(R.id.followers);
            articles = itemView.findViewById(R.id.articles);
            favoriters = itemView.findViewById(R.id.favoriters);
            headImg = itemView.findViewById(R.id.head_img);
            sign = itemView.findViewById(R.id.sign);
            order = itemView.findViewById(R.id.order);
        }
    }

    /**
     * The new follow state is broadcast as UserConcernChangedEvent and stored in data. The button
     * is redrawn only if the header is the first visible row; otherwise bindHeader draws it on the
     * next bind.
     */
    @Override
    public void onAddConcernSuccess(String userId, AddConcernResponse response) {
        EventBus.getDefault().post(new UserConcernChangedEvent(userId, response.data.isFavorite));
        data.isFavorite = response.data.isFavorite;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                changeConcernStatus(getLayoutManager().getChildAt(0));
            }
        }
    }

    /**
     * On failure data.isFavorite is unchanged, so resetting the button restores its previous text
     * and ends the spinner.
     */
    @Override
    public void onAddConcernError(String errorMessage, String param) {
        if (((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            changeConcernStatus(getRecyclerView().getChildAt(0));
        }
    }

    @Override
    public void onAddFavoriteSuccess(String articleId, int position, View v, AddFavoriteResponse response) {
        // The list may have changed since the request was sent, so the article is found by its id.
        Article article = null;
        for (ItemArticleWrapper data : getData()) {
            if (data != null && data.article != null && data.article.articleId.equals(articleId)) {
                article = data.article;
                break;
            }
        }
        if (article == null) {
            return;
        }
        // The row's model is updated in place, then FavoriteChangeEvent is posted; this fragment's
        // own handler for that event redraws the visible row.
        article.favoriteCount = response.data.favoriteCount;
        article.isFavorite = response.data.isFavorite;
        EventBus.getDefault().post(new FavoriteChangeEvent(article));
    }

    @Override
    public void onAddFavoriteError(String errorMessage) {
        ToastUtils.showShort(errorMessage);
    }

    /**
     * Removal of the row happens in this class's DeleteArticleEvent handler, which also catches
     * deletes made elsewhere.
     */
    @Override
    public void onArticleDeleteSuccess(String articleId) {
        EventBus.getDefault().post(new DeleteArticleEvent(articleId));
    }

    /**
     * Removes the first article row whose id matches, skipping index 0, the header, and animates
     * the removal with notifyItemRemoved.
     */
    @Subscribe
    public void onEvent(DeleteArticleEvent event) {
        String articleId = event.articleId;
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        for(int i = 0;i < getData().size();i++) {
            if(i != 0) {
                ItemArticleWrapper t = getData().get(i);
                if(t != null) {
                    Article article = t.article;
                    if(article != null) {
                        if(article.articleId.equals(articleId)) {
                            getData().remove(i);
                            notifyItemRemoved(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the first publication row with the matching id. The publications title row is left
     * in place.
     */
    @Subscribe
    public void onEvent(PublicationDeletedEvent event) {
        for(int i = 0, size = getData().size();i < size;i++) {
            ItemArticleWrapper e = getData().get(i);
            if(e != null) {
                if (e.type != 0 && e.type == 245) {
                    if (e.publication != null && !TextUtils.isEmpty(e.publication.publicationId) && e.publication.publicationId.equals(event.id)) {
                        getData().remove(i);
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Marks the local user as verified. On the viewer's own page inside LightHomeActivity, and
     * only while visible, it opens the publication editor.
     */
    @Subscribe
    public void onEvent(RealNameSuccessEvent event) {
        user.isReal = 1;
        //进入字刊编辑界面
        if (isSelf && getActivity() instanceof LightHomeActivity && isVisible()) {
            CreatePublicationActivity.startActivity(getActivity(), null, true, 61681);
        }
    }

    /**
     * A change of type 0 reloads the whole page; otherwise the matching publication row is
     * replaced and rebound.
     */
    @Subscribe
    public void onEvent(PublicationChangeEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 0) {
            onPullDown();
            return;
        }
        PublicationEntity entity = event.publication;
        if (entity == null) {
            return;
        }
        for(int i = 0, size = getData().size();i < size;i++) {
            ItemArticleWrapper e = getData().get(i);
            if(e != null) {
                if (e.type != 0 && e.type == 245) {
                    if (e.publication != null && !TextUtils.isEmpty(e.publication.publicationId) && e.publication.publicationId.equals(entity.publicationId)) {
                        e.publication = entity;
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onArticleDeleteError(String errorMessage) {
        ToastUtils.showShort(errorMessage);
    }

    /**
     * 私有
     *
     * @param articleId
     * @param isPrivate
     */
    @Override
    public void onArticlePrivateSuccess(String articleId, boolean isPrivate) {
        // The row's label is updated by this class's ArticlePrivateEvent handler.
        EventBus.getDefault().post(new ArticlePrivateEvent(articleId, isPrivate));
    }

    @Override
    public void onArticlePrivateError(String errorMessage) {
        ToastUtils.showShort(errorMessage);
    }

    /**
     * Filled with three entries in initViews; menuList.clear() runs first, so repeated initViews
     * calls do not duplicate them.
     */
    private ArrayList<MenuEntity> menuList = new ArrayList<>(3);

    /**
     * Runs the menu and share dialog actions against the row stored in selectedPosition by the
     * "more" tap. Every action except delete and save needs only a non-null article.
     */
    @Override
    public void onClick(View view) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Context cxt = getActivity().getApplicationContext();
        int id = view.getId();
        ItemArticleWrapper data = getData().get(selectedPosition);
        if (data == null) {
            return;
        }

        Article article = data.article;
        switch (id) {
            case R.id.save:
                if (Utils.isUserLogined()) {
                    if (article == null) {
                        return;
                    }
                    // Toggles the like for the stored row, passing selectedView as the view for
                    // the callback.
                    HttpUtils.getInstance().post(new AddFavoriteRequest(this, article.articleId, article.isFavorite == 0, selectedPosition, selectedView));
                } else {
                    LogInActivity.startActivity(getActivity());
                }
                break;
            case R.id.comment:
                if (article == null) {
                    return;
                }
                AddCommentActivity.startActivity(getActivity(), article);
                break;
            case R.id.share:
                if (article == null) {
                    return;
                }
                // The same share text is logged through GAUtils and sent as EXTRA_TEXT: the title
                // in corner brackets, the author's nickname and the article's linkCopy, shown in a
                // system chooser.
                GAUtils.onShare("#字里行间 「" + article.title + "」作者：" + article.nickname + ". " + article.linkCopy, 10);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "字里行间");
                intent.putExtra(Intent.EXTRA_TEXT, "#字里行间 「" + article.title + "」作者：" + article.nickname + ". " + article.linkCopy);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "share"));
                break;
            case R.id.edit_container:
                if (null == article) {
                    return;
                }
                GAUtils.onEvent("content", "edit", article.articleId, 0L, false);
                ModelActivity.startActivity(getActivity(), article);
                break;
            case R.id.delete_container:
                // Deleting is allowed only on the viewer's own profile. The id is stored first
                // because the confirm button reads deleteArticleId when tapped.
                if (null == article || !isSelf || confirmDialog == null) {
                    return;
                }
                deleteArticleId = article.articleId;
                confirmDialog.show();
                break;
            case R.id.weibo:
                if (article == null) {
                    return;
                }
                // The share image is the first non-empty of coverUrl, illustration and headImgUrl.
                // With none, a text-only Weibo share is sent with a null image; otherwise the
                // bitmap is loaded into GlideArticleShareLis.
                String cover = article.coverUrl;
                if (TextUtils.isEmpty(cover)) {
                    cover = article.illustration;
                }
                if (TextUtils.isEmpty(cover)) {
                    cover = article.headImgUrl;
                }
                if (TextUtils.isEmpty(cover)) {
                    WeiboHelper.getInstance().shareToWeibo(getActivity(), null, "「" + article.title + "」作者： " + article.nickname + " （分享自 @字里行间 ） ", article.title, article.desc, article.detailUrl);
                    return;
                }
                cover = Utils.getTempImgUrl(cover);
                lis = new GlideArticleShareLis(getActivity(), article, screenWidth, screenWidth);
                Glide.with(cxt).load(cover).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
                break;
            case R.id.wechat:
                if (article == null) {
                    return;
                }
                // Same image fallback as the Weibo case; with no image the WeChat share goes out
                // with a null thumbnail.
                cover = article.coverUrl;
                if (TextUtils.isEmpty(cover)) {
                    cover = article.illustration;
                }
                if (TextUtils.isEmpty(cover)) {
                    cover = article.headImgUrl;
                }
                if (TextUtils.isEmpty(cover)) {
                    WeChatHelper.shareToWeChat(article.shareUrl, article.title, article.desc,
                            WeChatHelper.TYPE.TYPE_WECHAT, null);
                    return;
                }
                cover = Utils.getTempImgUrl(cover);
                lis = new GlideArticleShareLis(getActivity(), article, screenWidth, screenWidth, WeChatHelper.TYPE.TYPE_WECHAT);
                Glide.with(cxt).load(cover).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
                break;
            case R.id.wechat_moment:
                if (article == null) {
                    return;
                }
                // Same as the WeChat case, but with the moments share type.
                cover = article.coverUrl;
                if (TextUtils.isEmpty(cover)) {
                    cover = article.illustration;
                }
                if (TextUtils.isEmpty(cover)) {
                    cover = article.headImgUrl;
                }
                if (TextUtils.isEmpty(cover)) {
                    WeChatHelper.shareToWeChat(article.shareUrl, article.title, article.desc,
                            WeChatHelper.TYPE.TYPE_MOMENT, null);
                    return;
                }
                cover = Utils.getTempImgUrl(cover);
                lis = new GlideArticleShareLis(getActivity(), article, screenWidth, screenWidth, WeChatHelper.TYPE.TYPE_MOMENT);
                Glide.with(cxt).load(cover).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
                break;
            case R.id.private_container:
                if (article == null) {
                    return;
                }
                // condition 0 (public) asks for private, and any other value asks for public
                // again.
                HttpUtils.getInstance().post(new ArticlePrivateRequest(this, article.articleId, article.condition == 0 ? true : false));
                break;
        }
    }

    /**
     * Holds the share target last handed to Glide.
     */
    private GlideArticleShareLis lis;

    public UserInfoResponse.Content getUserDetailInfo() {
        return data;
    }

    /**
     * Profile changes reload through getUserInfo, which then requests the article page given by
     * the current pageNum.
     */
    @Subscribe
    public void onEvent(UserInfoChangedEvent event) {
        getUserInfo();
    }

    @Subscribe
    public void onEvent(NewArticlePublished newArticle) {
        getUserInfo();
    }

    /**
     * Finds the matching article row after the header, copies the like state and count into it,
     * and updates the visible view directly. The adapter position is turned into a child index by
     * subtracting the first visible position, e.g. position 5 with first visible 3 gives child 2.
     * Rows above the first visible one are left for the next bind.
     */
    @Subscribe
    public void onEvent(FavoriteChangeEvent event) {
        Article article0 = event.article;
        Article article2 = null;
        int j = 0;
        for (int s = 0, size = getData().size(); s < size; s++) {
            if (s != 0) {
                ItemArticleWrapper m = getData().get(s);
                if (m != null) {
                    article2 = m.article;
                    if (article2 != null) {
                        if (article2.articleId.equals(article0.articleId)) {
                            article2.isFavorite = article0.isFavorite;
                            article2.favoriteCount = article0.favoriteCount;
                            j = s;
                            break;
                        }
                    }
                }
            }
        }
        if (article2 == null || j == 0) {
            return;
        }

        int k = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (j >= k) {
            j = j - k;
        } else {
            return;
        }

        View exitView = getRecyclerView().getChildAt(j);
        if (exitView != null) {
            TextView favorite = exitView.findViewById(R.id.favorite);
            if (favorite != null) {
                // Here a favorite count of 0 shows as blank text.
                favorite.setText(article2.favoriteCount == 0 ? "" : Utils.getCount(article2.favoriteCount));
            }
            ImageView favoriteImg = exitView.findViewById(R.id.favorite_img);
            if (favoriteImg != null) {
                if (article2.isFavorite == 1) {
                    favoriteImg.setImageDrawable(getResources().getDrawable(R.drawable.svg_light_heart_red));
                } else {
                    favoriteImg.setImageDrawable(getResources().getDrawable(R.drawable.svg_light_heart_gray));
                }
            }
        }
    }

    /**
     * Lowers the matching article's comment count by one and redraws its visible count, using the
     * same position-to-child conversion as the favorite handler.
     */
    @Subscribe
    public void onEvent(DeleteCommentSuccessEvent event) {
        Article article0 = event.article;
        Article article2 = null;
        int j = 0;
        for (int s = 0, size = getData().size(); s < size; s++) {
            if (s != 0) {
                ItemArticleWrapper m = getData().get(s);
                if (m != null) {
                    article2 = m.article;
                    if (article2 != null) {
                        if (article2.articleId.equals(article0.articleId)) {
                            article2.commentCount--;
                            j = s;
                            break;
                        }
                    }
                }
            }
        }
        if (article2 == null || j == 0) {
            return;
        }

        int k = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (j >= k) {
            j = j - k;
        } else {
            return;
        }

        View exitView = getRecyclerView().getChildAt(j);
        if (exitView != null) {
            TextView message = exitView.findViewById(R.id.message);
            if (message != null) {
                message.setText(article2.commentCount == 0 ? "" : Utils.getCount(article2.commentCount));
            }
        }
    }

    /**
     * Copies the comment count from the event's article into the matching row, then redraws its
     * visible count.
     */
    @Subscribe
    public void onEvent(AddCommentSuccessEvent event) {
        Article article0 = event.article;
        Article article2 = null;
        int j = 0;
        for (int s = 0, size = getData().size(); s < size; s++) {
            if (s != 0) {
                ItemArticleWrapper m = getData().get(s);
                if (m != null) {
                    article2 = m.article;
                    if (article2 != null) {
                        if (article2.articleId.equals(article0.articleId)) {
                            article2.commentCount = article0.commentCount;
                            j = s;
                            break;
                        }
                    }
                }
            }
        }
        if (article2 == null || j == 0) {
            return;
        }

        int k = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (j >= k) {
            j = j - k;
        } else {
            return;
        }

        View exitView = getRecyclerView().getChildAt(j);
        if (exitView != null) {
            TextView message = exitView.findViewById(R.id.message);
            if (message != null) {
                message.setText(article2.commentCount == 0 ? "" : Utils.getCount(article2.commentCount));
            }
        }
    }

    /**
     * Sets condition to 1 for private or 0 for public on the matching row, then restyles its
     * visible readers label the way bindItem does.
     */
    @Subscribe
    public void onEvent(ArticlePrivateEvent event) {
        Article article2 = null;
        int j = 0;
        for (int s = 0, size = getData().size(); s < size; s++) {
            if (s != 0) {
                ItemArticleWrapper m = getData().get(s);
                if (m != null) {
                    article2 = m.article;
                    if (article2 != null) {
                        if (article2.articleId.equals(event.articleId)) {
                            article2.condition = event.isPrivate ? 1 : 0;
                            j = s;
                            break;
                        }
                    }
                }
            }
        }
        if (article2 == null) {
            return;
        }

        int k = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (j >= k) {
            j = j - k;
        }

        View exitView = getRecyclerView().getChildAt(j);
        if (exitView != null) {
            TextView readersCount = exitView.findViewById(R.id.readers_count);
            if (readersCount != null) {
                if (event.isPrivate) {
                    readersCount.setBackgroundResource(R.drawable.shape_round_corner_bg_gray);
                    readersCount.setTextColor(getResources().getColor(R.color.white));
                    readersCount.setText("私有");
                } else {
                    readersCount.setBackgroundResource(0);
                    readersCount.setText(article2.readCount == 0 ? "" : Utils.getCount(article2.readCount) + " 阅读");
                    readersCount.setTextColor(getResources().getColor(R.color.color_D0D3D9));
                }
            }
        }
    }

    /**
     * Date format for publication cards, used by bindPublication.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");


    /**
     * Menu for other users' articles, built in initDialog for every profile.
     */
    private MenuDialog dialog;
    /**
     * Article id waiting for confirmation in confirmDialog.
     */
    private String deleteArticleId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration in onCreate pairs with unregistering in onDestroy, so the @Subscribe
        // handlers run only during the fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismisses any dialog still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (share != null && share.isShowing()) {
            share.dismiss();
        }

    }

    /**
     * Holder class per row type, matching the layouts in getItemViewId; the default is the article
     * card.
     */
    @Override
    protected BlfViewHolder getViewHolder(View itemView, int itemType) {
        switch (itemType) {
            case 240:
                return new HeaderHolder(itemView, this);
            case 241:
                return new EmptyHolder(itemView, this);
            case 245:
                return new PublicationHolder(itemView, this);
            case 246:
                return new PubTitleHolder(itemView, this);
            case 247:
                return new PublicationEmptyHolder(itemView, this);
            default:
                return new ArticleHolder(itemView, this);
        }
    }

    private static class PublicationHolder extends BlfViewHolder {
        public TextView tips;
        public ImageView imageView;
        public View cover;
        public TextView date;
        public TextView title;
        public TextView userCount;
        public TextView tag;
        public TextView articleCount;

        public PublicationHolder(View view, BaseListFragment mainObject) {
            super(view, mainObject);
            imageView = view.findViewById(R.id.image_view);
            title = view.findViewById(R.id.title);
            userCount = view.findViewById(R.id.user_count);
            articleCount = view.findViewById(R.id.article_count);
            date = view.findViewById(R.id.date);
            tag = view.findViewById(R.id.tag);
            cover = view.findViewById(R.id.cover);
            tips = view.findViewById(R.id.tips);
        }
    }

    private static class PubTitleHolder extends BlfViewHolder {
        public TextView title;
        public TextView createPublication;

        public PubTitleHolder(View view, BaseListFragment mainObject) {
            super(view, mainObject);
            createPublication = view.findViewById(R.id.create_publication);
            title = view.findViewById(R.id.text_view);
        }
    }

    private static class PublicationEmptyHolder extends BlfViewHolder {
        public PublicationEmptyHolder(View view, BaseListFragment mainObject) {
            super(view, mainObject);
        }
    }

    /**
     * Database task that writes the server's avatar, nickname and signature into the local user
     * record.
     */
    private static class UpdateDBUserInfoRequest extends BaseDBRequest<Boolean> {
        private UserInfoResponse.Content data;
        /**
         * A weak reference, so the queued task does not keep the fragment alive.
         */
        private WeakReference<UserDetailFragment> fragmentRef;

        public UpdateDBUserInfoRequest(UserDetailFragment fragment, UserInfoResponse.Content data) {
            this.data = data;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Compares the three fields and writes with insertOrReplace only when at least one
         * differs. It then gives the updated record to the fragment if it still exists. The return
         * value tells whether anything changed.
         */
        @Override
        protected Boolean init() {
            if (data == null || data.personal == null) {
                return false;
            }
            User user = DBUtils.getInstance().getUser();
            boolean isChanged = false;
            if (!Utils.isEqual(user.getHeadImgUrl(), data.personal.headImgUrl)) {
                user.setHeadImgUrl(data.personal.headImgUrl);
                isChanged = true;
            }
            if (!Utils.isEqual(user.getNickname(), data.personal.nickname)) {
                user.setNickname(data.personal.nickname);
                isChanged = true;
            }

            if (!Utils.isEqual(user.sign, data.personal.sign)) {
                user.setSign(data.personal.sign);
                isChanged = true;
            }
            if (isChanged) {
                DBUtils.getInstance().getUserDao().insertOrReplace(user);
                WeakReference<UserDetailFragment> ref = fragmentRef;
                if (ref != null) {
                    if (ref.get() != null) {
                        ref.get().user = user;
                    }
                }
            }
            return isChanged;
        }

        @Override
        protected void onSuccess(Boolean result) {

        }

        @Override
        protected void onError(String error) {

        }
    }

    /**
     * Profile request sending the viewer's id, the shown profile id, a millisecond timestamp and
     * the stored token.
     */
    private static class GetUserInfoRequest extends BaseRequest<UserDetailFragment, UserInfoResponse> {
        public GetUserInfoRequest(UserDetailFragment mainObject) {
            super(mainObject);
            putParam("customerId", getMainObject().userId);
            putParam("otherId", getMainObject().otherUserId);
            putParam("timestamp", String.valueOf(System.currentTimeMillis()));
            putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));
        }

        @Override
        protected void onSuccess(UserInfoResponse result) {
            // Only the viewer's own profile is cached, under this request's URL, which is the key
            // getDBUserInfo reads.
            if (getMainObject().isSelf) {
                DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(), getStringResponse()));
            }
            getMainObject().getArticles(result.data);
        }

        /**
         * Errors still call getArticles with null, so the article list loads and the old data is
         * kept.
         */
        @Override
        protected void onError(String error) {
            getMainObject().getArticles(null);
        }

        @Override
        protected void onCodeError(UserInfoResponse result) {
            getMainObject().getArticles(null);
            ToastUtils.showError(result.desc);
        }

        @Override
        protected Class<UserInfoResponse> getClazz() {
            return UserInfoResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/user/personal_user";
        }
    }

    /**
     * Stores a successful profile. For the viewer's own profile it also passes the profile to the
     * parent page and queues the local user update. The article request runs whether or not a
     * profile arrived.
     */
    private void getArticles(UserInfoResponse.Content data) {
        if (data != null) {
            this.data = data;
            if (isSelf) {
                if (getParentFragment() instanceof LightMePageFragment) {
                    ((LightMePageFragment) getParentFragment()).setData(data);
                }
                DBUtils.getInstance().post(new UpdateDBUserInfoRequest(this, data));
            }
        }
        doRequest();
    }

    /**
     * Article page request asking for 10 rows of the current pageNum.
     */
    private static class GetArticlesRequest extends BaseRequest<UserDetailFragment, UserCenterArticlesResponse> {
        public GetArticlesRequest(UserDetailFragment mainObject) {
            super(mainObject);
            putParam("customerId", getMainObject().userId);
            putParam("otherId", getMainObject().otherUserId);
            putParam("pageSize", "10");
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
        }

        @Override
        protected void onSuccess(UserCenterArticlesResponse result) {
            // The pull indicator is finished before any checks, so an empty response does not
            // leave it spinning.
            getMainObject().pullDone();
            if (result == null || result.data == null) {
                return;
            }

            // Page 0 rebuilds the list from scratch in this order: header row, the publications
            // block or the empty publication row, then articles. The viewer's own response is
            // cached under getUrl for getDBData.
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
                ItemArticleWrapper headerWrapper = new ItemArticleWrapper();
                headerWrapper.type = 240;
                getMainObject().getData().add(headerWrapper);
                if (getMainObject().isSelf) {
                    DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(), getStringResponse()));
                }
                if (result.data.publication != null && result.data.publication.rows != null && result.data.publication.rows.size() > 0) {
                    ItemArticleWrapper publicationTitle = new ItemArticleWrapper();
                    publicationTitle.type = 246;
                    getMainObject().addData(publicationTitle);
                    for (int i = 0, size = result.data.publication.rows.size(); i < size; i++) {
                        ItemArticleWrapper wrapper = new ItemArticleWrapper();
                        wrapper.publication = result.data.publication.rows.get(i);
                        wrapper.type = 245;
                        getMainObject().addData(wrapper);
                    }
                } else if (getMainObject().user != null && getMainObject().user.isPublication == 1 && getMainObject().isSelf) {
                    ItemArticleWrapper headerWrapper2 = new ItemArticleWrapper();
                    headerWrapper2.type = 247;
                    getMainObject().addData(headerWrapper2);
                }
            }
            if (result.data.article != null && result.data.article.rows != null) {
                getMainObject().totalArticle = result.data.article.total;
                // Paging stops when this page is the last one, e.g. pageNum 2 with totalPage 3
                // gives 3 >= 3, which disables pull-up.
                if (getMainObject().pageNum + 1 >= result.data.article.totalPage) {
                    getMainObject().setPullUpEnabled(false);
                }
                if (result.data.article.rows != null && result.data.article.rows.size() > 0) {
                    for (int i = 0; i < result.data.article.rows.size(); i++) {
                        ItemArticleWrapper wrapper = new ItemArticleWrapper();
                        wrapper.article = result.data.article.rows.get(i);
                        getMainObject().addData(wrapper);
                    }
                } else {
                    // An empty first page adds the empty-state row, but only after a profile has
                    // loaded, so the header has something to show above it.
                    if (getMainObject().data != null && getMainObject().pageNum == 0) {
                        ItemArticleWrapper wrapper = new ItemArticleWrapper();
                        wrapper.type = 241;
                        getMainObject().addData(wrapper);
                    }
                }
            }
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String error) {
            // The page is rolled back so that the next pull-up requests the page that failed.
            getMainObject().pullDone();
            if (getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(UserCenterArticlesResponse result) {
            getMainObject().pullDone();
            if (getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
            ToastUtils.showError(result.desc);
        }

        @Override
        protected Class<UserCenterArticlesResponse> getClazz() {
            return UserCenterArticlesResponse.class;
        }

        @Override
        public String getUrl() {
            // The viewer's own profile uses a separate endpoint, and its URL doubles as the cache
            // key that getDBData reads.
            return getMainObject().isSelf ? "/zi/user/personal_creation_self_v2" : "/zi/user/personal_creation_new_v2";
        }
    }
}
