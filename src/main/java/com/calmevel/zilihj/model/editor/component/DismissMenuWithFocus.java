/*
 * A focus listener that, when its view gains focus, hides the model's menu, focuses the linked
 * ModelEditText, saves its position and makes it the model's current menu text. When the view
 * loses focus, it clears that text's focus. Weak references let the model and the text be
 * collected while the listener stays attached.
 */
package com.calmevel.zilihj.model.editor.component;

import android.view.View;

import com.calmevel.zilihj.model.editor.item.Model;
import com.calmevel.zilihj.model.editor.item.ModelEditText;

import java.lang.ref.WeakReference;

public class DismissMenuWithFocus implements View.OnFocusChangeListener {
    private WeakReference<Model> modelRef;
    private WeakReference<ModelEditText> textRef;

    public DismissMenuWithFocus(Model model, ModelEditText text) {
        modelRef = new WeakReference<>(model);
        textRef = new WeakReference<>(text);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // If the model has been collected, both branches stop here, even when the text still
        // exists.
        if (modelRef == null || modelRef.get() == null) {
            return;
        }
        if (hasFocus) {
            modelRef.get().dismissMenu();
            if (textRef == null || textRef.get() == null) {
                return;
            }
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
}
