/*
 * Launch screen that, on each resume, waits one second, sends an app-start request on a background
 * thread, and then decides where to go next. On Android 6.0 and later without READ_PHONE_STATE it
 * opens FirstPermissionPopup; otherwise it opens Main. In both cases it finishes itself, so the
 * request thread may still be running after the screen closes.
 */
package kr.ac.privemex.sunmoon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import androidx.core.content.ContextCompat;

public class StartBg extends Activity {

    LCCommon LC = new LCCommon();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LC.MenuSetting(this); // 앱 글씨 설정

        Main.actList.add(this); // 액티비티모아두기
        LC.actLists = Main.actList;

        // 메인 스레드에서의 네트워크 접속 허용
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1){
            // The permit-all policy turns off StrictMode's network-on-main-thread check for this
            // thread. It is applied only on API level 10 and above.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back to this screen schedules another delayed
        // check and sends another app-start request.
        MainPageRead();
    }

    private void MainPageRead() {
        // 1초 후 접속 기록 및 권한 체크
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateAccessCount();
            }
        }, 1000);
    }

    private void UpdateAccessCount() {
        // The strahscode and strmobile parameters are sent with empty values.
        final String urlStr = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST + "/appstart"
                + "?strahscode=" + "&strmobile=";

        // 접속 기록은 화면을 멈추지 않도록 백그라운드에서 보낸다.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response is ignored, and failures are only printed.
                    JSONfunctions.getJSONfromURL(urlStr, StartBg.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // 접속 후 READ_PHONE_STATE 권한을 체크한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 버전이 마시멜로 이상인가?
            int permissionPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE); // 폰상태 읽기 권한체크
            if (permissionPhoneState != PackageManager.PERMISSION_GRANTED) { // 권한을 부여받지 못했을때
                //최초 단말기번호 읽기 권한 설정
                Intent intent = new Intent(this, FirstPermissionPopup.class);
                // Granting the permission is left to FirstPermissionPopup; this screen never calls
                // requestPermissions.
                startActivity(intent);
                finish();
            } else {
                StartMain();
            }
        } else {
            StartMain();
        }
    }

    private void StartMain() {
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);

        // Finishing removes the launch screen, so pressing Back in Main does not return here.
        this.finish();
        return;
    }

}
