/*
 * Holds one pay-history list row: its view type and its PayInfo record.
 */
package com.calmevel.zilihj.component.light.mepage;

import com.calmevel.zilihj.responseentity.PayInfo;

public class PayHistoryListItemWrapper {

    public int type;
    public PayInfo payInfo;
}
