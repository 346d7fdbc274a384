/*
 * Lists tag suggestions for AddTagsActivity. With an empty search key it shows the default tags
 * fetched once in initViews; otherwise it shows search results for the key, 20 per page. onSearch
 * is driven by the input, and each new search or page cancels the previous call. Tapping a
 * suggestion hands it to the activity and empties the list. The nested requests reach the
 * fragment's fields through getMainObject().
 */
package com.calmevel.zilihj.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.DefaultTagsResponse;
import com.calmevel.zilihj.responseentity.TagsResponse;

import java.util.ArrayList;

import okhttp3.Call;

public class TagsFragment extends BaseListFragment<String> {

    /**
     * SearchTagsRequest reads this when it is built; a failed pull-up rolls it back.
     */
    public int pageNum;
    public String searchKey;
    /**
     * The last search call, kept so a newer search, or onSearch with an empty key, can cancel it.
     */
    private Call call;
    /**
     * Filled by GetDefaultTags and shown again whenever the search key becomes empty.
     */
    private ArrayList<String> defaultTags = new ArrayList<>();

    @Override
    protected void onBind(View convertView, String data, int position) {
        TextView textView = convertView.findViewById(R.id.text_view);
        textView.setText(data);
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    /**
     * 当输入改变时调用
     *
     * @param searchKey
     */
    public void onSearch(String searchKey) {
        this.searchKey = searchKey;
        pageNum = 0;
        // An empty key cancels any pending search and shows the defaults instead of querying.
        if (TextUtils.isEmpty(searchKey)) {
            if (call != null) {
                call.cancel();
            }
            clearDatas();
            //如果一个标签都没有选择，则填充默认
            if (((AddTagsActivity)getActivity()).getCount()<=1){
                addAll(defaultTags);
            }
            notifyDataSetChanged();
        } else {
            doRequest();
        }
    }

    @Override
    protected void initViews() {
        HttpUtils.getInstance().post(new GetDefaultTags(this));
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        ((AddTagsActivity) getActivity()).onItemAdded(getData().get(position));
        // The list is emptied once a tag is chosen, so old suggestions are not shown next to the
        // new selection.
        clearDatas();
        notifyDataSetChanged();
    }

    @Override
    protected void onPullDown() {
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        pageNum++;
        doRequest();
    }

    private void doRequest() {
        if (call != null) {
            call.cancel();
        }
        // Paging with no key only ends the pull and sends no request.
        if (TextUtils.isEmpty(searchKey)) {
            pullDone();
            return;
        }
        call = HttpUtils.getInstance().post(new SearchTagsRequest(this, searchKey));
    }

    @Override
    protected int getItemViewId(int viewType) {
        return R.layout.fragment_tags;
    }

    private static class SearchTagsRequest extends BaseRequest<TagsFragment, TagsResponse> {

        private int page;

        public SearchTagsRequest(TagsFragment tagsFragment, String searchKey) {
            super(tagsFragment);
            // page keeps the pageNum this request asked for, so onSuccess and rollBackPage compare
            // against that page even if pageNum changes before the response.
            page = tagsFragment.pageNum;
            putParam("name", searchKey);
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
            putParam("pageSize", "20");
        }

        @Override
        protected void onSuccess(TagsResponse response) {
            getMainObject().pullDone();
            // The first page replaces the list; a pull-up page is added after the rows already
            // shown.
            if (page == 0) {
                getMainObject().clearDatas();
            }
            if (response != null && response.data != null && response.data.rows != null && response.data.rows.size() > 0) {
                for (TagsResponse.Tag tag : response.data.rows) {
                    getMainObject().addData(tag.name);
                }
            }
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String message) {
            getMainObject().pullDone();
            rollBackPage();
        }

        private void rollBackPage() {
            // The pull-up increment is undone only if no later paging changed pageNum: with page 2
            // and pageNum still 2, pageNum drops to 1 so the next pull-up asks for page 2 again;
            // page 0 is never rolled back.
            if (page > 0 && getMainObject().pageNum == page) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(TagsResponse response) {
            getMainObject().pullDone();
            rollBackPage();
        }

        @Override
        protected Class<TagsResponse> getClazz() {
            return TagsResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/category/select";
        }
    }

    private static class GetDefaultTags extends BaseRequest<TagsFragment, DefaultTagsResponse> {

        public GetDefaultTags(TagsFragment tagsFragment) {
            super(tagsFragment);
        }

        @Override
        protected void onSuccess(DefaultTagsResponse response) {
            // defaultTags is replaced on each success so onSearch can reuse it; the visible list
            // gets these tags only while the activity's getCount() is at most 1.
            if (response != null && response.data != null) {
                getMainObject().defaultTags.clear();
                getMainObject().defaultTags.addAll(response.data);
                if (getMainObject() != null && getMainObject().getActivity() != null && ((AddTagsActivity)getMainObject().getActivity()).getCount() <= 1){
                    getMainObject().addAll(response.data);
                }
                getMainObject().notifyDataSetChanged();
            }
        }

        @Override
        protected Class<DefaultTagsResponse> getClazz() {
            return DefaultTagsResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/category/default_tags";
        }

        /**
         * Both failure callbacks do nothing, so defaultTags keeps its previous contents, empty
         * before the first success.
         */
        @Override
        protected void onCodeError(DefaultTagsResponse response) {

        }

        @Override
        protected void onError(String message) {

        }
    }
}
