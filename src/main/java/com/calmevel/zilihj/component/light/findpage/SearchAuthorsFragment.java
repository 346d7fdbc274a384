/*
 * Shows the author results of a search as a list and lets a logged-in user toggle the add button
 * on each author. The first page arrives through OnSearchAuthorsEvent, which replaces the list.
 * Pull-down and pull-up post GetSearchArticleRequest to "/zi/search/moreUser" with pageNum and
 * searchKey, and its callbacks replace or append rows. When there are no results, a single empty
 * User stands in for them and is drawn with the "no results" layout. Tapping the add button starts
 * a spinner that is kept in the view's tag and posts AddConcernRequest. The success or error
 * callback then finds the row by customer id and redraws it through changeConcernStatus.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.commen.AddConcernListener;
import com.calmevel.zilihj.component.light.commen.AddConcernRequest;
import com.calmevel.zilihj.component.light.commen.Rotation;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.event.OnSearchAuthorsEvent;
import com.calmevel.zilihj.event.SearchKeyChanged;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.AddConcernResponse;
import com.calmevel.zilihj.responseentity.SearchAllResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.KeyBoardUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchAuthorsFragment extends BaseListFragment<User> implements AddConcernListener {
    /**
     * Zero-based page number sent with each request. onPullDown resets it to 0 and onPullUp raises
     * it. The error callbacks lower it again, so a failed page is asked for again on the next
     * pull.
     */
    private int pageNum = 0;
    //搜索内容
    private String searchKey;

    /**
     * View type for the placeholder row. getItemViewType returns it only when the list holds
     * exactly one User whose customer id is empty.
     */
    private static final int TYPE_EMPTY = 3;
    private int colorBlue;
    /**
     * Customer id of the logged-in user, read in initViews. changeConcernStatus hides the add
     * button on the row whose customer id equals it.
     */
    private String userId = "";

    /**
     * Reports the screen path with the current key each time the page becomes visible. Nothing is
     * sent while no key is known.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if(!TextUtils.isEmpty(searchKey)) {
                GAUtils.onScreen("/discover/search/" + searchKey + "/curators");
            }
        }
    }

    /**
     * Binds either the placeholder text or an author row. For an author it also calls
     * changeConcernStatus, so a recycled row doesn't keep another author's icon or spinner.
     */
    @Override
    protected void onBind(final View v, User object, int position) {
        int type = getItemViewType(position);

        if(TYPE_EMPTY == type) {
            TextView tv = (TextView) v.findViewById(R.id.text_view);
            tv.setText("没有「" + searchKey + "」的搜索结果");
            return;
        }

        View divider = v.findViewById(R.id.top_divider);
        // Only the first row shows the top divider. Other rows set it to GONE explicitly because
        // recycled views may still show it.
        if(position == 0) {
            if(divider.getVisibility() != View.VISIBLE) {
                divider.setVisibility(View.VISIBLE);
            }
        }else {
            if(divider.getVisibility() != View.GONE) {
                divider.setVisibility(View.GONE);
            }
        }

        changeConcernStatus(v, object);

        final TextView title = (TextView) v.findViewById(R.id.nickname);
        title.setText(object.getNickname());
        final TextView desc = (TextView) v.findViewById(R.id.user_desc);
        // Posted so the nickname's line count is read after layout. The sign gets the rest of four
        // lines: a one-line nickname leaves 3 lines for it, and a two-line nickname leaves 2.
        desc.post(new Runnable() {
            @Override
            public void run() {
                desc.setLines(4 - title.getLineCount());
            }
        });
        desc.setText(object.getSign());
        ImageView iv = (ImageView) v.findViewById(R.id.head_img);
        ImageUtils.loadImg(object.getHeadImgUrl(), iv);
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected int getItemViewId(int viewType) {
        if(TYPE_EMPTY == viewType) {
            return R.layout.fragment_search_empty;
        }
        return R.layout.fragment_search_authors_item;
    }

    @Override
    protected int getItemViewType(int position) {
        // A real single result has a customer id and keeps the base type. Only the empty
        // placeholder User matches this check.
        if(getData().size() == 1 && TextUtils.isEmpty(getData().get(position).getCustomerId())) {
            return TYPE_EMPTY;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void onItemClick(View v, int position) {
        super.onItemClick(v, position);
        // While the search activity is closing its history page, the tap only does that and opens
        // no user.
        if(getActivity() instanceof SearchActivity) {
            if(((SearchActivity)getActivity()).shouldCloseHistoryPage()) {
                return;
            }
        }

        if(TYPE_EMPTY == getItemViewType(position)) {
            return;
        }

        // Hides the soft keyboard before leaving for the user detail screen.
        if(((SearchActivity)getActivity()).isSoftPoped()) {
            KeyBoardUtil.toggleSoftInput();
        }

        UserDetailActivity.startActivity(getActivity(), getData().get(position).getCustomerId());



    }

    @Override
    protected void onPullDown() {
        // Restarting at page 0 makes onSuccess clear the list before adding results.
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        pageNum++;
        doRequest();
    }

    private void doRequest() {
        // With no key, nothing is requested; pullDone still ends the pull indicator.
        if(TextUtils.isEmpty(searchKey)) {
            pullDone();
            return;
        }

        // The request reads pageNum and searchKey in its constructor, so both must be set before
        // this call.
        HttpUtils.getInstance().post(new GetSearchArticleRequest(this));
    }

    @Override
    protected void initViews() {
        userId = SharedPreferenceUtil.getInstance().getString("customerId", "");
        colorBlue = getResources().getColor(R.color.blue_0076FF);
        // Registers the add button so that taps on it reach onItemChildClick.
        setOnItemChildClickListener(R.id.add);
    }

    @Override
    protected void onItemChildClick(int position, View v) {
        super.onItemChildClick(position, v);
        final User u = getData().get(position);
        if(u == null) {
            return;
        }

        if(v.getId() == R.id.add) {
            if (Utils.isUserLogined()) {
                User user = getData().get(position);
                if (user == null) {
                    return;
                }

                /**
                 * 请求期间显示旋转的加载动画
                 */
                if (v instanceof ImageView) {
                    // Any earlier spinner stored in the tag is ended first, so two animators never
                    // turn the same view. changeConcernStatus later finds the new one in the tag
                    // and stops it.
                    ImageView imageView = (ImageView) v;
                    imageView.clearAnimation();
                    ObjectAnimator previous = (ObjectAnimator) imageView.getTag();
                    if (previous != null) {
                        previous.end();
                    }
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.svg_loading));
                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(new Rotation(v), "rotation", 0f, 360f).setDuration(800);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.start();
                    //保存在ImageView的Tag
                    imageView.setTag(animator);
                }

                // The third argument is true only when isFavorite is 0. The outcome comes back
                // through onAddConcernSuccess or onAddConcernError, keyed by this customer id.
                HttpUtils.getInstance().post(new AddConcernRequest(this,
                        user.getCustomerId(), user.isFavorite == 0));
            } else {
                // A user who is not logged in is sent to login, and no request is made.
                LogInActivity.startActivity(getActivity());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so result events arrive even while this
        // page is not the visible tab.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the whole list with the delivered first page and resets pageNum, so the next
     * pull-up asks for page 1. An empty result becomes the single placeholder row.
     */
    @Subscribe
    public void onEvent(OnSearchAuthorsEvent event) {
        this.searchKey = event.searchKey;
        pageNum = 0;
        getData().clear();
        if(event == null || event.list == null || event.list.size() == 0) {
            addData(new User());
        }else {
            addAll(event.list);
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the new key. The list stays as it is until the next results event or pull.
     */
    @Subscribe
    public void onEvent(SearchKeyChanged event) {
        if(event == null) {
            return;
        }
        this.searchKey = event.key;
    }

    private static class GetSearchArticleRequest extends
            BaseRequest<SearchAuthorsFragment, SearchAllResponse> {

        public GetSearchArticleRequest(SearchAuthorsFragment fragment) {
            super(fragment);

            // Page size is fixed at 20. After two pull-ups from a fresh search, pageNum is sent as
            // "2".
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
            putParam("pageSize", "20");
            putParam("keyword", getMainObject().searchKey);
        }

        @Override
        protected Class<SearchAllResponse> getClazz() {
            return SearchAllResponse.class;
        }

        @Override
        protected void onSuccess(SearchAllResponse response) {
            getMainObject().pullDone();
            // Page 0 replaces the list; later pages append to it.
            if(getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
            }
            if(response.data != null && response.data.authors != null
                    && response.data.authors.size() > 0) {
                getMainObject().addAll(response.data.authors);
                getMainObject().notifyDataSetChanged();
            }else {
                // The placeholder is added only when the list is empty. An empty later page leaves
                // the rows already shown unchanged.
                if(getMainObject().getData().size() == 0) {
                    User placeHolderU = new User();
                    getMainObject().addData(placeHolderU);
                    getMainObject().notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onError(String error) {
            getMainObject().pullDone();
            // Rollback example: a pull-up from page 1 to 2 fails, pageNum returns to 1, and the
            // next pull-up asks for 2 again. Page 0 never goes below 0.
            if(getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(SearchAllResponse response) {
            getMainObject().pullDone();
            if(getMainObject().pageNum > 0) {
                getMainObject().pageNum--;
            }
        }

        @Override
        public String getUrl() {
            return "/zi/search/moreUser";
        }
    }

    /**
     * Stops at the first row whose customer id matches. It stores the returned isFavorite on that
     * User and redraws the row if it has an on-screen view.
     */
    @Override
    public void onAddConcernSuccess(String id, AddConcernResponse response) {
        //这里首先遍历整个集合
        int len = getData().size();
        for (int i = 0; i < len; ++i) {
            User user = getData().get(i);
            //找到对应的user
            if (id.equals(user.getCustomerId())) {
                //处理并刷新
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    int firstItem = ((LinearLayoutManager) getLayoutManager()).
                            findFirstVisibleItemPosition();
                    //换算成显示区域中的子View下标
                    int index = i >= firstItem ? i - firstItem : -1;
                    View view = getLayoutManager().getChildAt(index);
                    user.isFavorite = response.data.isFavorite;
                    changeConcernStatus(view, user);
                }
                break;
            }
        }
    }

    /**
     * On failure, isFavorite is left unchanged. The redraw only stops the spinner and restores the
     * icon the row had before.
     */
    @Override
    public void onAddConcernError(String id, String error) {
        //首先还是遍历整个集合
        for (int i = 0; i < getData().size(); ++i) {
            User user = getData().get(i);
            //找到对应user
            if (id.equals(user.getCustomerId())) {
                int firstItem = ((LinearLayoutManager) getLayoutManager()).
                        findFirstVisibleItemPosition();
                //换算成显示区域中的子View下标
                int index = i >= firstItem ? i - firstItem : -1;
                View view = getRecyclerView().getChildAt(index);
                changeConcernStatus(view, user);
                break;
            }
        }
    }

    /**
     * Shared redraw for a row's add button. It sets visibility for the user's own row, stops any
     * spinner held in the tag, clears leftover rotation, then shows the added icon when isFavorite
     * is 1 and the add icon otherwise.
     */
    private void changeConcernStatus(View v, User user) {
        if(v == null || user == null) {
            return;
        }

        //修改界面的状态
        ImageView iv = (ImageView) v.findViewById(R.id.add);
        if(iv == null) {
            return;
        }

        if(userId.equals(user.getCustomerId())) {
            if(iv.getVisibility() != View.GONE) {
                iv.setVisibility(View.GONE);
                }
        }else {
            if (iv.getVisibility() != View.VISIBLE) {
                iv.setVisibility(View.VISIBLE);
            }
        }

        iv.clearAnimation();
        ObjectAnimator animator = (ObjectAnimator) iv.getTag();
        if (animator != null) {
            animator.end();
        }
        // Ending the animator can leave the view at a partial turn, so rotation is set back to 0
        // before the static icon is shown.
        if(iv.getRotation() != 0f) {
            iv.setRotation(0);
        }
        iv.setImageDrawable(getResources().getDrawable(user.isFavorite == 1
                        ? R.drawable.svg_friend_added : R.drawable.svg_friend_add));
    }
}
