/*
 * Holds CSS properties as name-to-value pairs, plus a second map from a key to further property
 * maps. The copy constructor copies both maps shallowly, so the inner maps are shared, and a null
 * source leaves both maps empty.
 */
package com.calmevel.zilihj.model.editor.params;

import java.util.HashMap;

public class CssParam {
    public HashMap<String,String> params =new HashMap<>();
    public HashMap<String,HashMap<String,String>> makeBelieveParams=new HashMap<>();

    public CssParam(){

    }

    public CssParam(CssParam param) {
        if(param==null) {
            return;
        }
       params = new HashMap<>(param.params);
        makeBelieveParams = new HashMap<>(param.makeBelieveParams);
    }

    @Override
    public String toString() {
       return super.toString();
    }
}
