package com.calmevel.zilihj.component.light.messagepage;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;

/**
 * 首页的消息页面，内容为通知列表
 */
public class LightMessagePageFragment extends BaseFragment {

    private LightMessageDynamicFragment fragment;

    @Override
    public void onViewInit() {
        // The list is declared in the layout. Every caller checks for null.
        fragment = (LightMessageDynamicFragment) getChildFragmentManager().findFragmentById(R.id.fragment);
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
