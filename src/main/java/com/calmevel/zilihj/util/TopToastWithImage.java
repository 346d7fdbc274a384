/*
 * A Toast whose view is inflated from a custom layout holding an icon and a text line, pinned to
 * the top and stretched across the screen width. Callers set the icon and text before each show.
 * The text length picks the display duration.
 */
package com.calmevel.zilihj.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;

public class TopToastWithImage extends Toast {
    private TextView textView;
    private ImageView imageView;

    public TopToastWithImage(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflated with the application context, not the context passed to the constructor.
        View v = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_cre_ori_toast, null, false);
        imageView = (ImageView) v.findViewById(R.id.image_view);
        textView = (TextView) v.findViewById(R.id.text_view);
        setView(v);
        setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
    }

    public void setToastText(String text) {
        if (TextUtils.isEmpty(text)) text = "";
        textView.setText(text);
        if (textView.getLineCount() == 1) {
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }
            // Up to 10 characters shows briefly; a 12-character message gets LENGTH_LONG.
            setDuration(text.length() <= 10 ? LENGTH_SHORT : LENGTH_LONG);

    }

    public void setImageRes(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }
}
