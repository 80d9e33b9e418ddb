/*
 * Checks SideMenu, the sliding feature menu, and ProgressSlider on the host activity through the
 * static calls the game makes. Setup clears the menu's static state, then creates a menu with
 * three feature rows and shows it closed and visible. Most calls take effect as the main looper
 * runs. Tests therefore advance it with Host.idle or Host.idleFor, long enough for a slide (600
 * ms) or a timed step to finish. They then check positions, visibility, texts and the native
 * callbacks recorded in NativeGame.calls.
 */
package com.calnolin.platform.sidemenu;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradaza.cywjavalib.CYWActivity;
import com.bradaza.cywjavalib.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import nativegame.NativeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private CYWActivity activity;

    @Before
    public void start() {
        activity = Host.start();
        // a new process starts with none of the menu's state
        SideMenu.DestroySideMenu();
        SideMenu.sideMenuView = null;
        SideMenu.sideMenuOpened = false;
        SideMenu.sideMenuShown = false;
        SideMenu.sideMenuStartPos = 0;
        SideMenu.buttonX.clear();
        SideMenu.buttonY.clear();

        // Idling lets the menu be built before types are enabled on it.
        SideMenu.CreateSideMenu(new String[]{"0", "1", "2"}, false);
        Host.idleFor(100);
        // The enabling order is the rows' order, so daily quest is entry 0 of enabledSideMenuList
        // in the badge test.
        SideMenu.EnableSlideMenuFeatureBtnType(SideMenu.kButtonDailyQuest);
        SideMenu.EnableSlideMenuFeatureBtnType(SideMenu.kButtonTokenticket);
        SideMenu.EnableSlideMenuFeatureBtnType(SideMenu.kButtonTournamania);
        SideMenu.ShowSlideMenu();
        Host.idleFor(100);
    }

    /**
     * Rows are tagged with their feature type. The tagged view is the row's button, whose parent
     * holds the row's badge, text and lock.
     */
    private View row(int type) {
        return SideMenu.sidemenuRecyclerview.findViewWithTag(type);
    }

    /** Rebinds the changed rows without idling: Robolectric runs animations to their end when it idles. */
    private static void layOutAtOnce() {
        RecyclerView list = SideMenu.sidemenuRecyclerview;
        // Exact specs at the current size keep the list where it is while making changed rows bind
        // now.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void menuStandsClosedAtTheRightEdgeAndOpensAndClosesByItsArrows() {
        View menu = SideMenu.sideMenuView;
        // The closed menu stands shifted right by this width from its open place at x 0.
        int width = find(R.id.sidemenutranslation).getLayoutParams().width;
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(width, menu.getX(), 0);
        assertEquals(3, SideMenu.sidemenuRecyclerview.getChildCount());
        assertEquals("Tickets", ((Button) row(SideMenu.kButtonTokenticket)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.arrow_left_button).getVisibility());

        // 600 ms covers the slide. Each arrow tap also records one tap callback, named on GLThread
        // rather than on the runner's thread.
        find(R.id.arrow_left_button).performClick();
        Host.idleFor(600);
        assertEquals(0, menu.getX(), 0);
        assertTrue(SideMenu.sideMenuOpened);
        assertEquals(View.INVISIBLE, find(R.id.arrow_left_button).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.arrow_right_button).getVisibility());

        find(R.id.arrow_right_button).performClick();
        Host.idleFor(600);
        assertEquals(width, menu.getX(), 0);
        assertFalse(SideMenu.sideMenuOpened);
        assertEquals(View.VISIBLE, find(R.id.arrow_left_button).getVisibility());
        assertEquals(Arrays.asList("nativeSideMenuTapCallback() on GLThread",
                "nativeSideMenuTapCallback() on GLThread"), NativeGame.calls);
    }

    @Test
    public void menuMadeAgainReplacesTheOldOneAndOpensByItsOwnArrow() {
        View old = SideMenu.sideMenuView;
        // A second menu, with one name and true, replaces the first, and the old view must be off
        // its parent.
        SideMenu.CreateSideMenu(new String[]{"0"}, true);
        Host.idleFor(100);
        SideMenu.EnableSlideMenuFeatureBtnType(SideMenu.kButtonDailyQuest);
        SideMenu.ShowSlideMenu();
        Host.idleFor(100);
        assertNull(old.getParent());
        SideMenu.sideMenuView.findViewById(R.id.arrow_left_button).performClick();
        Host.idleFor(600);
        assertEquals(0, SideMenu.sideMenuView.getX(), 0);
        assertEquals(1, SideMenu.sidemenuRecyclerview.getChildCount());
    }

    @Test
    public void gameOpensAndClosesTheMenuOnlyFromTheOtherState() {
        View menu = SideMenu.sideMenuView;
        // Closing a closed menu moves nothing. After opening, two closes in a row close it once.
        // Moves started by the game record no tap callback.
        SideMenu.HandleNativeSideMenuClose();
        Host.idleFor(600);
        assertEquals(find(R.id.sidemenutranslation).getLayoutParams().width, menu.getX(), 0);

        SideMenu.HandleNativeSideMenuOpen();
        Host.idleFor(600);
        assertEquals(0, menu.getX(), 0);
        assertEquals(View.VISIBLE, find(R.id.arrow_right_button).getVisibility());
        SideMenu.HandleNativeSideMenuClose();
        SideMenu.HandleNativeSideMenuClose();
        Host.idleFor(600);
        assertFalse(SideMenu.sideMenuOpened);
        assertEquals(View.VISIBLE, find(R.id.arrow_left_button).getVisibility());
        assertTrue(NativeGame.calls.isEmpty());
    }

    @Test
    public void featureButtonClosesTheMenuAndReportsItsType() {
        find(R.id.arrow_left_button).performClick();
        Host.idleFor(600);
        // Clearing drops the arrow's tap callback, so that only the row tap's callbacks are
        // checked.
        NativeGame.calls.clear();
        row(SideMenu.kButtonTokenticket).performClick();
        Host.idleFor(600);
        assertFalse(SideMenu.sideMenuOpened);
        assertEquals(find(R.id.sidemenutranslation).getLayoutParams().width, SideMenu.sideMenuView.getX(), 0);
        // contains rather than equals, because closing may add a tap callback; the number in the
        // call is the tapped row's type.
        assertTrue(NativeGame.calls.contains("nativeSideMenuButtonCallback(1) on GLThread"));
    }

    @Test
    public void onlyListedTypesAreEnabledOnceAndDisablingTheLastHidesTheMenu() {
        // Enabling a type a second time, or the unlisted type 7, leaves the count at 3.
        SideMenu.EnableSlideMenuFeatureBtnType(SideMenu.kButtonTokenticket);
        SideMenu.EnableSlideMenuFeatureBtnType(7);
        Host.idle();
        assertEquals(3, SideMenu.enabledSideMenuList.size());

        // Disabling twice removes the row once, and the other rows stay.
        SideMenu.DisableSlideMenuFeature(SideMenu.kButtonTokenticket);
        SideMenu.DisableSlideMenuFeature(SideMenu.kButtonTokenticket);
        Host.idle();
        assertEquals(2, SideMenu.sidemenuRecyclerview.getChildCount());
        assertNull(row(SideMenu.kButtonTokenticket));
        assertNotNull(row(SideMenu.kButtonTournamania));

        SideMenu.DisableSlideMenuFeature(SideMenu.kButtonDailyQuest);
        SideMenu.DisableSlideMenuFeature(SideMenu.kButtonTournamania);
        Host.idle();
        // With no types left, the menu is hidden.
        assertEquals(View.INVISIBLE, SideMenu.sideMenuView.getVisibility());
    }

    @Test
    public void menuIsHiddenShownDisabledAndRemembersItsLastStatus() {
        SideMenu.HideSlideMenu();
        Host.idle();
        assertEquals(View.INVISIBLE, SideMenu.sideMenuView.getVisibility());
        // The last status is the visibility before the latest change: true after hiding a shown
        // menu, false after showing a hidden one.
        assertTrue(SideMenu.GetSideMenuLastVisibleStatus());
        SideMenu.ShowSlideMenu();
        Host.idleFor(100);
        assertEquals(View.VISIBLE, SideMenu.sideMenuView.getVisibility());
        assertFalse(SideMenu.GetSideMenuLastVisibleStatus());

        SideMenu.DisableButtonsInSideMenu();
        Host.idle();
        assertFalse(find(R.id.arrow_left_button).isEnabled());
        SideMenu.EnableButtonsInSideMenu();
        Host.idle();
        assertTrue(find(R.id.arrow_left_button).isEnabled());

        View menu = SideMenu.sideMenuView;
        // DisableSideMenu takes the view off the screen. EnableSideMenu followed by ShowSlideMenu
        // does not bring a menu back.
        SideMenu.DisableSideMenu();
        Host.idle();
        assertNull(menu.getParent());
        SideMenu.EnableSideMenu();
        SideMenu.ShowSlideMenu();
        Host.idle();
        assertNull(SideMenu.sideMenuView);
    }

    @Test
    public void badgesCountUpAndDownToZero() {
        TextView badge = (TextView) find(R.id.main_notification_badge);
        SideMenu.IncrementNotificationBadge(2, SideMenu.kButtonDailyQuest);
        SideMenu.IncrementNotificationBadge(3, SideMenu.kButtonDailyQuest);
        Host.idle();
        // Counts add up per type: 2 + 3 gives 5, on both the main badge and the row's badge.
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        TextView rowBadge = ((View) row(SideMenu.kButtonDailyQuest).getParent()).findViewById(R.id.sidemenu_badge);
        assertEquals("5", rowBadge.getText().toString());

        SideMenu.DecrementSlideMenuBadgeCount(2, SideMenu.kButtonDailyQuest);
        Host.idle();
        assertEquals("3", badge.getText().toString());
        // Taking 9 from 3 stops at 0 rather than -6. A zero count hides both badges and is the
        // count the entry keeps.
        SideMenu.DecrementSlideMenuBadgeCount(9, SideMenu.kButtonDailyQuest);
        Host.idle();
        assertEquals("0", badge.getText().toString());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        rowBadge = ((View) row(SideMenu.kButtonDailyQuest).getParent()).findViewById(R.id.sidemenu_badge);
        assertEquals(View.INVISIBLE, rowBadge.getVisibility());
        assertEquals(0, SideMenu.enabledSideMenuList.get(0).getButton_noticicationbadge());
    }

    @Test
    public void rowsShowTheirFeatureTextLockAndPosition() {
        SideMenu.SetProgressTextForFeatureBtnType(SideMenu.kButtonTournamania, "3/10");
        // With 5 and 2 the row's lock shows, with 5 and 5 below it hides, and a row not named
        // keeps its lock hidden.
        SideMenu.UpdateLockStatusForFeature(SideMenu.kButtonTokenticket, 5, 2);
        Host.idle();
        View tournament = (View) row(SideMenu.kButtonTournamania).getParent();
        View ticket = (View) row(SideMenu.kButtonTokenticket).getParent();
        assertEquals("3/10", ((TextView) tournament.findViewById(R.id.sidemenu_feature_text)).getText().toString());
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.sidemenu_lock).getVisibility());
        assertEquals(View.INVISIBLE, tournament.findViewById(R.id.sidemenu_lock).getVisibility());
        SideMenu.UpdateLockStatusForFeature(SideMenu.kButtonTokenticket, 5, 5);
        Host.idle();
        ticket = (View) row(SideMenu.kButtonTokenticket).getParent();
        assertEquals(View.INVISIBLE, ticket.findViewById(R.id.sidemenu_lock).getVisibility());

        int[] list = new int[2];
        SideMenu.sidemenuRecyclerview.getLocationOnScreen(list);
        // the list's place is taken at its first layout, with the menu open
        int width = find(R.id.sidemenutranslation).getLayoutParams().width;
        // The reported X is where the row stands with the menu open. For example, if the list is
        // now at 800 px on screen and the menu width is 200 px, the expected X is 600 px. Y adds
        // the row's top within the list to the list's screen top.
        assertEquals(list[0] - width, SideMenu.GetSideMenuTournamentButtonPositionX(SideMenu.kButtonTournamania), 0);
        assertEquals(list[1] + tournament.getTop(), SideMenu.GetSideMenuTournamentButtonPositionY(SideMenu.kButtonTournamania), 0);
    }

    @Test
    public void animationOpensTheMenuPlaysOnTheRowAndClosesIt() {
        SideMenu.ShowAnimationInSlideMenuWithDuration(SideMenu.kButtonTokenticket, 1.5f);
        // The menu opens at once, before any idling.
        assertTrue(SideMenu.sideMenuOpened);
        layOutAtOnce();
        Animation pulse = row(SideMenu.kButtonTokenticket).getAnimation();
        // The pulse fills the whole 1.5 s: duration times (repeats plus one) is 1500 ms, for
        // example 500 ms played 3 times.
        assertEquals(1500, pulse.getDuration() * (pulse.getRepeatCount() + 1));
        assertNull(row(SideMenu.kButtonDailyQuest).getAnimation());
        // Once the given time has passed, the menu closes by itself.
        Host.idleFor(1500);
        assertFalse(SideMenu.sideMenuOpened);
        assertEquals(find(R.id.sidemenutranslation).getLayoutParams().width, SideMenu.sideMenuView.getX(), 0);

        SideMenu.ShowAnimationInSlideMenu(SideMenu.kButtonDailyQuest);
        layOutAtOnce();
        pulse = row(SideMenu.kButtonDailyQuest).getAnimation();
        // Without a duration the pulse lasts durationForHideAfterAnimation, and 3000 ms of idling
        // is enough for the menu to close.
        assertEquals(SideMenu.durationForHideAfterAnimation, pulse.getDuration() * (pulse.getRepeatCount() + 1));
        Host.idleFor(3000);
        assertFalse(SideMenu.sideMenuOpened);
    }

    @Test
    public void toasterShowsItsMessageThenFades() {
        SideMenu.ShowSlideMenuToasterWithMsg("New quest!");
        Host.idleFor(100);
        assertEquals("New quest!", ((TextView) find(R.id.message_toaster)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.toasterlayout).getVisibility());
        Host.idleFor(20000);
        // After 20 s the toaster has faded out and is invisible.
        assertEquals(View.INVISIBLE, find(R.id.toasterlayout).getVisibility());

        SideMenu.ShowSlideMenuToasterWithMsg("Another quest!");
        Host.idleFor(100);
        assertEquals(View.VISIBLE, find(R.id.toasterlayout).getVisibility());
        // A new message must show the toaster again at full alpha, not at the alpha the last fade
        // left.
        assertEquals(1f, find(R.id.toasterlayout).getAlpha(), 0);
    }

    @Test
    public void progressSlidesOutHidesTheMenuAndSlidesBackAfterThreeSeconds() {
        View slider = ProgressSlider.progressSliderView;
        float parked = slider.getX();
        // The slider waits at an x equal to its background's width, away from its shown place at
        // 0.
        assertEquals(find(R.id.progress_bar_bg).getWidth(), parked, 0);

        // The text is built as the third argument, a slash and the second argument, giving "3/10",
        // and 0.3 becomes progress 30. While the slider is out, the menu is hidden.
        ProgressSlider.ShowSlideMenuProgress("Win 3 hands", "10", "3", 0.3f);
        Host.idleFor(600);
        assertEquals(0, slider.getX(), 0);
        assertEquals(1f, slider.getAlpha(), 0);
        assertEquals("Win 3 hands", ((TextView) find(R.id.quest_description_text)).getText().toString());
        assertEquals("3/10", ((TextView) find(R.id.progress_text)).getText().toString());
        assertEquals(30, ProgressSlider.progressBar.getProgress());
        assertEquals(View.INVISIBLE, SideMenu.sideMenuView.getVisibility());

        // After 3 s the slider is back at its parked x and the menu shows again.
        Host.idleFor(3000);
        assertEquals(parked, ProgressSlider.progressSliderView.getX(), 0);
        assertEquals(View.VISIBLE, SideMenu.sideMenuView.getVisibility());

        // The message box uses the same slider and the same return after 3 s.
        ProgressSlider.ShowSlideMenuMessageBoxWithMsg("Tournament starts");
        Host.idleFor(600);
        assertEquals("Tournament starts", ((TextView) find(R.id.message_text)).getText().toString());
        assertEquals(0, ProgressSlider.progressSliderView.getX(), 0);
        Host.idleFor(3000);
        assertEquals(parked, ProgressSlider.progressSliderView.getX(), 0);
    }
}
