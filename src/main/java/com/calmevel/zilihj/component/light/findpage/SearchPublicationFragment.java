/*
 * Lists publications that match the current search key and pages through more of them from the
 * server. The first page arrives through an EventBus event, and later pages come from
 * SearchPublicationRequest, which reads pageNum and searchKey when it is built. A result with no
 * rows becomes one placeholder entity with an empty publicationId. That entity switches the row to
 * an "empty" layout and view holder and makes clicks do nothing. pageNum is shared between the
 * pull handlers and the request callbacks, which step it back when a later page fails.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.event.OnSearchPublicationsEvent;
import com.calmevel.zilihj.event.SearchKeyChanged;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.PublicationEntity;
import com.calmevel.zilihj.responseentity.PublicationsResponse;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchPublicationFragment extends BaseListFragment<PublicationEntity> {

    private int pageNum = 0;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private String searchKey;
    /**
     * This view type is chosen only from the data, by an empty publicationId, and never by
     * position.
     */
    private static final int TYPE_EMPTY = 241;

    @Override
    protected int getItemViewType(int position) {
        if (TextUtils.isEmpty(getData().get(position).publicationId)) {
            return TYPE_EMPTY;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected BlfViewHolder getViewHolder(View convertView, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new EmptyHolder(convertView, this);
        }
        return new ItemHolder(convertView, this);
    }

    private void doRequest() {
        // With no key yet, the pull indicator is stopped and no request is sent.
        if (TextUtils.isEmpty(searchKey)) {
            pullDone();
            return;
        }
        HttpUtils.getInstance().post(new SearchPublicationRequest(this));
    }

    @Override
    protected void onBind(int viewType, BlfViewHolder holder, PublicationEntity s, int position) {
        if (viewType != TYPE_EMPTY) {
            bindItem((ItemHolder) holder, s, position);
        } else {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            // The message embeds searchKey as it is when the row binds, so a later
            // SearchKeyChanged event changes it on the next rebind.
            emptyHolder.textView.setText("没有「" + searchKey + "」的搜索结果");
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        if (getItemViewType(position) == TYPE_EMPTY) {
            return;
        }
        PublicationEntity entity = getData().get(position);
        if (entity == null || TextUtils.isEmpty(entity.publicationId)) {
            return;
        }
        PublicationDetailActivity.startActivity(getActivity(), entity.publicationId);
    }

    @Override
    protected int getItemViewId(int viewType) {
        if (viewType == TYPE_EMPTY) {
            return R.layout.fragment_search_empty;
        }
        return R.layout.fragment_light_me_publication_item;
    }

    private void bindItem(final ItemHolder holder, final PublicationEntity entity, int position) {
        holder.title.setText(TextUtils.isEmpty(entity.title) ? "" : entity.title);
        if (!TextUtils.isEmpty(entity.coverUrl)) {
            /*如果复用了，查看这个holder对应的bean的coverUrl是不是正确的，不正确，则需要重新加载 也有图片加载的逻辑的*/
            holder.itemView.setTag(entity.coverUrl);
            /*因为在加载完成之后，还需要判断，如果不同的时候，也要返回true*/
            ImageUtils.loadImg(entity.coverUrl, holder.cover, new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The itemView tag holds the URL last bound to this holder. If a recycled
                    // holder now belongs to another entity, the tag no longer equals this entity's
                    // coverUrl and true is returned. In Glide's listener contract, true means the
                    // image is not put into the target, so a late load cannot overwrite the newer
                    // cover.
                    String tag;
                    if (holder.itemView.getTag() != null) {
                        tag = (String) holder.itemView.getTag();
                        if (TextUtils.isEmpty(tag)) {
                            return false;
                        }
                        if (tag.equals(entity.coverUrl)) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // The tag is cleared and any pending Glide load on the view is cancelled, so an
            // earlier cover load cannot land on this row before the default image is set.
            holder.itemView.setTag(null);
            Glide.clear(holder.cover);
            holder.cover.setImageResource(R.drawable.png_create_publication_bg);
        }

        holder.articleCount.setText(String.valueOf(entity.articleCount));
        holder.orderCount.setText(String.valueOf(entity.orderCount));
        holder.date.setText(sdf.format(entity.firstPublicTime));

        String tags = entity.keywords;
        //处理中英文逗号情况
        if (!TextUtils.isEmpty(tags)) {
            // Both ASCII and full-width commas become the enumeration mark, so "a,b，c" shows as
            // "a、b、c".
            String result = tags.replaceAll(",", "、").replaceAll("，", "、");
            holder.tag.setText(result);
        } else {
            holder.tag.setText("");
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onPullDown() {
        // A pull-down always restarts from page 0, and onSuccess clears the list for that page.
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // The page number is raised before the request is built, because the request constructor
        // reads pageNum.
        pageNum++;
        doRequest();
    }

    /**
     * This event carries the first page of results from the search itself. pageNum is reset so
     * that the next pull-up asks for page 1.
     */
    @Subscribe
    public void onEvent(OnSearchPublicationsEvent event) {
        searchKey = event.searchKey;
        pageNum = 0;
        getData().clear();
        // No results leave the list with exactly one placeholder, and onBind turns it into the "no
        // results" row.
        if (event == null || event.list == null || event.list.size() == 0) {
            PublicationEntity entity = new PublicationEntity();
            entity.publicationId = "";
            addData(entity);
        } else {
            addAll(event.list);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the key is stored here and the list is not reloaded. A later pull uses the new key.
     */
    @Subscribe
    public void onEvent(SearchKeyChanged searchKeyChanged) {
        if (searchKeyChanged == null) {
            return;
        }
        this.searchKey = searchKeyChanged.key;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy means search events reach the
        // fragment for its whole lifetime, even when its view is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private static class ItemHolder extends BlfViewHolder {
        public TextView title, orderCount, articleCount, tag, date;
        public ImageView cover;

        public ItemHolder(View convertView, BaseListFragment fragment) {
            super(convertView, fragment);
            cover = convertView.findViewById(R.id.image_view);
            title = convertView.findViewById(R.id.title);
            orderCount = convertView.findViewById(R.id.user_count);
            articleCount = convertView.findViewById(R.id.article_count);
            date = convertView.findViewById(R.id.date);
            tag = convertView.findViewById(R.id.tag);
        }
    }

    private static class EmptyHolder extends BlfViewHolder {
        public TextView textView;

        public EmptyHolder(View convertView, BaseListFragment fragment) {
            super(convertView, fragment);
            textView = convertView.findViewById(R.id.text_view);
        }
    }

    private static class SearchPublicationRequest extends BaseRequest<SearchPublicationFragment, PublicationsResponse> {

        public SearchPublicationRequest(SearchPublicationFragment owner) {
            super(owner);
            // Parameters are captured when the request is built, so a pageNum change after posting
            // does not affect this request.
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
            putParam("pageSize", "20");
            putParam("keyword", getMainObject().searchKey);
        }

        @Override
        protected void onSuccess(PublicationsResponse response) {
            getMainObject().pullDone();
            // Page 0 replaces the list, and later pages append to it.
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
            }
            // An empty later page adds nothing when rows are already shown. A placeholder is added
            // only when the list is empty at this point.
            if (response.data == null || response.data.rows == null || response.data.rows.size() <= 0) {
                if (getMainObject().getData().size() == 0) {
                    PublicationEntity entity = new PublicationEntity();
                    getMainObject().addData(entity);
                    getMainObject().notifyDataSetChanged();
                }
            } else {
                getMainObject().addAll(response.data.rows);
                getMainObject().notifyDataSetChanged();
            }
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String msg) {
            // Failures stop the pull indicator and step back a failed later page; the list stays as it was.
            if (getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
            getMainObject().pullDone();
        }

        @Override
        protected void onCodeError(PublicationsResponse response) {
            // This steps pageNum back in the same way as onError, so a pull-up that failed on page
            // 2 leaves pageNum at 1 and the next pull-up asks for page 2 again.
            if (getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
            getMainObject().pullDone();
        }

        @Override
        protected Class<PublicationsResponse> getClazz() {
            return PublicationsResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/search/morePublication";
        }
    }
}
