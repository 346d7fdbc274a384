/*
 * Shows a full-screen share sheet: a three-column grid of share targets built once in the
 * constructor. The WeChat and Weibo entries appear only when those apps are reported installed.
 * Tapping a cell's container closes the dialog, then reports the choice to the single listener set
 * through setOnItemClickListener. The listener gets a shared placeholder view whose id is set to
 * the chosen target's id, not the tapped view. The adapter and view holders read the dialog's
 * items list directly, so it must be filled before the grid is shown.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ArticleDetailShareDialog extends Dialog implements View.OnClickListener {

    private ShareAdapter adapter;
    private ArrayList<Entity> items = new ArrayList<Entity>(5);
    private View.OnClickListener listener;
    /**
     * Placeholder handed to the item listener. Its id is overwritten before every report, so the
     * listener must read getId() at once rather than keep the view.
     */
    private View view;

    public ArticleDetailShareDialog(Context context) {
        super(context, R.style.DialogFullScreen);
        initViews();
    }

    private void initViews() {
        view = new View(getContext());
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_article_detail_share, null, false);
        View a = v.findViewById(R.id.fragment_a);
        a.setOnClickListener(this);
        // Items are filled before the adapter is attached, so the first layout already sees them.
        initDatas();
        RecyclerView recycleView = (RecyclerView) v.findViewById(R.id.recycle_view);
        recycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int offset = Utils.dip2px(15);
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // The first row, positions 0 to 2, gets a double top gap, and every cell gets a
                // bottom gap of offset. For example, position 4 has span index 1 but is not
                // position 1, so its top gap is 0.
                int spanIndex = itemPosition % 3;
                if (spanIndex == 0) {
                    outRect.set(0, itemPosition == 0 ? offset * 2 : 0, 0, offset);
                } else if (spanIndex == 1) {
                    outRect.set(0, itemPosition == 1 ? offset * 2 : 0, 0, offset);
                } else {
                    outRect.set(0, itemPosition == 2 ? offset * 2 : 0, 0, offset );
                }
            }
        });
        recycleView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recycleView.setAdapter(adapter = new ShareAdapter(this));
        adapter.notifyDataSetChanged();
        setContentView(v);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds 2 to 5 entries in display order. The two WeChat targets and Weibo are conditional;
     * copy link and more are always added, and always last.
     */
    private void initDatas() {
        if (WeChatHelper.isWechatInstalled()) {
            Entity weChat = new Entity();
            weChat.id = R.id.wechat;
            weChat.resId = R.drawable.svg_icon_wechat;
            weChat.text = "微信";
            items.add(weChat);

            Entity wechatMoment = new Entity();
            wechatMoment.id = R.id.wechat_moment;
            wechatMoment.resId = R.drawable.svg_icon_wechat_moment;
            wechatMoment.text = "朋友圈";
            items.add(wechatMoment);
        }

        if (WeiboHelper.getInstance().isWeiboInstalled()) {
            Entity weibo = new Entity();
            weibo.id = R.id.weibo;
            weibo.resId = R.drawable.svg_icon_weibo;
            weibo.text = "微博";
            items.add(weibo);
        }

        Entity copy = new Entity();
        copy.id = R.id.copy;
        copy.resId = R.drawable.svg_copy_url;
        copy.text = "复制链接";
        items.add(copy);

        Entity more = new Entity();
        more.id = R.id.share;
        more.resId = R.drawable.svg_light_more;
        more.text = "更多";
        items.add(more);
    }

    private static class Entity {
        public int resId;
        public String text;
        @IdRes
        public int id;
    }

    /**
     * Does nothing when no listener is set. postion indexes items, so it must come from the
     * adapter that shows them.
     */
    public void onItemClick(View v, int postion) {
        if (listener != null) {
            view.setId(items.get(postion).id);
            listener.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A width of -1 is MATCH_PARENT; the height stops short of the status bar.
        getWindow().setLayout(-1, Utils.getScreenHeight() - Utils.getStatusBarHeight());
        getWindow().setWindowAnimations(R.style.DialogFullScreen);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView imageView;
        public TextView textView;
        /**
         * Weak, so a holder that outlives the dialog skips the click instead of acting on it.
         */
        private WeakReference<ArticleDetailShareDialog> dialogRef;

        public ViewHolder(View itemView, ArticleDetailShareDialog d) {
            super(itemView);
            this.dialogRef = new WeakReference<ArticleDetailShareDialog>(d);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            itemView.findViewById(R.id.container).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (dialogRef != null && dialogRef.get() != null) {
                // The dialog is dismissed before the listener runs, so the listener sees the sheet
                // already closing.
                dialogRef.get().dismiss();
                dialogRef.get().onItemClick(v, getPosition());
            }
        }
    }

    private static class ShareAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Strong reference. Binding and the item count both read the dialog's items list through
         * it.
         */
        private ArticleDetailShareDialog ref;

        public ShareAdapter(ArticleDetailShareDialog d) {
            ref = d;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.dialog_article_detail_share_list_item, parent, false), ref);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Entity e = ref.items.get(position);
            holder.imageView.setImageDrawable(ref.getContext().getResources().getDrawable(e.resId));
            holder.textView.setText(e.text);
        }

        @Override
        public int getItemCount() {
            return ref.items.size();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view with id fragment_a closes the sheet here; grid taps are handled by the
        // view holders.
        if (v.getId() == R.id.fragment_a) {
            dismiss();
        }
    }
}
