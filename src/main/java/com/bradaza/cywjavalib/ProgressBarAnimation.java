package com.bradaza.cywjavalib;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Rolls a meter's progress from one value to another over the animation's duration.
 */
public class ProgressBarAnimation extends Animation {

    private final ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to, String viewName) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    /**
     * Retargets the roll; the caller starts the animation again.
     */
    public void setProgressBar(float from, float to) {
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
