/*
 * Lists the articles of one topic below a header row, using sentinel Article entries to pick each
 * row's layout. initViews seeds one blank row, resolves the topic id from the host activity's
 * intent and posts GetTopicDetailRequest; a missing intent or id finishes the activity. On success
 * the content goes to the host TopicDetailActivity, and the list is rebuilt as header, articles,
 * then a blank footer. Clicking an article row opens its detailUrl, and the header's send button
 * leads to article selection or to login.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.TopicDetailResponse;
import com.calmevel.zilihj.util.Utils;

public class TopicDetailFragment extends BaseListFragment<Article> {

    private String topicId;
    private TopicDetailResponse.Content data;

    @Override
    protected void onPullUp() {

    }

    @Override
    protected void onPullDown() {

    }

    /**
     * View-type codes for the sentinel rows: a blank articleId marks the footer row, and an
     * articleId of "-1" marks the header.
     */
    private final int EMPTY = -1;
    private final int HEADER = -2;

    private final String headerId = "-1";

    /**
     * A null or empty articleId is checked first, so any blank Article is EMPTY, including the
     * initial placeholder row.
     */
    @Override
    protected int getItemViewType(int position) {
        Article a = getData().get(position);
        if (TextUtils.isEmpty(a.articleId)) {
            return EMPTY;
        }
        if (headerId.equals(a.articleId)) {
            return HEADER;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getItemViewId(int position) {
        if (EMPTY == position) {
            return R.layout.layout_list_bottom;
        }
        if (HEADER == position) {
            return R.layout.fragment_topic_detail_list_header;
        }
        return R.layout.fragment_topic_detail_list_item;
    }

    @Override
    protected void onBind(int position, BaseListFragment.BlfViewHolder viewHolder, Article data, int pos) {
        if (EMPTY == position) return;

        final ViewHolder holder = (ViewHolder) viewHolder;
        final Article article = data;
        if (HEADER == position) {
            // The send button shows only when data.allowUser is true.
            if (this.data.allowUser) {
                if (holder.submit.getVisibility() != View.VISIBLE) {
                    holder.submit.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.submit.getVisibility() != View.GONE) {
                    holder.submit.setVisibility(View.GONE);
                }
            }
            if (null != this.data)
                holder.desc.setText(this.data.memo);
        } else {
            // Hides the divider on the last article, since the footer row sits at the end: header
            // + 3 articles + footer gives size 5, and the last article is at pos 3 = size - 2.
            holder.divider.setVisibility(pos == getData().size() - 2 ? View.GONE : View.VISIBLE);
            holder.title.setText(article.title);
            // The line count is only known after the title is laid out, so this runs later: a
            // title that wraps leaves 2 content lines, and a single-line title leaves 3.
            holder.title.post(new Runnable() {
                @Override
                public void run() {
                    int line = holder.title.getLineCount();
                    holder.content.setMaxLines(line > 1 ? 2 : 3);
                    holder.content.setText(article.desc);
                }
            });

            holder.name.setText(article.nickname);

            ImageUtils.loadImg(article.headImgUrl, holder.headImg);
            ImageUtils.loadImg(article.coverUrl, holder.cover);
        }
    }

    @Override
    protected void onBind(View view, Article data, int position) {

    }

    private static class ViewHolder extends BaseListFragment.BlfViewHolder {

        public TextView title;
        public TextView content;
        public ImageView cover;
        public TextView name;
        public ImageView headImg;
        public View divider;
        public TextView desc;
        public TextView submit;

        public ViewHolder(View itemView, BaseListFragment frg) {
            super(itemView, frg);
            divider = itemView.findViewById(R.id.divider);
            title = (TextView) itemView.findViewById(R.id.title);
            name = (TextView) itemView.findViewById(R.id.name);
            headImg = (ImageView) itemView.findViewById(R.id.head_img);
            content = (TextView) itemView.findViewById(R.id.content);
            cover = (ImageView) itemView.findViewById(R.id.cover);

            desc = (TextView) itemView.findViewById(R.id.desc);
            submit = (TextView) itemView.findViewById(R.id.send);
        }
    }

    @Override
    protected BlfViewHolder getViewHolder(View convertView, int position) {
        return new ViewHolder(convertView, this);
    }

    @Override
    protected void initViews() {
        setRefreshEnabled(false);
        // Until the request returns, this blank Article renders as the footer row.
        Article a = new Article();
        getData().add(a);
        notifyDataSetChanged();
        setOnItemChildClickListener(R.id.send);

        // Resolves the id the same way as TopicDetailActivity.init: the topic_id extra, then the
        // id query parameter, then the last path segment.
        Intent intent = getActivity().getIntent();
        if (null == intent) {
            getActivity().finish();
            return;
        }
        topicId = intent.getStringExtra("topic_id");
        if (TextUtils.isEmpty(topicId)) {
            Uri uri = intent.getData();
            if (null != uri) {
                topicId = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(topicId)) {
                    topicId = uri.getPath();
                    if (!TextUtils.isEmpty(topicId)) {
                        int index = topicId.lastIndexOf("/");
                        if (index != -1) {
                            topicId = topicId.substring(index + 1, topicId.length());
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(topicId)) {
            getActivity().finish();
            return;
        }
        HttpUtils.getInstance().post(new GetTopicDetailRequest(this, topicId));
    }

    @Override
    protected void onItemChildClick(int position, View v) {
        int id = v.getId();
        // Only the send button is registered for child clicks; logged-out users are sent to login
        // instead of article selection.
        if (id == R.id.send) {
            if (Utils.isUserLogined()) {
                SelectArticleActivity.startActivity(getActivity(), topicId);
            } else {
                LogInActivity.startActivity(getActivity());
            }
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // Sentinel rows have no article to open.
        if (getItemViewType(position) == EMPTY) {
            return;
        }

        if (getItemViewType(position) == HEADER) {
            return;
        }
        Article a = getData().get(position);
        ModelWebViewActivity.startActivity(getActivity(), a.detailUrl);
    }

    private static class GetTopicDetailRequest extends BaseRequest<TopicDetailFragment, TopicDetailResponse> {

        public GetTopicDetailRequest(TopicDetailFragment mainObject, String id) {
            super(mainObject);
            // The topic id is sent under the key specialId.
            putParam("specialId", id);
        }

        @Override
        protected void onSuccess(TopicDetailResponse obj) {
            // An incomplete response leaves the list as it was.
            if (null == obj || null == obj.data || null == obj.data.contents) return;
            // Must run before the list is refreshed, because header binding reads this.data.
            getMainObject().initHeader(obj.data);
            //更新列表
            getMainObject().getData().clear();
            // The header sentinel must carry "-1" to match headerId; the blank Article added at
            // the end becomes the footer.
            Article header = new Article();
            header.setArticleId("-1");
            getMainObject().getData().add(header);
            getMainObject().getData().addAll(obj.data.contents);
            getMainObject().getData().add(new Article());
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected Class<TopicDetailResponse> getClazz() {
            return TopicDetailResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/special/content";
        }

        @Override
        protected void onError(String info) {

        }

        @Override
        protected void onCodeError(TopicDetailResponse obj) {

        }
    }

    /**
     * Stores the content for header binding and forwards it to the host, which must be a
     * TopicDetailActivity for the cast to succeed.
     */
    private void initHeader(TopicDetailResponse.Content data) {
        this.data = data;
        ((TopicDetailActivity) getActivity()).initData(data);
    }

}
