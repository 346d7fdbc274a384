/*
 * Hosts the search results as four tabs on a ViewPager: articles, tags, authors and publications.
 * Under the tab labels sits a line indicator that follows swipes. onViewInit wires the labels and
 * the pager. While a swipe is under way, onPageScrolled calls startAnim, which sets the line's
 * width and offset and the colors of the two labels involved. onPageSelected calls resetView,
 * which snaps colors and line to the chosen tab. The fragment list, onClick and every switch rely
 * on the same tab order.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.component.ui.NoScrollViewPager;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * List index equals tab index: 0 articles, 1 tags, 2 authors, 3 publications.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(4);
    private TextView article;
    private TextView tags;
    private NoScrollViewPager viewPager;
    private TextView authors;
    private View line;
    private TextView publications;
    private ChangeWidth changeWidth;
    private int colorDark;
    private int colorGray;

    /**
     * Gives ObjectAnimator an int property "x" whose setter and getter actually write and read the
     * layout width of the held view. The weak reference keeps it from holding the view alive. Both
     * methods do nothing, or return 0, once the view or its layout params are gone.
     */
    private static class ChangeWidth {
        private WeakReference<View> w;
        private ViewGroup.MarginLayoutParams params;

        public ChangeWidth(View v) {
            this.w = new WeakReference<>(v);
        }

        public void setX(int x) {
            if (w != null && w.get() != null) {
                params = (ViewGroup.MarginLayoutParams) w.get().getLayoutParams();
                if (params == null) {
                    return;
                }
                // Layout params are reapplied only when the width changes, which avoids a relayout
                // on every scroll callback.
                if (params.width != x) {
                    params.width = x;
                    w.get().setLayoutParams(params);
                }
            }
        }

        public int getX() {
            if (w != null && w.get() != null) {
                params = (ViewGroup.MarginLayoutParams) w.get().getLayoutParams();
                if (params == null) {
                    return 0;
                }
                return params.width;
            }
            return 0;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            GAUtils.onScreen("/discover/search");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field initializer makes the list non-null. Clearing it keeps a second onCreate on
        // the same instance from adding the four pages twice.
        if (this.fragments == null) {
            this.fragments = new ArrayList<>(4);
        } else {
            this.fragments.clear();
        }
        fragments.add(new SearchArticleFragment());
        fragments.add(new SearchTagsFragment());
        fragments.add(new SearchAuthorsFragment());
        fragments.add(new SearchPublicationFragment());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * An index outside the four pages is ignored.
     */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onViewInit() {
        colorDark = getResources().getColor(R.color.color_272D2F);
        colorGray = getResources().getColor(R.color.color_D0D3D9);
        article = (TextView) findViewById(R.id.article);
        article.setOnClickListener(this);
        tags = (TextView) findViewById(R.id.tags);
        tags.setOnClickListener(this);
        authors = (TextView) findViewById(R.id.authors);
        authors.setOnClickListener(this);
        publications = (TextView) findViewById(R.id.publications);
        publications.setOnClickListener(this);
        line = findViewById(R.id.tips);
        changeWidth = new ChangeWidth(line);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Zero pixels means the pager is resting on a page. That state is handled by
                // resetView from onPageSelected.
                if (positionOffsetPixels == 0) {
                    return;
                }
                startAnim(position, positionOffset);

            }

            @Override
            public void onPageSelected(int position) {
                resetView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // getItem hands back the instances built in onCreate, in list order.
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
        // A limit of 3 with four pages keeps every page alive, so results in the other tabs
        // survive switching between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
    }

    /**
     * position is the left page of the swipe and positionOffset runs from 0 to 1 toward the next
     * page. The zero-duration animators apply their end values at once.
     */
    private void startAnim(int position, float positionOffset) {
        int currentWidth = getLineWidth(position, positionOffset);

        ObjectAnimator widthAnimator = ObjectAnimator.ofInt(changeWidth, "x", changeWidth.getX(), currentWidth);
        widthAnimator.setDuration(0);
        widthAnimator.start();


        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(line, "translationX", line.getTranslationX(),
                getTranslationX(position, positionOffset));
        xAnimator.setDuration(0);
        xAnimator.start();

        // high is the label of the page being left and low is the label of the next one. Positions
        // other than 1 and 2 use article and tags.
        TextView high, low;
        switch (position) {
            case 0:
            default:
                high = article;
                low = tags;
                break;

            case 1:
                high = tags;
                low = authors;
                break;

            case 2:
                high = authors;
                low = publications;
                break;
        }

        // Each label's color comes from Utils.caculateColor, called with the two colors in
        // opposite order for high and low. The animator is kept in the label's tag.
        ObjectAnimator colorHigh = ObjectAnimator.ofInt(high, "textColor", high.getCurrentTextColor(),
                Utils.caculateColor(colorDark, colorGray, positionOffset)).setDuration(0);
        high.setTag(colorHigh);
        colorHigh.start();

        ObjectAnimator colorLow = ObjectAnimator.ofInt(low, "textColor", low.getCurrentTextColor(),
                Utils.caculateColor(colorGray, colorDark, positionOffset)).setDuration(0);
        low.setTag(colorLow);
        colorLow.start();
    }

    /**
     * Returns the line's left offset. It moves the line's center between the centers of the two
     * labels, in window coordinates, and subtracts half the line width. For example, centers 100
     * and 300 at offset 0.5 with a 40 px line give 100 + 200 * 0.5 - 20 = 180.
     */
    private int getTranslationX(int position, float positionOffset) {
        int[] pos = new int[2];
        View v1, v2;

        switch (position) {
            case 0:
            default:
                v1 = article;
                v2 = tags;
                break;

            case 1:
                v1 = tags;
                v2 = authors;
                break;

            case 2:
                v1 = authors;
                v2 = publications;
                break;

            case 3:
                v1 = publications;
                v2 = null;
                break;
        }

        // The same pos array is reused for the second label's location.
        v1.getLocationInWindow(pos);
        int center1 = pos[0] + v1.getWidth() / 2;

        if (v2 != null) {
            v2.getLocationInWindow(pos);
            int center2 = pos[0] + v2.getWidth() / 2;
            int result = (int) (center1 + (center2 - center1) * positionOffset - line.getWidth() / 2);
            return result;
        } else {
            // The last tab has no next label, so the line is simply centered under it.
            return center1 - line.getWidth() / 2;
        }
    }

    /**
     * Blends linearly from the current label's width toward the next one's. For example, widths 80
     * and 120 at offset 0.25 give 80 + 40 * 0.25 = 90. Position 3 has no next label and uses 0, so
     * at offset 0 it returns the publications label's width.
     */
    private int getLineWidth(int position, float positionOffset) {

        View v1, v2;
        switch (position) {
            case 0:
            default:
                v1 = article;
                v2 = tags;
                break;

            case 1:
                v1 = tags;
                v2 = authors;
                break;

            case 2:
                v1 = authors;
                v2 = publications;
                break;

            case 3:
                v1 = publications;
                v2 = null;
                break;
        }

        int width1 = v1.getWidth();
        int width2 = v2 == null ? 0 : v2.getWidth();
        if (width1 >= width2) {
            return (int) (width1 + (width2 - width1) * positionOffset);
        } else {
            return (int) (width1 + (width2 - width1) * positionOffset);
        }
    }

    private void resetView(int position) {
        switch (position) {
            // default sits before case 0, so any position outside 1 to 3 is treated as the first
            // tab. The selected label turns dark and the rest gray, and each setter runs only when
            // the color differs.
            default:
            case 0:
                if (article.getCurrentTextColor() != colorDark) {
                    article.setTextColor(colorDark);
                }
                if (tags.getCurrentTextColor() != colorGray) {
                    tags.setTextColor(colorGray);
                }
                if (authors.getCurrentTextColor() != colorGray) {
                    authors.setTextColor(colorGray);
                }
                if (publications.getCurrentTextColor() != colorGray) {
                    publications.setTextColor(colorGray);
                }
                break;
            case 1:
                if (article.getCurrentTextColor() != colorGray) {
                    article.setTextColor(colorGray);
                }
                if (tags.getCurrentTextColor() != colorDark) {
                    tags.setTextColor(colorDark);
                }
                if (authors.getCurrentTextColor() != colorGray) {
                    authors.setTextColor(colorGray);
                }
                if (publications.getCurrentTextColor() != colorGray) {
                    publications.setTextColor(colorGray);
                }
                break;
            case 2:
                if (article.getCurrentTextColor() != colorGray) {
                    article.setTextColor(colorGray);
                }
                if (tags.getCurrentTextColor() != colorGray) {
                    tags.setTextColor(colorGray);
                }
                if (authors.getCurrentTextColor() != colorDark) {
                    authors.setTextColor(colorDark);
                }
                if (publications.getCurrentTextColor() != colorGray) {
                    publications.setTextColor(colorGray);
                }
                break;

            case 3:
                if (article.getCurrentTextColor() != colorGray) {
                    article.setTextColor(colorGray);
                }
                if (tags.getCurrentTextColor() != colorGray) {
                    tags.setTextColor(colorGray);
                }
                if (authors.getCurrentTextColor() != colorGray) {
                    authors.setTextColor(colorGray);
                }
                if (publications.getCurrentTextColor() != colorDark) {
                    publications.setTextColor(colorDark);
                }
                break;
        }
        // Offset 0 sizes the line to exactly the selected label and centers it under that label.
        int width = getLineWidth(position, 0);
        ObjectAnimator widthAnimator = ObjectAnimator.ofInt(changeWidth, "x", changeWidth.getX(),
                width);
        widthAnimator.setDuration(0);
        widthAnimator.start();
        ObjectAnimator tx = ObjectAnimator.ofFloat(line, "translationX", line.getTranslationX(),
                getTranslationX(position, 0));
        tx.setDuration(0);
        tx.start();
    }

    /**
     * Labels jump to their page without smooth scrolling. When the page changes, onPageSelected
     * then snaps colors and line through resetView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.article:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.tags:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.authors:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.publications:
                viewPager.setCurrentItem(3, false);
                break;
        }
    }
}
