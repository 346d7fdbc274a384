/*
 * Works like the dismiss listener but shows the model's menu on focus. Before refocusing the text
 * and saving its position, it scrolls the model's recycler view so the cursor line lands about a
 * third of the way down the screen. Losing focus clears the linked text's focus.
 */
package com.calmevel.zilihj.model.editor.component;

import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.model.editor.item.Model;
import com.calmevel.zilihj.model.editor.item.ModelEditText;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class ShowMenuWithFocus implements View.OnFocusChangeListener {
    private WeakReference<Model> modelRef;
    private WeakReference<ModelEditText> textRef;

    public ShowMenuWithFocus(Model model, ModelEditText text) {
        modelRef = new WeakReference<>(model);
        textRef = new WeakReference<>(text);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (modelRef == null || modelRef.get() == null) {
            return;
        }
        if (hasFocus) {
            // The cast requires the focused view to be a TextView.
            LogUtil.e("showMenuWithFocus==" + ((TextView) v).getText().toString());
            modelRef.get().showMenu();
            if (textRef == null || textRef.get() == null) {
                return;
            }
            // Scrolling runs before requestFocus and savePosition, so it measures the text as it
            // is when focus arrives.
            onSelectionChange();
            textRef.get().requestFocus();
            // 记住焦点
            textRef.get().savePosition();
            modelRef.get().switchMenuText(textRef.get());
        } else {
            if (textRef == null || textRef.get() == null) {
                return;
            }
            textRef.get().clearFocus();
        }
    }

    // Scrolls the list so the cursor line sits about a third down the screen.
    public void onSelectionChange() {
        if (textRef == null || textRef.get() == null) {
            return;
        }
        int scrollY;
        // Empty text has no cursor line, so only the view's top is used. For example, a top at 900
        // px on an 1800 px screen scrolls by 900 - 600 = 300.
        if (TextUtils.isEmpty(textRef.get().getText())) {
            int[] location1 = new int[2];
            textRef.get().getLocationOnScreen(location1);
            int y = location1[1];
            scrollY = y - Utils.getScreenHeight() / 3;
            modelRef.get().recyclerView.smoothScrollBy(0, scrollY);
            return;
        }
        int[] location = new int[2];
        textRef.get().getLocationOnScreen(location);
        int y = location[1];
        int mCursorPos ;
        mCursorPos = textRef.get().getSelectionStart();
        Layout layout = textRef.get().getLayout();
        int line = 0;
        if (layout != null) {
            line = layout.getLineForOffset(mCursorPos);
        }
        scrollY = y + 5 + line * (textRef.get().getLineCount() == 0 ? 0 : (textRef.get().getHeight() - 10) / textRef.get().getLineCount());
        // A negative result scrolls up and a positive one scrolls down.
        scrollY = scrollY - Utils.getScreenHeight() / 3;
        modelRef.get().recyclerView.smoothScrollBy(0, scrollY);
    }
}
