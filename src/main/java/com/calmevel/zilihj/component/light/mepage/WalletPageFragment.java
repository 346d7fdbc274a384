/*
 * Shows the wallet total, switches between two child fragments under a tab indicator, and drives
 * the withdrawal flow. Amounts arrive through setRemainMoney, which may run before the view
 * exists; the fields keep them and onViewInit replays them into the withdraw dialog and the total
 * label. The withdraw button opens WithDrawDialog, whose listener callbacks come back here to post
 * a WithDrawRequest or to open the real-name, WeChat-not-bound or tips dialogs built in onCreate.
 * Both nested requests report back to the fragment, and WithDrawRequest maps server error codes
 * onto those same dialogs.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.component.light.commen.WithDrawDialog;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.WithDrawResponse;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

public class WalletPageFragment extends BaseFragment implements View.OnClickListener, WithDrawDialog.WithDrawListener{

    /**
     * Tab indicator views and the two tap targets, sized and placed from the screen width in
     * initLine.
     */
    private View line,leftLittleImg,leftBigImg,rightLittleImg,rightBigImg,time,article,leftClickArea,rightClickArea;
    private FragmentManager manager;
    private WalletFragmentByArticle articleFragment;
    private WalletFragmentByTime timeFragment;

    /**
     * True while the time fragment is in the container; onClick checks it so tapping the tab
     * already shown runs no transaction.
     */
    private boolean isTimeShowing = true;

    private int colorGray;
    private int colorBlack;

    private WithDrawDialog withDrawDialog;

    private TextView totalText;

    /**
     * Total from setRemainMoney; 0 is the unset default, so initView and initMoney skip it, and -1
     * is displayed as 0.
     */
    private int maxWithDrawAmount = 0;

    /**
     * Total minus the checkAmount passed to setRemainMoney; this is the value handed to the
     * withdraw dialog.
     */
    private int canWithDrawAmount = 0;

    private TextView withDraw;

    /**
     * Views inside the tips dialog layout, bound in onCreate so setRemainMoney can fill them
     * before the fragment's own view exists.
     */
    private TextView canWithdrawMoney,remainMoney,checkMoney,tips;

    private AlertDialog withDrawTipsDialog;

    private DialogUtil.LoadingDialog loadingDialog;

    private DialogUtil.ConfirmDialog realNameConfirmDialog;

    private DialogUtil.ConfirmDialog wxNotBindConfirmDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallet;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            GAUtils.onScreen("/me/wallet");
        }
    }

    @Override
    public void onViewInit() {
        colorGray = getResources().getColor(R.color.color_D0D3D9);
        colorBlack = getResources().getColor(R.color.color_272D2F);
        timeFragment = new WalletFragmentByTime();
        articleFragment = new WalletFragmentByArticle();
        manager = getChildFragmentManager();
        // Only the time fragment is added at start, matching isTimeShowing's initial true; later
        // switches use replace.
        manager.beginTransaction().add(R.id.container,timeFragment).commit();
        // All three helpers look up views in the inflated layout, so they can only run here.
        initLine();
        initView();
        initMoney();
    }

    private void initView() {
        withDrawDialog = new WithDrawDialog(getActivity());
        withDrawDialog.setListener(this);
        // Replays amounts set before the view existed: an earlier setRemainMoney(50, 20, …) leaves
        // canWithDrawAmount at 30, which reaches the dialog here.
        if(maxWithDrawAmount != 0) {
            withDrawDialog.setRemainMoney(canWithDrawAmount);
        }
        withDraw = ((TextView) findViewById(R.id.withdraw));
        withDraw.setOnClickListener(this);
        // Stays disabled until setRemainMoney reports a positive total.
        withDraw.setEnabled(false);
    }

    private void initMoney() {
        totalText = ((TextView) findViewById(R.id.total));
        if(maxWithDrawAmount != 0) {
            totalText.setText(String.valueOf(maxWithDrawAmount == -1 ? 0 : maxWithDrawAmount));
        }
    }

    private void initLine() {
        // fold is one third of the screen width, e.g. 360 px on a 1080 px screen. The line is one
        // fold wide. Left-side views take a left margin, and right-side views a right margin, of
        // fold minus 5 dp for small dots, 8 dp for large dots or 16 dp for labels.
        int fold = Utils.getScreenWidth() / 3;
        int offset = Utils.dip2px(5);
        int offset1 = Utils.dip2px(8);
        int offset2 = Utils.dip2px(16);
        line = findViewById(R.id.line);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
        params.width = fold;
        line.setLayoutParams(params);

        leftLittleImg = findViewById(R.id.left_little_point);
        params = (ViewGroup.MarginLayoutParams) leftLittleImg.getLayoutParams();
        params.leftMargin = fold - offset;
        leftLittleImg.setLayoutParams(params);


        leftBigImg = findViewById(R.id.left_big_point);
        params = (ViewGroup.MarginLayoutParams) leftBigImg.getLayoutParams();
        params.leftMargin = fold - offset1;
        leftBigImg.setLayoutParams(params);


        rightLittleImg = findViewById(R.id.right_little_point);
        params = (ViewGroup.MarginLayoutParams) rightLittleImg.getLayoutParams();
        params.rightMargin = fold - offset;
        rightLittleImg.setLayoutParams(params);


        rightBigImg = findViewById(R.id.right_big_point);
        params = (ViewGroup.MarginLayoutParams) rightBigImg.getLayoutParams();
        params.rightMargin = fold - offset1;
        rightBigImg.setLayoutParams(params);

        time = findViewById(R.id.time);
        params = (ViewGroup.MarginLayoutParams) time.getLayoutParams();
        params.leftMargin = fold - offset2;
        time.setLayoutParams(params);

        article = findViewById(R.id.article);
        params = (ViewGroup.MarginLayoutParams) article.getLayoutParams();
        params.rightMargin = fold - offset2;
        article.setLayoutParams(params);

        leftClickArea = findViewById(R.id.left_click_area);
        leftClickArea.setOnClickListener(this);
        params = (ViewGroup.MarginLayoutParams) leftClickArea.getLayoutParams();
        // Each tap area is one fold wide after a half-fold margin, so it is centred on its third
        // of the screen: with fold 360, the left area spans 180–540 px and the right area 540–900
        // px from the left edge.
        params.leftMargin = fold/2;
        params.width = fold;
        leftClickArea.setLayoutParams(params);

        rightClickArea = findViewById(R.id.right_click_area);
        rightClickArea.setOnClickListener(this);
        params = (ViewGroup.MarginLayoutParams) rightClickArea.getLayoutParams();
        params.width = fold;
        params.rightMargin = fold/2;
        rightClickArea.setLayoutParams(params);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_click_area :
                // The switch happens only when the other tab is showing, so repeated taps on the
                // same tab don't replace the fragment again.
                if(!isTimeShowing) {
                    manager.beginTransaction().replace(R.id.container, timeFragment).commit();
                    isTimeShowing = true;
                    reset(0);
                }
                break;
            case R.id.right_click_area :
                if(isTimeShowing) {
                    manager.beginTransaction().replace(R.id.container, articleFragment).commit();
                    isTimeShowing = false;
                    reset(1);
                }
                break;
            case R.id.withdraw :
                withDrawDialog.show();
                break;
            // R.id.ok is the button inside the tips dialog layout, wired to this listener in
            // onCreate.
            case R.id.ok :
                if(withDrawTipsDialog != null && withDrawTipsDialog.isShowing()) {
                    withDrawTipsDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Index 0 shows the left large dot and hides the right one, and any other index does the
     * reverse; visibility is written only when it differs.
     */
    private void reset( int index) {
        if(index == 0) {
            if(View.VISIBLE != leftBigImg.getVisibility()) {
                leftBigImg.setVisibility(View.VISIBLE);
            }

            if(View.GONE != rightBigImg.getVisibility()) {
                rightBigImg.setVisibility(View.GONE);
            }

        }else {
            if(View.GONE != leftBigImg.getVisibility()) {
                leftBigImg.setVisibility(View.GONE);
            }

            if(View.VISIBLE != rightBigImg.getVisibility()) {
                rightBigImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the amounts and pushes them into whichever views exist. withDraw is used without a
     * null check, so initView must have run first. Example: (100, 30, t) gives canWithDrawAmount
     * 70; the remain text shows 100, withdrawable 70, check 30, total 100, and the button is
     * enabled.
     */
    public void setRemainMoney(int totalAmount,int checkAmount,String tipsText) {
        this.maxWithDrawAmount = totalAmount;
        this.canWithDrawAmount = maxWithDrawAmount - checkAmount ;
        if(withDrawDialog != null) {
            withDrawDialog.setRemainMoney(canWithDrawAmount);
        }

        if(tips != null ) {
            tips.setText(tipsText);
        }

        if(remainMoney != null ) {
            remainMoney.setText(String.valueOf(totalAmount));
        }

        if(canWithdrawMoney != null ) {
            canWithdrawMoney.setText(String.valueOf(totalAmount - checkAmount));
        }

        if(checkMoney != null) {
            checkMoney.setText(String.valueOf(checkAmount));
        }

        if(totalText != null) {
            totalText.setText(String.valueOf(maxWithDrawAmount == -1 ? 0 : maxWithDrawAmount));
        }

        // The button is black and enabled only for a positive total; 0 or -1 leaves it gray and
        // disabled.
        if(maxWithDrawAmount > 0) {
            withDraw.setEnabled(true);
            withDraw.setBackgroundColor(colorBlack);
        }else {
            withDraw.setEnabled(false);
            withDraw.setBackgroundColor(colorGray);
        }

        // totalAmount - canWithDrawAmount equals checkAmount, so the WeChat info request goes out
        // only when checkAmount exceeds 10; its result reaches the dialog through initWXInfo.
        if(totalAmount - canWithDrawAmount > 10) {
            GetWXInfoRequest getWXInfoRequest = new GetWXInfoRequest(this,"","",10,"","");
            HttpUtils.getInstance().post(getWXInfoRequest);
        }

    }

    /**
     * Called from GetWXInfoRequest.onSuccess; withDrawDialog is created in initView, so this needs
     * the view to be initialised.
     */
    public void initWXInfo(WithDrawResponse withDrawResponse) {
        withDrawDialog.initWXInfo(withDrawResponse);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialogs are built in onCreate, before the view, so listener callbacks and request
        // handlers can show them at any later point.
        loadingDialog = DialogUtil.getLoadingDialog(getActivity());
        realNameConfirmDialog = DialogUtil.getConfirmDialog(getActivity());
        realNameConfirmDialog.setPositiveButton("实名认证", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realNameConfirmDialog.dismiss();
                RealNameWithDrawAuthActivity.startActivity(getActivity());
            }
        });
        realNameConfirmDialog.setContent("你的总提现金额超过 800，需要实名认证后才能继续提现");
        wxNotBindConfirmDialog = DialogUtil.getConfirmDialog(getActivity());
        wxNotBindConfirmDialog.setPositiveButton("好", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxNotBindConfirmDialog.dismiss();
            }
        });

        wxNotBindConfirmDialog.setContent("请在电脑端登录该账号，并访问此网址来继续提现操作：https://wallet.example/tixian");


        // The tips dialog can't be closed by back or an outside tap; only its ok button, routed to
        // onClick, closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_withdraw_tips, null, false);
        canWithdrawMoney = ((TextView) view.findViewById(R.id.withdraw_money));
        remainMoney = ((TextView) view.findViewById(R.id.remain_money));
        checkMoney = ((TextView) view.findViewById(R.id.check_money));
        tips = ((TextView) view.findViewById(R.id.tips));
        view.findViewById(R.id.ok).setOnClickListener(this);
        builder.setView(view);
        withDrawTipsDialog = builder.create();
        withDrawTipsDialog.setCanceledOnTouchOutside(false);
        withDrawTipsDialog.setCancelable(false);
    }

    @Override
    public void onDestroy() {
        // Dismisses each dialog still showing so that none outlives the fragment.
        super.onDestroy();
        if(realNameConfirmDialog != null && realNameConfirmDialog.isShowing()) {
            realNameConfirmDialog.dismiss();
        }

        if(wxNotBindConfirmDialog != null && wxNotBindConfirmDialog.isShowing()) {
            wxNotBindConfirmDialog.dismiss();
        }

        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if(withDrawDialog != null && withDrawDialog.isShowing()) {
            withDrawDialog.dismiss();
        }

        if(withDrawTipsDialog != null && withDrawTipsDialog.isShowing()) {
            withDrawTipsDialog.dismiss();
        }
    }

    @Override
    public void bindWX() {
        wxNotBindConfirmDialog.show();
    }

    @Override
    public void withDraw(int amount) {
        // The loading dialog shown here is dismissed on every WithDrawRequest outcome: success,
        // network error or error code.
        loadingDialog.show();
        HttpUtils.getInstance().post(new WithDrawRequest(this,amount));
    }

    @Override
    public void showTips() {
        if(withDrawTipsDialog != null) {
            withDrawTipsDialog.show();
        }
    }

    @Override
    public void realNameVerify() {
        realNameConfirmDialog.show();
    }


    private static class GetWXInfoRequest extends BaseRequest<WalletPageFragment, WithDrawResponse>{

        /**
         * Sends a fixed amount of 10 on channel wx with empty account fields; both failure
         * callbacks do nothing, so the dialog keeps its current WeChat info.
         */
        public GetWXInfoRequest(WalletPageFragment walletPageFragment,String unionId,String transferAccount,int amount,String cardNum,String personalName) {
            super(walletPageFragment);
            putParam("wechatUnionId",unionId);
            putParam("transferAccount",transferAccount);
            putParam("amount",amount);
            putParam("channel","wx");
            putParam("cardNum",cardNum);
            putParam("personalName",personalName);
            putParam("builderNum", Utils.getAppVersionCode());
        }

        @Override
        protected void onSuccess(WithDrawResponse obj) {
            getMainObject().initWXInfo(obj);
        }

        @Override
        protected void onError(String msg) {
        }

        @Override
        protected void onCodeError(WithDrawResponse errObj) {

        }

        @Override
        protected Class<WithDrawResponse> getClazz() {
            return WithDrawResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/ping_transfer/check_android";
        }
    }

    private static class WithDrawRequest extends BaseRequest<WalletPageFragment, BaseResponse> {
        public WithDrawRequest(WalletPageFragment walletPageFragment,int amount) {
            super(walletPageFragment);
            // userId is copied from the value already held under customerId in this request's own
            // parameters.
            putParam("userId",getParams().get("customerId"));
            putParam("amount",amount);
            putParam("channel","wx_pub");
            putParam("builderNum", Utils.getAppVersionCode());
        }

        @Override
        protected void onSuccess(BaseResponse obj) {
            getMainObject().loadingDialog.dismiss();
            ToastUtils.showSuccess("提现成功，请稍后在微信中查看");
        }

        @Override
        protected void onError(String msg) {
            getMainObject().loadingDialog.dismiss();
            ToastUtils.showError("提现失败，请稍后再试");
        }

        @Override
        protected void onCodeError(BaseResponse errObj) {
            getMainObject().loadingDialog.dismiss();
            // 40072 opens the not-bound dialog, 40065 the real-name dialog, and 40059 closes the
            // withdraw dialog and shows desc as a success toast; any other code shows desc as an
            // error.
            switch (errObj.code) {
                case 40072 :
                    getMainObject().wxNotBindConfirmDialog.show();
                    break;
                case 40065 :
                    getMainObject().realNameConfirmDialog.show();
                    break;
                case 40059 :
                    getMainObject().withDrawDialog.dismiss();
                    ToastUtils.showSuccess(errObj.desc);
                    break;

                default:
                    ToastUtils.showError(errObj.desc);
            }
        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/ping_transfer/android";
        }
    }
}
