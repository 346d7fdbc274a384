/*
 * Holds one node of a tree of styled text built from HTML nodes, where a node may carry an opening
 * tag, its own text and child nodes. plainTextLength gives the character count in which append,
 * delete and insert take offsets. Each of these walks the children, subtracting each child's
 * length from the offset until it falls inside one, then recurses or splits text there. toString
 * rebuilds markup from the tree, while getText joins only leaf text. append and delete lock on the
 * node and share the tmpBef and tmpAft scratch fields.
 */
package com.calmevel.zilihj.model.editor.params;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.nodes.TextNode;

public class HtmlTextParam implements Serializable{

    /**
     * Children in document order; a node may have both own text and children, and plainTextLength
     * and toString count its own text before the children.
     */
    private ArrayList<HtmlTextParam> childs=new ArrayList<>(0);
    /**
     * Set only through addChild; nodes that append and insert create with childs.add get no
     * parent, so getTag does not reach up from them.
     */
    private HtmlTextParam parent;
    private String tag;
    private String text;

    private Node startNode;

    public HtmlTextParam(){}
    /**
     * Takes the tag from the node's text (for example "p class=x"), except for text nodes and
     * nodes whose text starts with figcaption, time or code, which stay untagged; text is the
     * node's whole plain text.
     */
    public HtmlTextParam(Node aStartNode){

        if(!(aStartNode instanceof TextNode)&&!aStartNode.getText().startsWith("figcaption")&&
                !aStartNode.getText().startsWith("time")&&!aStartNode.getText().startsWith("code")){
            this.tag=aStartNode.getText();
        }
        this.text=aStartNode.toPlainTextString();

        this.startNode=aStartNode;

    }
    /**
     * A br tag counts as one character whatever its text. Otherwise the result is own text length,
     * each \r or \n counting as one, plus every child's length recursively; for example a node
     * with text "ab" and a child "cde" gives 5.
     */
    public int plainTextLength(){

        if(tag!=null&&tag.startsWith("br")){
            return 1;
        }
        int length=TextUtils.isEmpty(text)?
                0:
                text.replaceAll("\r|\n","a").length();

        for(HtmlTextParam param:childs){
            length+=param.plainTextLength();
        }

        return length;
    }

    /**
     * Scratch strings for splitting text, shared by append and delete, which is why both hold the
     * lock on this node.
     */
    private String tmpBef,tmpAft;
    /**
     * Inserts append at a plain-text offset: a node with text splices it in, a node with children
     * passes it down, and an empty node either takes it as text or, if tagged, gets a new text
     * child.
     */
    public void append(int offset,String append){

        synchronized(this){
            if(!TextUtils.isEmpty(text)){
                // Offsets at or past the end of the text append to it.
                if(offset>=text.length()){
                    text=text+append;
                }else if(offset==0){
                    text=append+text;
                }else{
                    tmpBef=text.substring(0,offset);
                    tmpAft=text.substring(offset);
                    text=tmpBef+append+tmpAft;
                }

                return;
            }

            // The offset drops by each child's length until it lands on a child's end or inside
            // it. Example: children "ab" and a "b"-tagged "cd" with offset 4: 4>2 leaves 2, which
            // equals the second child's length; that child is tagged and last, so a new text child
            // holding append is added after it.
            if(childs.size()!=0){
                HtmlTextParam param;
                for(int i=0;i<childs.size();i++){
                    param=childs.get(i);
                    if(offset>param.plainTextLength()){
                        offset-=param.plainTextLength();
                    }else if(offset==param.plainTextLength()){
                        // At an untagged child's end the text is added to that child; after a
                        // tagged child it goes to the next sibling if untagged, or to a new
                        // untagged node placed after it, so it is not wrapped in that tag.
                        if(TextUtils.isEmpty(param.getTag())){
                            param.append(offset,append);
                        }else{
                            // ++i moves to the sibling after the tagged child, which is also the
                            // index where a new node is inserted.
                            if(++i<childs.size()){
                                HtmlTextParam nextParam=childs.get(i);
                                if(TextUtils.isEmpty(nextParam.getTag())){
                                    nextParam.append(0,append);
                                }else{
                                    HtmlTextParam htmlTextParam=new HtmlTextParam();
                                    htmlTextParam.setText(append);
                                    childs.add(i,htmlTextParam);
                                }
                            }else{
                                HtmlTextParam htmlTextParam=new HtmlTextParam();
                                htmlTextParam.setText(append);
                                childs.add(i,htmlTextParam);
                            }
                        }
                        break;
                    }else{
                        param.append(offset,append);
                        break;
                    }
                }

                return;
            }

            if(!TextUtils.isEmpty(tag)){
                HtmlTextParam htmlTextParam=new HtmlTextParam();
                htmlTextParam.setText(append);
                childs.add(htmlTextParam);
            }else{
                this.text=append;
            }
        }
    }

