/*
 * Lists the Dynamic entries passed in the activity's "dynamics" extra, one row per entry, each
 * with an add button for its operator. Every entry triggers a GetUserInfoRequest, whose success
 * writes the server's isFavorite into the matching row and redraws its icon if the row is visible.
 * Clicks, the spinner, AddConcernRequest and UserConcernChangedEvent handling follow the same
 * pattern as NewAuthorsFragment, keyed by operatorId instead of customerId. Pulling only ends the
 * indicator, since nothing is loaded.
 */
package com.calmevel.zilihj.component.light.commen;

import android.animation.ObjectAnimator;
import android.content.Intent;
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
import com.calmevel.zilihj.database.Dynamic;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.event.UserConcernChangedEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.AddConcernResponse;
import com.calmevel.zilihj.responseentity.UserInfoResponse;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewReadersFragment extends BaseListFragment<Dynamic> implements AddConcernListener {
    private int pageNum = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered for the fragment's lifetime, so onEvent also sees the events this fragment
        // posts from onAddConcernSuccess.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onBind(View templateView, Dynamic item, int position) {
        ImageView imageView = (ImageView) templateView.findViewById(R.id.head_img);
        ImageUtils.loadImg(item.operatorHeadImgUrl, imageView);
        final TextView userName = (TextView) templateView.findViewById(R.id.user_name);
        userName.setText(item.operatorName);
        TextView tips = (TextView) templateView.findViewById(R.id.tips);
        tips.setText(item.operatorName + " 关注了你");
        ImageView add = (ImageView) templateView.findViewById(R.id.add);
        // change the concern related status
        add.clearAnimation();
        // Ends a spin left on a recycled row by onItemChildClick and resets rotation. Only then is
        // the icon drawn from item.isFavorite, where 1 shows svg_friend_added.
        ObjectAnimator objectAnimator = (ObjectAnimator) add.getTag();
        if (objectAnimator != null)
            objectAnimator.end();
        if (add.getRotation() != 0)
            add.setRotation(0);

        add.setImageDrawable(getResources().getDrawable(item.isFavorite == 1 ? R.drawable.svg_friend_added : R.drawable.svg_friend_add));
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // Tapping a row without an operatorId does nothing.
        if(!TextUtils.isEmpty(getData().get(position).operatorId)) {
            UserDetailActivity.startActivity(getActivity(), getData().get(position).operatorId);
        }
    }

    @Override
    protected void initViews() {
        setOnItemChildClickListener(R.id.add);
        // Refresh is off because the rows come only from the intent; onPullDown and onPullUp just
        // end the indicator.
        setRefreshEnabled(false);
        Intent intent = getActivity().getIntent();
        List<Dynamic> patterns = intent.getParcelableArrayListExtra("dynamics");
        if(patterns != null) {
            for(int i = 0; i < patterns.size(); i++) {
                // Sends one info request per entry, so a repeated operator is requested more than
                // once. Responses are matched back by customerId in onGetUserInfoSuccess.
                HttpUtils.getInstance().post(new GetUserInfoRequest(this, patterns.get(i).operatorId));
            }
            addAll(patterns);
            notifyDataSetChanged();
        }
    }

    private static class GetUserInfoRequest extends BaseRequest<NewReadersFragment, UserInfoResponse> {

        public GetUserInfoRequest(NewReadersFragment mainInstance, String otherId) {
            super(mainInstance);
            // Sends the stored customerId and token (empty text when unset), the current time in
            // milliseconds, and the operator being looked up.
            putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
            putParam("otherId", otherId);
            putParam("timestamp", String.valueOf(System.currentTimeMillis()));
            putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));
        }

        @Override
        protected void onSuccess(UserInfoResponse entity) {
            getMainObject().onGetUserInfoSuccess(entity.data);
        }

        @Override
        protected void onError(String errMsg) {
            // A failed lookup only ends the pull indicator, and the row keeps its current icon.
            getMainObject().pullDone();
        }

        @Override
        protected void onCodeError(UserInfoResponse entity) {
            getMainObject().pullDone();
        }

        @Override
        protected Class<UserInfoResponse> getClazz() {
            return UserInfoResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/user/personal_user";
        }
    }

    /**
     * Stores the server's isFavorite on the first row whose operatorId equals the returned
     * customerId. It then redraws that row's button if the row is on screen.
     */
    private void onGetUserInfoSuccess(UserInfoResponse.Content content) {
        int position = 0;
        int size = getData().size();
        int favorit = 0;
        for(int i = 0; i < size; i++) {
            Dynamic dynamic = getData().get(i);
            if(dynamic.operatorId.equals(content.personal.customerId)) {
                dynamic.isFavorite = content.isFavorite;
                position = i;
                favorit = dynamic.isFavorite;
                break;
            }
        }

        // to find the visible first position first
        int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // Turns the adapter index into a child index by subtracting the first visible position:
        // with first 3, row 5 is child 2. The row is redrawn only when that index lies within the
        // current child count.
        position = position - first;
        int viewChilded = getRecyclerView().getChildCount();
        if(position >= 0 && position < viewChilded) {
            View pView = getRecyclerView().getChildAt(position);
            if (pView != null) {
                ImageView add = (ImageView) pView.findViewById(R.id.add);
                if (add == null) {
                    return;
                }
                add.setImageDrawable(getResources().getDrawable(favorit == 1 ? R.drawable.svg_friend_added : R.drawable.svg_friend_add));
            }
        }
    }

    @Override
    protected void onPullDown() {
        // Nothing is fetched on pull, so the indicator is ended at once.
        pullDone();
    }

    @Override
    protected void onPullUp() {
        pullDone();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(UserConcernChangedEvent event) {
        // Updates only the first matching row, and only under a LinearLayoutManager. The new state
        // is stored so onBind draws it later even if the row is off screen.
        final int size = getData().size();
        for (int i = 0; i < size; i++) {
            Dynamic dynamic = getData().get(i);
            if (!event.userId.equals(dynamic.operatorId))
                continue;

            if (getLayoutManager() instanceof LinearLayoutManager) {
                // to find the visible first position first
                int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                // i becomes a child index, so row 7 with first visible 5 is child 2. The loop
                // breaks right after.
                i = i - first;
                View pView = getLayoutManager().getChildAt(i);
                // A temporary User carries the new state into changeConcernStatus. The Dynamic
                // itself also stores the new state.
                dynamic.isFavorite = event.isFavorite;
                User user = new User();
                user.isFavorite = event.isFavorite;
                user.setCustomerId(dynamic.operatorId);
                changeConcernStatus(pView, user);
            }
            break;
        }
    }

    /**
     * Returns quietly for a null view, user or add view. Otherwise it ends the stored spin, zeroes
     * rotation, and draws svg_friend_added for isFavorite 1 or svg_friend_add otherwise.
     */
    private void changeConcernStatus(View view, User user) {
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
    protected void onItemChildClick(int pos, View view) {
        super.onItemChildClick(pos, view);
        // A logged-out tap opens LogInActivity without sending anything.
        if (Utils.isUserLogined()) {

            if (view instanceof ImageView) {
                ImageView mView = ((ImageView) view);
                // Ends any earlier spin first, then turns svg_loading 0–360 degrees every 800 ms
                // without end. The animator is kept in the tag so onBind, changeConcernStatus or
                // the next click can stop it.
                mView.clearAnimation();
                ObjectAnimator previous = (ObjectAnimator) mView.getTag();
                if (previous != null)
                    previous.end();
                mView.setImageDrawable(getResources().getDrawable(R.drawable.svg_loading));
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(new Rotation(view), "rotation", 0, 360).setDuration(800);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                objectAnimator.start();
                mView.setTag(objectAnimator);
            }


            // The flag is true when the row's isFavorite is 0, that is, while it shows
            // svg_friend_add.
            HttpUtils.getInstance().post(new AddConcernRequest(this, getData().get(pos).operatorId, getData().get(pos).isFavorite == 0));
        } else {
            LogInActivity.startActivity(getActivity());
        }
    }

    @Override
    public void onAddConcernSuccess(String customerId, AddConcernResponse entity) {
        // Rebroadcasts the resulting isFavorite so every subscriber, this fragment's onEvent
        // included, redraws the operator's button.
        EventBus.getDefault().post(new UserConcernChangedEvent(customerId, entity.data.isFavorite));
    }

    @Override
    public void onAddConcernError(String customerId, String errorMessage) {
        // On failure the row's isFavorite is unchanged, so the redraw restores the icon from
        // before the click and ends the spin. The index conversion matches onEvent.
        int size = getData().size();
        for (int i = 0; i < size; i++) {
            Dynamic dynamic = getData().get(i);
            if (!customerId.equals(dynamic.getOperatorId()))
                continue;

            // to find the visible first position first
            int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            i = i - first;
            View pView = getRecyclerView().getChildAt(i);
            User user = new User();
            user.isFavorite = dynamic.isFavorite;
            user.setCustomerId(dynamic.operatorId);
            changeConcernStatus(pView, user);
            break;
        }
    }

    @Override
    protected int getItemViewId(int viewType) {
        return R.layout.fragment_new_readers_list_item;
    }
}
