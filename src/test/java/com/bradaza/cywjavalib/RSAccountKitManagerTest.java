/*
 * Runs RSAccountKitManager's email and phone logins end to end in Robolectric. A login first asks
 * for a permission, which answerPrompt answers. It then starts the sign-in screen for a result,
 * which signIn fills, submits or leaves and hands back to the host activity. Outcomes are read
 * from NativeGame.calls, the native callbacks in the order they were made, and from the manager's
 * getters. Each test calls Host.start and then Initialize.
 */
package com.bradaza.cywjavalib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import nativegame.NativeGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RSAccountKitManagerTest {

    /**
     * Expected callback text, with %s filled by Success or Fail. The thread name is read when the
     * class loads, so it is the runner's thread. Phone logins are expected to report through this
     * same email-named callback.
     */
    private static final String MAIN = "nativeEmailLogIn%sCallBack() on " + Thread.currentThread().getName();

    private CYWActivity activity;

    @Before
    public void start() {
        activity = Host.start();
        RSAccountKitManager.Initialize();
    }

    /** Answers the permission prompt that the login raised, as the person does. */
    private void answerPrompt(String permission, boolean grant) {
        // Read first because getNextStartedActivityForResult hands out started intents oldest
        // first, and the prompt is started before the sign-in screen.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{permission}, asked);
        if (grant) {
            // Granting in the shadow as well keeps a later permission check in line with the
            // result reported below.
            shadowOf(activity).grantPermissions(permission);
        }
        // The prompt's own intent comes back with the names and a results array that matches them
        // one to one, so the host receives the answer as if from the platform's permission screen.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** Fills the sign-in screen that the login started and presses its button, or leaves it. */
    private void signIn(String entered) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 99 is the request code the manager handles; the direct calls below use 99 for a handled
        // result and 98 for a foreign one.
        assertEquals(99, started.requestCode);
        // setup() takes the screen through create, start and resume, so its field and button
        // exist.
        AccountKitActivity screen = Robolectric.buildActivity(AccountKitActivity.class, started.intent).setup().get();
        // Child 0 of this layout is the field and child 1 is the button.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        if (entered == null) {
            // Leaving returns the cancelled result that the screen sets when it is created.
            screen.onBackPressed();
        } else {
            ((EditText) form.getChildAt(0)).setText(entered);
            form.getChildAt(1).performClick();
        }
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling lets any work the manager posted after the result run before the assertions.
        Host.idle();
    }

    @Test
    public void emailLoginAsksForAccountsSignsInAndTellsTheGame() {
        RSAccountKitManager.LoginWithEmail();
        answerPrompt("android.permission.GET_ACCOUNTS", true);
        signIn("ann@example.com");
        assertEquals(Collections.singletonList(String.format(MAIN, "Success")), NativeGame.calls);
        assertEquals("ann@example.com", RSAccountKitManager.GetUserEmail());
        assertFalse(RSAccountKitManager.GetAccountKitUserID().isEmpty());
    }

    @Test
    public void phoneLoginAsksForPhoneStateAndKeepsTheNumber() {
        RSAccountKitManager.LoginWithPhone();
        answerPrompt("android.permission.READ_PHONE_STATE", true);
        signIn("+15551234567");
        assertEquals(Collections.singletonList(String.format(MAIN, "Success")), NativeGame.calls);
        assertEquals("+15551234567", RSAccountKitManager.GetUserPhone());
    }

    @Test
    public void laterStartRestoresTheLogin() {
        RSAccountKitManager.LoginWithEmail();
        answerPrompt("android.permission.GET_ACCOUNTS", true);
        signIn("bob@example.com");
        String id = RSAccountKitManager.GetAccountKitUserID();

        // A second start and Initialize stand for a later launch. The saved account is found again
        // and reported through the fetch callback, not the login one.
        activity = Host.start();
        RSAccountKitManager.Initialize();
        Host.idle();
        assertEquals(Collections.singletonList("nativeFetchUserInfoSuccessCallBack() on " + Thread.currentThread().getName()), NativeGame.calls);
        assertEquals(id, RSAccountKitManager.GetAccountKitUserID());
        assertEquals("bob@example.com", RSAccountKitManager.GetUserEmail());
    }

    @Test
    public void emptyFieldOrLeavingTheScreenFails() {
        RSAccountKitManager.LoginWithEmail();
        answerPrompt("android.permission.GET_ACCOUNTS", true);
        // Two blanks trim to nothing, so the screen returns an argument error, and null leaves the
        // screen, so it returns cancelled. Each path gives one Fail.
        signIn("  ");
        RSAccountKitManager.LoginWithPhone();
        answerPrompt("android.permission.READ_PHONE_STATE", true);
        signIn(null);
        assertEquals(Arrays.asList(String.format(MAIN, "Fail"), String.format(MAIN, "Fail")), NativeGame.calls);
    }

    @Test
    public void loginWhoseAccountCannotBeFetchedFails() {
        // No account was saved in this test, so the stub's account fetch reports an error even
        // though a token is present, and the login ends in one Fail.
        RSAccountKitManager.GetInstance().onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra(AccountKit.LOGIN_RESULT,
                new AccountKitLoginResult(new AccessToken("unknown"), null, false)));
        Host.idle();
        assertEquals(Collections.singletonList(String.format(MAIN, "Fail")), NativeGame.calls);
    }

    @Test
    public void deniedPromptFailsAndForeignResultsStartNothing() {
        RSAccountKitManager.LoginWithEmail();
        // The request code is kept so that an answer can be replayed after the prompt was already
        // answered.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        answerPrompt("android.permission.GET_ACCOUNTS", false);
        // A late grant for an answered request, and below one for the unknown code 98, must not
        // start the sign-in screen.
        activity.onRequestPermissionsResult(request, new String[]{"android.permission.GET_ACCOUNTS"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(98, new String[]{"android.permission.GET_ACCOUNTS"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A result under the foreign code 98 adds no callback, so the single Fail is the denial's.
        RSAccountKitManager.GetInstance().onActivityResult(98, Activity.RESULT_OK, new Intent());
        Host.idle();
        assertEquals(Collections.singletonList(String.format(MAIN, "Fail")), NativeGame.calls);
    }
}
