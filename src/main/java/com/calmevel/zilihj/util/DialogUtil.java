/*
 * Builds two app-styled dialogs: a non-cancelable loading dialog whose image animates only while
 * it is showing, and a confirm dialog with an optional title, a message and up to two buttons.
 * Each dialog sets up its layout once at construction and keeps its child views in weak
 * references. Those views stay reachable through the dialog's content view, so the references hold
 * while the dialog lives. Setters return silently if a view is missing.
 */
package com.calmevel.zilihj.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;

import java.lang.ref.WeakReference;

public class DialogUtil {

    /**
     * Uses the full-screen loading theme and leaves the tip text as the layout defines it.
     */
    public static LoadingDialog getLoadingDialog(Context mContext) {
        LoadingDialog dialog = new LoadingDialog(mContext);
        return dialog;
    }

    /**
     * A null or blank tip hides the text line instead of showing empty space.
     */
    public static LoadingDialog getLoadingDialog(Context mContext, String tip) {
        LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.setLoadingTips(tip);
        return dialog;
    }

    public static class LoadingDialog extends Dialog {

        private WeakReference<ImageView> loadingImage;
        private WeakReference<TextView> tipTextView;
        private WeakReference<Animation>   loadingAnimation;
        /**
         * Strong reference that keeps the loaded Animation reachable; without it, the weak
         * loadingAnimation could be cleared and show() would skip the animation.
         */
        private Animation loadingAnim;

        public LoadingDialog(Context context) {
            this(context, R.style.DialogFullScreen);
        }

        public LoadingDialog(Context context, int theme) {
            super(context, theme);
            init(context);
        }

        protected LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            init(context);
        }

        private void init(Context context) {
            // Inflated with a null parent because setContentView attaches it afterwards; the view
            // lookups below are done on this view directly.
            View view = LayoutInflater.from(context).inflate(R.layout.default_loading_dialog, null);
            loadingImage = new WeakReference<>((ImageView) view.findViewById(R.id.loading_img));
            tipTextView = new WeakReference<>((TextView) view.findViewById(R.id.loading_text));
            loadingAnim = AnimationUtils.loadAnimation(context, R.anim.default_loading_anim);
            loadingAnimation = new WeakReference<>(loadingAnim);
            // The back key and outside taps cannot close it; only dismiss() does.
            setCancelable(false);
            setContentView(view);
        }

        public void setLoadingTips(String tip) {
            if (tipTextView == null || tipTextView.get() == null) return;
            // Whitespace-only text, such as three spaces, counts as blank and hides the view.
            if (tip != null && tip.trim().length() != 0) {
                tipTextView.get().setVisibility(View.VISIBLE);
                tipTextView.get().setText(tip);
            } else {
                tipTextView.get().setVisibility(View.GONE);
            }
        }

        @Override
        public void show() {
            super.show();
            if (loadingImage == null || loadingImage.get() == null) return;
            if (loadingAnimation == null || loadingAnimation.get() == null) return;
            // If either reference is gone, the dialog still shows, just without the animation.
            loadingImage.get().startAnimation(loadingAnimation.get());
        }

        @Override
        public void dismiss() {
            super.dismiss();
            if(loadingImage==null||loadingImage.get()==null) return;
            // Clears the animation so it stops running on the hidden image; the dialog is already
            // dismissed when this runs.
            loadingImage.get().clearAnimation();
        }
    }

    public static ConfirmDialog getConfirmDialog(Context context){
        return new ConfirmDialog(context);
    }


    public static class ConfirmDialog extends Dialog {

        private WeakReference<Button> positiveButton;
        private WeakReference<Button> negativeButton;
        private WeakReference<TextView> title;
        private WeakReference<TextView> content;
        private WeakReference<View> divider;

        public ConfirmDialog(Context context) {
            this(context, R.style.DefaultDialogTheme);
        }

        public ConfirmDialog(Context context, int theme) {
            super(context, theme);
            init();
        }

        protected ConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            init();
        }

        private void init(){
            // Must come before the findViewById calls below, which search the content view and
            // would find nothing without it.
            setContentView(R.layout.default_confirm_dialog);
            positiveButton = new WeakReference<>((Button) findViewById(R.id.positiveButton));
            negativeButton = new WeakReference<>((Button) findViewById(R.id.negativeButton));
            title = new WeakReference<>((TextView) findViewById(R.id.title));
            content = new WeakReference<>((TextView) findViewById(R.id.message));
            divider = new WeakReference<>(findViewById(R.id.divider));
        }

        public void setPositiveButton(String text ,View.OnClickListener onClickListener){
            if(positiveButton == null || positiveButton.get() == null) return;
            // Null or empty text hides the button. The divider is not hidden here and keeps
            // whatever visibility it already had.
            if(TextUtils.isEmpty(text)){
                positiveButton.get().setVisibility(View.GONE);
            }else{
                positiveButton.get().setVisibility(View.VISIBLE);
                positiveButton.get().setText(text);
                positiveButton.get().setOnClickListener(onClickListener);

                // The divider appears only once both buttons are visible. Whichever button setter
                // runs second performs this check, so either call order shows it.
                if(negativeButton != null && negativeButton.get() != null
                        && negativeButton.get().getVisibility() == View.VISIBLE
                        && divider != null && divider.get() != null){
                    divider.get().setVisibility(View.VISIBLE);
                }
            }
        }

        public void setNegativeButton(String text ,View.OnClickListener onClickListener){
            if(negativeButton == null || negativeButton.get() == null) return;
            // Same visibility, text and listener rules as setPositiveButton, with the roles of the
            // two buttons swapped.
            if(TextUtils.isEmpty(text)){
                negativeButton.get().setVisibility(View.GONE);
            }else{
                negativeButton.get().setVisibility(View.VISIBLE);
                negativeButton.get().setText(text);
                negativeButton.get().setOnClickListener(onClickListener);

                if(positiveButton != null && positiveButton.get() != null
                        && positiveButton.get().getVisibility() == View.VISIBLE
                        && (divider != null || divider.get() != null)){
                    divider.get().setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Because it takes a String, calls with a String argument pick this overload over
         * Dialog.setTitle(CharSequence). A null or empty title clears the title view and hides it.
         */
        public void setTitle(String text){

            if(title == null || title.get() == null) return;
            if(!TextUtils.isEmpty(text)) {
                title.get().setText(text);
                title.get().setVisibility(View.VISIBLE);
            }else{
                title.get().setText("");
                title.get().setVisibility(View.GONE);
            }
        }

        public void setContent(String text){
            if(content == null || content.get() == null) return;
            content.get().setText(text);
            // Alignment depends on the line count, which is known only after layout, so it is
            // decided in a posted task rather than right after setText.
            content.get().post(new CenterTextRunnable(content.get()));
        }

        /**
         * Static and holding the view only weakly, so a pending post does not keep the dialog or
         * its context alive.
         */
        private static class CenterTextRunnable implements Runnable{

            private WeakReference<TextView> content;

            public CenterTextRunnable(TextView textView){
                content = new WeakReference<>(textView);
            }

            @Override
            public void run() {
                if(content == null || content.get() == null) return;
                // Zero width means the view has not been laid out yet, so the task re-posts itself
                // and tries again on a later pass of the message queue.
                if(content.get().getWidth() == 0){
                    content.get().post(this);
                    return;
                }

                // A single line, such as a short prompt, is centered; two or more lines are
                // left-aligned.
                if(content.get().getLineCount() == 1){
                    content.get().setGravity(Gravity.CENTER);
                }else{
                    content.get().setGravity(Gravity.LEFT);
                }
            }
        }
    }
}
