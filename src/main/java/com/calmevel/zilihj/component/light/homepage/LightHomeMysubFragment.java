/*
 * Shows a paged feed in a RecyclerView with four row kinds: article rows with a cover image, a
 * publication carousel, a horizontal row of authors and an update banner. On creation of the
 * views, the first page cached in the local database is turned into rows, and the network request
 * then follows. When the first page arrives from the network, the list is cleared, the raw
 * response is cached again and the rows are rebuilt, with the authors row placed at an index the
 * server gives. After each build, a database task checks for a downloaded newer APK and may insert
 * the update banner at the top. EventBus events either reload from page zero or patch counts on
 * the rows on screen. The shared pageNum counter is advanced by pull-up, reset by pull-down and
 * rolled back when a page request fails.
 */
package com.calmevel.zilihj.component.light.homepage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.commen.AddCommentActivity;
import com.calmevel.zilihj.component.light.commen.AddFavoriteListener;
import com.calmevel.zilihj.component.light.commen.AddFavoriteRequest;
import com.calmevel.zilihj.component.light.commen.NewAuthorsActivity;
import com.calmevel.zilihj.component.light.commen.SizeHolder;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.ui.ExcPublication;
import com.calmevel.zilihj.component.ui.HorizontalMoreUsers;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.event.AddCommentSuccessEvent;
import com.calmevel.zilihj.event.DeleteCommentSuccessEvent;
import com.calmevel.zilihj.event.FavoriteChangeEvent;
import com.calmevel.zilihj.event.PublicationChangeEvent;
import com.calmevel.zilihj.event.ShowUpdateChangedEvent;
import com.calmevel.zilihj.event.UserLoginEvent;
import com.calmevel.zilihj.event.UserLogoutEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.AddFavoriteResponse;
import com.calmevel.zilihj.responseentity.HomeMuSubsResponse;
import com.calmevel.zilihj.responseentity.SimpleUser;
import com.calmevel.zilihj.util.Config;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LightHomeMysubFragment extends BaseListFragment<ItemMySubsWrapper> implements AddFavoriteListener {

    /**
     * Used by placeImg as the height of a cover container. With a screen width of 1080 and
     * dip2px(30) returning 90, this is (1080 - 90) / 2 = 495 in integer arithmetic.
     */
    private int viewHeight = (Utils.getScreenWidth() - Utils.dip2px(30)) / 2; // 获取封面图容器高度
    /**
     * Glide decodes each cover to at most this size on both sides.
     */
    private int screenWidth = Utils.getScreenWidth();

    /**
     * Wrapper types for the three special rows. A wrapper whose type is none of these falls to the
     * default branches in this class and is treated as an article row. These constants must stay
     * in step across getItemViewType, getViewHolder, onBind, getItemViewId and onItemClick.
     */
    private static final int TYPE_AUTHOR = -1;
    private static final int TYPE_UPDATE = -2;
    private static final int TYPE_PUBLICATION = -3;

    @Override
    protected int getItemViewType(int position) {
        // The view type is taken from the wrapper's own type field. A null entry defers to the
        // base class.
        ItemMySubsWrapper entity = getData().get(position);
        if (entity == null) {
            return super.getItemViewType(position);
        }

        return entity.type;
    }

    @Override
    protected BlfViewHolder getViewHolder(View view, int viewType) {
        // The holder class must match the layout that getItemViewId returns for the same type,
        // because the holders look up their views by id in that layout.
        BlfViewHolder blfViewHolder;

        switch (viewType) {
            case TYPE_AUTHOR:
                blfViewHolder = new AuthorHolder(view, this);
                break;
            case TYPE_UPDATE:
                blfViewHolder = new UpdateHolder(view, this);
                break;
            case TYPE_PUBLICATION:
                blfViewHolder = new PublicationViewHolder(view, this);
                break;
            default:
                blfViewHolder = new ItemViewHolder(view, this);
                break;
        }

        return blfViewHolder;
    }

    @Override
    protected void onBind(int i, BlfViewHolder blfViewHolder, ItemMySubsWrapper itemMySubsWrapper, int i1) {
        // Dispatches on the type of position i1. The casts depend on getViewHolder having built
        // the matching holder for that same type.
        switch (getItemViewType(i1)) {
            case TYPE_AUTHOR:
                bindAuthor((AuthorHolder) blfViewHolder, itemMySubsWrapper.users, i1);
                break;
            case TYPE_PUBLICATION:
                bindPublication((PublicationViewHolder) blfViewHolder, itemMySubsWrapper, i1);
                break;
            case TYPE_UPDATE:
                bindUpdate((UpdateHolder) blfViewHolder, itemMySubsWrapper, i1);
                break;
            default:
                bindItem((ItemViewHolder) blfViewHolder, itemMySubsWrapper.article, i1);
                break;
        }
    }

    private void bindAuthor(AuthorHolder holder, List<SimpleUser> users, int position) {
        holder.users.setData(users);
    }

    /**
     * The close button hidden here is the one whose click removes this row in onItemChildClick.
     * isImportantUpdate comes from a shared preference in onGetInstallApk, or is set by
     * ShowUpdateChangedEvent.
     */
    private void bindUpdate(UpdateHolder holder, ItemMySubsWrapper update, final int position) {
        if (update.isImportantUpdate) {
            // 重要更新后，不可再跳过
            holder.title.setText("有重要更新");
            holder.tips.setText("为保证使用体验，请尽快升级");
            holder.install.setText("更新");
            holder.close.setVisibility(View.GONE);
        } else {
            // 普通更新后，可跳过
            holder.title.setText("有可用更新");
            holder.tips.setText("安装包已准备好");
            holder.install.setText("安装");
            holder.close.setVisibility(View.VISIBLE);
        }
    }

    private void bindPublication(PublicationViewHolder holder, ItemMySubsWrapper itemMySubsWrapper, int position) {
        // setData is called only when the wrapper holds at least one publication. With an empty or
        // null list, the carousel view is left as it was.
        holder.title.setVisibility(View.GONE);
        if (itemMySubsWrapper != null && itemMySubsWrapper.publications != null && itemMySubsWrapper.publications.size() > 0) {
            holder.excPublication.setData(itemMySubsWrapper.publications, false);
        }
    }

    /**
     * Cover loading uses three view tags. The item view's tag holds the URL last requested for
     * this holder. loadingImg's tag holds the spinner animator. The cover's tag holds a timestamp
     * token that identifies the current load.
     */
    private void bindItem(final ItemViewHolder holder, final Article article, final int position) {
        final View cover = holder.cover;
        // A missing cover URL, or one that does not start with "http", hides the whole cover
        // container, and the scroll listener then skips this row.
        if (TextUtils.isEmpty(article.coverUrl) || !article.coverUrl.startsWith("http")) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
            final View loadingImg = holder.loadingImg;
            // A spinner still running from an earlier bind of this recycled holder is ended before
            // the code decides whether to reload.
            if (loadingImg.getTag() != null) {
                ((ObjectAnimator) loadingImg.getTag()).end();
                loadingImg.clearAnimation();
            }
            final ImageView imageView = holder.coverImg;
            // When the holder already requested this same URL, no new request is made and the
            // image already set is kept. A changed or missing URL starts a fresh load.
            if (holder.itemView.getTag() == null || !((String) holder.itemView.getTag()).equals(article.coverUrl)) {
                if (loadingImg.getVisibility() != View.VISIBLE) {
                    loadingImg.setVisibility(View.VISIBLE);
                }

                // The old bitmap and its SizeHolder are dropped so the previous article's image is
                // not shown, and so placeImg, which returns when the tag is null, does not offset
                // the new image with stale sizes.
                imageView.setImageBitmap(null);
                imageView.setTag(null);

                holder.itemView.setTag(article.coverUrl);

                // One full turn per 1000 ms, repeated without end at constant speed, until a
                // callback or a later bind ends it.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(loadingImg, "rotation", 0f, 360f).setDuration(1000);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
                loadingImg.setTag(animator);

                // Each new load writes a new token to the cover. Both callbacks, and the posted
                // Runnable, return without touching the views if the token has changed, which
                // means the holder was bound to another cover in the meantime.
                final long time = System.currentTimeMillis();
                cover.setTag(time);
                // The URL comes from Utils.getTempImgUrl. DiskCacheStrategy.ALL caches both the
                // source and the resized result on disk, and override limits decoding to
                // screenWidth by screenWidth.
                Glide.with(getActivity().getApplicationContext()).load(Utils.getTempImgUrl(article.coverUrl)).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(new SimpleTarget<Bitmap>(screenWidth, screenWidth) {

                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A result that arrives after the activity is gone or finishing is
                        // dropped.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (((Long) cover.getTag()).longValue() != time) {
                            return;
                        }
                        ((ObjectAnimator) loadingImg.getTag()).end();
                        loadingImg.setVisibility(View.GONE);
                        // The sizing runs later on the UI thread's queue and reads the container's
                        // measured width. The token is checked again because the holder can be
                        // rebound between the callback and the Runnable.
                        cover.post(new Runnable() {
                            @Override
                            public void run() {
                                if (((Long) cover.getTag()).longValue() != time) {
                                    return;
                                }
                                imageView.setImageBitmap(resource);
                                // Example: a 1080 by 720 bitmap gives rate 1.5. With a container
                                // measured at 990 wide, newHeight = 990 / 1080 * 720 = 660. That
                                // is the displayed height at the container's width, and it is
                                // stored truncated to an int.
                                float width = resource.getWidth();
                                float height = resource.getHeight();
                                float rate = width / height;
                                float newWidth = cover.getMeasuredWidth();
                                float newHeight = newWidth / width * height;
                                SizeHolder sizeHolder;
                                if (imageView.getTag() != null) {
                                    sizeHolder = (SizeHolder) imageView.getTag();
                                } else {
                                    sizeHolder = new SizeHolder();
                                }
                                sizeHolder.rate = rate;
                                sizeHolder.width = newWidth;
                                sizeHolder.height = (int) newHeight;
                                imageView.setTag(sizeHolder);
                                // Only images with a width less than twice their height get the
                                // scroll offset. Wider images keep the matrix they already have.
                                if (rate < 2) {
                                    placeImg(cover, imageView);
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (((Long) cover.getTag()).longValue() != time) {
                            return;
                        }
                        animator.end();
                        loadingImg.setVisibility(View.GONE);
                    }
                });
            }
        }
        ImageUtils.loadImg(article.headImgUrl, holder.headImg);
        holder.userName.setText(article.nickname);
        holder.date.setText(article.firstPublicTimeStr);
        holder.title.setText(article.title);
        holder.content.setText(article.desc);
        TextView reply = holder.reply;
        // A count of zero shows an empty label rather than "0". Other counts go through
        // Utils.getCount. The read label also adds a suffix.
        reply.setText(article.commentCount == 0 ? "" : Utils.getCount(article.commentCount));
        Drawable drawable = getResources().getDrawable(R.drawable.svg_light_message_gray);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        reply.setCompoundDrawables(drawable, null, null, null);
        holder.read.setText((article.readCount == 0 ? "" : Utils.getCount(article.readCount) + " 阅读"));

        // The favorite count and heart use the same helper that FavoriteChangeEvent uses, so the
        // first bind and later updates look the same.
        changeFavoriteStatus(holder.itemView, article);
    }

    @Override
    protected void onBind(View view, ItemMySubsWrapper itemMySubsWrapper, int i) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (getItemViewType(i) == TYPE_AUTHOR) {
        } else if (itemMySubsWrapper == null || itemMySubsWrapper.article == null) {
            return;
        } else {
        }
    }

    /**
     * Moves the cover image vertically with the container's position on screen to give a parallax
     * effect. It writes the translate-Y slot, index 5 of the 3x3 matrix values, of the image
     * matrix. Nothing happens until bindItem has stored a SizeHolder with nonzero sizes and a rate
     * below 2.
     */
    private void placeImg(View coverContainer, ImageView imageView) {
        if (imageView == null || coverContainer == null) {
            return;
        }
        SizeHolder sizeHolder = (SizeHolder) imageView.getTag();
        if (sizeHolder == null) {
            return;
        }
        if (sizeHolder.width != 0 &&
                sizeHolder.height != 0 && sizeHolder.rate < 2) {
            // Half the screen height, divided as an int before it becomes a float. A 1920 screen
            // gives 960.
            float mScreenHeight = Utils.getScreenHeight() / 2;
            float maxOffset = sizeHolder.height;
            // Landscape images (rate > 1) use the scaled height as the source extent, and the
            // others use the stored width.
            float srcY = (sizeHolder.rate > 1) ? sizeHolder.height : sizeHolder.width;
            int[] location = new int[2];
            coverContainer.getLocationOnScreen(location);
            // When getLocationOnScreen reports a top of zero, the top of the container's global
            // visible rectangle is used instead.
            if (location[1] == 0) {
                Rect rect = new Rect();
                coverContainer.getGlobalVisibleRect(rect);
                location[1] = rect.top;
            }
            // 按容器在屏幕上的位置计算图片的纵向偏移
            if (sizeHolder.rate < 2) {
                // Worked example with screen half-height 960, viewHeight 495, srcY 660 and
                // container top 465: (465 + 247) / 960 * ((660 - 495) / 2) = 0.7417 * 82.5 =
                // 61.19, which becomes -61. The further down the screen the container is, the
                // further up the image moves.
                maxOffset = -(int) ((location[1] + viewHeight / 2) / mScreenHeight * ((srcY - (float) viewHeight) / 2));
            }
            Matrix matrix = imageView.getImageMatrix();
            float[] value = new float[9];
            matrix.getValues(value);
            value[5] = maxOffset;
            matrix.setValues(value);
            imageView.setImageMatrix(matrix);
            imageView.invalidate();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getData() == null || getData().size() == 0) {
                doRequest();
            }
            LogUtil.e("LightHomeMySubFragment");
            GAUtils.onScreen("/read/foryou");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration is paired with unregister in onDestroy. Every @Subscribe method in this
        // class receives events only while registered.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Smooth-scrolls the list back to the first row.
     */
    public void onDoubleClick() {
        if (getLayoutManager() != null) {
            getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
        }
    }

    @Override
    protected void initViews() {
        // Clicks on these child ids are routed to onItemChildClick with the row position. The
        // install and close ids belong to the update row, more belongs to the authors row, and the
        // rest belong to article rows.
        setOnItemChildClickListener(R.id.reply);
        setOnItemChildClickListener(R.id.user_container);
        setOnItemChildClickListener(R.id.favorite);
        setOnItemChildClickListener(R.id.more);
        setOnItemChildClickListener(R.id.install);
        setOnItemChildClickListener(R.id.close);
        // 图片滑动效果
        getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the activity is gone, the listener removes itself instead of using a null
                // activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    if (recyclerView != null) {
                        recyclerView.removeOnScrollListener(this);
                    }
                    return;
                }

                Context context = getActivity().getApplicationContext();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (com.bumptech.glide.Glide.with(context).isPaused()) {
                        com.bumptech.glide.Glide.with(context).resumeRequests();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() == null || getActivity().isFinishing()) {
                    if (recyclerView != null) {
                        recyclerView.removeOnScrollListener(this);
                    }
                    return;
                }

                Context context = getActivity().getApplicationContext();
                // Requests are paused only on real vertical movement (dy != 0), and only when
                // Glide is not paused already.
                if ((!com.bumptech.glide.Glide.with(context).isPaused()) && dy != 0) {
                    com.bumptech.glide.Glide.with(context).pauseRequests();
                }

                int firstVisibleItem = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                // Example: with first visible position 3 and last visible position 6, four
                // children are checked, at child indices 0 to 3.
                int visibleItemCount = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() - firstVisibleItem + 1;
                for (int i = 0; i < visibleItemCount; i++) {
                    View view = recyclerView.getChildAt(i);
                    if (view != null) {
                        View coverContainer = view.findViewById(R.id.cover_container);
                        // A child without a cover container is skipped.
                        if (coverContainer == null) {
                            continue;
                        }
                        // A hidden cover, meaning an article without a usable URL, is not offset.
                        if (coverContainer.getVisibility() != View.VISIBLE) {
                            continue;
                        }
                        ImageView imageView = (ImageView) view.findViewById(R.id.cover_img);
                        if (imageView != null) {
                            placeImg(coverContainer, imageView);
                        }
                    }
                }
            }
        });
        // 获取数据库缓存
        getDBArticles();
    }

    @Subscribe
    public void onEvent(UserLoginEvent userLoginEvent) {
        onPullDown();
    }

    @Subscribe
    public void onEvent(PublicationChangeEvent publicationChangeEvent) {
        onPullDown();
    }

    @Subscribe
    public void onEvent(UserLogoutEvent userLogoutEvent) {
        // The rows are cleared at once, so the previous user's feed is not left on screen.
        // onPullDown then finds no logged-in user, so getArticles only ends the pull and the list
        // stays empty.
        getData().clear();
        notifyDataSetChanged();
        onPullDown();
    }

    private void doRequest() {
        getArticles();
    }

    /**
     * The network call in flight, if any. It is cancelled before a new page request is posted.
     */
    private Call artCall;

    /**
     * Without a logged-in user nothing is fetched. The page counter that onPullUp raised is
     * lowered again, so a later pull-up asks for the same page, and pullDone ends the pending
     * pull.
     */
    private void getArticles() {
        if (Utils.isUserLogined()) {
            if (artCall != null) {
                artCall.cancel();
            }
            artCall = HttpUtils.getInstance().post(new GetMySubsArticlesRequest(this));
        } else {
            if (pageNum > 0) {
                pageNum--;
            }
            pullDone();
        }
    }

    /**
     * The cached response is looked up under one of two keys, depending on whether a user is
     * logged in. Rows are built from it in the same way as in GetMySubsArticlesRequest.onSuccess.
     * The finally block and onError both call doRequest, so the network fetch follows whether the
     * cache is missing, fails to parse or is read.
     */
    private void getDBArticles() {
        // Clearing first keeps the cached rows from being added after rows already in the list.
        getData().clear();
        DBUtils.getInstance().post(new GetDBCacheRequest(Utils.isUserLogined() ? "/zi/user/my_subscribe_v2" : "/zi/recommend/for_you_nologin") {
            @Override
            protected void onSuccess(DBCache dbCache) {
                try {
                    if (dbCache != null) {
                        try {
                            HomeMuSubsResponse response = JsonParser.GSON.fromJson(dbCache.content, HomeMuSubsResponse.class);
                            if (response != null && response.data != null) {
                                boolean hasPublication = false;
                                if (response.data.publication != null && response.data.publication.size() > 0) {
                                    // 添加轮播
                                    ItemMySubsWrapper itemMySubsWrapper = new ItemMySubsWrapper();
                                    itemMySubsWrapper.publications = response.data.publication;
                                    itemMySubsWrapper.type = TYPE_PUBLICATION;
                                    addData(itemMySubsWrapper);
                                    hasPublication = true;
                                }
                                if (response.data.article != null && response.data.article.rows != null) {
                                    for (int i = 0; i < response.data.article.rows.size(); i++) {
                                        ItemMySubsWrapper entity = new ItemMySubsWrapper();
                                        entity.article = response.data.article.rows.get(i);
                                        addData(entity);
                                    }
                                }
                                // The authors row index is the server's num, shifted by one when a
                                // carousel sits at index 0. Example: num 3 with a carousel gives
                                // index 4, which is after the third article. If the list is
                                // shorter than that, the row goes at the end, and an empty list
                                // holds only the authors row.
                                int position = response.data.num + (hasPublication ? 1 : 0);
                                if (pageNum == 0) {
                                    ItemMySubsWrapper entity = new ItemMySubsWrapper();
                                    entity.type = TYPE_AUTHOR;
                                    entity.users = response.data.author.rows;
                                    int size = getData().size();
                                    if (size > position) {
                                        // An authors row already at the target index, or at the
                                        // end, is replaced instead of added beside it, so at most
                                        // one is added here.
                                        if (getData().get(position).type == TYPE_AUTHOR) {
                                            getData().remove(position);
                                        }
                                        getData().add(position, entity);
                                    } else if (size > 0) {
                                        if (getData().get(size - 1).type == TYPE_AUTHOR) {
                                            getData().remove(size - 1);
                                        }
                                        getData().add(entity);
                                    } else {
                                        getData().add(entity);
                                    }
                                }
                                notifyDataSetChanged();
                                // 检测是否有安装apk文件
                                DBUtils.getInstance().post(new HasInstallApk(LightHomeMysubFragment.this));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    doRequest();
                }
            }

            @Override
            protected void onError(String error) {
                doRequest();
            }
        });
    }

    @Override
    protected void onItemChildClick(int position, View view) {
        super.onItemChildClick(position, view);
        switch (view.getId()) {
            case R.id.more:
                NewAuthorsActivity.startActivity(getActivity());
                break;
            case R.id.close:
                // Removes the update row with a matching remove notification. The row can come
                // back after a later load, because onGetInstallApk adds it whenever row 0 is not
                // an update row.
                getData().remove(position);
                notifyItemRemoved(position);
                break;
            case R.id.install:
                File file = new File(Config.DOWNLOAD_DIRECTORY, Config.DOWNLOAD_FILE_NAME);
                boolean isExist = file.exists() & true;
                // The installer is opened only for a downloaded APK whose package name and signing
                // certificates match this app, as checked by isSignedAsThisApp. A missing file
                // does nothing.
                if (isExist && isSignedAsThisApp(file)) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.fromFile(file);
                    // A plain file Uri is handed to the VIEW action with the APK MIME type, and
                    // FLAG_ACTIVITY_NEW_TASK is added.
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    getActivity().startActivity(intent);
                }
                break;
            default:
                ItemMySubsWrapper homeEntity = getData().get(position);
                // Article actions need an article row. Clicks on other rows that reach this branch
                // return without action.
                if (homeEntity == null || homeEntity.article == null) {
                    return;
                }
                Article article = homeEntity.article;
                int id = view.getId();
                switch (id) {
                    case R.id.reply:
                        AddCommentActivity.startActivity(getActivity(), article);
                        break;
                    case R.id.favorite:
                        // 只有在登录的状况下才可以添加喜欢
                        if (Utils.isUserLogined()) {
                            // The request carries true when the article is not marked favorite
                            // (isFavorite == 0). The answer comes back in onAddFavoriteSuccess
                            // with the article id.
                            HttpUtils.getInstance().post(new AddFavoriteRequest(this, article.articleId, article.isFavorite == 0, position, view));
                        } else {
                            LogInActivity.startActivity(getActivity());
                        }
                        break;
                    case R.id.user_container:
                        UserDetailActivity.startActivity(getActivity(), article.customerId);
                        break;
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(FavoriteChangeEvent favoriteChangeEvent) {
        if (favoriteChangeEvent == null || favoriteChangeEvent.article == null) {
            return;
        }
        for (int i = 0, count = getData().size(); i < count; i++) {
            ItemMySubsWrapper entity = getData().get(i);
            if (entity == null || entity.article == null) {
                continue;
            }
            Article article = entity.article;
            if (!article.articleId.equals(favoriteChangeEvent.article.articleId)) {
                continue;
            }
            article.favoriteCount = favoriteChangeEvent.article.favoriteCount;
            article.isFavorite = favoriteChangeEvent.article.isFavorite;
            if (getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisibleItem = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                // Adapter positions become child indices relative to the first visible one.
                // getChildAt may return null for rows off screen, and changeFavoriteStatus then
                // does nothing.
                i = i - firstVisibleItem;
                // Example: adapter position 7 with first visible position 5 maps to child 2.
                View itemView = getLayoutManager().getChildAt(i);
                changeFavoriteStatus(itemView, article);
            }
            return;
        }
    }

    @Subscribe
    public void onEvent(AddCommentSuccessEvent addCommentSuccessEvent) {
        if (addCommentSuccessEvent == null || addCommentSuccessEvent.article == null) {
            return;
        }
        for (int i = 0, count = getData().size(); i < count; i++) {
            ItemMySubsWrapper entity = getData().get(i);
            if (entity == null || entity.article == null) {
                continue;
            }
            Article article = entity.article;
            if (!article.articleId.equals(addCommentSuccessEvent.article.articleId)) {
                continue;
            }
            article.commentCount = addCommentSuccessEvent.article.commentCount;
            if (getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisibleItem = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                i = i - firstVisibleItem;
                View itemView = getLayoutManager().getChildAt(i);
                changeCommentCount(itemView, article);
            }
            return;
        }
    }

    @Subscribe
    public void onEvent(ShowUpdateChangedEvent event) {
        if (getData() != null && getData().size() > 0 && getItemViewType(0) == TYPE_UPDATE) {
            getData().get(0).isImportantUpdate = true;
            notifyItemChanged(0);
        }
    }

    @Subscribe
    public void onEvent(DeleteCommentSuccessEvent deleteCommentSuccessEvent) {
        if (deleteCommentSuccessEvent == null || deleteCommentSuccessEvent.article == null) {
            return;
        }
        for (int i = 0, count = getData().size(); i < count; i++) {
            ItemMySubsWrapper entity = getData().get(i);
            if (entity == null || entity.article == null) {
                continue;
            }
            Article article = entity.article;
            if (!article.articleId.equals(deleteCommentSuccessEvent.article.articleId)) {
                continue;
            }
            if (getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisibleItem = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                i = i - firstVisibleItem;
                View itemView = getLayoutManager().getChildAt(i);
                article.commentCount--;
                changeCommentCount(itemView, article);
            }
            return;
        }
    }

    /**
     * Reads the APK's package info with its signatures. It returns false if the APK is unreadable,
     * has no signatures or declares a different package name. Otherwise it compares the installed
     * app's signatures with the APK's as sets, so order and repeats do not matter, and a missing
     * installed package also gives false.
     */
    private boolean isSignedAsThisApp(File apk) {
        Context context = getActivity();
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Refreshes the reply label of one row, with the same empty-for-zero rule as bindItem. A null
     * view, which is a row off screen, or a view without a reply label does nothing.
     */
    private void changeCommentCount(View itemView, Article article) {
        if (itemView == null || article == null) {
            return;
        }
        final TextView reply = (TextView) itemView.findViewById(R.id.reply);
        if (reply == null) {
            return;
        }
        reply.setText(article.commentCount == 0 ? "" : Utils.getCount(article.commentCount));
    }

    /**
     * Sets the favorite count label and picks the red heart only when isFavorite is 1; any other
     * value shows the gray heart. A null view, which is a row off screen, is ignored.
     */
    private void changeFavoriteStatus(View itemView, Article article) {
        if (itemView == null || article == null) {
            return;
        }
        final TextView favorite = (TextView) itemView.findViewById(R.id.favorite);
        if (favorite == null) {
            return;
        }
        favorite.setText(article.favoriteCount == 0 ? "" : Utils.getCount(article.favoriteCount));
        Drawable drawable = getResources().getDrawable((article.isFavorite == 1) ? R.drawable.svg_light_heart_red : R.drawable.svg_light_heart_gray);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        favorite.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void onItemClick(View itemView, int position) {
        super.onItemClick(itemView, position);
        // Only article rows respond to a whole-row click, by opening the article's detail URL in
        // ModelWebViewActivity.
        switch (getItemViewType(position)) {
            case TYPE_AUTHOR:
                break;
            case TYPE_UPDATE:
                break;
            case TYPE_PUBLICATION:
                break;
            default:
                ItemMySubsWrapper homeEntity = getData().get(position);
                if (homeEntity == null || homeEntity.article == null) {
                    return;
                }
                ModelWebViewActivity.startActivity(getActivity(), homeEntity.article.detailUrl);
                break;
        }
    }

    /**
     * Holds the horizontal user strip that bindAuthor fills.
     */
    private static class AuthorHolder extends BlfViewHolder {

        public HorizontalMoreUsers users;

        public AuthorHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            users = (HorizontalMoreUsers) itemView.findViewById(R.id.more_users);
        }
    }

    /**
     * Holds the carousel and a title that bindPublication hides.
     */
    private static class PublicationViewHolder extends BlfViewHolder {

        public ExcPublication excPublication;
        public TextView title;

        public PublicationViewHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            excPublication = (ExcPublication) itemView.findViewById(R.id.publication_container);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Holds the update banner's text views. close and install are the ids registered in initViews.
     */
    private static class UpdateHolder extends BlfViewHolder {

        public TextView title;
        public TextView tips;
        public View close;
        public TextView install;

        public UpdateHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            tips = (TextView) itemView.findViewById(R.id.tips);
            close = itemView.findViewById(R.id.close);
            install = (TextView) itemView.findViewById(R.id.install);
        }
    }

    /**
     * Holds the views bindItem fills. cover and loadingImg carry the load token and the spinner
     * animator in their tags.
     */
    private static class ItemViewHolder extends BlfViewHolder {

        public View cover;
        public View loadingImg;
        public ImageView coverImg;
        public ImageView headImg;
        public TextView userName;
        public TextView date;
        public TextView title;
        public TextView content;
        public TextView reply;
        public TextView read;


        public ItemViewHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            cover = itemView.findViewById(R.id.cover_container);
            loadingImg = itemView.findViewById(R.id.loading_img);
            coverImg = (ImageView) itemView.findViewById(R.id.cover_img);
            headImg = (ImageView) itemView.findViewById(R.id.head_img);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            reply = (TextView) itemView.findViewById(R.id.reply);
            read = (TextView) itemView.findViewById(R.id.read);
        }
    }

    /**
     * Checks for a newer downloaded APK through DBUtils. The fragment is held through a
     * WeakReference, so the task does not keep it reachable, and onSuccess drops the result if the
     * fragment has been collected.
     */
    private static class HasInstallApk extends BaseDBRequest<Boolean> {

        private WeakReference<LightHomeMysubFragment> fragmentRef;

        public HasInstallApk(LightHomeMysubFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean init() {
            File file = new File(Config.DOWNLOAD_DIRECTORY, Config.DOWNLOAD_FILE_NAME);
            // The version code of the file is read only when the file exists. Example: downloaded
            // code 12 against installed code 11 gives true, and equal codes give false.
            return file.exists() && Utils.getAppVersionCode(file) > Utils.getAppVersionCode();
        }

        @Override
        protected void onSuccess(Boolean aBoolean) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().onGetInstallApk(aBoolean);
        }

        @Override
        protected void onError(String error) {
        }
    }

    /**
     * Inserts at most one update row at index 0. It is skipped when row 0 already is one. Whether
     * the row is important comes from a shared preference boolean that defaults to false.
     */
    private synchronized void onGetInstallApk(boolean has) {
        if (has && getItemViewType(0) != TYPE_UPDATE) {
            ItemMySubsWrapper wrapper = new ItemMySubsWrapper();
            wrapper.type = TYPE_UPDATE;
            wrapper.isImportantUpdate = SharedPreferenceUtil.getInstance().getBoolean("d.d.z.s.u", false);
            getData().add(0, wrapper);
            notifyItemInserted(0);
        }
    }

    /**
     * Zero-based page index. Page 0 clears the list, refreshes the cache and places the authors
     * row. Higher pages only append articles.
     */
    private int pageNum = 0;

    @Override
    protected void onPullDown() {
        // Pull-up is turned back on, and the next request starts again from page zero.
        setPullUpEnabled(true);
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // The counter is raised before the request is built, because GetMySubsArticlesRequest
        // reads it in its constructor. Failures lower it again.
        pageNum++;
        getArticles();
    }

    /**
     * Updates the article's favorite flag and count from the server answer, then posts
     * FavoriteChangeEvent. This fragment receives that event too, and that is how the visible row
     * is redrawn.
     */
    @Override
    public synchronized void onAddFavoriteSuccess(String articleId, int itemPosition, View view, AddFavoriteResponse response) {
        // The list may have changed since the request was sent, so the article is found by its id.
        Article item = null;
        for (ItemMySubsWrapper entity : getData()) {
            if (entity != null && entity.article != null && entity.article.articleId.equals(articleId)) {
                item = entity.article;
                break;
            }
        }
        if (item == null) {
            return;
        }
        item.isFavorite = response.data.isFavorite;
        item.favoriteCount = response.data.favoriteCount;
        EventBus.getDefault().post(new FavoriteChangeEvent(item));
    }

    @Override
    public void onAddFavoriteError(String error) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches one page of 10 articles with the customer id and token from shared preferences,
     * which default to empty strings. Results are applied to the fragment from getMainObject.
     */
    private static class GetMySubsArticlesRequest extends BaseRequest<LightHomeMysubFragment, HomeMuSubsResponse> {

        private final int page;

        public GetMySubsArticlesRequest(LightHomeMysubFragment lightHomeMysubFragment) {
            super(lightHomeMysubFragment);
            // The page sent is kept, so the error callbacks can tell whether pageNum has moved on
            // since the request was built.
            page = getMainObject().pageNum;
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
            putParam("pageSize", "10");
            putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
            putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));
        }

        @Override
        protected void onSuccess(HomeMuSubsResponse response) {
            if (getMainObject() == null) {
                return;
            }
            getMainObject().pullDone();
            // The list is cleared only when the first page has arrived, so rows built from the
            // cache stay on screen until then.
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
                // the first page is kept for getDBArticles, under this path
                DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(), getStringResponse()));
            }
            // For a response without data, the cleared or unchanged list is redrawn as it is.
            if (response == null || response.data == null) {
                getMainObject().notifyDataSetChanged();
                return;
            }
            boolean hasPublication = false;
            if (response.data.publication != null && response.data.publication.size() > 0) {
                // 添加轮播
                ItemMySubsWrapper itemMySubsWrapper = new ItemMySubsWrapper();
                itemMySubsWrapper.publications = response.data.publication;
                itemMySubsWrapper.type = TYPE_PUBLICATION;
                getMainObject().addData(itemMySubsWrapper);
                hasPublication = true;
            }
            if (response.data.article != null && response.data.article.rows != null) {
                for (int i = 0; i < response.data.article.rows.size(); i++) {
                    ItemMySubsWrapper entity = new ItemMySubsWrapper();
                    entity.article = response.data.article.rows.get(i);
                    getMainObject().addData(entity);
                }
            }
            // The authors row is placed by the same rule as in getDBArticles, and only for page
            // zero.
            int position = response.data.num + (hasPublication ? 1 : 0);
            if (getMainObject().pageNum == 0) {
                ItemMySubsWrapper entity = new ItemMySubsWrapper();
                entity.type = TYPE_AUTHOR;
                entity.users = response.data.author.rows;
                int size = getMainObject().getData().size();
                if (size > position) {
                    if (getMainObject().getData().get(position).type == TYPE_AUTHOR) {
                        getMainObject().getData().remove(position);
                    }
                    getMainObject().getData().add(position, entity);
                } else if (size > 0) {
                    if (getMainObject().getData().get(size - 1).type == TYPE_AUTHOR) {
                        getMainObject().getData().remove(size - 1);
                    }
                    getMainObject().getData().add(entity);
                } else {
                    getMainObject().getData().add(entity);
                }
            }
            getMainObject().notifyDataSetChanged();
            // 检测是否有安装apk文件
            DBUtils.getInstance().post(new HasInstallApk(getMainObject()));
        }

        @Override
        protected void onError(String error) {
            // The rollback applies only when the failed page is above zero and pageNum still
            // equals it. Example: page 2 fails while pageNum is 2, so pageNum becomes 1 and the
            // next pull-up asks for page 2 again. If a pull-down has reset pageNum to 0, it is
            // left alone.
            getMainObject().pullDone();
            if (page > 0 && getMainObject().pageNum == page) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(HomeMuSubsResponse response) {
            // Same rollback rule as onError, for a response the server marked as an error.
            if (getMainObject() != null) {
                getMainObject().pullDone();
                if (page > 0 && getMainObject().pageNum == page) {
                    getMainObject().pageNum--;
                }
            }
        }

        @Override
        protected Class<HomeMuSubsResponse> getClazz() {
            return HomeMuSubsResponse.class;
        }

        @Override
        public String getUrl() {
            // This path is also the cache key written for page zero, and it matches the key
            // getDBArticles reads for a logged-in user.
            return "/zi/user/my_subscribe_v2";
        }
    }

    @Override
    protected int getItemViewId(int viewType) {
        switch (viewType) {
            case TYPE_AUTHOR:
                return R.layout.fragment_light_mysubs_author;
            case TYPE_UPDATE:
                return R.layout.fragment_light_mysubs_update;
            case TYPE_PUBLICATION:
                return R.layout.fragment_light_home_publication_item;
            default:
                return R.layout.fragment_light_home_item;
        }
    }
}
