/*
 * One list row: a year header when date is set, otherwise a withdrawal record.
 */
package com.calmevel.zilihj.component.light.mepage;

import com.calmevel.zilihj.responseentity.WithDrawInfo;

public class WithDrawEntity {
    public String date;
    public WithDrawInfo withDrawInfo;
}
