/*
 * An EditText that reports every selection change to one optional listener, passing itself along
 * with the new start and end.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.EditText;

public class SelectionEditText extends AppCompatEditText {

	private OnSelectionChangedListener listener;

	public SelectionEditText(Context context) {
		super(context);
	}

	public SelectionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// Called after super, so the listener sees the updated selection. Until setListener is
		// called with a non-null value, changes are not reported.
		if (listener != null) {
			listener.onSelectionChanged(this, selStart, selEnd);
		}
	}

	public void setListener(OnSelectionChangedListener listener) {
		this.listener = listener;
	}

	public interface OnSelectionChangedListener {
		void onSelectionChanged(EditText editText, int start, int end);
	}
}
