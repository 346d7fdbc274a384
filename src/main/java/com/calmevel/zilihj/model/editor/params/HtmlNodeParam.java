/*
 * Models one block of HTML for the editor. It is built from an htmlparser Node and keeps the tag
 * text, child blocks for ol and ul, and a flat list of HtmlTextParam inline runs for other tags.
 * Editing methods map a plain-text offset onto the runs: they walk the runs in order and subtract
 * each run's plainTextLength until the offset falls inside one. getText joins the runs, or the
 * children when there are no runs. toString rebuilds the block's markup, ending tag included.
 */
package com.calmevel.zilihj.model.editor.params;

import android.text.TextUtils;

import com.calmevel.zilihj.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.htmlparser.Node;
import org.htmlparser.Tag;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.nodes.TextNode;

public class HtmlNodeParam implements Serializable {
    /**
     * <p>
     * <br>
     * <br>
     * <span
     * </p><br/>
     * <iframe>   \oembed
     * <img/>
     * <hr/>
     * {<li>or <tr>}  (<ol>){<span>}(</ol>){</span>}
     * <tag+textNode+ol/ul>
     */

    public Node startNode;

    /**
     * Together with startNode, this supplies the markup that toString returns unchanged for iframe
     * and embed tags. The no-arg constructor sets neither of them.
     */
    public Node endNode;
    /**
     * Holds the full tag text, which can include attributes such as an href or a src, and is
     * stored without a leading "/".
     */
    private String tag;
    /**
     * <ul>
     * <li>dfgfdgdsg</li>
     * <li>fdsffdsf</li>
     * </ul>
     * <p>
     * </p>
     */
    private ArrayList<HtmlNodeParam> childs = new ArrayList<>(0);

    /**
     * The inline runs in reading order. Plain-text offsets in this block count through them one
     * after another.
     */
    private ArrayList<HtmlTextParam> styles = new ArrayList<>(0);

    /**
     * The tag is read from node.getText(), and a leading "/" from an end tag is stripped. ol and
     * ul nodes become child blocks; any other Tag node has its inline children parsed into runs.
     */
    public HtmlNodeParam(Node node) {
        startNode = node;
        tag = node.getText();
        if (tag != null && tag.startsWith("/")) {
            tag = node.getText().replaceFirst("/", "");
        }
        if (tag.equals("ol") || tag.equals("ul")) {
            parseTagOl(node);
        } else if (startNode instanceof Tag) {
            parseStyle(startNode);
        }

    }

    public HtmlNodeParam() {

    }

    /**
     * Each non-text child, such as each li, becomes a child HtmlNodeParam parsed recursively. Text
     * children are skipped.
     */
    private void parseTagOl(Node node) {
        if (node.getChildren() == null) {
            return;
        }
        Node[] nodes = node.getChildren().toNodeArray();
        for (Node childs : nodes) {
            if (childs instanceof TextNode) {
                continue;
            }
            this.childs.add(new HtmlNodeParam(childs));
        }
    }

    public String getText() {
        StringBuilder builder = new StringBuilder();
        // address tags always give empty text.
        if (tag.startsWith("address")) {
            return "";
        }
        if (styles.size() != 0) {
            for (HtmlTextParam htmlTextParam : styles) {
                builder.append(htmlTextParam.toString());
            }
        } else {
            for (HtmlNodeParam htmlNodeParam : childs) {
                builder.append(htmlNodeParam.getText());
            }
        }

        String s = builder.toString();
        // CRLF and LFCR pairs are replaced first, so each pair becomes a single br. For example,
        // "a\r\nb" becomes "a<br/>b", not two breaks.
        s = s.replaceAll("\r\n|\n\r", "<br/>")
                .replaceAll("\r|\n", "<br/>");

        return s;

    }

    public String getPlaintText() {
        return Utils.getPlainTextString(getText());
    }

    public ArrayList<HtmlTextParam> getStyles() {
        return styles;
    }

    public String getTag() {
        if(TextUtils.isEmpty(tag)){
            return "";
        }
        return tag;
    }

    public void setTag(String tag) {
        if(tag.startsWith("/")) {
            this.tag = tag.replaceFirst("/", "");
        }else{
            this.tag = tag;
        }
    }

