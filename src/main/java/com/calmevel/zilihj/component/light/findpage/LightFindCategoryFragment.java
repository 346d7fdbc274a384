/*
 * Shows a category discovery page made of three lists: a one-column list of featured categories
 * with icon, name and description, a two-column grid of icon tiles, and a two-column grid of
 * text-only names. When the page becomes visible with its top or center list empty, it first reads
 * a cached JSON response from the local database and then always sends a network request. Both
 * paths split the rows into the three lists by their groups value and refresh all three adapters.
 * The adapters read the fragment's lists directly, and item clicks reach the fragment through weak
 * references in the view holders and open the category screen with the item's id and name.
 * Scrolling fades in a top line over the first 40 dp.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

public class LightFindCategoryFragment extends BaseFragment {
    /**
     * Loading happens only when the page is shown. The lists start empty, so the first showing
     * always loads. If the server returns no "recommend" rows or no "normal" rows, every later
     * showing loads again, even when the bottom list is filled.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (topList==null||topList.size()==0||centerList==null||centerList.size()==0){
                getDBData();
            }
            LogUtil.e("LightFindCategoryFragment");
            GAUtils.onScreen("/discover/tags");
        }
    }

    /**
     * One parsed row of the category reply, used both for network replies and for cached JSON. The
     * groups value picks its list: "recommend" goes to the top list, "normal" to the center list,
     * and any other value, null included, to the bottom list.
     */
    private static class SimpleCategory implements Serializable{
        public String categoryId;
        public String name;
        public String englishName;
        public String groups;
        public String icon;

        public String desc;
        public boolean recommend;
    }





    /**
     * Paging envelope of the reply; only rows is read in this fragment.
     */
    private static class Content implements Serializable{
        public ArrayList<SimpleCategory> rows;
        public int total;
        public int pageSize;
        public int pageNum;
        public int totalPage;
    }

    private static class CategoriesResponse extends BaseResponse {
        public Content data;
    }

    /**
     * The fragment is held through a WeakReference, so the holder alone does not keep it
     * reachable. A click is forwarded with the holder's position in the bottom list.
     */
    private static class BottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WeakReference<LightFindCategoryFragment> w;
        public TextView textView;

        public BottomViewHolder(View itemView, LightFindCategoryFragment ref) {
            super(itemView);
            w = new WeakReference<>(ref);
            itemView.setOnClickListener(this);
            textView = (TextView) itemView.findViewById(R.id.text_view);
        }

        @Override public void onClick(View v) {
            // Once the fragment has been collected, clicks are silently ignored.
            if (w != null && w.get() != null) {
                w.get().onBottomItemClick(v, getPosition());
            }
        }
    }



    /**
     * Same click forwarding as the bottom holder, but into the top list. It also holds an extra
     * text view for the description.
     */
    private static class TopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView topText;
        public TextView bottomText;
        private WeakReference<LightFindCategoryFragment> w;

        public TopViewHolder(View itemView, LightFindCategoryFragment ref) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            itemView.setOnClickListener(this);
            topText = (TextView) itemView.findViewById(R.id.top_text);
            bottomText = (TextView) itemView.findViewById(R.id.bottom_text);
            w = new WeakReference<>(ref);
        }

        @Override public void onClick(View v) {
            if (w != null && w.get() != null) {
                w.get().onTopItemClick(v, getPosition());
            }
        }
    }

    private static class CenterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView topText;
        public TextView bottomText;
        private WeakReference<LightFindCategoryFragment> w;

        public CenterViewHolder(View itemView, LightFindCategoryFragment ref) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            itemView.setOnClickListener(this);
            topText = (TextView) itemView.findViewById(R.id.top_text);
            bottomText = (TextView) itemView.findViewById(R.id.bottom_text);
            w = new WeakReference<>(ref);
        }

        @Override public void onClick(View v) {
            if (w != null && w.get() != null) {
                w.get().onCenterItemClick(v, getPosition());
            }
        }
    }

    /**
     * Holds a strong reference and reads centerList on every bind and count. Any change to that
     * list must therefore be followed by notifyDataSetChanged before the next layout.
     */
    private static class CenterAdapter extends RecyclerView.Adapter<CenterViewHolder> {
        private LightFindCategoryFragment ref;
        //布局高度
        private int viewHeight = (Utils.getScreenWidth() - Utils.dip2px(45f)) / 3;

        public CenterAdapter(LightFindCategoryFragment ref) {
            this.ref = ref;
        }

        @Override
        public CenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_light_find_category_center_list_item, parent, false);
            // Reuses the params that inflation against the parent produced and replaces only the
            // height, so margins set in the item XML are kept.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.height = viewHeight;
            view.setLayoutParams(layoutParams);
            return new CenterViewHolder(view, ref);
        }

        @Override public void onBindViewHolder(CenterViewHolder holder, int position) {
            SimpleCategory item = ref.centerList.get(position);
            // Items without an icon get a plain gray background, and no image load is started; an
            // earlier load on the reused view is cleared so its picture neither stays nor arrives late.
            if (TextUtils.isEmpty(item.icon)){
                Glide.clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(ref.getResources().getColor(R.color.gray_dark));
            }else {
                ImageUtils.loadImg(item.icon,holder.imageView);
            }
            // A null or empty name shows as empty text. bottomText is never filled for center
            // items.
            holder.topText.setText(TextUtils.isEmpty(item.name)?"":item.name);
        }

        @Override public int getItemCount() {
            return ref.centerList.size();
        }
    }

    private static class TopAdapter extends RecyclerView.Adapter<TopViewHolder> {

        private LightFindCategoryFragment ref;
        //布局高度
        private int viewHeight=(Utils.getScreenWidth()-Utils.dip2px(30f))/2;

        public TopAdapter(LightFindCategoryFragment ref) {
            this.ref = ref;
        }

        @Override
        public TopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_light_find_category_top_list_item, parent, false);
            // Unlike the center items, these are fresh params: full width, fixed height and 7/8 dp
            // vertical margins. Any margins from the item XML are replaced.
            ViewGroup.MarginLayoutParams layoutParams=new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,viewHeight);
            layoutParams.topMargin=Utils.dip2px(7f);
            layoutParams.bottomMargin=Utils.dip2px(8f);
            view.setLayoutParams(layoutParams);

            return new TopViewHolder(view, ref);
        }

        @Override public void onBindViewHolder(TopViewHolder holder, int position) {
            SimpleCategory item = ref.topList.get(position);
            // The icon is loaded even when it is empty. There is no gray fallback as in the center
            // adapter.
            ImageUtils.loadImg(item.icon,holder.imageView);
            holder.topText.setText(TextUtils.isEmpty(item.name)?"":item.name);
            holder.bottomText.setText(TextUtils.isEmpty(item.desc)?"":item.desc);
        }

        @Override public int getItemCount() {
            return ref.topList.size();
        }
    }

    /**
     * Spacing for the two-column grids, assuming each item takes one span. Even positions form the
     * left column and odd ones the right. Outer edges get the full offset and the inner edge gets
     * half, so the gap between the columns equals the outer margin. Vertically, each item gets
     * half above and half below. At density 3 the offset is 45 px, so even items get (45, 22, 22,
     * 22) and odd items (22, 22, 45, 22) after integer halving.
     */
    private static class BCDecoration extends RecyclerView.ItemDecoration {
        int offset = Utils.dip2px(15);

        @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // With no children attached yet, outRect is returned as it was passed in.
            int childCount = parent.getChildCount();
            if (childCount <= 0) {
                return;
            }
            if (itemPosition % 2 == 0) {
                outRect.set(offset, offset / 2, offset / 2, offset / 2);
            } else {
                outRect.set(offset / 2, offset / 2, offset, offset / 2);
            }
        }

        @Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }
    }

    /**
     * Text-only items whose size comes entirely from the item XML.
     */
    private static class BottomAdapter extends RecyclerView.Adapter<BottomViewHolder> {

        private LightFindCategoryFragment ref;

        public BottomAdapter(LightFindCategoryFragment ref) {
            this.ref = ref;
        }

        @Override public BottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_light_find_category_bottom_list_item,  parent, false);
            return new BottomViewHolder(view, ref);
        }

        @Override public void onBindViewHolder(BottomViewHolder holder, int position) {
            SimpleCategory item = ref.bottomList.get(position);
            holder.textView.setText(TextUtils.isEmpty(item.name)?"":item.name);
        }

        @Override public int getItemCount() {
            return ref.bottomList.size();
        }
    }

    private View topLine;
    private NestedScrollView scrollView;
    /**
     * Scroll distance in pixels over which the top line fades from clear to opaque.
     */
    private float offset=Utils.dip2px(40f);
    //小于该值时top透明度为0
    private float minOffset=Utils.dip2px(5f);
    @Override
    public void onViewInit() {
        this.top = (RecyclerView) findViewById(R.id.recycle_view_top);
        // All three lists have vertical scrolling turned off, so only the enclosing
        // NestedScrollView moves the page.
        this.top.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        this.topAdapter = new TopAdapter(this);
        this.top.setAdapter(topAdapter);

        this.center = (RecyclerView) findViewById(R.id.recycle_view_center);
        this.center.setLayoutManager(new GridLayoutManager(getContext(),2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        this.centerAdapter = new CenterAdapter(this);
        this.center.setAdapter(centerAdapter);
        // The same decoration type is added to both grids. Each grid gets its own instance.
        center.addItemDecoration(new BCDecoration());

        this.bottom = (RecyclerView) findViewById(R.id.recycle_view_bottom);
        this.bottom.setLayoutManager(new GridLayoutManager(getContext(),2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        this.bottomAdapter = new BottomAdapter(this);
        this.bottom.setAdapter(bottomAdapter);
        bottom.addItemDecoration(new BCDecoration());

        topLine=findViewById(R.id.top_line);
        scrollView=(NestedScrollView) findViewById(R.id.nest_scroll);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha is the scroll position divided by offset. Scrolls under minOffset give 0.
                // For example, at density 3 offset is 120 px and minOffset 15 px: scrollY 10 gives
                // 0, scrollY 60 gives 0.5, and from 120 on alpha is set to 1, but only when it is
                // not already 1.
                if(scrollY<offset){
                    int start=scrollY;
                    if (scrollY<minOffset){
                        start=0;
                    }
                    topLine.setAlpha(start/offset);
                }else if (topLine.getAlpha()!=1){
                    topLine.setAlpha(1f);
                }
            }
        });
    }

    /**
     * Smoothly returns the page to the top. Before onViewInit has run, scrollView is null and
     * nothing happens.
     */
    public void onDoubleClick() {
        if(scrollView!=null){
            scrollView.smoothScrollTo(0,0);
        }
    }

    /**
     * Values of the groups field that route a row to the top or center list; everything else goes
     * to the bottom list.
     */
    private static final String TOP = "recommend";
    private static final String CENTER = "normal";
    private static final String BOTTOM = "small";
    private RecyclerView top;
    private TopAdapter topAdapter;
    private RecyclerView center;
    private CenterAdapter centerAdapter;
    private RecyclerView bottom;
    private BottomAdapter bottomAdapter;
    /**
     * The last network call sent. It is kept so that doRequest can cancel it before sending a new
     * one.
     */
    private Call call;
    private ArrayList<SimpleCategory> topList = new ArrayList<>();
    private ArrayList<SimpleCategory> centerList = new ArrayList<>();
    private ArrayList<SimpleCategory> bottomList = new ArrayList<>();

    /**
     * getMainObject returns the fragment given to the constructor, or null, in which case the
     * reply is dropped.
     */
    private static class GetCategoryRequest extends BaseRequest<LightFindCategoryFragment,CategoriesResponse>{

        public GetCategoryRequest(LightFindCategoryFragment o) {
            super(o);
        }

        @Override protected void onSuccess(CategoriesResponse response) {
            if (getMainObject()==null){
                return;
            }
            // A reply without data or rows changes nothing. A reply with an empty rows list clears
            // all three lists but is not cached, so the older cache stays.
            if (response.data!=null&&response.data.rows!=null){
                boolean needInsert=response.data.rows.size()>0;
                if (needInsert){
                    // The raw reply text is stored under getUrl(), which is the same key getDBData
                    // reads. The two strings must stay equal, or the cache is never found.
                    DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(),getStringResponse()));
                }
                getMainObject().centerList.clear();
                getMainObject().topList.clear();
                getMainObject().bottomList.clear();
                // Same split as in getDBData; change both together.
                for (int i = 0, size = response.data.rows.size(); i < size; i++) {
                    LightFindCategoryFragment.SimpleCategory category = response.data.rows.get(i);
                    if (TOP.equals(category.groups)){
                        getMainObject().topList.add(category);
                    }else if (CENTER.equals(category.groups)){
                        getMainObject().centerList.add(category);
                    }else {
                        getMainObject().bottomList.add(category);
                    }
                }
                getMainObject().centerAdapter.notifyDataSetChanged();
                getMainObject().topAdapter.notifyDataSetChanged();
                getMainObject().bottomAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Error codes and failures leave the lists as they are, so rows already filled from the
         * cache stay on screen.
         */
        @Override protected void onCodeError(CategoriesResponse response) {

        }

        @Override protected void onError(String error) {

        }

        @Override protected Class<CategoriesResponse> getClazz() {
            return CategoriesResponse.class;
        }

        @Override public String getUrl() {
            return "/zi/category/tags";
        }
    }

    /**
     * Cancelling first means a reply to an older request cannot overwrite a newer one.
     */
    private void doRequest() {
        if (call!=null){
            call.cancel();
        }
        call = HttpUtils.getInstance().post(new GetCategoryRequest(this));
    }

    /**
     * Cache lookup first, then the network. The key must match GetCategoryRequest.getUrl(). The
     * anonymous subclass refers to the fragment's fields, so it keeps the fragment reachable until
     * the lookup finishes.
     */
    private void getDBData() {
        DBUtils.getInstance().post(new GetDBCacheRequest("/zi/category/tags") {

            @Override
            protected void onSuccess(DBCache cache) {
                // Any exception while parsing the cached JSON or filling the lists is caught and
                // printed. The lists may then be partly cleared or filled.
                try{
                    if (cache!=null){
                        CategoriesResponse tmp = JsonParser.GSON.fromJson(cache.content, CategoriesResponse.class);
                        if (tmp.data!=null&& tmp.data.rows!=null){
                            centerList.clear();
                            topList.clear();
                            bottomList.clear();
                            for (int i = 0, size = tmp.data.rows.size(); i < size; i++) {
                                SimpleCategory category = tmp.data.rows.get(i);
                                if (TOP.equals(category.groups)){
                                    topList.add(category);
                                }else if (CENTER.equals(category.groups)){
                                    centerList.add(category);
                                }else {
                                    bottomList.add(category);
                                }
                            }
                            centerAdapter.notifyDataSetChanged();
                            topAdapter.notifyDataSetChanged();
                            bottomAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Runs on every outcome of the lookup: hit, miss or failure. The network
                    // request is therefore always sent after the cache has been tried.
                    doRequest();
                }
            }

            @Override
            protected void onError(String msg) {
                // A failed cache read also goes straight to the network.
                doRequest();
            }
        });
    }


    /**
     * The position comes from the clicked holder and indexes the center list directly, so the list
     * must match what the adapter last showed.
     */
    private void onCenterItemClick(View v, int position) {
        SimpleCategory category = centerList.get(position);
        CategoryActivity.Companion.startActivity(getActivity(), category.categoryId, category.name);

    }

    private void onTopItemClick(View v, int position) {
        SimpleCategory category = topList.get(position);
        CategoryActivity.Companion.startActivity(getActivity(), category.categoryId, category.name);

    }
    /**
     * Unlike the other two handlers, the activity comes from casting getContext() rather than from
     * getActivity().
     */
    private void onBottomItemClick(View v, int position) {
        SimpleCategory category = bottomList.get(position);
        CategoryActivity.Companion.startActivity((Activity) getContext(), category.categoryId, category.name);
    }

    /**
     * This layout must contain the ids used in onViewInit: the three recycler views, top_line and
     * nest_scroll.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_light_find_category;
    }
}
