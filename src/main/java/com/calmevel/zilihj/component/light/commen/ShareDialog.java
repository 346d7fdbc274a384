/*
 * Full-screen share dialog that hides WeChat and Weibo entries whose apps are missing. Every
 * click, including cancel and the outside area, closes the dialog and then passes the clicked view
 * to the listener, which tells the actions apart by view id.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private View readHistory;
    private View walletContainer;
    private View.OnClickListener listener;

    public ShareDialog(Context context) {
        super(context, R.style.DialogFullScreen);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.getStatusBarHeight());
        getWindow().setWindowAnimations(R.style.DialogFullScreen);
    }

    private View statisticsContainer;

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null, false);
        if (WeChatHelper.isWechatInstalled()) {
            view.findViewById(R.id.wechat_moment).setOnClickListener(this);
            view.findViewById(R.id.wechat).setOnClickListener(this);
        } else {
            view.findViewById(R.id.wechat_moment).setVisibility(View.GONE);
            view.findViewById(R.id.wechat).setVisibility(View.GONE);
        }
        if (WeiboHelper.getInstance().isWeiboInstalled()) {
            view.findViewById(R.id.weibo).setOnClickListener(this);
        } else {
            view.findViewById(R.id.weibo).setVisibility(View.GONE);
        }
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.outside).setOnClickListener(this);
        walletContainer = view.findViewById(R.id.wallet_container);
        walletContainer.setOnClickListener(this);
        readHistory = view.findViewById(R.id.read_history_container);
        readHistory.setOnClickListener(this);
        statisticsContainer = view.findViewById(R.id.statistics_container);
        statisticsContainer.setOnClickListener(this);
        setContentView(view);
    }

    /**
     * Shows or hides the read history, wallet and statistics entries together.
     */
    public void setReadHistoryVisible(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        readHistory.setVisibility(visibility);
        walletContainer.setVisibility(visibility);
        statisticsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnItemClick(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener sees it already closed.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
