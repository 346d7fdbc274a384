/*
 * A row view for an "address" node in the editor. It keeps only the index it was bound with and a
 * weak reference to its holder, and it reports the holder's live index when it can. getModel and
 * getPreviousNode return null, and its editing callbacks do nothing, so the row takes no part in
 * text editing.
 */
package com.calmevel.zilihj.model.editor.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;

import java.lang.ref.WeakReference;
import java.util.List;

public class Address extends LinearLayout implements ModelGroups {
	private int position;
	/**
	 * The reference is weak so the view does not keep its holder alive; it stays null until
	 * setHolder runs.
	 */
	private WeakReference<IViewHolder> ivh;

	public Address(Context context) {
		super(context);
	}

	public Address(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Address(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Address(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public Model getModel() {
		return null;
	}

	@Override
	public void setParam(Model model, HtmlNodeParam param, int position) {
		// Only the index is kept; the model and the node param are ignored. The index is just the
		// fallback for getPosition.
		this.position = position;
	}

	@Override
	public String getParamTag() {
		return "address";
	}

	@Override
	public void setHolder(IViewHolder holder) {
		ivh = new WeakReference<>(holder);
	}

	@Override
	public int getPosition() {
		// The holder's index comes first because the stored one dates from binding and may differ
		// after rows are added above. The stored value is used when no holder was set or the
		// holder has been collected.
		if (ivh == null || ivh.get() == null)
			return position;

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
	public HtmlNodeParam getPreviousNode() {
		return null;
	}

	@Override
	public void merge(HtmlNodeParam param, int firstLength) {
	}

	@Override
	public void changeStyle(List<HtmlTextParam> param, String tag, int start, int end) {
	}

	@Override
	public void savePosition() {

	}
}