    /**
     * Deletes count plain-text characters starting at offset. Zero-length runs met on the way are
     * removed, and i-- keeps the index on the run that moved into that slot. An offset equal to a
     * run's length is counted into the following run. Example with runs "abc" and "de": delete(2,
     * 2) trims "abc" to "ab", carries count 1 with offset 0 into the next run, and leaves "e".
     */
    public void delete(int offset, int count) {
        synchronized (this) {
            if (offset < 0) {
                return;
            }
            if (styles.size() == 0) {
                return;
            }
            for (int i = 0; i < styles.size(); i++) {
                HtmlTextParam htmlTextParam = styles.get(i);
                int length = htmlTextParam.plainTextLength();
                if (length == 0) {
                    //spans without plain text are dropped
                    styles.remove(i);
                    i--;
                    continue;
                }
                if (offset < length) {
                    if (offset + count <= length) {
                        htmlTextParam.delete(offset, count);
                        // A run is dropped when it ends up empty, or when it is reduced to a
                        // single character under a br tag.
                        if (htmlTextParam.plainTextLength() == 0
                                || (htmlTextParam.plainTextLength() == 1 &&
                                htmlTextParam.getTag() != null && htmlTextParam.getTag().startsWith("br"))) {
                            styles.remove(i);
                        }
                        return;
                    } else {
                        // The range spills past this run. Only its tail, length − offset
                        // characters, is removed here, and the rest of count continues from the
                        // start of the next run.
                        int count2 = length - offset;
                        htmlTextParam.delete(offset, count2);
                        count = count - count2;
                        offset = 0;
                        if (htmlTextParam.plainTextLength() == 0
                                || (htmlTextParam.plainTextLength() == 1
                                && htmlTextParam.getTag() != null
                                && htmlTextParam.getTag().startsWith("br"))) {
                            styles.remove(i);
                            i--;
                        }
                    }
                } else {
                    offset -= length;
                }
            }
        }
    }

    /**
     * Inserts add at a plain-text offset. When there are no runs, or the offset lies past the
     * plain text, add becomes a new untagged run at the end.
     */
    public void append(int offset, String add) {
        synchronized (this) {
            if(add!=null) {
                if ( styles.size() != 0&&offset <= getPlaintText().length()) {
                    for (int i = 0; i < styles.size(); i++) {
                        HtmlTextParam htmlTextParam = styles.get(i);
                        if (offset > htmlTextParam.plainTextLength()) {
                            offset -= htmlTextParam.plainTextLength();
                        } else if (offset == htmlTextParam.plainTextLength()) {
                            if (TextUtils.isEmpty(htmlTextParam.getTag())) {
                                htmlTextParam.append(offset, add);
                                break;
                            } else {
                                if ((i + 1) < styles.size()) {
                                    HtmlTextParam afterParam = styles.get(i + 1);
                                    if (TextUtils.isEmpty(afterParam.getTag())) {
                                        afterParam.append(0, add);
                                    } else {
                                        HtmlTextParam newParam =
                                                new HtmlTextParam();
                                        newParam.setText(add);
                                        styles.add(i + 1, newParam);
                                    }
                                    break;
                                } else {
                                    HtmlTextParam newParam = new HtmlTextParam();
                                    newParam.setText(add);
                                    styles.add(i + 1, newParam);
                                    break;
                                }
                            }
                        } else {
                            htmlTextParam.append(offset, add);
                            break;
                        }
                    }
                } else {
                   HtmlTextParam newParam = new
                            HtmlTextParam();
                    newParam.setText(add);
                    styles.add(newParam);
                }
            }
        }
    }

    public void addChild(HtmlNodeParam child) {
        childs.add(child);
    }

    public ArrayList<HtmlNodeParam> getChilds() {
        return childs;
    }

    public boolean hasChild() {
        if (childs != null && childs.size() > 0) {
            return true;
        }
        return false;
    }

    public void addStyle(HtmlTextParam style) {
        styles.add(style);
    }

    /**
     * Start tags become runs. The nodes after a start tag, up to the next end tag, become that
     * run's children, and i jumps to the end tag so the loop resumes after it. br and "a href="
     * tags collect no children. Example: [<b>, "hi", </b>, " x"] yields a b run holding "hi", then
     * a plain run " x".
     */
    private void parseStyle(Node parentNode) {
        if (parentNode == null) {
            return;
        }
        if (parentNode.getChildren() == null) {
            return;
        }
        Node[] nodes = parentNode.getChildren().toNodeArray();
        int length = nodes.length;
        for (int i = 0; i < length; i++) {
            Node node = nodes[i];
            if(node instanceof TextNode&&((TextNode) node).isWhiteSpace()){
                continue;
            }
            if (node instanceof TagNode) {
                if (((TagNode) node).isEndTag()) {
                    continue;
                }
                HtmlTextParam htmlTextParam = new HtmlTextParam(node);
                styles.add(htmlTextParam);
                if (!TextUtils.isEmpty(htmlTextParam.getTag()) &&
                        (htmlTextParam.getTag().startsWith("br") ||
                        htmlTextParam.getTag().startsWith("a href="))) {
                    continue;
                }
                if ((i + 1) < length) {
                    i = parseInnerTag(htmlTextParam, nodes, i + 1);
                }
            } else {
                HtmlTextParam htmlTextParam = new HtmlTextParam(node);
                styles.add(htmlTextParam);
            }
        }
    }

