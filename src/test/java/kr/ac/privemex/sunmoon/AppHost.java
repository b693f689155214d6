package kr.ac.privemex.sunmoon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import clicker.server.ClickerServer;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 테스트 공통 준비: 서버 대역을 띄우고 앱의 서버 주소를 그쪽으로 돌리며, 권한을 준다.
 */
public class AppHost extends ExternalResource {

    public ClickerServer server;
    public LibtechGlobal app;
    private final String[] permissions;

    public AppHost(String... permissions) {
        this.permissions = permissions;
    }

    @Override
    protected void before() throws Exception {
        server = new ClickerServer(0);
        app = (LibtechGlobal) RuntimeEnvironment.getApplication();
        app.GLOBAL_STRING_USER_HOST = server.url();
        shadowOf(app).grantPermissions(permissions);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821098765432");
    }

    @Override
    protected void after() {
        CDialog.hideLoading();
        server.stop();
    }

    /** 앱의 로그인(Login.UserLogin)으로 서버 대역의 이용자를 로그인해 둔다. */
    public void login(String id, String password) throws Exception {
        new Login().UserLogin(Robolectric.setupActivity(Activity.class), id, password, "1", "pushno", "");
        waitFor(() -> new LoginDBAdapter(app).SelectLoginData("l_user_id").equals(id));
    }

    /** Main 을 띄우고 도서관 정보로 메뉴가 만들어질 때까지 기다린다. */
    public Main startMain() throws Exception {
        Main main = Robolectric.setupActivity(Main.class);
        ViewGroup grid = main.findViewById(R.id.bestIcon);
        waitFor(() -> grid.getChildCount() > 0);
        return main;
    }

    /** Main 의 메뉴(그리드)에서 그 항목을 누른다. */
    public static void clickMenu(Main main, String item) {
        GridView grid = main.findViewById(R.id.bestIcon);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView key = grid.getChildAt(i).findViewById(R.id.grid_item_title_gone);
            if (key != null && key.getText().toString().equals(item)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        fail("no menu " + item);
    }

    /** 마지막으로 띄운 알림창 */
    public static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** 마지막으로 띄운 토스트의 글 */
    public static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.strtoast)).getText().toString();
    }

    /** 백그라운드 작업이 끝나 조건이 맞을 때까지 메인 루퍼를 돌린다. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
