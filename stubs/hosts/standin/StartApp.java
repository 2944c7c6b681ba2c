/*
 * The start harness (for the host, not a test: its name matches none of surefire's test patterns, so only
 * -Dtest=StartApp runs it). Robolectric stands in for the phone: it creates DriveApp from the manifest, then the
 * launcher activity MainActivity is started as Android would. With -Dfamily=ly|mstart|m8629|qz the stand-in camera
 * of that family runs and the phone is on its Wi-Fi; -Dpress=<view id name> presses that view and shows what comes
 * next (a dialog or the next screen). Each screen is saved as target/start-<n>.png and its visible text printed.
 *
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dfamily=ly] [-Dpress=btn_conn]
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevia.gekogear.ui.activity.MainActivity;
import com.peldevia.gekogear.ui.camera.SCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private int shots;

    @Test
    public void start() throws Exception {
        String family = System.getProperty("family", "");
        String press = System.getProperty("press", "");
        Runnable stop = null;
        MediaStoreProvider.install(); // the phone's MediaStore, which the local album reads
        if (!family.isEmpty()) {
            stop = StandIn.start(family, new File("target/start-stand-in/card"));
            Phone.joinCameraWifi(family.equals("ly") ? SCamera.LY_IP : family.equals("mstart") ? SCamera.MSTART_IP
                    : family.equals("m8629") ? SCamera.MSTART_8629_IP : SCamera.QZ_IP);
        }
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1500);
            show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
            for (Intent asked; (asked = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  (started " + asked.getComponent().getShortClassName() + ")");
            }
            if (!press.isEmpty()) {
                View view = activity.findViewById(activity.getResources().getIdentifier(press, "id", activity.getPackageName()));
                view.performClick();
                settle(4000);
                Intent next = shadowOf(activity).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    Activity shown = Robolectric.buildActivity(type, next).setup().get();
                    settle(4000);
                    show(shown.getWindow().getDecorView(), type.getSimpleName() + (next.getExtras() == null ? "" : " " + next.getExtras()));
                } else if (dialog != null && dialog.isShowing()) {
                    show(dialog.getWindow().getDecorView(), "dialog");
                } else {
                    show(activity.getWindow().getDecorView(), "after pressing " + press);
                }
            }
        } finally {
            if (stop != null) {
                stop.run();
                Phone.leave();
            }
        }
    }

    /** Runs the main looper (its clock too, for animations) while worker threads answer. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Saves the window as a PNG under target/ and prints its visible text. */
    private void show(View root, String title) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + (++shots) + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + title + " (" + png + ")");
        printText(root);
    }

    private static void printText(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