    /**
     * Returns the index of the first end tag found from start onward. If no end tag follows, it
     * returns the last index.
     */
    private int parseInnerTag(HtmlTextParam parentParam,
                              Node[] childlist, int start) {
        // Nested start tags are added as flat children of parentParam, not nested in each other.
        // In <b><i>x</i></b>, both i and x become children of b and the scan stops at </i>, and
        // parseStyle then skips </b> as an end tag.
        for (int i = start; i < childlist.length; i++) {
            Node node = childlist[i];
            if(node instanceof TextNode&&((TextNode) node).isWhiteSpace()){
                continue;//下一个可能是</p>\n<p>
            }
            if (node instanceof TagNode) {
                if (((TagNode) node).isEndTag()) {
                    return i;
                }
                HtmlTextParam htmlTextParam = new HtmlTextParam(node);
                parentParam.addChild(htmlTextParam);
            } else {
                HtmlTextParam htmlTextParam =
                        new HtmlTextParam(node);
                parentParam.addChild(htmlTextParam);
            }
        }
        return childlist.length - 1;
    }

    /**
     * Replaces count characters at selectionStart with textContent under newTag. When the run at
     * selectionStart already has newTag, the text is put back untagged instead, so applying "b" to
     * bold text turns it plain.
     */
    public void changeTextStyle(int selectionStart, int count, String newTag,
                                String textContent) {
        String tag = getSelectionStartStyle(selectionStart);
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals(newTag)) {
                delete(selectionStart, count);
                insert(selectionStart, "", textContent);
                return;
            }
        }
        delete(selectionStart, count);
        insert(selectionStart, newTag, textContent);
    }

    /**
     * With no runs, the text becomes the only run; at offset 0 it goes in front. Otherwise the
     * method walks to the run that holds offset. At a run's end a new run follows it, a childless
     * run is split around the new one, and a run with children inserts into itself.
     */
    private void insert(int offset, String newTag, String textContent) {
        if (styles.size() == 0) {
            addSelf(0, newTag, textContent);
            return;
        }
        if (offset == 0) {
            if (TextUtils.isEmpty(newTag)) {
                HtmlTextParam htmlTextParam = new HtmlTextParam();
                htmlTextParam.setText(textContent);
                styles.add(0, htmlTextParam);
            } else {
                HtmlTextParam backP = new HtmlTextParam();
                backP.setTag(newTag);
                HtmlTextParam init = new HtmlTextParam();
                init.setText(textContent);
                backP.addChild(init);
                styles.add(0, backP);
            }
            return;
        }
        for (int i = 0; i < styles.size(); i++) {
            HtmlTextParam htmlTextParam = styles.get(i);
            int length = htmlTextParam.plainTextLength();
            if (offset > length) {
                offset -= length;
                continue;
            }
            if (offset == length) {
                addSelf(i + 1, newTag, textContent);
                break;
            }
            //offset < length
            int textLenth = htmlTextParam.plainTextLength();
            if (htmlTextParam.getChilds().size() == 0) {
                styles.remove(i);
                if (offset == 0) {
                    changeTagToChild(i, newTag, textContent);
                    changeTextToChild(i + 1, htmlTextParam.getText());
                } else if (offset == textLenth) {
                    changeTextToChild(i, htmlTextParam.getText());
                    changeTagToChild(i + 1, newTag, textContent);
                } else {
                    // Example: run "hello" with insert(2, "b", "X") becomes the runs "he", b
                    // holding "X", and "llo".
                    String front = htmlTextParam.getText().substring(0, offset);
                    String after = htmlTextParam.getText().substring(offset);
                    changeTextToChild(i, front);
                    changeTagToChild(i + 1, newTag, textContent);
                    changeTextToChild(i + 2, after);
                }
            } else {
                htmlTextParam.insert(offset, newTag, textContent);
            }
            break;
        }
    }

    private void changeTextToChild(int index, String text) {
        HtmlTextParam sparam = new HtmlTextParam();
        sparam.setText(new String(text));
        styles.add(index, sparam);
    }

    /**
     * Builds the run for a tag. "bi" nests i inside b around the text, the simple inline tags wrap
     * a text child, and an "a href=" tag holds the text directly. Any other tag, "" included,
     * gives a plain text run, which is how changeTextStyle removes a style.
     */
    private void changeTagToChild(int index, String tag, String textContent) {
        HtmlTextParam param = new HtmlTextParam();
        HtmlTextParam param2 = new HtmlTextParam();
        HtmlTextParam param3 = new HtmlTextParam();
        switch (tag) {
            case "bi":
                param.setTag("b");
                param2.setTag("i");
                param3.setText(textContent);
                param2.addChild(param3);
                param.addChild(param2);
                styles.add(index, param);
                break;
            case "b":
            case "i":
            case "del":
            case "s":
            case "strike":
            case "u":
            case "ins":
                param.setTag(tag);
                param3.setText(textContent);
                param.addChild(param3);
                styles.add(index, param);
                break;
            default:
                if(tag.startsWith("a href=")){
                    param.setTag(tag);
                    param.setText(textContent);
                    styles.add(index, param);
                }else{
                    param.setText(textContent);
                    styles.add(index, param);
                }

        }
    }

    /**
     * Builds a run for tag and textContent with the same rules as changeTagToChild, then inserts
     * it into styles at index.
     */
    private void addSelf(int index, String tag, String textContent) {
        HtmlTextParam insertParam = new HtmlTextParam();//child
        HtmlTextParam p = new HtmlTextParam();//father
        switch (tag) {
            case "bi":
                HtmlTextParam i = new HtmlTextParam();
                p.setTag("b");
                i.setTag("i");
                insertParam.setText(textContent);
                i.addChild(insertParam);
                p.addChild(i);
                styles.add(index, p);
                break;
            case "b":
            case "i":
            case "del":
            case "s":
            case "strike":
            case "u":
            case "ins":
                insertParam.setText(textContent);
                p.addChild(insertParam);
                p.setTag(tag);
                styles.add(index, p);
                break;
            default:
                if(tag.startsWith("a href=")){
                    p.setTag(tag);
                    p.setText(textContent);
                    styles.add(index, p);
                }else{
                    p.setText(textContent);
                    styles.add(index, p);
                }

        }
    }

    /**
     * iframe and embed give back the markup of their original nodes, "line" gives "", and hr gives
     * "<hr/>". An img is written only when its tag holds a quoted http value, and is empty
     * otherwise.
     */
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        if (tag.startsWith("iframe") || tag.startsWith("embed")) {
            return startNode.toHtml()+endNode.toHtml();
        }
        if (tag.startsWith("line")) {
            return builder.toString();
        }
        if (tag.startsWith("hr")) {
            builder.append("<").append("hr").append("/>");
            return builder.toString();
        }
        if (tag.startsWith("img")) {
            if(!TextUtils.isEmpty(tag)&&tag.contains("\"http")) {
                if (tag.indexOf("src=\"") != -1 || tag.indexOf("url=\"") != -1) {
                } else {
                    // When there is neither a src nor a url attribute, data-original is renamed to
                    // src on the tag field itself, so the rename persists for later calls.
                    tag = tag.replace("data-original=\"", "src=\"");
                }
                builder.append("<").append(tag).append("/>");
                // Every ">" together with any slashes before it becomes a single "/>", so a tag
                // that already ended in "/" gives "/>" rather than "//>".
                return builder.toString().replaceAll("/*?\\>", "/\\>");
            }else{
                return "";
            }
        }
        builder.append("<" + tag + ">");
        if (childs != null && childs.size() > 0) {
            for (HtmlNodeParam htmlNodeParam : childs) {
                builder.append(htmlNodeParam.toString());
            }
        }
        if (styles.size() > 0) {
            for (HtmlTextParam htmlTextParam : styles) {
                builder.append(htmlTextParam.toString());
            }
        }
        String endTag;
        // The end tag uses only the first word of the tag, with its slashes removed, so a tag of p
        // style="x" closes with </p>.
        if (tag.contains(" ")) {
            endTag = tag.substring(0, tag.indexOf(" "));
        } else {
            endTag = tag;
        }
        String realEndTag = endTag.replaceAll("/", "");

        builder.append("</" + realEndTag + ">");
        return builder.toString();
    }

    /**
     * Passes the call on to the last run; nothing happens when there are no runs.
     */
    public void removeLastN() {
        if (styles.size() == 0) {
            return;
        }
        styles.get(styles.size() - 1).removeLastN();
    }

    /**
     * Returns the tag of the run that holds selectionStart, or "" when the offset is negative or
     * past the end. An offset on a boundary belongs to the next run: with runs "ab" and bold "cd",
     * offset 2 gives "b". Zero-length runs are removed while walking.
     */
    public String getSelectionStartStyle(int selectionStart) {
        if(selectionStart<0){
            return "";
        }
        if (styles.size() == 0) {
            return "";
        }
        for (int i = 0; i < styles.size(); i++) {
            HtmlTextParam htmlTextParam = styles.get(i);
            int length = htmlTextParam.plainTextLength();
            if (length == 0) {
                styles.remove(i);
                i--;
                continue;
            }
            if (selectionStart < length) {
                return htmlTextParam.getTag();
            } else {
                selectionStart -= length;
            }
        }
        return "";
    }

}
