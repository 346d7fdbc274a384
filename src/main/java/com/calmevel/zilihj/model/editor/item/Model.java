/*
 * Hosts a rich-text editor as a RelativeLayout: a RecyclerView shows one row per HtmlNodeParam in
 * params, and a ModelMenu toolbar appears while the soft keyboard is up. setContent parses a
 * stored or built-in stylesheet into body styling right away. It then uses a posted runnable to
 * parse the HTML into params, add a header, separator or trailing paragraph where needed, and bind
 * a new ModelAdapter. Editing calls such as merge, changeTextToOUL and onImageSelected rewrite
 * params in place and notify the adapter. They then pass a target row and cursor offset to one of
 * two reusable runnables, which scroll to that row and focus it. Keyboard and image-picker events
 * arrive through two event-bus subscriptions that hold this view by weak reference.
 */
package com.calmevel.zilihj.model.editor.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.img.ImageBean;
import com.calmevel.zilihj.model.editor.ModelAdapter;
import com.calmevel.zilihj.model.editor.event.IsImOpenEvent;
import com.calmevel.zilihj.model.editor.event.OnImageSelectedEvent;
import com.calmevel.zilihj.model.editor.params.BodyParam;
import com.calmevel.zilihj.model.editor.params.CssParam;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;
import com.calmevel.zilihj.model.editor.params.ModelParams;
import com.calmevel.zilihj.model.editor.parser.CssParser;
import com.calmevel.zilihj.model.editor.parser.HtmlParser;
import com.calmevel.zilihj.model.editor.ui.ModelMenu;
import com.calmevel.zilihj.util.KeyBoardUtil;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.util.eventbus.EventBus;
import com.calmevel.zilihj.util.eventbus.Subscription;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Model extends RelativeLayout {
    /**
     * Toolbar added in init and kept GONE at first; showMenu and dismissMenu only toggle its
     * visibility, and isMenuAdded reads that visibility back.
     */
    public ModelMenu menu;
    /**
     * Live list of top-level nodes, one per adapter row. setContent replaces the whole list, and
     * the edit methods insert and remove entries by adapter position, so indexes here and in the
     * adapter must stay in step.
     */
    public ArrayList<HtmlNodeParam> params = new ArrayList<>(0);
    public RecyclerView recyclerView;
    public LinearLayoutManager manager;
    protected ModelAdapter adapter;
    /**
     * Selector-to-rule map from the last stylesheet parse; it stays null until setContent runs, so
     * initBodyParams must not run before it.
     */
    private HashMap<String, CssParam> keyNodes = null;
    private HtmlParser htmlParser;
    /**
     * Mirrors the last keyboard event; showMenu will not reveal the toolbar while this is false.
     */
    private boolean isSoftInputPoped;
    /**
     * Row index recorded by savePosition before an image is picked; onImageSelected reads it to
     * decide where the figure goes.
     */
    private int addImagePosition;
    private BodyParam bodyParam;
    /**
     * Single reused instances: a later focus request overwrites the position and selection of one
     * still waiting in the queue.
     */
    private ChangeFocusRunnable changeFocusRunnable;
    private ChangeChildFocusRunnable changeChildFocusRunnable;
    /**
     * Both listeners keep only a weak reference to this view, so the event bus does not keep it in
     * memory through them.
     */
    private IMListener imListener = new IMListener(this);
    private OnImageSelectedListener imgListener = new OnImageSelectedListener(this);
    /**
     * Set to true by merge, changeTextToOUL and onImageSelected; nothing in this class sets it
     * back to false.
     */
    private boolean dataChanged = false;

    public Model(Context context) {
        super(context);
        init();
    }

    public Model(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Model(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public Model(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared setup for every constructor: it subscribes both listeners, adds the hidden menu and
     * the list, and keeps one parser instance so that the before/after getters see the same parser
     * that setContent uses.
     */
    private void init() {
        EventBus.getDefault().register(imListener);
        EventBus.getDefault().register(imgListener);
        menu = new ModelMenu(getContext());
        menu.setVisibility(GONE);
        addView(menu);
        recyclerView = new RecyclerView(getContext());
        manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // RelativeLayout applies ABOVE only when a sibling with R.id.footer exists in this layout;
        // without one the rule has no effect and the list fills the parent.
        layoutParams.addRule(ABOVE, R.id.footer);
        recyclerView.setLayoutParams(layoutParams);
        addView(recyclerView);
        changeFocusRunnable = new ChangeFocusRunnable(this);
        changeChildFocusRunnable = new ChangeChildFocusRunnable(this);
        htmlParser = HtmlParser.getNewInstance();
    }

    public boolean getIsSoftPoped() {
        return isSoftInputPoped;
    }

    /**
     * Stylesheet text comes from the shared preference css_style, or the built-in sheet when it is
     * unset. It is parsed at once, so body colour and widths are applied before any row binds. The
     * HTML parse runs later, in a runnable posted to the UI thread; until it runs, the previous
     * params and adapter stay in place. Null or empty content loads a built-in template holding a
     * header, an empty h1 and an empty p.
     */
    public void setContent(final String content) {
        keyNodes = CssParser.getInstance().parse(SharedPreferenceUtil.getInstance().getString("css_style", "@charset \"utf-8\";\r\n" +
                "\r\n" +
                "html{-webkit-text-size-adjust:none;-ms-text-size-adjust:100%;-ms-touch-action:none;margin:0;padding:0;height:100%;}\r\n" +
                "body{-webkit-overflow-scrolling:touch;-webkit-font-smoothing:antialiased;min-width:320px;font-size:62.5%;margin:0;" +
                "text-align:center;word-break:break-word;}\r\n" +
                "div,ul,ol,li,dl,dt,dd,h1,h2,h3,h6,p,b,i,a,header,mark,sup,sub,hr,br,video,audio,blockquote,time,figure,figcaption,img," +
                "footer,address,pre,code{box-sizing:border-box;-moz-box-sizing:border-box;-webkit-box-sizing:border-box;}\r\n" +
                "A,A:link,A:visited,A:active{color:#3a7bf7;-webkit-touch-callout:none;text-decoration:none;outline:none;cursor:pointer;}\r\n" +
                "A:hover{color:#5991fa;}\r\n" +
                "figure{padding:30px 0px 0px 0px;margin:0px auto;}\r\n" +
                "img,p,figure,h2,h3,pre,pre code,blockquote{display:block;overflow:hidden;}\r\n" +
                "img{border:0;margin:0px;cursor:pointer;}\r\n" +
                "p + p{padding-top:0px;}\r\n" +
                "h1,h2,h3,h6,b{font-weight:normal;color:#000;}\r\n" +
                "\r\n" +
                "body{font-family:'PingFang SC','Hiragino Sans GB','Microsoft Yahei','WenQuanYi Micro Hei',sans-serif;max-width:100%;" +
                "padding:0px 0px 20px 0px;color:#808080;background:#fff;}\r\n" +
                "\r\n" +
                "p{text-align:left;}\r\n" +
                "\r\n" +
                "p,h2,h3,ul,ol,figcaption{margin:0px 30px;}\r\n" +
                "\r\n" +
                "h1{font-size:2.4em;line-height:42px;text-align:center;padding:20px 0px 20px 0px;margin:0px 20px;}\r\n" +
                "h2{font-size:1.8em;line-height:30px;letter-spacing:1px;text-align:left;padding:30px 0px 0px 0px;font-weight:bold;}\r\n" +
                "h3{font-size:1.5em;line-height:30px;letter-spacing:1px;text-align:left;padding:30px 0px 0px 0px;}\r\n" +
                "h3 + h3{padding-top:5px;}\r\n" +
                "\r\n" +
                "p{padding:10px 0px;font-size:1.5em;line-height:30px;letter-spacing:0.6px;}\r\n" +
                "figure img{max-width:100%;padding:0px 0px 30px 0px;margin:0px auto;}\r\n" +
                "figcaption{display:block;color:#bfbfbf;padding:0px 0px 10px 0px;line-height:21px;font-size:1.2em;letter-spacing:0.48px;}\r\n" +
                "\r\n" +
                "header{margin:0px auto 10px auto;width:100%;cursor:pointer;}\r\n" +
                "header img{width:100%;display:block;overflow:hidden;}\r\n" +
                "address{margin:0px auto 0px auto;}\r\n" +
                "\r\n" +
                "blockquote{padding:10px 15px;text-align:left;margin:10px 30px;font-size:14px;color:#b3b3b3;line-height:25px;background:#f7f7f7;}\r\n" +
                "\r\n" +
                "ol,ul{text-align:left;line-height:30px;font-size:1.5em;letter-spacing:0.6px;padding:10px 30px 10px 50px;}\r\n" +
                "\r\n" +
                "hr{border:none;height:1px;margin:20px 30px;overflow:hidden;background:#efefef;}\r\n" +
                ".user-info-img,.user-info-name{display:none;}\r\n" +
                "time{display:block;font-size:13px;color:#bfbfbf;letter-spacing:1px;padding:40px 0px;margin:0px auto;font-style:normal;font-weight:normal;}\r\n" +
                "\r\n" +
                "pre{margin:20px 30px;padding:10px;display:block;background-color:#fafafa;border:1px solid hsl(0,0%,90%);border-radius:5px;overflow:hidden;text-align:left;}\r\n" +
                "code{text-align:left;background-color:transparent !important;white-space:pre-wrap;font:normal 14px Consolas,Monaco,monospace;}\r\n" +
                "p code{background-color:#fafafa !important;border:1px solid hsl(0,0%,90%);border-radius:5px !important;" +
                "white-space:normal !important;padding:0px 5px;}\r\n" +
                ".tl{text-align:left;}\r\n" +
                ".tr{text-align:right;}\r\n" +
                ".tc{text-align:center;}\r\n" +
                "iframe[data-type=\"v\"],iframe[type=\"v\"]{}\r\n" +
                "\r\n" +
                "@media only screen and (min-width:770px){\r\n" +
                "  h1{font-size:30px;padding:30px;}\r\n" +
                "  .footbar{margin-bottom:20px;}\r\n" +
                "  body{background:#ecf0f1 !important;padding:0px;}\r\n" +
                "  .container{background:#fff;margin:50px auto 100px auto;box-shadow:0px 30px 60px 0px #d3dde2;-webkit-box-shadow:0px 30px 60px 0px #d3dde2;max-width:768px;display:block;overflow:hidden;}\r\n" +
                "}\r\n")).getParams();
        // Depends on keyNodes from the line above and reads only the body rule.
        initBodyParams();
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(content)) {
                        // Parser output replaces the list object outright, so a caller still
                        // holding the list from an earlier getParams keeps the old one.
                        params = htmlParser.parse(content);
                        boolean hasHead = false;
                        for (int i = 0; i < params.size(); i++) {
                            final HtmlNodeParam p = params.get(i);
                            // Tags are matched by prefix because they can carry attribute text, as
                            // the img tag built in onImageSelected does.
                            if (p.getTag().startsWith("header")) {
                                hasHead = true;
                                break;
                            }
                        }
                        // Content without a header gets a header and a separator line at the top
                        if (!hasHead) {
                            // Both nodes are inserted at index 0, so the line is pushed to index 1
                            // and the header ends up first.
                            HtmlNodeParam line = new HtmlNodeParam();
                            line.setTag("line");
                            params.add(0, line);
                            HtmlNodeParam head = new HtmlNodeParam();
                            head.setTag("header");
                            params.add(0, head);
                        }
                    } else {
                        String defaultContent = "<!doctype html>\n" +
                                "<html>\n" +
                                "<head>\n" +
                                "\t<meta charset=\"utf-8\">\n" +
                                "\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\">\n" +
                                "\t<meta name=\"format-detection\" content=\"telephone=no\">\n" +
                                "\t<meta name=\"format-detection\" content=\"email=no\" />\n" +
                                "\t<link href=\"css/template06.css\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\">\n" +
                                "\t<script type=\"text/javascript\" id=\"headscript\">\n" +
                                "\t\twindow.onload = function() {\n" +
                                "\t\t\tvar body = document.querySelectorAll(\"body\")[0];\n" +
                                "\t\t\tvar content = document.createElement('div');\n" +
                                "\t\t\tcontent.className = 'container';\n" +
                                "\t\t\tcontent.innerHTML = body.innerHTML;\n" +
                                "\t\t\tbody.innerHTML = '';\n" +
                                "\t\t\tbody.appendChild(content);\n" +
                                "\t\t\tdocument.querySelector(\"#headscript\").remove();\n" +
                                "\t\t}\n" +
                                "\t</script>\n" +
                                "\t<title>UNTITLED</title>\n" +
                                "</head>\n" +
                                "<body>\n" +
                                "\t<header></header>\n" +
                                "    <h1></h1>\n" +
                                "    <p></p>\n" +
                                "</body>\n" +
                                "</html>";
                        // The template already starts with a header, so the header check in the
                        // other branch is not needed here.
                        params = htmlParser.parse(defaultContent);
                    }
                    // Makes sure there is a text row to type into at the end. Example: [header,
                    // line, h1, figure] ends in a non-text node, so an empty p is appended at
                    // index 4. [header, h1, p, address] ends in address and already has text
                    // before it, so nothing is added; with an h1 before the address, a p is
                    // inserted between them. A list with one node or none is left as is.
                    int size = params.size();
                    if (size > 1) {
                        HtmlNodeParam last = params.get(size - 1);
                        if (isLastAddress(last.getTag())) {
                            if (size - 2 >= 0) {
                                HtmlNodeParam next = params.get(size - 2);
                                if (!isLastText(next.getTag())) {
                                    HtmlNodeParam textNode = new HtmlNodeParam();
                                    textNode.setTag("p");
                                    params.add(size - 1, textNode);
                                }
                            }
                        } else if (!isLastText(last.getTag())) {
                            HtmlNodeParam textNode = new HtmlNodeParam();
                            textNode.setTag("p");
                            params.add(textNode);
                        }
                    }
                    // The adapter is built against this view, so it must be created only after
                    // params holds the new list.
                    adapter = new ModelAdapter(Model.this);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    manager.scrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("数据异常");
                }
            }
        });
    }

    /**
     * True for paragraph-like tags that can take typing: those starting with p (but not pre), h2
     * or h3. h1 is not counted, so a document ending in h1 gets a p appended. A null or empty tag
     * gives false.
     */
    private boolean isLastText(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        return (tag.startsWith("p") && !tag.startsWith("pre")) || tag.startsWith("h2") || tag.startsWith("h3");
    }

    /**
     * Prefix test, so an address tag with attributes still matches; a null or empty tag gives
     * false.
     */
    private boolean isLastAddress(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        if (tag.startsWith("address")) {
            return true;
        }
        return false;
    }

    /**
     * bodyParam is taken from the ModelParams singleton, so values written here are seen by any
     * other reader of that object. With no body rule in the stylesheet, it keeps whatever values
     * it already held.
     */
    private void initBodyParams() {
        bodyParam = ModelParams.getInstance().getBodyParam();
        if (keyNodes.get("body") != null) {
            parseBodyParams(keyNodes.get("body").params);
        }
    }

    /**
     * Both getters read from the parser created in init, so they reflect the most recent parse run
     * by setContent.
     */
    public String getBeforeContent() {
        return htmlParser.getBefore();
    }

    public String getAfterContent() {
        return htmlParser.getAfter();
    }

    /**
     * Copies recognised body declarations onto bodyParam and onto this view's background. Unknown
     * keys and empty values are skipped, and entries are handled in the map's iteration order.
     */
    private void parseBodyParams(HashMap<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            switch (entry.getKey()) {
                case "background":
                    int backgroundColor;
                    // Example: rgb(255, 128, 0) takes the text between the parentheses and splits
                    // it on commas into three parts. getColor then turns these into 255, 128 and
                    // 0; the spaces vanish because getNum drops every non-digit. An rgba value
                    // also contains rgb, and only its first three parts are used.
                    if (value.contains("rgb") && value.contains("(")) {
                        String colorValue = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
                        String[] colorItem = colorValue.split(",");
                        if (colorItem.length < 3) {
                            // Fewer than three parts returns from the whole method, so
                            // declarations not yet visited are not applied.
                            return;
                        }
                        backgroundColor = Color.rgb(getColor(colorItem[0]), getColor(colorItem[1]), getColor(colorItem[2]));
                    } else {
                        // Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of colour names,
                        // and throws IllegalArgumentException for anything else; that exception is
                        // not caught here or in setContent.
                        backgroundColor = Color.parseColor(value);
                    }
                    // Keeps the CSS text as written, not the parsed int.
                    bodyParam.defaultBodyBgColor = value;
                    setBackgroundColor(backgroundColor);
                    break;
                case "max-width":
                    if (value != null && value.contains("%")) {
                        // A percent becomes a fraction: 100% gives getNum 100, times 0.01, which
                        // is 1.0.
                        bodyParam.maxWidthPercent = (float) (getNum(value) * 0.01);
                    } else {
                        bodyParam.maxWidth = getNum(value);
                    }
                    break;
                case "min-width":
                    if (value != null && value.contains("%")) {
                        bodyParam.minWidthPercent = (float) (getNum(value) * 0.01);
                    } else {
                        bodyParam.minWidth = getNum(value);
                    }
                    break;
                case "text-align":
                    bodyParam.textAlign = value;
                    break;
                case "color":
                    bodyParam.defaultBodyTextColor = value;
                    break;
                case "font-family":
                    // Quotes are stripped and the value is split on commas, so 'A B',serif yields
                    // A B and serif; the names are appended to the list already in bodyParam.
                    bodyParam.fontFamily.addAll(Arrays.asList(value.replaceAll("'", "").split((","))));
                    break;
                case "font-size":
                    if (value.contains("em")) {
                        // em sizes are multiplied by 16, and percent sizes by 16 then divided by
                        // 100 in integer math, so a number of 62 gives 62 * 16 / 100 = 9. A value
                        // with neither unit leaves fontSize unchanged.
                        bodyParam.fontSize = Utils.getIntNum(value) * 16;
                    } else if (value.contains("%")) {
                        bodyParam.fontSize = Utils.getIntNum(value) * 16 / 100;
                    }
                    break;
            }
        }
    }

    /**
     * Converts one rgb component. A percent is scaled to 0–255 in integer math, so 50% gives 255 *
     * 50 / 100 = 127; a plain number is used as is, with no clamping.
     */
    private int getColor(String value) {
        int rbgValue = 0;
        if (value.contains("%")) {
            rbgValue = 255 * getNum(value) / 100;
        } else {
            rbgValue = getNum(value);
        }
        return rbgValue;
    }

    public int getAddImagePosition() {
        return addImagePosition;
    }

    private void initPx(int type, String[] px) {
        if (px == null || px.length == 0) {
            return;
        }
        if (type == 1) {
            switch (px.length) {
                case 4:
                    bodyParam.marginTop = getNum(px[0]);
                    bodyParam.marginRight = getNum(px[1]);
                    bodyParam.marginBottom = getNum(px[2]);
                    bodyParam.marginLeft = getNum(px[3]);
                    break;
                case 3:
                    bodyParam.marginTop = getNum(px[0]);
                    bodyParam.marginLeft = bodyParam.marginRight = getNum(px[1]);
                    bodyParam.marginBottom = getNum(px[2]);
                    break;
                case 2:
                    bodyParam.marginTop = bodyParam.marginBottom = getNum(px[0]);
                    bodyParam.marginLeft = bodyParam.marginRight = getNum(px[1]);
                    break;
                case 1:
                    bodyParam.margin = getNum(px[0]);
                    break;
            }
        } else {
            switch (px.length) {
                case 4:
                    bodyParam.paddingTop = getNum(px[0]);
                    bodyParam.paddingRight = getNum(px[1]);
                    bodyParam.paddingBottom = getNum(px[2]);
                    bodyParam.paddingLeft = getNum(px[3]);
                    break;
                case 3:
                    bodyParam.paddingTop = getNum(px[0]);
                    bodyParam.paddingLeft = bodyParam.paddingRight = getNum(px[1]);
                    bodyParam.paddingBottom = getNum(px[2]);
                    break;
                case 2:
                    bodyParam.paddingTop = bodyParam.paddingBottom = getNum(px[0]);
                    bodyParam.paddingLeft = bodyParam.paddingRight = getNum(px[1]);
                    break;
                case 1:
                    bodyParam.padding = getNum(px[0]);
                    break;
            }
        }
    }

    /**
     * Handles keyboard-open events: it records the state, passes the keyboard height to the menu,
     * then applies showMenu's conditions.
     */
    public void onSoftInputPop(int softPopHeight) {
        isSoftInputPoped = true;
        if (menu != null) {
            menu.setPopHeight(softPopHeight);
        }
        showMenu();
    }

    /**
     * Shows the toolbar only when the keyboard is up, the focused field is not the title, and the
     * toolbar is not already visible.
     */
    public void showMenu() {
        if (isSoftInputPoped && !isH1TagFocused() && !isMenuAdded()) {
            menu.setVisibility(VISIBLE);
        }
    }

    /**
     * Clears the keyboard flag before hiding, so a later showMenu call does nothing until the
     * keyboard opens again.
     */
    public void onSoftInputDismiss() {
        isSoftInputPoped = false;
        dismissMenu();
    }

    public void dismissMenu() {
        if (isMenuAdded()) {
            menu.setVisibility(GONE);
        }
    }

    public void backToTop() {
        manager.scrollToPosition(0);
    }

    public void enableA(ModelEditText editText) {
        if (menu != null) {
            menu.setAEnabled(true, editText);
        }
    }

    public void disableA(ModelEditText editText) {
        if (menu != null) {
            menu.setAEnabled(false, editText);
        }
    }

    public void switchMenuText(ModelEditText editText) {
        if (menu != null) {
            menu.setAEnabled(false, editText);
        }
    }

    /**
     * Focuses the editable field of the last row, or of the row before it when the last row has no
     * edit_text, and opens the keyboard. The adapter position becomes a child index by subtracting
     * the first visible position: with 10 items and item 6 first visible, the last row is child 3.
     * Returns quietly when that row is not laid out.
     */
    public void requestLastFocus() {
        int currentFirstVisible = manager.findFirstVisibleItemPosition();
        int indeedPosition = params.size() - 1 - currentFirstVisible;
        if (indeedPosition > recyclerView.getChildCount()) {
            return;
        }
        View view = recyclerView.getChildAt(indeedPosition);
        if (view == null) {
            return;
        }
        ModelEditText last = (ModelEditText) view.findViewById(R.id.edit_text);
        if (last == null) {
            indeedPosition = params.size() - 2 - currentFirstVisible;
            if (indeedPosition > recyclerView.getChildCount()) {
                return;
            }
            view = recyclerView.getChildAt(indeedPosition);
            if (view == null) {
                return;
            }
            last = (ModelEditText) view.findViewById(R.id.edit_text);
            if (last == null) {
                return;
            }
        }
        last.requestFocus();
        // getSelectionEnd gives -1 when there is no selection, which is mapped to 0; otherwise the
        // current cursor position is kept.
        int selection = last.getSelectionEnd() == -1 ? 0 : last.getSelectionEnd();
        last.setSelection(selection);
        KeyBoardUtil.showSoft(last);
    }

    /**
     * Visibility is the only record of whether the toolbar is showing.
     */
    public boolean isMenuAdded() {
        return menu.getVisibility() == VISIBLE;
    }

    /**
     * Looks up focus from the root view. It is true only when the focused view is a ModelEditText
     * whose isTitle returns true.
     */
    public boolean isH1TagFocused() {
        View view = getRootView().findFocus();
        if (view instanceof ModelEditText) {
            return ((ModelEditText) view).isTitle();
        }
        return false;
    }

    /**
     * Keeps only the digits and parses them, so 30px gives 30 and 0.6px gives 6; a value with no
     * digits makes Integer.parseInt throw NumberFormatException.
     */
    private int getNum(String number) {
        return Integer.parseInt(number.replaceAll("\\D", ""));
    }

    /**
     * Joins the row at position into the row above it, as when deleting at the start of a field;
     * mergeList holds the styled text of the row being removed. Position 0 does nothing, and an
     * address or line row above blocks the merge. Cursor offsets are taken from the text length
     * before appending, so the cursor lands at the join point.
     */
    public void merge(List<HtmlTextParam> mergeList, int position) {
        setDataChanged(true);
        if (position > 0) {
            String previousPositionTag = params.get(position - 1).getTag();
            if ("address".equals(previousPositionTag) || "line".equals(previousPositionTag)) {
                return;
            }
            final HtmlNodeParam pre = params.get(position - 1);
            if (pre == null) {
                return;
            }
            String tag = pre.getTag();
            // A figure takes the text into its caption. When it has no figcaption child, the
            // figure row is deleted instead and mergeList is dropped; the current row moves up to
            // position - 1 and gets focus at offset 0.
            if (tag.startsWith("figure")) {
                int preCaptionPosition = 0;
                HtmlNodeParam preCKComponent = null;
                for (int i = 0; i < pre.getChilds().size(); i++) {
                    HtmlNodeParam node = pre.getChilds().get(i);
                    if (node.getTag().startsWith("figcaption")) {
                        preCKComponent = node;
                        preCaptionPosition = i;
                        break;
                    }
                }
                if (preCKComponent == null) {
                    params.remove(position - 1);
                    adapter.notifyItemRemoved(position - 1);
                    int size = params.size();
                    // Rows from position - 1 to the end shifted, so they are rebound; when
                    // position - 1 is 0 only the removal notice is sent.
                    if ((position - 1) > 0 && (position - 1) < size) {
                        if ((position - 1 + 1) < size) {
                            adapter.notifyItemRangeChanged((position - 1), size - (position - 1));
                        } else {
                            adapter.notifyItemChanged(position - 1);
                        }
                    }
                    int index = 0;
                    requestViewFocus(position - 1, index);
                    return;
                }
                // Example: caption text abc has length 3, so after the merged text is appended the
                // cursor goes to offset 3 in child preCaptionPosition of the figure row.
                int selection = preCKComponent.getPlaintText().length();
                preCKComponent.getStyles().addAll(mergeList);
                params.remove(position);
                adapter.notifyDataSetChanged();
                requestChildViewFocus(position - 1, preCaptionPosition, selection);
            } else if (tag.startsWith("blockquote")) {
                int selection = pre.getPlaintText().length();
                pre.getStyles().addAll(mergeList);
                params.remove(position);
                adapter.notifyDataSetChanged();
                requestViewFocus(position - 1, selection);
            } else if (tag.startsWith("hr") || tag.startsWith("iframe") || tag.startsWith("embed")) {
                params.remove(position - 1);
                adapter.notifyItemRemoved(position - 1);
                int size = params.size();
                if ((position - 1) > 0 && (position - 1) < size) {
                    if ((position - 1 + 1) < size) {
                        adapter.notifyItemRangeChanged((position - 1), size - (position - 1));
                    } else {
                        adapter.notifyItemChanged(position - 1);
                    }
                }
                requestViewFocus(position - 1, 0);
            } else if (previousPositionTag.startsWith("ol") || previousPositionTag.startsWith("ul")) {
                // Lists take the text into their last li, and focus goes to that child by its
                // index within the list.
                HtmlNodeParam li = pre.getChilds().get(pre.getChilds().size() - 1);
                int selection = li.getPlaintText().length();
                int currentFocusChildPosition = pre.getChilds().size() - 1;
                li.getStyles().addAll(mergeList);
                params.remove(position);
                adapter.notifyDataSetChanged();
                requestChildViewFocus(position - 1, currentFocusChildPosition, selection);
            } else {
                // Any other row, such as a p or a heading, takes the styles directly.
                int selection = pre.getPlaintText().length();
                pre.getStyles().addAll(mergeList);
                params.remove(position);
                adapter.notifyDataSetChanged();
                requestViewFocus(position - 1, selection);
            }
        }
    }

    /**
     * Turns the row at indeedPosition into an li of a list whose tag starts with tag, and joins it
     * with neighbouring lists that match. The li copies the row's styles. If both neighbours
     * match, the new li and next's children go into previous and two rows disappear. If only
     * previous matches, the li is appended to it; if only next matches, the li is prepended and
     * next slides into this slot. If neither matches, a new list row wraps the li in place.
     */
    public void changeTextToOUL(String tag, int indeedPosition, int selection) {
        setDataChanged(true);
        HtmlNodeParam previous = null, next = null;
        if (indeedPosition > 0) {
            previous = params.get(indeedPosition - 1);
        }
        HtmlNodeParam now = params.get(indeedPosition);
        // A next row is looked at only when at least two rows follow this one, so the last row and
        // the row before it never join a list that follows them.
        if (indeedPosition < params.size() - 2) {
            next = params.get(indeedPosition + 1);
        }
        HtmlNodeParam nowNode = new HtmlNodeParam();
        nowNode.getStyles().addAll(now.getStyles());
        nowNode.setTag("li");
        if (previous != null && previous.getTag().startsWith(tag)) {
            if (next != null && next.getTag().startsWith(tag)) {
                // Example: previous holds 2 li, so the new li becomes child 2 and gets focus. The
                // second remove at the same index drops next, which moved into indeedPosition
                // after the first removal.
                int currentFocusChildPosition = previous.getChilds().size();
                previous.addChild(nowNode);
                params.remove(indeedPosition);
                previous.getChilds().addAll(next.getChilds());
                params.remove(indeedPosition);
                adapter.notifyDataSetChanged();
                requestChildViewFocus(indeedPosition - 1, currentFocusChildPosition, selection);
                return;
            } else {
                int currentFocusChildPosition = previous.getChilds().size();
                previous.addChild(nowNode);
                params.remove(indeedPosition);
                adapter.notifyDataSetChanged();
                requestChildViewFocus(indeedPosition - 1, currentFocusChildPosition, selection);
                return;
            }
        }
        if (next != null && next.getTag().startsWith(tag)) {
            next.getChilds().add(0, nowNode);
            params.remove(indeedPosition);
            adapter.notifyItemRemoved(indeedPosition);
            int size = params.size();
            int all = indeedPosition;
            if (all < size) {
                if (all + 1 < size) {
                    adapter.notifyItemRangeChanged(all, size - all);
                } else {
                    adapter.notifyItemChanged(all);
                }
            }
            // next now sits at indeedPosition, and the new li is its first child.
            requestChildViewFocus(indeedPosition, 0, selection);
            return;
        }
        HtmlNodeParam parentNode = new HtmlNodeParam();
        parentNode.setTag(tag);
        parentNode.addChild(nowNode);
        params.remove(indeedPosition);
        // Replacing in place keeps the row count unchanged, so one change notice is enough.
        params.add(indeedPosition, parentNode);
        adapter.notifyItemChanged(indeedPosition);
        requestChildViewFocus(indeedPosition, 0, selection);
    }

    /**
     * Focus moves in two stages: an immediate jump if the row is off screen, then a posted
     * runnable that focuses the field once its view exists. Because the runnable instance is
     * shared, only the latest position and selection are used.
     */
    public void requestViewFocus(int focusPosition, int selection) {
        if ((focusPosition < manager.findFirstVisibleItemPosition()
                || focusPosition > manager.findLastVisibleItemPosition())) {
            manager.scrollToPosition(focusPosition);
        }
        changeFocusRunnable.setPosition(focusPosition);
        changeFocusRunnable.setSelection(selection);
        recyclerView.post(changeFocusRunnable);
    }

    /**
     * Works like requestViewFocus, but for a field inside a row that has children; the child index
     * is handed over as the view id that ChangeChildFocusRunnable looks up.
     */
    public void requestChildViewFocus(int focusPosition, int childFocusPosition, int selection) {
        if (focusPosition < manager.findFirstVisibleItemPosition() || focusPosition > manager.findLastVisibleItemPosition()) {
            manager.scrollToPosition(focusPosition);
        }
        adapter.notifyDataSetChanged();
        changeChildFocusRunnable.setNeedFocusId(childFocusPosition);
        changeChildFocusRunnable.setCurrentPosition(focusPosition);
        changeChildFocusRunnable.setSelection(selection);
        recyclerView.post(changeChildFocusRunnable);
    }

    /**
     * Must be called before an image is picked, so that onImageSelected knows where to insert it.
     */
    public void savePosition(int indeedPosition) {
        addImagePosition = indeedPosition;
    }

    /**
     * Inserts a figure with one img child, using the remote url when present and the local path
     * otherwise, followed by an empty p that gets focus. An empty p, h1, h2 or h3 row at the saved
     * position is replaced rather than kept. Example: saved position 3 holding an empty p gives
     * figure at 3, p at 4 and focus at 4; a non-empty row at 3 gives figure at 4, p at 5 and focus
     * at 5.
     */
    public void onImageSelected(ImageBean imageBean) {
        setDataChanged(true);
        HtmlNodeParam figure = new HtmlNodeParam();
        figure.setTag("figure");
        HtmlNodeParam img = new HtmlNodeParam();
        img.setTag("img src=\"" + (TextUtils.isEmpty(imageBean.url) ? imageBean.path : imageBean.url) + "\"");
        figure.addChild(img);

        HtmlNodeParam current = params.get(addImagePosition);
        String currentTag = current.getTag();
        boolean needEmpty = (currentTag.startsWith("p") || currentTag.startsWith("h1") || currentTag.startsWith("h2") || currentTag
                .startsWith("h3")) && TextUtils.isEmpty(current.getPlaintText());
        int focusPosition = addImagePosition + 1;
        if (needEmpty) {
            params.remove(addImagePosition);
            focusPosition = addImagePosition;
        }

        params.add(focusPosition, figure);
        HtmlNodeParam e = new HtmlNodeParam();
        e.setTag("p");
        params.add(++focusPosition, e);
        adapter.notifyDataSetChanged();
        requestViewFocus(focusPosition, 0);
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    /**
     * Returns the live list, so callers see the editor's rows directly and can change them.
     */
    public ArrayList<HtmlNodeParam> getParams() {
        return params;
    }

    /**
     * Runs on the RecyclerView's queue to focus the edit_text of one row and place the cursor. If
     * the row is off screen, it starts a smooth scroll and reposts itself every 300 ms until the
     * row is visible. It holds the view only weakly.
     */
    private static class ChangeFocusRunnable implements Runnable {
        private WeakReference<Model> modelRef;
        private int needFocusPosition;
        private int selection;

        public ChangeFocusRunnable(Model model) {
            modelRef = new WeakReference<Model>(model);
        }

        public void setSelection(int selection) {
            this.selection = selection;
        }

        public void setPosition(int needFocusPosition) {
            this.needFocusPosition = needFocusPosition;
        }

        @Override
        public void run() {
            try {
                if (modelRef != null && modelRef.get() != null) {
                    // Removes any other queued copy of this runnable, so only one retry loop runs
                    // at a time.
                    modelRef.get().recyclerView.removeCallbacks(this);
                    int firstVisibleItemPosition = modelRef.get().manager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = modelRef.get().manager.findLastVisibleItemPosition();
                    int indeedPosition = 0;
                    if (needFocusPosition > lastVisibleItemPosition || needFocusPosition < firstVisibleItemPosition) {
                        modelRef.get().manager.smoothScrollToPosition(modelRef.get().recyclerView, null, needFocusPosition);
                        modelRef.get().recyclerView.postDelayed(this, 300);
                        LogUtil.e("return --- total=" + modelRef.get().params.size() + " start=" + firstVisibleItemPosition + " last=" + lastVisibleItemPosition + " need="
                                + needFocusPosition + " indeed=" + indeedPosition);
                    } else {
                        // Child views are indexed from the first visible item, so position 12 with
                        // item 10 first visible is child 2.
                        indeedPosition = needFocusPosition - firstVisibleItemPosition;
                        LogUtil.e("total=" + modelRef.get().params.size() + " start=" + firstVisibleItemPosition + " last=" + lastVisibleItemPosition + " need=" + needFocusPosition
                                + " indeed=" + indeedPosition);
                        if (modelRef.get().recyclerView.getChildAt(indeedPosition) == null) {
                            return;
                        }
                        final ModelEditText t = (ModelEditText) modelRef.get().recyclerView.getChildAt(indeedPosition).findViewById(R.id.edit_text);
                        if (t != null) {
                            LogUtil.e(t.getText().toString() + "===" + indeedPosition + "---" + modelRef.get().params.get(needFocusPosition).toString());
                            t.post(new Runnable() {
                                @Override
                                public void run() {
                                    t.requestFocus();
                                    LogUtil.e("t.getText()=" + t.getText());
                                    // The selection is clamped to the range 0 to the text length,
                                    // because EditText.setSelection throws
                                    // IndexOutOfBoundsException outside it.
                                    if (selection > t.getText().length()) {
                                        selection = t.getText().length();
                                    }
                                    if (selection <= 0) {
                                        selection = 0;
                                    }
                                    t.setSelection(selection);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and the request is dropped with no further retry.
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like ChangeFocusRunnable but focuses a field inside a row: needFocusId is passed to
     * findViewById, and when nothing matches, the row's edit_text is used. Unlike
     * ChangeFocusRunnable, it has no exception handler.
     */
    private static class ChangeChildFocusRunnable implements Runnable {
        private WeakReference<Model> modelRef;
        private int needFocusId;
        private int currentPosition;
        private int selection;

        public ChangeChildFocusRunnable(Model model) {
            modelRef = new WeakReference<Model>(model);
        }

        public void setSelection(int selection) {
            this.selection = selection;
        }

        public void setNeedFocusId(int needFocusId) {
            this.needFocusId = needFocusId;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        @Override
        public void run() {
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().recyclerView.removeCallbacks(this);
                int firstVisibleItemPosition = modelRef.get().manager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = modelRef.get().manager.findLastVisibleItemPosition();
                int indeedPosition;
                if (currentPosition > lastVisibleItemPosition || currentPosition < firstVisibleItemPosition) {
                    modelRef.get().manager.smoothScrollToPosition(modelRef.get().recyclerView, null, currentPosition);
                    modelRef.get().recyclerView.postDelayed(this, 300);
                } else {
                    indeedPosition = currentPosition - firstVisibleItemPosition;
                    if (modelRef.get().recyclerView.getChildAt(indeedPosition) == null) {
                        return;
                    }
                    EditText textView = (ModelEditText) modelRef.get().recyclerView.getChildAt(indeedPosition).findViewById(needFocusId);
                    if (textView == null) {
                        textView = (ModelEditText) modelRef.get().recyclerView.getChildAt(indeedPosition).findViewById(R.id.edit_text);
                    }
                    if (textView == null) {
                        return;
                    }
                    final EditText finalTextView = textView;
                    finalTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            finalTextView.requestFocus();
                            if (selection > finalTextView.getText().length()) {
                                selection = finalTextView.getText().length();
                            }
                            if (selection <= 0) {
                                selection = 0;
                            }
                            finalTextView.setSelection(selection);
                        }
                    });
                }
            }
        }
    }

    /**
     * Passes keyboard-open events to onSoftInputPop with the reported height and close events to
     * onSoftInputDismiss; it does nothing once the view has been garbage-collected.
     */
    private static class IMListener extends Subscription<IsImOpenEvent> {

        private WeakReference<Model> modelRef;

        public IMListener(Model model) {
            modelRef = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(IsImOpenEvent message) {
            if (modelRef != null && modelRef.get() != null) {
                if (message.isOpen) {
                    modelRef.get().onSoftInputPop(message.height);
                } else {
                    modelRef.get().onSoftInputDismiss();
                }
            }
        }

    }

    /**
     * Passes a picked image to onImageSelected, which inserts it at the position saved earlier by
     * savePosition.
     */
    private static class OnImageSelectedListener extends Subscription<OnImageSelectedEvent> {

        private WeakReference<Model> modelRef;

        public OnImageSelectedListener(Model model) {
            modelRef = new WeakReference<Model>(model);
        }

        @Override
        public void handleMessage(OnImageSelectedEvent message) {
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().onImageSelected(message.imageBean);
            }
        }
    }
}
