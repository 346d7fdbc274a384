/*
 * Lists authors from /zi/good_user/get, 20 per page, and lets a logged-in user toggle each
 * author's add/added state from the row's add button. onPullDown resets pageNum and onPullUp
 * advances it before GetUsersRequest copies it into its parameters, and that request's callbacks
 * clear the list, append rows or step the page back. A click spins a loading icon whose
 * ObjectAnimator is kept in the button's tag. The AddConcernRequest result is rebroadcast as a
 * UserConcernChangedEvent, which onEvent turns into a stored isFavorite and a redrawn icon.
 */
package com.calmevel.zilihj.component.light.commen;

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
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.ui.HorizontalMoreUserTags;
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

public class NewAuthorsFragment extends BaseListFragment<SimpleUser> implements AddConcernListener {
    /**
     * Zero-based page sent as pageNum. onPullDown resets it, onPullUp raises it, and a failed load
     * lowers it again.
     */
    private int pageNum = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate and removed in onDestroy, so onEvent also receives the
        // events this fragment posts from onAddConcernSuccess.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected BlfViewHolder getViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView, this);
    }

    @Override
    protected void onBind(int viewType, BlfViewHolder holder, SimpleUser item, int position) {
        bindItem((ViewHolder) holder, item, position);
    }

    /**
     * Rows are recycled, so both branches set visibility and content. Tags replace the signature
     * when allTags has entries; otherwise the signature shows, as empty text for a null or empty
     * sign.
     */
    private void bindItem(final ViewHolder viewHolder, final SimpleUser item, int position) {
        ImageUtils.loadImg(item.headImgUrl, viewHolder.imageView);
        viewHolder.userName.setText(item.nickname);
        viewHolder.readers.setText(item.favoriteCounts + " 读者");
        if (item.allTags != null && item.allTags.size() > 0) {
            if (viewHolder.userTags.getVisibility() != View.VISIBLE) {
                viewHolder.userTags.setVisibility(View.VISIBLE);
            }
            if (viewHolder.userDesc.getVisibility() != View.GONE) {
                viewHolder.userDesc.setVisibility(View.GONE);
            }
            viewHolder.userTags.setData(item.allTags);
        } else {
            if (viewHolder.userTags.getVisibility() != View.GONE) {
                viewHolder.userTags.setVisibility(View.GONE);
            }
            if (viewHolder.userDesc.getVisibility() != View.VISIBLE) {
                viewHolder.userDesc.setVisibility(View.VISIBLE);
            }
            viewHolder.userDesc.setText(TextUtils.isEmpty(item.sign) ? "" : item.sign);
        }

        // A recycled button may still carry the spin that onItemChildClick started for another
        // row. Ending it and zeroing rotation keeps that spin off this row before the icon is
        // drawn from isFavorite, where 1 gives svg_friend_added.
        ObjectAnimator objectAnimator = (ObjectAnimator) viewHolder.add.getTag();
        if (objectAnimator != null) {
            objectAnimator.end();
            viewHolder.add.clearAnimation();
        }

        if (viewHolder.add.getRotation() != 0)
            viewHolder.add.setRotation(0);

        viewHolder.add.setImageDrawable(getResources().getDrawable(item.isFavorite == 1 ? R.drawable.svg_friend_added : R.drawable.svg_friend_add));
    }

    @Override
    protected void initViews() {
        setOnItemChildClickListener(R.id.add);
        doRequest();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(UserConcernChangedEvent event) {
        // Only the first row whose customerId equals event.userId is touched; the loop breaks
        // after it.
        final int size = getData().size();
        for (int i = 0; i < size; i++) {
            SimpleUser user = getData().get(i);
            if (!event.userId.equals(user.customerId))
                continue;

            if (getLayoutManager() instanceof LinearLayoutManager) {
                // to find the visible first position first
                int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                // Converts the adapter index to a child index: with first visible 5, row 7 is
                // child 2. Rows above the first visible one get null, which changeConcernStatus
                // ignores.
                View pView = i >= first ? getLayoutManager().getChildAt(i - first) : null;
                // Stored even when the row is off screen, so bindItem draws the new state once the
                // row scrolls back in.
                user.isFavorite = event.isFavorite;
                changeConcernStatus(pView, user);
            }
            break;
        }
    }

    /**
     * Returns quietly for a null view, user or add view. Otherwise it stops the stored spin,
     * zeroes rotation and picks the icon from isFavorite.
     */
    private void changeConcernStatus(View view, SimpleUser user) {
        if (view == null || user == null)
            return;

        ImageView add = (ImageView) view.findViewById(R.id.add);
        if (add == null)
            return;

        add.clearAnimation();
        ObjectAnimator objectAnimator = (ObjectAnimator) add.getTag();
        if (objectAnimator != null)
            objectAnimator.end();

        if (add.getRotation() != 0)
            add.setRotation(0);
        add.setImageDrawable(getResources().getDrawable(user.isFavorite == 1 ? R.drawable.svg_friend_added : R.drawable.svg_friend_add));
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        UserDetailActivity.startActivity(getActivity(), getData().get(position).customerId);
    }

    @Override
    protected void onItemChildClick(int pos, View view) {
        super.onItemChildClick(pos, view);
        // A logged-out tap only opens LogInActivity, and no request is sent.
        if (Utils.isUserLogined()) {
            SimpleUser user = getData().get(pos);
            if (user == null)
                return;

            if (view instanceof ImageView) {
                ImageView mView = ((ImageView) view);
                // Any earlier spin is ended first, so at most one animator drives the button. The
                // new one turns svg_loading 0–360 degrees every 800 ms, without end, until
                // something ends it through the tag.
                mView.clearAnimation();
                ObjectAnimator previous = (ObjectAnimator) mView.getTag();
                if (previous != null) {
                    previous.end();
                }
                mView.setImageDrawable(getResources().getDrawable(R.drawable.svg_loading));
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(new Rotation(view), "rotation", 0, 360).setDuration(800);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                objectAnimator.start();
                mView.setTag(objectAnimator);
            }


            // The flag is true when isFavorite is 0, that is, while the button shows
            // svg_friend_add.
            HttpUtils.getInstance().post(new AddConcernRequest(this, user.customerId, user.isFavorite == 0));
        } else {
            LogInActivity.startActivity(getActivity());
        }
    }

    @Override
    protected void onPullDown() {
        // Re-enables paging that GetUsersRequest.onSuccess may have switched off at the last page.
        // It restarts at page 0 so that onSuccess clears the old rows.
        setPullUpEnabled(true);
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullUp() {
        // Raised before the request is built, because GetUsersRequest reads pageNum in its
        // constructor.
        pageNum++;
        doRequest();
    }

    private void doRequest() {
        HttpUtils.getInstance().post(new GetUsersRequest(this));
    }

    @Override
    protected boolean showTopLine() {
        return false;
    }

    @Override
    protected int getItemViewId(int viewType) {
        return R.layout.fragment_new_authours_list_item;
    }

    @Override
    public void onAddConcernSuccess(String customerId, AddConcernResponse entity) {
        // Rebroadcasts the server's isFavorite so every subscriber, this fragment's onEvent
        // included, redraws that user's button.
        EventBus.getDefault().post(new UserConcernChangedEvent(customerId, entity.data.isFavorite));
    }

    @Override
    public void onAddConcernError(String customerId, String errorMessage) {
        // user.isFavorite is unchanged on failure, so changeConcernStatus restores the pre-click
        // icon and ends the spin. The child lookup works as in onEvent.
        for (int i = 0; i < getData().size(); i++) {
            SimpleUser user = getData().get(i);
            if (!customerId.equals(user.customerId))
                continue;

            // to find the visible first position first
            int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            View view = i >= first ? getRecyclerView().getChildAt(i - first) : null;
            changeConcernStatus(view, user);
            break;
        }
    }

    private static class ViewHolder extends BlfViewHolder {
        public ViewHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            imageView = (ImageView) itemView.findViewById(R.id.head_img);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            readers = (TextView) itemView.findViewById(R.id.readers);
            userTags = (HorizontalMoreUserTags) itemView.findViewById(R.id.user_tags);
            userDesc = (TextView) itemView.findViewById(R.id.user_desc);
            add = (ImageView) itemView.findViewById(R.id.add);
        }

        private ImageView imageView;
        private TextView userName;
        private TextView readers;
        private HorizontalMoreUserTags userTags;
        private TextView userDesc;
        private ImageView add;
    }

    /**
     * Loads one page of authors.
     */
    private static class GetUsersRequest extends BaseRequest<NewAuthorsFragment, OtherUsersResponse> {

        public GetUsersRequest(NewAuthorsFragment mainInstance) {
            super(mainInstance);
            putParam("pageSize", "20");
            // Copied at construction, so pageNum must already hold the page to load.
            putParam("pageNum", String.valueOf(mainInstance.pageNum));

        }

        @Override
        protected void onSuccess(OtherUsersResponse entity) {
            getMainObject().pullDone();
            NewAuthorsFragment mainObj = getMainObject();
            // With totalPage 3, loading pageNum 2 gives 3 >= 3 and pull-up is switched off. A
            // totalPage of 0 or 1 switches it off after page 0.
            if (mainObj.pageNum + 1 >= entity.data.totalPage)
                mainObj.setPullUpEnabled(false);
            if (mainObj.pageNum == 0)   //first page to clear all data
                mainObj.getData().clear();

            // notifyDataSetChanged runs even with no rows, so a cleared first page shows as empty.
            if (entity.data.rows != null && entity.data.rows.size() > 0) {
                mainObj.addAll(entity.data.rows);
            }
            mainObj.notifyDataSetChanged();
        }

        @Override
        protected void onError(String errMsg) {
            // Both failure paths end the pull indicator and step a pull-up page back.
            getMainObject().pullDone();
            // A failed pull-up from page 1 returns to 0, so the next pull-up asks for page 1
            // again. Page 0 stays at 0.
            if (getMainObject().pageNum > 0)
                getMainObject().pageNum--;
        }

        @Override
        protected void onCodeError(OtherUsersResponse entity) {
            getMainObject().pullDone();
            if (getMainObject().pageNum > 0)
                getMainObject().pageNum--;
        }

        @Override
        protected Class<OtherUsersResponse> getClazz() {
            return OtherUsersResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/good_user/get";
        }
    }
}
