/*
 * Plain mutable holder for a rate, a height and a width.
 */
package com.calmevel.zilihj.component.light.commen;

public class SizeHolder {
    public float rate;
    public float height;
    public float width;

}
