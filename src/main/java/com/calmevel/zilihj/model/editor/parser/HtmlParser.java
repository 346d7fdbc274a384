/*
 * Parses an HTML page with the htmlparser library into a list of HtmlNodeParam for the content of
 * its body, and keeps the markup before and after the body. The parser yields flat sibling
 * sequences, so nesting is rebuilt here. parse finds the body and parseBody adds each top-level
 * node. A node that appears as a lone opening tag pulls the following siblings in as children
 * through parseChildren, until a node of the same name closes it. For code, time, figcaption and
 * blockquote, parseInnerTag instead gathers the content into an HtmlTextParam. Results go into the
 * params field, which is cleared only when a body tag is reached.
 */
package com.calmevel.zilihj.model.editor.parser;

import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;

import java.util.ArrayList;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.Div;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class HtmlParser{

    private int i;
    /**
     * Shared by every parse on the same instance; the instance from getInstance keeps its list
     * across calls until a later document's body clears it.
     */
    private ArrayList<HtmlNodeParam> params=new ArrayList<>(0);

    private Node div;
    private String before,after;
    private static HtmlParser parser;
    private HtmlParser(){}
    /**
     * Gives a parser with its own empty list and no before or after, unlike getInstance.
     */
    public static HtmlParser getNewInstance(){
        return new HtmlParser();
    }

    public static HtmlParser getInstance(){
        if(parser==null){
            synchronized(HtmlParser.class){
                if(parser==null){
                    parser=new HtmlParser();
                }
            }
        }

        return parser;
    }

    public String getBefore(){
        return before;
    }
    public String getAfter(){
        return after;
    }

    /**
     * before covers the text up to and including the '>' that closes "<body", attributes and all.
     * after starts at "</body>". Only lowercase tags are found, and otherwise the values from an
     * earlier call remain. Returns null on an empty parse or ParserException.
     */
    public ArrayList<HtmlNodeParam> parse(String data){
        int bodyStart=data.indexOf("<body");
        if(bodyStart!=-1&&data.indexOf(">",bodyStart)!=-1){
            before=data.substring(0,data.indexOf(">",bodyStart)+1);
        }
        if(data.indexOf("</body>")!=-1){
            after=data.substring(data.indexOf("</body>"));
        }

        try{
            Parser htmlParser=new Parser(data);
            // parse(null) applies no filter and returns the top-level nodes.
            NodeList nodeList=htmlParser.parse(null);

            if(nodeList==null||nodeList.toNodeArray().length==0){
                return null;
            }

            return parseNodeList(nodeList.toNodeArray());
        }catch(ParserException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Searches depth first for a body tag among nodes that have children; the body's children go
     * to parseBody after params is cleared. The shared params list is returned either way, so when
     * there is no body it is neither cleared nor refilled.
     */
    private ArrayList<HtmlNodeParam> parseNodeList(Node[] nodes){
        for(Node e:nodes){
            if(e.getChildren()!=null&&e.getChildren().toNodeArray().length>0){
                if(e instanceof TagNode&&"body".equalsIgnoreCase(((TagNode)e).getTagName())&&e.getChildren()!=null&&e.getChildren().toNodeArray()!=null){
                    params.clear();
                    parseBody(e.getChildren().toNodeArray());
                }else{
                    params=parseNodeList(e.getChildren().toNodeArray());
                }
            }
        }

        return params;
    }

    private ArrayList<HtmlNodeParam> parseBody(Node[] nodes){
        for(int i=0;i<nodes.length;i++){
            Node node=nodes[i];
            if(!(node instanceof TextNode)||!((TextNode)node).isWhiteSpace()){

                if(node instanceof Div&&params.size()==0){//访问的是Div且是第一个Div

                    // The first div met while the list is empty is unwrapped: its children are
                    // parsed in its place and this call returns, so later siblings at this level
                    // are not visited.
                    return parseBody(node.getChildren().toNodeArray());

                }else{
                    //创建node的参数
                    HtmlNodeParam param=new HtmlNodeParam(node);
                    params.add(param);
                    //h1的下面加线
                    if(param.getTag().startsWith("h1")||param.getTag().startsWith("header")){
                        HtmlNodeParam linePa=new HtmlNodeParam();
                        linePa.setTag("line");
                        params.add(linePa);
                    }
                    //遍历子标签
                    if(!node.getText().startsWith("hr")&&!node.getText().startsWith("img")&&
                            node.toHtml().contains("<")&&
                            !node.toHtml().matches("<(\\S*?)[^>]*>[\\s|\\S]*?</\\1>|<.*?/>")&&
                            nodes.length>i+1){//当前是否要遍历
                        // Only a node whose HTML is a lone opening tag takes later siblings as
                        // children; hr, img, a complete element like "<p>x</p>" and a self-closing
                        // tag do not. i jumps to the returned index so those siblings are not
                        // added again.
                        i=parseChildren(param,nodes,i+1);//i从当前标签的下一个标签开始遍历子结点
                    }
                }
            }
        }

        return params;
    }

    /**
     * @return 遍历结束时，数组的位置
     */
    private int parseChildren(HtmlNodeParam param,Node[] nodes,int start){
        // Returns the index of the closing node, or start-1 if no later node closes the tag.
        for(int i=start;i<nodes.length;i++){
            // The tag does not change between passes, so these four tags take this branch on the
            // first pass: the start node becomes an HtmlTextParam style, and the following nodes
            // up to the first end tag are collected into it.
            if(param.getTag().startsWith("blockquote")||param.getTag().startsWith("time")
                    ||param.getTag().startsWith("figcaption")||param.getTag().startsWith("code")){

                HtmlTextParam htmlTextParam=new HtmlTextParam(param.startNode);
                param.addStyle(htmlTextParam);
                return parseInnerTag(htmlTextParam,nodes,i);

            }else{

                // When no later node has the same name, start-1 is returned so the caller's i++
                // resumes at start and those nodes stay siblings; for example, called with start 4
                // it returns 3.
                if(i==start&&!hasEndTag(param.startNode,nodes,start)){
                    return start-1;
                }

                Node node=nodes[i];
                if(!(node instanceof TextNode)||!((TextNode)node).isWhiteSpace()){

                    // Names compare the text before the first space, with a leading '/' dropped
                    // from the later node: "div class=a" and "/div" both give "div". A later
                    // opening tag of the same name matches too.
                    String startTag=param.startNode.getText();
                    if(startTag.contains(" ")){
                        startTag=startTag.split(" ")[0];
                    }
                    String endTag=node.getText();
                    if(endTag.startsWith("/")){
                        endTag=endTag.replaceFirst("/","");
                    }
                    if(endTag.contains(" ")){
                        endTag=endTag.substring(0,endTag.indexOf(" "));
                    }

                    if(endTag.equals(startTag)){//当前标签的结束标签
                        param.endNode=node;
                        return i;
                    }else{//放到子标签中
                        HtmlNodeParam childParam=new HtmlNodeParam(node);
                        param.addChild(childParam);

                        //遍历子标签
                        if(!node.getText().startsWith("hr")&&!node.getText().startsWith("img")
                                &&node.toHtml().contains("<")&&
                                !node.toHtml().matches("<(\\S*?)[^>]*>[\\s|\\S]*?</\\1>|<.*?/>")&&
                                nodes.length>i+1){//当前是否要遍历
                            // A nested lone opening tag takes its own children first, and the loop
                            // continues after the node that closed it.
                            i=parseChildren(childParam,nodes,i+1);
                        }

                    }
                }

            }
        }

        return start;
    }

    /**
     * Scans every node from start, whitespace text included, with the same name comparison as
     * parseChildren.
     */
    private boolean hasEndTag(Node startNode,Node[] nodes,int start){
        String startTag=startNode.getText();
        if(startTag.contains(" ")){
            startTag=startTag.split(" ")[0];
        }
        for(int i=start;i<nodes.length;i++){
            String endTag=nodes[i].getText();
            if(endTag.startsWith("/")){
                endTag=endTag.replaceFirst("/","");
            }
            if(endTag.contains(" ")){
                endTag=endTag.substring(0,endTag.indexOf(" "));
            }
            if(endTag.equals(startTag)){
                return true;
            }
        }
        return false;
    }

    /**
     * Each non-whitespace node up to the first end tag, of any name, becomes a child. Returns that
     * end tag's index, or the last index if there is none.
     */
    private int parseInnerTag(HtmlTextParam htmlTextParam,Node[] nodes,int start){
        for(int i=start;i<nodes.length;i++){
            Node node=nodes[i];
            if(!(node instanceof TextNode)||!((TextNode)node).isWhiteSpace()){

                if(node instanceof TagNode){
                    if(((TagNode)node).isEndTag()){
                        return i;
                    }else{
                        htmlTextParam.addChild(new HtmlTextParam(node));
                    }
                }else{
                    htmlTextParam.addChild(new HtmlTextParam(node));
                }
            }
        }

        // Returning the last index ends the caller's loop when no end tag follows.
        return nodes.length-1;

    }

}
