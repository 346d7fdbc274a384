package com.calmevel.zilihj.component.light.messagepage;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;

/**
 * 首页的消息页面，内容为通知列表
 */
public class LightMessagePageFragment extends BaseFragment {

    private LightMessageDynamicFragment fragment;

    @Override
    public void onViewInit() {
        // Every caller checks for null.
        fragment = (LightMessageDynamicFragment) getChildFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            return;
        }
        // The list reads the logged-in user once, when it is made, so it is made through the
        // database queue, after what is queued there before it: a login stores its user so.
        DBUtils.getInstance().post(new BaseDBRequest<Void>() {
            @Override
            protected Void init() {
                return null;
            }

            @Override
            protected void onSuccess(Void nothing) {
                if (getView() != null && getChildFragmentManager().findFragmentById(R.id.fragment) == null) {
                    fragment = new LightMessageDynamicFragment();
                    getChildFragmentManager().beginTransaction().add(R.id.fragment, fragment).commitNowAllowingStateLoss();
                    if (getUserVisibleHint()) {
                        fragment.firstEnter();
                    }
                }
            }

            @Override
            protected void onError(String error) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_light_message_page;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list loads each time the tab is shown: the cached page first when it is empty, then
        // the server.
        if (isVisibleToUser && fragment != null && fragment.getView() != null) {
            fragment.firstEnter();
        }
    }

    //双击滑动到列表顶部
    public void onDoubleClick() {
        if (fragment != null) {
            fragment.onDoubleClick();
        }
    }
}
