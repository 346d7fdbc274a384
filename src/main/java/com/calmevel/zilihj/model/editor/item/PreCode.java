/*
 * Shows a "pre" block as one row of the editor: it wraps the first child of its node in a single
 * ModelEditText with padding and a rounded background. setParam has to run before the other calls,
 * because it stores the Model weakly, picks the text param, records the row index and builds the
 * child view. The edit actions change the Model's params list around that index, tell the Model's
 * adapter which rows were inserted or changed, and then ask the Model to focus a row. When a
 * holder has been set and is still alive, it supplies the position that getPosition reports.
 */
package com.calmevel.zilihj.model.editor.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PreCode extends LinearLayout implements ModelGroups {
    /**
     * The Model is held weakly, so the row does not keep it alive. getModel returns null once the
     * Model is collected, but the methods that call modelRef.get() directly expect it to be set.
     */
    private WeakReference<Model> modelRef;
    private HtmlNodeParam param;
    private HtmlNodeParam textParam;
    /**
     * This is the index of this row's node in the Model's params list. Only setParam assigns it,
     * and every list edit below is made relative to it.
     */
    private int currentPosition;
    private WeakReference<IViewHolder> holderRef;

    public PreCode(Context context) {
        super(context);
    }

    public PreCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreCode(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public Model getModel() {
        if (modelRef == null) {
            return null;
        }
        return modelRef.get();
    }
    @Override
    public void setParam(Model model,HtmlNodeParam param, int position) {
        modelRef = new WeakReference<>(model);
        this.param = param;
        // Only the first child becomes the text param. A node with no children leaves textParam
        // null, and no edit text is built.
        textParam = null;
        if(param!=null&&param.getChilds()!=null&&param.getChilds().size()>0) {
            textParam = param.getChilds().get(0);
        }
        currentPosition = position;
        if (textParam == null) {
            // With no text child the row stays empty, and any views left from an earlier binding
            // are removed.
            removeAllViews();
            return;
        }
        init();
    }


    @Override
    public void setHolder(IViewHolder holder) {
        holderRef = new WeakReference<>(holder);
    }

    private void init() {
        // Views from an earlier binding are cleared first, so a row that is bound again never
        // holds two edit texts.
        removeAllViews();
        // The sides get 20 dp converted to pixels, and the top and bottom get half that value.
        int padding = Utils.dip2px(20.0F);
        setPadding(padding, padding / 2, padding, padding / 2);

        ModelEditText editText = new ModelEditText(getContext());
        editText.setId(R.id.edit_text);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The edit text receives this row as its owner, together with the first child param and
        // the same row index.
        editText.setParam(this, textParam, currentPosition);
        editText.setBackgroundResource(R.drawable.shape_round_corner_bg_lgray_stroke_gray);
        addView(editText);
    }

    @Override
    public void merge(HtmlNodeParam textNodeParam, int position) {
        HtmlNodeParam newParam = new HtmlNodeParam();
        newParam.setTag("p");
        newParam.getStyles().addAll(textNodeParam.getStyles());
        modelRef.get().params.remove(currentPosition);
        modelRef.get().params.add(currentPosition,newParam);
        getModel().adapter.notifyItemChanged(currentPosition);
        modelRef.get().requestViewFocus(currentPosition,0);
    }

    @Override
    public HtmlNodeParam getPreviousNode() {
        // Returns null for the first row, or once the Model has been collected.
        if (getModel() == null || currentPosition == 0) {
            return null;
        }
        return (getModel()).params.get(currentPosition - 1);
    }

    @Override
    public void changeStyle(List<HtmlTextParam> styles, String styleTag, int selectionStart, int selectionEnd) {
        // For an "hr" style, an "hr" node and an empty "p" node go right after this row. With
        // currentPosition 4, they land at 5 and 6.
        if(styleTag.startsWith("hr")){
            HtmlNodeParam hr = new HtmlNodeParam();
            hr.setTag("hr");
            getModel().params.add(currentPosition + 1,hr);
            HtmlNodeParam line = new HtmlNodeParam();
            line.setTag("p");
            getModel().params.add(currentPosition + 2,line);

            getModel().adapter.notifyItemRangeInserted(currentPosition + 1,2);
            // Rows from currentPosition + 3 to the end have shifted. With 10 items and position 4,
            // rows 7 to 9 are rebound as a range of 3. With 8 items, only row 7 is left and it is
            // changed alone.
            int dataOlderCount = getModel().params.size();
            if ((currentPosition + 3) < dataOlderCount) {
                if (((currentPosition + 3) + 1) < dataOlderCount) {
                    getModel().adapter.notifyItemRangeChanged(currentPosition + 3, dataOlderCount - (currentPosition + 3));
                } else {
                    getModel().adapter.notifyItemChanged(currentPosition + 3);
                }
            }

            getModel().requestViewFocus(currentPosition + 2,0);
            return;
        }

        if(param.getTag().startsWith(styleTag)){
            return;
        }
    }

    @Override
    public void savePosition() {
        modelRef.get().savePosition(currentPosition);
    }

    @Override
    public int getPosition() {
        // Falls back to the stored index when no holder was set or the holder has been collected.
        if(holderRef!=null&&holderRef.get()!=null) {
            return holderRef.get().getPosition();
        }
        return currentPosition;
    }

    @Override
    public void addLineAfterAndRequestFocus() {
        HtmlNodeParam newParam = new HtmlNodeParam();
        newParam.setTag("p");
        getModel().params.add(currentPosition+1,newParam);
        // Every row is rebound here, instead of only the inserted range.
        getModel().adapter.notifyDataSetChanged();
        getModel().requestViewFocus(currentPosition+1,0);
    }

    @Override
    public void requestChildFocus(int childPosition, int start) {
        // childPosition is not read; focus always goes to this row at offset start.
        getModel().requestViewFocus(currentPosition,start);
    }

    @Override
    public void insertNodeAfter(HtmlNodeParam param, boolean emptyLine) {
        // The given node goes right after this row. When emptyLine is true, only that node is
        // inserted and it takes the focus. Otherwise an empty "p" follows it and the focus goes to
        // that paragraph. The shifted tail is refreshed the same way as in changeStyle.
        modelRef.get().params.add(currentPosition+1, param);

        if(emptyLine){
            getModel().adapter.notifyItemInserted(currentPosition + 1);
            int dataOlderCount = getModel().params.size();
            if ((currentPosition + 2) < dataOlderCount) {
                if (((currentPosition + 2) +1) < dataOlderCount) {
                    getModel().adapter.notifyItemRangeChanged(currentPosition + 2, dataOlderCount - (currentPosition + 2));
                } else {
                    getModel().adapter.notifyItemChanged(currentPosition + 2);
                }
            }
            modelRef.get().requestViewFocus(currentPosition + 1,0);
        }else {
            HtmlNodeParam newParam = new HtmlNodeParam();
            newParam.setTag("p");
            modelRef.get().params.add(currentPosition+2,newParam);

            getModel().adapter.notifyItemRangeInserted(currentPosition + 1,2);
            int dataOlderCount = getModel().params.size();
            if ((currentPosition + 3) < dataOlderCount) {
                if (((currentPosition + 3) +1) < dataOlderCount) {
                    getModel().adapter.notifyItemRangeChanged(currentPosition + 3, dataOlderCount - (currentPosition + 3));
                } else {
                    getModel().adapter.notifyItemChanged(currentPosition + 3);
                }
            }
            modelRef.get().requestViewFocus(currentPosition + 2,0);
        }
    }

    @Override
    public String getParamTag() {
        // The tag is always "pre", whatever tag the bound node has.
        return "pre";
    }
}
