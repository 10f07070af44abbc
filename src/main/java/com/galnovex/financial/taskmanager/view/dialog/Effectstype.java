/*
 * Named property animations that MyDialogBuilder plays on its panel when it is shown; each
 * constant is a view property plus keyframe values handed to ObjectAnimator.
 */
package com.galnovex.financial.taskmanager.view.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 对话框出现时的动画效果
 */
public enum Effectstype {
    Fadein("alpha", 0, 1),
    Slidetop("translationY", -300, 0),
    Slidebottom("translationY", 300, 0),
    /**
     * The keyframes swing left and right with shrinking amplitude and end at 0, so the view
     * settles back in place.
     */
    Shake("translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0),
    Fliph("rotationY", 90, 0);

    private final String property;
    private final float[] values;

    Effectstype(String property, float... values) {
        this.property = property;
        this.values = values;
    }

    public void start(View view, long duration) {
        ObjectAnimator.ofFloat(view, property, values).setDuration(duration).start();
    }
}
