/*
 * Renders one figure node of a rich-text editor list as an image with an optional caption and a
 * floating menu for delete, replace and caption actions. setParam binds it to a Model, a node and
 * its list index, and init rebuilds every child view: it parses the img child tag into url, then
 * loads remote images through Glide or uploads a local file first and loads the returned address.
 * Results from the image chooser and crop screens arrive as EventBus events, and each handler acts
 * only when the model's add-image position equals this view's currentPosition. Structural edits
 * (insertNodeAfter, merge, changeStyle, delete) change Model.params and then notify the model's
 * adapter with ranged updates. When a bitmap arrives, GlideLis sizes the image view and rewrites
 * the img tag with the final address and a data-size pair.
 */
package com.calmevel.zilihj.model.editor.item;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.img.ChooseImageActivity;
import com.calmevel.zilihj.img.CropImgActivity;
import com.calmevel.zilihj.img.ImageBean;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.img.OnUploadImgListener;
import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.event.IsImOpenEvent;
import com.calmevel.zilihj.model.editor.event.OnImageEdited;
import com.calmevel.zilihj.model.editor.event.OnImageReplaceEvent;
import com.calmevel.zilihj.model.editor.params.CssParam;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;
import com.calmevel.zilihj.model.editor.params.ModelParams;
import com.calmevel.zilihj.model.editor.parser.CssParser;
import com.calmevel.zilihj.model.editor.parser.ParamParser;
import com.calmevel.zilihj.util.KeyBoardUtil;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.util.eventbus.EventBus;
import com.calmevel.zilihj.util.eventbus.Mode;
import com.calmevel.zilihj.util.eventbus.Subscription;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements ModelGroups, so the caption's ModelEditText and the Model can call back into it for
 * positions, focus requests and node insertion. It holds the Model only through a WeakReference.
 */
public class Figure extends RelativeLayout implements View.OnClickListener, ModelGroups {
    private ImageView imageView;
    private LinearLayout empty;
    private LinearLayout delete;
    private LinearLayout edit;
    private LinearLayout comment;
    private LinearLayout replace;
    /**
     * getModel returns null once the Model has been collected; of the methods here, only
     * getPreviousNode checks for that case.
     */
    private WeakReference<Model> modelRef;
    /**
     * Index of this figure's node in Model.params, fixed at bind time. The event listeners compare
     * it with the model's add-image position, and all insert offsets below are computed from it.
     */
    private int currentPosition;
    /**
     * Child list of the bound node, captured in init. The img and figcaption children are looked
     * up in it by tag prefix.
     */
    private List<HtmlNodeParam> childs;
    private HtmlNodeParam param;
    private ModelEditText textView;
    /**
     * Both fields are filled by initUrl through getUrl. url is later overwritten by an upload
     * success or a replacement, and originalUrl is the value handed to the crop screen.
     */
    public String originalUrl = "";
    public String url = "";
    /**
     * Set true by IsImOpenListener while the soft keyboard is open. Click handlers toggle the
     * keyboard and reset it to false before showing the menu or leaving the screen.
     */
    private boolean isImPoped;
    private WeakReference<IViewHolder> holderRef;
    private IsImOpenListener imListener;
    private OnImageEditedListener editListener;
    private OnImageReplaceListener replaceListener;
    private ImageView loading;
    /**
     * Stays "temp" until the edit button is clicked, which replaces it with the current time in
     * milliseconds before starting the crop screen.
     */
    private String picName = "temp";
    /**
     * Read once when the view is constructed and used as both the width and height override for
     * Glide requests.
     */
    private int screenWidth = Utils.getScreenWidth();
    public Figure(Context context) {
        this(context, null);
    }

