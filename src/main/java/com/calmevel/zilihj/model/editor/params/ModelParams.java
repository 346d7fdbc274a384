/*
 * Keeps one shared instance holding the page template and the body parameters, and derives the
 * body content width from the screen width.
 */
package com.calmevel.zilihj.model.editor.params;

import com.calmevel.zilihj.responseentity.Template;
import com.calmevel.zilihj.util.Utils;

public class ModelParams{

    public Template publicParams;


    private static ModelParams params;
    /**
     * 单例模式, 储存当前页面的全局参数
     */
    private ModelParams(){}

    public static ModelParams getInstance(){
        if(params==null){
            synchronized(ModelParams.class){
                if(params==null){
                    params=new ModelParams();
                }
            }
        }
        return params;
    }

    private BodyParam bodyParam=new BodyParam();
    /** 
    * 主体内容参数
    */ 
    public BodyParam getBodyParam(){
        return bodyParam;
    }

    /**
     * Drops the shared instance and builds a new one; references already taken from getInstance
     * keep the old template and body.
     */
    public void reset(){
        params=null;
        getInstance();
    }

    /**
     * Subtracts padding, then margin: a nonzero uniform value counts twice, otherwise left and
     * right are used. Example: screen 1080, padding 0 with paddingLeft 16 and paddingRight 16, and
     * margin 8 gives 1080 - 32 - 16 = 1032.
     */
    public int getBodyContentMaxWidth(){
        int contentWidth=Utils.getScreenWidth();

        if(bodyParam.padding!=0){
            contentWidth-=(bodyParam.padding*2);
        }else{
            contentWidth-=bodyParam.paddingLeft;
            contentWidth-=bodyParam.paddingRight;
        }

        if(bodyParam.margin!=0){
            contentWidth-=(bodyParam.margin*2);
        }else{
            contentWidth-=bodyParam.marginLeft;
            contentWidth-=bodyParam.marginRight;
        }

        return contentWidth;
    }
}
