/*
 * Shows a paged list of read-history articles fetched from the server, opens an article's detail
 * URL on tap, and deletes a record after a long press and a confirmation. Paging state lives in
 * pageNum: pull-down resets it to 0 and the response then replaces the list, while pull-up
 * increments it and the response is appended. A failed fetch steps pageNum back. A long press
 * stores the row's position and view in selectedPosition and selectedView, grays the row and shows
 * a dialog built once in onCreate. Confirming removes the row locally at once and posts the
 * delete, and a network error puts the article back.
 */
package com.calmevel.zilihj.component.light.commen;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.ui.SwipeDeleteContainer;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.model.draft.OnDraftItemClickListener;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.ArticlesResponse;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.ToastUtils;

import java.lang.ref.WeakReference;

public class ReadHistoriesFragment extends BaseListFragment<Article> {


    /**
     * View type reported for the placeholder row; it selects fragment_draft_empty in getItemViewId
     * and makes click, long-press and bind return early.
     */
    private static final int TYPE_EMPTY = 3;
    /**
     * articleId value that marks the placeholder article; it counts only when that article is the
     * sole item in the list.
     */
    private static final String EMPTY = "EMPTY";
    private AlertDialog dialog;
    private DialogUtil.LoadingDialog loadingDialog;
    /**
     * Row picked by the last long press; the dialog's confirm button reads it, so it must be set
     * before the dialog is shown.
     */
    private int selectedPosition;
    /**
     * Row view grayed by the long press; each way out of the dialog (cancel button, confirm
     * button, back key) resets it to white.
     */
    private View selectedView;
    /**
     * Zero-based page index sent as pageNum; 0 means the next response replaces the list instead
     * of being appended.
     */
    private int pageNum = 0;
    private int colorGray;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment and reused for every long press; its buttons act on whatever
        // selectedPosition and selectedView hold when they are clicked.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确定要删除该记录吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (selectedView != null) {
                    selectedView.setBackgroundColor(Color.WHITE);
                }
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delete(selectedPosition);
                if (selectedView != null) {
                    selectedView.setBackgroundColor(Color.WHITE);
                }
            }
        });
        dialog = builder.create();
        // An outside tap is not allowed to close the dialog; a back-key cancel clears the gray
        // highlight like the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (selectedView != null) {
                    selectedView.setBackgroundColor(Color.WHITE);
                }
            }
        });
        // Shown in initViews and dismissed by each of the three fetch callbacks.
        loadingDialog = DialogUtil.getLoadingDialog(getContext());
    }


    @Override
    protected int getItemViewId(int viewType) {
        // Only TYPE_EMPTY gets its own layout; every other view type falls through to the history
        // row layout.
        switch (viewType) {
            case TYPE_EMPTY:
                return R.layout.fragment_draft_empty;
        }
        return R.layout.fragment_read_history_list_item;
    }


    @Override
    protected void initViews() {
        loadingDialog.show();
        colorGray = getResources().getColor(R.color.divider);
        doRequest();
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }


    @Override
    protected int getItemViewType(int position) {
        // Example: a list holding one article whose articleId is "EMPTY" reports TYPE_EMPTY, but
        // the same article in a list of two is drawn as a normal row.
        if (getData().size() == 1 && EMPTY.equals(getData().get(position).articleId)) {
            return TYPE_EMPTY;
        }
        return super.getItemViewType(position);
    }

    private void delete(int position) {
        // The request captures the article and its position before the removal so onDeleteError
        // can reinsert it; the row vanishes right away without waiting for the server.
        HttpUtils.getInstance().post(new DeleteReadHistoryRequest(this, getData().get(position), position));
        getData().remove(position);
        notifyItemRemoved(position);
    }

    @Override
    protected void onPullDown() {
        // Back to the first page; onSuccess clears the list when pageNum is 0.
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // Advanced before the request reads it; onError and onCodeError step it back on failure,
        // so the next pull-up asks for the same page again.
        pageNum++;
        doRequest();
    }

    //删除历史
    public void onItemDeleteClick(int pos, View view) {
        // Swipe delete reuses the long-press path, so it also asks for confirmation.
        onItemLongClick(view, pos);
    }

    //进入具体文章
    @Override
    protected void onItemClick(View itemView, int pos) {
        // The placeholder row has no article to open.
        if (getItemViewType(pos) == TYPE_EMPTY) return;
        Article article = getData().get(pos);
        ModelWebViewActivity.startActivity(
                getActivity(),
                article.detailUrl
        );
    }

    //弹出一个框提醒.判断是否要删除该阅读记录
    @Override
    protected void onItemLongClick(View view, int pos) {
        if (getItemViewType(pos) == TYPE_EMPTY) return;
        this.selectedPosition = pos;
        this.selectedView = view;
        // The gray stays until one of the dialog callbacks set up in onCreate resets it.
        this.selectedView.setBackgroundColor(colorGray);
        if (dialog != null) dialog.show();
    }


    private void doRequest() {
        HttpUtils.getInstance().post(
                new GetSearchArticleRequest(this)
        );
    }

    /**
     * Fetches one page of 20 history rows; the page number is copied from the fragment when the
     * request is built, so pageNum must be updated before doRequest.
     */
    private static class GetSearchArticleRequest extends BaseRequest<ReadHistoriesFragment, ArticlesResponse> {
        public GetSearchArticleRequest(ReadHistoriesFragment object) {
            super(object);
            putParam("pageNum", String.valueOf(object.pageNum));
            putParam("pageSize","20");
        }

        @Override
        protected void onSuccess(ArticlesResponse response) {
            getMainObject().loadingDialog.dismiss();
            getMainObject().pullDone();
            // On page 0 the old rows are dropped even when the response carries none, so a refresh
            // can leave the list empty.
            if (getMainObject().pageNum == 0) getMainObject().getData().clear();
            // Null data, null rows or an empty page add nothing, but the adapter is still
            // notified.
            if (response.data != null && response.data.rows != null && response.data.rows.size() > 0) {
                getMainObject().addAll(response.data.rows);
            }
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String errMsg) {
            getMainObject().loadingDialog.dismiss();
            getMainObject().pullDone();
            // Undoes the pull-up increment; page 0 is never taken below zero.
            if (getMainObject().pageNum > 0) getMainObject().pageNum--;
        }

        @Override
        protected void onCodeError(ArticlesResponse response) {
            getMainObject().loadingDialog.dismiss();
            getMainObject().pullDone();
            if (getMainObject().pageNum > 0) getMainObject().pageNum--;
        }

        @Override
        protected Class<ArticlesResponse> getClazz() {
            return ArticlesResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/read/get_read_history";
        }
    }

    @Override
    protected void onBind(View itemView, Article article, int pos) {
        // The placeholder row has none of the title, text or image views filled below.
        if (TYPE_EMPTY == getItemViewType(pos))
            return;
        TextView title = (TextView) itemView.findViewById(R.id.title);
        title.setText(article.title);

        final TextView desc = (TextView) itemView.findViewById(R.id.desc);
        // Posted so it runs after layout, when getLineCount reflects the wrapped title; title and
        // description share a budget of four lines. Example: a 2-line title leaves 2 lines for the
        // description, a 3-line title leaves 1, and a 1-line title keeps the default 3.
        title.post(new Runnable() {
            @Override
            public void run() {
                int maxLines = 3;
                if (title.getLineCount() > 1) {
                    maxLines = 4 - (title.getLineCount());
                }
                desc.setMaxLines(maxLines);
            }
        });

        desc.setText(article.desc);

        TextView nickName = (TextView) itemView.findViewById(R.id.name);
        nickName.setText(article.nickname);
        ImageView headImg = (ImageView) itemView.findViewById(R.id.head_img);
        ImageUtils.loadImg(article.headImgUrl, headImg);

        ImageView coverImg = (ImageView) itemView.findViewById(R.id.image_view);
        View container = itemView.findViewById(R.id.container);
        // Cover choice: coverUrl first, else illustration, and with neither the image container is
        // hidden.
        if (TextUtils.isEmpty(article.coverUrl)) {
            if (TextUtils.isEmpty(article.illustration)) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                ImageUtils.loadImg(article.illustration, coverImg);
            }
        } else {
            container.setVisibility(View.VISIBLE);
            ImageUtils.loadImg(article.coverUrl, coverImg);
        }


    }

    //追删误删的看过文章了
    private void onDeleteError(Article article, int position) {
        // Example with 5 rows: position 2 reinserts at index 2, position 5 appends at index 5, and
        // -1 or 7 also append at the end.
        if (position < 0 || position > getData().size()) {
            getData().add(article);
            notifyItemInserted(getData().size() - 1);
        } else {
            getData().add(position, article);
            notifyItemInserted(position);
        }
    }

    private static class DeleteReadHistoryRequest extends BaseRequest<ReadHistoriesFragment, BaseResponse> {

        /**
         * Kept with its original position so a failed call can restore the row.
         */
        private Article article;
        private int selectedPosition;

        public DeleteReadHistoryRequest(ReadHistoriesFragment object, Article article, int selectedPosition) {
            super(object);
            this.selectedPosition = selectedPosition;
            this.article = article;
            putParam("readId", article.id);
        }

        /**
         * Nothing to do on success: delete has already removed the row.
         */
        @Override
        protected void onSuccess(BaseResponse response) {

        }

        @Override
        protected void onError(String errMsg) {
            ToastUtils.showError("删除失败");
            // Puts the article back at its old index, or at the end if the list has since shrunk
            // below it.
            getMainObject().onDeleteError(article, selectedPosition);
        }

        @Override
        protected void onCodeError(BaseResponse response) {
            // Unlike onError, this path only shows the server's desc text and does not call
            // onDeleteError.
            ToastUtils.showError(response.desc);
        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/read/delete";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards SwipeDeleteContainer clicks to the fragment using the holder's position; the
     * fragment is held weakly, so once it has been collected the callbacks do nothing.
     */
    private static class RecycleViewHolder extends RecyclerView.ViewHolder implements OnDraftItemClickListener {
        private WeakReference<ReadHistoriesFragment> fragmentRef;

        public RecycleViewHolder(View itemView, ReadHistoriesFragment mFragment) {
            super(itemView);
            fragmentRef = new WeakReference<>(mFragment);
            if (itemView instanceof SwipeDeleteContainer) {
                ((SwipeDeleteContainer) itemView).setOnItemClickListener(this);
            }
        }


        @Override
        public void onDeleteClick(View view) {
            if (fragmentRef != null && fragmentRef.get() != null)
                fragmentRef.get().onItemDeleteClick(getPosition(), view);
        }

        @Override
        public void onItemClick(View it) {
            if (fragmentRef != null && fragmentRef.get() != null)
                fragmentRef.get().onItemClick(it, getPosition());
        }

        @Override
        public void onItemLongClick(View view) {
            if (fragmentRef != null && fragmentRef.get() != null)
                fragmentRef.get().onItemLongClick(view, getPosition());
        }
    }


}
