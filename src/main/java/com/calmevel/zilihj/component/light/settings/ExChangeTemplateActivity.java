/*
 * Redeems a template code that the user types in, sending it on the keyboard Enter key or on the
 * complete button. A layout listener shows the complete button's container when the root view
 * shrinks by more than a third of the screen height, and hides it when the view grows by that
 * much. A successful redemption posts an ExchangeTemplateSuccessEvent on EventBus and shows a
 * toast. It then reads the cached template list, appends the redeemed template to a rebuilt
 * response and posts the event again, and closes the screen without waiting for that database
 * read.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.event.ExchangeTemplateSuccessEvent;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.ExchangeTemplateResponse;
import com.calmevel.zilihj.responseentity.TemplateResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ExChangeTemplateActivity extends LightBaseActivity implements View.OnLayoutChangeListener, View.OnClickListener {
    private View container;
    /**
     * The screen height is read once and used as the reference for detecting a large change in the
     * root view's height.
     */
    private int screenHeight = Utils.getScreenHeight();
    private EditText editText;

    @Override
    protected void init() {
        findViewById(R.id.root_view).addOnLayoutChangeListener(this);
        container = findViewById(R.id.complete_container);
        findViewById(R.id.complete).setOnClickListener(this);
        editText = findViewById(R.id.edit_text);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled, so the key-up does not send a second
                // request.
                if (keyCode == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    String key = editText.getText().toString().trim();
                    // The analytics event is logged before the empty check, so an empty code is
                    // logged too. The complete button path logs nothing.
                    GAUtils.onEvent("settings", "redeem", key, 0L, false);
                    if (!TextUtils.isEmpty(key))
                        HttpUtils.getInstance().post(new ExchangeTemplateRequest(ExChangeTemplateActivity.this, key));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_template;
    }

    @Override
    protected String getTitleString() {
        return "兑换模板";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }


    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ExChangeTemplateActivity.class));
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A zero bottom on either side is skipped, which ignores the first layout pass. For
        // example, on a 1920px screen the threshold is 640, so a bottom that drops from 1800 to
        // 1000 (800 more than 640) shows the container.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > screenHeight / 3) {
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            }
        } else {
            // This is the mirror case: growth by more than a third of the screen height, such as
            // the keyboard closing, hides the container again.
            if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > screenHeight / 3) {
                if (View.GONE != container.getVisibility())
                    container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                String key = editText.getText().toString().trim();
                // An empty or whitespace-only code sends no request.
                if (!TextUtils.isEmpty(key))
                    HttpUtils.getInstance().post(new ExchangeTemplateRequest(ExChangeTemplateActivity.this, key));
                break;
        }
    }

    private static class ExchangeTemplateRequest extends BaseRequest<ExChangeTemplateActivity, ExchangeTemplateResponse> {

        public ExchangeTemplateRequest(ExChangeTemplateActivity mainObject, String key) {
            super(mainObject);
            // The trimmed code is sent as the only parameter.
            putParam("safetyCode", key);
        }

        @Override
        protected void onSuccess(final ExchangeTemplateResponse response) {
            // The event is posted at once, before the cache read below finishes.
            EventBus.getDefault().post(new ExchangeTemplateSuccessEvent());
            ToastUtils.showSuccess("兑换成功");
            // Reads the merged list that DefaultTemplateActivity caches as a bare JSON array.
            DBUtils.getInstance().post(new GetDBCacheRequest("/zi/template/get") {

                @Override
                protected void onSuccess(DBCache dbCache) {
                    try {
                        if (dbCache != null) {
                            try {
                                // The cache holds only the rows array, so wrap it in a full response body
                                String json = "{\"code\":\"0\",\"desc\":\"OK\",\"data\":{\"total\":8,\"pageNum\":0,\"pageSize\":20,\"totalPage\":1,\"rows\":" + dbCache.content + "}}";
                                // A parse failure is caught below, so a bad cache entry only skips
                                // the second event.
                                TemplateResponse templateResponse = JsonParser.GSON.fromJson(json, TemplateResponse.class);
                                // The redeemed template is appended to the cached rows, and the
                                // list is created first if the cache had no rows.
                                if (templateResponse.data.rows != null)
                                    templateResponse.data.rows.add(response.data);
                                else {
                                    templateResponse.data.rows = new ArrayList<>();
                                    templateResponse.data.rows.add(response.data);
                                }
                                EventBus.getDefault().post(new ExchangeTemplateSuccessEvent());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {

                    }
                }

                @Override
                protected void onError(String message) {

                }
            });
            // The screen closes right after the database read is queued. The read's callbacks
            // still run after that.
            getMainObject().finish();
        }

        @Override
        protected void onError(String desc) {
            ToastUtils.showError("兑换失败，请稍后再试");
        }

        @Override
        protected void onCodeError(ExchangeTemplateResponse response) {
            // A response with an error code shows the server's own description.
            ToastUtils.showShort(response.desc);
        }

        @Override
        protected Class<ExchangeTemplateResponse> getClazz() {
            return ExchangeTemplateResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/template/check_safety_template";
        }
    }
}
