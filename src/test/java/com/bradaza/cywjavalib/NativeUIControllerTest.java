/*
 * Drives NativeUIController's NUIB calls as the native game would, then checks the views, pixels
 * and native callbacks they produce. Each test begins from Host.start, which clears
 * NativeGame.calls and the controller's layout map, and then gets a visible 400 by 300 "hud" view
 * at (10, 20) to build in. Assertions follow Host.idle or Host.idleFor, which run the work queued
 * on the GL and UI threads. Callbacks are read from NativeGame.calls, whose entries name the
 * method, its arguments and the thread, so "on GLThread" shows a call went through
 * CYWActivity.runOnGLThread.
 */
package com.bradaza.cywjavalib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import nativegame.NativeGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The native graphics mode makes Canvas drawing produce real pixels, which the shadow, colour and
 * crop checks compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeUIControllerTest {

    /**
     * Set again before every test, so no view or recorded call carries over between tests.
     */
    private CYWActivity activity;

    @Before
    public void start() {
        activity = Host.start();
        // An empty parent name puts the view straight into the activity's content frame, as the
        // first test asserts.
        NativeUIController.NUIBCreateView(10, 20, 400, 300, "hud", "");
        NativeUIController.NUIBSetViewVisiblity("hud", true);
        Host.idle();
    }

    /**
     * Tests reach views through the controller's name-to-layout map, and then find children by
     * their tag.
     */
    private static RelativeLayout hud() {
        return NativeUIController._relativeLayouts.get("hud");
    }

    private static int colorShown(ImageView image) {
        // (24, 24) is the middle of a 48 by 48 image, so the colour checked belongs to the frame
        // the drawable currently shows.
        return ((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap().getPixel(24, 24);
    }

    /**
     * Renders a view offscreen at its own size and returns its pixels row by row, so pixel (x, y)
     * is at index y times width plus x.
     */
    private static int[] drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // as its parent draws it: a single-line label is scrolled to its centred text
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void viewsAreHiddenUntilShownNestedInTheirParentAndUnloaded() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        assertSame(content, hud().getParent());
        assertEquals(10f, hud().getTranslationX(), 0);

        NativeUIController.NUIBCreateView(0, 0, 100, 50, "panel", "hud");
        // A parent name with no layout behind it falls back to the content frame, so the view is
        // still attached.
        NativeUIController.NUIBCreateView(0, 0, 100, 50, "lost", "nowhere");
        Host.idle();
        RelativeLayout panel = NativeUIController._relativeLayouts.get("panel");
        assertSame(hud(), panel.getParent());
        assertSame(content, NativeUIController._relativeLayouts.get("lost").getParent());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // A hud-relative visibility call shows the panel, and a later show call keeps it shown.
        NativeUIController.NUIBSetViewItemVisibility("panel", "hud", true);
        Host.idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        NativeUIController.NUIBSetViewVisiblity("panel", true);
        Host.idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Hiding against an unknown parent name must neither throw nor undo the hide made just
        // before it.
        NativeUIController.NUIBSetViewItemVisibility("panel", "hud", false);
        NativeUIController.NUIBSetViewItemVisibility("panel", "never", true);
        Host.idle();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        NativeUIController.NUIBBringNativeViewToFront("hud");
        Host.idle();
        assertSame(hud(), content.getChildAt(content.getChildCount() - 1));

        RelativeLayout first = hud();
        // Creating a view under a name already used replaces the map entry; the old layout is left
        // in the content frame.
        NativeUIController.NUIBCreateView(0, 0, 50, 50, "hud", "");
        Host.idle();
        assertNotEquals(first, hud());
        // Unloading an unknown name must not throw, and unloading "hud" removes only the map
        // entry, so the first layout keeps its parent.
        NativeUIController.NUIBUnloadView("hud");
        NativeUIController.NUIBUnloadView("never");
        Host.idle();
        assertNull(hud());
        assertSame(content, first.getParent());
    }

    @Test
    public void buttonShowsItsStateImagesAndReportsClicksOnTheGLThread() {
        NativeUIController.NUIBCreateButton(5, 6, 96, 48, "play", "hud");
        // The test expects no button tagged "missing" to be created.
        NativeUIController.NUIBCreateButton(5, 6, 96, 48, "missing", "hud");
        Host.idle();
        assertNull(hud().findViewWithTag("missing"));
        ImageButton play = hud().findViewWithTag("play");
        assertEquals(5f, play.getTranslationX(), 0);

        // Pixel (1, 1) of the background's current image tells which state image is shown;
        // pressing it switches images, and releasing restores the normal one.
        int normal = ((BitmapDrawable) play.getBackground().getCurrent()).getBitmap().getPixel(1, 1);
        play.setPressed(true);
        int pressed = ((BitmapDrawable) play.getBackground().getCurrent()).getBitmap().getPixel(1, 1);
        play.setPressed(false);
        assertEquals(Color.rgb(46, 160, 67), normal);
        assertEquals(Color.rgb(240, 190, 30), pressed);

        // The click is reported once, on the GL thread, with the button's and view's names.
        play.performClick();
        Host.idle();
        assertEquals("[nativeButtonClick(play, hud) on GLThread]", NativeGame.calls.toString());

        // Disabling the button also switches its background to a third image.
        NativeUIController.NUIBChangeButtonState("hud", "play", false);
        Host.idle();
        assertFalse(play.isEnabled());
        assertEquals(Color.rgb(128, 128, 128), ((BitmapDrawable) play.getBackground().getCurrent()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void allButtonsChangeStateOnlyAmongTheViewsOwnChildren() {
        NativeUIController.NUIBCreateView(0, 0, 100, 50, "panel", "hud");
        NativeUIController.NUIBCreateButton(0, 0, 96, 48, "play", "hud");
        NativeUIController.NUIBCreateButton(0, 0, 96, 48, "play", "panel");
        NativeUIController.NUIBChangeAllButtonState("hud", false);
        Host.idle();
        // The panel is the hud's child 0 and the hud's own play button child 1; only that direct
        // child is disabled, and the panel's button of the same tag stays enabled.
        assertFalse(((View) hud().getChildAt(1)).isEnabled());
        assertTrue(NativeUIController._relativeLayouts.get("panel").findViewWithTag("play").isEnabled());
    }

    @Test
    public void oneShotAnimationShowsWhenPlayedAndReportsItsEnd() {
        NativeUIController.NUIBCreateImage(0, 0, 48, 48, "star", "hud", true, false, 5);
        Host.idle();
        ImageView star = hud().findViewWithTag("star");
        AnimationDrawable frames = (AnimationDrawable) star.getDrawable();
        // Three frames of 50 ms each, so a one-shot run lasts 150 ms, the delay
        // CustomAnimationDrawableNew.start schedules its end report after.
        assertEquals(3, frames.getNumberOfFrames());
        assertEquals(50, frames.getDuration(0));
        assertEquals(View.INVISIBLE, star.getVisibility());
        assertTrue(frames.isOneShot());
        assertFalse(frames.isRunning());
        assertTrue(NativeGame.calls.isEmpty());

        NativeUIController.NUIBPlayAnimation("star", "hud");
        Host.idle();
        assertEquals(View.VISIBLE, star.getVisibility());
        // At 75 ms the second frame is showing and the 150 ms end has not come, so nothing is
        // reported yet.
        Host.idleFor(75);
        assertTrue(NativeGame.calls.isEmpty());
        assertEquals(Color.rgb(250, 140, 20), colorShown(star));
        // At 175 ms the last frame is showing and the scheduled end has run, posting the
        // completion to the GL thread.
        Host.idleFor(100);
        assertEquals(Color.rgb(250, 220, 30), colorShown(star));
        assertEquals("[nativeAnimationCompleted(star, hud) on GLThread]", NativeGame.calls.toString());
    }

    /**
     * With the second flag set the image is shown and running as soon as it is created, with no
     * play call.
     */
    @Test
    public void loopingAnimationRunsAtOnceAndNeverEnds() {
        NativeUIController.NUIBCreateImage(0, 0, 48, 48, "star", "hud", true, true, 5);
        NativeUIController.NUIBCreateImage(0, 0, 48, 48, "avatar", "hud", false, false, 5);
        Host.idle();
        ImageView star = hud().findViewWithTag("star");
        assertEquals(View.VISIBLE, star.getVisibility());
        assertTrue(((AnimationDrawable) star.getDrawable()).isRunning());
        // Looping means the drawable is not one-shot, so no end is ever scheduled and a second of
        // clock time reports nothing.
        Host.idleFor(1000);
        assertTrue(NativeGame.calls.isEmpty());
        // Both flags false give a still bitmap instead of frames.
        assertTrue(((ImageView) hud().findViewWithTag("avatar")).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void meterIsSetTruncatedOrRolled() {
        NativeUIController.NUIBCreateView(0, 100, 200, 24, "panel", "");
        NativeUIController.NUIBSetViewVisiblity("panel", true);
        NativeUIController.NUIBCreateMeter(0, 0, 200, 24, "meter", "hud");
        NativeUIController.NUIBCreateMeter(0, 0, 200, 24, "meter", "panel");
        // Progress is the fraction times 100, cut to an int: 0.429 gives 42.9, shown as 42.
        NativeUIController.NUIBSetMeterProgression("meter", "hud", 0.429f, false);
        // With the last argument true the change is rolled by ProgressBarAnimation from the
        // current value to 80.
        NativeUIController.NUIBSetMeterProgression("meter", "panel", 0.8f, true);
        Host.idle();
        ProgressBar meter = hud().findViewWithTag("meter");
        ProgressBar roll = NativeUIController._relativeLayouts.get("panel").findViewWithTag("meter");
        assertEquals(42, meter.getProgress());
        // Robolectric runs a view's animation to its end at once
        assertEquals(80, roll.getProgress());

        // A roll to 0.3 followed by a roll to 0 within the same idle leaves the meter at 30, as
        // asserted below.
        NativeUIController.NUIBSetMeterProgression("meter", "panel", 0.3f, true);
        NativeUIController.NUIBSetMeterProgression("meter", "panel", 0f, true);
        Host.idle();
        assertEquals(30, roll.getProgress());
    }

    @Test
    public void labelUpdatesItsTextSizeAndColour() {
        // Font sizes 10 and 20 are points, picked by the size argument of later updates; the
        // colour arguments 255, 0, 0, 255 give opaque red.
        NativeUIController.NUIBCreateLabel(0, 0, 300, 80, "score", "hud", "nofont", 10, 20, 1, 255, 0, 0, 255, true, 1f);
        Host.idle();
        CYWTextView score = hud().findViewWithTag("score");
        float small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 10, activity.getResources().getDisplayMetrics());
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 20, activity.getResources().getDisplayMetrics());
        assertEquals(small, score.getTextSize(), 0.01);
        assertEquals(Color.RED, score.getCurrentTextColor());

        // Size argument 2 switches the label to its 20-point size.
        NativeUIController.NUIBUpdateNativeHudLabel("score", "hud", "1234", 2);
        Host.idle();
        assertEquals("1234", score.getText().toString());
        assertEquals(large, score.getTextSize(), 0.01);
        // Size argument -1 keeps whatever size the label already has.
        NativeUIController.NUIBUpdateNativeHudLabel("score", "hud", "99", -1);
        Host.idle();
        assertEquals(large, score.getTextSize(), 0.01);
        // Size argument 0 returns to the 10-point size; the view colour on a label tints its text
        // cursor drawable.
        NativeUIController.NUIBUpdateNativeHudLabel("score", "hud", "99", 0);
        NativeUIController.NUIBSetFontColor("score", "hud", 0, 0, 255, 255);
        NativeUIController.NUIBSetViewColor("score", "hud", 255, 0, 0, 0, 0f);
        Host.idle();
        assertEquals(small, score.getTextSize(), 0.01);
        assertEquals(Color.BLUE, score.getCurrentTextColor());
        assertNotNull(score.getTextCursorDrawable().getColorFilter());
    }

    @Test
    public void labelShadowsAreDrawnReplacedAndCleared() {
        NativeUIController.NUIBCreateLabel(0, 0, 300, 80, "score", "hud", "nofont", 20, 20, 0, 255, 255, 255, 255, true, 1f);
        NativeUIController.NUIBCreateLabel(0, 0, 300, 80, "other", "hud", "nofont", 20, 20, 0, 255, 255, 255, 255, true, 1f);
        // Lets the clock run 100 ms before the plain drawing is taken, so any delayed work on the
        // main thread is done first.
        Host.idleFor(100);
        CYWTextView score = hud().findViewWithTag("score");
        int[] plain = drawn(score);

        NativeUIController.NUIBSetFontShadowColor("score", "hud", 255, 0, 0, 255, 6f);
        Host.idle();
        int[] red = drawn(score);
        assertFalse(Arrays.equals(plain, red));
        // Setting the outer shadow again replaces it: after two calls "score" draws just like
        // "other" after one.
        NativeUIController.NUIBSetFontShadowColor("score", "hud", 0, 255, 0, 255, 6f);
        NativeUIController.NUIBSetFontShadowColor("other", "hud", 0, 255, 0, 255, 6f);
        Host.idle();
        assertArrayEquals(drawn(hud().findViewWithTag("other")), drawn(score));

        // An inner shadow changes the drawing but not the label's text colour, which
        // CYWTextView.onDraw restores after drawing the shadow.
        NativeUIController.NUIBSetFontInnerShadowColor("score", "hud", 0, 0, 0, 255, 3f);
        Host.idle();
        int[] inner = drawn(score);
        assertFalse(Arrays.equals(drawn(hud().findViewWithTag("other")), inner));
        assertEquals(Color.WHITE, score.getCurrentTextColor());

        // Zero colour and radius clear both shadows, so the label draws exactly as before any
        // shadow was set.
        NativeUIController.NUIBSetFontShadowColor("score", "hud", 0, 0, 0, 0, 0f);
        NativeUIController.NUIBSetFontInnerShadowColor("score", "hud", 0, 0, 0, 0, 0f);
        Host.idle();
        assertArrayEquals(plain, drawn(score));
    }

    @Test
    public void profilePictureIsLoadedFromItsUrlAndCroppedToACircle() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves a 40 by 20 solid magenta PNG from a local server on a free port, so the load goes
        // over real HTTP.
        server.createContext("/face.png", exchange -> {
            Bitmap face = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            face.eraseColor(Color.MAGENTA);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            face.compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/face.png";
            NativeUIController.NUIBCreateProfilePic(0, 0, 64, 64, "avatar", "hud", url, true);
            NativeUIController.NUIBCreateProfilePic(0, 0, 64, 64, "missing", "hud", url, true);
            Host.idle();
            ImageView avatar = hud().findViewWithTag("avatar");
            assertNull(hud().findViewWithTag("missing"));
            Bitmap loaded = null;
            // Up to 100 rounds of 50 ms real sleep plus 250 ms of looper clock, about 5 seconds of
            // real waiting at most.
            for (int wait = 0; wait < 100 && loaded == null; wait++) {
                // Picasso's threads fetch for real, and hand the result on after a delay of its clock
                Thread.sleep(50);
                Host.idleFor(250);
                // Picasso clears the placeholder while it loads
                loaded = avatar.getDrawable() == null ? null : ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            }
            // The 40 by 20 image ends up 20 by 20, its shorter side, with the middle pixel kept
            // and the corner (0, 0) transparent, outside the circle.
            assertEquals(20, loaded.getWidth());
            assertEquals(20, loaded.getHeight());
            assertEquals(Color.MAGENTA, loaded.getPixel(10, 10));
            assertEquals(Color.TRANSPARENT, loaded.getPixel(0, 0));

            // An empty URL with the flag false hides the picture view.
            NativeUIController.NUIBSetProfilePic("avatar", "hud", "", false);
            Host.idle();
            assertEquals(View.INVISIBLE, avatar.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void scaleAndTranslateAnimationsReportTheirEnd() {
        NativeUIController.NUIBCreateButton(0, 0, 96, 48, "play", "hud");
        NativeUIController.NUIBCreateImage(0, 0, 48, 48, "avatar", "hud", false, false, 5);
        Host.idle();
        // The completion name is the view's tag joined to the animation name: an empty tag scales
        // the whole hud and reports "pop", and tag "avatar" with name "1" reports "avatar1".
        NativeUIController.NUIBPlayScaleAnimation("hud", "", "pop", 1, 1, 2, 3, 0, 0.5f);
        NativeUIController.NUIBPlayScaleAnimation("hud", "avatar", "1", 1, 1, 0.5f, 0.5f, 0, 0.5f);
        Host.idleFor(600);
        // In translate calls the name comes before the tag; the numbers give the new x and y and
        // then the width and height, so play moves to (100, 50) and becomes 80 wide.
        NativeUIController.NUIBPlayTranslateAnimation("hud", "2", "play", 100, 50, 80, 40, 1, 0.5f);
        NativeUIController.NUIBPlayTranslateAnimation("hud", "3", "avatar", 30, 40, 48, 48, 0, 0.5f);
        NativeUIController.NUIBPlayTranslateAnimation("hud", "4", "", 60, 70, 400, 300, 1, 0.5f);
        Host.idleFor(600);
        assertEquals(0.5f, hud().findViewWithTag("avatar").getScaleX(), 0);
        assertEquals(2f, hud().getScaleX(), 0);
        assertEquals(3f, hud().getScaleY(), 0);
        View play = hud().findViewWithTag("play");
        assertEquals(100f, play.getTranslationX(), 0);
        assertEquals(50f, play.getTranslationY(), 0);
        assertEquals(80, play.getWidth());
        assertEquals(60f, hud().getTranslationX(), 0);
        assertEquals(30f, hud().findViewWithTag("avatar").getTranslationX(), 0);
        // Exactly these four completions, in call order; the avatar translate with its 0 argument
        // has no entry.
        assertEquals(Arrays.asList("nativeAnimationCompleted(pop, hud) on GLThread",
                "nativeAnimationCompleted(avatar1, hud) on GLThread",
                "nativeAnimationCompleted(play2, hud) on GLThread",
                "nativeAnimationCompleted(4, hud) on GLThread"), NativeGame.calls);

        // Values 255, 0, 0 with 0 for the last two turn the avatar's pixels red.
        NativeUIController.NUIBSetViewColor("avatar", "hud", 255, 0, 0, 0, 0f);
        Host.idle();
        // the colour replaces the image's own, as offsets on its 0-255 scale
        assertEquals(Color.RED, drawn(hud().findViewWithTag("avatar"))[24 * 48 + 24]);
    }
}
