/*
 * Robolectric tests of the seat panel on Main: returning a seat, extending it with Bluetooth off
 * or on, and showing the server's reason when it refuses an extension. Before each test, the
 * AppHost rule holds phone-state and fine-location permissions, GPS is on, and user 20231234 is
 * logged in; setup also saves that user's seat and its stop time. Results are read from
 * host.server's data and from the app's dialogs and toasts. AppHost.waitFor is used wherever the
 * app answers after a server round trip.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeatTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);

    /**
     * The seat object inside the server's data itself, not a copy, so an extension the server
     * makes changes its stop field here too.
     */
    private JSONObject seat;
    /**
     * Stop time saved at setup, the baseline for minutesExtended.
     */
    private String stop;

    @Before
    public void userWithASeat() throws Exception {
        host.gps(true);
        // The data file must give this user a seat: seatOf returns null otherwise, and getString
        // then throws.
        seat = host.server.seatOf(host.server.user("20231234"));
        stop = seat.getString("stop");
        host.login("20231234", "clicker1!");
    }

    private Main mainWithSeat() throws Exception {
        Main main = host.startMain();
        // Main shows the seat panel only after its server calls return, so this waits for it
        // before handing Main to the test.
        AppHost.waitFor(() -> main.findViewById(R.id.linearlayoutseat).isShown());
        return main;
    }

    /**
     * Clicks a button of the newest dialog; android.R.id.button1 is the positive button and
     * button2 the negative one.
     */
    private static void press(int button) {
        AppHost.lastDialog().findViewById(button).performClick();
    }

    /** 연장을 누르고 확인한 뒤, 블루투스를 켜지 않고 바로 연장한다. */
    private String extendWithoutBluetooth(Main main) throws Exception {
        AppHost.bluetooth(BluetoothAdapter.STATE_OFF);
        main.findViewById(R.id.seatExtend).performClick();
        assertEquals(main.getString(R.string.extensionPopup), AppHost.message(AppHost.lastDialog()));
        press(android.R.id.button1);
        assertEquals(main.getString(R.string.checkBluetoothConn), AppHost.message(AppHost.lastDialog()));
        // Declines turning Bluetooth on, so the app goes on to extend without a beacon scan.
        press(android.R.id.button2);
        // The Bluetooth prompt stays the newest dialog until the server's answer replaces it; that
        // answer's text is returned.
        AppHost.waitFor(() -> !AppHost.message(AppHost.lastDialog()).equals(main.getString(R.string.checkBluetoothConn)));
        return AppHost.message(AppHost.lastDialog());
    }

    private long minutesExtended() throws Exception {
        // Example: a stop moved from 18:00:00 to 20:00:00 gives 7200000 ms / 60000 = 120. A
        // refused extension leaves stop unchanged and gives 0.
        return (LCCommon.CalendarFromString(seat.getString("stop")).getTimeInMillis() - LCCommon.CalendarFromString(stop).getTimeInMillis()) / 60000;
    }

    @Test
    public void cancellingTheSeatFreesItOnTheServerAndOnMain() throws Exception {
        Main main = mainWithSeat();
        main.findViewById(R.id.imgviewseat3).performClick();
        // The confirm text is the app's own string plus a fixed line about the 30-minute lock.
        assertEquals(main.getString(R.string.seatCanclePopup) + "\n반납한 좌석은 30분 동안 다시 배정받을 수 없습니다.",
                AppHost.message(AppHost.lastDialog()));
        press(android.R.id.button1);

        AppHost.waitFor(() -> AppHost.lastToast().equals(main.getString(R.string.seatCancleOK)));
        // The server's release removes the seat from its list, so seatOf finds none.
        assertNull(host.server.seatOf(host.server.user("20231234")));
        AppHost.waitFor(() -> main.findViewById(R.id.seatHistoryView).isShown());
        assertFalse(main.findViewById(R.id.linearlayoutseat).isShown());
        assertTrue(main.findViewById(R.id.beforeBtn).isShown());
    }

    @Test
    public void extendingWithBluetoothOffExtendsDirectly() throws Exception {
        assertEquals("연장되었습니다.", extendWithoutBluetooth(mainWithSeat()));
        assertEquals(120, minutesExtended());
    }

    @Test
    public void extendingWithBluetoothOnExtendsAfterTheGroupBeacon() throws Exception {
        AppHost.bluetooth(BluetoothAdapter.STATE_ON);
        Main main = mainWithSeat();
        main.findViewById(R.id.seatExtend).performClick();
        press(android.R.id.button1);

        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(TestSeatListBleScan.class.getName(), scan.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the scan screen is
        // built here from the captured intent.
        Robolectric.buildActivity(TestSeatListBleScan.class, scan).setup();
        AppHost.seeBeacon(501, 1);
        AppHost.waitFor(() -> AppHost.message(AppHost.lastDialog()).equals("연장되었습니다."));
        assertEquals(120, minutesExtended());
    }

    @Test
    public void extendRefusalsShowTheServersReason() throws Exception {
        host.server.library().put("g_clicker_l_flag_token_secure", "true");
        Main main = mainWithSeat();
        // Only the app's copy of the flag is turned off after start. The server's flag stays on,
        // so it rejects the call's token.
        host.app.Flag_Token_Secure = "false";
        assertEquals("인증 토큰이 올바르지 않습니다.", extendWithoutBluetooth(main));

        host.app.Flag_Token_Secure = "true";
        // Removes the first seat in the server's list, which this test takes to be the user's, so
        // the server finds no seat. The detached seat object keeps its old stop, hence 0 minutes.
        host.server.data.getJSONArray("seats").remove(0);
        assertEquals("연장할 수 있는 좌석이 없습니다.", extendWithoutBluetooth(main));
        assertEquals(0, minutesExtended());
    }

    @Test
    public void withTheTokenFlagOnCallsCarryATokenTheServerAccepts() throws Exception {
        host.server.library().put("g_clicker_l_flag_token_secure", "true");
        Main main = mainWithSeat();
        // The app took the flag from the library information Main loaded.
        assertEquals("true", host.app.Flag_Token_Secure);
        assertEquals("연장되었습니다.", extendWithoutBluetooth(main));

        // Confirmation needs the seat's gateconfirm to be "1" and the reported network to appear
        // in the server's wifi list.
        host.onWifi("SMU-LIB", "10.10.1.20");
        AppHost.clickMenu(main, "wifi_true");
        assertEquals("가배정받은 좌석이 Wifi 도착인증되어 배정 확정되었습니다.", AppHost.message(AppHost.lastDialog()));
    }
}
