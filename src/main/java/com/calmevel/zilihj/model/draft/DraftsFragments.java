/*
 * Shows the local drafts as a list, opens one in ModelActivity on tap, and deletes one after a
 * long press and a confirm. Loading runs in two passes: getDBData reads local drafts through
 * DraftUtils, and that result fills the list and starts a server sync whose merged result fills it
 * again. An empty list is shown as one placeholder Article whose articleId is EMPTY;
 * getItemViewType detects it so that binding, clicks and long presses skip it. selectedPosition
 * and selectedView carry the long-pressed row to the dialog buttons.
 */
package com.calmevel.zilihj.model.draft;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.ui.SwipeDeleteContainer;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.DeleteDBDraftRequest;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.editor.ModelActivity;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.util.List;

public class DraftsFragments extends BaseListFragment<Article> implements GetDraftListener, SyncListener, DeleteDraftListener {

    private AlertDialog dialog;
    private int selectedPosition;
    private View selectedView;
    private int colorGray;
    private static final int TYPE_EMPTY = 3;
    private static final String EMPTY = "EMPTY";

    @Override
    protected int getItemViewId(int viewType) {
        if (viewType != TYPE_EMPTY) {
            return R.layout.layout_drafts_item;
        } else {
            return R.layout.fragment_draft_empty;
        }
    }

    @Override
    protected void onBind(View convertView, Article data, int position) {
        if (TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        // Returns a reused swipe row to its reset state before new data is bound.
        if (convertView instanceof SwipeDeleteContainer) {
            ((SwipeDeleteContainer) convertView).reset();
        }

        Article item = getData().get(position);
        ImageView coverImg = (ImageView) convertView.findViewById(R.id.cover_img);
        // Uses coverUrl and falls back to illustration; when both are empty, the image view is
        // hidden so it does not keep an old image.
        String url = TextUtils.isEmpty(item.coverUrl) ? item.illustration : item.coverUrl;
        if (TextUtils.isEmpty(url)) {
            coverImg.setVisibility(View.GONE);
        } else {
            coverImg.setVisibility(View.VISIBLE);
            ImageUtils.loadImg(url, coverImg);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(TextUtils.isEmpty(item.title) ? "暂无标题" : item.title);

        TextView content = (TextView) convertView.findViewById(R.id.content);
        content.setText(item.desc);

        TextView date = (TextView) convertView.findViewById(R.id.date);
        // Shows the later of the two times: localUpdateTime 1700 and updateTime 1600 show 1700.
        long updateTime = item.localUpdateTime > item.updateTime ? item.localUpdateTime : item.updateTime;
        date.setText(Utils.longToDate(updateTime));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The confirm dialog is built once and reused for every long press; its buttons read
        // selectedPosition and selectedView when they are clicked.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确定要删除该草稿吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (selectedView != null) {
                    // Undoes the gray highlight set by onItemLongClick.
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
        dialog.setCanceledOnTouchOutside(false);
        colorGray = this.getResources().getColor(R.color.divider);
    }

    @Override
    protected void initViews() {
        // Starts the local load, which in turn starts a server sync.
        getDBData();
        setPullUpEnabled(false);
    }

    /**
     * Posts a local DeleteDBDraftRequest and, only when the draft has a server articleId, a
     * DeleteDraftRequest; the row leaves the list at once without waiting for the server.
     */
    private void delete(int position) {
        if (position < getData().size()) {
            Article item = getData().get(position);
            DBUtils.getInstance().post(new DeleteDBDraftRequest(item));
            if (item != null && !TextUtils.isEmpty(item.articleId)) {
                HttpUtils.getInstance().post(new DeleteDraftRequest(this, item,position));
            }
            getData().remove(position);


            // When the last row is deleted, the placeholder takes its place; the position is then
            // 0, so that row is changed rather than removed.
            if(getData().size()==0){
                initEmpty();
                notifyItemChanged(position);
            }else{
                notifyItemRemoved(position);
                // Rebinds the rows that moved up so their positions are current: deleting index 1
                // of 5 leaves 4 rows and rebinds indexes 1 to 3.
                if (position < getData().size() - 1) {
                    notifyItemRangeChanged(position, getData().size() - position);
                }
            }
        }
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    public void getDBData() {
        DraftUtils.getInstance().getLeftDraftsNum(this);
    }

    private void dealData(List<Article> data) {
        // Locked on the fragment so that concurrent calls can't interleave the clear and the
        // refill.
        synchronized (this) {
            if (data == null || data.size() == 0) {
                initEmpty();
            } else {
                getData().clear();
                // The sync result is not filtered by DraftUtils, so drafts being edited are
                // dropped here; i steps back after each removal.
                for(int i=0;i<data.size();i++){
                    Article item = data.get(i);
                    if(DraftUtils.getInstance().isEditing(item.id)){
                        data.remove(i);
                        i--;
                        continue;
                    }
                }
                if (data.size() == 0) {
                    initEmpty();
                } else {
                    getData().addAll(data);
                }
            }
            notifyDataSetChanged();
        }
    }

    private void initEmpty() {
        getData().clear();
        Article empty = new Article();
        empty.setArticleId(EMPTY);
        getData().add(empty);
    }

    @Override
    protected void onPullDown() {
        // Pull-to-refresh goes straight to the server sync and skips the local pass.
        SyncDraftUtils.startSync(this);
    }

    @Override
    protected void onPullUp() {
        pullDone();
    }

    @Override
    public void onGetDraftSuccess(List<Article> data) {
        dealData(data);
        // Local drafts are shown first; the sync replaces them when it finishes.
        SyncDraftUtils.startSync(this);
    }

    @Override
    public void onSuccess(List<Article> data) {
        dealData(data);
        // Ends the pull refresh whether the sync was started by a pull or by a local load.
        pullDone();
    }

    @Override
    public void onError(String msg) {
        pullDone();
    }

    @Override
    protected void onItemClick(View v, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            return;
        }
        Article item = getData().get(position);
        ModelActivity.startActivity(getActivity(), item);
    }

    @Override
    protected void onItemLongClick(View v, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            return;
        }
        selectedView = v;
        selectedPosition = position;
        selectedView.setBackgroundColor(colorGray);
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onArticleDeleteSuccess(Article article,int position) {
    }

    @Override
    public void onArticleDeleteError(Article article,int position) {
        ToastUtils.showError("文章删除失败");

        // The placeholder row is replaced by the article rather than kept beside it.
        if (getItemViewType(0) == TYPE_EMPTY) {
            getData().clear();
            getData().add(article);
            notifyItemChanged(0);
            return;
        }

        // Puts the article back at the index it was removed from and rebinds the rows after it:
        // restoring index 1 among 4 rows gives 5 rows and rebinds indexes 1 to 4.
        getData().add(position, article);
        notifyItemInserted(position);
        if (position < getData().size() ) {
            notifyItemRangeChanged(position, getData().size() - position);
        }
    }

    @Override
    protected int getItemViewType(int position) {
        // Only a lone row whose articleId is EMPTY counts as the placeholder; every other row uses
        // the base type.
        if (getData().size()==1 && EMPTY.equals(getData().get(position).articleId)) {
            return TYPE_EMPTY;
        }
        return super.getItemViewType(position);
    }
}
