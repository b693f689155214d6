package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);

    /**
     * Scans need GPS and Bluetooth on; tests that want them off switch them off themselves.
     */
    @Before
    public void radiosOn() {
        host.gps(true);
        AppHost.bluetooth(BluetoothAdapter.STATE_ON);
    }

    /** Main 의 비콘 도착인증 메뉴로 스캔을 시작한다. */
    private TestBeaconBleCheck beaconCheck(String id, String password) throws Exception {
        host.login(id, password);
        Main main = host.startMain();
        AppHost.clickMenu(main, "beacon_true");
        return Robolectric.buildActivity(TestBeaconBleCheck.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Asserts that exactly one beacon row is listed and returns it.
     */
    private static View listed(TestBeaconBleCheck check) {
        ListView list = check.findViewById(R.id.list_ranging);
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void beaconCheckConfirmsArrivalWithTheGroupBeacon() throws Exception {
        TestBeaconBleCheck check = beaconCheck("20231234", "clicker1!");
        // Beacon 501/1 belongs to beacon group G1 on the server.
        AppHost.seeBeacon(501, 1);

        View row = listed(check);
        assertEquals("501", ((TextView) row.findViewById(R.id.recoMajor)).getText().toString());
        assertEquals("비콘 도착인증되었습니다.", ((TextView) row.findViewById(R.id.returnTxt)).getText().toString());
        // After arrival is confirmed, the user's seat on the server has gateconfirm "0".
        assertEquals("0", host.server.seatOf(host.server.user("20231234")).getString("gateconfirm"));
    }

    @Test
    public void beaconCheckOffersTheGroupsRoomsToAUserWithoutASeat() throws Exception {
        // This user has no seat, so the row offers the group's rooms instead.
        TestBeaconBleCheck check = beaconCheck("20225678", "sunmoon22");
        AppHost.seeBeacon(501, 1);

        TextView seatBtn = listed(check).findViewById(R.id.seatBtn);
        assertEquals("제1열람실군\n" + check.getString(R.string.goToSeatAssignment), seatBtn.getText().toString());
        seatBtn.performClick();
        Intent rooms = shadowOf(check).getNextStartedActivity();
        assertEquals(ClickerRooms.class.getName(), rooms.getComponent().getClassName());
        assertEquals("G1", rooms.getStringExtra("groupcode"));
        // pass "yes" goes along so the room list is opened for the group that was found.
        assertEquals("yes", rooms.getStringExtra("pass"));
    }

    @Test
    public void beaconCheckWithoutBeaconsShowsTheNotFoundText() throws Exception {
        TestBeaconBleCheck check = beaconCheck("20231234", "clicker1!");
        // 999/9 matches no group, so nothing is listed.
        AppHost.seeBeacon(999, 9);
        // Ten seconds of looper time run the scan out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(check.findViewById(R.id.findReturnTxt).isShown());
        assertFalse(check.findViewById(R.id.list_ranging).isShown());
    }

    private Main mainWithSeat() throws Exception {
        host.login("20231234", "clicker1!");
        Main main = host.startMain();
        AppHost.waitFor(() -> main.findViewById(R.id.linearlayoutseat).isShown());
        return main;
    }

    @Test
    public void mySeatPageCarriesTheBeaconTheScanFound() throws Exception {
        Main main = mainWithSeat();
        main.findViewById(R.id.imgviewseat4).performClick();
        TestSeatListBleScan scan = Robolectric.buildActivity(TestSeatListBleScan.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.seeBeacon(501, 1);

        // The scan moves on as soon as the group beacon is seen.
        Intent next = shadowOf(scan).getNextStartedActivity();
        ClickerWebView web = Robolectric.buildActivity(ClickerWebView.class, next).setup().get();
        Uri page = Uri.parse(shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl());
        assertEquals("/Clicker/UserSeatActionMobile/S-R1-7", page.getPath());
        // Beacon id format: UUID without dashes, then major and minor, joined by "-".
        assertEquals("24ddf4118cf1440c87cde368daf9c93e-501-1", page.getQueryParameter("Beacon"));
        // The user id travels encrypted and must decrypt back to the login id.
        assertEquals("20231234", new LCCommon().GetSpongeDecryptString(page.getQueryParameter("userid")));
    }

    /** 비콘 없이 다음 단계(나의 좌석 화면)로 넘어갔는지 */
    private static void skippedToMySeat(Activity scan) {
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ClickerWebView.class.getName(), next.getComponent().getClassName());
        // Skipping means the seat page opens with no beacon id at all.
        assertEquals(null, next.getStringExtra("beaconid"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void seatScanPassesOverANormalBeaconAndStopsWhenLeft() throws Exception {
        Main main = mainWithSeat();
        main.findViewById(R.id.imgviewseat4).performClick();
        ActivityController<TestSeatListBleScan> scan = Robolectric.buildActivity(TestSeatListBleScan.class, shadowOf(main).getNextStartedActivity()).setup();
        AppHost.seeBeacon(600, 1); // 그룹 코드가 없는 일반 비콘
        assertFalse(scan.get().isFinishing());

        scan.get().finish(); // 스캔 중에 화면을 떠난다
        // Destroying the activity must cancel the pending timeout as well as the scan.
        scan.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Nothing may start after the screen is gone, even once the timeout has passed.
        assertEquals(null, shadowOf(scan.get()).getNextStartedActivity());
        // The scan callback must be unregistered from the adapter.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void seatScanSkipsWithoutABeaconPermissionOrGps() throws Exception {
        Main main = mainWithSeat();
        main.findViewById(R.id.imgviewseat4).performClick();
        // The same intent opens the scan screen in each of the three cases below.
        Intent mySeat = shadowOf(main).getNextStartedActivity();

        TestSeatListBleScan scan = Robolectric.buildActivity(TestSeatListBleScan.class, mySeat).setup().get();
        // No beacon within ten seconds: the scan gives up and goes to the seat page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(main.getString(R.string.noBeacon), AppHost.lastToast());
        skippedToMySeat(scan);

        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        scan = Robolectric.buildActivity(TestSeatListBleScan.class, mySeat).setup().get();
        // 1000 is the request code the scan screen uses for the location permission.
        scan.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permissionLocation), AppHost.lastToast());
        skippedToMySeat(scan);

        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.gps(false);
        scan = Robolectric.buildActivity(TestSeatListBleScan.class, mySeat).setup().get();
        assertEquals(main.getString(R.string.pieVersionGpsNotice), AppHost.message(AppHost.lastDialog()));
        // Confirming the GPS notice also skips to the seat page.
        AppHost.lastDialog().findViewById(android.R.id.button1).performClick();
        skippedToMySeat(scan);
    }
}
