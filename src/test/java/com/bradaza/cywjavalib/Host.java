package com.bradaza.cywjavalib;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import nativegame.NativeGame;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in Robolectric as its users do, and runs the work that its threads have queued. */
public final class Host {

    private Host() {
    }

    public static CYWActivity start() {
        NativeGame.calls.clear();
        NativeUIController._relativeLayouts.clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(CYWActivity.class).setup().get();
    }

    /** Runs what the GL and UI threads have queued, until neither queues more. */
    public static void idle() {
        for (int pass = 0; pass < 5; pass++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the clock run on by ms, then runs what is due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        idle();
    }
}
