/*
 * Rotates a weakly held view in 30-degree steps; once the view is gone, setRotation does nothing
 * and getRotation reports 0.
 */
package com.calmevel.zilihj.component.light.commen;

import android.view.View;

import java.lang.ref.WeakReference;

public class Rotation {
    private WeakReference<View> viewRef;

    public Rotation(View contentView) {
        this.viewRef = new WeakReference<>(contentView);
    }

    public void setRotation(float rotation) {
        if (viewRef == null || viewRef.get() == null) return;
        // Integer division truncates toward zero: 75.9 becomes 75 and then 60, and -45 becomes
        // -30.
        rotation = (int) (rotation) / 30 * 30;
        viewRef.get().setRotation(rotation);
        viewRef.get().invalidate();
    }

    public float getRotation() {
        if (viewRef == null || viewRef.get() == null) return 0;
        return viewRef.get().getRotation();
    }
}
