/*
 * Shows the summed amount of the Dynamic list passed in the "dynamics" extra, and its wallet
 * button opens WalletActivity. startActivity is the matching launcher that fills that extra.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.mepage.WalletActivity;
import com.calmevel.zilihj.database.Dynamic;

import java.util.ArrayList;

public class NewPayTipsActivity extends LightBaseActivity implements View.OnClickListener {
    @Override
    protected void init() {
        Intent intent = getIntent();
        ArrayList<Dynamic> list = intent.getParcelableArrayListExtra("dynamics");
        // Adds up every entry's amount: entries of 5, 3 and 2 display 10.
        int amount = 0;
        for(int i = 0; i < list.size(); i++)
            amount += list.get(i).amount;

        TextView textView = (TextView) findViewById(R.id.text_view);
        textView.setText(String.valueOf(amount));

        findViewById(R.id.wallet).setOnClickListener(this);
    }

    public static void startActivity(Activity context, ArrayList<Dynamic> list) {
        Intent intent = new Intent(context, NewPayTipsActivity.class);
        // This key must match the one read in init and the one NewPayTipsFragment reads from its
        // activity's intent.
        intent.putExtra("dynamics", list);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet:
                WalletActivity.startActivity(this);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_pay_tips;
    }

    @Override
    protected String getTitleString() {
        return "新赞赏";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }
}
