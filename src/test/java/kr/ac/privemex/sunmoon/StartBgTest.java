package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartBgTest {

    @Test
    public void splashOpensPermissionGuideWithoutPhoneState() {
        StartBg splash = Robolectric.buildActivity(StartBg.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FirstPermissionPopup.class.getName(), next.getComponent().getClassName());
    }
}
