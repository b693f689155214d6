/*
 * Activity that starts a ZXing scan as soon as it is created and turns a scanned QR code into a
 * ClickerWebView launch. onActivityResult parses the scan result and reads the stored id and
 * password from LoginDBAdapter, with LC.GetUserRead as the fallback. It then finishes itself and
 * opens the web view with the scanned contents only when both values are non-empty.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ScanQR extends Activity {
    LCCommon LC = new LCCommon();
    SharedPreference share = new SharedPreference();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LC.MenuSetting(this); // 앱 글씨 설정

        // Adds this activity to the static Main.actList and hands LC the same list.
        Main.actList.add(this); // 액티비티모아두기
        LC.actLists = Main.actList;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 화면 세로모드 고정

        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.initiateScan();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that do not come from the scan; those are
        // passed on to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // Null contents means the scan ended without data, for example when the user backs
            // out.
            if (scanningResult.getContents() == null) {
                LC.clickerToast(this, getString(R.string.readQR));
                finish();
            } else {
                LoginDBAdapter loginDBAdapter = new LoginDBAdapter(this);
                String username = loginDBAdapter.SelectLoginData("l_user_id");
                String userpass = loginDBAdapter.SelectLoginData("l_user_pw");

                // Each value falls back on its own, so the id can come from the database while the
                // password comes from LC.GetUserRead.
                if (username == null || username.equals("")) {
                    username = LC.GetUserRead(this, "userid");
                }
                if (userpass == null || userpass.equals("")) {
                    userpass = LC.GetUserRead(this, "userpassword");
                }

                // finish only marks the activity to close. The code below still runs, so the toast
                // and startActivity use this activity as their context.
                finish();

                // An empty id or password shows a login notice instead of opening the web view.
                if (username.equals("") || userpass.equals("")) {
                    LC.clickerToast(ScanQR.this, getString(R.string.loginNotice));
                } else {
                    finish();

                    Intent webIntent = new Intent(ScanQR.this, ClickerWebView.class);
                    webIntent.putExtra("searchpoint", LC.ReadingQrcodeType);
                    webIntent.putExtra("customtitle", "QR코드");
                    //LC.ReadingQrcodeType에 저장된 처리타입으로 처리를 한다.
                    //qrcodeuid를 읽어서 처리한다.
                    webIntent.putExtra("qrcodeuid", scanningResult.getContents());
                    startActivity(webIntent);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
