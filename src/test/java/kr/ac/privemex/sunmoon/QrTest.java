/*
 * Tests the QR arrival check along two paths from Main's QR menu. With camera permission already
 * granted, Main starts ScanQR, which hands off to an external scanner through a SCAN intent. The
 * helpers register a fake scanner, replay its result, and read the page the resulting web view
 * loads. Without the permission, Main asks for it and, on grant, opens ClickerQrRead. The tests
 * drive that reader's camera preview by creating the surface and feeding frames that contain
 * generated QR codes.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class QrTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE);

    /** Main 의 QR 도착인증 메뉴를 누른다. */
    private Main pressQrMenu(boolean loggedIn) throws Exception {
        // Login is optional, so the same helper serves tests that expect the login notice.
        if (loggedIn) {
            host.login("20231234", "clicker1!");
        }
        Main main = host.startMain();
        AppHost.clickMenu(main, "qrcode_true");
        return main;
    }

    /** 바코드 스캐너 앱이 설치되어 있는 것처럼, 스캔 요청을 받는 액티비티를 등록한다. */
    private void installScannerApp() {
        // Registering an activity that handles the SCAN action with the default category lets
        // ScanQR's intent resolve as if the scanner app were installed.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(scanner, scan);
    }

    /** ScanQR 을 띄우고 스캐너 앱이 돌려준 결과를 넘긴다. */
    private ScanQR scan(Main main, String contents) {
        installScannerApp();
        ScanQR scanQR = Robolectric.buildActivity(ScanQR.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(scanQR).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        // A null contents stands for a cancelled scan: RESULT_CANCELED with no data intent.
        Intent result = contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // receiveResult delivers the answer to ScanQR's onActivityResult, paired with the request
        // intent it started.
        shadowOf(scanQR).receiveResult(request, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return scanQR;
    }

    private static Uri page(Activity from) {
        ClickerWebView web = Robolectric.buildActivity(ClickerWebView.class, shadowOf(from).getNextStartedActivity()).setup().get();
        return Uri.parse(shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl());
    }

    @Test
    public void scannedCodesOpenTheQrPage() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        Main main = pressQrMenu(true);
        Uri page = page(scan(main, "S-R1-7"));
        // A plain seat code is turned into the SearchQR path plus the encrypted user id, while a
        // scanned URL is opened as it is.
        assertEquals("/Rfid/SearchQR/S-R1-7", page.getPath());
        assertEquals("20231234", new LCCommon().GetSpongeDecryptString(page.getQueryParameter("userId")));

        AppHost.clickMenu(main, "qrcode_true");
        page = page(scan(main, "https://lib.university.example/qr/12"));
        assertEquals("https://lib.university.example/qr/12", page.toString());
    }

    @Test
    public void anEmptyScanOrNoLoginOpensNothing() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        Main main = pressQrMenu(false);
        ScanQR scanQR = scan(main, "S-R1-7");
        // Without a login the scan opens nothing and shows the login notice; a cancelled scan
        // shows the read-QR notice instead.
        assertEquals(main.getString(R.string.loginNotice), AppHost.lastToast());
        assertEquals(null, shadowOf(scanQR).getNextStartedActivity());

        AppHost.clickMenu(main, "qrcode_true");
        scanQR = scan(main, null);
        assertEquals(main.getString(R.string.readQR), AppHost.lastToast());
        assertEquals(null, shadowOf(scanQR).getNextStartedActivity());
    }

    /** 카메라 권한을 허용하면 ClickerQrRead 가 열리고, 미리보기 화면이 만들어진다. */
    private ActivityController<ClickerQrRead> grantCameraAndOpenReader(Main main) throws Exception {
        // The permission was not granted beforehand, so Main must have requested it. The callback
        // is then replayed with a grant under the same request code used elsewhere.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // setup() alone does not create the preview surface, so createPreview fires surfaceCreated
        // on each callback the reader registered.
        ActivityController<ClickerQrRead> reader = Robolectric.buildActivity(ClickerQrRead.class, shadowOf(main).getNextStartedActivity()).setup();
        createPreview(reader.get());
        return reader;
    }

    private static void createPreview(ClickerQrRead reader) {
        SurfaceView preview = (SurfaceView) ((ViewGroup) reader.findViewById(R.id.cameraPreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static Camera camera(ClickerQrRead reader) throws Exception {
        // The camera field is private, so reflection is used to reach it and drive its preview
        // callback.
        Field camera = ClickerQrRead.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(reader);
    }

    /** 카메라가 미리보기 한 장면(QR코드가 찍힌 Y800 영상)을 넘긴다. */
    private static void showCode(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR is drawn at the preview size, so the frame has one byte per pixel, row by row: 0
        // for a dark module and 255 for light. That is the luminance layout of a Y800 frame; a
        // 640x480 preview, for example, gives 307200 bytes.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void theCameraReaderDecodesAPreviewFrame() throws Exception {
        Main main = pressQrMenu(true);
        ActivityController<ClickerQrRead> controller = grantCameraAndOpenReader(main);
        // Pause releases the camera, as the last test checks, so after resume the preview is
        // created again and the camera is fetched afresh.
        controller.pause().resume(); // 화면을 떠났다 돌아온다
        ClickerQrRead reader = controller.get();
        createPreview(reader);
        Camera camera = camera(reader);
        showCode(camera, "S-R1-7");
        // The decoded value is echoed in a toast and the reader finishes.
        assertEquals("value : S-R1-7", AppHost.lastToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theCameraReaderNeedsALoginClosesOnHomeAndReleasesTheCamera() throws Exception {
        Main main = pressQrMenu(false);
        ActivityController<ClickerQrRead> reader = grantCameraAndOpenReader(main);
        Camera camera = camera(reader.get());
        showCode(camera, "S-R1-7");
        assertEquals(main.getString(R.string.loginNotice), AppHost.lastToast());

        // A second reader is opened from the same Main to check the home button and the release on
        // pause.
        reader = grantCameraAndOpenReader(main);
        reader.get().findViewById(R.id.homeBtn).performClick();
        assertTrue(reader.get().isFinishing());
        // The camera is fetched before pause because the check needs the instance the reader held.
        camera = camera(reader.get());
        reader.pause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
