package kr.ac.privemex.sunmoon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import clicker.server.ClickerServer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * 테스트 공통 준비: 서버 대역을 띄우고 앱의 서버 주소를 그쪽으로 돌리며, 권한과 전화번호를 준다.
 * 그 밖에 기기 쪽(Wi-Fi, GPS, 블루투스, 비콘)과 화면(메뉴, 알림창, 토스트)을 다루는 도우미.
 */
public class AppHost extends ExternalResource {

    /**
     * Started fresh for each test in before() and stopped in after().
     */
    public ClickerServer server;
    public LibtechGlobal app;
    private final String[] permissions;

    public AppHost(String... permissions) {
        this.permissions = permissions;
    }

    @Override
    protected void before() throws Exception {
        // A new server per test, so data changed by one test never reaches the next.
        server = new ClickerServer(0);
        app = (LibtechGlobal) RuntimeEnvironment.getApplication();
        // Every request the app makes in this test goes to this server.
        app.GLOBAL_STRING_USER_HOST = server.url();
        shadowOf(app).grantPermissions(permissions);
        // The app derives the registered phone number from this line: +821098765432 is stored as
        // 01098765432.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821098765432");
    }

    @Override
    protected void after() {
        // Closes any loading dialog a test left open before the server goes away.
        CDialog.hideLoading();
        server.stop();
    }

    /** 앱의 로그인(Login.UserLogin)으로 서버 대역의 이용자를 로그인해 둔다. */
    public void login(String id, String password) throws Exception {
        // UserLogin only needs some activity, so a bare one is enough here.
        new Login().UserLogin(Robolectric.setupActivity(Activity.class), id, password, "1", "pushno", "");
        // Login finishes in the background; done once the local login table holds this id.
        waitFor(() -> new LoginDBAdapter(app).SelectLoginData("l_user_id").equals(id));
    }

    /** Main 을 띄우고 도서관 정보로 메뉴가 만들어질 때까지 기다린다. */
    public Main startMain() throws Exception {
        Main main = Robolectric.setupActivity(Main.class);
        ViewGroup grid = main.findViewById(R.id.bestIcon);
        // The menu is built only after the library info arrives, so an empty grid means not ready
        // yet.
        waitFor(() -> grid.getChildCount() > 0);
        return main;
    }

    /** 그 이름과 주소로 Wi-Fi 에 연결되어 있게 한다. */
    public void onWifi(String ssid, String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    public static void bluetooth(int state) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state);
    }

    /** RECO 비콘의 광고(iBeacon): 기기 이름 RECO, UUID 24ddf411-8cf1-440c-87cd-e368daf9c93e */
    public static byte[] advertisement(int major, int minor) {
        // Major and minor are written big-endian and only their low 16 bits are kept. 501 gives
        // 0x01, 0xF5.
        byte[] record = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        // The 32 hex digits are parsed in pairs into the 16 bytes starting at record[9].
        String uuid = "24ddf4118cf1440c87cde368daf9c93e";
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xc5;
        return record;
    }

    /** 진행 중인 BLE 스캔에 그 비콘이 잡힌다. */
    public static void seeBeacon(int major, int minor) {
        BluetoothDevice reco = ShadowBluetoothDevice.newInstance("D0:39:72:00:00:01");
        shadowOf(reco).setName("RECO");
        // Iterates a copy, because a callback that stops the scan inside onLeScan changes the
        // adapter's list.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            // Every registered scan sees the same device at RSSI -60.
            scan.onLeScan(reco, -60, advertisement(major, minor));
        }
    }

    /** Main 의 메뉴(그리드)에서 그 항목을 누른다. */
    public static void clickMenu(Main main, String item) {
        GridView grid = main.findViewById(R.id.bestIcon);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Matches the hidden key title, not the shown one, so the lookup works in every
            // language.
            TextView key = grid.getChildAt(i).findViewById(R.id.grid_item_title_gone);
            if (key != null && key.getText().toString().equals(item)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // Fails the test when no item carries that key.
        fail("no menu " + item);
    }

    /** 마지막으로 띄운 앱 알림창(AppDialog) */
    public static Dialog lastDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks newest first and skips dialogs that are not AppDialog. Returns null when no
        // AppDialog was shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AppDialog) {
                return shown.get(i);
            }
        }
        return null;
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** 마지막으로 띄운 토스트의 글 */
    public static String lastToast() {
        // The app's toast uses its own view, so the text is read from strtoast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.strtoast)).getText().toString();
    }

    /** 백그라운드 작업이 끝나 조건이 맞을 때까지 메인 루퍼를 돌린다 (실제 시간으로 10초까지). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 passes of at least 10 ms each give a 10 second limit in real time.
        for (int tries = 0; tries < 1000; tries++) {
            // Runs the main-thread tasks queued so far, so callbacks from background work can
            // change the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
