/*
 * Renders one ordered or unordered list block of the editor as a vertical LinearLayout with one
 * row per child item, each row holding a marker TextView and a ModelEditText bound to that child.
 * setParam stores the shared Model weakly, along with the node and its index in the model's params
 * list, then init rebuilds the rows. Later edits coming from the rows call newLine, merge,
 * deleteLastAndNewLine and changeStyle. These change the shared params list or this node's
 * children in place, notify the model's adapter, and ask the model to move focus to a block or to
 * a child row. Every index they compute is relative to currentPosition, so setParam must run
 * before any of them.
 */
package com.calmevel.zilihj.model.editor.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.params.CssParam;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;
import com.calmevel.zilihj.model.editor.parser.CssParser;
import com.calmevel.zilihj.model.editor.parser.ParamParser;
import com.calmevel.zilihj.model.editor.util.PM;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现Editor可编辑的listBlock
 */
public class OlUl extends LinearLayout implements ModelGroups {

    // 当前的数据模型
    private HtmlNodeParam param;
    /**
     * Children list taken from param in init; newLine and deleteLastAndNewLine insert into and
     * remove from it.
     */
    private ArrayList<HtmlNodeParam> childs;
    /**
     * Held weakly; when set and still reachable, getPosition reads the holder's position instead
     * of currentPosition.
     */
    private WeakReference<IViewHolder> holderRef;
    /**
     * Index of param in the model's params as given by the last setParam; every insert, remove and
     * notify offset is computed from it, and only a new setParam changes it.
     */
    private int currentPosition;

    public OlUl(Context context) {
        super(context);
    }

    public OlUl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OlUl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OlUl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The model is held weakly, yet most methods call getModel() or modelRef.get() without a null
     * check, so they need the model to still be reachable.
     */
    private WeakReference<Model> modelRef;

    @Override
    public Model getModel() {
        return modelRef.get();
    }

    @Override
    public HtmlNodeParam getPreviousNode() {
        // Returns the block just before this one, or null at index 0 or when the model is gone.
        return getModel() == null || currentPosition == 0 ? null : getModel().params.get(currentPosition - 1);
    }

    @Override
    public void setHolder(IViewHolder holder) {
        holderRef = new WeakReference<>(holder);
    }

    @Override
    public void setParam(Model model, HtmlNodeParam param, int position) {
        modelRef = new WeakReference<>(model);
        this.param = param;
        this.currentPosition = position;
        // init discards and rebuilds every row, so calling setParam again with the same node
        // refreshes the whole block.
        init();
    }

    @Override
    public void savePosition() {
        getModel().savePosition(currentPosition);
    }

    @Override
    public int getPosition() {
        // Prefers the holder's own position when one is set and reachable, else falls back to the
        // index cached by setParam.
        return holderRef != null && holderRef.get() != null ? holderRef.get().getPosition() : currentPosition;
    }

    @Override
    public void requestChildFocus(int index, int offset) {
        getModel().requestChildViewFocus(currentPosition, index, offset);
    }

    @Override
    public void insertNodeAfter(HtmlNodeParam node, boolean traceCurrent) {
        // The node always goes directly after this block; traceCurrent true focuses it, false also
        // adds an empty paragraph after it and focuses that paragraph instead.
        modelRef.get().params.add(currentPosition + 1, node);
        if (traceCurrent) {
            getModel().adapter.notifyItemInserted(currentPosition + 1);
            // Rows after the inserted one moved by one index, so they are notified as changed: a
            // range when two or more follow, a single item when one does. Example: currentPosition
            // 3 and size 7 after the insert gives notifyItemRangeChanged(5, 2); size 6 gives
            // notifyItemChanged(5).
            int size = getModel().params.size();
            if ((currentPosition + 2) < size) {
                if ((currentPosition + 2 + 1) < size) {
                    getModel().adapter.notifyItemRangeChanged(currentPosition + 2, size - (currentPosition + 2));
                } else {
                    getModel().adapter.notifyItemChanged(currentPosition + 2);
                }
            }
            modelRef.get().requestViewFocus(currentPosition + 1, 0);
        } else {
            // The extra paragraph at currentPosition + 2 makes two inserted rows starting at
            // currentPosition + 1, so the shifted rows begin at currentPosition + 3.
            HtmlNodeParam e = new HtmlNodeParam();
            e.setTag("p");
            modelRef.get().params.add(currentPosition + 2, e);
            getModel().adapter.notifyItemRangeInserted(currentPosition + 1, 2);
            int size = getModel().params.size();
            if ((currentPosition + 3) < size) {
                if ((currentPosition + 3 + 1) < size) {
                    getModel().adapter.notifyItemRangeChanged(currentPosition + 3, size - (currentPosition + 3));
                } else {
                    getModel().adapter.notifyItemChanged(currentPosition + 3);
                }
            }
            modelRef.get().requestViewFocus(currentPosition + 2, 0);
        }
    }

