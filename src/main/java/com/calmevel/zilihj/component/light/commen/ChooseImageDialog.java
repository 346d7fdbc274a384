/*
 * A full-screen picture menu whose four tappable areas all route to one click handler. That
 * handler forwards the tapped view to the listener, then always closes the dialog.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

public class ChooseImageDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener listener;

    public ChooseImageDialog(Context context) {
        super(context, R.style.DialogFullScreen);
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.choose_picture_menu, null, false);
        v.findViewById(R.id.cap_container).setOnClickListener(this);
        v.findViewById(R.id.pic_container).setOnClickListener(this);
        v.findViewById(R.id.cancel_container).setOnClickListener(this);
        // Taps on space or cancel take the same path, so the listener is told of them too and must
        // check the view id.
        v.findViewById(R.id.space).setOnClickListener(this);
        setContentView(v);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A width of -1 is MATCH_PARENT; the height leaves out the status bar.
        getWindow().setLayout(-1, Utils.getScreenHeight() - Utils.getStatusBarHeight());
        getWindow().setWindowAnimations(R.style.DialogFullScreen);
    }

    public void setOnItemClickListener(View.OnClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        // Runs even when no listener is set.
        dismiss();
    }
}
