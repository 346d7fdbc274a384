/*
 * A blockquote row in the editor. setParam stores a weak model, the node param and the row index,
 * then init rebuilds the children: a ModelEditText bound to this node and a decoration TextView
 * styled by the before and after entries of the CSS "blockquote" params. A global layout listener
 * and a posted runnable keep the decoration as tall as the edit text. The editing callbacks change
 * the model's shared params list at indices relative to currentPosition, notify the adapter of the
 * rows that moved or changed, and then ask the model to focus a row.
 */
package com.calmevel.zilihj.model.editor.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.params.CssParam;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;
import com.calmevel.zilihj.model.editor.parser.CssParser;
import com.calmevel.zilihj.model.editor.parser.ParamParser;
import com.calmevel.zilihj.model.editor.util.PM;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockQuote extends RelativeLayout implements ModelGroups {
	private TextView beforeTag;
	private ModelEditText editText;
	/**
	 * The node this row shows; changeStyle retags it in place.
	 */
	private HtmlNodeParam param;
	private WeakReference<Model> modelRef;
	private int currentPosition;
	private WeakReference<IViewHolder> ivh;
	/**
	 * The runnable holds only a weak reference to this view, so a pending post does not keep a
	 * detached row alive.
	 */
	private ChangeHeightRunnable runnable;
	/**
	 * This listener is registered once per instance, even though init runs on every setParam.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public BlockQuote(Context context) {
		super(context);
	}

	public BlockQuote(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlockQuote(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BlockQuote(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public Model getModel() {
		// modelRef is null until setParam runs, so calling this earlier throws
		// NullPointerException. It returns null once the model is collected.
		return modelRef.get();
	}

	@Override
	public void setParam(Model model, HtmlNodeParam param, int currentPosition) {
		this.modelRef = new WeakReference<>(model);
		this.param = param;
		this.currentPosition = currentPosition;
		// init runs last because it hands param and currentPosition to the edit text.
		init();
	}

	@Override
	public String getParamTag() {
		return "blockquote";
	}

	@Override
	public void setHolder(IViewHolder holder) {
		ivh = new WeakReference<>(holder);
	}

	@Override
	public int getPosition() {
		if (ivh == null || ivh.get() == null)
			return currentPosition;

		return ivh.get().getPosition();
	}

	@Override
	public void addLineAfterAndRequestFocus() {
		HtmlNodeParam param = new HtmlNodeParam();
		param.setTag("p");
		// This adds an empty paragraph directly below, then refreshes every row, because each
		// later row's stored index has shifted by one. The cursor goes to offset 0 of the new row.
		getModel().params.add(currentPosition + 1, param);
		getModel().adapter.notifyDataSetChanged();
		getModel().requestViewFocus(currentPosition + 1, 0);
	}

	@Override
	public void requestChildFocus(int position, int offset) {
		// The position argument is ignored; this row's own index is focused at the given offset.
		getModel().requestViewFocus(currentPosition, offset);
	}

	@Override
	public void insertNodeAfter(HtmlNodeParam param, boolean addToNext) {
		modelRef.get().params.add(currentPosition + 1, param);
		if (addToNext) {
			// Example: with currentPosition 4 and 8 nodes after the insert, 6<8 and 7<8 hold, so
			// rows 6 and 7 are rebound with notifyItemRangeChanged(6, 2). With 7 nodes, only
			// notifyItemChanged(6) runs. Rows below the new node are rebound so they pick up their
			// shifted indices.
			modelRef.get().adapter.notifyItemInserted(currentPosition + 1);
			int paramsCount = getModel().params.size();
			if (currentPosition + 2 < paramsCount) {
				if (currentPosition + 3 < paramsCount) {
					getModel().adapter.notifyItemRangeChanged(currentPosition + 2, paramsCount - (currentPosition + 2));
				} else {
					getModel().adapter.notifyItemChanged(currentPosition + 2);
				}
			}
			modelRef.get().requestViewFocus(currentPosition + 1, 0);
		} else {
			// In this branch an empty paragraph is also placed after the inserted node, at
			// currentPosition + 2, and the focus goes to that paragraph. Rows from currentPosition
			// + 3 are rebound.
			HtmlNodeParam model = new HtmlNodeParam();
			model.setTag("p");
			modelRef.get().params.add(currentPosition + 2, model);
			modelRef.get().adapter.notifyItemInserted(currentPosition + 2);
			int paramsCount = getModel().params.size();
			if (currentPosition + 3 < paramsCount) {
				if (currentPosition + 4 < paramsCount) {
					getModel().adapter.notifyItemRangeChanged(currentPosition + 3, paramsCount - (currentPosition + 3));
				} else {
					getModel().adapter.notifyItemChanged(currentPosition + 3);
				}
			}
			modelRef.get().requestViewFocus(currentPosition + 2, 0);
		}
	}

	@Override
	public HtmlNodeParam getPreviousNode() {
		// Returns null when the model is gone or this is the first row.
		return getModel() == null || currentPosition == 0 ? null : getModel().params.get
				(currentPosition - 1);
	}

	@Override
	public void merge(HtmlNodeParam param, int firstLength) {
		// The blockquote node is replaced by a new "p" node that carries the styles of the given
		// param, so this row turns back into a paragraph with the cursor at offset 0.
		HtmlNodeParam model = new HtmlNodeParam();
		model.setTag("p");
		model.getStyles().addAll(param.getStyles());
		modelRef.get().params.remove(currentPosition);
		// Removing and then adding at the same index keeps the list size, so a single
		// notifyItemChanged is enough.
		modelRef.get().params.add(currentPosition, model);
		modelRef.get().adapter.notifyItemChanged(currentPosition);
		modelRef.get().requestViewFocus(currentPosition, 0);
	}

	@Override
	public void changeStyle(List<HtmlTextParam> param, String tag, int start, int end) {
		// Any tag starting with "hr" leaves this quote as it is and places an hr and an empty
		// paragraph below it. Example: with currentPosition 2, the hr goes to 3, the paragraph to
		// 4, rows from 5 are rebound, and the focus moves to 4.
		if (tag.startsWith("hr")) {
			HtmlNodeParam model = new HtmlNodeParam();
			model.setTag("hr");
			getModel().params.add(currentPosition + 1, model);
			HtmlNodeParam model2 = new HtmlNodeParam();
			model2.setTag("p");
			getModel().params.add(currentPosition + 2, model2);
			getModel().adapter.notifyItemRangeInserted(currentPosition + 1, 2);
			int paramsCount = getModel().params.size();
			if (currentPosition + 3 < paramsCount) {
				if (currentPosition + 4 < paramsCount) {
					getModel().adapter.notifyItemRangeChanged(currentPosition + 3, paramsCount - (currentPosition + 3));
				} else {
					getModel().adapter.notifyItemChanged(currentPosition + 3);
				}
			}
			getModel().requestViewFocus(currentPosition + 2, 0);
		} else if (tag.startsWith("blockquote")) {
			// Applying blockquote to a blockquote switches it off: the call recurses with "p",
			// which falls into the retag branch.
			changeStyle(param, "p", start, end);
		} else {
			// The node is retagged in place. The ol and ul tags are handed to the model with end
			// as the cursor; any other tag rebinds this row and puts the cursor at end.
			this.param.setTag(tag);
			switch (tag) {
				case "ol":
				case "ul":
					getModel().changeTextToOUL(tag, currentPosition, end);
					break;
				default:
					getModel().adapter.notifyItemChanged(currentPosition);
					getModel().requestViewFocus(currentPosition, end);
			}
		}
	}

	@Override
	public void savePosition() {
		// The index passed is the one given at binding, not the holder's live index.
		getModel().savePosition(currentPosition);
	}

	private void init() {
		// init runs on every setParam, so the old children are removed first instead of being
		// stacked.
		removeAllViews();
		setPadding(PM.THIRTY_FIVE, PM.FIVE, PM.THIRTY_FIVE, PM.FIVE);

		runnable = new ChangeHeightRunnable(BlockQuote.this);
		// 加载css样式params
		CssParam cssParam = (CssParam) CssParser.getInstance().getParams().get("blockquote");
		// 生成父布局
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);
		// 生成 editText
		editText = new ModelEditText(getContext());
		// The edit text gets this group, the node and the index, so it works on the same node this
		// row holds.
		editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
				.WRAP_CONTENT));
		editText.setParam(this, this.param, currentPosition);
		editText.setBackgroundColor(getResources().getColor(R.color.color_F6F6F6));
		// The id is needed so the ALIGN_BASELINE rule on beforeTag can point at the edit text.
		editText.setId(R.id.edit_text);
		addView(editText);
		// 生成标签
		beforeTag = new TextView(getContext());
		// The MATCH_PARENT height is only a starting value; changeSize replaces it with the edit
		// text's measured height.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(ALIGN_BASELINE, editText.getId());
		beforeTag.setLayoutParams(layoutParams);
		// Only entries whose key starts with "before" or "after" style the decoration. This
		// assumes the CSS params contain a "blockquote" entry.
		for (Map.Entry<String, HashMap<String, String>> entry : cssParam.makeBelieveParams.entrySet()) {
			if (entry.getKey().startsWith("before") || entry.getKey().startsWith("after"))
				ParamParser.parseBeforeAfter(beforeTag, entry.getValue());
		}
		addView(beforeTag);
		// Later init calls reuse the listener. It calls changeSize, which reads the current
		// beforeTag and editText fields, so it always sizes the newest children.
		if (layoutListener == null) {
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					changeSize();
				}
			};
			getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
		// Posting to the edit text runs changeSize after the pending layout, so getHeight returns
		// a measured value for the first sizing.
		editText.post(runnable);
	}

	private void changeSize() {
		LayoutParams layoutParams = (LayoutParams) beforeTag.getLayoutParams();
		// Setting the same height again would ask for another layout pass, and so on every frame.
		if (layoutParams.height == editText.getHeight()) return;
		// The decoration copies the edit text's height so it spans the whole quoted block.
		layoutParams.height = editText.getHeight();
		beforeTag.setLayoutParams(layoutParams);
	}

	private static class ChangeHeightRunnable implements Runnable {
		private WeakReference<BlockQuote> quoteRef;

		public ChangeHeightRunnable(BlockQuote blockQuote) {
			this.quoteRef = new WeakReference<>(blockQuote);
		}

		@Override
		public void run() {
			// If the view has been collected by the time the post runs, nothing happens.
			if (quoteRef != null && quoteRef.get() != null)
				quoteRef.get().changeSize();
		}
	}
}
