/*
 * Full-screen statistics page with three swipeable pages (statistics, ranking and source) held in
 * a ViewPager. The pager is linked to a HorizontalListViewTab strip whose titles come from
 * TitleAdapter. The standard title bar is hidden and a back button of its own calls finish.
 * Opening slides the screen up from the bottom, and finish slides it back down.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.ui.HorizontalListViewTab;

import java.util.ArrayList;

public class StatisticsActivity extends LightBaseActivity {

  /**
   * The order of the added pages fixes their pager positions, and it must match the labels
   * TitleAdapter gives by position: 0 statistics, 1 ranking, 2 source.
   */
  private ArrayList<Fragment> fragments = new ArrayList<>(3);
  private ViewPager viewPager;
  private HorizontalListViewTab viewTab;

  @Override protected int getLayoutId() {
    return R.layout.activity_statistics;
  }

  @Override protected boolean hideTitle() {
    return true;
  }

  @Override protected void init() {
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View view) {
        finish();
      }
    });
    fragments.add(new StatisticsFragment());
    fragments.add(new StatisticsRankPageFragment());
    fragments.add(new StatisticsSourcePageFragment());
    viewPager = findViewById(R.id.content);
    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

      @Override public Fragment getItem(int position) {
        return fragments.get(position);
      }

      @Override public int getCount() {
        return fragments.size();
      }
    });
    // A limit of 3 with only three pages keeps every page alive once created, so switching tabs
    // does not rebuild them.
    viewPager.setOffscreenPageLimit(3);
    viewTab = findViewById(R.id.view_tab);
    new HorizontalListViewTab.Wrapper(viewTab).textColor(getResources().getColor(
        R.color.color_D0D3D9)).selectedTextColor(getResources().getColor(
        R.color.text_color_black)).adapter(new TitleAdapter()).viewPager(viewPager).build();
  }

  public static void startActivity(Activity activity) {
    activity.startActivity(new Intent(activity, StatisticsActivity.class));
    // The transition is applied right after startActivity, so the new screen slides up while the
    // calling screen stays in place.
    activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top,
        R.anim.activity_anim_not_change);
  }

  @Override public void finish() {
    // Overriding finish gives every exit path the slide-down transition, both the back button and
    // the default system back handling, which calls finish.
    super.finish();
    overridePendingTransition(R.anim.activity_anim_not_change,
        R.anim.activity_anim_top_to_bottom);
  }

  private static class TitleAdapter extends HorizontalListViewTab.HorizontalListAdapter {

    @Override public void onBind(View view, int position) {
      TextView textView = view.findViewById(R.id.text_view);
      if (textView == null) {return;}
      // Positions other than 1 and 2, including 0, get the statistics label.
      switch (position) {
        case 1:
          textView.setText("排行");
          break;
        case 2:
          textView.setText("来源");
          break;
        default:
          textView.setText("统计");
          break;
      }
    }

    @Override public int getLayoutId() {
      return R.layout.fragment_light_title_item;
    }

    @Override public void onItemClick(View view, int position) {

    }

    @Override public void onScroll(int lastPosition, float diff) {

    }

    @Override public void onPageSelected(int position) {

    }
  }
}
