/*
 * Shows a list of topics from "/zi/recommend/topics_v2": initViews reads the cached JSON from the
 * local database, shows it, then always follows with a network request whose non-empty reply
 * replaces the list and refreshes the cache. Every load appends a blank Topic as a last footer
 * row, which binding and clicks skip. Cover images load through Glide behind a spinning indicator,
 * and a timestamp kept in a view tag lets late callbacks for a recycled row be dropped. A scroll
 * listener pauses Glide while the list moves, resumes it at idle, and shifts each visible cover
 * vertically by its position on screen.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import com.calmevel.zilihj.component.light.commen.SizeHolder;
import com.calmevel.zilihj.component.ui.HorizontalRoundImgListViewTopic;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.Topic;
import com.calmevel.zilihj.responseentity.TopicsResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import okhttp3.Call;

public class LightFindTopicsFragment extends BaseListFragment<Topic> {
    /**
     * In-flight network call; doRequest cancels it before posting a new one, so pull-down and
     * cache-driven refreshes do not pile up.
     */
    private Call call;
    /**
     * View type of the footer row, told apart by an empty topicId rather than by position.
     */
    private static final int EMPTY = 11;

    /**
     * Computed once when the class loads. For example, a 1080px screen with dip2px(30) = 90 gives
     * viewHeight = 990 * 43 / 100 = 425 (integer division).
     */
    private static int screenWidth = Utils.getScreenWidth();
    /**
     * Width-to-height ratio limit: covers narrower than 2:1 are shifted by placeImg, wider ones
     * are left alone.
     */
    private static float hWRate = 2.0f;
    private static int viewHeight = (screenWidth - Utils.dip2px(30)) * 43
        / 100; //内容图片容器的高度

    @Override
    protected int getItemViewType(int position) {
        // A null or empty topicId marks the footer row.
        if (TextUtils.isEmpty(getData().get(position).topicId)) {
            return EMPTY;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getItemViewId(int viewType) {
        if (viewType == EMPTY) {
            return R.layout.layout_list_bottom;
        }
        return R.layout.fragment_light_find_topics_item;
    }

    @Override
    protected void onBind(View view, Topic topic, int position) {
    }

    @Override
    protected void onBind(int viewType, BlfViewHolder baseHolder, final Topic topic,
                          final int position) {

        // The last row is the footer, so nothing is bound for it; this relies on the footer always
        // being appended at the end.
        if(position == getData().size() - 1){
            return;
        }

        ViewHolder holder = (ViewHolder) baseHolder;

        holder.topicImgs.setData(topic.userInfo);
        holder.content.setText(TextUtils.isEmpty(topic.desc) ? "" : topic.desc);
        holder.count.setText(topic.contentCount + " 篇文章");
        holder.title.setText(TextUtils.isEmpty(topic.title) ? "" : topic.title);
        // The "collected" badge shows only when isAllowUser is 1; visibility is changed only when
        // it differs from the current state.
        if (topic.isAllowUser == 1) {
            if (holder.isCollecting.getVisibility() != View.VISIBLE) {
                holder.isCollecting.setVisibility(View.VISIBLE);//已收录
            }
        } else {
            if (View.GONE != holder.isCollecting.getVisibility()) {
                holder.isCollecting.setVisibility(View.GONE);//已收录
            }
        }

        // Covers are shown only for a non-empty topfile starting with "http"; otherwise the row
        // ends here with no image request.
        if (TextUtils.isEmpty(topic.topfile) || !topic.topfile.startsWith("http")) {
            holder.coverImg.setVisibility(View.GONE);
            return;
        }

        final View itemView = holder.itemView;
        holder.coverImg.setVisibility(View.VISIBLE);

        // The loading view's tag holds the rotation animator from an earlier bind of this recycled
        // row; it is ended before the row is reused.
        final View loadingImg = itemView.findViewById(R.id.loading_img);
        if (loadingImg.getTag() != null) {
            final ObjectAnimator anim = (ObjectAnimator) loadingImg.getTag();
            anim.end();
            loadingImg.clearAnimation();
        }
        // The item view's tag records the topfile last bound here; when it matches, the image is
        // already present or loading, so the row keeps it and returns.
        if (itemView.getTag() == null || !((String) itemView.getTag()).equals(topic.topfile)) {
            if (loadingImg.getVisibility() != View.VISIBLE) {
                loadingImg.setVisibility(View.VISIBLE);
            }
        } else {
            return;
        }

        // Clearing the bitmap and the SizeHolder tag stops a recycled row from showing the
        // previous topic's image or offset while the new one loads.
        holder.coverImg.setImageBitmap(null);
        holder.coverImg.setTag(null);

        itemView.setTag(topic.topfile);

        // One full turn per second, repeated forever at constant speed; the tag lets later binds
        // and the Glide callbacks end it.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(loadingImg, "rotation", 0f, 360f)
            .setDuration(1000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
        loadingImg.setTag(anim);

        // Load token: the callbacks compare it with the content view's tag and ignore results once
        // the row has been rebound to another load.
        final long time = System.currentTimeMillis();
        holder.content.setTag(time);

        String coverImgUrl = Utils.getTempImgUrl(topic.topfile);
        // Loaded through the application context as a bitmap, cached on disk in all forms, and
        // capped at a screenWidth square.
        Glide.with(getActivity().getApplicationContext())
            .load(coverImgUrl)
            .asBitmap()
            .diskCacheStrategy(
                DiskCacheStrategy.ALL)
            .override(screenWidth, screenWidth)
            .into(new SimpleTarget<Bitmap>(screenWidth, screenWidth) {
                @Override
                public void onResourceReady(final Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                    // Results arriving after the activity is gone or finishing are dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if ((Long) holder.content.getTag() != time) {
                        return;
                    }
                    ((ObjectAnimator) loadingImg.getTag()).end();
                    loadingImg.setVisibility(View.GONE);
                    // Sizing is posted to the view's queue, which is why the token is checked
                    // again inside: the row may be rebound before the runnable runs.
                    holder.coverImg.post(new Runnable() {

                        @Override
                        public void run() {
                            if ((Long) holder.content.getTag() != time) {
                                return;
                            }
                            holder.coverImg.setImageBitmap(resource);

                            // rate is width over height; tempheight is the bitmap height scaled to
                            // the view width, e.g. 800x600 into a 1000px view gives rate 1.33 and
                            // tempheight 750.
                            float width = resource.getWidth();
                            float height = resource.getHeight();
                            float rate = width / height;

                            float viewWidth = holder.coverImg.getMeasuredWidth();
                            int tempheight = (int) (viewWidth / width * height);

                            SizeHolder sizeHolder;
                            if (holder.coverImg.getTag() != null) {
                                sizeHolder = (SizeHolder) holder.coverImg.getTag();
                            } else {
                                sizeHolder = new SizeHolder();
                            }
                            sizeHolder.rate = rate;
                            sizeHolder.width = viewWidth;
                            sizeHolder.height = tempheight;
                            holder.coverImg.setTag(sizeHolder);
                            // Only covers below the 2:1 limit get their first vertical offset now;
                            // later offsets come from the scroll listener.
                            if (rate < hWRate) {
                                placeImg(holder.coverImg, holder.coverImg);
                            }
                        }
                    });
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // On failure the spinner stops only if this load is still the current one for
                    // the row.
                    if ((Long) holder.content.getTag() == time) {
                        ((ObjectAnimator) loadingImg.getTag()).end();
                        loadingImg.setVisibility(View.GONE);
                    }
                }
            });
    }

    /**
     * location img vertical
     */
    private void placeImg(View view, ImageView imgView) {
        // Quietly does nothing until the image has a SizeHolder with non-zero sizes and a ratio
        // under the limit.
        if (imgView == null || view == null) {
            return;
        }
        SizeHolder holder = (SizeHolder) imgView.getTag();
        if (holder == null) {
            return;
        }
        if (holder.width == 0 || holder.height == 0) {
            return;
        }
        if (holder.rate >= hWRate) {
            return;
        }
        // Half the screen height is the reference span for the offset ratio.
        float screenHeight = Utils.getScreenHeight() / 2;

        //? 暂时不处理图片的left 和 right
        float freeWidth = holder.rate <= 1 ? holder.width : holder.height;

        // If the on-screen y reads 0, the top of the global visible rectangle is used instead.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (location[1] == 0) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            location[1] = rect.top;
        }

        // shift the image vertically in proportion to the container's position on screen
        float ph = ((location[1] + viewHeight / 2) / screenHeight);
        ph = (freeWidth - this.viewHeight) / 2 * ph;
        ph = -(int) ph;

        Matrix matrix = imgView.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);

        // Only the vertical translation of the current image matrix is replaced; scale and
        // horizontal values are kept.
        values[Matrix.MTRANS_Y] = ph;
        matrix.setValues(values);
        imgView.setImageMatrix(matrix);
        imgView.invalidate();
    }

    //双击滑动到数组顶部
    public void onDoubleClick() {
        // Smoothly scrolls the list back to the first row; nothing happens before the layout
        // manager exists.
        if (getLayoutManager() != null) {
            getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
        }
    }

    @Override
    protected void onItemClick(View root, int position) {
        super.onItemClick(root, position);

        // Footer clicks are ignored; other rows hand their detailUrl to Utils.dealUrl.
        if (getItemViewType(position) == EMPTY) {
            return;
        }

        Topic topic = getData().get(position);
        Utils.dealUrl(getActivity(), topic.detailUrl);
    }

    @Override
    protected void initViews() {
        // Pull-up loading is off because a single request returns the whole list, though onPullUp
        // would still refresh it.
        setPullUpEnabled(false);
        //do scroll listener

        getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // When the activity is gone, the listener removes itself instead of touching
                // views.
                if (getActivity() == null || getActivity().isFinishing()) {
                    if (recyclerView != null) {
                        recyclerView.removeOnScrollListener(this);
                    }
                    return;
                }

                Context context = getActivity().getApplicationContext();
                // Vertical movement pauses Glide requests; onScrollStateChanged resumes them only
                // once scrolling is idle.
                if (!Glide.with(context).isPaused()) {
                    if (dy != 0) {
                        Glide.with(context).pauseRequests();
                    }
                }
                // show is the number of visible rows, used as the count of RecyclerView children
                // to walk from index 0.
                int mfp = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                int show = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition()
                    - mfp + 1;

                for (int i = 0; i < show; i++) {
                    final View item = recyclerView.getChildAt(i);
                    if (item == null) {
                        continue;
                    }

                    final View coverContainer = item.findViewById(R.id.cover_container);
                    if (coverContainer == null) {
                        // A child with no cover container, such as the footer, ends the loop,
                        // since the footer is the last row.
                        break;
                    }
                    if (coverContainer.getVisibility() == View.VISIBLE) {
                        final ImageView imageView = (ImageView) item.findViewById(R.id.cover_img);
                        if (imageView != null) {
                            placeImg(coverContainer, imageView);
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

                // Image loading resumes when scrolling settles, undoing the pause made in
                // onScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (Glide.with(context).isPaused()) {
                        Glide.with(context).resumeRequests();
                    }
                }
            }
        });

        getDBData();
    }

    private void getDBData() {
        // The cache key equals GetTopicRequest's URL, under which successful responses are stored,
        // so this reads the last saved reply.
        DBUtils.getInstance().post(new GetDBCacheRequest("/zi/recommend/topics_v2") {
            @Override
            protected void onSuccess(DBCache dbCache) {
                if (dbCache != null) {
                    try {
                        TopicsResponse topicsResponse = JsonParser.GSON.fromJson(
                            dbCache.content, TopicsResponse.class);

                        // A cached reply is shown only if it holds at least one topic, and the
                        // footer is appended after it.
                        if (topicsResponse != null && topicsResponse.data != null
                            && topicsResponse.data.size() > 0) {
                            getData().clear();
                            getData().addAll(topicsResponse.data);
                            getData().add(new Topic());
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Whether parsing succeeds, fails or finds nothing, a network refresh
                        // always follows the cache read.
                        doRequest();
                    }
                } else {
                    doRequest();
                }
            }

            @Override
            protected void onError(String str) {
                // A failed database read still falls through to the network.
                doRequest();
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Becoming visible with an empty list starts the cache-then-network load again.
            if (getData() == null || getData().size() == 0) {
                getDBData();
            }
            LogUtil.e("LightFindTopicFragment");

            GAUtils.onScreen("/discover/specials");
        }
    }

    private void doRequest() {

        if (call != null) {
            call.cancel();
        }

        // The request carries this fragment as its main object, and its callbacks update the list
        // and end the pull state.
        call = HttpUtils.getInstance().post(new GetTopicRequest(this));
    }

    @Override
    protected void onPullDown() {
        doRequest();
    }

    @Override
    protected void onPullUp() {
        doRequest();
    }

    @Override
    protected BlfViewHolder getViewHolder(View v, int viewType) {
        // Every row, footer included, gets the same holder type; the footer's missing views are
        // left null or skipped.
        return new ViewHolder(v, this);
    }

    /**
     * Caches the row's view lookups and fixes the cover container height once per created view.
     */
    private static class ViewHolder extends BlfViewHolder {

        public HorizontalRoundImgListViewTopic topicImgs;
        public TextView content;
        public TextView count;
        public View loadingView;
        public ImageView coverImg;
        public TextView title;
        public TextView isCollecting;

        private View coverContainer;

        public ViewHolder(View view, BaseListFragment fragment) {
            super(view, fragment);
            topicImgs = (HorizontalRoundImgListViewTopic) view.findViewById(R.id.head_imgs);
            content = (TextView) view.findViewById(R.id.content);
            coverImg = (ImageView) view.findViewById(R.id.cover_img);
            coverContainer = view.findViewById(R.id.cover_container);
            // The cover container is given the shared viewHeight, the same height placeImg uses in
            // its offset formula.
            if (coverContainer != null) {

                ViewGroup.LayoutParams layoutParams = coverContainer.getLayoutParams();
                layoutParams.height = viewHeight;
                coverContainer.setLayoutParams(layoutParams);
            }


            count = (TextView) view.findViewById(R.id.count);

            loadingView = view.findViewById(R.id.loading_img);

            title = (TextView) view.findViewById(R.id.title);

            isCollecting = (TextView) view.findViewById(R.id.is_collecting);
        }
    }

    /**
     * Network side of the load: results replace the list, and non-empty replies are written to the
     * database cache read by getDBData.
     */
    private static final class GetTopicRequest
        extends BaseRequest<LightFindTopicsFragment, TopicsResponse> {

        public GetTopicRequest(LightFindTopicsFragment mainObject) {
            super(mainObject);
        }

        @Override
        public String getUrl() {
            return "/zi/recommend/topics_v2";
        }

        @Override
        protected void onSuccess(TopicsResponse response) {
            // A missing main object means there is no fragment left to update.
            if (getMainObject() == null) {
                return;
            }
            // The pull state ends before any checks, so a null reply still stops the refresh
            // indicator.
            getMainObject().pullDone();
            if (response == null || response.data == null) {
                return;
            }
            // isFirst stays true only for an empty list, which keeps empty replies out of the
            // cache.
            boolean isFirst = true;
            if (response.data != null && response.data.size() > 0) {
                isFirst = false;
            }

            if (!isFirst) {
                // The raw response text is stored under the request URL, the same key getDBData
                // reads.
                DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(), getStringResponse()));
            }

            // Even an empty reply replaces the list, leaving only the footer row.
            getMainObject().getData().clear();
            getMainObject().getData().addAll(response.data);
            getMainObject().getData().add(new Topic());

            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String s) {
            // Failed requests only end the pull state; the cached or previous list stays on
            // screen.
            getMainObject().pullDone();
        }

        @Override
        protected void onCodeError(TopicsResponse response) {
            // A reply with an error code is handled like a failure and leaves the list unchanged.
            getMainObject().pullDone();
        }

        @Override
        protected Class<TopicsResponse> getClazz() {
            // Tells BaseRequest which type to parse the reply body into.
            return TopicsResponse.class;
        }
    }
}
