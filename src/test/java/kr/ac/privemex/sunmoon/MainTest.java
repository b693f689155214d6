/*
 * Checks what Main shows from the library settings and from the user's state kept by the fake
 * server. This covers the menu grid, the alert dialog and notice line, the seat card with time
 * left and arrival status, the fallback when there is no seat, and both logout paths. Tests change
 * the server's library or user records before startMain, because Main reads them while starting.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE);

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void mainBuildsItsMenuAlertAndNoticeFromTheLibrarySettings() throws Exception {
        // Renames the my-clicker menu and turns the locker flag off, so the expected title list
        // shows the new label and has no locker entry.
        host.server.library().put("g_clicker_l_constant_my_clicker", "나의 클리커").put("g_clicker_l_flag_locker_room", "false");
        Main main = host.startMain();

        ViewGroup grid = main.findViewById(R.id.bestIcon);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only grid children that contain this title view are counted; any other child is
            // skipped.
            TextView title = grid.getChildAt(i).findViewById(R.id.grid_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertEquals(Arrays.asList("열람실", "비콘 도착인증", "Wifi 도착인증", "나의 클리커", "세미나실", "QR 도착인증",
                "STAR Lounge", "DVD 코너", "App 등록관리", "메시지", "도움말"), titles);
        assertEquals("12월 24일은 도서관 휴관일입니다.", AppHost.message(AppHost.lastDialog()));
        assertEquals("시험기간에는 열람실을 24시간 운영합니다.", text(main, R.id.txtRandom));
        assertEquals("버전 2026.12.10", text(main, R.id.txtVerNow));
        // No login is stored in this test, so Main shows the login notice and keeps the login form
        // hidden until the side button opens it.
        assertEquals(main.getString(R.string.loginNotice), AppHost.lastToast());

        View loginForm = main.findViewById(R.id.loginLayout);
        assertFalse(loginForm.isShown());
        main.findViewById(R.id.listSideBtn).performClick();
        assertTrue(loginForm.isShown());
    }

    @Test
    public void noticeLineFallsBackToTheAppsOwnNotices() throws Exception {
        // With an empty user message, Main takes its line from the app's own notice array, so the
        // test asserts only membership, not a particular entry.
        host.server.library().put("g_clicker_l_clicker_user_message", "");
        Main main = host.startMain();
        List<String> notices = Arrays.asList(main.getResources().getStringArray(R.array.array_notice));
        assertTrue(notices.contains(text(main, R.id.txtRandom)));
    }

    @Test
    public void mySeatShowsRoomSeatTimeLeftAndArrivalStatus() throws Exception {
        host.login("20231234", "clicker1!");
        Main main = host.startMain();
        // Seat data arrives asynchronously, and the seat card is shown only once it is filled.
        AppHost.waitFor(() -> main.findViewById(R.id.linearlayoutseat).isShown());

        JSONObject seat = host.server.seatOf(host.server.user("20231234"));
        String start = seat.getString("start"), stop = seat.getString("stop");
        assertEquals("제1열람실", text(main, R.id.txtseatname));
        assertEquals("7", text(main, R.id.txtseatnumber));
        // Hours and minutes come from characters 8-9 and 10-11 of the start and stop strings. For
        // example, a start whose characters 8 to 11 are 0930 gives 09:30 before the tilde.
        assertEquals(start.substring(8, 10) + ":" + start.substring(10, 12) + "~" + stop.substring(8, 10) + ":" + stop.substring(10, 12),
                text(main, R.id.txtseattime));
        // Either 149 or 150 minutes is accepted, which allows for a minute boundary crossed while
        // the test runs.
        assertTrue(text(main, R.id.spareTime).matches("1(49|50)분\n남음"));
        assertNotNull(((ImageView) main.findViewById(R.id.graphImageview)).getDrawable());
        assertEquals("( 인증 필요 )", text(main, R.id.gatestatus1));
        assertTrue(main.findViewById(R.id.imgviewseat3).isShown());
        assertFalse(main.findViewById(R.id.seatHistoryView).isShown());
        assertEquals("홍길동", text(main, R.id.nameText_userid));
        assertEquals(View.GONE, main.findViewById(R.id.loginLayout).getVisibility());
    }

    @Test
    public void withoutASeatMainOffersTheFavouriteAndPreviousSeats() throws Exception {
        // This user has no seat but has a favourite, so Main shows the history area with the
        // favourite button. The previous-seat button stays hidden because no earlier seat is
        // stored.
        host.server.user("20225678").put("favorite_seat_id", "S-R1-12");
        host.login("20225678", "sunmoon22");
        Main main = host.startMain();
        AppHost.waitFor(() -> main.findViewById(R.id.seatHistoryView).isShown());

        assertTrue(main.findViewById(R.id.favoriteBtn).isShown());
        assertFalse(main.findViewById(R.id.beforeBtn).isShown());
        assertFalse(main.findViewById(R.id.linearlayoutseat).isShown());
        assertTrue(main.findViewById(R.id.randomLayout).isShown());
    }

    @Test
    public void logoutWithoutASeatClearsTheStoredLogin() throws Exception {
        host.login("20225678", "sunmoon22");
        Main main = host.startMain();
        main.findViewById(R.id.logoutBtn).performClick();

        // Logging out without a seat needs no confirmation. It clears both the login database and
        // the common user store and brings the login form back.
        assertEquals("[김선문] 로그아웃되었습니다.", AppHost.lastToast());
        assertEquals("", new LoginDBAdapter(main).SelectLoginData("l_user_id"));
        assertEquals("", new LCCommon().GetUserRead(main, "userid"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.logoutBtn).getVisibility());
    }

    @Test
    public void logoutWithASeatAsksFirstAndFreesTheSeat() throws Exception {
        host.login("20231234", "clicker1!");
        Main main = host.startMain();
        AppHost.waitFor(() -> main.findViewById(R.id.linearlayoutseat).isShown());

        main.findViewById(R.id.logoutBtn).performClick();
        assertEquals(main.getString(R.string.logoutSeatGuide), AppHost.message(AppHost.lastDialog()));
        // button1 is the dialog's positive button; only after it is pressed does Main free the
        // seat on the server and clear the login.
        AppHost.lastDialog().findViewById(android.R.id.button1).performClick();

        // The release is asynchronous, so the test waits for the server to drop the seat before
        // checking local state.
        AppHost.waitFor(() -> host.server.seatOf(host.server.user("20231234")) == null);
        assertEquals("", new LoginDBAdapter(main).SelectLoginData("l_user_id"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginLayout).getVisibility());
        assertNull(host.server.seatOf(host.server.user("20231234")));
    }
}