    @Override
    public void changeStyle(List<HtmlTextParam> currentStyles, String newTag, int position, int offset) {
        // 插入分割线及其后的段落
        if (newTag.startsWith("hr")) {
            // Any tag starting with "hr" is handled here before the list-type switch, whatever
            // this list's tag; the list itself stays unchanged and focus goes to the new paragraph
            // at currentPosition + 2.
            HtmlNodeParam e = new HtmlNodeParam();
            e.setTag("hr");
            getModel().params.add(currentPosition + 1, e);
            e = new HtmlNodeParam();
            e.setTag("p");
            getModel().params.add(currentPosition + 2, e);
            getModel().adapter.notifyItemRangeInserted(currentPosition + 1, 2);
            int size = getModel().params.size();
            // Same rebinding rule as in insertNodeAfter, shifted by the two inserted rows.
            if ((currentPosition + 3) < size) {
                if ((currentPosition + 3 + 1) < size) {
                    getModel().adapter.notifyItemRangeChanged(currentPosition + 3, size - (currentPosition + 3));
                } else {
                    getModel().adapter.notifyItemChanged(currentPosition + 3);
                }
            }
            getModel().requestViewFocus(currentPosition + 2, 0);
            return;
        }
        String pTag = param.getTag();
        String cTag = pTag;
        // Only the exact tags "ol" and "ul" are handled, each only toward the other list type or
        // the four text tags; any other pair, including a switch to the same list type, does
        // nothing.
        switch (cTag) {
            case "ol": {
                // 要切换的目标tag名称
                switch (newTag) {
                    case "ul": // 要将line切换到ul
                        changeToOUL(currentStyles, "ul", position, offset);
                        break;
                    case "p": // 要切换到段落
                    case "h3":
                    case "h2":
                    case "blockquote":
                        changeToText(currentStyles, newTag, position, offset);
                        break;
                }
            }
            break;
            case "ul": {
                // 要切换的目标tag名称
                switch (newTag) {
                    case "ol": // 要将line切换到ol
                        changeToOUL(currentStyles, "ol", position, offset);
                        break;
                    case "p": // 要切换到段落
                    case "h3":
                    case "h2":
                    case "blockquote":
                        changeToText(currentStyles, newTag, position, offset);
                        break;
                }
            }
            break;
        }
    }

    @Override
    public String getParamTag() {
        // A prefix test, so any tag beginning with "ol" reports "ol" and every other tag, list or
        // not, reports "ul".
        if (param.getTag().startsWith("ol")) {
            return "ol";
        }
        return "ul";
    }

