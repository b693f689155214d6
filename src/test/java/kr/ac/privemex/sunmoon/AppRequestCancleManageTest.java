package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRequestCancleManageTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE);

    /** 로그인한 이용자가 Main 의 App 등록관리 메뉴를 누르고, 화면이 서버의 답으로 채워질 때까지 기다린다. */
    private AppRequestCancleManage openFromMenu(String id, String password) throws Exception {
        host.login(id, password);
        Main main = host.startMain();
        AppHost.clickMenu(main, "app_singin_true");
        AppRequestCancleManage manage = Robolectric.buildActivity(AppRequestCancleManage.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen either fills its layout or finishes on an error, so both states end the wait.
        AppHost.waitFor(() -> manage.findViewById(R.id.homeBtn) != null || manage.isFinishing());
        return manage;
    }

    /**
     * Reads the registration straight from the server data, not from the screen.
     */
    private String phoneUid(String id) throws Exception {
        return host.server.user(id).getString("phone_uid");
    }

    @Test
    public void anUnregisteredPhoneIsRegisteredAfterTheAgreement() throws Exception {
        // User 20231234 starts unregistered, with an empty phone_uid.
        AppRequestCancleManage manage = openFromMenu("20231234", "clicker1!");
        manage.findViewById(R.id.sendBtn).performClick();
        assertEquals(manage.getString(R.string.agreeCheck), AppHost.lastToast());
        // Without the agreement checkbox only the toast appears and nothing is registered.
        assertEquals("", phoneUid("20231234"));

        ((CheckBox) manage.findViewById(R.id.sendCheckBox)).setChecked(true);
        manage.findViewById(R.id.sendBtn).performClick();
        assertEquals(manage.getString(R.string.registerSuccess), AppHost.lastToast());
        // The number comes from the phone line set in AppHost, in its 010 form.
        assertEquals("01098765432", phoneUid("20231234"));
        // A successful registration moves on to Main.
        assertEquals(Main.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRegisteredPhoneCancelsItsRegistration() throws Exception {
        // Registered under this phone's own number, so the cancel request is allowed.
        host.server.user("20231234").put("phone_uid", "01098765432");
        AppRequestCancleManage manage = openFromMenu("20231234", "clicker1!");
        manage.findViewById(R.id.cancleBtn).performClick();
        AppHost.waitFor(() -> AppHost.lastToast().equals(manage.getString(R.string.stopAppOK)));
        assertEquals("", phoneUid("20231234"));
    }

    @Test
    public void anotherPhoneAnUnknownUserOrNoPermissionAreRefused() throws Exception {
        // User 20225678 is registered on a different phone.
        AppRequestCancleManage manage = openFromMenu("20225678", "sunmoon22");
        manage.findViewById(R.id.cancleBtn).performClick();
        AppHost.waitFor(() -> AppHost.message(AppHost.lastDialog()).equals("사용등록한 핸드폰에서만 중지신청이 가능합니다."));
        // A refused cancel leaves the server's registration unchanged.
        assertEquals("OTHERPHONE0001", phoneUid("20225678"));

        // The saved login no longer matches the server, so the screen treats the user as unknown
        // and closes.
        host.server.user("20225678").put("password", "changed");
        AppRequestCancleManage unknown = Robolectric.setupActivity(AppRequestCancleManage.class);
        AppHost.waitFor(unknown::isFinishing);
        assertEquals(unknown.getString(R.string.noUser), AppHost.lastToast());

        // Port 1 on the loopback address refuses the connection, which the app reports as a
        // network error.
        host.app.GLOBAL_STRING_USER_HOST = "http://127.0.0.1:1";
        AppRequestCancleManage unreachable = Robolectric.setupActivity(AppRequestCancleManage.class);
        AppHost.waitFor(unreachable::isFinishing);
        assertEquals(unreachable.getString(R.string.checkNetworkConn), AppHost.lastToast());
        // The loading dialog must be gone after a failed request too.
        assertFalse(CDialog.isShowingDialog());

        shadowOf(host.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        AppRequestCancleManage refused = Robolectric.setupActivity(AppRequestCancleManage.class);
        // 1000 is the request code the screen uses for this permission.
        refused.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.permissionGuide) + "\n" + refused.getString(R.string.permissionCall), AppHost.lastToast());
        // Without the phone permission the screen shows the guide and closes.
        assertTrue(refused.isFinishing());
    }

    @Test
    public void theMenuTappedLoggedOutOpensAfterTheLogin() throws Exception {
        // No login first: the menu must send the user to log in instead.
        Main main = host.startMain();
        AppHost.clickMenu(main, "app_singin_true");
        assertEquals(main.getString(R.string.loginNotice), AppHost.lastToast());
        assertTrue(main.findViewById(R.id.loginLayout).isShown());

        ((EditText) main.findViewById(R.id.edit_id)).setText("20231234");
        ((EditText) main.findViewById(R.id.edit_pw)).setText("clicker1!");
        main.findViewById(R.id.loginBtn).performClick();
        AppHost.waitFor(() -> AppHost.message(AppHost.lastDialog()).equals(main.getString(R.string.pushNotice)));
        // Answers the push question with the negative button; either answer must continue.
        AppHost.lastDialog().findViewById(android.R.id.button2).performClick();

        Main again = Robolectric.buildActivity(Main.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // After the login, Main opens the screen that was tapped earlier.
        assertEquals(AppRequestCancleManage.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