    public Figure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Figure(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Figure(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public Model getModel() {
        return modelRef.get();
    }

    @Override
    public HtmlNodeParam getPreviousNode() {
        // Position 0 has no previous node, so null is returned there as well as when the model is
        // gone.
        if (getModel() == null || currentPosition == 0) {
            return null;
        } else {
            return getModel().params.get(currentPosition - 1);
        }
    }

    @Override
    public void requestChildFocus(int position, int start) {
        // Forwards the child's position and cursor offset along with this figure's own list index.
        getModel().requestChildViewFocus(currentPosition, position, start);
    }

    /**
     * With isEmpty true, only param is inserted right after this figure and focused. Otherwise an
     * empty p node is also inserted after it and that paragraph gets focus. Example:
     * currentPosition 3 with 6 items and isEmpty false gives 8 items, rows 4 and 5 inserted,
     * notifyItemRangeChanged(6, 2), and focus on row 5.
     */
    @Override
    public void insertNodeAfter(HtmlNodeParam param, boolean isEmpty) {
        modelRef.get().params.add(currentPosition + 1, param);
        if (isEmpty) {
            getModel().adapter.notifyItemInserted(currentPosition + 1);
            int listSize = getModel().params.size();
            // Rows after the insert have shifted index. Two or more such rows get a range change,
            // exactly one gets notifyItemChanged, and none gets nothing. Example: currentPosition
            // 2 and size 5 after the insert gives 4 < 5 but 5 < 5 false, so notifyItemChanged(4).
            if (currentPosition + 2 < listSize) {
                if (currentPosition + 2 + 1 < listSize) {
                    getModel().adapter.notifyItemRangeChanged(currentPosition + 2, listSize - (currentPosition + 2));
                } else {
                    getModel().adapter.notifyItemChanged(currentPosition + 2);
                }
            }
            modelRef.get().requestViewFocus(currentPosition + 1, 0);
        } else {
            HtmlNodeParam p = new HtmlNodeParam();
            p.setTag("p");
            modelRef.get().params.add(currentPosition + 2, p);
            getModel().adapter.notifyItemRangeInserted(currentPosition + 1, 2);
            int listSize = getModel().params.size();
            // Same rebinding rule as above, offset by one more because two rows were inserted.
            if (currentPosition + 3 < listSize) {
                if (currentPosition + 3 + 1 < listSize) {
                    getModel().adapter.notifyItemRangeChanged(currentPosition + 3, listSize - (currentPosition + 3));
                } else {
                    getModel().adapter.notifyItemChanged(currentPosition + 3);
                }
            }
            modelRef.get().requestViewFocus(currentPosition + 2, 0);
        }
    }

    @Override
    public void setParam(Model model, HtmlNodeParam param, int currentPosition) {
        modelRef = new WeakReference<>(model);
        this.currentPosition = currentPosition;
        this.param = param;
        init();
    }

    @Override
    public void setHolder(IViewHolder holder) {
        // Held weakly. getPosition prefers this holder's position while it is still reachable.
        holderRef = new WeakReference<>(holder);
    }

    /**
     * isHeader must be set and the placeholder built before init, because init and initDefaultImg
     * add empty for a header that has no image. The three-argument form never dereferences empty,
     * since isHeader stays false there.
     */
    public void setParam(Model model, HtmlNodeParam param, int currentPosition, boolean isHeader) {
        this.isHeader = isHeader;
        initEmpty();
        setParam(model, param, currentPosition);
    }

    /**
     * A header figure shows the add-cover placeholder when it has no image, asks the model to
     * scroll to top after its bitmap loads, and offers no caption button.
     */
    private boolean isHeader = false;

    /**
     * Rebuilds every child view on each bind. The first call registers three EventBus subscriptions
     * that hold this view only weakly.
     */
    private void init() {
        this.removeAllViews();
        // Cancels the previous bind's Glide request so a late bitmap from it does not land in the
        // rebuilt view.
        if (imageTarget != null) Glide.clear(imageTarget);
        initLoading();
        setMinimumHeight(Utils.dip2px(50f));
        // Reset so that the caption click can tell whether a figcaption view exists. initEditText
        // recreates it only when the node has a figcaption child.
        textView = null;
        if (imListener == null) {
            // Handlers read currentPosition and the model when an event arrives, so a rebind to a
            // new node needs no new registration.
            imListener = new IsImOpenListener(this, param);
            EventBus.getDefault().register(imListener);
            editListener = new OnImageEditedListener(this);
            EventBus.getDefault().register(editListener);
            replaceListener = new OnImageReplaceListener(this, param);
            EventBus.getDefault().register(replaceListener);
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        childs = param.getChilds();
        int imageIndex = -1;
        int editIndex = -1;
        // When several children match, the last one wins. Example: tags img, figcaption, img give
        // imageIndex 2 and editIndex 1.
        for (int i = 0; i < childs.size(); i++) {
            HtmlNodeParam node = childs.get(i);
            if (node.getTag().startsWith("img")) {
                imageIndex = i;
            } else if (node.getTag().startsWith("figcaption")) {
                editIndex = i;
            }
        }

        imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        // This id anchors the menu pills and the caption divider through BELOW rules, and onClick
        // dispatches on it.
        imageView.setId(R.id.user_head_img);
        imageView.setOnClickListener(this);
        imageView.setLayerType(View.LAYER_TYPE_NONE, null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP  );
        this.addView(imageView);
        //menu
        initMenu();
        //图片
        if (imageIndex != -1) {
            HtmlNodeParam child = childs.get(imageIndex);
            // Any other path is uploaded first and shown only after the upload returns an address.
            // A missing local file leaves the image empty.
            initUrl(child.getTag());
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http")) {
                    loadImg(url);
                } else {
                    File file = new File(url);
                    if (file.exists()) {
                        uploadImg(file.getAbsolutePath());
                    }
                }
            }
        } else {
            // initDefaultImg also detaches imageView through removeAllViews; onImageReplace
            // reattaches it when an image arrives.
            initDefaultImg();
        }
        //edittext
        initEditText(editIndex);
        //headitem里面的add 无图片的时候的view
        if (TextUtils.isEmpty(url) && isHeader && empty.getParent() == null) {
            // The parent check matters because adding a view that already has a parent throws
            // IllegalStateException.
            this.addView(empty);
        }
    }

    /**
     * A fresh 32dp spinner centred in this layout is created on every init but not attached; only
     * uploadImg attaches it.
     */
    private void initLoading() {
        loading = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = params.height = Utils.dip2px(32f);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading.setLayoutParams(params);
        loading.setImageResource(R.drawable.svg_loading_img);
    }

    private void removeLoading() {
        // uploadImg stores the running animator in the spinner's tag. Its listeners are removed
        // before end() so ending it triggers no callbacks, and then the spinner is detached.
        if (loading.getTag() != null) {
            ObjectAnimator tag = (ObjectAnimator) loading.getTag();
            tag.removeAllListeners();
            tag.end();
        }
        removeView(loading);
    }

    /**
     * Builds the pill buttons without attaching them; showMenu adds delete, comment and replace.
     * Delete and edit share the same right-aligned slot with a 15dp right margin.
     */
    private void initMenu() {
        int margin = Utils.dip2px(5f);
        // 14dp is converted to pixels and then to sp, because setTextSize takes scaled pixels.
        int fontSize = Utils.px2sp(Utils.dip2px(14f));
        int height = Utils.dip2px(25f);
        //menu1
        delete = new LinearLayout(getContext());
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        params2.addRule(RelativeLayout.BELOW, R.id.user_head_img);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The pill's top sits 30dp above the image's bottom edge and the pill is 25dp tall, so it
        // overlaps the image and ends 5dp above its bottom.
        params2.topMargin = -Utils.dip2px(30f);
        params2.rightMargin += Utils.dip2px(15f);
        delete.setLayoutParams(params2);
        delete.setPadding(margin, 0, margin, 0);
        delete.setGravity(Gravity.CENTER);
        delete.setBackgroundResource(R.drawable.shape_circle_corner_bg_gray);
        delete.setId(R.id.delete);
        //imageview
        AppCompatImageView imgD = new AppCompatImageView(getContext());
        imgD.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        imgD.setBackgroundDrawable(getResources().getDrawable(R.drawable.svg_icon_delete));
        delete.addView(imgD);
        delete.setOnClickListener(this);

        //comment添加注释
        comment = new LinearLayout(getContext());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        params1.addRule(RelativeLayout.BELOW, R.id.user_head_img);
        params1.leftMargin = Utils.dip2px(15f);
        params1.topMargin = -Utils.dip2px(30f);
        comment.setBackgroundResource(R.drawable.shape_circle_corner_bg_gray);
        comment.setLayoutParams(params1);
        comment.setPadding(0, 0, margin * 2, 0);
        comment.setId(R.id.comment);
        comment.setGravity(Gravity.CENTER);
        comment.setOrientation(LinearLayout.HORIZONTAL);
        AppCompatImageView imgC = new AppCompatImageView(getContext());
        imgC.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        imgC.setBackgroundDrawable(getResources().getDrawable(R.drawable.svg_icon_comment));
        comment.addView(imgC);
        AppCompatTextView hint = new AppCompatTextView(getContext());
        hint.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        String note = "注释";
        hint.setText(note);
        hint.setTextColor(getResources().getColor(R.color.color_272D2F));
        hint.setTextSize(fontSize);
        comment.addView(hint);
        comment.setOnClickListener(this);

        replace = new LinearLayout(getContext());
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        params4.addRule(RelativeLayout.BELOW, R.id.user_head_img);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.topMargin = -Utils.dip2px(30f);
        replace.setLayoutParams(params4);
        replace.setBackgroundResource(R.drawable.shape_circle_corner_bg_gray);
        replace.setId(R.id.replace);
        replace.setOnClickListener(this);
        replace.setOrientation(LinearLayout.HORIZONTAL);
        replace.setGravity(Gravity.CENTER);
        replace.setPadding(0, 0, margin * 2, 0);
        AppCompatImageView imgR = new AppCompatImageView(getContext());
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgR.setLayoutParams(params5);
        imgR.setBackgroundDrawable(getResources().getDrawable(R.drawable.svg_icon_replace));
        replace.addView(imgR);
        // This local variable shadows the replace field, which is why the label is added through
        // this.replace below.
        AppCompatTextView replace = new AppCompatTextView(getContext());
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        replace.setLayoutParams(params6);
        String replName = "替换";
        replace.setText(replName);
        replace.setTextColor(getResources().getColor(R.color.color_272D2F));
        replace.setTextSize(fontSize);
        this.replace.addView(replace);

        //编辑
        edit = new LinearLayout(getContext());
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        params3.addRule(RelativeLayout.BELOW, R.id.user_head_img);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.topMargin = -Utils.dip2px(30f);
        params3.rightMargin += Utils.dip2px(15f);
        edit.setId(R.id.edit);
        edit.setOnClickListener(this);
        edit.setBackgroundResource(R.drawable.shape_circle_corner_bg_gray);
        edit.setLayoutParams(params3);
        edit.setPadding(0, 0, margin * 2, 0);
        edit.setOrientation(LinearLayout.HORIZONTAL);
        edit.setGravity(Gravity.CENTER);
        AppCompatImageView imge = new AppCompatImageView(getContext());
        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imge.setLayoutParams(params7);
        imge.setBackgroundDrawable(getResources().getDrawable(R.drawable.svg_icon_comment));
        edit.addView(imge);
        AppCompatTextView editt = new AppCompatTextView(getContext());
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editt.setLayoutParams(params8);
        String textEdit = "编辑";
        editt.setText(textEdit);
        editt.setTextColor(getResources().getColor(R.color.color_272D2F));
        editt.setTextSize(fontSize);
        edit.addView(editt);
    }

    /**
     * An 80dp-high placeholder with 25dp top and side margins and a 10dp bottom margin. Clicking
     * it goes to the R.id.empty branch of onClick, which opens the image chooser with request code
     * 155.
     */
    private void initEmpty() {
        empty = new LinearLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(80f));
        int margin = Utils.dip2px(25f);
        params.topMargin = params.rightMargin = params.leftMargin = margin;
        params.bottomMargin = Utils.dip2px(10f);
        empty.setLayoutParams(params);
        empty.setBackgroundResource(R.drawable.shape_round_corner_bg_light_gray);
        empty.setOrientation(LinearLayout.HORIZONTAL);
        empty.setGravity(Gravity.CENTER);

        AppCompatImageView image = new AppCompatImageView(getContext());
        image.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        image.setBackgroundDrawable(getResources().getDrawable(R.drawable.svg_model_header_default));
        empty.addView(image);

        AppCompatTextView text = new AppCompatTextView(getContext());
        text.setTextColor(getResources().getColor(R.color.color_D0D3D9));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.leftMargin = Utils.dip2px(10f);
        text.setLayoutParams(params2);
        text.setText("添加封面");
        empty.addView(text);
        empty.setId(R.id.empty);
        empty.setOnClickListener(this);
    }