    /**
     * Removes count plain-text characters starting at offset. Negative inputs clamp to 0, and
     * nothing happens when offset is at or past the end or count is 0.
     */
    public void delete(int offset,int count){

        synchronized(this){
            if(offset<0){
                offset=0;
            }
            if(count<0){
                count=0;
            }

            int thisLength=plainTextLength();
            if(offset>=thisLength||count==0){
                return;
            }else if(count>thisLength){
                count=thisLength-offset;
            }

            // A node without own text deletes through its children. Example: children "abc" and
            // "de" with delete(2,2): "abc" loses its last character and count drops to 1, then
            // offset resets to 0 and "de" becomes "e".
            if(TextUtils.isEmpty(text)){
                HtmlTextParam param;
                for(int i=0;i<childs.size();i++){
                    param=childs.get(i);
                    // Empty children are dropped as they are met; i-- makes the loop look again at
                    // the child that moved into this index.
                    if(param.plainTextLength()==0){
                        childs.remove(i--);
                    }else if(offset<param.plainTextLength()){
                        if(offset+count<=param.plainTextLength()){
                            param.delete(offset,count);
                            // A child emptied by a delete that ends inside it is removed from the
                            // tree.
                            if(param.plainTextLength()==0){
                                childs.remove(i);
                            }
                            return;
                        }else{
                            count-=(param.plainTextLength()-offset);
                            param.delete(offset,param.plainTextLength()-offset);
                        }
                        // Every later child is cut from its start.
                        offset=0;
                    }else{
                        offset-=param.plainTextLength();
                    }
                }
            }else{

                // Deleting the whole text clears it without the <br/> adjustment.
                if(offset==0&&offset+count==plainTextLength()){
                    text="";
                    return;
                }

                // each "<br/>" takes 5 characters in the text but counts as none here
                Matcher matcher= Pattern.compile("<br/>").matcher(text);

                int aFind;
                if(offset!=0){
                    int befFound=0;
                    while(matcher.find()){
                        aFind=matcher.start();

                        if(aFind<0){
                            break;
                        }

                        befFound++;
                        // A match before offset moves offset past its 5 characters. A match at
                        // or after offset is left to the next loop. For example,
                        // "ab<br/>cd" with offset 2 and count 1 gives count 6 and the result
                        // "abd".
                        if(aFind>=offset){
                            break;
                        }else{
                            offset+=5;
                        }
                    }
                    tmpBef=text.substring(0,offset);
                }else{
                    tmpBef="";
                }


                // Searches again from offset, so every match at or after offset is checked
                // against offset+count.
                if(offset+count<thisLength){
                    int aftFound=0;
                    matcher.region(offset,text.length());
                    while(matcher.find()){
                        aFind=matcher.start();

                        if(aFind<0){
                            break;
                        }

                        aftFound++;
                        if(aFind>offset+count){
                            break;
                        }else{
                            count+=5;
                        }
                    }
                    tmpAft=text.substring(offset+count);
                }else{
                    tmpAft="";
                }

                text=tmpBef+tmpAft;
                // The scratch fields are emptied so no text stays in them between calls.
                tmpBef="";
                tmpAft="";
            }
        }

    }

    /**
     * An untagged node that has children and a parent returns its parent's tag, so the lookup
     * climbs until a node has a tag, no children or no parent; a leaf returns its own tag, even
     * null.
     */
    public String getTag(){
        if(TextUtils.isEmpty(tag)&&childs.size()!=0&&parent!=null){
            return parent.getTag();
        }else{
            return tag;
        }
    }
    /**
     * With children, own text is left out and only the children's getText is joined; toString
     * includes both.
     */
    public String getText(){
        if(childs.size()==0){
            return text;
        }else{
            StringBuilder builder=new StringBuilder();
            for(HtmlTextParam param:childs){
                builder.append(param.getText());
            }
            return builder.toString();
        }
    }
    /**
     * Returns the live list, so changes by callers alter the tree.
     */
    public ArrayList<HtmlTextParam> getChilds(){
        return childs;
    }


    public void setTag(String tag){
        this.tag=tag;
    }
    public void setText(String textContent){
        this.text=textContent;
    }
    public void addChild(HtmlTextParam param){
        param.setParent(this);
        childs.add(param);
    }

