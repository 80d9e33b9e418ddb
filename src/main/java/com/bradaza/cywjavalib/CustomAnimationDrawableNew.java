package com.bradaza.cywjavalib;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * A frame animation that tells the native game, on the GL thread, when a one-shot run has shown
 * its last frame for that frame's duration. Each frame carries its own duration.
 */
public class CustomAnimationDrawableNew extends AnimationDrawable {

    private final Runnable ended;

    public CustomAnimationDrawableNew(final String name, final String viewName, int frameDuration) {
        ended = new Runnable() {
            @Override
            public void run() {
                CYWActivity activity = (CYWActivity) CYWUtil.GetInstance().GetContext();
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeUIController.nativeAnimationCompleted(name, viewName);
                    }
                });
            }
        };
    }

    @Override
    public void start() {
        boolean wasRunning = isRunning();
        super.start();
        if (isOneShot() && !wasRunning) {
            long total = 0;
            for (int i = 0; i < getNumberOfFrames(); i++) {
                total += getDuration(i);
            }
            scheduleSelf(ended, SystemClock.uptimeMillis() + total);
        }
    }

    @Override
    public void stop() {
        super.stop();
        unscheduleSelf(ended);
    }
}