    private void initUrl(String str) {
        // Splits on spaces, and each token starting with url, src or data-original yields the text
        // between its first and last double quote; a later match overwrites an earlier one.
        // Example: img src="a/b.jpg" data-size="10,20" gives a/b.jpg. A tag without a space leaves
        // originalUrl unchanged.
        if(TextUtils.isEmpty(str)) return;
        if (str != null && str.contains(" ")) {
            String[] split = str.split(" ");
            for (int i = 0; i < split.length; i++) {
                String u = split[i];
                if (!u.equals("img")) {
                    if (u.startsWith("url")) {
                        if (u.indexOf("\"") != -1)
                            originalUrl = u.substring(u.indexOf("\"") + 1, u.lastIndexOf("\""));
                    } else if (u.startsWith("src")) {
                        if (u.indexOf("\"") != -1)
                            originalUrl = u.substring(u.indexOf("\"") + 1, u.lastIndexOf("\""));
                    } else if (u.startsWith("data-original")) {
                        if (u.indexOf("\"") != -1)
                            originalUrl = u.substring(u.indexOf("\"") + 1, u.lastIndexOf("\""));
                    }
                }
            }
        }
        // url takes the raw value first, and both fields are then normalised through getUrl, so
        // they end up equal.
        url = originalUrl;
        originalUrl = getUrl(url);
        url = getUrl(url);
    }

