/*
 * Shows two pages in a NoScrollViewPager: pay history at index 0 and pay orders at index 1. A
 * header line, pairs of small and big dots, two labels and two click areas are laid out from the
 * screen width in thirds. Tapping a click area jumps to its page without animation. reset keeps
 * one big dot visible to mark the selected page, whether the page changes by a tap or through the
 * page-change listener.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.component.ui.NoScrollViewPager;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class PayHistoryPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Index 0 is the history list and index 1 the order list; the adapter and the click handler
     * both depend on this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(2);
    private NoScrollViewPager viewPager;
    private View line;
    private View leftBigImg;
    private View rightBigImg;
    private View leftLittleImg;
    private View rightLittleImg;
    private View leftText;
    private View rightText;
    private View leftClickArea;
    private View rightClickArea;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reports the wallet reward screen whenever this page becomes visible.
            GAUtils.onScreen("/me/wallet/reward");
        }
    }

    @Override
    public void onViewInit() {
        // initLine must run before reset, because reset reads leftBigImg and rightBigImg, which
        // initLine assigns.
        initLine();
        reset(0);
        fragments.add(new PayHistoryListFragment());
        fragments.add(new PayOrderListFragment());
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // The adapter only serves the prebuilt fragments from the list.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Keeps the big dots in step with the page selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                reset(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // With two pages, a limit of 2 keeps both pages alive, so switching tabs does not rebuild
        // either list.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Positions the header from the screen width. On a 1080-px screen the line is 360 px wide, the
     * left small dot's left margin is 360 px minus 5 dp, and the left big dot's left margin is 360
     * px minus 8 dp.
     */
    private void initLine() {
        int width = Utils.getScreenWidth();
        int littleImgMargin = Utils.dip2px(5);
        int bigImgMargin = Utils.dip2px(8);
        int textMargin = Utils.dip2px(25);
        int clickAreaMargin = Utils.dip2px(50);

        line = findViewById(R.id.line);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
        // singleMargin is reused for several different margins; each one is set just before it is
        // needed.
        int singleMargin = width / 3;
        layoutParams.width = singleMargin;
        line.setLayoutParams(layoutParams);

        leftLittleImg = findViewById(R.id.left_little_point);
        layoutParams = (ViewGroup.MarginLayoutParams) leftLittleImg.getLayoutParams();
        singleMargin = singleMargin - littleImgMargin;
        layoutParams.leftMargin = singleMargin;
        leftLittleImg.setLayoutParams(layoutParams);

        leftBigImg = findViewById(R.id.left_big_point);
        layoutParams = (ViewGroup.MarginLayoutParams) leftBigImg.getLayoutParams();
        // This value, a third minus 8 dp, is also used as the right big dot's right margin below.
        singleMargin = (width / 3) - bigImgMargin;
        layoutParams.leftMargin = singleMargin;
        leftBigImg.setLayoutParams(layoutParams);

        rightLittleImg = findViewById(R.id.right_little_point);
        layoutParams = (ViewGroup.MarginLayoutParams) rightLittleImg.getLayoutParams();
        // Mirrors the left small dot from the right edge.
        layoutParams.rightMargin = (width / 3) - littleImgMargin;
        rightLittleImg.setLayoutParams(layoutParams);

        rightBigImg = findViewById(R.id.right_big_point);
        layoutParams = (ViewGroup.MarginLayoutParams) rightBigImg.getLayoutParams();
        layoutParams.rightMargin = singleMargin;
        rightBigImg.setLayoutParams(layoutParams);

        leftText = findViewById(R.id.time);
        layoutParams = (ViewGroup.MarginLayoutParams) leftText.getLayoutParams();
        // From here on singleMargin is a third minus 25 dp and is reused for the right label.
        singleMargin = (width / 3) - textMargin;
        layoutParams.leftMargin = singleMargin;
        leftText.setLayoutParams(layoutParams);

        rightText = findViewById(R.id.article);
        layoutParams = (ViewGroup.MarginLayoutParams) rightText.getLayoutParams();
        layoutParams.rightMargin = singleMargin;
        rightText.setLayoutParams(layoutParams);

        leftClickArea = findViewById(R.id.left_click_area);
        leftClickArea.setOnClickListener(this);
        layoutParams = (ViewGroup.MarginLayoutParams) leftClickArea.getLayoutParams();
        // Each click area starts a sixth of the width in from its edge and is a third wide, for
        // example 180 px in and 360 px wide on a 1080-px screen.
        clickAreaMargin = width / 3 / 2;
        layoutParams.leftMargin = clickAreaMargin;
        layoutParams.width = width / 3;
        leftClickArea.setLayoutParams(layoutParams);

        rightClickArea = findViewById(R.id.right_click_area);
        rightClickArea.setOnClickListener(this);
        layoutParams = (ViewGroup.MarginLayoutParams) rightClickArea.getLayoutParams();
        layoutParams.rightMargin = clickAreaMargin;
        layoutParams.width = width / 3;
        rightClickArea.setLayoutParams(layoutParams);
    }

    /**
     * Position 0 shows the left big dot and hides the right one; any other position does the
     * reverse. A visibility is only set when it differs from the current one.
     */
    private void reset(int position) {
        if (position == 0) {
            if (leftBigImg.getVisibility() != View.VISIBLE)
                leftBigImg.setVisibility(View.VISIBLE);
            if (View.GONE != rightBigImg.getVisibility())
                rightBigImg.setVisibility(View.GONE);
        } else {
            if (View.GONE != leftBigImg.getVisibility())
                leftBigImg.setVisibility(View.GONE);
            if (rightBigImg.getVisibility() != View.VISIBLE)
                rightBigImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_click_area:
                // Jumps without animation, then resets the dots directly so they are right even
                // when no page change event fires.
                viewPager.setCurrentItem(0, false);
                reset(0);
                break;
            case R.id.right_click_area:
                // Index 1 is the order list, as added in onViewInit.
                viewPager.setCurrentItem(1, false);
                reset(1);
                break;
        }
    }

    public void setTotalMoney(int totalMoney) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_history_page;
    }
}
