/*
 * Covers push notifications. A manual login leads to a consent dialog that registers a token on
 * the fake server. The push check box unregisters and re-registers through confirmation dialogs.
 * An incoming data message becomes a notification that opens Main, and the message list shows the
 * user's stored messages. pushId reads the token the server holds, so waiting on it confirms the
 * asynchronous calls finished.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE);

    private String pushId() throws Exception {
        return host.server.user("20231234").getString("push_id");
    }

    private void press(int button) {
        AppHost.lastDialog().findViewById(button).performClick();
    }

    @Test
    public void consentAfterTheLoginRegistersThisPhonesToken() throws Exception {
        Main main = host.startMain();
        ((EditText) main.findViewById(R.id.edit_id)).setText("20231234");
        ((EditText) main.findViewById(R.id.edit_pw)).setText("clicker1!");
        main.findViewById(R.id.loginBtn).performClick();
        // The push question appears only after the login round trip, so the test waits for that
        // dialog.
        AppHost.waitFor(() -> AppHost.message(AppHost.lastDialog()).equals(main.getString(R.string.pushNotice)));

        press(android.R.id.button1);
        AppHost.waitFor(() -> pushId().length() > 0);
        // Accepting stores "true" under the push preference and restarts Main.
        assertEquals("true", new SharedPreference().getSharedPreference(main, "push"));
        assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePushBoxUnregistersAndRegistersAgain() throws Exception {
        // A token already on the server makes the box start checked.
        host.server.user("20231234").put("push_id", "old-token");
        host.login("20231234", "clicker1!");
        Main main = host.startMain();
        CheckBox box = main.findViewById(R.id.PushCheck);
        assertTrue(box.isChecked());

        // Unchecking asks for confirmation; only the positive button clears the server token and
        // stores "false".
        box.setChecked(false);
        assertEquals(main.getString(R.string.pushNO), AppHost.message(AppHost.lastDialog()));
        press(android.R.id.button1);
        AppHost.waitFor(() -> pushId().equals(""));
        assertEquals("false", new SharedPreference().getSharedPreference(main, "push"));

        // Checking again shows the opposite dialog and, once accepted, registers a new non-empty
        // token.
        box.setChecked(true);
        assertEquals(main.getString(R.string.pushOK), AppHost.message(AppHost.lastDialog()));
        press(android.R.id.button1);
        AppHost.waitFor(() -> pushId().length() > 0);
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensMain() {
        // The service is created directly and given a data-only message, so title and body come
        // from the data map.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", "좌석 반납 안내");
        data.put("body", "배정시간이 30분 남았습니다.");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This test delivers one message, so its notification is read at index 0.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("좌석 반납 안내", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("배정시간이 30분 남았습니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the content PendingIntent shows which screen a tap opens.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void theMessageListShowsTheUsersMessages() throws Exception {
        host.login("20231234", "clicker1!");
        Main main = host.startMain();
        AppHost.clickMenu(main, "push_true");
        // Both the menu entry and the bottom tab start MyPushList; the tab's intent is the one
        // built into a screen.
        assertEquals(MyPushList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.mainTab4).performClick();
        MyPushList messages = Robolectric.buildActivity(MyPushList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = messages.findViewById(android.R.id.list);
        // The list fills asynchronously with the server's two messages for this user.
        AppHost.waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        // The first row's date, title and body must match the first stored message.
        assertEquals("2026-12-01 09:30", ((TextView) first.findViewById(R.id.text_pushDate)).getText().toString());
        assertEquals("좌석 반납 안내", ((TextView) first.findViewById(R.id.text_pushtitle)).getText().toString());
        assertEquals("배정시간이 30분 남았습니다.", ((TextView) first.findViewById(R.id.text_pushmessage)).getText().toString());

        messages.findViewById(R.id.homeBtn).performClick();
        assertTrue(messages.isFinishing());
    }
}
