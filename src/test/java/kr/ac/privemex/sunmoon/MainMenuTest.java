/*
 * Drives the menus and buttons of the logged-in main screen. Setup logs in a fixed user and starts
 * Main. Most tests press a menu item or view, take the intent Main started, and build the
 * ClickerWebView it targets. They then inspect the URL that web view last loaded, decrypting the
 * user-id parameter where one is sent. Other tests cover the Wi-Fi arrival check (which depends on
 * GPS and the connected network), search input, grid view recycling, the web screen's home and
 * back keys, and the mail and store intents.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE);

    private Main main;

    @Before
    public void loggedInMain() throws Exception {
        // The login must be stored before Main starts, so the screen opens with this user's data
        // and seat.
        host.login("20231234", "clicker1!");
        main = host.startMain();
    }

    @Test
    public void wifiMenuConfirmsArrivalOnlyOnTheLibrarysWifi() throws Exception {
        // With location off, the menu only shows a notice toast and the network is not examined.
        host.gps(false);
        AppHost.clickMenu(main, "wifi_true");
        assertEquals(main.getString(R.string.oreoVersionGpsNotice), AppHost.lastToast());

        host.gps(true);
        // A network other than the library's gives the connect-first dialog. The library network
        // then confirms the seat, and the fake server's seat record shows gateconfirm set to 0.
        host.onWifi("cafe", "172.16.0.9");
        AppHost.clickMenu(main, "wifi_true");
        assertEquals("도서관 Wi-Fi에 연결한 후 도착인증을 해 주세요.", AppHost.message(AppHost.lastDialog()));

        host.onWifi("SMU-LIB", "10.10.1.20");
        AppHost.clickMenu(main, "wifi_true");
        assertEquals("가배정받은 좌석이 Wifi 도착인증되어 배정 확정되었습니다.", AppHost.message(AppHost.lastDialog()));
        assertEquals("0", host.server.seatOf(host.server.user("20231234")).getString("gateconfirm"));
    }

    /** 누른 항목이 연 ClickerWebView 가 불러온 주소 */
    private Uri page() {
        // getNextStartedActivity takes the intent off the queue, so each call reads the activity
        // started by the latest click.
        Intent next = shadowOf(main).getNextStartedActivity();
        ClickerWebView web = Robolectric.buildActivity(ClickerWebView.class, next).setup().get();
        return Uri.parse(shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl());
    }

    private void assertPage(String path, String userParam) {
        Uri page = page();
        // Strips the query string before comparing, so only server base plus path must match here;
        // parameters are checked separately.
        assertEquals(host.server.url() + path, page.toString().replaceAll("\\?.*", ""));
        if (userParam != null) {
            // User ids travel encrypted, so the parameter is decrypted before comparing with the
            // login id. A null parameter name skips this for pages that get no id.
            assertEquals("20231234", new LCCommon().GetSpongeDecryptString(page.getQueryParameter(userParam)));
        }
    }

    @Test
    public void webMenusLoadThePagesTheirCodeBuilds() throws Exception {
        String[][] menus = {
                {"media_true", "/Clicker/UserMediaSeatMobile/20200115172106346", "userid"},
                {"carrel_true", "/Clicker/UserMediaSeatMobile/20200211145408450", "userid"},
                {"study_true", "/Clicker/userroommobile", "UserId"},
                {"locker_true", "/Clicker/UserLockersMobile/", "userid"},
                {"myclicker_true", "/Clicker/myclickermobile", "UserId"},
                {"faq_true", "/clicker/clickerguidepage", null}};
        // Each row holds the menu key to click, the expected path, and the name of the parameter
        // carrying the encrypted id. The casing of that name differs between pages.
        for (String[] menu : menus) {
            AppHost.clickMenu(main, menu[0]);
            assertPage(menu[1], menu[2]);
        }

        int[] links = {R.id.libraryImg, R.id.noticeImg, R.id.timeImg, R.id.guideImg, R.id.ebookImg, R.id.audioImg};
        String[] actions = {null, "notice", "timeinfo", "userinfo", "ebook", "audiobook"};
        // These image links all open one page that picks its content from actionUrl, and they pass
        // the id and password in plain text. The first link sends no actionUrl at all.
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            Uri page = page();
            assertEquals(actions[i], page.getQueryParameter("actionUrl"));
            assertEquals("20231234", page.getQueryParameter("strUserid"));
            assertEquals("clicker1!", page.getQueryParameter("strUserPass"));
        }

        main.findViewById(R.id.scheduleImg).performClick();
        assertPage("/Clicker/ScheduleMobile/", "userId");
        main.findViewById(R.id.idcardImg).performClick();
        assertPage("/mobilebarcode", "id");
        // The two bottom tabs lead to the same pages as the ID card image and the my-clicker menu.
        main.findViewById(R.id.mainTab2).performClick();
        assertPage("/mobilebarcode", "id");
        main.findViewById(R.id.mainTab3).performClick();
        assertPage("/Clicker/myclickermobile", "UserId");
    }

    @Test
    public void searchButtonAndKeyboardSearchTheTypedText() throws Exception {
        EditText find = main.findViewById(R.id.findTxt);
        find.setText("토지");
        main.findViewById(R.id.findBtn).performClick();
        Uri page = page();
        assertEquals("search", page.getQueryParameter("actionUrl"));
        assertEquals("토지", page.getQueryParameter("q"));
        assertEquals("20231234", page.getQueryParameter("strUserid"));

        find.setText("태백산맥");
        // The keyboard's search action must produce the same request as the button, with the newly
        // typed text.
        find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("태백산맥", page().getQueryParameter("q"));
    }

    private static String menuOf(View icon) {
        return ((TextView) icon.findViewById(R.id.grid_item_title_gone)).getText().toString();
    }

    @Test
    public void aRecycledMenuIconIsRedrawnForItsPosition() {
        GridView grid = main.findViewById(R.id.bestIcon);
        // Builds a view for position 0, then passes it as the convertView for position 1. The
        // adapter must rebind it so its hidden menu key matches the view already drawn at position
        // 1.
        View recycled = grid.getAdapter().getView(0, null, grid);
        assertEquals(menuOf(grid.getChildAt(1)), menuOf(grid.getAdapter().getView(1, recycled, grid)));
    }

    @Test
    public void webPageHomeReturnsToMainAndBackCloses() throws Exception {
        AppHost.clickMenu(main, "faq_true");
        Intent next = shadowOf(main).getNextStartedActivity();
        ClickerWebView web = Robolectric.buildActivity(ClickerWebView.class, next).setup().get();
        web.findViewById(R.id.homeBtn).performClick();
        // Home closes the web screen without starting any new activity.
        assertEquals(null, shadowOf(web).getNextStartedActivity());
        assertTrue(web.isFinishing());
        // A fresh instance is built from the same intent because the first one is already
        // finishing.
        web = Robolectric.buildActivity(ClickerWebView.class, next).setup().get();
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void feedbackMailsSupportAndUpgradeOpensTheStore() throws Exception {
        main.findViewById(R.id.callLayout).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@clicker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("예시대학교 도서관 앱에 대한 개선사항입니다.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body must carry the application version line; the store intent targets this
        // app's own package.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Application Version : 20261210"));

        main.findViewById(R.id.upgradeLayout).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=kr.ac.privemex.sunmoon", store.getDataString());
    }
}
