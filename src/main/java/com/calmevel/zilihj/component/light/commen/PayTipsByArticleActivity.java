/*
 * Screen with a fixed, centered title that hosts the pay-tips list for one article. startActivity
 * passes the article id as the "article" extra; PayTipsByArticleFragment reads it, loads the tips
 * and calls setTotalTips with the total amount.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;

public class PayTipsByArticleActivity extends LightBaseActivity implements View.OnClickListener {

    private TextView total;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_tips_by_article;
    }

    @Override
    protected String getTitleString() {
        return "赞赏";
    }

    @Override
    protected void init() {
        total = findViewById(R.id.text_view);
    }

    /**
     * Works only after init has found the text view; shows the amount as plain digits.
     */
    public void setTotalTips(int amount) {
        total.setText(String.valueOf(amount));
    }

    /**
     * The article argument is the id string that PayTipsByArticleFragment reads back from the
     * "article" extra.
     */
    public static void startActivity(final Activity context, final String article) {
        Intent intent = new Intent(context, PayTipsByArticleActivity.class);
        intent.putExtra("article", article);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {}
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }
}
