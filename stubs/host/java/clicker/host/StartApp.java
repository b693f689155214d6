/*
 * Stand-in for the phone that runs the app: under Robolectric it starts the Clicker server stand-in,
 * points the app at it, launches the launcher activity as Android does, goes through the splash and
 * the permission guide as a user who allows it, then prints what Main shows and saves a screenshot
 * to target/main.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package clicker.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.time.Duration;

import kr.ac.privemex.sunmoon.AppHost;
import kr.ac.privemex.sunmoon.FirstPermissionPopup;
import kr.ac.privemex.sunmoon.Main;
import kr.ac.privemex.sunmoon.R;
import kr.ac.privemex.sunmoon.StartBg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Rule
    public AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity splash = Robolectric.buildActivity(StartBg.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // 권한 안내: 확인을 누르고 전화 권한을 허용한다
        Intent next = shadowOf(splash).getNextStartedActivity();
        FirstPermissionPopup guide = Robolectric.buildActivity(FirstPermissionPopup.class, next).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okTextview).performClick();
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Calls the permission callback directly after granting through the Robolectric shadow. On
        // a device, Android calls it only after the user answers the system permission dialog.
        guide.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Main main = Robolectric.buildActivity(Main.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        View grid = main.findViewById(R.id.bestIcon);
        AppHost.waitFor(() -> ((ViewGroup) grid).getChildCount() > 0);

        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        print(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == main) {
                print(dialog.getWindow().getDecorView());
            }
        }
        for (Toast toast : shadowOf(host.app).getShownToasts()) {
            print(toast.getView());
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
