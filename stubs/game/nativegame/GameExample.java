/*
 * Stand-in for the native game's part, as a short example: it starts CYWActivity in Robolectric,
 * makes a few calls that the game makes, clicks the HUD button, prints the native callbacks that
 * the game got and saves the screen to target/screen.png. Run: mvn -q test -Dtest=GameExample
 */
package nativegame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bradaza.cywjavalib.CYWActivity;
import com.bradaza.cywjavalib.Host;
import com.bradaza.cywjavalib.NativeUIController;
import com.calnolin.platform.sidemenu.SideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class GameExample {

    @Test
    public void play() throws Exception {
        CYWActivity activity = Host.start();

        NativeUIController.NUIBCreateView(20, 20, 400, 300, "hud", "");
        NativeUIController.NUIBSetViewVisiblity("hud", true);
        NativeUIController.NUIBCreateButton(20, 20, 96, 48, "play", "hud");
        NativeUIController.NUIBCreateLabel(20, 90, 300, 60, "score", "hud", "", 12, 18, -1, 255, 220, 0, 255, true, 1f);
        NativeUIController.NUIBUpdateNativeHudLabel("score", "hud", "1234", 1);
        NativeUIController.NUIBSetFontShadowColor("score", "hud", 255, 0, 0, 255, 6f);
        NativeUIController.NUIBCreateMeter(20, 170, 200, 24, "meter", "hud");
        NativeUIController.NUIBSetMeterProgression("meter", "hud", 0.42f, false);

        SideMenu.CreateSideMenu(new String[]{"0", "1", "2"}, false);
        Host.idleFor(100);
        SideMenu.EnableSlideMenuFeatureBtnType(0);
        SideMenu.EnableSlideMenuFeatureBtnType(1);
        SideMenu.EnableSlideMenuFeatureBtnType(2);
        SideMenu.ShowSlideMenu();
        Host.idleFor(100);

        View screen = activity.getWindow().getDecorView();
        screen.findViewWithTag("play").performClick();
        Host.idle();
        for (String call : NativeGame.calls) {
            System.out.println(call);
        }

        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (OutputStream png = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen saved to target/screen.png");
    }
}
