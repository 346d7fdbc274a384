/*
 * Shows a paged list of popular authors, each row with avatar, nickname, reader count, signature
 * and a follow icon. When the tab becomes visible with an empty list, it fills the list from the
 * cached JSON of the first page and then requests the current page from the server. Pull-down
 * resets to page 0 and pull-up asks for the next page; pageNum is shared between the fragment and
 * the in-flight GetAuthorsRequest. Tapping the icon spins a loading animator kept in the view's
 * tag and posts a follow request. The success or error callback, or a UserConcernChangedEvent from
 * the event bus, finds the matching row and resets its icon through changeConcernStatus. A blank
 * SimpleUser appended after the last page renders as the list footer.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.event.UserConcernChangedEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.AddConcernResponse;
import com.calmevel.zilihj.responseentity.OtherUsersResponse;
import com.calmevel.zilihj.responseentity.SimpleUser;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 热门作者tab fragment
 */
public class LightFindHotAuthorFragment extends BaseListFragment<SimpleUser> implements AddConcernListener {

    /**
     * Zero-based page index sent to the server: pull-down sets it to 0, pull-up increments it, and
     * a failed request for a later page steps it back by one.
     */
    private int pageNum = 0;

    /**
     * Latest list call; doRequest cancels it before sending another, so a slow older page cannot
     * land after a newer one.
     */
    private Call call;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration lets onEvent receive concern changes until onDestroy unregisters the
        // fragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    //双击滑动到数组顶部
    public void onDoubleClick() {
        if (getLayoutManager() != null) {
            getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Loads only when the list is empty, so returning to a filled tab keeps its rows
            // instead of reloading the cache.
            if (getData() == null || getData().size() == 0) {
                getDBData();
            }
            LogUtil.e("LightFindHotAuthorFragment");
            GAUtils.onScreen("/discover/charts/curators");
        }
    }

