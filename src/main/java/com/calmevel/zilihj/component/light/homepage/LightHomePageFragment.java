/*
 * Shows the editor's-picks and subscriptions pages in a ViewPager tied to a tab strip, and passes
 * a double-tap on to whichever page is showing. onViewInit resets the pager and the shared
 * fragments list, fills the list in tab order, and hands it to a FragmentStatePagerAdapter. The
 * adapter writes back whatever fragment the FragmentManager actually attaches, so onDoubleClick
 * reaches the live instance, including one restored from saved state. TitleAdapter labels the tabs
 * by position, so its labels must follow the order of the fragments list.
 */
package com.calmevel.zilihj.component.light.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.component.ui.HorizontalListViewTab;

import java.util.ArrayList;

/**
 * 首页：编辑推荐和我的订阅两页
 */
public class LightHomePageFragment extends BaseFragment {

    private HorizontalListViewTab viewTab;

    private ViewPager viewPager;

    /**
     * The pages in display order; an index in this list equals both the ViewPager position and the
     * tab position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(2);

    @Override
    public void onViewInit() {
        viewTab = (HorizontalListViewTab) findViewById(R.id.horizontal_list_view_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // The views and the list are cleared first, so a repeated onViewInit does not stack
        // duplicate pages.
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        // With only two pages, any limit of 1 or more keeps both attached, so switching tabs does
        // not rebuild either page.
        viewPager.setOffscreenPageLimit(2);
        fragments.clear();
        // This order sets both the tab titles in TitleAdapter and the page index used by
        // onDoubleClick.
        fragments.add(new LightHomeEditOfferFragment());
        fragments.add(new LightHomeMysubFragment());
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super may return a fragment restored from saved state instead of the new one
                // from getItem; storing it back keeps the list pointing at the page that is
                // actually on screen.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged treat each page as removed, so
                // all pages are rebuilt.
                return POSITION_NONE;
            }
        });
        // The Wrapper joins the tabs to the pager: the first color is for unselected tabs, the
        // second for the selected one.
        new HorizontalListViewTab.Wrapper(viewTab).textColor(getResources().getColor(R.color.color_D0D3D9))
                .selectedTextColor(getResources().getColor(R.color.text_color_black))
                .adapter(new TitleAdapter()).viewPager(viewPager).build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_light_home_page;
    }

    //双击滑动到数组顶部
    public void onDoubleClick() {
        // The pager is null until onViewInit has run, so an early double-tap does nothing.
        if (viewPager == null) {
            return;
        }
        // The current pager index picks the list entry; a type that matches neither check is
        // ignored.
        final Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof LightHomeEditOfferFragment) {
            ((LightHomeEditOfferFragment) fragment).onDoubleClick();
        } else if (fragment instanceof LightHomeMysubFragment) {
            ((LightHomeMysubFragment) fragment).onDoubleClick();
        }
    }

    /**
     * The tab reacts through the ViewPager passed to Wrapper, so the callbacks stay empty.
     */
    private static class TitleAdapter extends HorizontalListViewTab.HorizontalListAdapter {
        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onBind(View view, int position) {
            TextView textView = (TextView) view.findViewById(R.id.text_view);
            if (textView == null) {
                return;
            }
            // Position 0 is the editor's-picks fragment; any other position, and only 1 exists, is
            // the subscriptions fragment.
            switch (position) {
                case 0:
                    textView.setText("编辑推荐");
                    break;
                default:
                    textView.setText("我的订阅");
                    break;
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_light_title_item;
        }

        @Override
        public void onScroll(int position, float positionOffset) {

        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }
}
