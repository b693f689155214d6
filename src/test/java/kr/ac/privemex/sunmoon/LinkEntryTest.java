/*
 * Checks that each entry screen reached from a push extra or a deep link logs in the user it
 * carries. entersAs starts the screen with the given intent and waits for the login database to
 * hold the id. It then checks the same id in the common user store.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkEntryTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE);

    private void entersAs(Class<? extends Activity> screen, Intent intent, String id) throws Exception {
        // setClass points the caller's intent at the screen, so its extras or link data stay as
        // given.
        Robolectric.buildActivity(screen, intent.setClass(host.app, screen)).setup();
        // Login finishes asynchronously, so the test polls the database before reading the second
        // store.
        AppHost.waitFor(() -> new LoginDBAdapter(host.app).SelectLoginData("l_user_id").equals(id));
        assertEquals(id, new LCCommon().GetContextUserRead(host.app, "userid"));
    }

    @Test
    public void pushesAndLinksLogTheirUserIn() throws Exception {
        entersAs(Main.class, new Intent().putExtra("id", "20231234").putExtra("pw", "clicker1!"), "20231234");
        // Deep links carry id and pw as query parameters of the link instead of as extras.
        entersAs(ClickerRooms.class, new Intent(Intent.ACTION_VIEW, Uri.parse("clicker://rooms?id=20225678&pw=sunmoon22&key=readingroom")), "20225678");
        entersAs(ClickerWebView.class, new Intent().putExtra("id", "20231234").putExtra("pw", "clicker1!").putExtra("type", "studyroom"), "20231234");
        entersAs(NativeIDcard.class, new Intent(Intent.ACTION_VIEW, Uri.parse("clicker://idcard?id=20225678&pw=sunmoon22")), "20225678");
    }
}
