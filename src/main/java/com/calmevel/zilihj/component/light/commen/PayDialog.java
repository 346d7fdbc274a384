/*
 * Bottom-anchored, full-width dialog for picking a reward amount and one of two payment types,
 * then passing the choice to an OnPayClickListener. Three preset views set payMoney to 1, 5 or 20,
 * while the random view switches to a typed amount by fading in an edit box and opening the soft
 * keyboard. A layout-change listener on the root view watches the content view's top on screen to
 * tell when the keyboard opens or closes; it then sets isSoftPoped and runs showAnim to switch
 * between preset and typed layouts. Running animators are kept as view tags so removeAnim can end
 * them before new ones start. Submit reports the pay type, whether typed mode is active and the
 * amount; dismissing clears the preset choice and calls resetPopStatus.
 */
package com.calmevel.zilihj.component.light.commen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.KeyBoardUtil;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.TopToastWithImage;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class PayDialog extends Dialog implements
        View.OnClickListener, DialogInterface.OnDismissListener, View.OnLayoutChangeListener, TextWatcher {

    private View back;
    private View oneChn;
    private View twoChn;
    private View fiveChn;
    private ImageView ali;
    private ImageView wechat;
    private TextView submit;
    private EditText editText;

    /**
     * Either 1 or 11, as set by resetSelectStatus, and passed unchanged to onPayClick.
     */
    private int payType = 1;
    /**
     * Amount of the last clicked preset; 0 means none is chosen, which blocks submit outside typed
     * mode.
     */
    private int payMoney;

    /**
     * isDismissing and isShowing are true only while a fade runs, so showAnim ignores repeated
     * calls during it; isSoftPoped is set by judgePosition and decides on submit whether the typed
     * or the preset amount is used.
     */
    private boolean isDismissing;
    private boolean isShowing;
    private boolean isSoftPoped;

    /**
     * Content heights in pixels for preset mode (maxHeight) and typed mode (minHeight), applied
     * through ChangeSize.
     */
    private int maxHeight = Utils.dip2px(425);
    private int minHeight = Utils.dip2px(350);

    private View view;
    private View editTextContainer;
    private View root;
    private View payTypeContainer;

    /**
     * A jump in the view's top of more than a third of the screen height counts as the keyboard
     * opening or closing.
     */
    private int offset = Utils.getScreenHeight() / 3;

    private OnPayClickListener listener;
    /**
     * Last on-screen y of the content view; 0 means not yet recorded, so the first usable layout
     * only stores it.
     */
    private int lastTop;
    private Article article;
    private TopToastWithImage toast;
    /**
     * Background for the selected preset; resBg is used for the unselected ones.
     */
    @DrawableRes
    private int resStroke;
    @DrawableRes
    private int resBg;
    /**
     * Submit text and background colors for the enabled and disabled states, applied by
     * enableSubmit.
     */
    private int enaTextColor;
    private int enaBgColor;
    private int disTextColor;
    private int disBgColor;

    /**
     * init runs inside the constructor, before onCreate, so the content view and its listeners
     * exist as soon as the dialog is built; an exception is only printed and construction goes on.
     */
    public PayDialog(Context context) {
        super(context, R.style.DialogFullScreen);
        try {
            init();
            toast = new TopToastWithImage(context);
            toast.setImageRes(R.drawable.svg_icon_warning);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window fills the width, wraps its height and sits at the bottom; with ADJUST_PAN the
        // keyboard pans the window instead of resizing it, and judgePosition detects the resulting
        // move of the content view.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setWindowAnimations(R.style.DialogFullScreen);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void init() {
        initParam();
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_pay_dialog, null, false);
        initView();
        // The colors from initParam must already be loaded here because enableSubmit applies them;
        // submit starts out disabled.
        enableSubmit(false);
        setContentView(view);
        setOnDismissListener(this);
    }

    private void initParam() {
        Resources resources = getContext().getResources();
        enaTextColor = Color.WHITE;
        enaBgColor = resources.getColor(R.color.color_272D2F);
        disTextColor = resources.getColor(R.color.color_D0D3D9);
        disBgColor = resources.getColor(R.color.color_F6F6F6);
        resStroke = R.drawable.shape_round_corner_pay_stroke;
        resBg = R.drawable.shape_round_corner_pay_bg;
    }

    @Override
    public View findViewById(@IdRes int id) {
        return view.findViewById(id);
    }

    private void initView() {
        // Clicking this view dismisses the dialog (see onClick).
        findViewById(2131296961).setOnClickListener(this);
        oneChn = findViewById(R.id.first_chn);
        oneChn.setOnClickListener(this);
        twoChn = findViewById(R.id.second_chn);
        twoChn.setOnClickListener(this);
        fiveChn = findViewById(R.id.third_chn);
        fiveChn.setOnClickListener(this);
        findViewById(R.id.random_chn).setOnClickListener(this);
        findViewById(R.id.ali_container).setOnClickListener(this);
        findViewById(R.id.we_chat_container).setOnClickListener(this);
        ali = (ImageView) findViewById(R.id.ali);
        wechat = (ImageView) findViewById(R.id.wechat);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.addTextChangedListener(this);
        payTypeContainer = findViewById(R.id.pay_type_container);
        editTextContainer = findViewById(R.id.edit_text_container);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        root = findViewById(R.id.root_view);
        root.addOnLayoutChangeListener(this);
    }

    /**
     * Types 1, 2 and 3 outline the first, second and third preset and enable submit; 0 clears
     * every outline and disables submit; 4 and any other value clear the outlines but leave submit
     * enabled.
     */
    private void resetMoneyBg(int type) {
        switch (type) {
            case 0:
                oneChn.setBackgroundResource(resBg);
                twoChn.setBackgroundResource(resBg);
                fiveChn.setBackgroundResource(resBg);
                enableSubmit(false);
                break;

            case 1:
                oneChn.setBackgroundResource(resStroke);
                twoChn.setBackgroundResource(resBg);
                fiveChn.setBackgroundResource(resBg);
                enableSubmit(true);
                break;

            case 2:
                oneChn.setBackgroundResource(resBg);
                twoChn.setBackgroundResource(resStroke);
                fiveChn.setBackgroundResource(resBg);
                enableSubmit(true);
                break;

            case 3:
                oneChn.setBackgroundResource(resBg);
                twoChn.setBackgroundResource(resBg);
                fiveChn.setBackgroundResource(resStroke);
                enableSubmit(true);
                break;

            case 4:
                oneChn.setBackgroundResource(resBg);
                twoChn.setBackgroundResource(resBg);
                fiveChn.setBackgroundResource(resBg);
                enableSubmit(true);
                break;

            default:
                oneChn.setBackgroundResource(resBg);
                twoChn.setBackgroundResource(resBg);
                fiveChn.setBackgroundResource(resBg);
                enableSubmit(true);
                break;
        }
    }

    /**
     * The enabled flag is changed only when it differs from the wanted state, but the colors are
     * reapplied on every call.
     */
    private void enableSubmit(boolean enable) {
        if (enable) {
            if (!submit.isEnabled()) {
                submit.setEnabled(enable);
            }
            submit.setTextColor(enaTextColor);
            submit.setBackgroundColor(enaBgColor);
        } else {
            if (submit.isEnabled()) {
                submit.setEnabled(enable);
            }
            submit.setTextColor(disTextColor);
            submit.setBackgroundColor(disBgColor);
        }
    }

    /**
     * 11 selects the ali option, showing its image and hiding the wechat one; any other value
     * falls back to payType 1, with the reverse visibility.
     */
    private void resetSelectStatus(int type) {
        if (11 == type) {
            payType = 11;
            if (ali.getVisibility() != View.VISIBLE) {
                ali.setVisibility(View.VISIBLE);
            }
            if (View.GONE != wechat.getVisibility()) {
                wechat.setVisibility(View.GONE);
            }
        } else {
            payType = 1;
            if (View.GONE != ali.getVisibility()) {
                ali.setVisibility(View.GONE);
            }
            if (wechat.getVisibility() != View.VISIBLE) {
                wechat.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The article is used only in show, to build the reported screen path.
     */
    public void setArticle(Article article) {
        this.article = article;
    }

    /**
     * true switches to typed mode and false switches back to presets; both branches first end any
     * running animators through removeAnim.
     */
    private void showAnim(final boolean isShow) {
        if (isShow) {
            if (isShowing) {
                return;
            }
            // Text already in the box re-enables submit when it parses to a number from 1 to 199;
            // otherwise submit keeps its current state.
            try {
                String s = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    int i = Integer.parseInt(s);
                    if (i > 0 && i < 200) {
                        enableSubmit(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            removeAnim();
            editTextContainer.setAlpha(0.0f);
            editTextContainer.setVisibility(View.VISIBLE);
            editText.requestFocus();
            // The toggle is skipped when judgePosition has already seen the keyboard open.
            if (!isSoftPoped) {
                KeyBoardUtil.toggleSoftInput();
            }
            KeyBoardUtil.showSoft(editText);
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(editTextContainer, "alpha", editTextContainer.getAlpha(), 1.0f).setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isShowing = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isShowing = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            // Slides the pay-type container 84dp up and brings the back button to its resting x
            // over 200 ms.
            ObjectAnimator obj1 =
                    ObjectAnimator.ofFloat(payTypeContainer, "translationY",
                            payTypeContainer.getTranslationY(),
                            -Utils.dip2px(84)).setDuration(200);
            // Each animator is stored as its view's tag so that removeAnim can end it on the next
            // switch.
            payTypeContainer.setTag(obj1);
            obj1.start();

            ObjectAnimator obj2 =
                    ObjectAnimator.ofFloat(back, "translationX", back.getTranslationX(), 0f).setDuration(200);
            back.setTag(obj2);
            obj2.start();

            ChangeSize cs = new ChangeSize(view);
            // Duration 0 sets the height at once; for example, the content height jumps straight
            // to dip2px(350).
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(cs, "x", cs.getX(), minHeight).setDuration(0);
            view.setTag(objectAnimator);
            objectAnimator.start();
        } else {
            // Ignored while a fade-out is running; outside typed mode submit is disabled until a
            // preset is clicked again.
            if (isDismissing) {
                return;
            }
            enableSubmit(false);
            removeAnim();
            if (isSoftPoped) {
                KeyBoardUtil.toggleSoftInput();
            }
            KeyBoardUtil.hideSoft(editText);
            editText.clearFocus();
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(editTextContainer, "alpha", editTextContainer.getAlpha(), 0.0f).setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isDismissing = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The container is set to GONE only after the fade to alpha 0 has finished.
                    editTextContainer.setVisibility(View.GONE);
                    isDismissing = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            editTextContainer.setTag(animator);
            // Moves the back button 50dp to the left, returns the pay-type container to 0 and
            // restores the height to maxHeight.
            ObjectAnimator obj1 = ObjectAnimator.ofFloat(back, "translationX", back.getTranslationX(), -Utils.dip2px(50)).setDuration(200);
            obj1.start();
            back.setTag(obj1);

            ObjectAnimator obj2 = ObjectAnimator.ofFloat(payTypeContainer, "translationY", payTypeContainer.getTranslationY(), 0f).setDuration(200);
            obj2.start();
            payTypeContainer.setTag(obj2);
            ChangeSize cs = new ChangeSize(view);
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(cs, "x", cs.getX(), maxHeight).setDuration(0);
            view.setTag(objectAnimator);
            objectAnimator.start();
        }
    }

    /**
     * end() jumps each animator to its final value; the listeners are removed first, so their end
     * callbacks do not run, and both guard flags are cleared directly.
     */
    private void removeAnim() {
        isShowing = false;
        isDismissing = false;
        if (editTextContainer.getTag() != null) {
            ObjectAnimator animator = (ObjectAnimator) editTextContainer.getTag();
            animator.removeAllListeners();
            animator.end();
        }

        if (back.getTag() != null) {
            ObjectAnimator animator = (ObjectAnimator) back.getTag();
            animator.removeAllListeners();
            animator.end();
        }

        if (payTypeContainer.getTag() != null) {
            ObjectAnimator animator = (ObjectAnimator) payTypeContainer.getTag();
            animator.removeAllListeners();
            animator.end();
        }

        if (view.getTag() != null) {
            ObjectAnimator animator = (ObjectAnimator) view.getTag();
            animator.removeAllListeners();
            animator.end();
        }
    }

    /**
     * Switches to typed mode 50 ms later, through a Runnable posted on the content view.
     */
    public void showSoft() {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAnim(true);
            }
        }, 50);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The three preset views map to the amounts 1, 5 and 20.
            case R.id.first_chn:
                resetMoneyBg(1);
                payMoney = 1;
                break;

            case R.id.second_chn:
                resetMoneyBg(2);
                payMoney = 5;
                break;

            case R.id.third_chn:
                resetMoneyBg(3);
                payMoney = 20;
                break;

            // The random view clears the outlines and payMoney and opens typed mode.
            case R.id.random_chn:
                resetMoneyBg(0);
                showAnim(true);
                payMoney = 0;
                break;

            // Nothing is reported without a listener. In typed mode the trimmed text is parsed,
            // and unparseable text gives 0; any value over 200 shows the warning toast instead of
            // paying, so 250 is refused while 200 is passed on.
            case R.id.submit:
                if (null != listener) {
                    if (isSoftPoped) {
                        int amount = 0;
                        try {
                            String s = editText.getText().toString().trim();
                            if (!TextUtils.isEmpty(s)) {
                                amount = Integer.parseInt(s);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (amount > 200) {
                            toast.setToastText("最大支持赞赏 200 元！");
                            toast.show();
                        } else {
                            listener.onPayClick(payType, isSoftPoped, amount);
                        }
                    } else {
                        // Outside typed mode a preset must be chosen; with payMoney at 0 the click
                        // only shows a prompt toast.
                        if (payMoney == 0) {
                            toast.setToastText("请选择赞赏金额");
                            toast.show();
                            return;
                        }
                        listener.onPayClick(payType, isSoftPoped, payMoney);
                    }
                }
                break;

            case R.id.back:
                showAnim(false);
                break;

            // Both ids dismiss the dialog, which in turn runs onDismiss.
            case R.id.fragment_a:
            case 2131296961:
                dismiss();
                break;

            case R.id.ali_container:
                resetSelectStatus(11);
                break;

            case R.id.we_chat_container:
                resetSelectStatus(1);
                break;
            default:
                break;

        }
    }

    /**
     * payType and the typed text are not reset, so they carry over to the next show.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        payMoney = 0;
        resetMoneyBg(0);
        if (null != listener) {
            listener.resetPopStatus();
        }
    }

    /**
     * After showing, reports the screen path /items/<articleId>/reward through GAUtils.onScreen
     * when an article with an id is set, then forces the window width to the screen width.
     */
    @Override
    public void show() {
        super.show();
        if (null != article && !TextUtils.isEmpty(article.articleId)) {
            GAUtils.onScreen("/items/" + article.articleId + "/reward");
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = Utils.getScreenWidth();
        getWindow().setAttributes(params);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Every layout change of the root view re-checks where the content view sits.
        judgePosition();
    }

    // Detects the soft keyboard opening or closing from large jumps of the dialog's top on screen.
    private void judgePosition() {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // A position of (0,0) is ignored and is not stored as lastTop.
        if (x == 0 && y == 0) {
            return;
        }
        // Example on a 1920px screen (offset 640): a move from lastTop 1200 to y 500 rises 700px
        // and counts as the keyboard opening, and moving back from 500 to 1200 counts as it
        // closing; smaller moves only update lastTop.
        if (lastTop != 0 && lastTop != y) {
            if (lastTop - y > offset) {
                LogUtil.e("键盘弹起");
                isSoftPoped = true;
                showAnim(true);
            } else {
                if (y - lastTop > offset) {
                    LogUtil.e("键盘收回");
                    isSoftPoped = false;
                    showAnim(false);
                }
            }
        }
        lastTop = y;
    }

    public void setOnPayClickListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text disables submit. Otherwise the trimmed number enables submit up to 200 and
        // disables it above 200 with the warning toast, so 150 enables and 201 disables. Text that
        // parseInt rejects is only printed and leaves submit unchanged.
        if (TextUtils.isEmpty(s.toString())) {
            enableSubmit(false);
        } else {
            try {
                String s1 = editText.getText().toString().trim();
                int amount = 0;
                if (!TextUtils.isEmpty(s1)) {
                    amount = Integer.parseInt(s1);
                }
                if (amount > 200) {
                    enableSubmit(false);
                    toast.setToastText("最大支持赞赏 200 元！");
                    toast.show();
                } else {
                    enableSubmit(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Animated through the "x" property to change the view's layout height.
    private static class ChangeSize {
        /**
         * The view is held weakly, so this wrapper does not keep it reachable.
         */
        private WeakReference<View> w;

        public ChangeSize(View view) {
            this.w = new WeakReference<>(view);
        }

        /**
         * Writes sw as the layout height in pixels and reapplies the params so the view lays out
         * again; does nothing once the view has been collected.
         */
        public void setX(int sw) {
            if (w != null && w.get() != null) {
                ViewGroup.LayoutParams lp = w.get().getLayoutParams();
                lp.height = sw;
                w.get().setLayoutParams(lp);
            }
        }

        /**
         * Returns the current layout height, used as the animation's start value, or 0 when the
         * view has been collected.
         */
        public int getX() {
            if (w != null && w.get() != null) {
                ViewGroup.LayoutParams lp = w.get().getLayoutParams();
                return lp.height;
            }
            return 0;
        }
    }
}
