/*
 * Shows the wallet, spending history and withdrawal history as three pages of a ViewPager, with a
 * tab strip bound to the same pager. init and onResume both post a request for the money totals.
 * On success, dealData sends the remaining, check and description values to the wallet page, and
 * the pay and got totals to the two history pages. Those three fields must be the very instances
 * the pager shows, so restored fragments replace the fresh ones before the pager is built.
 * startActivity and finish each set the window transition for entering and leaving.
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
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.TotalMoneyResponse;

import java.util.ArrayList;

public class WalletActivity extends LightBaseActivity {
    /**
     * List order is page order and must match the titles in TitleAdapter: 0 wallet, 1 spending, 2
     * withdrawal.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private WalletPageFragment walletPageFragment;               //钱包页
    private PayHistoryPageFragment historyPageFragment;          //支出记录页
    private WithDrawPageFragment withDrawPageFragment;           //提现记录页
    private ViewPager viewPager;
    private HorizontalListViewTab viewTab;


    @Override
    protected boolean hideTitle() {
        return true;
    }


    @Override
    protected void init() {

        // Fresh instances come first so the fields are never null when nothing was restored.
        walletPageFragment = new WalletPageFragment();
        historyPageFragment = new PayHistoryPageFragment();
        withDrawPageFragment = new WithDrawPageFragment();
        // After a restore the pages are back in the fragment manager already, and the pager shows
        // those, not new ones.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof WalletPageFragment) {
                walletPageFragment = (WalletPageFragment) restored;
            } else if (restored instanceof PayHistoryPageFragment) {
                historyPageFragment = (PayHistoryPageFragment) restored;
            } else if (restored instanceof WithDrawPageFragment) {
                withDrawPageFragment = (WithDrawPageFragment) restored;
            }
        }

        fragments.add(walletPageFragment);
        fragments.add(historyPageFragment);
        fragments.add(withDrawPageFragment);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With a limit of 3 and only 3 pages, all pages stay alive, so dealData can update any
        // page whichever one is showing.
        viewPager.setOffscreenPageLimit(3);

        // FragmentPagerAdapter only calls getItem when the fragment manager has no fragment for
        // that position, which is why the fields above must point at the restored instances.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        viewTab = (HorizontalListViewTab) findViewById(R.id.view_tab);
        new HorizontalListViewTab.Wrapper(viewTab)
                .textColor(getResources().getColor(R.color.color_D0D3D9))
                .selectedTextColor(getResources().getColor(R.color.text_color_black))
                .adapter(new TitleAdapter())
                .viewPager(viewPager)
                .build();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // onResume also calls doRequest, so a start that goes through both posts the request
        // twice.
        doRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    /**
     * Public so the list pages can refresh the totals on pull-down; each call posts a new request
     * and does not cancel earlier ones.
     */
    public void doRequest() {
        HttpUtils.getInstance().post(new GetTotalMoneyRequest(this));
    }

    private static class TitleAdapter extends HorizontalListViewTab.HorizontalListAdapter {
        @Override
        public void onBind(View view, int position) {
            TextView textView = (TextView) view.findViewById(R.id.text_view);
            if (textView == null) {
                return;
            }
            // Any position above 1 falls to the default, so the withdrawal title covers index 2.
            switch (position) {
                case 0:
                    textView.setText("我的钱包");
                    break;
                case 1:
                    textView.setText("支出记录");
                    break;
                default:
                    textView.setText("提现记录");
                    break;
            }
        }

        @Override
        public void onItemClick(View view, int index) {
        }

        @Override
        public void onPageSelected(int pageIndex) {
        }

        @Override
        public void onScroll(int currIndex, float offset) {
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_light_title_item;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition must be set right after finishing, and its animations pair with those set
        // in startActivity.
        overridePendingTransition(R.anim.activity_anim_not_change, R.anim.activity_anim_top_to_bottom);
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WalletActivity.class));
        // Called straight after startActivity so it applies to this transition and not a later
        // one.
        activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change);
    }

    @Override
    protected void onResume() {
        super.onResume();
        doRequest();
    }

    private void dealData(TotalMoneyResponse response) {
        // A null response or missing data leaves every page on the totals it last showed.
        if (response == null || response.data == null) {
            return;
        }
        walletPageFragment.setRemainMoney(response.data.remainMoney, response.data.checkMoney, response.data.desc);
        historyPageFragment.setTotalMoney(response.data.payMoney);
        withDrawPageFragment.setTotalMoney(response.data.gotMoney);
    }


    private static class GetTotalMoneyRequest extends BaseRequest<WalletActivity, TotalMoneyResponse> {
        public GetTotalMoneyRequest(WalletActivity mainObject) {
            super(mainObject);
            // The server key is userId, and its value is copied from the customerId entry already
            // in the base params.
            putParam("userId", getParams().get("customerId"));
        }

        /**
         * Failures are ignored here, so the pages keep their earlier totals.
         */
        @Override
        protected void onError(String message) {
        }

        @Override
        protected void onCodeError(TotalMoneyResponse response) {
        }

        @Override
        protected void onSuccess(TotalMoneyResponse response) {
            // getMainObject returns the activity the request was built with, which is where
            // dealData runs.
            WalletActivity walletActivity = getMainObject();
            walletActivity.dealData(response);
        }

        @Override
        protected Class<TotalMoneyResponse> getClazz() {
            return TotalMoneyResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/ping_transfer/total";
        }

    }


}
