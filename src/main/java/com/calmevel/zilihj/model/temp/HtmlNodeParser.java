/*
 * Turns an HTML page into a tree of NodeParam objects built from the children of its body. parse
 * stores the text up to and including <body> as before and the text from </body> on as after. It
 * then parses the page with htmlparser and walks the body's children with getNodes, which recurses
 * into nested nodes. getUserDefinedTagChilds handles block tags the parser left childless by
 * claiming their following siblings as children. One shared instance holds the last result and
 * both split strings, so call getBefore and getAfter after the parse call they belong to.
 */
package com.calmevel.zilihj.model.temp;

import android.text.TextUtils;

import com.calmevel.zilihj.model.editor.util.CSS;
import com.calmevel.zilihj.model.editor.util.CSSTAG;

import java.util.ArrayList;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class HtmlNodeParser {

    /**
     * Replaced by a new list on every parse call, and that list is what parse returns.
     */
    private ArrayList<NodeParam> params;

    private String before;
    private String after;

    /**
     * End tags of these inline styles are kept as separate entries in the tree and do not end the
     * current sibling scan.
     */
    private ArrayList<String> lineTextStyles = new ArrayList<String>();
    /**
     * When one of these tags arrives as a start tag with no children, its following siblings
     * become its children, up to the next end tag that is not in lineTextStyles.
     */
    private ArrayList<String> userDefinedTags = new ArrayList<String>();

    private static HtmlNodeParser parser;

    private HtmlNodeParser() {
        // parse replaces this list with a new one on each call and returns it.
        params = new ArrayList<>(0);
        lineTextStyles.add("b");
        lineTextStyles.add("i");
        lineTextStyles.add("strike");
        lineTextStyles.add("del");
        lineTextStyles.add("s");
        lineTextStyles.add("u");
        lineTextStyles.add("ins");
        lineTextStyles.add("code");

        userDefinedTags.add("figcaption");
        userDefinedTags.add("figure");
        userDefinedTags.add("time");
        userDefinedTags.add("address");
        userDefinedTags.add("blockquote");
        userDefinedTags.add("span");
    }

    public static HtmlNodeParser getInstance() {
        if (parser == null) {
            synchronized (HtmlNodeParser.class) {
                if (parser == null) {
                    parser = new HtmlNodeParser();
                }
            }
        }
        return parser;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }

    /**
     * @return 返回结果为空时，编辑器为空
     */
    public ArrayList<NodeParam> parse(String htmlStr) {
        if (TextUtils.isEmpty(htmlStr)) {
            htmlStr = CSS.HTML_CONTENT;
        }
        // When <body> or </body> is missing, the matching field keeps its value from the previous
        // call.
        if (htmlStr.indexOf("<body>") != -1) {
            before = htmlStr.substring(0, htmlStr.indexOf("<body>") + "<body>".length());
        }
        if (htmlStr.lastIndexOf("</body>") != -1) {
            after = htmlStr.substring(htmlStr.indexOf("</body>"));
        }
        params = new ArrayList<>(0);
        try {
            Parser parser = new Parser(htmlStr);
            NodeList nodeList = parser.extractAllNodesThatMatch(new TagNameFilter(CSSTAG.BODY));
            // Input with no body tag yields null. getNodes cannot throw ParserException, so the
            // catch path returns the empty list set above.
            if (nodeList != null && nodeList.toNodeArray().length != 0) {
                Node body = nodeList.elementAt(0);
                NodeList childList = body.getChildren();
                Node[] nodes = childList.toNodeArray();
                getNodes(params, nodes);
                return params;
            } else {
                return null;
            }
        } catch (ParserException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void getNodes(ArrayList<NodeParam> params, Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            String tagName;
            TagNode tagNode;
            // Whitespace-only text is skipped. Any end tag not in lineTextStyles ends the scan of
            // this sibling array, so later siblings are not added.
            if (node instanceof TextNode && ((TextNode) node).isWhiteSpace()) {
                continue;
            }
            boolean isTag = node instanceof TagNode;
            if (isTag) {
                tagNode = ((TagNode) node);
                if (tagNode.isEndTag()) {
                    tagName = tagNode.getTagName().toLowerCase().replaceAll("/", "");
                    if (lineTextStyles.contains(tagName)) {
                        NodeParam nodeParam = new NodeParam();
                        nodeParam.tagNode = node;
                        params.add(nodeParam);
                        continue;
                    } else {
                        return;
                    }
                }
            }
            NodeList childList = node.getChildren();
            NodeParam nodeParam = new NodeParam();
            nodeParam.tagNode = node;
            params.add(nodeParam);
            if (childList != null) {
                getNodes(nodeParam.childs, childList.toNodeArray());
            } else {
                tagName = node.getText().toLowerCase().replaceAll("/", "");
                if (isTag) {
                    tagName = ((TagNode) node).getTagName().toLowerCase().replaceAll("/", "");
                }
                // Example: siblings [<figure>, <img>, </figure>, <p>] with a childless figure. img
                // becomes its child, the call returns 2 for </figure>, and the loop resumes at
                // <p>.
                if (isTag && userDefinedTags.contains(tagName) && !((TagNode) node).isEndTag()) {
                    i = getUserDefinedTagChilds(nodes, nodeParam, i + 1);
                }
            }
        }
    }

    /**
     * userDefinedTags里的结构，只到下一个结束标签
     */
    private int getUserDefinedTagChilds(Node[] nodes, NodeParam nodeParam, int startIndex) {
        for (int i = startIndex; i < nodes.length; i++) {
            Node node = nodes[i];
            String tagName;
            TagNode tagNode;
            if (node instanceof TextNode && ((TextNode) node).isWhiteSpace()) {
                continue;
            }
            boolean isTag = node instanceof TagNode;
            if (isTag) {
                tagNode = ((TagNode) node);
                if (tagNode.isEndTag()) {
                    tagName = tagNode.getTagName().toLowerCase().replaceAll("/", "");
                    if (lineTextStyles.contains(tagName)) {
                        NodeParam nodeParam1 = new NodeParam();
                        nodeParam1.tagNode = node;
                        nodeParam.childs.add(nodeParam1);
                        continue;
                    } else {
                        return i;
                    }
                }
            }
            NodeList childList = node.getChildren();

            NodeParam childNode = new NodeParam();
            childNode.tagNode = node;
            nodeParam.childs.add(childNode);
            if (childList != null) {
                getNodes(childNode.childs, childList.toNodeArray());
            } else {
                tagName = node.getText().toLowerCase().replaceAll("/", "");
                if (isTag) {
                    tagName = ((TagNode) node).getTagName().toLowerCase().replaceAll("/", "");
                }
                if (isTag && userDefinedTags.contains(tagName) && !((TagNode) node).isEndTag()) {
                    i = getUserDefinedTagChilds(nodes, childNode, i + 1);
                }
            }
        }
        // If no closing tag is found, the last index is returned, so the caller's loop ends as
        // well.
        return nodes.length - 1;
    }
}
