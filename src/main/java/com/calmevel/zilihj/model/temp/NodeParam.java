/*
 * Tree node pairing an htmlparser Node with its child NodeParams. getTag gives the lowercase tag
 * name without slashes, an empty string for text nodes, and for other nodes their text up to the
 * first space.
 */
package com.calmevel.zilihj.model.temp;

import java.util.ArrayList;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.nodes.TextNode;

public class NodeParam {
	public Node tagNode;
	public ArrayList<NodeParam> childs;

	public NodeParam() {
		childs = new ArrayList<>(0);
	}

	public String getTag() {
		if (tagNode instanceof TextNode) {
			return "";
		} else if (tagNode instanceof TagNode) {
			return ((TagNode) tagNode).getTagName().toLowerCase().replaceAll("/", "");
		} else {
			String text = tagNode != null ? tagNode.getText().replaceAll("/", "") : "";
			int index = text.indexOf(" ");
			return index != -1 ? text.substring(0, index) : text;
		}
	}

}
