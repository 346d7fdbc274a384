/*
 * Shows one topic's detail screen: a collapsing app bar with a cover image and a title whose look
 * follows the scroll offset, plus a share dialog. init resolves the topic id from the intent,
 * sizes the header views and installs the offset listener. Later TopicDetailFragment calls
 * initData with the fetched content, which enables sharing, starts the cover load and sets both
 * titles. Until data is set, share clicks do nothing. Bitmap loads go through two Glide targets
 * that hold the activity through a SoftReference.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.CommonBaseActivity;
import com.calmevel.zilihj.component.light.commen.ArticleDetailShareDialog;
import com.calmevel.zilihj.responseentity.TopicDetailResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import java.lang.ref.SoftReference;

public class TopicDetailActivity extends CommonBaseActivity implements View.OnClickListener {

    private ImageView back;
    private ImageView share;
    private ImageView cover;
    private View space;
    private TextView title;
    private TextView scrollTitle;
    private CollapsingToolbarLayout collapsingLayout;
    private AppBarLayout appBarLayout;
    private TopicDetailResponse.Content data;
    private String id;

    /**
     * Cover height as a fraction of screen width; for example, a 1080px-wide screen gives
     * imgHeight (int)(1080 * 0.43) = 464.
     */
    private float rate = 0.43f;
    private int imgHeight = (int) (Utils.getScreenWidth() * rate);
    private int statBarHeight = Utils.getStatusBarHeight();
    private int titleHeight = Utils.dip2px(55);
    /**
     * Collapsed header height, the status bar plus the 55dp title bar; it is used as the spacer
     * height and in the title-swap threshold.
     */
    private int minHeight = statBarHeight + titleHeight;
    private int screenWidth = Utils.getScreenWidth();
    /**
     * Dead zone in pixels at each end of the scroll range, used when computing the fade fraction.
     */
    int offset = Utils.dip2px(10);

    /**
     * Ends of the title and icon color blend: white while expanded, blending toward colorBlack as
     * the bar collapses.
     */
    private int colorWhite;
    private int colorBlack;

    private ArticleDetailShareDialog shareDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Calls setRequestedOrientation only when some other orientation is requested.
        int requestedOrientation = getRequestedOrientation();
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Utils.dealStatusBarWithDifferentBrand(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        init();
    }

    private void init() {
        colorWhite = 0xFFFFFFFF;
        colorBlack = getResources().getColor(R.color.color_272D2F);

        // Resolves the topic id in priority order: the topic_id extra, then the URI's id query
        // parameter, then the last path segment, so a path ending in /special/123 yields 123. If
        // none of these apply, id stays null; here it is only used in the analytics screen path.
        Intent intent = getIntent();
        if (null != intent) {
            id = intent.getStringExtra("topic_id");
            if (TextUtils.isEmpty(id)) {
                Uri uri = intent.getData();
                if (null != uri) {
                    id = uri.getQueryParameter("id");
                    if (TextUtils.isEmpty(id)) {
                        id = uri.getPath();
                        if (!TextUtils.isEmpty(id)) {
                            int index = id.lastIndexOf("/");
                            if (index != -1) {
                                id = id.substring(index + 1, id.length());
                            }
                        }
                    }
                }
            }
        }

        // The dialog's items report their clicks to this activity's onClick, which does the actual
        // sharing.
        shareDialog = new ArticleDetailShareDialog(this);
        shareDialog.setOnItemClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share = (ImageView) findViewById(R.id.share);
        // Stays disabled until initData supplies content; the listener also checks data for the
        // same reason.
        share.setEnabled(false);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != data) {
                    shareDialog.show();
                    GAUtils.onScreen("/specials/" + id + "/share");
                }
            }
        });

        cover = (ImageView) findViewById(R.id.image_view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
        // Sets the cover height from imgHeight, overriding the height the layout gives it.
        params.height = imgHeight;
        cover.setLayoutParams(params);

        collapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        // The minimum height lets the collapsing layout stop at the title bar height.
        collapsingLayout.setMinimumHeight(titleHeight);
        //CollapsingToolBarLayout
        space = findViewById(R.id.space);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) space.getLayoutParams();
        // The spacer spans the status bar plus the title bar; the offset listener fades it in
        // through its alpha.
        p.height = minHeight;
        space.setLayoutParams(p);

        //Toolbar
        View container = findViewById(R.id.navi_head_container);
        ViewGroup.MarginLayoutParams p1 = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // Pushes the toolbar container down by the status bar height.
        p1.topMargin = statBarHeight;
        container.setLayoutParams(p1);

        //工具栏 滑动
        scrollTitle = (TextView) findViewById(R.id.scroll_text_view);
        ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) scrollTitle.getLayoutParams();
        // Gives the scrolling title the same height as the cover, so it spans the whole image.
        p2.height = imgHeight;
        scrollTitle.setLayoutParams(p2);

        title = (TextView) findViewById(R.id.title);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public synchronized void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float fraction;
                float totalRange = appBarLayout.getTotalScrollRange();
                // Threshold for swapping titles: once the bar has scrolled past mubuZeroOffset -
                // minHeight, the fixed title shows and the scrolling one hides. For example, with
                // imgHeight 464, titleHeight 165 and a status bar of 72, mubuZeroOffset = 82 + 232
                // = 314 and minHeight is 237, so the swap happens at 77px.
                int mubuZeroOffset = titleHeight / 2 + imgHeight / 2;
                if ((-verticalOffset) >= mubuZeroOffset - minHeight) {
                    // Visibility is set only when it differs, because this runs on every scroll
                    // step.
                    if (title.getVisibility() != View.VISIBLE) {
                        title.setVisibility(View.VISIBLE);
                    }
                    if (scrollTitle.getVisibility() != View.GONE) {
                        scrollTitle.setVisibility(View.GONE);
                    }
                } else {
                    if (title.getVisibility() != View.GONE) {
                        title.setVisibility(View.GONE);
                    }
                    if (scrollTitle.getVisibility() != View.VISIBLE) {
                        scrollTitle.setVisibility(View.VISIBLE);
                    }
                }
                int offsetY = Math.abs(verticalOffset);
                // The fraction is 0 within the first offset pixels and then grows linearly. With
                // offset 30 and totalRange 300 it is (165 - 30) / 240 = 0.5625 at 165px, reaches 1
                // at 270px, and is 1.125 at full collapse.
                if (offsetY > offset) {
                    fraction = (offsetY - offset) / (totalRange - offset * 2);
                } else {
                    fraction = 0;
                }
                if (null != space) {
                    space.setAlpha(fraction);
                }
                // One blended color drives both titles and the tints of the back and share icons.
                int temp = Utils.caculateColor(colorWhite, colorBlack, fraction);
                title.setTextColor(temp);
                scrollTitle.setTextColor(temp);

                try {
                    // The tint method is chosen by drawable class: compat vectors are always
                    // tinted, platform vectors only on API 21 and later, and other drawable types
                    // keep their tint. Any exception, such as from the share icon cast, leaves the
                    // tints as they are.
                    Drawable drawable = back.getDrawable();
                    if (drawable instanceof VectorDrawableCompat) {
                        ((VectorDrawableCompat) drawable).setTint(temp);
                        ((VectorDrawableCompat) share.getDrawable()).setTint(temp);
                    } else if (drawable instanceof VectorDrawable) {
                        // Below API 21 a platform VectorDrawable is left untinted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ((VectorDrawable) drawable).setTint(temp);
                            ((VectorDrawable) share.getDrawable()).setTint(temp);
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Target of the cover load, held in a field while the load runs; each initData call with a
     * cover replaces it.
     */
    private CoverLis coverLis;

    /**
     * Called by TopicDetailFragment once content arrives; null input leaves the screen unchanged
     * and sharing disabled. The cover URL is passed through Utils.getTempImgUrl and loaded at its
     * original size into CoverLis.
     */
    public void initData(TopicDetailResponse.Content data) {
        if (null == data) return;
        this.data = data;
        share.setEnabled(true);
        if (!TextUtils.isEmpty(data.topfile)) {
            String url = Utils.getTempImgUrl(data.topfile);
            coverLis = new CoverLis(this, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            Glide.with(this).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(coverLis);
        }
        this.scrollTitle.setText(data.name);
        this.title.setText(data.name);
    }

    /**
     * Target of the most recent share-image load; each image share replaces it.
     */
    private GlideShareLis lis;

    /**
     * Reached through the share dialog's item listener. Image shares first load the cover as a
     * screenWidth x screenWidth bitmap and share from GlideShareLis once it is ready; when there
     * is no cover URL they share text only, at once.
     */
    @Override
    public void onClick(View v) {
        if (null == data) return;
        Context context = getApplicationContext();
        String url = data.topfile;
        switch (v.getId()) {
            case R.id.share:
                if (null == data) return;
                GAUtils.onShare(data.linkCopy, 8);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "字里行间");
                sendIntent.putExtra(Intent.EXTRA_TEXT, data.linkCopy);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sendIntent, "share"));
                break;

            case R.id.weibo:
                if (TextUtils.isEmpty(url)) {
                    WeiboHelper.getInstance().shareToWeibo(this, null, "#" + data.name + "# " + data.memo + "(分享自 @字里行间) ", data.name, data.memo, data.detailUrl);
                } else {
                    url = Utils.getTempImgUrl(url);
                    lis = new GlideShareLis(this, data, null, screenWidth, screenWidth);
                    Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
                }
                break;
            case R.id.wechat_moment:
                if (TextUtils.isEmpty(url)) {
                    WeChatHelper.shareToWeChat(data.shareUrl, data.name, data.memo, WeChatHelper.TYPE.TYPE_MOMENT, null);
                } else {
                    url = Utils.getTempImgUrl(url);
                    lis = new GlideShareLis(this, data, WeChatHelper.TYPE.TYPE_MOMENT, screenWidth, screenWidth);
                    Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
                }
                break;
            case R.id.wechat:
                if (TextUtils.isEmpty(url)) {
                    WeChatHelper.shareToWeChat(data.shareUrl, data.name, data.memo, WeChatHelper.TYPE.TYPE_WECHAT, null);
                } else {
                    url = Utils.getTempImgUrl(url);
                    lis = new GlideShareLis(this, data, WeChatHelper.TYPE.TYPE_WECHAT, screenWidth, screenWidth);
                    Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
                }
                break;
            case R.id.copy:
                if (null == data) return;
                GAUtils.onShare(data.linkCopy, 8);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String copy = data.linkCopy;
                if (!TextUtils.isEmpty(copy)) {
                    // Keeps only the text from the last "http" onward, so a message ending in a
                    // link copies just the link. With no "http" the whole text is copied, and
                    // empty or null text is passed on as it is.
                    int index = copy.lastIndexOf("http");
                    if (index != -1) {
                        copy = copy.substring(index, copy.length());
                    }
                }
                clipboard.setText(copy);
                ToastUtils.showShort("已复制到粘贴板");
                break;
        }
    }

    /**
     * Share-image target: a null type means Weibo, otherwise the WeChat type picks chat or
     * moments. The activity is held softly, and the share is skipped if that reference has been
     * cleared.
     */
    private static class GlideShareLis extends SimpleTarget<Bitmap> {

        private SoftReference<Activity> sr;
        private WeChatHelper.TYPE type;
        private TopicDetailResponse.Content data;

        /**
         * Both size arguments go to SimpleTarget as the requested bitmap width and height.
         */
        public GlideShareLis(Activity context, TopicDetailResponse.Content data, WeChatHelper.TYPE type, int screenWidth, int screenWidth1) {
            super(screenWidth, screenWidth1);
            this.type = type;
            this.data = data;
            sr = new SoftReference<>(context);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (null != sr && null != sr.get()) {
                if (WeChatHelper.TYPE.TYPE_WECHAT == type) {
                    WeChatHelper.shareToWeChat(data.shareUrl, data.name, data.memo, WeChatHelper.TYPE.TYPE_WECHAT, resource);
                } else if (WeChatHelper.TYPE.TYPE_MOMENT == type) {
                    WeChatHelper.shareToWeChat(data.shareUrl, data.name, data.memo, WeChatHelper.TYPE.TYPE_MOMENT, resource);
                } else {
                    WeiboHelper.getInstance().shareToWeibo(sr.get(), resource, "#" + data.name + "# " + data.memo + "(分享自 @字里行间) ", data.name, data.memo, data.detailUrl);
                }
            }
        }
    }

    /**
     * Puts the loaded bitmap on the activity's cover view; it does nothing if the activity
     * reference has been cleared or the bitmap is null.
     */
    private static class CoverLis extends SimpleTarget<Bitmap> {

        private SoftReference<TopicDetailActivity> sr;

        public CoverLis(TopicDetailActivity context, int screenWidth, int screenWidth1) {
            super(screenWidth, screenWidth1);
            sr = new SoftReference<>(context);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (null != sr && null != sr.get()) {
                if (null != resource)
                    sr.get().cover.setImageBitmap(resource);
            }
        }
    }

    public void reset() {
    }

    /**
     * Entry point for in-app navigation; the id goes into the topic_id extra, which init and
     * TopicDetailFragment read first.
     */
    public static void startActivity(Activity context, String id) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic_id", id);
        context.startActivity(intent);
    }

}
