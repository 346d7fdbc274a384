/*
 * Collects a person's name and ID card number, checks that neither is blank, and posts them to the
 * server for real-name verification. On success it sets RESULT_OK, posts a RealNameSuccessEvent on
 * the default EventBus so other screens can react, and finishes. On either kind of failure it
 * shows a toast and stays open so the user can correct the input and submit again. A server-side
 * rejection shows the server's desc text, while a request error shows a fixed message.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.event.RealNameSuccessEvent;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class RealNameWithDrawAuthActivity extends LightBaseActivity implements
    View.OnClickListener {

  private EditText num;
  private EditText name;

  @Override protected String getTitleString() {
    return "实名认证";
  }

  @Override protected boolean titleCenter() {
    return true;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_real_name_auth;
  }

  @Override protected void init() {
    findViewById(R.id.submit).setOnClickListener(this);
    num = findViewById(R.id.cardNum);
    name = findViewById(R.id.name);
  }

  public static void startActivity(Activity activity) {
    activity.startActivity(new Intent(activity, RealNameWithDrawAuthActivity.class));
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.submit) {
      String name = this.name.getText().toString().trim();
      // The card number is trimmed and upper-cased before sending, so a lowercase "x" typed at the
      // end goes out as "X".
      String num = this.num.getText().toString().trim().toUpperCase();
      // The check runs after trimming, so input made only of spaces counts as empty and no request
      // is sent.
      if (TextUtils.isEmpty(name) || TextUtils.isEmpty(num)) {
        ToastUtils.showError("输入信息有误，请重试");
        return;
      }
      HttpUtils.getInstance().post(new RealNameAuthRequest(this, name, num));
    }
  }

  private static class RealNameAuthRequest extends BaseRequest<RealNameWithDrawAuthActivity, BaseResponse> {

    public RealNameAuthRequest(RealNameWithDrawAuthActivity mMainObject, String name, String num) {
      super(mMainObject);
      putParam("cardNum", num);
      putParam("personalName", name);
    }


    @Override protected void onSuccess(BaseResponse response) {
      // The result is set before finish so a caller that started this screen for a result receives
      // RESULT_OK. Callers that used the plain startActivity learn of the success through the
      // event instead.
      getMainObject().setResult(Activity.RESULT_OK);
      EventBus.getDefault().post(new RealNameSuccessEvent());
      getMainObject().finish();
    }

    @Override protected void onError(String errMsg) {
      ToastUtils.showError("实名认证失败，请稍后再试");
    }

    /**
     * A server-side rejection shows the server's own desc text rather than the fixed message used
     * for request errors.
     */
    @Override protected void onCodeError(BaseResponse response) {
      ToastUtils.showError(response.desc);
    }

    @Override protected Class<BaseResponse> getClazz() {
      return BaseResponse.class;
    }

    @Override protected String getUrl() {
      return "/zi/user/edit_user_real";
    }
  }
}
