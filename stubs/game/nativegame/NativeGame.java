/*
 * Stand-in for the native game (C++, not here). Under Robolectric its shadows take the Java layer's
 * native callbacks, which would otherwise throw UnsatisfiedLinkError, and record them here in
 * order, each with its arguments and the name of the thread it came on, for runs and tests to read.
 */
package nativegame;

import com.bradaza.cywjavalib.NativeUIController;
import com.bradaza.cywjavalib.RSAccountKitManager;
import com.calnolin.platform.sidemenu.SideMenu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NativeGame {

    /** Each callback as "name(arguments) on thread", e.g. "nativeButtonClick(play, hud) on GLThread". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private NativeGame() {
    }

    static void record(String callback, Object... arguments) {
        String list = Arrays.toString(arguments);
        calls.add(callback + "(" + list.substring(1, list.length() - 1) + ") on " + Thread.currentThread().getName());
    }

    @Implements(NativeUIController.class)
    public static class HudShadow {
        @Implementation
        protected static void nativeButtonClick(String name, String viewName) {
            record("nativeButtonClick", name, viewName);
        }

        @Implementation
        protected static void nativeAnimationCompleted(String completedCallBack, String viewName) {
            record("nativeAnimationCompleted", completedCallBack, viewName);
        }
    }

    @Implements(SideMenu.class)
    public static class SideMenuShadow {
        @Implementation
        protected static void nativeSideMenuButtonCallback(String button) {
            record("nativeSideMenuButtonCallback", button);
        }

        @Implementation
        protected static void nativeSideMenuTapCallback() {
            record("nativeSideMenuTapCallback");
        }
    }

    @Implements(RSAccountKitManager.class)
    public static class SignInShadow {
        @Implementation
        protected static void nativeEmailLogInSuccessCallBack() {
            record("nativeEmailLogInSuccessCallBack");
        }

        @Implementation
        protected static void nativeEmailLogInFailCallBack() {
            record("nativeEmailLogInFailCallBack");
        }

        @Implementation
        protected static void nativeFetchUserInfoSuccessCallBack() {
            record("nativeFetchUserInfoSuccessCallBack");
        }
    }
}
