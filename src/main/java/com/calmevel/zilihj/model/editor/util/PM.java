/*
 * Pixel sizes for 5, 10, 15 and 35 dp, each converted once through Utils.dip2px when the class is
 * first initialized.
 */
package com.calmevel.zilihj.model.editor.util;

import com.calmevel.zilihj.util.Utils;

public class PM {
    
    public static final int FIVE;
    public static final int TEN;
    public static final int FIFTEEN;
    public static final int THIRTY_FIVE;
    
    static {
        FIVE = Utils.dip2px(5.0F);
        TEN = Utils.dip2px(10.0F);
        FIFTEEN = Utils.dip2px(15.0F);
        THIRTY_FIVE = Utils.dip2px(35.0F);
    }
}