    /**
     * Returns null for empty input. Values starting with http, mnt, /mnt, storage or /storage pass
     * through unchanged. Any other value starting with / becomes an empty string, and the rest get
     * the body param's doMain plus a slash in front. Example: images/a.jpg becomes doMain +
     * "/images/a.jpg".
     */
    public String getUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        if (!url.startsWith("http") && !(url.startsWith("/mnt")) && !url.startsWith("mnt") && !url.startsWith("storage") && !url.startsWith("/storage")) {
            if(url.startsWith("/"))
                url = "";
                else
            url = ModelParams.getInstance().getBodyParam().doMain + "/" + url;
        }
        return url;
    }

    private void initEditText(int editIndex) {
        //edittext
        if (editIndex != -1) {
            TextView tv = new TextView(getContext());
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(0.5f));
            params4.addRule(RelativeLayout.BELOW, R.id.user_head_img);
            params4.topMargin = Utils.dip2px(5f);
            tv.setLayoutParams(params4);
            CssParam cssParam = (CssParam) CssParser.getInstance().getParams().get("figcaption");
            ParamParser.parseBorderTopBottom(tv, cssParam);
            tv.setId(R.id.fab);
            this.addView(tv);

            //editText
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textView = new ModelEditText(getContext());
            params3.addRule(RelativeLayout.BELOW, R.id.fab);
            textView.setLayoutParams(params3);
            HtmlNodeParam node = childs.get(editIndex);
            textView.setId(R.id.edit_text);
            textView.setBackgroundDrawable(null);
            // The caption edit text gets this Figure as its ModelGroups owner and the caption's
            // index within childs.
            textView.setParam(this, node, editIndex);
            textView.setGravity(Gravity.CENTER);
            this.addView(textView);

            TextView tv2 = new TextView(getContext());
            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(0.5f));
            params5.addRule(RelativeLayout.BELOW, R.id.edit_text);
            RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // The offset is paddingTop + topMargin - paddingBottom - bottomMargin of the caption.
            // For example, paddings of 8 and 8 with zero margins give 0, so the lower divider sits
            // flush under the caption.
            params5.topMargin = textView.getPaddingTop() + params6.topMargin - textView.getPaddingBottom() - params6.bottomMargin;
            tv2.setLayoutParams(params5);
            CssParam cssParam2 = (CssParam) CssParser.getInstance().getParams().get("figcaption");
            ParamParser.parseBorderTopBottom(tv2, cssParam2);
            this.addView(tv2);
        }
    }

    private void backToTop() {
        // Delegates to the model; it is called only from GlideLis when a header image has loaded.
        getModel().backToTop();
    }

    private void showMenu() {
        // An open keyboard is toggled closed first, so the menu is not covered. The parent checks
        // prevent adding a pill twice.
        if (isImPoped) {
            isImPoped = false;
            KeyBoardUtil.toggleSoftInput();
        }
        if (delete.getParent() == null) {
            this.addView(delete);
        }
        //首图图集无注释
        if (!param.getTag().startsWith("header")) {
            if (comment.getParent() == null) {
                this.addView(comment);
            }
        }
        if (replace.getParent() == null) {
            this.addView(replace);
        }
    }

    private void closeMenu() {
        // Every action branch in onClick calls this before it starts another screen or changes the
        // content.
        this.removeView(delete);
        this.removeView(edit);
        this.removeView(comment);
        this.removeView(replace);
    }

    @Override
    public void merge(HtmlNodeParam current, int paragraphePos) {
        HtmlNodeParam newParagraph = new HtmlNodeParam();
        newParagraph.setTag("p");
        newParagraph.getStyles().addAll(current.getStyles());
        param.getChilds().remove(paragraphePos);
        getModel().params.add(currentPosition + 1, newParagraph);
        getModel().adapter.notifyItemInserted(currentPosition + 1);
        int listSize = getModel().params.size();
        if (currentPosition + 2 < listSize) {
            if (currentPosition + 2 + 1 < listSize) {
                getModel().adapter.notifyItemRangeChanged(currentPosition + 2, listSize - (currentPosition + 2));
            } else {
                getModel().adapter.notifyItemChanged(currentPosition + 2);
            }
        }
        getModel().requestViewFocus(currentPosition + 1, 0);
    }

    @Override
    public void changeStyle(List<HtmlTextParam> styles, String tagStyle, int paragraphePos, int position) {
        // The hr branch leaves the caption child and styles untouched. It inserts an hr and an
        // empty p after the figure and focuses the p.
        if (tagStyle.startsWith("hr")) {
            //在当前位置之后插入一个hr标签和一个p标签
            HtmlNodeParam hr = new HtmlNodeParam();
            hr.setTag("hr");
            getModel().params.add(currentPosition + 1, hr);
            HtmlNodeParam p = new HtmlNodeParam();
            p.setTag("p");
            getModel().params.add(currentPosition + 2, p);
            getModel().adapter.notifyItemRangeInserted(currentPosition + 1, 2);
            int listSize = getModel().params.size();
            if (currentPosition + 3 < listSize) {
                if (currentPosition + 3 + 1 < listSize) {
                    getModel().adapter.notifyItemRangeChanged(currentPosition + 3, listSize - (currentPosition + 3));
                } else {
                    getModel().adapter.notifyItemChanged(currentPosition + 3);
                }
            }
            getModel().requestViewFocus(currentPosition + 2, 0);
        } else {
            // Other tags replace the caption child at paragraphePos with a new node after the
            // figure. Example with 6 items and currentPosition 3: listCount is 7, the node goes to
            // row 4, and 5 < 7 and 6 < 7 give notifyItemRangeChanged(5, 2).
            HtmlNodeParam node = new HtmlNodeParam();
            node.setTag(tagStyle);
            node.getStyles().addAll(styles);
            param.getChilds().remove(paragraphePos);
            // listCount is read before the insert and counts the node about to be inserted, so the
            // range checks below use the post-insert size.
            int listCount = getModel().params.size() + 1;
            switch (tagStyle) {
                case "ol":
                case "ul":
                    getModel().params.add(currentPosition + 1, node);
                    getModel().adapter.notifyItemInserted(currentPosition + 1);
                    if (currentPosition + 2 < listCount) {
                        if (currentPosition + 2 + 1 < listCount) {
                            getModel().adapter.notifyItemRangeChanged(currentPosition + 2, listCount - (currentPosition + 2));
                        } else {
                            getModel().adapter.notifyItemChanged(currentPosition + 2);
                        }
                    }
                    // For ol and ul, focus is left to the model's list conversion instead of
                    // requestViewFocus.
                    getModel().changeTextToOUL(tagStyle, currentPosition + 1, position);
                    break;
                default:
                    getModel().params.add(currentPosition + 1, node);
                    getModel().adapter.notifyItemInserted(currentPosition + 1);
                    if (currentPosition + 2 < listCount) {
                        if (currentPosition + 2 + 1 < listCount) {
                            getModel().adapter.notifyItemRangeChanged(currentPosition + 2, listCount - (currentPosition + 2));
                        } else {
                            getModel().adapter.notifyItemChanged(currentPosition + 2);
                        }
                    }
                    getModel().requestViewFocus(currentPosition + 1, position);
                    break;
            }
        }
    }

    @Override
    public void savePosition() {
        // Launch paths call this before starting the chooser or crop screen. The result events are
        // then matched by comparing the model's add-image position with currentPosition.
        getModel().savePosition(currentPosition);
    }

    @Override
    public int getPosition() {
        // Returns the holder's position while the holder is reachable, otherwise the bind-time
        // index.
        if (holderRef != null && holderRef.get() != null)
            return holderRef.get().getPosition();
        return currentPosition;
    }

    @Override
    public void addLineAfterAndRequestFocus() {
        // Unlike the other insert paths, this one refreshes the whole adapter instead of sending
        // ranged notifications.
        HtmlNodeParam htmlNodeParam = new HtmlNodeParam();
        htmlNodeParam.setTag("p");
        getModel().params.add(currentPosition + 1, htmlNodeParam);
        getModel().adapter.notifyDataSetChanged();
        getModel().requestViewFocus(currentPosition + 1, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_img:
                if (isImPoped) {
                    isImPoped = false;
                    KeyBoardUtil.toggleSoftInput();
                }
                // The flag only records whether an img child exists; it does not check that a url
                // was parsed. Without one, the click opens the image chooser with request code
                // 155; with one, it shows the menu.
                boolean isUrlNotEmpty = false;
                for (HtmlNodeParam pram : param.getChilds()) {
                    if (pram.getTag().startsWith("img")) {
                        isUrlNotEmpty = true;
                    }
                }
                if (param == null || param.getChilds().size() == 0 || !isUrlNotEmpty) {
                    closeMenu();
                    savePosition();
                    startActivity((Activity) getModel().getContext(), 155);
                } else {
                    showMenu();
                }
                break;
            case R.id.delete:
                getModel().setDataChanged(true);
                // A header figure stays in the list with its children cleared and the default
                // image shown. Any other figure is replaced by an empty paragraph.
                if (param.getTag().startsWith("header")) {
                    closeMenu();
                    param.getChilds().clear();
                    initDefaultImg();
                } else {
                    closeMenu();
                    delete();
                }
                break;
            case R.id.edit:
                closeMenu();
                this.savePosition();
                // picName, originalUrl and request code 154 go to the crop screen, while the
                // chooser paths use request code 155.
                picName = String.valueOf(System.currentTimeMillis());
                CropImgActivity.startActivity((Activity) getModel().getContext(), originalUrl, 154, picName);
                break;
            case R.id.empty:
                closeMenu();
                this.savePosition();
                if (isImPoped) {
                    KeyBoardUtil.toggleSoftInput();
                    isImPoped = false;
                }
                startActivity((Activity) getModel().getContext(), 155);
                break;
            case R.id.replace:
                closeMenu();
                this.savePosition();
                if (isImPoped) {
                    KeyBoardUtil.toggleSoftInput();
                    isImPoped = false;
                }
                ChooseImageActivity.startActivity((Activity) getContext(), 155);
                break;
            case R.id.comment:
                getModel().setDataChanged(true);
                closeMenu();
                // Without a caption, a figcaption node is appended and initEditText receives
                // childs.size() - 1. This relies on childs being the same list returned by
                // param.getChilds(). An existing caption gets focus with the cursor at its end.
                if (textView == null) {
                    HtmlNodeParam htmlNode = new HtmlNodeParam();
                    htmlNode.setTag("figcaption");
                    param.getChilds().add(htmlNode);
                    initEditText(childs.size() - 1);
                    textView.setText("");
                    textView.requestFocus();
                    textView.setSelection(0);
                } else {
                    textView.requestFocus();
                    textView.setSelection(textView.getText().length());
                }
                // SHOW_FORCED opens the keyboard for the caption even though no touch on the text
                // field requested it.
                InputMethodManager inputManager = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(textView, InputMethodManager.SHOW_FORCED);
                break;
        }
    }

    private void startActivity(Activity activity, int requestCode) {
        ChooseImageActivity.startActivity(activity, requestCode);
    }

    private void initDefaultImg() {
        // Detaches every child, including imageView and any menu pill, clears url and the bitmap,
        // and resets the image and this layout to wrap_content height. Only a header gets the
        // placeholder back.
        removeAllViews();
        url = "";
        imageView.setImageBitmap(null);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(params);
        if (TextUtils.isEmpty(url) && isHeader && empty.getParent() == null) {
            addView(empty);
        }
        params = getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }

    public void delete() {
        // Only remote urls are passed to ImageUtils.deleteImage. The figure's slot at getPosition
        // is then overwritten by an empty p node, so the list size is unchanged and only that row
        // is rebound and focused.
        if (!TextUtils.isEmpty(url) && url.startsWith("http"))
            ImageUtils.deleteImage(url, null);
        int position = getPosition();
        getModel().params.remove(position);
        HtmlNodeParam htmlNodeParam = new HtmlNodeParam();
        htmlNodeParam.setTag("p");
        getModel().params.add(position, htmlNodeParam);
        getModel().adapter.notifyItemChanged(position);
        getModel().requestViewFocus(position, 0);
    }

    /**
     * Keyboard-open events close the menu and set isImPoped, while close events clear it. The weak
     * reference lets the Figure be collected while still registered, and the handler then returns
     * without acting.
     */
    private static class IsImOpenListener extends Subscription<IsImOpenEvent> {

        private WeakReference<Figure> figureRef;

        public IsImOpenListener(Figure figure, HtmlNodeParam param) {
            super(Mode.standard);
            figureRef = new WeakReference<>(figure);
        }

        @Override
        public void handleMessage(IsImOpenEvent isImOpenEvent) {
            if (figureRef == null || figureRef.get() == null) return;
            if (isImOpenEvent.isOpen) {
                figureRef.get().closeMenu();
                figureRef.get().isImPoped = true;
            } else {
                figureRef.get().isImPoped = false;
            }
        }
    }

    private void afterImageEdited(ImageBean bean) {
        // Marks the model changed, then uploads the edited file if it exists on disk; a missing
        // file is ignored.
        getModel().setDataChanged(true);
        File file = new File(bean.path);
        if (file.exists()) {
            //截图成功的文件路径
            uploadImg(file.getAbsolutePath());
        }
    }

    /**
     * The spinner is added only when it is not already attached. It rotates 360 degrees every 2 s
     * until removeLoading runs from onResourceReady or on an upload error.
     */
    private void uploadImg(String path) {
        if (loading != null && loading.getParent() == null) {
            this.addView(loading);
            ObjectAnimator animator = ObjectAnimator.ofFloat(loading, "rotation", 0.0F, 360.0F).setDuration(2000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            loading.setTag(animator);
        }
        // Progress is ignored, and an error removes the spinner. On success the spinner stays
        // until the bitmap from loadImg is ready.
        ImageUtils.uploadImage(path, new OnUploadImgListener() {
            @Override
            public void onUploadProgress(long totalSize, long contentLength) {

            }

            @Override
            public void onUploadSuccess(String success) {
                // The uploaded address replaces the local path that the tag is rewritten with.
                url = success;
                loadImg(success);
            }

            @Override
            public void onUploadImgError(String error) {
                removeLoading();
            }
        });
    }

    /**
     * Every registered Figure receives each edit event, but only the one whose currentPosition
     * equals the model's add-image position handles it.
     */
    private static class OnImageEditedListener extends Subscription<OnImageEdited> {
        private WeakReference<Figure> figureRef;

        public OnImageEditedListener(Figure figure) {
            super(Mode.standard);
            figureRef = new WeakReference<>(figure);
        }

        @Override
        public void handleMessage(OnImageEdited event) {
            if (figureRef == null || figureRef.get() == null || figureRef.get().modelRef == null || figureRef.get().modelRef.get() == null)
                return;
            int position = figureRef.get().modelRef.get().getAddImagePosition();
            if (position == figureRef.get().currentPosition) {
                figureRef.get().afterImageEdited(event.bean);
            }
        }

    }

    private void onImageReplace(OnImageReplaceEvent event) {
        // imageView is reattached if initDefaultImg detached it. The bean's local path is
        // preferred over its url, and the header placeholder is removed once an image is on its
        // way.
        getModel().setDataChanged(true);
        if (imageView.getParent() == null) {
            this.addView(imageView);
        }
        String imgPath = TextUtils.isEmpty(event.imageBean.path) ? event.imageBean.url : event.imageBean.path;
        // Remote addresses are loaded directly; local files are uploaded first and ignored when
        // missing.
        if (imgPath.startsWith("http")) {
            url = imgPath;
            loadImg(imgPath);
        } else {
            File file = new File(imgPath);
            if (file.exists()) {
                uploadImg(file.getAbsolutePath());
            }
        }
        if (empty != null) {
            removeView(empty);
        }
    }

    private static class OnImageReplaceListener extends Subscription<OnImageReplaceEvent> {
        private WeakReference<Figure> figureRef;

        /**
         * Matches events to this figure by position, in the same way as OnImageEditedListener.
         */
        public OnImageReplaceListener(Figure figure, HtmlNodeParam param) {
            super(Mode.standard);
            figureRef = new WeakReference<>(figure);
        }

        @Override
        public void handleMessage(OnImageReplaceEvent event) {
            if (figureRef == null || figureRef.get() == null || figureRef.get().modelRef == null || figureRef.get().modelRef.get() == null)
                return;
            int position = figureRef.get().modelRef.get().getAddImagePosition();
            if (position == figureRef.get().currentPosition) {
                figureRef.get().onImageReplace(event);
            }
        }

    }

    /**
     * Kept so the next init can cancel an outstanding request through Glide.clear.
     */
    private GlideLis imageTarget;

    private void loadImg(String url) {
        // A new target is made per call. Using the application context keeps the request off the
        // activity's lifecycle, and the request is bounded to a square of the screen width on each
        // side.
        if (TextUtils.isEmpty(url)) return;
        imageTarget = new GlideLis(Figure.this, screenWidth, screenWidth);
        Glide.with(getContext().getApplicationContext())
                .load(Utils.getTempImgUrl(url))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(screenWidth, screenWidth)
                .into(imageTarget);
    }

    /**
     * Holds the Figure through a SoftReference and does nothing if it has been collected before
     * the bitmap arrives.
     */
    private static class GlideLis extends SimpleTarget<Bitmap> {
        private SoftReference<Figure> figureRef;

        public GlideLis(Figure figure, int width, int height) {
            super(width, height);
            figureRef = new SoftReference<>(figure);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (figureRef == null || figureRef.get() == null) return;
            Figure f = figureRef.get();
            f.removeLoading();
            // A node with no children gets an img child so there is a node to rewrite.
            if (f.param.getChilds() == null || f.param.getChilds().size() == 0) {
                HtmlNodeParam htmlCodeParams = new HtmlNodeParam();
                htmlCodeParams.setTag("img");
                f.param.addChild(htmlCodeParams);
            }
            // Urls already on the first host are kept. For any other, everything up to its last
            // com/images/ is replaced with the fixed image prefix.
            String url = f.url.startsWith("https://img.sample-host.example") ? f.url : f.url.replaceFirst("[\\w\\W]*com/images/", "https://img.sample-cdn.example/images/");
            for (HtmlNodeParam node : f.childs) {
                if (node.getTag().startsWith("img")) {
                    // The view takes the full screen width and a height that keeps the bitmap's
                    // ratio. Example: a 1000x500 bitmap on a 1080px screen gives a height of 540.
                    int w = resource.getWidth();
                    int h = resource.getHeight();
                    //调整图集大小
                    ViewGroup.LayoutParams params = f.imageView.getLayoutParams();
                    params.width = Utils.getScreenWidth();
                    params.height = params.width * h / w;
                    f.imageView.setLayoutParams(params);
                    f.imageView.setImageBitmap(resource);
                    if (f.isHeader) {
                        f.backToTop();
                    }
                    int newWidth = w;
                    int newHeight = h;
                    // Wider bitmaps are scaled to 2000 wide for data-size, with integer division.
                    // Example: 3000x1500 becomes 2000x1000.
                    if (w > 2000) {
                        newWidth = 2000;
                        newHeight = h * 2000 / w;
                    }
                    // The tag is rebuilt as img src="..." data-size="w,h", and initUrl then
                    // reparses it so that url and originalUrl hold the rewritten address.
                    node.setTag("img src=\"" + url + "\" data-size=\"" + newWidth +
                            "," + newHeight +
                            "\"");
                    //一定要有这一句，否则url拿不到地址
                    f.initUrl(node.getTag());
                    // Only the first img child is rewritten.
                    break;
                }
            }
        }
    }

    @Override
    public String getParamTag() {
        // The fixed tag name this view reports for its node, independent of the node's own tag.
        return "figure";
    }
}
