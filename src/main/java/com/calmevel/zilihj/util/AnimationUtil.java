/*
 * Runs scale and fade animations on a View using ObjectAnimator. The short entry points start from
 * the view's current scale or alpha and set the duration in proportion to the distance left, so a
 * half-finished animation continues at the same speed. The scale overload runs scaleX and scaleY
 * together in one AnimatorSet. Endpoints of exactly zero and non-positive durations get fallbacks.
 */
package com.calmevel.zilihj.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Description:缩放和透明度动画
 */
public class AnimationUtil {
    /**
     * 播放放大到 1.2 倍的动画
     *
     * @param v        需要播放动画的View
     * @param listener 动画播放完成的监听
     */
    public static void startScale(View v, Animator.AnimatorListener listener) {
        // The rate is 2000 ms per unit of scale: from 1.0 this gives (1.2 - 1.0) * 2000 = 400 ms.
        // At 1.2 or above the result is 0 or less, so the 2000 ms fallback applies.
        int duration = (int) ((1.2f - v.getScaleX()) * 2000);
        startScale(v, v.getScaleX(), 1.2f, duration, listener);
    }

    public static void endScale(View v, Animator.AnimatorListener listener) {
        // From 1.2 this gives (1.2 - 1.0) * 2000 = 400 ms. At 1.0 it is 0, so a full 2000 ms run
        // from 1.0 to 1.0 is started.
        int duration = (int) ((v.getScaleX() - 1.0f) * 2000);
        startScale(v, v.getScaleX(), 1.0f, duration, listener);
    }

    /**
     * @param duration 不大于 0 时使用 2000 毫秒
     */
    public static void startScale(View v, float is, float ie, int duration, Animator.AnimatorListener listener) {
        // An endpoint of exactly 0 is treated as unset. The start becomes 1.2 if is > ie and 1.0
        // otherwise; the end becomes 1.0 if is > ie and 1.2 otherwise. For example, (0, 1.2) runs
        // 1.0 to 1.2, and (1.1, 0) runs 1.1 to 1.0.
        float is0 = (is > ie) ? 1.2f : 1.0f;
        float ie0 = (is > ie) ? 1.0f : 1.2f;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX",
                is == 0 ? is0 : is, ie == 0 ? ie0 : ie);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY",
                is == 0 ? is0 : is, ie == 0 ? ie0 : ie);
        AnimatorSet animSetXY = new AnimatorSet();
        // with() starts both axes at the same moment, so the view scales evenly.
        animSetXY.play(scaleX).with(scaleY);
        if (listener != null) {
            animSetXY.addListener(listener);
        }
        animSetXY.setDuration(duration > 0 ? duration : 2000);
        animSetXY.start();

    }

    public static void startAlpha(View v, Animator.AnimatorListener listener) {
        // The rate is 200 ms per unit of alpha: from 0.5 this gives 100 ms. At full opacity it is
        // 0, so the 200 ms fallback applies.
        int duration = (int) ((1.0f - v.getAlpha()) * 200);
        startAlpha(v, v.getAlpha(), 1.0f, duration, listener);
    }

    public static void endAlpha(View v, Animator.AnimatorListener listener) {
        // From alpha 1.0 this gives 200 ms; from 0.5 it gives 100 ms.
        int duration = (int) (v.getAlpha() * 200);
        // When alpha is already 0, both ends are 0, so the fallbacks give 0 → 0 and the view stays
        // hidden for the 200 ms default.
        startAlpha(v, v.getAlpha(), 0, duration, listener);
    }

    private static void startAlpha(View v, float is, float ie, int duration, Animator.AnimatorListener listener) {
        // Same zero-as-unset rule as for scale, but within 0 to 1. A 0 start becomes 1.0 only when
        // is > ie, and a 0 end becomes 0.0 when is >= ie, otherwise 1.0. So endAlpha's target
        // stays 0, and startAlpha from 0 runs 0.0 to 1.0.
        float is0 = (is > ie) ? 1.0f : 0.0f;
        float ie0 = (is >= ie) ? 0.0f : 1.0f;
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "alpha",
                is == 0 ? is0 : is, ie == 0 ? ie0 : ie);
        anim.setDuration(duration > 0 ? duration : 200);
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
    }
}
