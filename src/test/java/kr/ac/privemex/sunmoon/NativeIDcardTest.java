/*
 * Tests the native ID card screen. openByLink registers a phone UID for the user on the fake
 * server, opens the card with link-style extras, and waits until the card shows or closes. image
 * pulls a bitmap out of an ImageView, and decode runs it through ZXing to read the code back.
 * Tests cover type6's barcode and profile, the QR-service variant used by other types with its
 * periodic refresh, the zoom screen, rejection of unregistered or different phones, and refresh
 * and cancel.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NativeIDcardTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE);

    private NativeIDcard card;

    /** 링크처럼 id, pw, type, title 을 담아 연다. */
    private void openByLink(String type) throws Exception {
        // A registered UID lets the card open; the rejection test shows that an empty or different
        // value turns the user away.
        host.server.user("20231234").put("phone_uid", "01098765432");
        Intent link = new Intent(host.app, NativeIDcard.class).putExtra("id", "20231234").putExtra("pw", "clicker1!")
                .putExtra("type", type).putExtra("title", "스마트 열람증");
        card = Robolectric.buildActivity(NativeIDcard.class, link).setup().get();
        // Waits for either outcome, so a refused card ends the wait as well.
        AppHost.waitFor(() -> card.findViewById(R.id.allLayout).isShown() || card.isFinishing());
    }

    private Bitmap image(int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) card.findViewById(id)).getDrawable();
        // Returns null when the view has no drawable, which is how tests tell that no barcode was
        // drawn there.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static Result decode(Bitmap bitmap) throws Exception {
        // getPixels fills ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // MultiFormatReader tries its known formats, so callers also check which format was found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    @Test
    public void aLinkOpensTheCardWithItsBarcodeAndProfileImage() throws Exception {
        openByLink("type6");
        assertEquals("스마트 열람증", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("홍길동", ((TextView) card.findViewById(R.id.idcard_name)).getText().toString());
        assertEquals("20231234", ((TextView) card.findViewById(R.id.idcard_ID)).getText().toString());
        assertEquals("컴퓨터공학과", ((TextView) card.findViewById(R.id.idcard_department)).getText().toString());

        Result barcode = decode(image(R.id.profileQRImg));
        // For type6 the card draws a CODE_39 barcode of the student id.
        assertEquals(BarcodeFormat.CODE_39, barcode.getBarcodeFormat());
        assertEquals("20231234", barcode.getText());
        AppHost.waitFor(() -> image(R.id.profileImg) != null);
        // The profile image loads later, so its width is checked only after it appears; the
        // expected width is 90 pixels.
        assertEquals(90, image(R.id.profileImg).getWidth());
    }

    @Test
    public void otherTypesShowTheProfileBesideTheChartServicesQr() throws Exception {
        // Opens with idcardType and customtitle, the extra names the refresh button sends, and
        // relies on the stored login instead of link credentials.
        host.login("20231234", "clicker1!");
        host.server.user("20231234").put("phone_uid", "01098765432");
        ActivityController<NativeIDcard> controller = Robolectric.buildActivity(NativeIDcard.class, new Intent(host.app, NativeIDcard.class)
                .putExtra("idcardType", "type1").putExtra("customtitle", "모바일 학생증")).setup();
        card = controller.get();
        AppHost.waitFor(() -> image(R.id.profileImg) != null);
        // For this type the local barcode view stays empty. A tap opens the zoom screen with a QR
        // image URL from the chart service instead.
        assertNull(image(R.id.profileQRImg));

        card.findViewById(R.id.profileQRImg).performClick();
        Intent zoom = shadowOf(card).getNextStartedActivity();
        assertTrue(zoom.getStringExtra("barcodeID").startsWith("https://chart.googleapis.com/chart?cht=qr"));

        // 5분마다 QR 을 새로 받는 일은 카드를 닫으면 멈춘다
        Field handler = NativeIDcard.class.getDeclaredField("mHandler");
        Field updateQR = NativeIDcard.class.getDeclaredField("updateQR");
        handler.setAccessible(true);
        updateQR.setAccessible(true);
        assertTrue(((Handler) handler.get(card)).hasCallbacks((Runnable) updateQR.get(card)));
        // Refresh is pressed before teardown, and the callback must be gone after destroy, so
        // neither step leaves the update posted.
        card.findViewById(R.id.btnresearch).performClick();
        controller.pause().stop().destroy();
        assertFalse(((Handler) handler.get(card)).hasCallbacks((Runnable) updateQR.get(card)));
    }

    @Test
    public void tappingTheBarcodeShowsItLarge() throws Exception {
        openByLink("type6");
        card.findViewById(R.id.profileQRImg).performClick();
        ImageZoom zoom = Robolectric.buildActivity(ImageZoom.class, shadowOf(card).getNextStartedActivity()).setup().get();
        Bitmap large = ((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.zoomImg)).getDrawable()).getBitmap();
        // The zoom screen draws the code larger, and it must still decode to the same id.
        assertTrue(large.getWidth() > image(R.id.profileQRImg).getWidth());
        assertEquals("20231234", decode(large).getText());
    }

    @Test
    public void anUnregisteredOrOtherPhoneIsTurnedAway() throws Exception {
        openByLink("type6");
        // After the first open, the UID is cleared and the card is opened with no extras. It
        // relies on the stored login and leads to the register notice and the registration screen.
        host.server.user("20231234").put("phone_uid", "");
        card = Robolectric.buildActivity(NativeIDcard.class).setup().get();
        AppHost.waitFor(() -> AppHost.lastToast().equals(card.getString(R.string.registerNotice)));
        assertEquals(AppRequestCancleManage.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        // A UID for a different phone makes the card close with a toast instead.
        host.server.user("20231234").put("phone_uid", "OTHERPHONE0001");
        card = Robolectric.buildActivity(NativeIDcard.class).setup().get();
        AppHost.waitFor(card::isFinishing);
        assertEquals("등록된 스마트폰이 아닙니다.", AppHost.lastToast());
    }

    @Test
    public void refreshReopensTheCardAndCancelEndsTheRegistration() throws Exception {
        openByLink("type6");
        card.findViewById(R.id.btnresearch).performClick();
        Intent again = shadowOf(card).getNextStartedActivity();
        // Refresh passes type and title on under the extra names the screen reads when reopened,
        // then finishes itself.
        assertEquals("type6", again.getStringExtra("idcardType"));
        assertEquals("스마트 열람증", again.getStringExtra("customtitle"));
        assertTrue(card.isFinishing());

        card = Robolectric.buildActivity(NativeIDcard.class, again).setup().get();
        AppHost.waitFor(() -> card.findViewById(R.id.allLayout).isShown());
        // Cancel removes the registration on the server, leaving an empty phone UID.
        card.findViewById(R.id.cancleBtn).performClick();
        AppHost.waitFor(() -> AppHost.lastToast().equals(card.getString(R.string.stopAppOK)));
        assertEquals("", host.server.user("20231234").getString("phone_uid"));
    }
}