    public void setParent(HtmlTextParam param){
        this.parent=param;
    }
    public HtmlTextParam getParent(){
        return this.parent;
    }


    /**
     * 重现原样式
     */
    @Override
    public String toString(){

        if(tag!=null&&tag.startsWith("br")){
            return "<br/>";
        }

        // Example: tag "p class=x" with one child text "hi" gives "<p class=x>hi</p>"; a node with
        // no tag, no text and no children gives "".
        if(!TextUtils.isEmpty(this.tag)||!TextUtils.isEmpty(text)||
                (childs!=null&&childs.size()!=0)){
            StringBuilder builder=new StringBuilder();
            if(!TextUtils.isEmpty(tag)){
                builder.append("<"+tag+">");
            }
            String content=TextUtils.isEmpty(text)?"":text;
            builder.append(content);
            for(HtmlTextParam param:childs){
                builder.append(param.toString());
            }
            if(!TextUtils.isEmpty(tag)){
                // A tag starting "a href=" closes as </a>. Any other tag closes with its name
                // (text up to the first whitespace) minus every "/", for example "h1" gives "</h1>".
                if(tag.startsWith("a href=")){
                    builder.append("</a>");
                }else{
                    builder.append("</"+tag.split("\\s+")[0].replaceAll("/","")+">");
                }
            }

            return builder.toString();
        }else{
            return "";
        }

    }

    /**
     * Follows the last child down to a leaf and removes one trailing "\n" from its text if there
     * is one; a leaf with empty text gets "". Only that last leaf changes.
     */
    public void removeLastN(){
        if(childs.size()!=0){
            childs.get(childs.size()-1).removeLastN();
        }else if(!TextUtils.isEmpty(text)){
            int index;
            if((index=text.lastIndexOf("\n"))!=-1&&index==text.length()-1){
                text=text.substring(0,index);
            }
        }else{
            text="";
        }
    }

    /**
     * Wraps str in a new node with the given tag, holding str as its one child, and places it at
     * the plain-text offset. With children, the offset is walked as in append: at a child's end
     * the new node goes right after it, inside a child the call recurses, and past all children
     * nothing is added.
     */
    public void insert(int offset,String tag,String str){
        if(childs.size()!=0){
            HtmlTextParam param;
            for(int i=0;i<childs.size();i++){
                param=childs.get(i);
                if(offset>param.plainTextLength()){
                    offset-=param.plainTextLength();
                }else if(offset==param.plainTextLength()){
                    HtmlTextParam textParam=new HtmlTextParam();
                    textParam.setTag(tag);
                    HtmlTextParam textParam1=new HtmlTextParam();
                    textParam1.setText(str);
                    textParam.addChild(textParam1);

                    childs.add(i+1,textParam);
                    break;
                }else{
                    param.insert(offset,tag,str);
                    break;
                }
            }
        }else{
            // A node with neither text nor children takes the tag itself and gets str as a text
            // child, replacing any tag it had.
            if(TextUtils.isEmpty(text)){
                this.tag=tag;
                HtmlTextParam textParam=new HtmlTextParam();
                textParam.setText(str);
                childs.add(textParam);
            }else if(offset==0){
                HtmlTextParam textParam=new HtmlTextParam();
                textParam.setTag(tag);
                HtmlTextParam textParam1=new HtmlTextParam();
                textParam1.setText(str);
                textParam.addChild(textParam1);

                childs.add(textParam);

                textParam=new HtmlTextParam();
                textParam.setText(text);
                childs.add(textParam);

                text="";
            }else if(offset>=plainTextLength()){
                HtmlTextParam textParam=new HtmlTextParam();
                textParam.setText(text);
                childs.add(textParam);

                text="";

                textParam=new HtmlTextParam();
                textParam.setTag(tag);
                HtmlTextParam textParam1=new HtmlTextParam();
                textParam1.setText(str);
                textParam.addChild(textParam1);

                childs.add(textParam);
            }else{
                // Example: text "hello" with insert(2,"b","X") gives children "he", a b node
                // holding "X", and "llo".
                String bef=text.substring(0,offset);
                String aft=text.substring(offset);

                text="";

                HtmlTextParam textParam=new HtmlTextParam();
                textParam.setText(bef);
                childs.add(textParam);

                textParam=new HtmlTextParam();
                textParam.setTag(tag);
                HtmlTextParam textParam1=new HtmlTextParam();
                textParam1.setText(str);
                textParam.addChild(textParam1);

                childs.add(textParam);

                textParam=new HtmlTextParam();
                textParam.setText(aft);
                childs.add(textParam);
            }
        }
    }


}
