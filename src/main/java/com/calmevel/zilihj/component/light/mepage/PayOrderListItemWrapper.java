/*
 * One list row, holding either a paid order or, when type is TYPE_EMPTY, the empty-list
 * placeholder.
 */
package com.calmevel.zilihj.component.light.mepage;

import com.calmevel.zilihj.responseentity.PayInfo;

public class PayOrderListItemWrapper {

    static final int TYPE_EMPTY = 0x00000f1;
    public PayInfo payInfo;
    public int type;
}