    private void init() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the block fills the width and wraps its
        // rows' height.
        this.removeAllViews();
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(-1, -2));
        // Style values are looked up by this node's tag in the CSS parser's table and applied to
        // this layout.
        ParamParser.parse(this, (CssParam) CssParser.getInstance().getParams().get(param.getTag()));
        childs = param.getChilds();
        for (int i = 0; i < childs.size(); i++) {
            LinearLayout container = new LinearLayout(getContext());
            container.setLayoutParams(new LayoutParams(-1, -2));
            container.setOrientation(HORIZONTAL);
            ModelEditText et = new ModelEditText(getContext());
            et.setLayoutParams(new LayoutParams(-1, -2));
            // The child index i is passed to setParam and also used as the view id of the edit
            // text.
            et.setParam(this, childs.get(i), i);
            // The right padding uses the same constant as the marker's width.
            et.setPadding(0, PM.FIVE, PM.THIRTY_FIVE, PM.FIVE);
            et.setId(i);
            String pTag = param.getTag();
            TextView textView = new TextView(getContext());
            LayoutParams param2 = new LayoutParams(PM.THIRTY_FIVE, -2);
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // The marker size follows the edit text's font size, converted from pixels to sp.
            int textSp = Utils.px2sp(et.getTextSize());
            switch (pTag) {
                case "ol":
                    textView.setTextSize(textSp);
                    param2.setMargins(0, 0, 0, 0);
                    // Ordered marker is the 1-based number followed by " ● "; the span covers the
                    // space and the dot (number.length() to number.length() + 2) and shrinks them
                    // to 3 dp. Example: i = 0 gives "1 ● " with only "1" at text size.
                    String number = i + 1 + "";
                    Spannable span = new SpannableString(number + " ● ");
                    span.setSpan(new AbsoluteSizeSpan(Utils.dip2px(3.0F)), number.length(), number.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(span);
                    break;
                case "ul":
                default:
                    // Unordered marker is a dot at half the text size, raised by a negative top
                    // margin of 3/5 of it; with integer math textSp 15 gives size 7 and margin -9.
                    param2.setMargins(0, -textSp * 3 / 5, 0, 0);
                    textView.setTextSize(textSp / 2);
                    textView.setText("●   ");
                    break;
            }
            textView.setLayoutParams(param2);
            textView.setTypeface(et.getTypeface());
            textView.setTextColor(et.getCurrentTextColor());
            // The marker is added first so it sits left of the edit text in the horizontal row.
            container.addView(textView);
            container.addView(et);
            this.addView(container);
        }
    }

    public void newLine(int index, int offset) {
        // Splits child index at offset: the text from offset on is put into a new li inserted
        // right after it, and delete is called on the original from offset over that tail's
        // length. An offset at or past the end leaves the original untouched and adds an empty li.
        String str = ((HtmlNodeParam) param.getChilds().get(index)).getPlaintText();
        String cutStr = "";
        if (str.length() > offset) {
            cutStr = str.substring(offset);
            if (cutStr.isEmpty()) {
                cutStr = "";
            }
            ((HtmlNodeParam) param.getChilds().get(index)).delete(offset, str.length() - offset);

        }
        HtmlNodeParam newItem = new HtmlNodeParam();
        newItem.setTag("li");
        newItem.append(0, cutStr);
        childs.add(index + 1, newItem);
        // The whole block is notified as one item because init rebuilds all rows; focus goes to
        // the start of the new row.
        getModel().adapter.notifyItemChanged(currentPosition);
        modelRef.get().requestChildViewFocus(currentPosition, index + 1, 0);
    }

    @Override
    public void addLineAfterAndRequestFocus() {
    }

    private void changeToOUL(List<HtmlTextParam> currentStyles, String newTag, int position, int offset) {
        // 用于检测相邻node是否为同类列表的tag前缀
        String pPTag = newTag.startsWith("ul") ? "ul" : "ol";
        // A position beyond the last child changes nothing.
        if (position >= param.getChilds().size()) {
            return;
        } else {
            if (position == 0) {
                // With a single item the whole block is retagged, then merged into a neighbouring
                // block of the same list type if one exists.
                if (param.getChilds().size() == 1) {
                    // 这种情况下要将整个nodeParam的类型改变，之后通知全局notify
                    param.setTag(newTag);
                    // 先检测上下node是否有同样的类型
                    if (currentPosition != 0) {
                        // The currentPosition != 0 guard keeps index -1 out of the lookup of the
                        // previous block.
                        if (modelRef.get().params.get(currentPosition - 1).getTag().startsWith(pPTag)) {
                            // cSize is the previous list's count before the append, so it is the
                            // index the moved item gets there; a previous list of 3 items puts the
                            // item, and the focus, at child 3.
                            int cSize = modelRef.get().params.get(currentPosition - 1).getChilds().size();
                            modelRef.get().params.get(currentPosition - 1).getChilds().add(param.getChilds().get(0));

                            // When the following block is the same list type too, all three join
                            // into the previous one: its children are appended, then the following
                            // block is removed before this one so currentPosition still points at
                            // this block.
                            if (modelRef.get().params.size() > currentPosition + 1) {
                                if (modelRef.get().params.get(currentPosition + 1).getTag().startsWith(pPTag)) {
                                    modelRef.get().params.get(currentPosition - 1).getChilds().addAll(modelRef.get().params.get(currentPosition + 1).getChilds());
                                    modelRef.get().params.remove(currentPosition + 1);
                                    modelRef.get().params.remove(currentPosition);
                                } else {
                                    modelRef.get().params.remove(currentPosition);
                                }
                            } else {
                                modelRef.get().params.remove(currentPosition);
                            }
                            // Blocks were removed, so the whole data set is notified rather than
                            // single items.
                            getModel().adapter.notifyDataSetChanged();
                            modelRef.get().requestChildViewFocus(currentPosition - 1, cSize, offset);
                        } else if (modelRef.get().params.size() > currentPosition + 1) {
                            if (modelRef.get().params.get(currentPosition + 1).getTag().startsWith(pPTag)) {
                                // The item goes to the start of the next list's children.
                                modelRef.get().params.get(currentPosition + 1).getChilds().add(0, param.getChilds().get(0));
                                modelRef.get().params.remove(currentPosition);
                                getModel().adapter.notifyDataSetChanged();
                                // After the removal the next block slides to currentPosition, and
                                // its child 0 is the moved item.
                                modelRef.get().requestChildViewFocus(currentPosition, 0, offset);
                            } else {
                                // notifylist及request focus
                                getModel().adapter.notifyItemChanged(currentPosition);
                                modelRef.get().requestChildViewFocus(currentPosition, 0, offset);
                            }
                        } else {
                            // notifylist及request focus
                            getModel().adapter.notifyItemChanged(currentPosition);
                            modelRef.get().requestChildViewFocus(currentPosition, 0, offset);
                        }
                    } else if (modelRef.get().params.size() > currentPosition + 1) {
                        // At index 0 there is no previous block, so only the following block can
                        // take the item.
                        if (modelRef.get().params.get(currentPosition + 1).getTag().startsWith(pPTag)) {
                            // The item goes to the start of the next list's children.
                            modelRef.get().params.get(currentPosition + 1).getChilds().add(0, param.getChilds().get(0));
                            modelRef.get().params.remove(currentPosition);
                            getModel().adapter.notifyDataSetChanged();
                            modelRef.get().requestChildViewFocus(currentPosition, 0, offset);
                        } else {
                            // notifylist及request focus
                            getModel().adapter.notifyItemChanged(currentPosition);
                            modelRef.get().requestChildViewFocus(currentPosition, 0, offset);
                        }
                    } else {
                        // notifylist及request focus
                        getModel().adapter.notifyItemChanged(currentPosition);
                        modelRef.get().requestChildViewFocus(currentPosition, 0, offset);
                    }
                } else {
                    // 新建一个li，加入到modelRef.get().params中去，并删除本方法入参的position的node
                    // 首先依然构建li node
                    HtmlNodeParam li = new HtmlNodeParam();
                    li.setTag("li");
                    // The new li is built from currentStyles rather than reusing the original
                    // child, which is removed from this list afterwards.
                    li.getStyles().addAll(currentStyles);
                    // 检测前node是否为同类列表，是则加进去，否则新建ul/ol加入modelRef.get().params
                    if (currentPosition != 0 && modelRef.get().params.get(currentPosition - 1).getTag().startsWith(pPTag)) {
                        modelRef.get().params.get(currentPosition - 1).getChilds().add(li);
                        param.getChilds().remove(position);

                        // Only the previous block and this one changed, so two rows from
                        // currentPosition - 1 are refreshed, and focus goes to the previous list's
                        // new last child.
                        getModel().adapter.notifyItemRangeChanged(currentPosition - 1, 2);
                        modelRef.get().requestChildViewFocus(currentPosition - 1, modelRef.get().params.get(currentPosition - 1).getChilds().size() - 1, offset);
                    } else {
                        HtmlNodeParam e = new HtmlNodeParam();
                        e.setTag(newTag);
                        e.addChild(li);
                        // A new list holding only the li is inserted at currentPosition, which
                        // pushes this block to currentPosition + 1.
                        modelRef.get().params.add(currentPosition, e);
                        param.getChilds().remove(position);
                        // notifylist及request focus
                        getModel().adapter.notifyDataSetChanged();
                        modelRef.get().requestChildViewFocus(currentPosition, 0, offset);
                    }
                }
            } else if (position == param.getChilds().size() - 1) {
                // 构建新的li，加入到ul/ol中，如果后一个node是ul/ol，则直接加进去，否则新建ul/ol
                HtmlNodeParam last = new HtmlNodeParam();
                // The last item moves to the start of a following list of the same type, or into a
                // new list inserted right after this one; either way it becomes child 0 of the
                // block at currentPosition + 1, which gets the focus.
                last.getStyles().addAll(currentStyles);
                last.setTag("li");

                // 先检测下一个modelRef.get().params
                if (modelRef.get().params.size() > currentPosition + 1 && modelRef.get().params.get(currentPosition + 1).getTag().startsWith(pPTag)) {
                    param.getChilds().remove(position);
                    modelRef.get().params.get(currentPosition + 1).getChilds().add(0, last);
                    // No block was inserted here, only this one and the next changed.
                    getModel().adapter.notifyItemRangeChanged(currentPosition, 2);
                } else {
                    HtmlNodeParam e = new HtmlNodeParam();
                    e.setTag(newTag);
                    e.addChild(last);
                    param.getChilds().remove(position);
                    modelRef.get().params.add(currentPosition + 1, e);
                    getModel().adapter.notifyDataSetChanged();
                }
                modelRef.get().requestChildViewFocus(currentPosition + 1, 0, offset);
            } else {
                // 先复制一份原node
                HtmlNodeParam nPre = new HtmlNodeParam();
                // For a middle item the list splits into three blocks: this node keeps the items
                // before position, a one-item list of the new type goes to currentPosition + 1,
                // and nPre (same tag and styles as this node) takes the items after it at
                // currentPosition + 2. Example: children a, b, c, d at position 1 give [a], [new
                // li], [c, d].
                nPre.getStyles().addAll(param.getStyles());
                nPre.setTag(param.getTag());

                List<HtmlNodeParam> newChilds = new ArrayList<>(0);
                // The children are copied first because the list from param.getChilds() is cleared
                // below, and subList returns views backed by this copy.
                newChilds.addAll(param.getChilds());
                // 将新构建的放在ul/ol之后，并删除旧的li

                for (int i = 0; i < newChilds.size(); i++) {
                    if (i == position) {
                        HtmlNodeParam e = new HtmlNodeParam();
                        e.setTag("li");
                        e.getStyles().addAll(currentStyles);

                        HtmlNodeParam e2 = new HtmlNodeParam();
                        e2.setTag(newTag);
                        e2.addChild(e);
                        modelRef.get().params.add(currentPosition + 1, e2);
                    } else if (i > position) {
                        // 将原列表一分为二，加入pNode，等待notifyList
                        nPre.getChilds().addAll(newChilds.subList(i, newChilds.size()));
                        List<HtmlNodeParam> preList = newChilds.subList(0, position);
                        param.getChilds().clear();
                        param.getChilds().addAll(preList);
                        // new position: currentPosition + 2
                        modelRef.get().params.add(currentPosition + 2, nPre);
                        // In this branch position is below the last index, so the i > position
                        // case always runs once and the loop ends there.
                        break;
                    }
                }
                getModel().adapter.notifyDataSetChanged();
                modelRef.get().requestChildViewFocus(currentPosition + 1, 0, offset);
            }
        }
    }

    private void changeToText(List<HtmlTextParam> currentStyles, String newTag, int position, int offset) {
        // Same cases as changeToOUL, but the converted item becomes a standalone text block and
        // focus uses requestViewFocus on that block.
        if (position >= param.getChilds().size()) {
            return;
        } else {
            if (position == 0) {
                if (param.getChilds().size() == 1) {
                    // 这种情况下要将整个nodeParam的类型改变，之后通知全局notify
                    param.setTag(newTag);
                    // With a single item this block itself becomes the text block: it takes
                    // currentStyles, drops all children, and is refreshed in place.
                    param.getStyles().clear();
                    param.getStyles().addAll(currentStyles);
                    param.getChilds().clear();
                    // notifylist及request focus
                    getModel().adapter.notifyItemChanged(currentPosition);
                    modelRef.get().requestViewFocus(currentPosition, offset);
                } else {
                    // 以新的paramIndex为起点，新建一个param加入list中，并删除本方法入参的position的node
                    // 首先依然构建该node
                    param.getChilds().remove(position);
                    HtmlNodeParam e = new HtmlNodeParam();
                    e.setTag(newTag);
                    e.getStyles().addAll(currentStyles);
                    modelRef.get().params.add(currentPosition, e);
                    // notifylist及request focus
                    getModel().adapter.notifyDataSetChanged();
                    modelRef.get().requestViewFocus(currentPosition, offset);
                }
            } else if (position == param.getChilds().size() - 1) {
                // 构建新的node，加入到list中
                HtmlNodeParam last = new HtmlNodeParam();
                // For the last item, the new text block goes right after the list at
                // currentPosition + 1.
                last.getStyles().addAll(currentStyles);
                last.setTag(newTag);
                param.getChilds().remove(position);
                modelRef.get().params.add(currentPosition + 1, last);
                // notifylist及request focus
                getModel().adapter.notifyDataSetChanged();
                modelRef.get().requestViewFocus(currentPosition + 1, offset);
            } else {
                // 先复制一份原node
                HtmlNodeParam nPre = new HtmlNodeParam();
                // A middle item uses the same three-way split as in changeToOUL, with the text
                // block at currentPosition + 1 and the rest of the items in nPre at
                // currentPosition + 2.
                nPre.getStyles().addAll(param.getStyles());
                nPre.setTag(param.getTag());

                List<HtmlNodeParam> newChilds = new ArrayList<>(0);
                newChilds.addAll(param.getChilds());
                // 将新构建的放在ul/ol之后，并删除旧的li
                for (int i = 0; i < newChilds.size(); i++) {
                    if (i == position) {
                        HtmlNodeParam e = new HtmlNodeParam();
                        e.setTag(newTag);
                        e.getStyles().addAll(currentStyles);
                        modelRef.get().params.add(currentPosition + 1, e);
                    } else if (i > position) {
                        // 将原列表一分为二，加入pNode，等待notifyList
                        nPre.getChilds().addAll(newChilds.subList(i, newChilds.size()));
                        List<HtmlNodeParam> preList = newChilds.subList(0, position);
                        param.getChilds().clear();
                        param.getChilds().addAll(preList);
                        // new position: currentPosition + 2
                        modelRef.get().params.add(currentPosition + 2, nPre);
                        break;
                    }
                }
                getModel().adapter.notifyDataSetChanged();
                modelRef.get().requestViewFocus(currentPosition + 1, offset);
            }
        }
    }

    @Override
    public void merge(HtmlNodeParam last, int cPosition) {
        HtmlNodeParam newLine = new HtmlNodeParam();
        newLine.setTag("p");
        // For 0 < cPosition < child count, the item is dropped and its styles are appended to the
        // item before it. baseSize is that item's text length taken beforehand, so focus lands
        // where the two join; "abc" gives offset 3.
        if (cPosition > 0 && cPosition < param.getChilds().size()) {
            List<HtmlNodeParam> baseList = param.getChilds();
            int baseSize = baseList.get(cPosition - 1).getPlaintText().length();
            param.getChilds().remove(cPosition);

            baseList.get(cPosition - 1).getStyles().addAll(last.getStyles());
            // notify总体li
            getModel().adapter.notifyItemChanged(currentPosition);

            modelRef.get().requestChildViewFocus(currentPosition, cPosition - 1, baseSize);
        } else {
            // Otherwise (cPosition 0, or not below the child count), a paragraph carrying last's
            // styles is inserted before the list when more children remain, after removing child
            // 0.
            if (param.getChilds().size() > 1) {
                newLine.getStyles().addAll(last.getStyles());
                param.getChilds().remove(0);
                modelRef.get().params.add(currentPosition, newLine);
                getModel().adapter.notifyDataSetChanged();
                modelRef.get().requestViewFocus(currentPosition, 0);
            } else {
                newLine.getStyles().addAll(last.getStyles());
                // When there is a single child, the block is replaced at the same index, so the
                // count is unchanged and notifyItemChanged is enough.
                modelRef.get().params.remove(currentPosition);
                modelRef.get().params.add(currentPosition, newLine);
                getModel().adapter.notifyItemChanged(currentPosition);
                modelRef.get().requestViewFocus(currentPosition, 0);

            }
        }
    }

    // 为最后一项时移除该项并在列表后插入段落，否则在该项处换行
    public void deleteLastAndNewLine(int cPosition) {
        if (cPosition == childs.size() - 1) {
            // Removing the last item adds an empty paragraph right after the list.
            childs.remove(childs.size() - 1);
            HtmlNodeParam e = new HtmlNodeParam();
            e.setTag("p");
            getModel().params.add(currentPosition + 1, e);
            // Once the list is empty it is removed as well, so the paragraph moves down to
            // currentPosition and is focused there; otherwise it stays at currentPosition + 1.
            if (childs.size() == 0) {
                getModel().params.remove(currentPosition);
                getModel().adapter.notifyDataSetChanged();
                getModel().requestViewFocus(currentPosition, 0);
            } else {
                getModel().adapter.notifyDataSetChanged();
                getModel().requestViewFocus(currentPosition + 1, 0);
            }
        } else {
            // With offset 0, newLine puts the item's whole text into a new item below it and calls
            // delete over the whole original text.
            newLine(cPosition, 0);
        }
    }
}
