/*
 * Builds and shows a popup of four extra editor items plus a close button, anchored to a
 * ModelMenu. The constructor inflates the layout, sizes each item cell to half the given content
 * height, and sends every click to this object. onClick dismisses the popup and passes a fixed tag
 * string to the menu's onMoreItemClick. The menu is held weakly, so clicks that arrive after it is
 * gone are ignored.
 */
package com.calmevel.zilihj.model.editor.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class FontMorePopupWindow implements View.OnClickListener {

    /**
     * Weak link to the owning menu, which supplies the Context, the anchor view and the click
     * target.
     */
    private WeakReference<ModelMenu> menuRef;
    private PopupWindow popupWindow;
    /**
     * Height in pixels for each of the four item cells, half of contentHeight; for example, 240
     * gives cells of 120.
     */
    private int offset = 0;
    private TextView textCount;

    public FontMorePopupWindow(ModelMenu modelMenu, int contentHeight) {
        this.offset = contentHeight / 2;
        menuRef = new WeakReference<>(modelMenu);
        View contentView = LayoutInflater.from(menuRef.get().getContext()).inflate(R.layout.model_menu_pop, null, false);
        initViews(contentView);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        // Not focusable, so key input stays with the window underneath.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_OUTSIDE consumes outside touches before the popup's
                // own outside-touch handling runs; every other event passes through with false.
                return event.getAction() == MotionEvent.ACTION_OUTSIDE;
            }
        });
    }

    /**
     * All four items get the same height and use this class as click listener, so offset must be
     * set first, as the constructor does.
     */
    private void initViews(View contentView) {
        textCount = (TextView) contentView.findViewById(R.id.words_num);
        View left_top = contentView.findViewById(R.id.left_top);
        ViewGroup.LayoutParams lp = left_top.getLayoutParams();
        lp.height = offset;
        left_top.setLayoutParams(lp);
        left_top.setOnClickListener(this);

        View right_top = contentView.findViewById(R.id.right_top);
        ViewGroup.LayoutParams lpt = right_top.getLayoutParams();
        lpt.height = offset;
        right_top.setLayoutParams(lpt);
        right_top.setOnClickListener(this);

        View left_bottom = contentView.findViewById(R.id.left_bottom);
        ViewGroup.LayoutParams llb = left_bottom.getLayoutParams();
        llb.height = offset;
        left_bottom.setLayoutParams(llb);
        left_bottom.setOnClickListener(this);

        View right_bottom = contentView.findViewById(R.id.right_bottom);
        ViewGroup.LayoutParams lrb = right_bottom.getLayoutParams();
        lrb.height = offset;
        right_bottom.setLayoutParams(lrb);
        right_bottom.setOnClickListener(this);

        View close = contentView.findViewById(R.id.close);
        close.setOnClickListener(this);
    }

    public void setTextCount(int count) {
        if (textCount != null) {
            textCount.setText(String.valueOf(count));
        }
    }

    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // On API 24 only, the popup is placed at x 0 and y equal to the menu's top in its
            // window, with the decor view as parent; this casts the menu's context to Activity.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                int marginTop[] = new int[2];
                menuRef.get().getLocationInWindow(marginTop);
                View parent = ((Activity)menuRef.get().getContext()).getWindow().getDecorView();
                popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, marginTop[1]);
                popupWindow.update();
            } else {
                // On other versions it drops down from the menu, shifted 46 dp upward.
                int offsetH = -Utils.dip2px(46);
                popupWindow.showAsDropDown(menuRef.get(), 0, offsetH);
            }
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        if (menuRef == null || menuRef.get() == null) return;
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            // Each item dismisses first, then hands the menu its tag: hr, "a href=", iframe or
            // code.
            case R.id.left_top:
                dismiss();
                menuRef.get().onMoreItemClick("hr");
                break;
            case R.id.right_top:
                dismiss();
                menuRef.get().onMoreItemClick("a href=");
                break;
            case R.id.left_bottom:
                dismiss();
                menuRef.get().onMoreItemClick("iframe");
                break;
            case R.id.right_bottom:
                dismiss();
                menuRef.get().onMoreItemClick("code");
                break;
        }
    }
}
