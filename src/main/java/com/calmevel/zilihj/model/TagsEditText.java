/*
 * EditText that sends the keyboard's Enter key to a listener and turns single-character backspaces
 * into Del key events. Every input connection the framework asks for is wrapped in
 * ZanyInputConnection, which does both.
 */
package com.calmevel.zilihj.model;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class TagsEditText extends AppCompatEditText {

    /**
     * Receives Enter presses; while null, Enter passes to the wrapped connection unchanged.
     */
    private OnCompleteKeyEventListener delKeyEventListener;

    public TagsEditText(Context context) {
        super(context);
    }

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // mutable true lets the wrapper's target be replaced later through setTarget.
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setCompleteKeyEventListener(OnCompleteKeyEventListener listener) {
        delKeyEventListener = listener;
    }

    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the Enter down event is consumed when a listener is set; the matching up event
            // still reaches the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (delKeyEventListener != null) {
                    delKeyEventListener.onCompleteClick();
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A one-character backward delete becomes a Del down/up pair, so backspace is
            // delivered as a key event and deletes the character. The up event is sent only if
            // the down event returns true.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    /**
     * Callback for Enter, registered through setCompleteKeyEventListener.
     */
    public interface OnCompleteKeyEventListener {
        void onCompleteClick();
    }

}
