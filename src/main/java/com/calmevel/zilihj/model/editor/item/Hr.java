/*
 * A horizontal-rule row in the editor. setParam stores a weak model and the row index, and init
 * builds a single child View styled by the CSS "hr" params, with 10dp margins above and below and
 * a gravity taken from the body's text alignment. Merging, inserting and new-line callbacks do
 * nothing. changeStyle ignores its arguments: it always inserts another hr and an empty paragraph
 * after this row and focuses the paragraph. getPosition prefers the holder's live index.
 */
package com.calmevel.zilihj.model.editor.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.params.CssParam;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;
import com.calmevel.zilihj.model.editor.params.ModelParams;
import com.calmevel.zilihj.model.editor.parser.CssParser;
import com.calmevel.zilihj.model.editor.parser.ParamParser;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class Hr extends LinearLayout implements ModelGroups {
	private WeakReference<Model> modelRef;
	private int currentPosition;
	private WeakReference<IViewHolder> ivh;

	public Hr(Context context) {
		// The shorter constructors pass through with null attributes and a default style of 0.
		this(context, null);
	}

	public Hr(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Hr(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Hr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public Model getModel() {
		return modelRef.get();
	}

	@Override
	public HtmlNodeParam getPreviousNode() {
		return getModel() == null || currentPosition == 0 ? null : getModel().params.get
				(currentPosition - 1);
	}

	@Override
	public void setParam(Model model, HtmlNodeParam param, int currentPosition) {
		// The node param is not kept; this row needs only the model and its index.
		this.modelRef = new WeakReference<>(model);
		this.currentPosition = currentPosition;
		init();
	}

	@Override
	public String getParamTag() {
		return "hr";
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
	}

	@Override
	public void requestChildFocus(int position, final int offset) {
	}

	@Override
	public void insertNodeAfter(HtmlNodeParam param, boolean addToNext) {
	}

	@Override
	public void merge(HtmlNodeParam param, int firstLength) {
	}

	@Override
	public void changeStyle(List<HtmlTextParam> param, String tag, int start, int end) {
		HtmlNodeParam model = new HtmlNodeParam();
		model.setTag("hr");
		// Example: with currentPosition 5 and 10 nodes after the two inserts, the hr sits at 6 and
		// the paragraph at 7, and notifyItemRangeInserted(6, 2) reports both. Since 8<10 and 9<10,
		// rows 8 and 9 are rebound with notifyItemRangeChanged(8, 2).
		modelRef.get().params.add(currentPosition + 1, model);
		HtmlNodeParam model2 = new HtmlNodeParam();
		model2.setTag("p");
		modelRef.get().params.add(currentPosition + 2, model2);
		getModel().adapter.notifyItemRangeInserted(currentPosition + 1, 2);
		int paramsCount = getModel().params.size();
		if (currentPosition + 3 < paramsCount) {
			if (currentPosition + 4 < paramsCount) {
				getModel().adapter.notifyItemRangeChanged(currentPosition + 3, paramsCount - (currentPosition + 3));
			} else {
				getModel().adapter.notifyItemChanged(currentPosition + 3);
			}
		}
		// The focus goes to the new empty paragraph so typing continues below the rule.
		modelRef.get().requestViewFocus(currentPosition + 2, 0);
	}

	@Override
	public void savePosition() {
		getModel().savePosition(currentPosition);
	}

	private void init() {
		// init runs on every setParam, so any earlier rule is removed first.
		removeAllViews();
		View hr = new View(getContext());
		final int verticalPadding = Utils.dip2px(10);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = verticalPadding;
		layoutParams.bottomMargin = verticalPadding;
		hr.setLayoutParams(layoutParams);
		CssParam cssParam = (CssParam) CssParser.getInstance().getParams().get("hr");
		ParamParser.parse(hr, cssParam);
		// Matching is by substring, so "left|center_vertical" yields LEFT|CENTER_VERTICAL. The
		// centre checks are chained with else-if because "center_horizontal" also contains
		// "center"; plain CENTER is added only when neither specific form appears.
		String textAlign = ModelParams.getInstance().getBodyParam().textAlign;
		int gravity = 0;
		if (textAlign.contains("left")) {
			gravity |= Gravity.LEFT;
		}
		if (textAlign.contains("right")) {
			gravity |= Gravity.RIGHT;
		}
		if (textAlign.contains("bottom")) {
			gravity |= Gravity.BOTTOM;
		}
		if (textAlign.contains("top")) {
			gravity |= Gravity.TOP;
		}
		if (textAlign.contains("center_horizontal")) {
			gravity |= Gravity.CENTER_HORIZONTAL;
		} else if (textAlign.contains("center_vertical")) {
			gravity |= Gravity.CENTER_VERTICAL;
		} else if (textAlign.contains("center")) {
			gravity |= Gravity.CENTER;
		}
		// If nothing matched, the gravity is 0, and LinearLayout fills a missing horizontal or
		// vertical part with start or top.
		setGravity(gravity);
		setOrientation(VERTICAL);
		addView(hr);
	}
}
