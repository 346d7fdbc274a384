/*
 * Shows a total amount supplied through setTotalMoney and reports a screen view when it becomes
 * visible to the user.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.text.TextUtils;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.util.GAUtils;

public class WithDrawPageFragment extends BaseFragment {

    private TextView totalText;

    private String totalMoney;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_with_draw_page;
    }

    @Override
    public void onViewInit() {
        totalText = ((TextView) findViewById(R.id.total));
        if(!TextUtils.isEmpty(totalMoney)) {
            totalText.setText(totalMoney);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            GAUtils.onScreen("/me/wallet/withdraw");
        }
    }

    public void setTotalMoney(int totalMoney) {
        // Keeps the value as text so onViewInit can apply it if this runs before the view exists;
        // once the label is bound, it updates at once.
        this.totalMoney = String.valueOf(totalMoney);
        if(totalText != null) {
            totalText.setText(this.totalMoney);
        }
    }
}
