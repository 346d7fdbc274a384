package com.calmevel.zilihj.component.light.commen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

/**
 * Full-screen bottom menu for an article in someone else's list: like, comment and share. Every
 * tap, including the cancel row and the space area, goes to the listener and then dismisses the
 * menu.
 */
public class MenuDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener listener;
    private TextView saveText;

    public MenuDialog(Context context) {
        super(context, R.style.DialogFullScreen);
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_menu, null, false);
        saveText = (TextView) v.findViewById(R.id.save);
        saveText.setOnClickListener(this);
        v.findViewById(R.id.comment).setOnClickListener(this);
        v.findViewById(R.id.share).setOnClickListener(this);
        v.findViewById(R.id.cancel_container).setOnClickListener(this);
        v.findViewById(R.id.space).setOnClickListener(this);
        setContentView(v);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(-1, Utils.getScreenHeight() - Utils.getStatusBarHeight());
        getWindow().setWindowAnimations(R.style.DialogFullScreen);
    }

    public void setOnItemClickListener(View.OnClickListener l) {
        listener = l;
    }

    /**
     * The like row's label, which follows the article's current like state.
     */
    public void setSaveText(String text) {
        saveText.setText(text);
    }

    @Override
    public void onClick(View v) {
        // The listener switches on the tapped view's id: save, comment or share.
        if (listener != null) {
            listener.onClick(v);
        }
        dismiss();
    }
}
