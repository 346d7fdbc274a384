/*
 * Builds the discover screen: a search button, a horizontal tab strip and a ViewPager holding four
 * list fragments in fixed order. TitleAdapter labels the tabs by position, so its titles must
 * follow the order of the fragments list. The Wrapper links the tab strip to the pager, and
 * onDoubleClick forwards a double tap to whichever page fragment is currently shown.
 */
package com.calmevel.zilihj.component.light.findpage;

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
 * 首页的发现页面
 */
public class LightFindPageFragment extends BaseFragment implements View.OnClickListener {

    private HorizontalListViewTab viewTab;

    private ViewPager viewPager;

    /**
     * Indexed by pager position; the pager adapter overwrites entries with the instances it
     * actually attaches.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(2);

    @Override
    public void onViewInit() {
        viewTab = (HorizontalListViewTab) findViewById(R.id.horizontal_list_view_tab);
        findViewById(R.id.search).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Clears old pages and fragments so a repeated onViewInit starts from a fresh set of four.
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        // The limit is larger than the page count, so every page stays attached once created and
        // keeps its loaded list when the user switches tabs.
        viewPager.setOffscreenPageLimit(9);
        fragments.clear();
        fragments.add(new LightFindTopicsFragment());
        fragments.add(new LightFindCategoryFragment());
        fragments.add(new LightFindRankFragment());
        fragments.add(new LightFindHotAuthorFragment());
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
                // After state restoration the manager can return a different instance than the one
                // created above; storing it keeps onDoubleClick aimed at the fragment on screen.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes a data-set change rebuild all pages instead
                // of keeping stale ones.
                return POSITION_NONE;
            }
        });
        new HorizontalListViewTab.Wrapper(viewTab).textColor(getResources().getColor(R.color.color_D0D3D9))
                .selectedTextColor(getResources().getColor(R.color.text_color_black))
                .adapter(new TitleAdapter()).viewPager(viewPager).build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_light_find_page;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search) {
            SearchActivity.startActivity(this.getActivity());
        }
    }

    //双击滑动到数组顶部
    public void onDoubleClick() {
        if (viewPager == null) {
            return;
        }
        // Looks up the shown page by the pager's current index and calls the scroll-to-top method
        // of its concrete type.
        final Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof LightFindTopicsFragment) {
            ((LightFindTopicsFragment) fragment).onDoubleClick();
        } else if (fragment instanceof LightFindCategoryFragment) {
            ((LightFindCategoryFragment) fragment).onDoubleClick();
        }else if (fragment instanceof LightFindRankFragment) {
            ((LightFindRankFragment) fragment).onDoubleClick();
        }else if (fragment instanceof LightFindHotAuthorFragment) {
            ((LightFindHotAuthorFragment) fragment).onDoubleClick();
        }
    }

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
            // Titles follow the fragments order; default covers position 3, the hot-author page.
            switch (position) {
                case 0:
                    textView.setText("发现");
                    break;
                case 1:
                    textView.setText("热门标签");
                    break;
                case 2:
                    textView.setText("排行榜");
                    break;
                default:
                    textView.setText("热门作者");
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
