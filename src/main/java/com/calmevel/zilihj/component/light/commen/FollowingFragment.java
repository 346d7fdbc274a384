/*
 * Shows a paged list of users, either following or followed by the user whose id comes from the
 * activity's intent, with a follow toggle on each row. GetUsersRequest loads 20 rows per page into
 * the shared data list, keyed on pageNum, which pull-down resets and pull-up advances. Tapping a
 * row's add icon starts a spinning loading icon and sends AddConcernRequest. A success is
 * re-broadcast as a UserConcernChangedEvent, which this fragment also receives. Either that event
 * or an error redraws the icon from the user's isFavorite, which stops the spinner.
 */
package com.calmevel.zilihj.component.light.commen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.event.UserConcernChangedEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.AddConcernResponse;
import com.calmevel.zilihj.responseentity.OtherUsersResponse;
import com.calmevel.zilihj.responseentity.SimpleUser;
import com.calmevel.zilihj.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FollowingFragment extends BaseListFragment<SimpleUser> implements AddConcernListener {

    private boolean isMyFollowers;
    private String userId;

    /**
     * Zero-based page index. A failed request may step it back; see restorePage.
     */
    private int pageNum = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate and removed only in onDestroy, so events that arrive
        // while the fragment is stopped still update rows.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPullDown() {
        pageNum = 0;
        // A refresh may follow a list that already reached its last page, so pull-up is turned
        // back on.
        setPullUpEnabled(true);
        doRequest();
    }

    @Override
    protected void onPullUp() {
        pageNum++;
        doRequest();
    }

    @Override
    protected void onItemClick(View v, int p) {
        super.onItemClick(v, p);
        SimpleUser user = getData().get(p);
        UserDetailActivity.startActivity(getActivity(), user.customerId);
    }

    private void doRequest() {
        HttpUtils.getInstance().post(new GetUsersRequest(this));
    }

    @Override
    protected void onBind(View v, SimpleUser item, int pos) {
        // Resets the add icon fully because a row view can be rebound to another user. The
        // animator kept in the tag by onItemChildClick is ended and the rotation cleared. The icon
        // then follows isFavorite, where 1 selects the added icon.
        ImageView headImg = (ImageView) v.findViewById(R.id.head_img);
        ImageUtils.loadImg(item.headImgUrl, headImg);
        ((TextView) v.findViewById(R.id.user_name)).setText(item.nickname);
        ((TextView) v.findViewById(R.id.user_desc)).setText(item.sign);
        ImageView i = (ImageView) v.findViewById(R.id.add);
        i.clearAnimation();
        ObjectAnimator a = (ObjectAnimator) i.getTag();
        if (a != null) {
            a.end();
        }
        if (i.getRotation() != 0) {
            i.setRotation(0);
        }
        i.setImageDrawable(getResources().getDrawable(item.isFavorite == 1 ? R.drawable.svg_friend_added : R.drawable.svg_friend_add));
    }

    @Override
    protected int getItemViewId(int type) {
        return R.layout.layout_following_list_item;
    }

    @Override
    protected void initViews() {
        isMyFollowers = getActivity().getIntent().getBooleanExtra("type", false);
        userId = getActivity().getIntent().getStringExtra("customerId");
        setOnItemChildClickListener(R.id.add);
        doRequest();
    }

    @Subscribe
    public void onEvent(UserConcernChangedEvent e) {
        int size = getData().size();
        for (int i = 0; i < size; i++) {
            SimpleUser u = getData().get(i);
            // Only the first user with a matching id is updated.
            if (e.userId.equals(u.customerId)) {
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    int position = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
                    // Converts the adapter index to a child index among the laid-out rows. For
                    // example, with first visible 5, item 8 is child 3. Rows above it have none.
                    position = i >= position ? i - position : -1;
                    View v = getLayoutManager().getChildAt(position);
                    // The model is updated only inside this branch. When no row view is found,
                    // changeConcernStatus returns early, and a later bind draws the new state.
                    u.isFavorite = e.isFavorite;
                    changeConcernStatus(v, u);
                }
                break;
            }
        }
    }

    /**
     * Same reset as onBind, for a single row already on screen. A null view, user or icon leaves
     * everything as it is.
     */
    private void changeConcernStatus(View v, SimpleUser u) {
        if (v == null || u == null) {
            return;
        }
        ImageView i = (ImageView) v.findViewById(R.id.add);
        if (i == null) {
            return;
        }
        i.clearAnimation();
        ObjectAnimator a = (ObjectAnimator) i.getTag();
        if (a != null) {
            a.end();
        }
        if (i.getRotation() != 0) {
            i.setRotation(0);
        }
        i.setImageDrawable(getResources().getDrawable(u.isFavorite == 1 ? R.drawable.svg_friend_added : R.drawable.svg_friend_add));
    }

    @Override
    protected void onItemChildClick(int position, View v) {
        super.onItemChildClick(position, v);
        if (Utils.isUserLogined()) {
            SimpleUser u = getData().get(position);
            if (u == null) {
                return;
            }
            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                imageView.clearAnimation();
                ObjectAnimator previous = (ObjectAnimator) imageView.getTag();
                if (previous != null) {
                    previous.end();
                }
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.svg_loading));
                // Spins the loading icon once every 800 ms without end. The animator is stored in
                // the tag so the next bind or status change can end it.
                ObjectAnimator animator = ObjectAnimator.ofFloat(new Rotation(v),
                        "rotation", 0.0f, 360.0f).setDuration(800);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
                imageView.setTag(animator);
            }
            // The flag is true only when isFavorite is 0, so a user shown with 1 gets false.
            HttpUtils.getInstance().post(new AddConcernRequest(this, u.customerId, u.isFavorite == 0));
        } else {
            // A user who is not logged in is sent to login, and nothing is requested.
            LogInActivity.startActivity(getActivity());
        }
    }

    @Override
    public void onAddConcernSuccess(String userId, AddConcernResponse response) {
        // The server's isFavorite is broadcast rather than applied here; this fragment's own
        // onEvent applies it.
        EventBus.getDefault().post(new UserConcernChangedEvent(userId, response.data.isFavorite));
    }

    @Override
    public void onAddConcernError(String userId, String desc) {
        for (int i = 0; i < getData().size(); i++) {
            SimpleUser u = getData().get(i);
            if (userId.equals(u.customerId)) {
                int position = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
                position = i >= position ? i - position : -1;
                View v = getRecyclerView().getChildAt(position);
                // isFavorite is left untouched, so the redraw restores the previous icon and stops
                // the spinner.
                changeConcernStatus(v, u);
                break;
            }
        }
    }

    private static class GetUsersRequest extends BaseRequest<FollowingFragment, OtherUsersResponse> {

        private final int page;

        public GetUsersRequest(FollowingFragment fragment) {
            super(fragment);
            // The page is captured now, because later pulls can change pageNum before the response
            // arrives.
            page = getMainObject().pageNum;

            putParam("pageNum", String.valueOf(page));
            putParam("pageSize", "20");
            putParam("otherId", getMainObject().userId);
        }

        @Override
        protected void onSuccess(OtherUsersResponse otherUsersResponse) {
            getMainObject().pullDone();
            // Checked against the live pageNum. With totalPage 3, page 2 gives 3 >= 3, so pull-up
            // stops.
            if (getMainObject().pageNum + 1 >= otherUsersResponse.data.totalPage) {
                getMainObject().setPullUpEnabled(false);
            }
            if (getMainObject().pageNum == 0) {
                // Page 0 replaces the list, so a pull-down refresh does not append duplicates.
                getMainObject().getData().clear();
            }
            getMainObject().getData().addAll(otherUsersResponse.data.rows);
            getMainObject().notifyDataSetChanged();
        }

        @Override
        protected void onError(String s) {
            getMainObject().pullDone();
            restorePage();
        }

        private void restorePage() {
            // A failed later page is requested again by the next pull-up.
            if (page > 0 && getMainObject().pageNum == page) {
                getMainObject().pageNum = page - 1;
            }
        }

        @Override
        protected void onCodeError(OtherUsersResponse otherUsersResponse) {
            getMainObject().pullDone();
            restorePage();
        }

        @Override
        protected Class<OtherUsersResponse> getClazz() {
            return OtherUsersResponse.class;
        }

        @Override
        protected String getUrl() {
            // The list type from the intent picks the endpoint; the query parameters are the same
            // for both.
            if (getMainObject().isMyFollowers) {
                return "/zi/favorites_user/favorite_me";
            } else {
                return "/zi/favorites_user/my_collect";
            }
        }
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }
}
