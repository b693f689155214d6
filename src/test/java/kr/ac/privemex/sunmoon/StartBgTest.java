package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartBgTest {

    @Rule
    public AppHost host = new AppHost();

    private String nextAfterSplash() {
        StartBg splash = Robolectric.buildActivity(StartBg.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, host.server.appStarts);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashReportsTheStartThenOpensThePermissionGuide() {
        assertEquals(FirstPermissionPopup.class.getName(), nextAfterSplash());
    }

    @Test
    public void splashOpensMainWhenPhoneStateIsGranted() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Main.class.getName(), nextAfterSplash());
    }
}