    @Override
    protected void onBind(View view, SimpleUser item, int position) {
        // Type 1 is the footer or a placeholder row, which has none of the author views filled
        // below.
        if (this.getItemViewType(position) == 1) {
            return;
        }
        if (item == null || item.customerId == null) {
            return;
        }
        // The divider shows only when the next row is a real author; on the last author before the
        // footer it is INVISIBLE, which keeps the row height unchanged.
        if (position + 1 < getData().size() && getData().get(position + 1) != null && getData().get(position + 1).customerId != null) {
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.line).setVisibility(View.INVISIBLE);
        }
        ImageView avatarImageView = (ImageView) view.findViewById(R.id.head_img);
        ImageUtils.loadImg(item.headImgUrl, avatarImageView);
        TextView nickName = view.findViewById(R.id.nickname);
        nickName.setText(item.nickname);
        TextView reader = view.findViewById(R.id.readers_count);
        reader.setText(item.favoriteCounts + " 读者");
        TextView sign = view.findViewById(R.id.sign);
        sign.setText(item.sign);
        ImageView addImageView = view.findViewById(R.id.add);
        // Rows are recycled, so a spin animator left in the tag by a pending request for another
        // author is ended and the rotation reset before the icon is chosen.
        addImageView.clearAnimation();
        ObjectAnimator last = (ObjectAnimator) addImageView.getTag();
        if (last != null) {
            last.end();
        }
        if (addImageView.getRotation() != 0) {
            addImageView.setRotation(0);
        }
        // The "added" icon needs the current login state, so a logged-out user
        // always sees "add".
        addImageView.setImageDrawable(getResources().getDrawable
                (item.isFavorite == 1 && Utils.isUserLogined() ?
                        R.drawable.svg_friend_added : R.drawable.svg_friend_add));
    }

    @Override
    protected int getItemViewId(int viewType) {
        if (viewType == 1) {
            return R.layout.layout_list_bottom;
        } else {
            return R.layout.fragment_light_find_hot_authors_item;
        }
    }

    @Override
    protected int getItemViewType(int position) {
        // Positions past the end, null rows and users without a customerId all map to type 1,
        // which is how the empty SimpleUser appended after the last page becomes the footer.
        if (position < getData().size() && getData().get(position) != null && getData().get(position).customerId != null) {
            return super.getItemViewType(position);
        } else {
            return 1;
        }
    }

    @Override
    protected void initViews() {
        // Registers the add icon so its taps arrive in onItemChildClick.
        setOnItemChildClickListener(R.id.add);
    }

    @Override
    protected void onItemChildClick(int position, View view) {
        super.onItemChildClick(position, view);
        if (view.getId() == R.id.add) {
            if (Utils.isUserLogined()) {
                SimpleUser item = getData().get(position);
                if (item == null) {
                    return;
                }
                if (view instanceof ImageView) {
                    ImageView addImageView = (ImageView) view;
                    addImageView.clearAnimation();
                    ObjectAnimator previous = (ObjectAnimator) addImageView.getTag();
                    if (previous != null) {
                        previous.end();
                    }

                    // The icon turns into a loading image that spins once every 800 ms at constant
                    // speed until a result ends it; the animator is kept in the view tag so onBind
                    // and changeConcernStatus can find and stop it.
                    addImageView.setImageDrawable(getResources().getDrawable
                            (R.drawable.svg_loading));
                    ObjectAnimator animator = ObjectAnimator.ofFloat
                            (new Rotation(view), "rotation", 0f, 360f).setDuration(800);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.start();
                    addImageView.setTag(animator);
                }
                // The flag is true only when isFavorite is 0; the fragment itself is passed as the
                // listener for the outcome.
                HttpUtils.getInstance().post(new AddConcernRequest(this, item.customerId, item.isFavorite == 0));
            } else {
                // Logged-out users go to the login screen and no request is sent.
                LogInActivity.startActivity(this.getActivity());
            }
        }
    }

    @Override
    public void onAddConcernSuccess(String customerId, AddConcernResponse response) {
        // Finds the first row with the matching customerId, stores the server's isFavorite and
        // resets its icon. The adapter index becomes a child index by subtracting the first
        // visible position: item 7 with first visible 5 gives child 2, while an item above the
        // screen gives a negative index and a null child, so only the data changes and onBind
        // shows it when the row is rebound.
        for (int i = 0, length = getData().size(); i < length; i++) {
            SimpleUser item = getData().get(i);
            if (!customerId.equals(item.customerId)) {
                continue;
            }
            // With another layout manager the method returns before the stored isFavorite is
            // updated.
            if (!(getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            int firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            i = i - firstVisiblePosition;
            View child = i >= 0 ? getLayoutManager().getChildAt(i) : null;
            item.isFavorite = response.data.isFavorite;
            changeConcernStatus(child, item);
            break;
        }
    }

    @Subscribe
    public void onEvent(UserConcernChangedEvent event) {
        // Same lookup as onAddConcernSuccess, driven by an event-bus post, so this list follows
        // follow changes made on other screens.
        for (int i = 0, length = getData().size(); i < length; i++) {
            SimpleUser item = getData().get(i);
            if (!event.userId.equals(item.customerId)) {
                continue;
            }
            if (!(getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            int firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            i = i - firstVisiblePosition;
            View child = i >= 0 ? getLayoutManager().getChildAt(i) : null;
            item.isFavorite = event.isFavorite;
            changeConcernStatus(child, item);
            break;
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        if (getItemViewType(position) == 1) {
            return;
        }
        if (getData().get(position) == null) {
            return;
        }
        UserDetailActivity.startActivity(this.getActivity(), getData().get(position).customerId);
    }

    @Override
    protected void onPullDown() {
        // A refresh turns paging back on, since reaching the last page switched it off.
        setPullUpEnabled(true);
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
        call = HttpUtils.getInstance().post(new GetAuthorsRequest(this));
    }

    private void getDBData() {
        // The cache key matches GetAuthorsRequest.getUrl, under which each non-empty page-0
        // response is stored. The finally block makes the network request run even when the cache
        // content fails to parse; a null cache also reaches it.
        DBUtils.getInstance().post(new GetDBCacheRequest("/zi/hot_user/get") {
            @Override
            protected void onSuccess(DBCache dbCache) {
                try {
                    if (dbCache == null) {
                        return;
                    }
                    OtherUsersResponse response = JsonParser.GSON.fromJson(dbCache.content, OtherUsersResponse.class);
                    LightFindHotAuthorFragment.this.addAll(response.data.rows);
                    LightFindHotAuthorFragment.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    doRequest();
                }
            }

            @Override
            protected void onError(String error) {
                doRequest();
            }
        });

    }

    /**
     * Does nothing when the row is not on screen or has no add icon; the icon is then set from
     * isFavorite alone, without the login check onBind applies.
     */
    private void changeConcernStatus(View child, final SimpleUser item) {
        if (child == null || item == null) {
            return;
        }
        ImageView addImageView = child.findViewById(R.id.add);
        if (addImageView == null) {
            return;
        }
        addImageView.clearAnimation();
        ObjectAnimator last = (ObjectAnimator) addImageView.getTag();
        if (last != null) {
            last.end();
        }
        if (addImageView.getRotation() != 0) {
            addImageView.setRotation(0);
        }
        addImageView.setImageDrawable(getResources().getDrawable
                (item.isFavorite == 1 ? R.drawable.svg_friend_added : R.drawable.svg_friend_add));
    }

    @Override
    public void onAddConcernError(String userId, String error) {
        // The stored isFavorite is left as it was, so the icon just stops spinning and returns to
        // its previous state.
        for (int i = 0, length = getData().size(); i < length; i++) {
            SimpleUser item = getData().get(i);
            if (!userId.equals(item.customerId)) {
                continue;
            }
            int firstVisiblePosition = ((LinearLayoutManager) getLayoutManager())
                    .findFirstVisibleItemPosition();
            i = i - firstVisiblePosition;
            View child = i >= 0 ? getRecyclerView().getChildAt(i) : null;
            changeConcernStatus(child, item);
            break;
        }
    }

    /**
     * Loads one page of 20 authors for the page number captured when the request is built.
     */
    private static class GetAuthorsRequest
            extends BaseRequest<LightFindHotAuthorFragment, OtherUsersResponse> {

        private final int requestPageNum;

        public GetAuthorsRequest(LightFindHotAuthorFragment object) {
            super(object);
            // Kept so an error can tell whether pageNum still points at this request's page before
            // rolling it back.
            requestPageNum = object.pageNum;
            putParam("pageSize", "20");
            putParam("pageNum", String.valueOf(getMainObject().pageNum));
        }

        @Override
        protected void onSuccess(OtherUsersResponse response) {
            getMainObject().pullDone();
            boolean hasRows = false;
            if (response.data.rows != null && response.data.rows.size() > 0) {
                hasRows = true;
            }
            // Page 0 replaces the list and, when it has rows, caches the raw response under the
            // URL for getDBData to show on the next empty start.
            if (getMainObject().pageNum == 0) {
                getMainObject().getData().clear();
                if (hasRows) {
                    DBUtils.getInstance().post(new InsertDBCacheRequest(getUrl(), getStringResponse()));
                }
            }
            if (hasRows) {
                getMainObject().addAll(response.data.rows);
                // With totalPage 3, the response for pageNum 2 gives 3 >= 3, so paging stops and
                // the blank footer item is appended.
                if (getMainObject().pageNum + 1 >= response.data.totalPage) {
                    getMainObject().setPullUpEnabled(false);
                    getMainObject().addData(new SimpleUser());
                }
            }
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String error) {
            getMainObject().pullDone();
            // Steps back only when no newer request has moved pageNum, so the next pull-up asks
            // for the failed page again; page 0 never goes negative.
            if (getMainObject().pageNum > 0 && getMainObject().pageNum == requestPageNum) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected void onCodeError(OtherUsersResponse response) {
            if (getMainObject() == null) {
                return;
            }
            getMainObject().pullDone();
            if (getMainObject().pageNum > 0 && getMainObject().pageNum == requestPageNum) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected Class<OtherUsersResponse> getClazz() {
            return OtherUsersResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/hot_user/get";
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
