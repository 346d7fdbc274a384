/*
 * Shows the template list in a two-column grid and lets the user pick the default template, which
 * is stored in shared preferences. On start, init triggers getDBData, which shows any cached
 * response and then always calls doRequest. On success, onGetTemplateSuccess keeps the response
 * and, for a logged-in user, also fetches redeemed templates. Those redeemed rows are appended to
 * the response before initData runs. initData fills the shared list, seeds the default template
 * from the first "UNTITLED" entry and writes caches. The adapter and view holders read the
 * activity's list and the stored default id, and they send taps back to the activity.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.commen.GetExchangedTemplateRequest;
import com.calmevel.zilihj.component.light.commen.GetTemplateListener;
import com.calmevel.zilihj.component.light.commen.GetTemplateRequest;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.editor.ui.TemplatePreViewActivity;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.Template;
import com.calmevel.zilihj.responseentity.TemplateResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is the listener for both template requests and item clicks. The adapter passes the
 * activity to every ViewHolder it creates.
 */
public class DefaultTemplateActivity extends LightBaseActivity implements GetTemplateListener, OnAdapterItemClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager manager;
    private RecycleAdapter adapter;
    /**
     * The latest template response. When redeemed rows arrive, they are appended to this
     * response's rows before initData reads it.
     */
    private TemplateResponse response;
    /**
     * The only data source for the adapter. getDBData, initData and the click handlers all read or
     * change it, and each change is followed by a notifyDataSetChanged call.
     */
    private ArrayList<Template> list = new ArrayList<>(0);
    private HashMap<String, Long> currentFontSize = new HashMap<>();
    private HashMap<String, Long> totalFontSize = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_template;
    }

    @Override
    protected String getTitleString() {
        return "默认模板";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    @Override
    protected void init() {
        swipeRefreshLayout = findViewById(R.id.root_view);
        // The pull-to-refresh gesture is disabled. Reloading happens only through the
        // cache-then-network chain started in init.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The outer margin and the gutter size, in pixels.
            private int offset = Utils.dip2px(20);
            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                // The even/odd test matches the two-column grid set below. A left-column cell gets
                // a full outer margin on the left and half a gutter on the right, and the right
                // column is the mirror image, so the two halves add up to one full gap. Only
                // positions 0 and 1 get a top margin. For example, if offset is 60, cell 0 gets
                // (60, 60, 30, 60) and cell 3 gets (30, 0, 60, 60).
                if (position % 2 == 0) {
                    outRect.set(offset, position == 0 ? offset : 0, offset / 2, offset);
                } else if (position % 2 == 1) {
                    outRect.set(offset / 2, position == 1 ? offset : 0, offset, offset);
                }
            }
        });
        recyclerView.setLayoutManager(manager = new GridLayoutManager(getApplicationContext(), 2));
        recyclerView.setAdapter(adapter = new RecycleAdapter(this));

        // Starts the load chain. Cached data is shown first, and then the network request
        // refreshes it.
        getDBData();
    }

    private void doRequest() {
        HttpUtils.getInstance().post(new GetTemplateRequest(this));
    }

    private void getDBData() {
        // Uses the same key that initData writes the raw server response under.
        DBUtils.getInstance().post(new GetDBCacheRequest("/zi/template/get_Settings") {
            @Override
            protected void onSuccess(DBCache dbCache) {
                try {
                    if (dbCache != null) {
                        try {
                            // A parse failure is caught here, so a corrupt cache entry leaves the
                            // list empty instead of stopping the load.
                            TemplateResponse response = JsonParser.GSON.fromJson(dbCache.content, TemplateResponse.class);
                            list.addAll(response.data.rows);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    // In finally, the network request is sent whether the cache entry was missing,
                    // parsed or broken.
                    doRequest();
                }
            }

            @Override
            protected void onError(String message) {
                doRequest();
            }
        });
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, DefaultTemplateActivity.class));
    }

    @Override
    public String getRightString() {
        return "兑换";
    }

    @Override
    protected void onRightClick() {
        ExChangeTemplateActivity.startActivity(this);
    }

    @Override
    public void onGetTemplateSuccess(TemplateResponse response) {
        this.response = response;
        // A logged-in user's redeemed templates are requested before the list is rebuilt. Both
        // outcomes of that request end in initData.
        if (Utils.isUserLogined())
            HttpUtils.getInstance().post(new GetExchangedTemplateRequest(this));
        else
            initData();

    }

    /**
     * Rebuilds the list from response. Non-empty rows replace the list and are cached under the
     * key that getDBData reads. The first "UNTITLED" row updates the stored CSS and seeds the
     * default template. Any rows missing from the list are then merged in, and the final list is
     * cached under a second key.
     */
    private void initData() {
        if (response.data.rows != null && response.data.rows.size() > 0) {
            list.clear();
            DBUtils.getInstance().post(new InsertDBCacheRequest("/zi/template/get_Settings", JsonParser.GSON.toJson(response)));
            list.addAll(response.data.rows);
            for (int i = 0; i < list.size(); i++) {
                Template temp = list.get(i);
                // Only the first "UNTITLED" row is used. Its CSS always overwrites the stored
                // value. Its id and name become the default only when no default id is stored yet,
                // so a template the user already chose is kept.
                if ("UNTITLED".equals(list.get(i).name)) {
                    if (!TextUtils.isEmpty(temp.css)) {
                        SharedPreferenceUtil.getInstance().putString("css_style", temp.css);
                    }
                    if (TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getString("default_template_id", ""))) {
                        SharedPreferenceUtil.getInstance().putString("default_template_id", temp.templateId);
                        SharedPreferenceUtil.getInstance().putString("default_template_name", temp.name);
                    }
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        // This fallback runs when the rows were null or empty. It does the same "UNTITLED" seeding
        // on whatever the list still holds.
        if (list == null || list.size() <= 0) {
            if (response.data.rows != null)
                list.addAll(response.data.rows);
            for (int i = 0; i < list.size(); i++) {
                Template temp = list.get(i);
                if ("UNTITLED".equals(list.get(i).name)) {
                    if (TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getString("default_template_id", ""))) {
                        SharedPreferenceUtil.getInstance().putString("default_template_id", temp.templateId);
                        SharedPreferenceUtil.getInstance().putString("default_template_name", temp.name);
                    }
                    if (!TextUtils.isEmpty(temp.css)) {
                        SharedPreferenceUtil.getInstance().putString("css_style", temp.css);
                    }
                    break;
                }
            }
        } else {
            // The existing ids are collected so that response rows already present are not added
            // twice. indexOf compares strings with equals.
            List<String> ids = new ArrayList<>(list.size());
            for (Template t : list) {
                ids.add(t.templateId);
                if ("UNTITLED".equals(t.name) && !TextUtils.isEmpty(t.css)) {
                    SharedPreferenceUtil.getInstance().putString("css_style", t.css);
                }
            }
            if (response.data.rows != null)
            for (Template t : response.data.rows) {
                if (ids.indexOf(t.templateId) == -1) {
                    // Each new row is inserted at index 0, so new rows end up in reverse order at
                    // the top. For example, new rows A then B give B, A, followed by the old rows.
                    list.add(0, t);
                }
            }
        }
        if (list != null && list.size() > 0) {
            String json = JsonParser.GSON.toJson(list);
            // The merged list is stored as a bare JSON array. ExChangeTemplateActivity reads this
            // key and wraps it in a full response body.
            DBUtils.getInstance().post(new InsertDBCacheRequest("/zi/template/get", json));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetExChangedTemplateSuccess(TemplateResponse response) {
        // Redeemed rows are appended to the main response, and a null rows list is created first.
        // If there is no main response yet, the redeemed response is used on its own.
        if (this.response != null) {
            if (response.data != null && response.data.rows != null) {
                if (this.response.data.rows == null)
                    this.response.data.rows = new ArrayList<>();
                this.response.data.rows.addAll(response.data.rows);
            }
        } else
            this.response = response;
        initData();
    }

    /**
     * Nothing changes here, so the list keeps whatever getDBData loaded from the cache.
     */
    @Override
    public void onGetTemplateError(String desc) {

    }

    @Override
    public void onGetExchagnedTemplateError(String desc) {
        // The list is still built from the main response even when the redeemed-template request
        // fails.
        initData();
    }

    @Override
    public void onAdapterItemClick(View view, int pos) {
        // Only views whose id is R.id.container act on a click. Any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.container:
                Template t = list.get(pos);
                GAUtils.onEvent("settings", "change_default_template", t.templateId, 0L, false);
                SharedPreferenceUtil.getInstance().putString("default_template_name", t.name);
                SharedPreferenceUtil.getInstance().putString("default_template_id", t.templateId);
                // Rebinding every row moves the selected marker, because onBindViewHolder compares
                // each row against the stored default id.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onAdapterItemLongClick(View view, int pos) {
        // Preview needs the network, so without it only a toast is shown.
        if (Utils.isNetworkAvailable()) {
            TemplatePreViewActivity.startActivity(this, list.get(pos));
        } else {
            ToastUtils.showShort("请检查网络设置");
        }
    }

    private static class RecycleAdapter extends RecyclerView.Adapter<ViewHolder> {
        private DefaultTemplateActivity ref;
        /**
         * 60dp covers two outer margins and one gutter of 20dp each. For example, if the screen is
         * 1080px wide and 60dp is 180px, each cell is 450px wide and 642px tall, because 900 * 5 /
         * 7 rounds down.
         */
        private int viewWidth = (Utils.getScreenWidth() - Utils.dip2px(60)) / 2;
        private int viewHeight = (Utils.getScreenWidth() - Utils.dip2px(60)) * 5 / 7;

        public RecycleAdapter(DefaultTemplateActivity activity) {
            this.ref = activity;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_default_template, parent, false);
            View child = view.findViewById(R.id.border);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = viewHeight;
            params.width = viewWidth;
            child.setLayoutParams(params);
            return new ViewHolder(view, ref);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Template temp = ref.list.get(position);
            ImageUtils.loadImg(temp.thumbnail, holder.cover);
            // The download container is hidden on every bind, because recycled holders may show
            // it.
            if (View.GONE != holder.container.getVisibility()) {
                holder.container.setVisibility(View.GONE);
            }


            String templateId = SharedPreferenceUtil.getInstance().getString("default_template_id", "");

            // An empty stored id never matches, so no row is marked until a default has been set.
            if (!TextUtils.isEmpty(templateId) && templateId.equals(temp.templateId)) {
                holder.status.setVisibility(View.VISIBLE);
            } else {
                holder.status.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return ref.list.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView cover;
        public View download, container;
        public View status;
        public View progress;
        private OnAdapterItemClickListener listener;

        public ViewHolder(View itemView, OnAdapterItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            container = itemView.findViewById(R.id.download_container);
            container.setOnClickListener(this);
            status = itemView.findViewById(R.id.status);
            download = itemView.findViewById(R.id.down_load);
            cover = itemView.findViewById(R.id.image_view);
            progress = itemView.findViewById(R.id.progress);
        }


        @Override
        public void onClick(View v) {
            // Both the item view and the download container report here, along with the holder's
            // current position.
            if (listener != null)
                listener.onAdapterItemClick(v, getPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onAdapterItemLongClick(v, getPosition());
                // The long press is consumed only when a listener exists. Otherwise it is left
                // unhandled.
                return true;
            }
            return false;
        }
    }


    @Override
    public void finish() {
        super.finish();
    }
}
