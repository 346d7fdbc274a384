/*
 * A thin divider row in the editor. setParam clears the children, stores a weak model and the row
 * index, and init adds a single full-width View 0.5dp tall. The top margin stays at PM.FIFTEEN
 * only for the first row or when the node above has a tag starting with "h1"; otherwise it is 0,
 * and the bottom margin is always PM.FIFTEEN. The editing callbacks do nothing.
 */
package com.calmevel.zilihj.model.editor.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;
import com.calmevel.zilihj.model.editor.util.PM;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class Line extends LinearLayout implements ModelGroups {
	private WeakReference<Model> modelRef;
	private int currentPosition;
	private WeakReference<IViewHolder> ivh;

	public Line(Context context) {
		super(context);
	}

	public Line(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Line(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Line(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public Model getModel() {
		return modelRef.get();
	}

	@Override
	public void setParam(Model model, HtmlNodeParam param, int currentPosition) {
		// The children are cleared before init so that binding again does not stack extra
		// dividers.
		removeAllViews();
		this.modelRef = new WeakReference<>(model);
		this.currentPosition = currentPosition;
		init();
	}

	@Override
	public String getParamTag() {
		return "line";
	}

	@Override
	public void setHolder(IViewHolder holder) {
		ivh = new WeakReference<>(holder);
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
	public HtmlNodeParam getPreviousNode() {
		return getModel() == null || currentPosition == 0 ? null : getModel().params.get
				(currentPosition - 1);
	}

	@Override
	public void merge(HtmlNodeParam param, int firstLength) {
	}

	@Override
	public void changeStyle(List<HtmlTextParam> param, String tag, int start, int end) {
	}

	@Override
	public int getPosition() {
		if (ivh == null || ivh.get() == null)
			return currentPosition;

		return ivh.get().getPosition();
	}

	@Override
	public void savePosition() {
		// The index passed is the one given at binding, not the holder's live index.
		getModel().savePosition(currentPosition);
	}

	private void init() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px
				(0.5f));
		int topMargin = PM.FIFTEEN;
		// Example: at index 0 the top margin stays PM.FIFTEEN. When the node above is "h1" it also
		// stays, and when that node is "p" it drops to 0. A null node above keeps the default.
		if (modelRef != null && modelRef.get() != null && currentPosition > 0) {
			// This reads the model's shared list, so currentPosition must still be a valid index
			// when setParam runs.
			HtmlNodeParam node = modelRef.get().params.get(currentPosition - 1);
			if (node != null && !node.getTag().startsWith("h1")) {
				topMargin = 0;
			}
		}
		layoutParams.topMargin = topMargin;
		layoutParams.bottomMargin = PM.FIFTEEN;
		View line = new View(getContext());
		line.setLayoutParams(layoutParams);
		addView(line);
	}
}
