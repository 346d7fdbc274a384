/*
 * Binds one editable paragraph node of a rich-text document to an Android EditText and keeps the
 * two in step. setParam attaches the view to either a top-level Model or a ModelGroups container,
 * styles it from the CSS for the node's tag, renders the node's inline tags as spans and attaches
 * a fresh TextListener. The listener compares the cursor before and after each user edit to mirror
 * inserts and deletes into the node. It splits the node on Enter and then runs markdown shortcut
 * detection, which rewrites the node and asks the model's adapter to rebind. The changeSelf flag
 * is raised around every programmatic setText so those writes are not mirrored back.
 */
package com.calmevel.zilihj.model.editor.item;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.event.TextChangedEvent;
import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.ModelActivity;
import com.calmevel.zilihj.model.editor.component.DismissMenuWithFocus;
import com.calmevel.zilihj.model.editor.component.ShowMenuWithFocus;
import com.calmevel.zilihj.model.editor.params.CssParam;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;
import com.calmevel.zilihj.model.editor.params.ModelParams;
import com.calmevel.zilihj.model.editor.parser.CssParser;
import com.calmevel.zilihj.model.editor.parser.ParamParser;
import com.calmevel.zilihj.model.editor.util.PM;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class ModelEditText extends AppCompatEditText {
    /**
     * Only one of modelRef and groupsRef is assigned per setParam call, chosen by whether the
     * bound container is a Model; isGroupMember records which one applies.
     */
    private WeakReference<Model> modelRef;
    private WeakReference<ModelGroups> groupsRef;
    private CssParam cssParam;
    private HtmlNodeParam nodeParam;
    private boolean isGroupMember;
    /**
     * Index given at bind time; for top-level views most methods replace it with the holder's
     * current position when a holder is still reachable.
     */
    private int position;
    private WeakReference<IViewHolder> holderRef;
    /**
     * Rebuilt from the node's plain text on each initText call, then decorated by getSpan before
     * being set on the view.
     */
    private SpannableString spannable;
    /**
     * markDownDealed leaves its last successful matcher here, and the deal* helpers read its
     * groups, so they must run right after that match.
     */
    private Pattern pattern;
    private Matcher matcher;
    /**
     * While true, all three TextListener callbacks return early, so text written by initText or a
     * title rollback is not mirrored into nodeParam.
     */
    private boolean changeSelf = false;
    private ShowMenuWithFocus listener;
    private int colorBlue;
    /**
     * Set by changeGravity so that setGravity appends a class attribute to a tag that has none;
     * tags that already carry a class are rewritten whatever this flag holds.
     */
    private boolean isChangeByUser = false;
    /**
     * Raised by TextListener.reset, which has just called onSelectionChange itself, so the next
     * onSelectionChanged skips its own call and the menu is notified only once.
     */
    private boolean textChange;

    public ModelEditText(Context context) {
        super(context);
    }

    public ModelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHolder(IViewHolder holder) {
        this.holderRef = new WeakReference<>(holder);
    }

    /**
     * Called on every bind, so a recycled view may arrive with a different node and container. The
     * previous TextListener is kept in the view tag and is removed first, so the old watcher does
     * not fire on the new text. The new watcher is added only after initText has set the text.
     */
    public void setParam(Object group, HtmlNodeParam param, int position) {
        this.position = position;
        colorBlue = getResources().getColor(R.color.blue_0076FF);
        setBackgroundDrawable(null);
        if (getTag() != null && getTag() instanceof TextWatcher) {
            removeTextChangedListener((TextWatcher) getTag());
        }
        if (group instanceof Model) {
            this.modelRef = new WeakReference<>((Model) group);
            this.isGroupMember = false;
        } else {
            this.groupsRef = new WeakReference<>((ModelGroups) group);
            this.isGroupMember = true;
        }
        nodeParam = param;
        String tag;
        // Tags can carry attributes after a space, for example "p class=\"tc\"", so only the word
        // before the first space is used for the CSS lookup.
        tag = nodeParam.getTag();

        if (tag.contains(" ")) {
            tag = tag.substring(0, tag.indexOf(" "));
        }

        // A title keeps the activity's send action enabled only while its text is not blank after
        // trimming.
        if (tag.startsWith("h1") && getContext() instanceof ModelActivity) {
            ModelActivity activity = (ModelActivity) getContext();
            if (TextUtils.isEmpty(nodeParam.getPlaintText().trim())) {
                activity.setSendEnabled(false);
            } else {
                activity.setSendEnabled(true);
            }
        }

        // List items start from the li CSS and take font-size, font-family and line-height from
        // the ol CSS wherever the li entry leaves them unset.
        if (tag.equals("li")) { // 此时的params是子节点
            cssParam = new CssParam(CssParser.getInstance().getParams().get(tag));
            CssParam listCss = CssParser.getInstance().getParams().get("ol");
            if (cssParam.params.get("font-size") == null) {
                cssParam.params.put("font-size", listCss.params.get("font-size"));
            }
            if (cssParam.params.get("font-family") == null) {
                cssParam.params.put("font-family", listCss.params.get("font-family"));
            }
            if (cssParam.params.get("line-height") == null) {
                cssParam.params.put("line-height", listCss.params.get("line-height"));
            }
        } else {
            cssParam = CssParser.getInstance().getParams().get(tag);
        }
        // Styling runs only when a CSS entry exists for the tag and has at least one property.
        if (cssParam != null) {
            if (cssParam.params != null && cssParam.params.size() > 0) {
                initParams(tag);
            }
        }
        // Titles are single-line and use a focus listener that dismisses the menu. Other nodes get
        // a ShowMenuWithFocus, which is also kept in listener for selection callbacks. For group
        // members its model comes from the group.
        if (!TextUtils.isEmpty(tag) && tag.startsWith("h1")) {
            setSingleLine(true);
            setOnFocusChangeListener(new DismissMenuWithFocus(modelRef.get(), this));
            setHint(getResources().getString(R.string.title_hint));
        } else {
            setHint("");
            setSingleLine(false);
            setOnFocusChangeListener(listener = new ShowMenuWithFocus(modelRef != null && modelRef.get() != null ? modelRef.get() : groupsRef.get().getModel(), this));
        }
        initText();

        // Kept as the view tag so that the next setParam can find it and detach it.
        TextListener listener = new TextListener(this);
        addTextChangedListener(listener);
        setTag(listener);
    }

    private synchronized void initText() {
        changeSelf = true;
        // A null or empty plain text becomes "" so that setText receives no span-less null.
        String text = TextUtils.isEmpty(nodeParam.getPlaintText()) ? "" : nodeParam.getPlaintText();
        initHint();
        if (TextUtils.isEmpty(text)) {
            setText("");
        } else {
            spannable = new SpannableString(text);
            getSpan();
            setText(spannable);
        }
        changeSelf = false;

    }

    private void initHint() {
        // Shows the fixed hint only on the last item of a top-level model whose item two places
        // back... rather, whose previous item's tag starts with "line". Example: five params and
        // position 4 checks params[3]. Position 1 never looks at params[0], because the test needs
        // position - 1 > 0.
        int position = this.position;
        if (!isGroupMember && holderRef != null && holderRef.get() != null) {
            position = holderRef.get().getPosition();
        }

        int count = 0;
        HtmlNodeParam param = null;
        // Group members never show a hint; count stays 0, so the last-item test below cannot match
        // for them.
        if (isGroupMember) {
            setHint("");
        } else if (modelRef != null && modelRef.get() != null) {
            count = modelRef.get().params.size();
            if ((position - 1) > 0) {
                param = modelRef.get().params.get(position - 1);
            }
        }
        if (!nodeParam.getTag().startsWith("h1")) {
            setHint("");
            if (position == (count - 1) && !isGroupMember) {
                if (param != null && !TextUtils.isEmpty(param.getTag()) && param.getTag().startsWith("line")) {
                    setHint("请输入正文");
                }
            }
        }
    }

    /**
     * Walks the top-level style runs while tracking a character offset into the plain text.
     * Untagged runs with no children only advance the offset. Example: a plain "ab" then a bold
     * "cd" leaves the offset at 2, and the bold run is spanned over 2..4.
     */
    private void getSpan() {
        int point = 0;
        for (int i = 0; i < nodeParam.getStyles().size(); i++) {
            HtmlTextParam textParam = nodeParam.getStyles().get(i);
            if (textParam.getChilds().size() == 0 && TextUtils.isEmpty(textParam.getTag())) {
                point += textParam.plainTextLength();
            } else {
                point = getSpan(point, textParam);
            }
        }
    }

    /**
     * Recursive. A leaf applies its parent's tag over its own length and, for a link tag, adds
     * underline and blue. It returns the offset just past itself. A node with children applies its
     * own tag over its whole length, then threads the offset through each child in order.
     */
    private int getSpan(int point, HtmlTextParam textParam) {
        if (textParam.getChilds().size() == 0) {
            if (textParam.getParent() != null && !TextUtils.isEmpty(textParam.getParent().getTag())) {
                addFontSymbol(textParam.getParent().getTag(), point, textParam.plainTextLength());
            }
            if (TextUtils.isEmpty(textParam.getTag()) || textParam.getTag().startsWith("br")) {

            } else if (textParam.getTag().startsWith("a href=")) {
                // The link style is applied only when the tag contains a dotted host-like word,
                // optionally preceded by an http or https scheme.
                Matcher addressMatcher = Pattern.compile("((http|https)://)?\\w+(\\.\\w+)+").matcher(textParam.getTag());
                if (addressMatcher.find() && !TextUtils.isEmpty(addressMatcher.group())) {
                    UnderlineSpan span1 = new UnderlineSpan();
                    spannable.setSpan(span1, point, point + textParam.plainTextLength(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ForegroundColorSpan span3 = new ForegroundColorSpan(colorBlue);
                    spannable.setSpan(span3, point, point + textParam.plainTextLength(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Every leaf advances the offset by its length, including br and untagged leaves, so
            // later spans stay aligned with the text.
            return point + textParam.plainTextLength();
        }
        if (!TextUtils.isEmpty(textParam.getTag())) {
            addFontSymbol(textParam.getTag(), point, textParam.plainTextLength());
        }
        for (int i = 0; i < textParam.getChilds().size(); i++) {
            point = getSpan(point, textParam.getChilds().get(i));
        }
        return point;
    }

    /**
     * Maps a bare inline tag to one character style. Tags not listed here, such as br or tags
     * carrying attributes, add no span.
     */
    private void addFontSymbol(String tag, int p, int length) {
        CharacterStyle span = null;
        if (!TextUtils.isEmpty(tag)) {
            switch (tag) {
                case "br":
                    break;
                case "del":
                case "strike":
                case "s":
                    span = new StrikethroughSpan();
                    break;
                case "ins":
                case "u":
                    span = new UnderlineSpan();
                    break;
                case "b":
                    span = new StyleSpan(Typeface.BOLD);
                    break;
                case "i":
                    span = new StyleSpan(Typeface.ITALIC);
                    break;
            }
        }
        if (span != null)
            spannable.setSpan(span, p, p + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Body defaults are applied first, so that ParamParser can override them with the tag's own
     * CSS. Padding then depends on the tag family, and gravity is read from the tag's class last.
     */
    private void initParams(String tag) {
        initDefaultParams(tag);
        ParamParser.parse(this, cssParam);
        if (tag.startsWith("code")) {
            setPadding(PM.FIFTEEN, PM.FIFTEEN, PM.FIFTEEN, PM.FIFTEEN);
        } else if (tag.startsWith("blockquote")) {
            setPadding(PM.TEN, PM.TEN, PM.TEN, PM.FIVE);
        } else {
            setPadding(PM.THIRTY_FIVE, PM.FIVE, PM.THIRTY_FIVE, PM.FIVE);
        }
        parseBeforeAfter();
        initGravity();
    }

    private void parseBeforeAfter() {
        if (cssParam.makeBelieveParams != null && cssParam.makeBelieveParams.size() != 0) {
            return;
        }
    }

    @Override
    public void setGravity(int gravity) {
        synchronized (this) {
            super.setGravity(gravity);
            String align = "tl";
            switch (gravity) {
                case Gravity.CENTER:
                    align = "tc";
                    break;
                case Gravity.RIGHT:
                    align = "tr";
                    break;
            }
            if (nodeParam == null) {
                return;
            }
            String tag = nodeParam.getTag();
            if (tag.startsWith("li") || tag.startsWith("figcaption") || tag.startsWith("h1")) {
                return;
            }
            if (tag == null) {
                tag = "";
            }
            // An existing class token is replaced in place and the other tokens are kept. Example:
            // "p class=\"tc\"" with RIGHT becomes "p class=\"tr\"". A tag without a class gains
            // one only when the change came from changeGravity.
            if (tag.contains(" ")) {
                if (tag.contains("class")) {
                    String[] tags = tag.split(" ");
                    StringBuilder builder = new StringBuilder();
                    for (String itemTag : tags) {
                        if (itemTag.startsWith("class")) {
                            builder.append(" class=\"" + align + "\"");
                        } else {
                            builder.append(" " + itemTag);
                        }
                    }
                    nodeParam.setTag(builder.toString().trim());
                } else {
                    if (isChangeByUser) {
                        tag = tag + " class=\"" + align + "\"";
                        nodeParam.setTag(tag);
                    }
                }
            } else {
                // For a bare tag such as "p", a user change yields "p class=\"tc\"" and clears the
                // user flag. Gravity set from CSS leaves the bare tag as it is.
                if (isChangeByUser) {
                    if (!TextUtils.isEmpty(align)) {
                        tag = tag + " class=\"" + align + "\"";
                        nodeParam.setTag(tag);
                    }
                    isChangeByUser = false;
                }
            }
        }
    }

    public boolean isTitle() {
        return nodeParam.getTag().startsWith("h1");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private void initDefaultParams(String tag) {
        // Fills font family, text colour and background from the body defaults only where the
        // tag's CSS leaves them empty. A missing body font family falls back to the default
        // typeface.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (TextUtils.isEmpty(cssParam.params.get("font-family"))) {
            if (ModelParams.getInstance().getBodyParam().fontFamily != null
                    && ModelParams.getInstance().getBodyParam().fontFamily.size() > 0) {
                ParamParser.setFontFamily(this, ModelParams.getInstance().getBodyParam().fontFamily.get(0));
            } else {
                setTypeface(null);
            }
        }
        if (TextUtils.isEmpty(cssParam.params.get("color"))) {
            ParamParser.setTextColor(this, ModelParams.getInstance().getBodyParam().defaultBodyTextColor);
        }
        if (TextUtils.isEmpty(cssParam.params.get("background"))) {
            ParamParser.setBackGround(this, ModelParams.getInstance().getBodyParam().defaultBodyBgColor);
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Reads the quoted value of the tag's class token: "tc" centres, "tr" right-aligns, and
     * anything else, including a class with no quoted value, left-aligns. List items keep their
     * gravity untouched.
     */
    private void initGravity() {
        String tag = nodeParam.getTag();
        if (tag.startsWith("li")) {
            return;
        }
        if (tag.contains("class")) {
            for (String itemTag : tag.split(" ")) {
                if (itemTag.startsWith("class")) {
                    int start = itemTag.indexOf("\"");
                    int end = itemTag.lastIndexOf("\"");
                    if (start != -1 && end != -1 && start != end) {
                        String align = itemTag.substring(start + 1, end);
                        switch (align) {
                            case "tc":
                                setGravity(Gravity.CENTER);
                                break;
                            case "tr":
                                setGravity(Gravity.RIGHT);
                                break;
                            default:
                                setGravity(Gravity.LEFT);
                                break;
                        }
                    } else {
                        setGravity(Gravity.LEFT);
                    }
                }
            }
        } else {
            setGravity(Gravity.LEFT);
        }
    }

    /**
     * A static class with a weak reference, so that the watcher does not keep the view alive. It
     * snapshots the text and selection before each change and compares the selection afterwards to
     * work out what the user did.
     */
    private static class TextListener implements TextWatcher {
        private WeakReference<ModelEditText> editRef;
        private int beforeSelectionStart;
        private int beforeSelectionEnd;
        private int afterSelectionStart;
        private int aftereSelectionEnd;

        public TextListener(ModelEditText view) {
            editRef = new WeakReference<>(view);
        }

        private String beforeChangeText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (editRef == null || editRef.get() == null) {
                return;
            }
            if (editRef.get().changeSelf) {
                return;
            }
            // The full text before the change is kept so that an over-long title can be restored
            // to it.
            beforeChangeText = new String(s.toString());
            synchronized (this) {
                beforeSelectionStart = editRef.get().getSelectionStart();
                beforeSelectionEnd = editRef.get().getSelectionEnd();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editRef == null || editRef.get() == null) {
                return;
            }
            if (editRef.get().changeSelf) {
                return;
            }
            // Only edits that change the length mark the model dirty. A replacement of equal
            // length, such as typing over one selected character, returns here.
            if (beforeChangeText.length() != s.length()) {

            } else {
                return;
            }
            // Group members reach the model through their group; top-level views use their own
            // model.
            if (editRef.get().isGroupMember) {
                if (editRef.get().groupsRef != null) {
                    if (editRef.get().groupsRef.get() != null) {
                        if (editRef.get().groupsRef.get().getModel() != null) {
                            editRef.get().groupsRef.get().getModel().setDataChanged(true);
                        }
                    }
                }
            } else {
                if (editRef.get().modelRef != null && editRef.get().modelRef.get() != null) {
                    editRef.get().modelRef.get().setDataChanged(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editRef != null && editRef.get() != null) {
                if (editRef.get().changeSelf) {
                    return;
                }

                String newStr = s.toString();
                // For titles, send is enabled only while the text is non-empty. If
                // Utils.getStrLength of the new text exceeds 30, the previous text is restored
                // with the cursor at the end under changeSelf, the activity is told, and nothing
                // is mirrored into the node.
                if (editRef.get().nodeParam != null && editRef.get().nodeParam.getTag().startsWith("h1")) {
                    if (editRef.get().getContext() instanceof ModelActivity) {
                        ModelActivity activity = (ModelActivity) editRef.get().getContext();
                        if (TextUtils.isEmpty(s.toString())){
                            activity.setSendEnabled(false);
                        }else{
                            activity.setSendEnabled(true);
                        }
                        if (Utils.getStrLength(s.toString()) > 30) {
                            editRef.get().changeSelf = true;
                            editRef.get().setText(beforeChangeText);
                            editRef.get().setSelection(editRef.get().length());
                            editRef.get().changeSelf = false;
                            activity.onTitleOverLength();
                            return;
                        }
                    }
                }
                synchronized (this) {
                    afterSelectionStart = editRef.get().getSelectionStart();
                    aftereSelectionEnd = editRef.get().getSelectionEnd();
                    // A forward cursor move means text was inserted between the two cursor
                    // positions. For example, a cursor going from 3 to 4 means one character was
                    // inserted at index 3. A selection that the typing replaced is deleted first.
                    if (afterSelectionStart > beforeSelectionStart) {
                        // If the typing replaced a selection, the selected range is removed from
                        // the node before the new characters are recorded.
                        if (beforeSelectionEnd > beforeSelectionStart) {
                            editRef.get().nodeParam.delete(beforeSelectionStart, beforeSelectionEnd - beforeSelectionStart);
                        }
                        // Text after the new cursor; if the insertion was Enter, this tail becomes
                        // the content of the next paragraph.
                        String sub = newStr.substring(afterSelectionStart, newStr.length());
                        if ("\n".equals(newStr.substring(beforeSelectionStart, afterSelectionStart))) {
                            String tag = editRef.get().nodeParam.getTag();
                            // Group members and titles take this branch. Without a reachable group
                            // it returns, and nothing is mirrored.
                            if (editRef.get().isGroupMember || editRef.get().nodeParam.getTag().startsWith("h1")) {
                                if (editRef.get().groupsRef == null || editRef.get().groupsRef.get() == null) {
                                    return;
                                }
                                if (tag.startsWith("li")) {
                                    // In a list item, Enter in an otherwise empty item drops the
                                    // newline and asks the list to remove that item and leave the
                                    // list. Otherwise the list splits the item at the old cursor.
                                    if ("\n".equals(newStr)) {
                                        editRef.get().nodeParam.removeLastN();
                                        ((OlUl) editRef.get().groupsRef.get()).deleteLastAndNewLine(editRef.get().position);
                                    } else {
                                        ((OlUl) editRef.get().groupsRef.get()).newLine(editRef.get().position, beforeSelectionStart);
                                    }
                                    return;
                                } else if (tag.startsWith("figcaption")) {
                                    // A caption split keeps the caption up to the cursor and
                                    // inserts a new "p" holding the tail right after the whole
                                    // group, then focuses its start.
                                    editRef.get().nodeParam.delete(beforeSelectionStart, newStr.length());// 删除光标后面的内容
                                    HtmlNodeParam param = new HtmlNodeParam();
                                    param.setTag("p");
                                    HtmlTextParam textParam = new HtmlTextParam();
                                    textParam.setText(sub);
                                    param.addStyle(textParam);
                                    editRef.get().groupsRef.get().getModel().params.add(editRef.get().groupsRef.get().getPosition() + 1, param);
                                    editRef.get().groupsRef.get().getModel().adapter.notifyDataSetChanged();
                                    editRef.get().groupsRef.get().getModel().requestViewFocus(editRef.get().groupsRef.get().getPosition() + 1, 0);
                                    return;
                                } else {
                                    // For other group members, Enter at the very end that leaves
                                    // two trailing newlines drops the last one and adds a line
                                    // after the group. Any other newline falls through and is
                                    // mirrored as ordinary text.
                                    if (editRef.get().getSelectionStart() == newStr.length()) {
                                        if (newStr.endsWith("\n\n")) {
                                            editRef.get().nodeParam.removeLastN();
                                            editRef.get().groupsRef.get().addLineAfterAndRequestFocus();
                                            return;
                                        }
                                    }
                                }
                            } else {
                                // Enter in a top-level node splits it. Example: "hello|world"
                                // keeps "hello" here and inserts a new "p" containing "world" at
                                // position + 1, focused at offset 0. The whole list is rebound.
                                editRef.get().nodeParam.delete(beforeSelectionStart, newStr.length());// 删除光标后面的内容
                                HtmlNodeParam param = new HtmlNodeParam();
                                param.setTag("p");
                                HtmlTextParam textParam = new HtmlTextParam();
                                textParam.setText(sub);
                                param.addStyle(textParam);
                                int p = editRef.get().position;
                                if (editRef.get().holderRef != null && editRef.get().holderRef.get() != null) {
                                    p = editRef.get().holderRef.get().getPosition();
                                }
                                editRef.get().modelRef.get().params.add(p + 1, param);
                                editRef.get().modelRef.get().adapter.notifyDataSetChanged();
                                editRef.get().modelRef.get().requestViewFocus(p + 1, 0);
                                return;
                            }
                        }
                        // Mirrors the characters between the old and new cursor. Example: a cursor
                        // moving from 3 to 5 appends s[3..5) at offset 3.
                        editRef.get().nodeParam.append(beforeSelectionStart, s.toString().substring(beforeSelectionStart, afterSelectionStart));
                    } else if (afterSelectionStart < beforeSelectionStart) {
                        editRef.get().nodeParam.delete(afterSelectionStart, beforeSelectionEnd - afterSelectionStart);
                    } else if (beforeSelectionEnd > beforeSelectionStart) {
                        editRef.get().nodeParam.delete(beforeSelectionStart, beforeSelectionEnd - beforeSelectionStart);
                    }
                    // Runs only after the node matches the view's text, because shortcuts edit the
                    // node by offsets taken from that text.
                    editRef.get().markDownDealed(s);
                    LogUtil.e(s.length() + "-------" + s.toString());
                    LogUtil.e(editRef.get().nodeParam.getPlaintText().length() + "=======" + editRef.get().nodeParam.getText());
                    reset();
                    try {
                        // Publishes the whole param list of the owning model. Any exception while
                        // building or posting the event is printed and swallowed, so a failure
                        // here does not abort the edit.
                        EventBus.getDefault().post(new TextChangedEvent(editRef.get().isGroupMember ? editRef.get().groupsRef.get().getModel().params : editRef.get().modelRef.get().params));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // TextView applies line spacing only when the values differ, so setting it to
                    // the defaults and back forces a relayout with the same spacing.
                    float addSpace = editRef.get().getLineSpacingExtra();
                    float mult = editRef.get().getLineSpacingMultiplier();
                    editRef.get().setLineSpacing(0, 1);
                    editRef.get().setLineSpacing(addSpace, mult);
                }

            }
        }

        /**
         * Clears the selection snapshot for the next edit. textChange is raised before
         * onSelectionChange is called, so the selection callback that follows does not repeat the
         * notification.
         */
        void reset() {
            if (editRef.get().listener != null) {
                editRef.get().textChange = true;
                editRef.get().listener.onSelectionChange();
            }
            beforeSelectionStart = 0;
            beforeSelectionEnd = 0;
            afterSelectionStart = 0;
            aftereSelectionEnd = 0;
        }



    }

    private void dealTextStyle() {
        // Group 1 is the whole "#... " prefix and group 2 is the run of hashes. The prefix is
        // removed from the node. One or two hashes choose h2, three to six choose h3, and more
        // only rebind. Example: "## Intro" loses "## " and becomes h2.
        String group = matcher.group(1);
        String number = matcher.group(2);
        nodeParam.delete(0, group.length());
        String tag = "h3";
        switch (number.length()) {
            case 1:
            case 2:
                tag = "h2";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                tag = "h3";
                break;
            default:
                notifyChanged(0);
                return;
        }
        // If the node already has the chosen heading, the view is only rebound so that it drops
        // the removed prefix.
        if (nodeParam.getTag().startsWith(tag)) {
            notifyChanged(0);
            return;
        }
        changeFontStyle(tag);
    }

    private void dealSymbol(String tag) {
        // Removes the whole matched marker, such as "> " or "1. ", from the start of the node,
        // then converts the node to the block tag.
        String group = matcher.group();
        nodeParam.delete(0, group.length());
        changeFontStyle(tag);
    }

    private int selectionStart;

    /**
     * Rebinds the item so that it redraws from the node, then focuses it at the given offset.
     * Group members rebind their group's item and focus this child inside it.
     */
    private void notifyChanged(int cursor) {
        int position = this.position;
        if (!isGroupMember && holderRef != null && holderRef.get() != null) {
            position = holderRef.get().getPosition();
        }
        if (modelRef != null && modelRef.get() != null) {
            modelRef.get().adapter.notifyItemChanged(position);
            modelRef.get().requestViewFocus(position, cursor);
        } else if (groupsRef != null && groupsRef.get() != null) {
            int group = groupsRef.get().getPosition();
            Model model1 = groupsRef.get().getModel();
            if (model1 == null) {
                return;
            }
            model1.adapter.notifyItemChanged(group);
            model1.requestChildViewFocus(group, position, cursor);
        }
    }


    private void dealDelSymbol() {
        // The match covers both delimiters and the trailing space; group 4 is the inner text.
        // Example: "~~x~~ " at offset 0 is replaced by "x" tagged del. The cursor then goes to 0.
        String group = matcher.group();
        String text = matcher.group(4);
        int groupIndex = matcher.start();
        nodeParam.changeTextStyle(groupIndex, group.length(), "del", text);
        selectionStart = 0;
        notifyChanged(selectionStart);
    }

    private void dealBoldOrISymbol(boolean bold) {
        // Group 1 is the whole starred run, group 2 its leading stars and group 3 the inner text.
        // One star gives i, two give b, and three or more give "bi". Example: "a **x**" replaces
        // the five characters from offset 2 with "x" tagged b.
        String group = matcher.group(1);
        String symbol = matcher.group(2);
        String text = matcher.group(3);
        int groupIndex = matcher.start(1);
        int symbolLength = group.length();
        switch (symbol.length()) {
            case 0:
                break;
            case 1:
                nodeParam.changeTextStyle(groupIndex, symbolLength, "i", text);
                break;
            case 2:
                nodeParam.changeTextStyle(groupIndex, symbolLength, "b", text);
                break;
            default:
                nodeParam.changeTextStyle(groupIndex, symbolLength, "bi", text);
                break;
        }
        selectionStart = 0;
        notifyChanged(selectionStart);
    }

    private void markDownDealed(CharSequence s) {
        // Titles, figure captions and code blocks are never converted. Patterns are tried in order
        // and only the first match is handled. Block prefixes need their trailing space, so they
        // fire when that space is typed. Star runs count only at the very end of the text.
        if (nodeParam.getTag().startsWith("h1")
                || nodeParam.getTag().startsWith("figcaption")
                || nodeParam.getTag().startsWith("code")) {
            return;
        }
        String newStr = s.toString();
        pattern = Pattern.compile("^(([#]+) )");
        matcher = pattern.matcher(newStr);
        if (matcher.find()) {//#
            dealTextStyle();
            return;
        }
        pattern = Pattern.compile("^> ");
        matcher = pattern.matcher(newStr);
        if (matcher.find()) {//>
            dealSymbol("blockquote");
            return;
        }
        pattern = Pattern.compile("^[\\+\\-\\*] ");
        matcher = pattern.matcher(newStr);
        if (matcher.find()) {//+ - *
            dealSymbol("ul");
            return;
        }
        pattern = Pattern.compile("^[\\*\\-_]{3} ");
        matcher = pattern.matcher(newStr);
        if (matcher.find()) { // ---
            dealSymbol("hr");
            return;
        }
        pattern = Pattern.compile("^\\d+\\. ");
        matcher = pattern.matcher(newStr);
        if (matcher.find()) {//1. 2. 3.
            dealSymbol("ol");
            return;
        }
        // The entire text is a single starred run, such as "*word*".
        pattern = Pattern.compile("^((\\*+)([^\\*]+)\\2)$");
        matcher = pattern.matcher(newStr);
        if (matcher.find()) {// *斜体* **加粗** ***加粗斜体*** ...类似
            dealBoldOrISymbol(true);
            return;
        }
        // A starred run ends the text and follows a non-star character; group indices shift
        // because of that leading character.
        pattern = Pattern.compile("[^\\*]((\\*+)([^\\*]+)\\2)$");
        matcher = pattern.matcher(newStr);
        if (matcher.find()) {//*斜文本* **加粗** ***加粗斜体*** ..类似
            dealBoldOrISymbol(false);
            return;
        }
        // Struck text between matching "~~" or "||" delimiters, converted once a space is typed
        // after the closing pair.
        pattern = Pattern.compile("((\\|\\|)|(~~))([\\w\\W]*)\\1 ");
        matcher = pattern.matcher(newStr);
        if (matcher.find()) {// ~~删除线~~ 或 ||删除线||
            dealDelSymbol();
            return;
        }
        pattern = Pattern.compile("\\[([\\w\\W]*)\\]\\( *((http(s)?://)?[^\\r\\n]*) *\\)");
        matcher = pattern.matcher(newStr);
        // "[text](address)" becomes text tagged with an a href holding the address. It is
        // converted only once the cursor is at or past the end of the match, so editing inside it
        // does not trigger. The view redraws through initText rather than a rebind.
        if (matcher.find()) {// [111](address) 超链接
            String group = matcher.group();
            int groupIndex = matcher.start();
            if (getSelectionStart() < group.length() + groupIndex) {
                return;
            }
            String text = matcher.group(1);
            String address = matcher.group(2);
            String tag = "a href=\"" + address + "\"";
            nodeParam.changeTextStyle(groupIndex, group.length(), tag, text);
            initText();
            return;
        }
        pattern = Pattern.compile("<(([\\w*])@([^\\r\\n]*))>");
        matcher = pattern.matcher(newStr);
        if (matcher.find()) {//<a@b.c>
            String group = matcher.group();
            int groupIndex = matcher.start();
            if (getSelectionStart() < group.length() + groupIndex) {
                return;
            }
            String text = matcher.group(2);
            String address = matcher.group(1);

            String tag = "a href=\"" + address + "\"";
            nodeParam.changeTextStyle(groupIndex, group.length(), tag, text);
            initText();
            return;
        }
        pattern = Pattern.compile("<((http(s)?://)?([^\\r\\n]*))> ");
        matcher = pattern.matcher(newStr);
        // Needs a trailing space after ">". The shown text is group 4, the address without any
        // scheme, while the href keeps the scheme.
        if (matcher.find()) {// <address> 超链接
            String group = matcher.group();
            int groupIndex = matcher.start();
            if (getSelectionStart() < group.length() + groupIndex) {
                return;
            }
            String text = matcher.group(4);
            String address = matcher.group(1);

            String tag = "a href=\"" + address + "\"";
            nodeParam.changeTextStyle(groupIndex, group.length(), tag, text);
            initText();
            return;
        }
    }

    /**
     * Group members hand the style change to their group. Top-level nodes that already have the
     * tag are left alone. hr inserts a rule and an empty "p" after this node. Example: position 4
     * inserts at 5 and 6, and with 10 params, items 7..9 are refreshed. ol and ul are delegated to
     * the model; any other tag replaces the node tag.
     */
    public void changeFontStyle(String tag) {
        int position = this.position;
        if (!isGroupMember && holderRef != null && holderRef.get() != null) {
            position = holderRef.get().getPosition();
        }
        if (isGroupMember) {
            groupsRef.get().changeStyle(nodeParam.getStyles(), tag, position, getSelectionStart());
        } else {
            if (nodeParam.getTag().startsWith(tag)) {
                return;
            }
            if (tag.startsWith("hr")) {
                HtmlNodeParam param = new HtmlNodeParam();
                param.setTag("hr");
                modelRef.get().params.add(position + 1, param);
                param = new HtmlNodeParam();
                param.setTag("p");
                modelRef.get().params.add(position + 2, param);
                modelRef.get().adapter.notifyItemRangeInserted(position + 1, 2);
                int end = modelRef.get().params.size();
                if (position + 3 < end) {
                    if (position + 3 + 1 < end) {
                        modelRef.get().adapter.notifyItemRangeChanged(position + 3, end - (position + 3));
                    } else {
                        modelRef.get().adapter.notifyItemChanged(position + 3);
                    }
                }
                modelRef.get().requestViewFocus(position, 0);
            } else if (tag.startsWith("ol") || tag.startsWith("ul")) {
                modelRef.get().changeTextToOUL(tag, position, getSelectionStart());
            } else {
                nodeParam.setTag(tag);
                modelRef.get().adapter.notifyItemChanged(position);
                modelRef.get().requestViewFocus(position, getSelectionStart());
            }
        }

    }

    public void insertTag(int start, String tag, String content) {
        int position = this.position;
        if (!isGroupMember && holderRef != null && holderRef.get() != null) {
            position = holderRef.get().getPosition();
        }

        // Inserts content carrying the tag at start without replacing anything, then rebinds and
        // puts the cursor just after the inserted content.
        nodeParam.changeTextStyle(start, 0, tag, content);
        if (isGroupMember) {
            groupsRef.get().getModel().adapter.notifyItemChanged(groupsRef.get().getPosition());
            groupsRef.get().getModel().requestChildViewFocus(groupsRef.get().getPosition(), position, start + content.length());
        } else {
            modelRef.get().adapter.notifyItemChanged(position);
            modelRef.get().requestViewFocus(position, start + content.length());
        }

    }

    public void changeTextStyle(String style) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // Needs a non-empty forward selection; otherwise nothing changes.
        if (start == -1 || end == -1 || start >= end) {
            return;
        }
        switch (style) {
            case "b":
                nodeParam.changeTextStyle(start, end - start, "b", getText().subSequence(start, end).toString());
                break;
            case "strike":
                nodeParam.changeTextStyle(start, end - start, "strike", getText().subSequence(start, end).toString());
                break;
            case "i":
                nodeParam.changeTextStyle(start, end - start, "i", getText().subSequence(start, end).toString());
                break;
        }
        // Styles other than b, strike and i change nothing, but the text is still rebuilt from the
        // node.
        initText();

    }

    public void changeFontStyle() {
        // Cycles the paragraph style p → h2 → h3 → p, replacing only the first occurrence so any
        // attributes are kept. li, blockquote and code are turned into p through
        // changeFontStyle(tag). Other tags are set back unchanged and the item is only rebound.
        String tag = nodeParam.getTag();
        if (tag.startsWith("h2")) {
            tag = tag.replaceFirst("h2", "h3");
        } else if (tag.startsWith("h3")) {
            tag = tag.replaceFirst("h3", "p");
        } else if (tag.startsWith("p")) {
            tag = tag.replaceFirst("p", "h2");
        } else if (tag.startsWith("li") || tag.startsWith("blockquote") || tag.startsWith("code")) {
            changeFontStyle("p");
            return;
        }
        nodeParam.setTag(tag);
        selectionStart = getSelectionStart();
        notifyChanged(selectionStart);
    }

    public void changeGravity() {
        if (nodeParam == null) return;
        // Advances the alignment one step: no class or "tl" goes to centre, "tc" to right and "tr"
        // to left. setGravity then writes the new class into the tag because isChangeByUser is
        // set.
        isChangeByUser = true;
        int gravity = Gravity.CENTER;
        String tag = nodeParam.getTag();
        if (!TextUtils.isEmpty(nodeParam.getTag()) && tag.indexOf("class") != -1) {
            if (tag.indexOf("tr") != -1) {
                gravity = Gravity.LEFT;
            } else if (tag.indexOf("tc") != -1) {
                gravity = Gravity.RIGHT;
            }
        }
        setGravity(gravity);

    }

    public int getTextGravity() {
        // Returns 0 when nothing is bound. Otherwise it decodes the class code the way
        // changeGravity reads it, with left as the default.
        if (nodeParam == null) return 0;
        int gravity = Gravity.LEFT;
        String tag = nodeParam.getTag();
        if (!TextUtils.isEmpty(nodeParam.getTag()) && tag.indexOf("class") != -1) {
            if (tag.indexOf("tr") != -1) {
                gravity = Gravity.RIGHT;
            } else if (tag.indexOf("tc") != -1) {
                gravity = Gravity.CENTER;
            }
        }
        return gravity;
    }

    public void savePosition() {
        // Group members delegate to their group; top-level views pass their current index to the
        // model.
        if (isGroupMember) {
            groupsRef.get().savePosition();
        } else {
            int position = this.position;
            if (!isGroupMember && holderRef != null && holderRef.get() != null) {
                position = holderRef.get().getPosition();
            }
            modelRef.get().savePosition(position);
        }
    }

    /**
     * @return 1 为有序列表，2 为无序列表，否则 0
     */
    public int isOlUl() {
        // Only a list item inside a group can report a list kind, and the kind comes from the
        // group's tag, not the item's.
        if (isGroupMember && this.nodeParam.getTag().startsWith("li")) {
            if (groupsRef != null && groupsRef.get() != null) {
                String tag = groupsRef.get().getParamTag();
                if (!TextUtils.isEmpty(tag)) {
                    if (tag.startsWith("ol")) {
                        return 1;
                    }
                    if (tag.startsWith("ul")) {
                        return 2;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // After an edit, reset has already notified the menu, so this one callback is skipped.
        // Otherwise the menu is notified unless the view is writing its own text.
        if (textChange) {
            textChange = false;
        } else {
            if (!changeSelf && listener != null) {

                listener.onSelectionChange();
            }
        }
        // While focused, the owning model gets disableA for a caret or a missing selection and
        // enableA for a non-empty selection.
        if(hasFocus()) {
            Model model = null;
            if (isGroupMember) {
                if (groupsRef == null) {
                    return;
                }
                model = groupsRef.get().getModel();
            } else {
                if (modelRef == null) {
                    return;
                }
                model = modelRef.get();

            }
            if (model == null) {
                return;
            }
            if (selStart == -1 || selEnd == -1 || selStart == selEnd) {
                model.disableA(this);
            } else {
                model.enableA(this);
            }
        }
    }

    public void insertMovieAfter(HtmlNodeParam param) {
        // Group members let the group insert the node. At top level the node and an empty "p" go
        // in after this item, later items are refreshed, and the new "p" gets focus.
        if (isGroupMember) {
            if (groupsRef != null && groupsRef.get() != null) {
                groupsRef.get().insertNodeAfter(param, false);
            }
        } else {
            int position = this.position;
            if (!isGroupMember && holderRef != null && holderRef.get() != null) {
                position = holderRef.get().getPosition();
            }
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().params.add(position + 1, param);
                param = new HtmlNodeParam();
                param.setTag("p");
                modelRef.get().params.add(position + 2, param);
                modelRef.get().adapter.notifyItemRangeInserted(position + 1, 2);
                int end = modelRef.get().params.size();
                if (position + 3 < end) {
                    if (position + 3 + 1 < end) {
                        modelRef.get().adapter.notifyItemRangeChanged(position + 3, end - (position + 3));
                    } else {
                        modelRef.get().adapter.notifyItemChanged(position + 3);
                    }
                }
                modelRef.get().requestViewFocus(position + 2, 0);
            }
        }
    }

    public String getTextTag() {
        if (nodeParam == null) {
            return "";
        }
        return nodeParam.getTag();
    }

    public void insertCodeAfter(HtmlNodeParam param) {
        // Like insertMovieAfter, but no empty paragraph is added: only the given node is inserted
        // at position + 1 and it takes the focus.
        if (isGroupMember) {
            if (groupsRef != null && groupsRef.get() != null) {
                groupsRef.get().insertNodeAfter(param, true);
            }
        } else {
            int position = this.position;
            if (!isGroupMember && holderRef != null && holderRef.get() != null) {
                position = holderRef.get().getPosition();
            }
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().params.add(position + 1, param);
                modelRef.get().adapter.notifyItemInserted(position + 1);
                int end = modelRef.get().params.size();
                if (position + 2 < end) {
                    if (position + 2 + 1 < end) {
                        modelRef.get().adapter.notifyItemRangeChanged(position + 2, end - (position + 2));
                    } else {
                        modelRef.get().adapter.notifyItemChanged(position + 2);
                    }
                }
                modelRef.get().requestViewFocus(position + 1, 0);
            }
        }
    }

    /**
     * Returns "" when no node is bound; otherwise the node reports the style at that offset.
     */
    public String getSelectionStartStyle(int start) {
        if (nodeParam == null) {
            return "";
        }
        return nodeParam.getSelectionStartStyle(start);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (getSelectionStart() == 0 && getSelectionEnd() == 0) {
                    if (isGroupMember) {
                        if (groupsRef == null || groupsRef.get() == null) {
                            break;
                        }
                        groupsRef.get().merge(nodeParam, position);
                    } else {
                        if (modelRef == null || modelRef.get() == null) {
                            break;
                        }
                        int position = this.position;
                        if (!isGroupMember && this.holderRef != null && this.holderRef.get() != null) {
                            position = this.holderRef.get().getPosition();
                        }

                        modelRef.get().merge(nodeParam == null ? null : nodeParam.getStyles(), position);
                    }
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
