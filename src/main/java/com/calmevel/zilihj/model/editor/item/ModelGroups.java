/*
 * The contract that every editor row view implements. The model binds a row with setParam and
 * locates it by tag and index. It then sends editing actions — new lines, inserted nodes, merges
 * and style changes — to that row's position in the node list.
 */
package com.calmevel.zilihj.model.editor.item;

import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;

import java.util.List;

public interface ModelGroups {
	Model getModel();

	void setParam(Model model, HtmlNodeParam param, int currentPosition);

	String getParamTag();

	void setHolder(IViewHolder holder);

	int getPosition();

	void savePosition();

	HtmlNodeParam getPreviousNode();

	void requestChildFocus(int position, final int offset);

	void addLineAfterAndRequestFocus();

	void insertNodeAfter(HtmlNodeParam param, boolean addToNext);

	void merge(HtmlNodeParam param, int firstLength);

	void changeStyle(List<HtmlTextParam> param, String tag, int start, int end);
}
