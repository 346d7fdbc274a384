/*
 * Shows an article's author avatar, nickname and title, and handles tipping the author. Tapping
 * pay opens PayDialog for a logged-in user and sends everyone else to the login page. When the
 * dialog calls onPayClick, the activity stores the payment type and whether the amount was typed
 * in, then posts a GetPayCodeRequest. On success the returned data goes to Pingpp.createPayment.
 * Its result comes back through onActivityResult and is shown as a top toast with text and an
 * icon.
 */
package com.calmevel.zilihj.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.commen.GetPayCodeListener;
import com.calmevel.zilihj.component.light.commen.GetPayCodeRequest;
import com.calmevel.zilihj.component.light.commen.OnPayClickListener;
import com.calmevel.zilihj.component.light.commen.PayDialog;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.util.TopToastWithImage;
import com.calmevel.zilihj.util.Utils;
import com.pingplusplus.android.Pingpp;

/**
 * 打赏详情页面
 */
public class PayTipDetailActivity extends LightBaseActivity
        implements View.OnClickListener, OnPayClickListener, GetPayCodeListener {

    private PayDialog payDialog;

    private Article article;

    private TopToastWithImage toast;

    private TextView total;

    /**
     * When true, the dialog's soft keyboard is shown again after a failed, cancelled or invalid
     * payment. resetPopStatus clears it.
     */
    private boolean isInputByUser;//是否是用户输入的金额？

    /**
     * Only used to choose which client is named in the invalid-payment message.
     */
    private int payType; // 1 微信，其他为支付宝

    @Override
    protected void init() {
        toast = new TopToastWithImage(this);
        payDialog = new PayDialog(this);
        payDialog.setOnPayClickListener(this);

        // The article may be missing. The header fields, user navigation, the pay dialog and the
        // payment request all check for null first.
        article = getIntent().getParcelableExtra("article");
        findViewById(R.id.user).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
        total = (TextView) findViewById(R.id.total);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        if (article != null) {
            ImageView imageView = (ImageView) findViewById(R.id.head_img);
            ImageUtils.loadImg(article.headImgUrl, imageView);

            TextView nickName = (TextView) findViewById(R.id.name);
            nickName.setText(TextUtils.isEmpty(article.nickname) ? "" : article.nickname);

            TextView title = (TextView) findViewById(R.id.title);
            title.setText(TextUtils.isEmpty(article.title) ? "" : article.title);

        }

    }

    /**
     * Fills the total view from a format string resource with the count, for example 12 people.
     */
    public void setTotalNums(int nums) {
        total.setText(getResources().getString(R.string.total_people_pay_tips, nums));
    }

    /**
     * Passes the article as the "article" extra, which init reads back.
     */
    public static void startActivity(Activity activity, Article article) {
        Intent intent = new Intent(activity, PayTipDetailActivity.class);
        intent.putExtra("article", article);
        activity.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_tip_detail;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user:
                // Opens the user page only when the article has a non-empty customerId.
                if (article != null) {
                    if (!TextUtils.isEmpty(article.customerId)) {
                        UserDetailActivity.startActivity(this, article.customerId);

                    }
                }
                break;
            case R.id.pay:

                // The dialog opens only for a logged-in user with an article. Otherwise the login
                // page opens instead.
                if (Utils.isUserLogined()) {
                    if (article != null) {
                        payDialog.show();
                    }
                }else {
                    //用户未登录
                    LogInActivity.startActivity(this);
                }


                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The result string chooses the toast and whether the dialog stays open.
                String result = data.getExtras().getString("pay_result");
                // 处理返回值："fail"、"cancel"、"invalid" 分别处理，其余按成功处理

                switch (result) {
                    case "fail":

                        if (isInputByUser) {
                            payDialog.showSoft();
                        }
                        toast.setToastText("赞赏失败");
                        toast.setImageRes(R.drawable.svg_icon_incrrect_red_bg);
                        //失败
                        break;
                    case "cancel":

                        if (isInputByUser) {
                            payDialog.showSoft();
                        }
                        toast.setToastText("赞赏取消");
                        toast.setImageRes(R.drawable.svg_icon_warning);
                        //取消
                        break;
                    case "invalid":
                        String str = "";
                        if (isInputByUser) {
                            payDialog.showSoft();
                        }
                        if (payType == 1) {
                            str = "赞赏失败，请确认是否安装微信客户端";
                        } else {
                            str = "赞赏失败，请确认是否安装支付宝客户端";
                        }
                        toast.setToastText(str);
                        toast.setImageRes(R.drawable.svg_icon_warning);


                        break;
                    case "success":
                    default:

                        toast.setToastText("赞赏成功");
                        toast.setImageRes(R.drawable.svg_icon_correct_right);
                        payDialog.dismiss();

                        break;
                }
            } else {
                toast.setToastText("赞赏取消");
                toast.setImageRes(R.drawable.svg_icon_warning);

            }
        }

        toast.show();
    }

    @Override
    public void onPayClick(int type, boolean isInput, int money) {
        // Both values are stored before the request is sent, so the later payment result can be
        // handled by how the amount was entered and which client was used.
        isInputByUser = isInput;
        payType = type;


        if (article != null) {
            // Sends the author's customerId, the articleId, the type and the amount. Without an
            // article nothing is sent.
            HttpUtils.getInstance().post(new GetPayCodeRequest(this, article.customerId, article.articleId, type, money));
        }

    }

    @Override
    public void resetPopStatus() {
        isInputByUser = false;
    }

    @Override
    public void onGetPayCodeSuccess(String data) {
        // Hands the server's payment data to Pingpp. The outcome returns in onActivityResult under
        // REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(PayTipDetailActivity.this, data);
    }

    @Override
    public void onGetPayCodeError(String msg) {
        // Shows the request's error message at once, and no payment is started.
        toast.setToastText(msg);
        toast.setImageRes(R.drawable.svg_icon_incrrect_red_bg);
        toast.show();
    }
}
