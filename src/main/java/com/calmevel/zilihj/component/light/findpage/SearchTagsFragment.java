/*
 * Lists tags that match the current search key and opens a category screen for the tapped tag. The
 * first page arrives through an EventBus event, and more pages come from GetSearchTagsRequest,
 * which reads pageNum and searchKey when it is built. An empty result is shown as one blank
 * SearchTag. Because its categoryId is empty, getItemViewType picks the "no results" layout, and
 * onBind and onItemClick check that type before touching the tag.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.event.OnSearchTagsEvent;
import com.calmevel.zilihj.event.SearchKeyChanged;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.SearchTag;
import com.calmevel.zilihj.responseentity.SearchTagsResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.KeyBoardUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchTagsFragment extends BaseListFragment<SearchTag> {

    private int pageNum = 0;
    private int colorBlue;
    private String searchKey;
    /**
     * The empty type applies only when the list holds exactly one item and that item has no
     * categoryId. A real tag with an empty categoryId among several rows still binds as a normal
     * item.
     */
    private static final int TYPE_EMPTY = 3;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!TextUtils.isEmpty(searchKey)) {
                // The screen is logged only once a key is known, with the key placed in the path.
                GAUtils.onScreen("/discover/search/" + searchKey + "/tag");
            }
        }
    }

    @Override
    protected void onBind(View view, @Nullable SearchTag tag, int position) {
        if (TYPE_EMPTY == getItemViewType(position)) {
            TextView textView = view.findViewById(R.id.text_view);
            textView.setText("没有「" + searchKey + "」的搜索结果");
        } else {

            View topDivider = view.findViewById(R.id.top_divider);
            // Only the first row shows its top divider. Visibility is changed only when it
            // differs, because recycled views keep the state from their last bind.
            if (position == 0) {
                if (topDivider.getVisibility() != View.VISIBLE) {
                    topDivider.setVisibility(View.VISIBLE);
                }
            } else {
                if (topDivider.getVisibility() != View.GONE) {
                    topDivider.setVisibility(View.GONE);
                }
            }

            TextView textView = view.findViewById(R.id.text_view);
            textView.setText(tag.name);
        }
    }

    @Override
    protected int getItemViewType(int position) {
        if (getData().size() == 1) {
            if (TextUtils.isEmpty(getData().get(position).categoryId)) {
                return TYPE_EMPTY;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // When the host SearchActivity reports that its history page should close, the tap is used
        // for that and no tag is opened.
        if (getActivity() instanceof SearchActivity && ((SearchActivity) getActivity()).shouldCloseHistoryPage()) {
            return;
        }
        if (TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        // An open soft keyboard is toggled shut before the category screen starts.
        if (((SearchActivity) getActivity()).isSoftPoped()) {
            KeyBoardUtil.toggleSoftInput();
        }
        SearchTag tag = getData().get(position);
        // The tag's categoryId and name are passed to CategoryActivity.
        CategoryActivity.Companion.startActivity(getActivity(), tag.categoryId, tag.name);
    }

    @Override
    protected int getItemViewId(int viewType) {
        if (TYPE_EMPTY == viewType) {
            return R.layout.fragment_search_empty;
        }
        return R.layout.fragment_search_tags_item;
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected void onPullDown() {
        // Pull-down restarts at page 0, and the success callback clears the old rows for that
        // page.
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        pageNum++;
        doRequest();
    }

    private void doRequest() {
        // Without a key the pull indicator is stopped and no request is made.
        if (TextUtils.isEmpty(searchKey)) {
            pullDone();
            return;
        }
        HttpUtils.getInstance().post(new GetSearchTagsRequest(this));
    }

    @Override
    protected void initViews() {
        colorBlue = getResources().getColor(R.color.blue_0076FF);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so search events are received even while
        // the view is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnSearchTagsEvent event) {
        searchKey = event.searchKey;
        pageNum = 0;
        getData().clear();
        // A missing or empty list becomes a single blank tag, which is shown as the "no results"
        // row.
        if (event == null || event.list == null || event.list.size() == 0) {
            addData(new SearchTag());
        } else {
            addAll(event.list);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the stored key changes here. The rows stay until the next pull or search event.
     */
    @Subscribe
    public void onEvent(SearchKeyChanged searchKeyChanged) {
        if (searchKeyChanged == null) {
            return;
        }
        this.searchKey = searchKeyChanged.key;
    }

    private static class GetSearchTagsRequest extends BaseRequest<SearchTagsFragment, SearchTagsResponse> {

        public GetSearchTagsRequest(SearchTagsFragment owner) {
            super(owner);
            // The page and key are read from the fragment at construction, with 20 tags per page.
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
            putParam("pageSize", "20");
            putParam("name", getMainObject().searchKey);
        }

        @Override
        protected void onSuccess(SearchTagsResponse response) {
            getMainObject().pullDone();
            // Page 0 replaces the list, and later pages append to it. A placeholder is added only
            // if nothing is shown after that.
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
            }
            if (response.data == null || response.data.rows == null || response.data.rows.size() <= 0) {
                if (getMainObject().getData().size() == 0) {
                    SearchTag tag = new SearchTag();
                    getMainObject().addData(tag);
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
            getMainObject().pullDone();
            // A failed later page steps pageNum back, so a pull-up from page 1 to page 2 that
            // fails leaves pageNum at 1 and the next pull-up asks for page 2 again.
            if (getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(SearchTagsResponse response) {
            getMainObject().pullDone();
            if (getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected Class<SearchTagsResponse> getClazz() {
            return SearchTagsResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/search/moreTag";
        }
    }
}
