package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE);

    private static void login(Main main, String id, String password) {
        ((EditText) main.findViewById(R.id.edit_id)).setText(id);
        ((EditText) main.findViewById(R.id.edit_pw)).setText(password);
        main.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void loginFromTheDrawerStoresTheUserAndAsksAboutPush() throws Exception {
        Main main = host.startMain();
        // The login form is hidden until the drawer button is pressed.
        main.findViewById(R.id.listSideBtn).performClick();
        login(main, "20231234", "clicker1!");
        // Waiting for the push notice dialog is how the test knows the login has finished and the
        // data below is stored.
        AppHost.waitFor(() -> AppHost.message(AppHost.lastDialog()).equals(main.getString(R.string.pushNotice)));

        assertEquals("[홍길동] 로그인되었습니다.", AppHost.lastToast());
        LoginDBAdapter loginDB = new LoginDBAdapter(main);
        assertEquals("20231234", loginDB.SelectLoginData("l_user_id"));
        assertEquals("clicker1!", loginDB.SelectLoginData("l_user_pw"));
        assertEquals("홍길동", new LCCommon().GetUserRead(main, "username"));
    }

    @Test
    public void loginRefusesMissingOrWrongCredentialsAndAnUnreachableServer() throws Exception {
        Main main = host.startMain();

        // A missing id or password is refused with a toast at once, with no wait.
        login(main, "", "clicker1!");
        assertEquals(main.getString(R.string.inputID), AppHost.lastToast());
        login(main, "20231234", "");
        assertEquals(main.getString(R.string.inputPW), AppHost.lastToast());

        // A wrong password leaves the login database empty.
        login(main, "20231234", "wrong");
        AppHost.waitFor(() -> AppHost.lastToast().equals(main.getString(R.string.loginFail)));
        assertEquals("", new LoginDBAdapter(main).SelectLoginData("l_user_id"));

        // Nothing listens on port 1 of loopback, so the request fails. The progress dialog must
        // still close, and no user is saved.
        host.app.GLOBAL_STRING_USER_HOST = "http://127.0.0.1:1";
        login(main, "20231234", "clicker1!");
        AppHost.waitFor(() -> !CDialog.isShowingDialog());
        assertEquals(main.getString(R.string.checkNetworkConn), AppHost.lastToast());
        assertEquals("", new LCCommon().GetUserRead(main, "userid"));
        assertFalse(CDialog.isShowingDialog());
    }
}
