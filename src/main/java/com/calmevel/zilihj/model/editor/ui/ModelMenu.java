/*
 * Implements the bottom toolbar of a rich-text HTML editor, acting on whichever ModelEditText it
 * is currently bound to. Callers bind an editor through switchMenuText or setAEnabled, which
 * repaint the button icons from that editor's tag, gravity and list state; button clicks then call
 * back into the editor through a weak reference. The leftmost style button slides open an inner
 * bold/italic/strike panel by animating a plain float holder and copying each frame's value into
 * the panel's width. The More popup, created by setPopHeight, feeds choices back through
 * onMoreItemClick, which opens link or video dialogs or inserts rules and code blocks; video URLs
 * are checked by a server request before insertion. While attached, the view listens on EventBus
 * for text changes and posts a coalesced task that counts plain-text characters for the popup.
 */
package com.calmevel.zilihj.model.editor.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.event.TextChangedEvent;
import com.calmevel.zilihj.img.ChooseImageActivity;
import com.calmevel.zilihj.model.editor.item.ModelEditText;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.CheckMovieResponse;
import com.calmevel.zilihj.util.KeyBoardUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.htmlparser.Node;
import org.htmlparser.Parser;

public class ModelMenu extends LinearLayout implements View.OnClickListener, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Editor the buttons act on; held weakly so the toolbar does not keep a discarded editor
     * alive, which is why every use re-checks both the reference and get() for null.
     */
    private WeakReference<ModelEditText> targetEditor;

    //通用参数
    private FontMorePopupWindow popupWindow;
    /**
     * One reusable counting task; onEvent removes any pending post of it before posting again, so
     * a burst of text changes yields one count.
     */
    private CalculateRunnable runnable;
    /**
     * Height handed to the More popup when setPopHeight first creates it; later calls only
     * overwrite this field.
     */
    private int softInputHeight;
    /**
     * Width in pixels given to each of the seven left buttons, computed in init before initMenu
     * and initInnerMenu read it.
     */
    private int width;

    //最左侧模块
    private View styleButton, typeButton, gravityButton, paragraphButton, quoteButton, imageButton, moreButton;
    private AppCompatImageView styleIcon, typeIcon, gravityIcon, paragraphIcon, quoteIcon, imageIcon;

    //文字样式模块的动画
    private Anim anim;
    private ObjectAnimator start, stop;
    /**
     * Set from animation start to end so showInnerMenu and dismissInnerMenu ignore clicks while
     * the panel is moving.
     */
    private boolean isAnimating;
    /**
     * Fully opened width of the inner style panel: screen width minus one button width minus a 10
     * dp margin.
     */
    private int innerWidth;
    private View fontStyle;

    //文字样式
    private AppCompatTextView bold, italic, strikeThrough;

    //超链接内容相关Dialog
    private Dialog hyperLink, movie;

    //是否编辑a标签
    private boolean isChangeSelection = false;

    //被选中a标签颜色
    private int colorHalfBlue = 0;
    /**
     * Cursor end offset captured when the link or video dialog opens, so insertUrl inserts at that
     * spot even after focus moves to the dialog.
     */
    private int selection = 0;

    /**
     * Every constructor funnels into init(), so each inflation path builds the same dialogs,
     * layout and animator holder.
     */
    public ModelMenu(Context context) {
        super(context);
        init();
    }

    public ModelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ModelMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ModelMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 读取自定义布局
     */
    private void init() {
        runnable = new CalculateRunnable(this);
        initHyperLinkDialog();
        initMovieDialog();
        width = (Utils.getScreenWidth() - Utils.dip2px(20)) / 7;
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_model_menu, this, false);
        initPosition();
        initMenu(view);
        initAnim();
        addView(view);
    }

    /**
     * 初始化超链接对话框
     */
    private void initHyperLinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DefaultDialogTheme);
        final View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_hyperlink, null, false);
        final EditText inputTop = (EditText) layout.findViewById(R.id.top_text);
        final EditText inputBottom = (EditText) layout.findViewById(R.id.bottom_text);
        layout.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hyperLink.dismiss();
                KeyBoardUtil.hideSoft(layout);
            }
        });
        layout.findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so an empty name field simply drops the
                // input and leaves both fields holding their text for next time.
                hyperLink.dismiss();
                if (TextUtils.isEmpty(inputTop.getText().toString())) {
                    return;
                }
                // Fields are cleared only after insertUrl is called, which may still reject the
                // address with a toast.
                insertUrl(inputTop.getText().toString(), inputBottom.getText().toString());
                inputTop.setText("");
                inputBottom.setText("");
            }
        });
        builder.setView(layout);
        hyperLink = builder.create();
        hyperLink.setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the video-URL dialog once; submit forwards whatever was typed straight to the server
     * check without local validation.
     */
    private void initMovieDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DefaultDialogTheme);
        final View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_movie, null, false);
        final EditText inputTop = (EditText) layout.findViewById(R.id.top_text);
        layout.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideSoft(layout);
                movie.dismiss();
            }
        });
        layout.findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent, the field cleared and the dialog dismissed at once; the
                // success and error handlers later re-check isShowing before dismissing.
                insertMovie(inputTop.getText().toString());
                inputTop.setText("");
                movie.dismiss();
            }
        });
        builder.setView(layout);
        movie = builder.create();
        movie.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化布局位置
     */
    private void initPosition() {
        setId(R.id.footer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(45));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
    }

    /**
     * 初始化菜单
     *
     * @param layout body
     */
    private void initMenu(final View layout) {
        colorHalfBlue = getResources().getColor(R.color.blue_880076FF);
        layout.findViewById(R.id.close).setOnClickListener(this);
        styleButton = layout.findViewById(R.id.a);
        ViewGroup.LayoutParams a = styleButton.getLayoutParams();
        a.width = width;
        styleButton.setLayoutParams(a);
        styleButton.setOnClickListener(this);
        styleIcon = layout.findViewById(R.id.a_t);
        typeButton = layout.findViewById(R.id.t);
        ViewGroup.LayoutParams t = typeButton.getLayoutParams();
        t.width = width;
        typeButton.setLayoutParams(t);
        typeButton.setOnClickListener(this);
        typeIcon = layout.findViewById(R.id.t_t);
        gravityButton = layout.findViewById(R.id.gravity);
        ViewGroup.LayoutParams gravity = gravityButton.getLayoutParams();
        gravity.width = width;
        gravityButton.setLayoutParams(gravity);
        gravityButton.setOnClickListener(this);
        gravityIcon = layout.findViewById(R.id.g_t);
        paragraphButton = layout.findViewById(R.id.paragraph);
        ViewGroup.LayoutParams paragraph = paragraphButton.getLayoutParams();
        paragraph.width = width;
        paragraphButton.setLayoutParams(paragraph);
        paragraphButton.setOnClickListener(this);
        paragraphIcon = layout.findViewById(R.id.p_t);
        quoteButton = layout.findViewById(R.id.quote);
        ViewGroup.LayoutParams quote = quoteButton.getLayoutParams();
        quote.width = width;
        quoteButton.setLayoutParams(quote);
        quoteButton.setOnClickListener(this);
        quoteIcon = layout.findViewById(R.id.q_t);
        imageButton = layout.findViewById(R.id.img);
        ViewGroup.LayoutParams image = imageButton.getLayoutParams();
        image.width = width;
        imageButton.setLayoutParams(image);
        imageButton.setOnClickListener(this);
        imageIcon = layout.findViewById(R.id.i_t);
        moreButton = layout.findViewById(R.id.more);
        ViewGroup.LayoutParams more = moreButton.getLayoutParams();
        more.width = width;
        moreButton.setLayoutParams(more);
        moreButton.setOnClickListener(this);
        initInnerMenu(layout);
    }

    /**
     * 初始化文字样式菜单
     *
     * @param layout body
     */
    private void initInnerMenu(final View layout) {
        fontStyle = layout.findViewById(R.id.inner);
        innerWidth = Utils.getScreenWidth() - width - Utils.dip2px(10);
        int buttonWidth = (innerWidth - Utils.dip2px(47)) / 4;
        ViewGroup.LayoutParams lp = fontStyle.getLayoutParams();
        lp.width = 0;
        fontStyle.setLayoutParams(lp);
        bold = layout.findViewById(R.id.bold);
        bold.setOnClickListener(this);
        ViewGroup.LayoutParams b = bold.getLayoutParams();
        b.width = buttonWidth;
        bold.setLayoutParams(b);
        italic = layout.findViewById(R.id.italic);
        italic.setOnClickListener(this);
        ViewGroup.LayoutParams it = italic.getLayoutParams();
        it.width = buttonWidth;
        italic.setLayoutParams(it);
        strikeThrough = layout.findViewById(R.id.strike);
        strikeThrough.setOnClickListener(this);
        // Wraps the strike label in a strikethrough span so the button previews its own effect;
        // setInnerStyle reapplies the span whenever it rebuilds the label.
        SpannableString spannableString = new SpannableString(strikeThrough.getText());
        spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strikeThrough.setText(spannableString);
        ViewGroup.LayoutParams s = strikeThrough.getLayoutParams();
        s.width = buttonWidth * 2;
        strikeThrough.setLayoutParams(s);
    }

    @Override
    public void onClick(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.close:
                dismissInnerMenu();
                break;
            case R.id.a:
                // Toggles the inner panel: x at 0 means closed, so open it; any other value,
                // including a half-finished animation, closes it.
                if (anim.getX() == 0) {
                    showInnerMenu();
                } else {
                    dismissInnerMenu();
                }
                break;
            case R.id.t:
                // Cycles the block type through the editor, then collapses the selection to its
                // start and greys the style button, since inline styles need a selected range.
                if (targetEditor != null && targetEditor.get() != null) {
                    targetEditor.get().changeFontStyle();
                    if (targetEditor != null && targetEditor.get() != null) {
                        targetEditor.get().setSelection(targetEditor.get().getSelectionStart());
                        enableA(false);
                    }
                }
                break;
            case R.id.gravity:
                if (targetEditor != null && targetEditor.get() != null) {
                    // The icon is chosen after changeGravity so it shows the new alignment; any
                    // gravity other than CENTER or RIGHT shows the default icon.
                    targetEditor.get().changeGravity();
                    switch (targetEditor.get().getTextGravity()) {
                        case Gravity.CENTER:
                            gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style_gravity_center));
                            break;
                        case Gravity.RIGHT:
                            gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style_gravity_right));
                            break;
                        default:
                            gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style_gravity));
                            break;
                    }
                }
                break;
            case R.id.paragraph:
                if (targetEditor != null && targetEditor.get() != null) {
                    // The list type cycles: state 1 becomes "ul", state 2 becomes "p", and
                    // anything else becomes "ol". The icon shows the new type, as in switchMenuText.
                    switch (targetEditor.get().isOlUl()) {
                        case 1:
                            targetEditor.get().changeFontStyle("ul");
                            paragraphIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_paragraph_ul));
                            break;
                        case 2:
                            targetEditor.get().changeFontStyle("p");
                            paragraphIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_paragraph));
                            break;
                        default:
                            targetEditor.get().changeFontStyle("ol");
                            paragraphIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_paragraph_ol));
                            break;
                    }
                    if (targetEditor != null && targetEditor.get() != null) {
                        targetEditor.get().setSelection(targetEditor.get().getSelectionStart());
                        enableA(false);
                    }
                }
                break;
            case R.id.quote:
                if (targetEditor != null && targetEditor.get() != null) {
                    targetEditor.get().changeFontStyle("blockquote");
                    if (targetEditor != null && targetEditor.get() != null) {
                        targetEditor.get().setSelection(targetEditor.get().getSelectionStart());
                        enableA(false);
                    }
                }
                break;
            case R.id.img:
                // Toggles the soft keyboard, then launches the image chooser 100 ms later; the
                // context must be an Activity for the cast, and 153 is the request code returned
                // to that Activity's result callback.
                KeyBoardUtil.toggleSoftInput();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChooseImageActivity.startActivity((Activity) getContext(), 153);
                    }
                }, 100);
                if (targetEditor != null && targetEditor.get() != null) {
                    targetEditor.get().setSelection(targetEditor.get().getSelectionStart());
                    enableA(false);
                }
                break;
            case R.id.more:
                //更多操作
                if (popupWindow != null) {
                    popupWindow.show();
                }
                if (targetEditor != null && targetEditor.get() != null) {
                    targetEditor.get().setSelection(targetEditor.get().getSelectionStart());
                    enableA(false);
                }
                break;
            case R.id.bold:
                if (targetEditor != null && targetEditor.get() != null) {
                    // Each inline style button passes its tag name to dismiss(), which applies it
                    // while keeping the current selection.
                    dismiss(targetEditor.get(), "b");
                }
                break;
            case R.id.italic:
                if (targetEditor != null && targetEditor.get() != null) {
                    dismiss(targetEditor.get(), "i");
                }
                break;
            case R.id.strike:
                if (targetEditor != null && targetEditor.get() != null) {
                    dismiss(targetEditor.get(), "strike");
                }
                break;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Applies an inline style to the editor's selection. Start and end are saved first because
     * moving focus off the toolbar and back to the editor can move the cursor; setSelection(start,
     * end) restores the range afterwards. The isChangeSelection guard keeps enableA(false) from
     * closing the inner panel during these focus changes.
     */
    private void dismiss(ModelEditText editor, String style) {
        if (editor == null) {
            return;
        }
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        isChangeSelection = true;
        targetEditor.get().changeTextStyle(style);
        clearChildFocus(styleButton);
        clearFocus();
        targetEditor.get().requestFocus();
        targetEditor.get().setSelection(start, end);
        isChangeSelection = false;
    }

    private void initAnim() {
        anim = new Anim();
    }

    /**
     * Animates the holder's x from its current value to innerWidth over 500 ms; listeners from the
     * previous opening animator are removed first so old animators no longer drive the panel
     * width.
     */
    private void showInnerMenu() {
        if (isAnimating) {
            return;
        }
        if (start != null) {
            start.removeAllListeners();
            start.removeAllUpdateListeners();
        }
        // ObjectAnimator sets "x" on the holder through its setX method; explicit start and end
        // values are passed, so the current width is taken from getX rather than read by the
        // animator.
        start = ObjectAnimator.ofFloat(anim, "x", anim.getX(), innerWidth).setDuration(500);
        start.addListener(this);
        start.addUpdateListener(this);
        start.setDuration(500);
        start.start();
    }

    /**
     * Mirror of showInnerMenu that animates x back to 0, narrowing the panel until it is hidden.
     */
    private void dismissInnerMenu() {
        if (isAnimating) {
            return;
        }
        if (stop != null) {
            stop.removeAllListeners();
            stop.removeAllUpdateListeners();
        }
        stop = ObjectAnimator.ofFloat(anim, "x", anim.getX(), 0).setDuration(500);
        stop.addListener(this);
        stop.addUpdateListener(this);
        stop.setDuration(500);
        stop.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        isAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        isAnimating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ViewGroup.LayoutParams lp = fontStyle.getLayoutParams();
        lp.width = (int) value;
        fontStyle.setLayoutParams(lp);
    }

    /**
     * 处理更多菜单中的条目点击
     *
     * @param key 条目对应的标签
     */
    void onMoreItemClick(final String key) {
        if (targetEditor == null || targetEditor.get() == null) {
            return;
        }
        switch (key) {
            case "a href=":
                if (hyperLink != null) {
                    // Remembers the cursor end before the dialog takes focus; insertUrl later
                    // inserts at this saved offset.
                    selection = targetEditor.get().getSelectionEnd();
                    hyperLink.show();
                }
                break;
            case "hr":
                targetEditor.get().changeFontStyle("hr");
                break;
            case "iframe":
                if (movie != null) {
                    selection = targetEditor.get().getSelectionEnd();
                    movie.show();
                }
                break;
            case "code":
                // Hides the keyboard, then inserts a pre element holding one empty code child
                // after the current block.
                KeyBoardUtil.hideSoft(targetEditor.get());
                HtmlNodeParam htmlNodeParam = new HtmlNodeParam();
                htmlNodeParam.setTag("pre");
                HtmlNodeParam params = new HtmlNodeParam();
                params.setTag("code");
                htmlNodeParam.addChild(params);
                targetEditor.get().insertCodeAfter(htmlNodeParam);
                break;
            default:
                break;
        }
    }

    /**
     * 插入超链接
     *
     * @param top    链接名称
     * @param bottom 地址
     */
    private void insertUrl(String top, String bottom) {
        if (TextUtils.isEmpty(bottom)) {
            return;
        }
        if (!bottom.startsWith("http") && !bottom.contains(":")) {
            bottom = "http://" + bottom;
        }
        if (hyperLink != null && hyperLink.isShowing()) {
            hyperLink.dismiss();
        }
        Pattern pattern = Pattern.compile("((http|https|zi)://)\\w+(\\.|\\w|/|\\?|\\=)+");
        Matcher matcher = pattern.matcher(bottom);
        if (!matcher.matches()) {
            ToastUtils.showShort("请检查网址是否有效");
            return;
        }
        if (targetEditor != null && targetEditor.get() != null) {
            // Builds the opening tag text with the address quoted; an empty link name falls back
            // to showing the address itself.
            String sb = "a href=" + "\"" + bottom + "\"";
            if (TextUtils.isEmpty(top)) {
                top = bottom;
            }
            targetEditor.get().insertTag(selection, sb, top);
        }
    }

    /**
     * 插入视频
     *
     * @param url 地址
     */
    private void insertMovie(String url) {
        HttpUtils.getInstance().post(new CheckMovieUrlRequest(ModelMenu.this, url));
    }

    /**
     * 向editor插入数据 成功
     *
     * @param response 返回值
     */
    private void onAddMovieSuccess(CheckMovieResponse response) {
        if (movie != null && movie.isShowing()) {
            movie.dismiss();
        }
        try {
            Parser parser = new Parser(response.data.iframe);
            Node[] nodes = parser.parse(null).toNodeArray();
            HtmlNodeParam nodeParams = new HtmlNodeParam(nodes[0]);
            nodeParams.endNode = nodes[1];
            if (targetEditor != null && targetEditor.get() != null) {
                targetEditor.get().insertMovieAfter(nodeParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向editor插入数据 失败
     *
     * @param msg 返回值
     */
    private void onAddMovieError(String msg) {
        ToastUtils.showShort(msg);
        if (movie != null && movie.isShowing()) {
            movie.dismiss();
        }
    }

    /**
     * 切换editor 同步菜单栏
     *
     * @param editor editor
     */
    public void switchMenuText(ModelEditText editor) {
        enableA(false);
        if (targetEditor == null || targetEditor.get() == null || editor != targetEditor.get()) {
            targetEditor = new WeakReference<>(editor);
        }
        if (editor != null) {
            String tag = editor.getTextTag();
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            if (tag.startsWith("figcaption") || tag.startsWith("code")) {
                typeButton.setEnabled(false);
                typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_gray));
                gravityButton.setEnabled(false);
                gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style_gravity_gray));
                quoteButton.setEnabled(false);
                quoteIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_quote_gray));
                paragraphButton.setEnabled(false);
                paragraphIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_paragraph_gray));
                imageButton.setEnabled(false);
                imageIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_img_gray));
            } else {
                typeButton.setEnabled(true);
                if (tag.startsWith("h2")) {
                    typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_h2));
                } else if (tag.startsWith("h3")) {
                    typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_h3));
                } else {
                    typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_p));
                }
                if (tag.startsWith("li")) {
                    gravityButton.setEnabled(false);
                    gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style_gravity_gray));
                } else {
                    gravityButton.setEnabled(true);
                    switch (editor.getTextGravity()) {
                        case Gravity.CENTER:
                            gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style_gravity_center));
                            break;
                        case Gravity.RIGHT:
                            gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style_gravity_right));
                            break;
                        default:
                            gravityIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style_gravity));
                            break;
                    }
                }
                paragraphButton.setEnabled(true);
                // Unlike onClick, this shows the current list state: 1 shows the ordered icon, 2
                // the unordered icon, anything else the plain paragraph icon.
                switch (editor.isOlUl()) {
                    case 1:
                        paragraphIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_paragraph_ol));
                        break;
                    case 2:
                        paragraphIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_paragraph_ul));
                        break;
                    default:
                        paragraphIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_paragraph));
                        break;
                }
                quoteButton.setEnabled(true);
                if (tag.startsWith("blockquote")) {
                    imageButton.setEnabled(false);
                    imageIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_img_gray));
                    quoteIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_quote_blue));
                } else {
                    imageButton.setEnabled(true);
                    imageIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_img));
                    quoteIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_type_quote));
                }
            }
        }
    }

    /**
     * Because switchMenuText always greys the style button first, passing true here always finds
     * it disabled, so enableA re-enables it and refreshes the inner panel labels for the new
     * cursor position.
     */
    public void setAEnabled(boolean enabled, ModelEditText e) {
        switchMenuText(e);
        enableA(enabled);
    }

    /**
     * 激活最左侧文字样式按钮 模块
     *
     * @param enabled 是否激活
     */
    public void enableA(boolean enabled) {
        if (enabled) {
            if (!styleButton.isEnabled()) {
                styleButton.setEnabled(enabled);
                styleIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style));
                setInnerStyle();
            }
        } else {
            if (anim.getX() != 0 && !isChangeSelection) {
                dismissInnerMenu();
            }
            if (styleButton.isEnabled()) {
                styleButton.setEnabled(enabled);
                styleIcon.setImageDrawable(getResources().getDrawable(R.drawable.svg_font_style_gray));
            }
        }
    }

    /**
     * Rebuilds all three labels plain, keeping strike's own strikethrough, then tints the one
     * label whose tag matches the style reported at the cursor start. The editor reports a single
     * style string, so at most one label is tinted; del, s and strike all highlight the strike
     * button.
     */
    private void setInnerStyle() {
        if (targetEditor == null || targetEditor.get() == null) {
            return;
        }
        String style = targetEditor.get().getSelectionStartStyle(targetEditor.get().getSelectionStart());
        SpannableString str = new SpannableString(strikeThrough.getText().toString());
        str.setSpan(new StrikethroughSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strikeThrough.setText(str);
        SpannableString bol = new SpannableString(bold.getText().toString());
        bold.setText(bol);
        SpannableString ita = new SpannableString(italic.getText().toString());
        italic.setText(ita);
        if (!TextUtils.isEmpty(style)) {
            switch (style) {
                case "del":
                case "s":
                case "strike":
                    SpannableString s = new SpannableString(strikeThrough.getText().toString());
                    s.setSpan(new ForegroundColorSpan(colorHalfBlue), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strikeThrough.setText(s);
                    break;
                case "b":
                    SpannableString b = new SpannableString(bold.getText().toString());
                    b.setSpan(new ForegroundColorSpan(colorHalfBlue), 0, b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bold.setText(b);
                    break;
                case "i":
                    SpannableString i = new SpannableString(italic.getText().toString());
                    i.setSpan(new ForegroundColorSpan(colorHalfBlue), 0, i.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    italic.setText(i);
                    break;
            }
        }
    }

    /**
     * 文本发生变化 通知字数统计
     *
     * @param event event
     */
    @Subscribe
    public void onEvent(TextChangedEvent event) {
        if (event == null) {
            return;
        }
        removeCallbacks(runnable);
        runnable.setParams(event.params);
        post(runnable);
    }

    /**
     * Only the first call creates the More popup; later calls update softInputHeight without
     * passing it to the existing popup.
     */
    public void setPopHeight(int height) {
        softInputHeight = height;
        if (popupWindow == null) {
            popupWindow = new FontMorePopupWindow(this, softInputHeight);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
        dismissInnerMenu();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Plain float holder used as the ObjectAnimator target; its x value mirrors the inner panel's
     * width.
     */
    private static class Anim {
        private float x;

        public void setX(float x) {
            this.x = x;
        }

        private float getX() {
            return x;
        }
    }

    //计算字数统计的任务
    private static class CalculateRunnable implements Runnable {
        private WeakReference<ModelMenu> w;
        private ArrayList<HtmlNodeParam> list;

        public CalculateRunnable(ModelMenu view) {
            w = new WeakReference<>(view);
        }

        public void setParams(ArrayList<HtmlNodeParam> list) {
            this.list = list;
        }

        @Override
        public void run() {
            if (w == null || w.get() == null) {
                return;
            }
            if (list == null || list.size() <= 0) {
                return;
            }
            int count = 0;
            // Sums each node's plain text length with newlines removed; nodes "ab\nc" and "" give
            // 3 + 0 = 3.
            for (int i = 0; i < list.size(); i++) {
                String t = list.get(i).getPlaintText();
                count += TextUtils.isEmpty(t) ? 0 : t.replaceAll("\n", "").length();
            }
            if (w.get().popupWindow != null) {
                w.get().popupWindow.setTextCount(count);
            }
        }
    }

    /**
     * Asks the server whether a video URL is supported. A transport error shows a fixed
     * unsupported-link message, while a server error code shows the response's own desc.
     */
    private static class CheckMovieUrlRequest extends BaseRequest<ModelMenu, CheckMovieResponse> {

        public CheckMovieUrlRequest(ModelMenu object, String url) {
            super(object);
            putParam("url", url);
        }

        @Override
        protected void onSuccess(CheckMovieResponse response) {
            getMainObject().onAddMovieSuccess(response);
        }

        @Override
        protected void onError(String msg) {
            getMainObject().onAddMovieError("暂不支持此视频连接");
        }

        @Override
        protected void onCodeError(CheckMovieResponse result) {
            getMainObject().onAddMovieError(result.desc);
        }

        @Override
        protected Class<CheckMovieResponse> getClazz() {
            return CheckMovieResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/v/getVideo";
        }
    }
}
