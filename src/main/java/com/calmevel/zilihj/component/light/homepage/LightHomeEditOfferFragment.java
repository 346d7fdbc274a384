/*
 * Shows a paged list of editor-picked articles: an optional banner row, an optional publications
 * row, article rows, and date header rows inserted where an article's online-time string changes.
 * When the fragment first becomes visible with an empty list, it rebuilds the rows from the cached
 * response in the local database and then requests page 0 from the server. Pull-down resets
 * pageNum to 0 and pull-up increments it; GetEFArticlesRequest reads pageNum when it is
 * constructed, so pageNum must be set before doRequest. Each wrapper's type field picks the
 * layout, view holder and bind method, and cover images are shifted vertically during scrolling by
 * placeImg. EventBus events for login, logout, favorites and comments reload the list or patch
 * single rows; registration happens in onCreate and unregistration in onDestroy.
 */
package com.calmevel.zilihj.component.light.homepage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.calmevel.zilihj.component.light.commen.SizeHolder;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.ui.ExcPublication;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.event.AddCommentSuccessEvent;
import com.calmevel.zilihj.event.DeleteCommentSuccessEvent;
import com.calmevel.zilihj.event.FavoriteChangeEvent;
import com.calmevel.zilihj.event.UserLoginEvent;
import com.calmevel.zilihj.event.UserLogoutEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.AddFavoriteResponse;
import com.calmevel.zilihj.responseentity.Banner;
import com.calmevel.zilihj.responseentity.HomeEditorOfferResponse;
import com.calmevel.zilihj.responseentity.PublicationEntity;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LightHomeEditOfferFragment extends BaseListFragment<ItemEditOfferWrapper> implements AddFavoriteListener {
    /**
     * Page index sent to the server. Page 0 clears the list and rewrites the cache, while later
     * pages append. A failed later page is rolled back so the next pull-up asks for it again.
     */
    private int pageNum = 0;
    /**
     * The in-flight list call; doRequest cancels it before starting another, so a pull-down that
     * arrives while an older call is pending replaces that call.
     */
    private Call call;
    /**
     * Height of the cover box that placeImg works against: half of the screen width less 30dp. For
     * example, a 1080px screen at density 3 gives (1080 - 90) / 2 = 495px.
     */
    private int viewHeight = (Utils.getScreenWidth() - Utils.dip2px(30)) / 2;
    /**
     * Square bound passed to Glide's override and SimpleTarget, so cover bitmaps are requested no
     * larger than the screen width on either side.
     */
    private int screenWidth = Utils.getScreenWidth();

    @Override
    protected int getItemViewType(int position) {
        // A null wrapper falls back to the base type. Article wrappers built here never set type,
        // so they rely on its initial value matching none of 243, 244 or 245 to reach the default
        // branches.
        ItemEditOfferWrapper itemEditOfferWrapper = getData().get(position);
        if (itemEditOfferWrapper == null) {
            return super.getItemViewType(position);
        }
        return itemEditOfferWrapper.type;
    }

    @Override
    protected int getItemViewId(int viewType) {
        // The article layout is the default. The codes 244, 243 and 245 must stay the same as
        // those written in GetEFArticlesRequest, getDBData, getViewHolder, onBind and onItemClick.
        int id = R.layout.fragment_light_home_item;
        switch (viewType) {
            case 244:
                id = R.layout.fragment_light_home_item_banner;
                break;
            case 243:
                id = R.layout.fragment_light_home_item_title;
                break;
            case 245:
                id = R.layout.fragment_light_home_publication_item;
                break;
        }
        return id;
    }

    @Override
    protected BlfViewHolder getViewHolder(View convertView, int viewType) {
        // The holder class chosen here must match the cast in onBind for the same type, or binding
        // throws ClassCastException.
        BlfViewHolder blfViewHolder = null;
        switch (viewType) {
            case 244:
                blfViewHolder = new BannerViewHolder(convertView, this);
                break;
            case 243:
                blfViewHolder = new TitleViewHolder(convertView, this);
                break;
            case 245:
                blfViewHolder = new PublicationViewHolder(convertView, this);
                break;
            default:
                blfViewHolder = new ItemViewHolder(convertView, this);
                break;
        }
        return blfViewHolder;
    }

    /**
     * Left empty; all binding goes through the overload that receives the view type and holder.
     */
    @Override
    protected void onBind(View convertView, ItemEditOfferWrapper mData, int position) {

    }

    @Override
    protected void onBind(int itemType, BlfViewHolder holder, ItemEditOfferWrapper mData, final int position) {
        // A null wrapper is skipped, so a recycled holder keeps whatever it showed before.
        if (mData == null) {
            return;
        }
        switch (itemType) {
            case 244:
                bindBanner((BannerViewHolder) holder, mData.banner, position);
                break;
            case 243:
                bindTitle((TitleViewHolder) holder, mData.title, position);
                break;
            case 245:
                bindPublication((PublicationViewHolder) holder, mData.entities, position);
                break;
            default:
                bindItem((ItemViewHolder) holder, mData.article, position);
                break;
        }
    }

    private void bindBanner(BannerViewHolder holder, final Banner banner, final int position) {
        if (banner == null) {
            return;
        }
        // Only the banner's image and texts are set here; taps on the row are handled in
        // onItemClick.
        ImageUtils.loadImg(banner.img, holder.imageView);
        holder.title.setText(banner.name);
        holder.desc.setText(banner.desc);
    }

    private void bindTitle(TitleViewHolder holder, final String time, final int position) {
        // The text is an article's onlineTimeStr, copied into the header wrapper when the rows
        // were built.
        holder.title.setText(time);
    }

    private void bindPublication(PublicationViewHolder holder, final ArrayList<PublicationEntity> entities, final int position) {
        // The title is made visible on every bind, and the whole publication list is handed to
        // ExcPublication in one call.
        holder.title.setVisibility(View.VISIBLE);
        holder.excPublication.setData(entities, true);
    }

    private void bindItem(final ItemViewHolder holder, final Article article, final int position) {
        if (article == null) {
            return;
        }
        final ImageView imageView = holder.coverImg;
        final View cover = holder.cover;
        final View loadingImg = holder.loadingImg;
        // Only cover URLs starting with "http" are loaded; any other value, including empty or
        // null, hides the cover box.
        if (!TextUtils.isEmpty(article.coverUrl) && article.coverUrl.startsWith("http")) {
            cover.setVisibility(View.VISIBLE);
            // The loader view's tag holds the animator from an earlier bind. It is ended on every
            // bind so a recycled row does not keep spinning.
            Object object = loadingImg.getTag();
            if (object != null) {
                ObjectAnimator animator = (ObjectAnimator) loadingImg.getTag();
                animator.end();
                loadingImg.clearAnimation();
            }
            // The item view's tag remembers the cover URL last bound. Rebinding the same URL keeps
            // the bitmap and SizeHolder already in the view and starts no new load.
            if (holder.itemView.getTag() == null || !holder.itemView.getTag().equals(article.coverUrl)) {
                if (loadingImg.getVisibility() != View.VISIBLE) {
                    loadingImg.setVisibility(View.VISIBLE);
                }
                // Clearing the bitmap and the SizeHolder tag stops placeImg from using sizes left
                // over from the previous article.
                imageView.setImageBitmap(null);
                imageView.setTag(null);
                holder.itemView.setTag(article.coverUrl);

                // The loader turns 0 to 360 degrees once per second, without end. The linear
                // interpolator avoids a slowdown at each turn, and the animator is kept in the tag
                // so later binds and callbacks can end it.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(loadingImg, "rotation", 0, 360).setDuration(1000);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
                loadingImg.setTag(animator);
                // The timestamp on cover identifies this load. A callback whose time no longer
                // matches belongs to an older bind of a recycled row and leaves the views alone.
                // For example, a row bound at 1000 and rebound at 1500 ignores the callback from
                // the first load.
                final long time = System.currentTimeMillis();
                cover.setTag(Long.valueOf(time));
                // Loads the URL as a Bitmap after passing it through Utils.getTempImgUrl.
                // DiskCacheStrategy.ALL keeps both the source and the resized result on disk.
                Glide.with(getActivity()).load(Utils.getTempImgUrl(article.coverUrl)).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(new SimpleTarget<Bitmap>(screenWidth, screenWidth) {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The callback can arrive after the activity has finished; touching views
                        // then is skipped.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (((Long) cover.getTag()).longValue() == time) {
                            ((ObjectAnimator) loadingImg.getTag()).end();
                            loadingImg.setVisibility(View.GONE);
                        }
                        // Posting defers the work until the cover box has been laid out, so
                        // getMeasuredWidth returns its real width.
                        cover.post(new Runnable() {
                            @Override
                            public void run() {
                                if (((Long) cover.getTag()).longValue() == time) {
                                    imageView.setImageBitmap(resource);
                                    int bitWidth = resource.getWidth();
                                    int bitHeight = resource.getHeight();
                                    // The rate is width over height, and height is the bitmap
                                    // height scaled to the cover's width. For example, an 800x400
                                    // bitmap in a 990px box gives rate 2.0 and height 990 / 800 *
                                    // 400 = 495.
                                    float imgRate = bitWidth / (float) bitHeight;
                                    int width = cover.getMeasuredWidth();
                                    int height = (int) ((float) width / bitWidth * bitHeight);
                                    SizeHolder sizeHolder;
                                    // An existing SizeHolder in the tag is reused; otherwise a new
                                    // one is stored, which placeImg later reads back on every
                                    // scroll.
                                    if (imageView.getTag() != null) {
                                        sizeHolder = (SizeHolder) imageView.getTag();
                                    } else {
                                        sizeHolder = new SizeHolder();
                                    }
                                    sizeHolder.rate = imgRate;
                                    sizeHolder.width = width;
                                    sizeHolder.height = height;
                                    imageView.setTag(sizeHolder);
                                    // Images with a rate of 2 or more are not shifted. Narrower
                                    // ones are positioned now, then again by the scroll listener.
                                    if (imgRate < 2) {
                                        placeImg(cover, imageView);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed load only stops the loader. The cover box stays visible with no
                        // bitmap, and the URL tag stays set, so rebinding the same URL does not
                        // retry.
                        if (((Long) cover.getTag()).longValue() == time) {
                            ((ObjectAnimator) loadingImg.getTag()).end();
                            loadingImg.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {
            cover.setVisibility(View.GONE);
        }
        ImageUtils.loadImg(article.headImgUrl, holder.headImg);
        holder.userName.setText(article.nickname);
        holder.date.setText(article.firstPublicTimeStr);
        holder.title.setText(article.title);
        holder.content.setText(article.desc);
        TextView reply = holder.reply;
        // A count of zero shows as empty text rather than "0"; other counts are formatted by
        // Utils.getCount.
        reply.setText(article.commentCount == 0 ? "" : Utils.getCount(article.commentCount));
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first.
        Drawable drawable = getResources().getDrawable(R.drawable.svg_light_message_gray);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        reply.setCompoundDrawables(drawable, null, null, null);
        holder.read.setText(article.readCount == 0 ? "" : Utils.getCount(article.readCount) + " 阅读");

        // The favorite label is drawn by the same helper that the favorite event handler uses, so
        // both paths look the same.
        changeFavoriteStatus(holder.itemView, article);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getData() == null || getData().size() == 0) {
                getDBData();
            }
            LogUtil.e("LightHomeEditOfferFragment");
            GAUtils.onScreen("/read/editorspicks");
        }
    }

    /**
     * Moves the cover bitmap vertically by writing only the y-translation (index 5) of the image
     * matrix, so the image slides as the row moves. Rows with no SizeHolder, or with a zero width
     * or height, are left as they are.
     */
    private void placeImg(final View cover, final ImageView imageView) {
        if (imageView == null || cover == null) {
            return;
        }
        SizeHolder sizeHolder = (SizeHolder) imageView.getTag();
        if (sizeHolder == null) {
            return;
        }
        float width = sizeHolder.width;
        float height = sizeHolder.height;
        if (width == 0 || height == 0) {
            return;
        }
        float imgRate = sizeHolder.rate;
        if (imgRate < 2) {
            // This variable holds half the screen height, and it is the scale that the row's
            // distance is divided by.
            int screenHeight = Utils.getScreenHeight() / 2;
            float imgHeight = height;
            // For images at least as tall as they are wide, the travel is computed as if the image
            // were square, using its width.
            if (imgRate <= 1) {
                // 图片比较高，需要移动的距离
                imgHeight = width;
            }
            float translate = 0;
            int location[] = new int[2];
            cover.getLocationOnScreen(location);
            // When getLocationOnScreen reports a top of 0, the top of the visible rectangle is
            // used instead.
            if (location[1] == 0) {
                Rect rect = new Rect();
                cover.getGlobalVisibleRect(rect);
                location[1] = rect.top;
            }
            // item距离中线的高度
            float distance = location[1] + viewHeight / 2;
            // The offset grows as the row moves down the screen. For example, with screenHeight
            // 960, viewHeight 495, a cover top at 480 and imgHeight 990: distance = 480 + 247 =
            // 727, and translate = -(int)(727 / 960 * 495 / 2) = -187.
            translate = -(int) ((distance / screenHeight) * (imgHeight - viewHeight) / 2);
            Matrix imageMatrix = imageView.getImageMatrix();
            float[] values = new float[9];
            imageMatrix.getValues(values);
            values[5] = translate;
            imageMatrix.setValues(values);
            imageView.setImageMatrix(imageMatrix);
            imageView.invalidate();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Paired with unregister in onDestroy. EventBus needs at least one @Subscribe method to
        // register, and this class has several.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Smoothly scrolls the list back to its first row; nothing happens before a layout manager
     * exists.
     */
    public void onDoubleClick() {
        if (getLayoutManager() != null) {
            getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
        }
    }

    @Override
    protected void initViews() {
        // Taps on these child views are routed to onItemChildClick instead of onItemClick.
        setOnItemChildClickListener(R.id.reply);
        setOnItemChildClickListener(R.id.user_container);
        setOnItemChildClickListener(R.id.favorite);
        // While the list moves, Glide requests are paused, and they resume once scrolling is idle.
        // Every scroll step also re-runs placeImg on the visible rows.
        getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the fragment is detached, the listener removes itself rather than touching
                // a missing activity.
                if (getActivity() == null) {
                    if (recyclerView != null) {
                        recyclerView.removeOnScrollListener(this);
                    }
                    return;
                }
                Context context = getActivity().getApplicationContext();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && Glide.with(context).isPaused()) {
                    Glide.with(context).resumeRequests();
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
                if (!Glide.with(context).isPaused() && dy != 0) {
                    Glide.with(context).pauseRequests();
                }
                // The number of visible adapter positions bounds the loop over child views, and
                // child i is read by index.
                int firstVisiableItemPos = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                int count = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() - firstVisiableItemPos + 1;
                for (int i = 0; i < count; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    if (childAt == null) {
                        continue;
                    }
                    // Banner, header and publication rows have no cover_container, so they are
                    // skipped; hidden covers are skipped too.
                    View cover = childAt.findViewById(R.id.cover_container);
                    if (cover == null) {
                        continue;
                    }
                    if (cover.getVisibility() == View.VISIBLE) {
                        ImageView imageView = (ImageView) childAt.findViewById(R.id.cover_img);
                        if (imageView != null) {
                            placeImg(cover, imageView);
                        }
                    }
                }
            }
        });
    }

    @Subscribe
    public void onEvent(UserLoginEvent userLoginEvent) {
        // The list depends on customerId and token, so logging in or out reloads it from page 0.
        onPullDown();
    }

    @Subscribe
    public void onEvent(UserLogoutEvent event) {
        onPullDown();
    }

    /**
     * Holds the fragment through BaseRequest and writes results straight into its data list. It
     * captures the page number at construction so failure handling can tell whether pageNum has
     * moved on since.
     */
    private static class GetEFArticlesRequest extends BaseRequest<LightHomeEditOfferFragment, HomeEditorOfferResponse> {
        private final int page;

        public GetEFArticlesRequest(LightHomeEditOfferFragment lightHomeEditOfferFragment) {
            super(lightHomeEditOfferFragment);
            page = getMainObject().pageNum;
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
            // Pages hold 20 articles. customerId and token are sent as empty strings when they are
            // not stored.
            putParam("pageSize", "20");
            putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
            putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));
        }

        @Override
        protected Class<HomeEditorOfferResponse> getClazz() {
            return HomeEditorOfferResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/selection/article/get_v2";
        }

        @Override
        protected void onSuccess(HomeEditorOfferResponse o) {
            // pullDone runs before the checks so the refresh indicator stops even for an empty or
            // malformed response.
            getMainObject().pullDone();
            if (o == null || o.data == null || o.data.articleListPageList == null) {
                return;
            }

            boolean hasData = false;
            if (o.data.articleListPageList.rows != null && o.data.articleListPageList.rows.size() > 0) {
                hasData = true;
            }
            // Page 0 replaces the whole list: the banner goes to index 0 and publications after
            // it. The raw response is cached under the URL only when it has article rows, and
            // getDBData reads that entry back.
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
                Banner banner = o.data.banner;
                if (banner != null) {
                    ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                    itemEditOfferWrapper.banner = banner;
                    itemEditOfferWrapper.type = 244;
                    getMainObject().getData().add(0, itemEditOfferWrapper);
                }

                if (o.data.publications != null && o.data.publications.size() > 0) {
                    ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                    itemEditOfferWrapper.entities = o.data.publications;
                    itemEditOfferWrapper.type = 245;
                    getMainObject().addData(itemEditOfferWrapper);
                }

                // 缓存
                if (hasData) {
                    DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(), getStringResponse()));
                }
            }

            if (hasData) {
                if (o.data.articleListPageList != null && o.data.articleListPageList.rows != null) {
                    for (int i = 0, size = o.data.articleListPageList.rows.size(); i < size; i++) {
                        Article article = o.data.articleListPageList.rows.get(i);
                        String time = article.onlineTimeStr;
                        // A header is added before an article whose time differs from the last
                        // row's articleTag, but never for the first row of a response. For
                        // example, times A, A, B on page 0 after a banner give: A, A, header B, B.
                        // On later pages the first article gets no header even when its date
                        // differs from the previous page's last row.
                        if (getMainObject().getData().size() == 0 && i != 0) {
                            ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                            itemEditOfferWrapper.title = time;
                            itemEditOfferWrapper.articleTag = time;
                            itemEditOfferWrapper.type = 243;
                            getMainObject().addData(itemEditOfferWrapper);
                        } else if (getMainObject().getData().size() > 0) {
                            if (!time.equals(getMainObject().getData().get(getMainObject().getData().size() - 1).articleTag) && i != 0) {
                                ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                                itemEditOfferWrapper.title = time;
                                itemEditOfferWrapper.articleTag = time;
                                itemEditOfferWrapper.type = 243;
                                getMainObject().addData(itemEditOfferWrapper);
                            }
                        }
                        // Article rows carry their time as articleTag so the next article can be
                        // compared with the last row.
                        ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                        itemEditOfferWrapper.article = article;
                        itemEditOfferWrapper.articleTag = time;
                        getMainObject().addData(itemEditOfferWrapper);
                    }
                }
            }
            // The adapter is told about changes after every response, including an empty first page.
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String errorMsg) {
            getMainObject().pullDone();
            if (page > 0 && getMainObject().pageNum == page) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(HomeEditorOfferResponse jsonBean) {
            getMainObject().pullDone();
            if (page > 0 && getMainObject().pageNum == page) {
                getMainObject().pageNum--;
            }
        }
    }

    private void doRequest() {
        // Cancelling the old call keeps a slower earlier response from being applied after the
        // newer request was started.
        if (call != null) {
            call.cancel();
        }
        call = HttpUtils.getInstance().post(new GetEFArticlesRequest(this));
    }


    private void getDBData() {
        // Reads the response cached under the same URL that the page-0 request writes to. Parsing
        // and row building mirror GetEFArticlesRequest, so changes to the header rule must be made
        // in both places. The early return on empty data still reaches the finally block.
        DBUtils.getInstance().post(new GetDBCacheRequest("/zi/selection/article/get_v2") {
            @Override
            protected void onSuccess(DBCache result) {
                try {
                    if (result != null) {
                        HomeEditorOfferResponse homeEditorOfferResponse = JsonParser.GSON.fromJson(result.content, HomeEditorOfferResponse.class);
                        // The list is cleared before the parsed data is checked, so an empty or
                        // invalid cache entry leaves the list empty until the network answers.
                        getData().clear();
                        if (homeEditorOfferResponse == null || homeEditorOfferResponse.data == null) {
                            return;
                        }
                        if (homeEditorOfferResponse.data.banner != null) {
                            ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                            itemEditOfferWrapper.type = 244;
                            itemEditOfferWrapper.banner = homeEditorOfferResponse.data.banner;
                            addData(itemEditOfferWrapper);
                        }

                        if (homeEditorOfferResponse.data.publications != null && homeEditorOfferResponse.data.publications.size() > 0) {
                            ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                            itemEditOfferWrapper.type = 245;
                            itemEditOfferWrapper.entities = homeEditorOfferResponse.data.publications;
                            addData(itemEditOfferWrapper);
                        }

                        if (homeEditorOfferResponse.data.articleListPageList != null && homeEditorOfferResponse.data.articleListPageList.rows != null) {
                            for (int i = 0, size = homeEditorOfferResponse.data.articleListPageList.rows.size(); i < size; i++) {
                                Article article = homeEditorOfferResponse.data.articleListPageList.rows.get(i);
                                String time = article.onlineTimeStr;
                                // Same header rule as the network path: no header for the first
                                // row, and a header whenever the time differs from the last row's
                                // tag.
                                if (getData().size() == 0 && i != 0) {
                                    ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                                    itemEditOfferWrapper.title = time;
                                    itemEditOfferWrapper.articleTag = time;
                                    itemEditOfferWrapper.type = 243;
                                    addData(itemEditOfferWrapper);
                                } else if (getData().size() > 0) {
                                    if (!time.equals(getData().get(getData().size() - 1).articleTag) && i != 0) {
                                        ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                                        itemEditOfferWrapper.title = time;
                                        itemEditOfferWrapper.articleTag = time;
                                        itemEditOfferWrapper.type = 243;
                                        addData(itemEditOfferWrapper);
                                    }
                                }
                                ItemEditOfferWrapper itemEditOfferWrapper = new ItemEditOfferWrapper();
                                itemEditOfferWrapper.article = article;
                                itemEditOfferWrapper.articleTag = time;
                                addData(itemEditOfferWrapper);
                            }
                        }
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // the cached data is shown first, then always refreshed from the network
                    doRequest();
                }
            }

            @Override
            protected void onError(String errorMsg) {
                doRequest();
            }
        });
    }

    private static class ItemViewHolder extends BlfViewHolder {
        ImageView headImg;
        TextView userName;
        TextView date;
        public TextView title;
        TextView content;
        TextView reply;
        TextView read;
        ImageView coverImg;
        View cover;
        View loadingImg;

        public ItemViewHolder(View view, BaseListFragment blf) {
            super(view, blf);
            cover = view.findViewById(R.id.cover_container);
            loadingImg = view.findViewById(R.id.loading_img);
            coverImg = (ImageView) view.findViewById(R.id.cover_img);
            headImg = (ImageView) view.findViewById(R.id.head_img);
            userName = (TextView) view.findViewById(R.id.user_name);
            date = (TextView) view.findViewById(R.id.date);
            // The date view is hidden once, when the holder is created; bindItem still writes the
            // date text into it.
            if (date != null && date.getVisibility() != View.GONE) {
                date.setVisibility(View.GONE);
            }
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            reply = (TextView) view.findViewById(R.id.reply);
            read = (TextView) view.findViewById(R.id.read);
        }
    }

    private static class TitleViewHolder extends BlfViewHolder {
        public TextView title;
        public TitleViewHolder(View view, BaseListFragment blf) {
            super(view, blf);
            // The header text lives in the view with id text_view, not in a view named title.
            title = (TextView) view.findViewById(R.id.text_view);
        }

    }

    private static class PublicationViewHolder extends BlfViewHolder {
        ExcPublication excPublication;
        TextView title;

        public PublicationViewHolder(View view, BaseListFragment blf) {
            super(view, blf);
            // The publication row shows its data inside the ExcPublication container; the title
            // view is made visible on each bind.
            excPublication = (ExcPublication) view.findViewById(R.id.publication_container);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    private static class BannerViewHolder extends BlfViewHolder {
        ImageView imageView;
        TextView title;
        TextView desc;

        public BannerViewHolder(View view, BaseListFragment blf) {
            super(view, blf);
            // The banner image height is 43% of the screen width less 30dp, and the root adds
            // 20dp. For example, 1080px at density 3 gives 990 * 43 / 100 = 425px for the image
            // and 485px for the root.
            int imgHeight = (Utils.getScreenWidth() - Utils.dip2px(30)) * 43 / 100;
            View root = view.findViewById(R.id.root_view);
            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            layoutParams.height = Utils.dip2px(20) + imgHeight;
            root.setLayoutParams(layoutParams);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            layoutParams = imageView.getLayoutParams();
            layoutParams.height = imgHeight;
            imageView.setLayoutParams(layoutParams);
            title = (TextView) view.findViewById(R.id.title);
            desc = (TextView) view.findViewById(R.id.desc);
        }
    }

    @Override
    protected void onItemChildClick(int position, View v) {
        super.onItemChildClick(position, v);
        int id = v.getId();
        switch (id) {
            case R.id.reply:
                Article article = getData().get(position).article;
                if (article != null) {
                    AddCommentActivity.startActivity(getActivity(), article);
                }
                break;
            case R.id.favorite:
                if (!Utils.isUserLogined()) {
                    LogInActivity.startActivity(getActivity());
                    return;
                }
                article = getData().get(position).article;
                if (article != null) {
                    // Position and view are passed along, but onAddFavoriteSuccess finds the
                    // article again by its id.
                    HttpUtils.getInstance().post(new AddFavoriteRequest(this, article.articleId, article.isFavorite == 0 ? true : false, position, v));
                }
                break;
            case R.id.user_container:
                article = getData().get(position).article;
                if (article != null) {
                    UserDetailActivity.startActivity(getActivity(), article.customerId);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(FavoriteChangeEvent event) {
        if (event == null || event.article == null) {
            return;
        }
        ItemEditOfferWrapper wrapper = null;
        Article article = null;
        for (int i = 0, size = getData().size(); i < size; i++) {
            wrapper = getData().get(i);
            article = wrapper.article;
            if (article == null || !article.articleId.equals(event.article.articleId)) {
                continue;
            }
            article.favoriteCount = event.article.favoriteCount;
            article.isFavorite = event.article.isFavorite;
            if (getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                if (i >= firstVisibleItemPosition) {
                    i -= firstVisibleItemPosition;
                } else {
                    break;
                }
                View view = getLayoutManager().getChildAt(i);
                changeFavoriteStatus(view, article);
            }
            break;
        }
    }

    @Subscribe
    public void onEvent(AddCommentSuccessEvent event) {
        if (event == null || event.article == null) {
            return;
        }
        ItemEditOfferWrapper wrapper = null;
        Article article = null;
        for (int i = 0, size = getData().size(); i < size; i++) {
            wrapper = getData().get(i);
            article = wrapper.article;
            if (article == null || !article.articleId.equals(event.article.articleId)) {
                continue;
            }
            article.commentCount = event.article.commentCount;
            if (getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                if (i >= firstVisibleItemPosition) {
                    i -= firstVisibleItemPosition;
                } else {
                    break;
                }
                View view = getLayoutManager().getChildAt(i);
                changeCommentCount(view, article);
            }

            break;
        }
    }

    @Subscribe
    public void onEvent(DeleteCommentSuccessEvent event) {
        if (event == null || event.article == null) {
            return;
        }
        ItemEditOfferWrapper wrapper = null;
        Article article = null;
        for (int i = 0, size = getData().size(); i < size; i++) {
            wrapper = getData().get(i);
            article = wrapper.article;
            if (article == null || !article.articleId.equals(event.article.articleId)) {
                continue;
            }
            if (getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                View view = i >= firstVisibleItemPosition ? getLayoutManager().getChildAt(i - firstVisibleItemPosition) : null;
                article.commentCount--;
                changeCommentCount(view, article);
            }
            break;
        }
    }

    /**
     * Only the reply text changes; the icon set in bindItem stays as it is.
     */
    private void changeCommentCount(View view, Article article) {
        if (view == null || article == null) {
            return;
        }
        TextView textView = (TextView) view.findViewById(R.id.reply);
        if (textView == null) {
            return;
        }
        textView.setText(article.commentCount == 0 ? "" : "" + Utils.getCount(article.commentCount));
    }

    /**
     * The heart is red when isFavorite is 1 and gray for any other value. A zero count shows as
     * empty text.
     */
    private void changeFavoriteStatus(View view, Article article) {
        if (view == null || article == null) {
            return;
        }
        TextView textView = (TextView) view.findViewById(R.id.favorite);
        if (textView == null) {
            return;
        }
        textView.setText(article.favoriteCount == 0 ? "" : Utils.getCount(article.favoriteCount));
        Drawable drawable = getResources().getDrawable(article.isFavorite == 1 ? R.drawable.svg_light_heart_red : R.drawable.svg_light_heart_gray);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void onItemClick(View view, int position) {
        int type = getItemViewType(position);
        Article article = null;
        switch (type) {
            case 244:
                Banner banner = getData().get(position).banner;
                if (banner != null) {
                    dealUrl(getData().get(position).banner.url);
                }
                break;
            case 243:
            case 245:
                break;
            default:
                article = getData().get(position).article;
                if (article != null) {
                    ModelWebViewActivity.startActivity(getActivity(), article.detailUrl, false);
                }
                break;
        }
    }

    private void dealUrl(String url) {
        Utils.dealUrl(getActivity(), url);
    }

    @Override
    protected void onPullDown() {
        // Resets to the first page before requesting, so the response clears the list.
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // pageNum is incremented before the request object is built, because the request reads it
        // in its constructor.
        pageNum++;
        doRequest();
    }

    /**
     * The row is not redrawn here. The posted FavoriteChangeEvent reaches this fragment's own
     * subscriber, which redraws the row, and it also reaches any other subscriber.
     */
    @Override
    public synchronized void onAddFavoriteSuccess(String articleId, int position, View view, AddFavoriteResponse response) {
        // The list may have changed since the request was sent, so the article is found by its id.
        Article article = null;
        for (ItemEditOfferWrapper wrapper : getData()) {
            if (wrapper.article != null && wrapper.article.articleId.equals(articleId)) {
                article = wrapper.article;
                break;
            }
        }
        if (article != null) {
            article.isFavorite = response.data.isFavorite;
            article.favoriteCount = response.data.favoriteCount;
            EventBus.getDefault().post(new FavoriteChangeEvent(article));
        }
    }

    @Override
    public void onAddFavoriteError(String error) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after the base cleanup, so no further events reach the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
