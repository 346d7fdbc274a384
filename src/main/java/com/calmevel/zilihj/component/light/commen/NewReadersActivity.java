/*
 * Screen that only supplies a layout, a left-arrow icon and a centred title; init is empty.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.database.Dynamic;

import java.util.ArrayList;

public class NewReadersActivity extends LightBaseActivity {
    @Override
    protected void init() {

    }

    public static void startActivity(Activity context, ArrayList<Dynamic> list) {
        Intent intent = new Intent(context, NewReadersActivity.class);
        Bundle bundle = new Bundle();
        // NewReadersFragment reads this same "dynamics" key from its activity's intent, so both
        // sides must use it.
        bundle.putParcelableArrayList("dynamics", list);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_readers;
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.svg_left_arrow;
    }

    @Override
    protected String getTitleString() {
        return "新读者";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }
}
