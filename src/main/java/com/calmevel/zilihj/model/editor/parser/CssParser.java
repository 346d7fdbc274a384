/*
 * Turns a CSS stylesheet string into a map from selector text to CssParam, with one shared
 * instance holding the map. parse clears the map, runs the stylesheet through CSSOMParser with the
 * CSS3 SAC parser, and reads each rule's cssText: the part before the first '{' is the selector
 * and the part between the first '{' and the first '}' holds the declarations. Pseudo selectors
 * such as "a:hover" split at the first ':' into a key "a" and a state "hover", whose declarations
 * go into makeBelieveParams; a comma list gives each part the same declarations. A key met again
 * merges with putAll, so later values win.
 */
package com.calmevel.zilihj.model.editor.parser;

import android.text.TextUtils;

import com.calmevel.zilihj.model.editor.params.CssParam;
import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;

public class CssParser{

    private static CssParser parser;
    private CssParser(){}
    public static CssParser getInstance(){
        if(parser==null){
            synchronized(CssParser.class){
                if(parser==null){
                    parser=new CssParser();
                }
            }
        }

        return parser;
    }

    /**
     * getParams returns this same map and each parse clears it, so results held from an earlier
     * call change too.
     */
    private HashMap<String,CssParam> keyNode=new HashMap<>();
    public HashMap<String,CssParam> getParams(){
        return keyNode;
    }

    public CssParser parse(String data){
        keyNode.clear();

        // Line breaks and tabs become spaces before parsing.
        data=data.replaceAll("[\\r|\\n|\\t]"," ").replaceAll("^@charset.*?;$"," ");

        InputSource inputSource=new InputSource(new StringReader(data));

        CSSOMParser parser=new CSSOMParser(new SACParserCSS3());

        try{
            CSSStyleSheet cssStyleSheet=parser.parseStyleSheet(inputSource,null,null);
            CSSRuleList list=cssStyleSheet.getCssRules();

            for(int i=0;i<list.getLength();i++){
                CSSRule item=list.item(i);
                String text=item.getCssText();

                String selector;
                try{
                    // A rule without '{' makes substring(0,-1) throw, so the whole text is used
                    // instead; such rules are skipped just below.
                    selector=text.substring(0,text.indexOf("{")).trim();
                }catch(Exception e){
                    selector=text;
                }

                // @charset and @media rules, and rules without a block, add nothing.
                if(text.contains("@charset")||text.contains("@media")||!text.contains("{")){//暂不解析@media
                    continue;
                }else if(selector.indexOf(",")!=-1){//继承相同style
                    CssParam cssParam=new CssParam();
                    // Each declaration splits at its first ':', so a value that itself holds
                    // colons stays whole; for example "color: red; margin:0" gives color=red and
                    // margin=0. Pieces without ':' or made only of whitespace are skipped.
                    for(String param:text.substring(text.indexOf("{")+1,text.indexOf("}")).split(";")){
                        if(!TextUtils.isEmpty(param)&&param.trim().length()!=0&&param.indexOf(":")!=-1){
                            cssParam.params.put(param.substring(0,param.indexOf(":")).trim(),param.substring(param.indexOf(":")+1).trim());
                        }
                    }

                    String[] split=text.substring(0,text.indexOf("{")).split(",");
                    // When any part of the list has a ':', each part is checked for a state;
                    // otherwise every part is a plain key.
                    if(text.substring(0,text.indexOf("{")).contains(":")){
                        for(String s:split){
                            if(TextUtils.isEmpty(s)||s.trim().length()==0){
                                continue;
                            }
                            if(s.contains(":")){
                                String detailSelector=s.substring(0,s.indexOf(":")).trim();
                                String stateSelector=s.substring(s.indexOf(":")+1).trim();
                                // An existing key's state map gets the new declarations merged
                                // into it, or a copy of them if that state is new.
                                if(keyNode.get(detailSelector)!=null){
                                    if(keyNode.get(detailSelector).makeBelieveParams.get(stateSelector)!=null){//当前keyNode.get(detailSelector)下已存在stateCssBean
                                        keyNode.get(detailSelector).makeBelieveParams.get(stateSelector).putAll(cssParam.params);
                                    }else{//不存在该stateCssBean
                                        keyNode.get(detailSelector).makeBelieveParams.put(stateSelector,new HashMap<String,String>(cssParam.params));
                                    }
                                }else{//不存在detailCssBean

                                    CssParam detailCssBean=new CssParam();//全新的detailCssBean
                                    cssParam=new CssParam(cssParam);
                                    cssParam.makeBelieveParams=new HashMap<>();
                                    cssParam.makeBelieveParams.put(stateSelector,detailCssBean.params);

                                    keyNode.put(detailSelector,cssParam);
                                }
                            }else{
                                if(keyNode.get(s.trim())!=null){
                                    keyNode.get(s.trim()).params.putAll(cssParam.params);
                                }else{
                                    // A new key gets its own CssParam, made with the copy
                                    // constructor from the current one.
                                    cssParam=new CssParam(cssParam);
                                    keyNode.put(s.trim(),cssParam);
                                }
                            }
                        }
                    }else{//支持h1,h2,p两个标签样式全部相同时
                        for(String s:split){
                            if(TextUtils.isEmpty(s)||s.trim().length()==0){
                                continue;
                            }
                            if(keyNode.get(s.trim())!=null){
                                keyNode.get(s.trim()).params.putAll(cssParam.params);
                            }else{
                                cssParam=new CssParam(cssParam);
                                keyNode.put(s.trim(),cssParam);
                            }
                        }
                    }
                }else{
                    // A single selector uses the same declaration split as above.
                    CssParam cssParam=new CssParam();
                    for(String param:text.substring(text.indexOf("{")+1,text.indexOf("}")).split(";")){
                        if(!TextUtils.isEmpty(param)&&param.trim().length()!=0&&param.indexOf(":")!=-1){
                            cssParam.params.put(param.substring(0,param.indexOf(":")).trim(),param.substring(param.indexOf(":")+1).trim());
                        }
                    }

                    if(selector.contains(":")){
                        String detailSelector= selector.substring(0,selector.indexOf(":")).trim();
                        String stateSelector= selector.substring(selector.indexOf(":")+1).trim();
                        if(keyNode.get(detailSelector)!=null){
                            if(keyNode.get(detailSelector).makeBelieveParams.get(stateSelector)!=null){//当前keyNode.get(detailSelector)下已存在stateCssBean
                                keyNode.get(detailSelector).makeBelieveParams.get(stateSelector).putAll(cssParam.params);
                            }else{//不存在该stateCssBean
                                keyNode.get(detailSelector).makeBelieveParams.put(stateSelector,new HashMap<>(cssParam.params));
                            }
                        }else{//不存在detailCssBean

                            // The first time a key is seen through a state, it gets an entry whose
                            // declarations sit only under that state.
                            CssParam detailCssBean=new CssParam();//全新的detailCssBean
                            detailCssBean.makeBelieveParams=new HashMap<>();
                            detailCssBean.makeBelieveParams.put(stateSelector,new HashMap<>(cssParam.params));

                            keyNode.put(detailSelector,detailCssBean);

                        }
                    }else{
                        // A plain selector is merged into an existing entry or stored as a copy.
                        if(keyNode.get(selector)!=null){
                            keyNode.get(selector).params.putAll(cssParam.params);
                        }else{
                            keyNode.put(selector,new CssParam(cssParam));
                        }
                    }
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }


        // Returning this lets a caller chain getParams after parse.
        return this;
    }

}
