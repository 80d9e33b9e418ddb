package com.bradaza.cywjavalib;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nativegame.NativeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeUIControllerTest {

    private CYWActivity activity;

    @Before
    public void start() {
        activity = Host.start();
        NativeUIController.NUIBCreateView(10, 20, 400, 300, "hud", "");
        NativeUIController.NUIBSetViewVisiblity("hud", true);
        Host.idle();
    }

    private RelativeLayout hud() {
        return NativeUIController._relativeLayouts.get("hud");
    }

    @Test
    public void buttonClickReachesTheGameOnTheGLThread() {
        NativeUIController.NUIBCreateButton(5, 6, 96, 48, "play", "hud");
        Host.idle();
        ImageButton play = hud().findViewWithTag("play");
        play.performClick();
        Host.idle();
        assertEquals("[nativeButtonClick(play, hud) on GLThread]", NativeGame.calls.toString());
        assertEquals(View.VISIBLE, hud().getVisibility());
    }
}
