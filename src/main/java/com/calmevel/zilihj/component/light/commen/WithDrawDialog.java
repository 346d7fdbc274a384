/*
 * Bottom-anchored dialog where the user types a whole-number withdrawal amount and submits it. The
 * withdraw button is enabled only while the input is non-empty. On click, the text is parsed and
 * posted as a CheckWXInfoRequest carrying the WeChat ids set through initWXInfo. The result goes
 * to the WithDrawListener. Success passes the amount on. A server-code error dismisses the dialog,
 * then asks for real-name verification, asks for WeChat binding, or shows the server message.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.WithDrawResponse;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

public class WithDrawDialog extends Dialog implements View.OnLayoutChangeListener, View.OnClickListener, TextWatcher {

  private View view;

  private TextView textView;
  private View container;
  private int colorGray;
  private int colorBlack;
  private EditText editText;
  /**
   * Last value passed to setRemainMoney, used only to format the tips text.
   */
  private int maxWithDraw;
  /**
   * Null until initWXInfo is called. The request sends whatever value is here at click time.
   */
  private String openId;
  private String unionId;
  private int lastTop;

  private WithDrawListener listener;

  public WithDrawDialog(Context context) {
    super(context, R.style.DialogFullScreen);
    // Views are built in the constructor rather than onCreate, so setRemainMoney and initWXInfo
    // can be called before show().
    try {
      init();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Full width, content height and pinned to the bottom. ADJUST_PAN shifts the window so the
    // keyboard does not cover the input.
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    getWindow().setWindowAnimations(R.style.DialogFullScreen);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    getWindow().setGravity(Gravity.BOTTOM);
  }

  private void init() {
    initParam();
    // Inflated without a parent. The overridden findViewById searches this view.
    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_with_draw_dialog, null, false);
    initView(view);
    setContentView(view);
    getWindow().getDecorView().addOnLayoutChangeListener(this);
  }

  public void initWXInfo(WithDrawResponse response){
    this.openId = response.openId;
    this.unionId = response.unionId;
  }

  private void initParam() {
    Resources resources = getContext().getResources();
    colorGray = resources.getColor(R.color.color_F6F6F6);
    colorBlack = resources.getColor(R.color.color_272D2F);
  }

  /**
   * Looks up ids in the inflated view directly instead of the window.
   */
  @Override
  public View findViewById(@IdRes int id) {
    return view.findViewById(id);
  }

  private void initView(View view) {
    container = view.findViewById(R.id.withdraw);
    view.findViewById(R.id.reason).setOnClickListener(this);
    container.setOnClickListener(this);
    textView = (TextView) view.findViewById(R.id.tips);
    view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    editText = (EditText) view.findViewById(R.id.edit_text);
    editText.addTextChangedListener(this);
    // Starts disabled because the input is empty.
    resetStatus(false);
  }

  private void resetStatus(boolean isEnable) {
    container.setEnabled(isEnable);
    container.setBackgroundColor(isEnable ? colorBlack : colorGray);
  }

  /**
   * Returns 0 for empty or non-numeric text, such as "12a" or a value above Integer.MAX_VALUE.
   * Surrounding spaces are trimmed first.
   */
  public int getAmount() {
    int amount = 0;
    try {
      String amountStr = editText.getText().toString().trim();
      if (TextUtils.isEmpty(amountStr)) {
        amount = 0;
      } else {
        amount = Integer.parseInt(amountStr);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return amount;
  }

  @Override
  public void show() {
    super.show();
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    // Replaces the MATCH_PARENT width with the screen width from Utils once the window is showing.
    layoutParams.width = Utils.getScreenWidth();
    getWindow().setAttributes(layoutParams);
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    judgePosition();
  }

  private void judgePosition() {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    // A 0,0 location is treated as not laid out yet and is skipped.
    if (x == 0 && y == 0) {
      return;
    }
    int lastT = lastTop;
    lastTop = y;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.reason:
        if (listener != null) {
          listener.showTips();
        }
        break;
        case R.id.withdraw:
          try {
              // Empty input only shows a toast. Non-numeric input throws NumberFormatException,
              // which is caught below, so nothing is sent.
              String moneyStr = editText.getText().toString().trim();
              if (TextUtils.isEmpty(moneyStr)) {
                  ToastUtils.showError("请输入提现金额");
              }else {
                  int money = Integer.parseInt(moneyStr);
                  // Bank number and real name are sent empty. The dialog stays open while the
                  // request runs.
                  HttpUtils.getInstance().post(new CheckWXInfoRequest(this, openId, unionId, money,"",""));
              }
          } catch (Exception e) {
              e.printStackTrace();
          }
          break;
      case R.id.btn_cancel:
        dismiss();
        break;
    }

  }

  /**
   * Static and bound to the dialog through BaseRequest. The callbacks read the dialog's listener
   * at response time, so a listener set after posting still receives the result.
   */
  private static class CheckWXInfoRequest extends BaseRequest<WithDrawDialog, BaseResponse> {

      private int amount;

    public CheckWXInfoRequest(WithDrawDialog obj, String openId, String unionId, int money,String bank_num,String real_name) {
      super(obj);
      this.amount = money;
      putParam("wechatUnionId", unionId);
      putParam("transferAccount", openId);
      putParam("amount", money);
      // Sends channel wx and Utils.getAppVersionCode(), whereas WithDrawCheckRequest sends wx_pub
      // and Utils.getAppVersion().
      putParam("channel", "wx");
      putParam("cardNum", bank_num);
      putParam("personalName", real_name);
      putParam("builderNum", Utils.getAppVersionCode());
    }

    @Override
    protected void onSuccess(BaseResponse response) {
        // The dialog is not dismissed on success; any closing is left to the listener.
        if(getMainObject().listener != null){
            getMainObject().listener.withDraw(amount);
        }
    }

    @Override
    protected void onError(String desc) {
        ToastUtils.showError("提现失败，请稍后再试");
    }

    @Override
    protected void onCodeError(BaseResponse response) {
        // Every server-code error closes the dialog first, then routes by code: 40065 to
        // realNameVerify, 40072 to bindWX, and anything else to a toast of desc.
        getMainObject().dismiss();
        switch (response.code) {
            case 40065:
                //需要做实名验证
                if (getMainObject().listener != null) {
                    getMainObject().listener.realNameVerify();
                }
                break;
            case 40072:
                //需要绑定微信帐号
                if (getMainObject().listener != null) {
                    getMainObject().listener.bindWX();
                }
                break;
            default:
                ToastUtils.showError(response.desc);
                break;
        }
    }

    @Override
    protected Class<BaseResponse> getClazz() {
        return BaseResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/ping_transfer/check_android";
    }
  }


  public void setRemainMoney(int total) {
    maxWithDraw = total;
    // Passes the total as the format argument of the tips string resource.
    textView.setText(getContext().getResources().getString(R.string.with_draw_tips, maxWithDraw));
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Any non-empty text, even spaces alone, enables the button. Parsing happens only on click.
    resetStatus(!TextUtils.isEmpty(s));
  }

  public void setListener(WithDrawListener listener) {
    this.listener = listener;
  }

  /**
   * Implemented by the host to handle the tips link, the verification and binding prompts, and a
   * successful check with the entered amount.
   */
  public interface WithDrawListener {

    void showTips();

    void realNameVerify();

    void bindWX();

    void withDraw(int money);

  }


}
