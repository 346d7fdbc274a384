/*
 * Serializable tag record holding its id, count and name as strings.
 */
package com.calmevel.zilihj.component.light.commen;

import java.io.Serializable;

public class SimpleTag implements Serializable {

    public String cid;

    public String count;

    public String cname;

}
