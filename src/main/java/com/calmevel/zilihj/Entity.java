/*
 * Plain data point with a speed and a distance, plotted by TestView.
 */
package com.calmevel.zilihj;

public class Entity {
    public float speed;
    public float distance;
}
