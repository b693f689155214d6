/*
 * Robolectric tests of the StartBg splash: which screen it opens next, that it reports the start
 * to the server, and that a silent server does not stall it.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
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

    private String nextAfterSplash() throws Exception {
        StartBg splash = Robolectric.buildActivity(StartBg.class).setup().get();
        long start = System.nanoTime();
        // Advances the main looper's clock by one second, running the splash's delayed work. The
        // wall-clock check after it fails if that work blocks, for example on a network call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashReportsTheStartThenOpensThePermissionGuide() throws Exception {
        assertEquals(FirstPermissionPopup.class.getName(), nextAfterSplash());
        // The server counts /appstart calls; the report may arrive after the next screen opens,
        // hence the wait.
        AppHost.waitFor(() -> host.server.appStarts == 1);
    }

    /** 서버가 답하지 않아도 스플래시는 멈추지 않고 다음 화면을 연다. */
    @Test
    public void aServerThatDoesNotAnswerDoesNotHoldTheSplash() throws Exception {
        // Binds a free loopback port with backlog 1 and never accepts, so connections are made but
        // get no answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            host.app.GLOBAL_STRING_USER_HOST = "http://127.0.0.1:" + silent.getLocalPort();
            assertEquals(FirstPermissionPopup.class.getName(), nextAfterSplash());
        }
    }

    @Test
    public void splashOpensMainWhenPhoneStateIsGranted() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Main.class.getName(), nextAfterSplash());
    }
}
