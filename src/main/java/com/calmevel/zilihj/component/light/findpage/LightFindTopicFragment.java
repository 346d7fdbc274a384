/*
 * Shows an endlessly looping, auto-advancing banner carousel above a two-column grid of topic
 * thumbnails, all inside a NestedScrollView. When the fragment becomes visible with no data, it
 * reads a cached JSON response for the topics path from the local database and fills both lists.
 * After that read succeeds or fails, it posts a network request. A successful, non-empty result
 * replaces the lists and is written back to the cache. A main-looper Handler moves the pager
 * forward every 3 seconds while the network is up, a connectivity receiver re-checks that state,
 * and banner or grid clicks send their URL to Utils.dealUrl.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.Banner;
import com.calmevel.zilihj.responseentity.Topic;
import com.calmevel.zilihj.responseentity.TopicResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

public class LightFindTopicFragment extends BaseFragment {

    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<RecycleViewHolder> recycleAdapter;
    private PagerAdapter bannerAdapter;
    private View topLine;
    private NestedScrollView scrollView;
    // banner 数据
    private ArrayList<Banner> banners = new ArrayList<>();
    // viewPager中的页面
    private ArrayList<View> list = new ArrayList<>();
    // 专题列表数据
    private ArrayList<Topic> topics = new ArrayList<>();

    /**
     * The request in flight. doRequest cancels it before starting another, so only the latest
     * response fills the lists.
     */
    private Call call;

    /**
     * The scroll distance in pixels over which topLine fades from transparent to opaque. Below
     * minOffset the alpha is snapped to 0.
     */
    private float offset = Utils.dip2px(40f);
    private float minOffset = Utils.dip2px(5f);
    private final static int NEXT = 1;
    private Handler mHandler;
    /**
     * The last page reported by onPageSelected. The NEXT message always advances from this value.
     */
    private int currentSelectedItem;
    /**
     * Written only by initBannerScrollStatus. It decides whether onPageSelected schedules the next
     * automatic advance.
     */
    private boolean isNetworkConnected = false;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The receiver keeps only a weak reference,
        // so registration alone does not keep the fragment reachable.
        receiver = new NetworkConnectedReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(receiver, filter);
    }

    private static class NetworkConnectedReceiver extends BroadcastReceiver {

        private WeakReference<LightFindTopicFragment> w;

        public NetworkConnectedReceiver(LightFindTopicFragment fragment) {
            w = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The fragment may already have been collected, and in that case the broadcast is
            // ignored.
            if (w == null || w.get() == null) {
                return;
            }
            w.get().initBannerScrollStatus();
        }
    }

    public void onDoubleClick() {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onViewInit() {
        // Bound to the main looper so setCurrentItem runs on the UI thread. Each advance fires
        // onPageSelected, which can schedule the next NEXT, and this forms the carousel loop.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == NEXT) {
                    viewPager.setCurrentItem(currentSelectedItem + 1);
                }
            }
        };
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        initViewPager();
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        topLine = findViewById(R.id.top_line);
        scrollView = (NestedScrollView) findViewById(R.id.nest_scroll);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: with offset 80px and minOffset 10px, scrollY 8 gives alpha 0, scrollY
                // 40 gives 40/80 = 0.5, and scrollY 100 or more gives 1. Dividing by the float
                // offset keeps the result fractional.
                if (scrollY < offset) {
                    if (scrollY < minOffset) {
                        scrollY = 0;
                    }
                    topLine.setAlpha(scrollY / offset);
                } else {
                    if (topLine.getAlpha() != 1) {
                        topLine.setAlpha(1);
                    }
                }
            }
        });
        // Starts the first 3-second advance if the network is available. Later advances are
        // scheduled from onPageSelected.
        initBannerScrollStatus();
        iniRecycleView();
        LinearLayout layout = (LinearLayout) findViewById(R.id.content_container);
        layout.requestFocus();
    }

    /**
     * Cancels any earlier call so that two responses cannot race to overwrite banners and topics.
     */
    private void doRequest() {
        if (call != null) {
            call.cancel();
        }
        this.call = HttpUtils.getInstance().post(new GetTopicRequest(this));
    }

    private void getDBData() {
        // The cache key is the same path GetTopicRequest uses as its URL and as the key for its
        // cache insert.
        DBUtils.getInstance().post(new GetDBCacheRequest("/zi/recommend/topics") {
            @Override
            protected void onSuccess(DBCache dbCache) {
                try {
                    // A null cache entry, or JSON that fails to parse, leaves the lists unchanged.
                    // A null data field throws inside the inner try and is swallowed there.
                    if (dbCache != null) {
                        try {
                            TopicResponse gson = JsonParser.GSON.fromJson(dbCache.content, TopicResponse.class);
                            if (gson.data.banners != null && gson.data.banners.size() > 0) {
                                banners.clear();
                                banners.addAll(gson.data.banners);
                                bannerAdapter.notifyDataSetChanged();
                            }
                            if (gson.data.topic != null && gson.data.topic.size() > 0) {
                                topics.clear();
                                topics.addAll(gson.data.topic);
                                recycleAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    // Placed in finally so fresh data is requested even when the cache is empty or
                    // its parsing throws.
                    doRequest();
                }
            }

            @Override
            protected void onError(String errMsg) {
                doRequest();
            }
        });
    }

    private void initViewPager() {
        int screenWidth = Utils.getScreenWidth();
        int padding = Utils.dip2px(60f);
        // Banner height is 9/20 of the screen width minus 60dp. Example: a 1080px screen at
        // density 3 gives (1080 - 180) * 9 / 20 = 405px.
        int height = (screenWidth - padding) * 9 / 20;
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = height;
        viewPager.setLayoutParams(layoutParams);
        list.clear();
        // Five page views are built once and reused by position modulo 5. With an offscreen limit
        // of 2, at most five pages (current plus two on each side) are alive at once, so each gets
        // its own view.
        for (int i = 0; i < 5; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_find_topic_banner_image, viewPager,
                    false);
            list.add(view);
        }
        bannerAdapter = new LightFindTopicBannerAdapter(this);
        viewPager.setAdapter(bannerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selection, manual or automatic, drops any pending advance. A swipe
                // therefore restarts the 3-second wait instead of adding a second timer.
                mHandler.removeMessages(NEXT);
                currentSelectedItem = position;
                // A new advance is scheduled only for positions above 1, with the network flag set
                // and at least one banner loaded.
                if (position > 1) {
                    if (isNetworkConnected && banners.size() > 0) {
                        mHandler.sendEmptyMessageDelayed(NEXT, 3000);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts in the middle of the virtually infinite count so the user can swipe both ways.
        // Integer.MAX_VALUE / 2 = 1073741823, and 1073741823 % 5 = 3, so page view 3 is shown
        // first.
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
        int pageMargin = Utils.dip2px(10f);
        viewPager.setPageMargin(pageMargin);
        viewPager.setOffscreenPageLimit(2);
    }

    private void iniRecycleView() {
        // Turning off the grid's own vertical scrolling lets the outer NestedScrollView scroll
        // banners and grid together.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recycleAdapter = new RecycleAdapter(this);
        recyclerView.addItemDecoration(new ItemDecorator());
        recyclerView.setAdapter(recycleAdapter);
    }

    private void onBannerItemClick(Banner banner) {
        if (banner == null) {
            return;
        }
        String url = banner.url;
        onItemClick(url);
    }

    /**
     * The position comes from the clicked holder and indexes the current topics list.
     */
    private void onRecycleItemClick(int position) {
        Topic topic = topics.get(position);
        if (topic != null) {
            String detailUrl = topic.detailUrl;
            onItemClick(detailUrl);
        }
    }

    /**
     * Empty or null URLs are ignored, so items without a link do nothing when tapped.
     */
    private void onItemClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Utils.dealUrl(getActivity(), url);
    }

    /**
     * A PagerAdapter with a virtually infinite count. It maps each position onto the five reusable
     * views and onto the banners list, both by modulo.
     */
    private static class LightFindTopicBannerAdapter extends PagerAdapter {

        private LightFindTopicFragment fragment;

        public LightFindTopicBannerAdapter(LightFindTopicFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Java's % can be negative, so the result is shifted back into range. Example:
            // position 7 with 5 views gives view 2, and with 3 banners gives banner 7 % 3 = 1.
            int i = position % fragment.list.size();
            if (i < 0) {
                i = i + fragment.list.size();
            }
            View view = fragment.list.get(i);
            // While no banners are loaded, the page is shown with no image and no click listener.
            if (fragment.banners != null && fragment.banners.size() != 0) {
                int j = position % fragment.banners.size();
                if (j < 0) {
                    j = j + fragment.banners.size();
                }
                final Banner banner = fragment.banners.get(j);
                ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
                ImageUtils.loadImg(banner.image, imageView);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragment != null) {
                            fragment.onBannerItemClick(banner);
                        }
                    }
                });
            }
            // destroyItem leaves views attached, so a reused view may still sit in the pager. It
            // must be detached first, because addView throws for a child that already has a
            // parent.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup p = (ViewGroup) parent;
                p.removeView(view);
            }
            container.addView(view);
            return view;
        }

        /**
         * Empty on purpose: the views are never removed here, and instantiateItem detaches a
         * reused view before adding it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every live page, so newly loaded
            // banners replace the blank or old ones.
            return POSITION_NONE;
        }
    }

    private static class RecycleAdapter extends RecyclerView.Adapter<RecycleViewHolder> {

        private LightFindTopicFragment ref;
        private int viewHeight;

        /**
         * Item height is 6/7 of the screen width minus 80dp. Example: 1080px at density 3 gives
         * (1080 - 240) * 6 / 7 = 720px.
         */
        public RecycleAdapter(LightFindTopicFragment ref) {
            int screenWidth = Utils.getScreenWidth();
            int padding = Utils.dip2px(80f);
            int width = (screenWidth - padding) * 6 / 7;
            this.viewHeight = width;
            this.ref = ref;
        }

        @Override
        public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_find_topic_list_image,
                    parent, false);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
            return new RecycleViewHolder(view, ref);
        }

        @Override
        public void onBindViewHolder(RecycleViewHolder holder, int position) {
            Topic topic = ref.topics.get(position);
            ImageUtils.loadImg(topic.thumbnail, holder.imageView);
        }

        @Override
        public int getItemCount() {
            return ref.topics.size();
        }
    }

    private static class RecycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        /**
         * A weak reference, so a held view holder does not keep the fragment alive. Clicks are
         * dropped once the fragment is gone.
         */
        private WeakReference<LightFindTopicFragment> w;

        public RecycleViewHolder(View itemView, LightFindTopicFragment fragment) {
            super(itemView);
            w = new WeakReference<LightFindTopicFragment>(fragment);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }

        @Override
        public void onClick(View v) {
            if (w == null || w.get() == null) {
                return;
            }
            // getPosition gives this holder's current adapter position, which onRecycleItemClick
            // uses as an index into topics.
            w.get().onRecycleItemClick(getPosition());
        }
    }

    /**
     * Adds margins to the two-column grid. Even positions, in the left column, get a left margin.
     * Odd positions, in the right column, get a right margin. The first row gets half a margin on
     * top, and every item gets half a margin below.
     */
    private static class ItemDecorator extends RecyclerView.ItemDecoration {

        int offset = Utils.dip2px(20f);

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // Offsets are applied only once the RecyclerView has children.
            if (parent.getChildCount() <= 0) {
                return;
            }
            // Example with offset 60px: item 0 gets (60, 30, 0, 30), item 1 gets (0, 30, 60, 30),
            // and item 3 gets (0, 0, 60, 30).
            if (itemPosition % 2 == 0) {
                int top = 0;
                if (itemPosition == 0) {
                    top = offset / 2;
                }
                outRect.set(offset, top, 0, offset / 2);
            } else {
                int top = 0;
                if (itemPosition == 1) {
                    top = offset / 2;
                }
                outRect.set(0, top, offset, offset / 2);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Data is loaded only when banners or topics is empty. Each visible transition still logs
        // and reports the screen view.
        if (isVisibleToUser) {
            if (banners == null || banners.size() == 0 || topics == null || topics.size() == 0) {
                getDBData();
            }
            LogUtil.e("LightFindTopicFragment");
            GAUtils.onScreen("/discover/specials");
        }
    }

    /**
     * Re-arms the 3-second advance when the network is available and only clears the flag
     * otherwise. The handler null checks cover calls that arrive before onViewInit has created it.
     */
    private void initBannerScrollStatus() {
        if (mHandler != null) {
            mHandler.removeMessages(NEXT);
        }
        if (Utils.isNetworkAvailable()) {
            isNetworkConnected = true;
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(NEXT, 3000);
            }
        } else {
            isNetworkConnected = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending advance so the handler does not touch the pager after the fragment is
        // destroyed.
        mHandler.removeMessages(NEXT);
        if (getActivity() != null && receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_light_find_topic;
    }

    /**
     * A network request whose callbacks reach the fragment through getMainObject() and return
     * early when it is null.
     */
    private static final class GetTopicRequest extends BaseRequest<LightFindTopicFragment, TopicResponse> {

        public GetTopicRequest(LightFindTopicFragment fragment) {
            super(fragment);
        }

        @Override
        public String getUrl() {
            return "/zi/recommend/topics";
        }

        @Override
        protected Class<TopicResponse> getClazz() {
            return TopicResponse.class;
        }

        @Override
        protected void onSuccess(TopicResponse topicResponse) {
            if (getMainObject() == null) {
                return;
            }
            if (topicResponse != null && topicResponse.data != null) {
                boolean hasBanners = topicResponse.data.banners != null && topicResponse.data.banners.size() > 0;
                boolean hasTopic = topicResponse.data.topic != null && topicResponse.data.topic.size() > 0;
                if (hasBanners || hasTopic) {
                    // The raw response string is cached under the request URL only when it has
                    // banners or topics. This is the content getDBData reads on the next empty
                    // load.
                    DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(), getStringResponse()));
                }
                // Banners and topics are replaced independently, so an empty part of the response
                // keeps the list already shown.
                if (hasBanners) {
                    getMainObject().banners.clear();
                    getMainObject().banners.addAll(topicResponse.data.banners);
                    getMainObject().bannerAdapter.notifyDataSetChanged();
                }
                if (hasTopic) {
                    getMainObject().topics.clear();
                    getMainObject().topics.addAll(topicResponse.data.topic);
                    getMainObject().recycleAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Failures leave the current and cached data as they are.
         */
        @Override
        protected void onError(String errMsg) {

        }

        @Override
        protected void onCodeError(TopicResponse baseResponse) {

        }
    }

}
