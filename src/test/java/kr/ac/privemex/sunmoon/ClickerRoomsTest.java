package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClickerRoomsTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);

    private ClickerRooms rooms;
    private ListView list;

    private void openRooms(String id, String password) throws Exception {
        host.login(id, password);
        Main main = host.startMain();
        // Waits until Main has loaded the user's seat state, with or without a seat, before using
        // the menu.
        AppHost.waitFor(() -> main.findViewById(R.id.randomLayout).isShown() || main.findViewById(R.id.linearlayoutseat).isShown());
        AppHost.clickMenu(main, "seat_true");
        rooms = Robolectric.buildActivity(ClickerRooms.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = rooms.findViewById(android.R.id.list);
        // The server's test data has four rooms.
        AppHost.waitFor(() -> list.getChildCount() == 4);
    }

    /**
     * Renders a row as "name occupied/total percent%", plus the status text only when it is
     * visible.
     */
    private String row(int position) {
        View row = list.getChildAt(position);
        TextView status = row.findViewById(R.id.item_room_status);
        return ((TextView) row.findViewById(R.id.item_room_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_occupied)).getText() + "/" + ((TextView) row.findViewById(R.id.item_room_count)).getText()
                + " " + ((ProgressBar) row.findViewById(R.id.item_progressbar)).getProgress() + "%"
                + (status.getVisibility() == View.VISIBLE ? " " + status.getText() : "");
    }

    private void tap(int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void roomListShowsCountsBarsAndStatesAndRefreshes() throws Exception {
        openRooms("20231234", "clicker1!");
        assertEquals("20231234", new LoginDBAdapter(rooms).SelectLoginData("l_user_id"));
        assertEquals("열람실", ((TextView) rooms.findViewById(R.id.adminRoomTitle)).getText().toString());
        // 1 of 60 shows as 1%, so the percentage is cut down, not rounded.
        assertEquals("제1열람실 1/60 1%", row(0));
        assertEquals("제2열람실 2/2 100% Full", row(1));
        // A closed or maintenance room shows its status even with free seats.
        assertEquals("노트북열람실 0/40 0% 휴실중", row(2));
        assertEquals("24시간열람실 0/30 0% 정비중", row(3));

        // Removes one occupied seat of room 2, which then reads 1/2 and 50%.
        host.server.data.getJSONArray("seats").remove(1);
        rooms.findViewById(R.id.btnresearch).performClick();
        AppHost.waitFor(() -> list.getChildCount() == 4 && row(1).equals("제2열람실 1/2 50%"));
    }

    @Test
    public void refreshReloadsAfterAFailedFirstLoad() throws Exception {
        // Port 1 refuses the connection, so the first load fails.
        host.app.GLOBAL_STRING_USER_HOST = "http://127.0.0.1:1";
        rooms = Robolectric.buildActivity(ClickerRooms.class, new Intent().putExtra("searchpoint", new LCCommon().ReadingRoomType)).setup().get();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(rooms.getString(R.string.checkNetworkConn), AppHost.lastToast());
        host.app.GLOBAL_STRING_USER_HOST = host.server.url();
        rooms.findViewById(R.id.btnresearch).performClick();
        // The list is looked up only now that a load has succeeded.
        list = rooms.findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getChildCount() == 4);
    }

    @Test
    public void tappingARoomChecksTheWifiConfirmsArrivalAndOpensTheSeatMap() throws Exception {
        host.onWifi("SMU-LIB", "10.10.20.7");
        // A password with &, # and + checks that these characters survive the login request.
        host.server.user("20231234").put("password", "clicker1&#+");
        openRooms("20231234", "clicker1&#+");
        tap(0);
        // The Wi-Fi check passes for this SSID and address.
        assertEquals(rooms.getString(R.string.wifiOK), AppHost.lastToast());

        Intent next = shadowOf(rooms).getNextStartedActivity();
        ClickerWebView web = Robolectric.buildActivity(ClickerWebView.class, next).setup().get();
        Uri map = Uri.parse(shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl());
        assertEquals("/Clicker/UserSeatMobile/R1", map.getPath());
        assertEquals("SMU-LIB", map.getQueryParameter("WiFi"));
        assertEquals("00:11:22:33:44:55", map.getQueryParameter("WifiMac"));
        assertEquals("20231234", new LCCommon().GetSpongeDecryptString(map.getQueryParameter("userid")));
        // Only the length of the request time is fixed: 14 characters.
        assertEquals(14, map.getQueryParameter("RequestDateTime").length());

        AppHost.waitFor(() -> AppHost.lastToast().equals("Wi-Fi 도착인증되었습니다."));
        // The seat map page also confirms arrival on the server.
        assertEquals("0", host.server.seatOf(host.server.user("20231234")).getString("gateconfirm"));
    }

    @Test
    public void aBeaconRoomOffersBluetoothThenScansForItsGroupBeacon() throws Exception {
        host.gps(true);
        openRooms("20225678", "sunmoon22");
        // Bluetooth is turned off after opening, so tapping the beacon room must offer to turn it
        // on.
        AppHost.bluetooth(BluetoothAdapter.STATE_OFF);
        tap(1);
        assertEquals(rooms.getString(R.string.checkBluetoothConn), AppHost.message(AppHost.lastDialog()));
        AppHost.lastDialog().findViewById(android.R.id.button1).performClick();
        // The app turns Bluetooth on and moves on within 1.5 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(BluetoothAdapter.STATE_ON, BluetoothAdapter.getDefaultAdapter().getState());

        Intent scan = shadowOf(rooms).getNextStartedActivity();
        // Room 2 uses beacon group G1, so the scan looks for that group's beacons.
        assertEquals("G1", scan.getStringExtra("beacongroup"));
        TestSeatListBleScan scanner = Robolectric.buildActivity(TestSeatListBleScan.class, scan).setup().get();
        AppHost.seeBeacon(501, 1);
        assertEquals(rooms.getString(R.string.beaconOK), AppHost.lastToast());

        Intent map = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ClickerWebView.class.getName(), map.getComponent().getClassName());
        assertEquals("R2", map.getStringExtra("id"));
        // The seat map gets the beacon that was found, in UUID-major-minor form.
        assertEquals("24ddf4118cf1440c87cde368daf9c93e-501-1", map.getStringExtra("beaconid"));
    }
}
