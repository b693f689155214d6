package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Scans QR codes from camera preview frames with ZBar. The scanned value is shown only when both
 * login values are non-empty.
 */
public class ClickerQrRead extends Activity {

    LCCommon LC = new LCCommon();
    SharedPreference share = new SharedPreference();
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    ImageScanner scanner;
    private boolean previewing = true;
    static {
        // Loaded once, when the class loads, before any ZBar scanning.
        System.loadLibrary("iconv");
    }

    String userID="", userPW="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        Main.actList.add(this);
        LC.actLists = Main.actList;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        autoFocusHandler = new Handler();
        // May be null if the camera cannot be opened. The null is handed to CameraPreview as is.
        mCamera = getCameraInstance();

        // ZBar QR 설 정 하 기
        scanner = new ImageScanner();
        // Density 3 scans every third column and row, trading accuracy for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        // 카 메 라 모 드 를 위 한 코 드
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout)findViewById(R.id.cameraPreview);
        preview.addView(mPreview);

        LoginDBAdapter loginDB = new LoginDBAdapter(this);
        userID = loginDB.SelectLoginData("l_user_id");  // 유저아이디 설정
        userPW = loginDB.SelectLoginData("l_user_pw");  // 유저 비밀번호 설정

        if(userID==null || userID.equals("")){
            userID = LC.GetUserRead(this,"userid");  // 아이디정보가 없는 경우 xml저장소로 부터 가져오기
        }
        if(userPW==null || userPW.equals("")){
            userPW = LC.GetUserRead(this,"userpassword");  // 비밀번호 정보가 없는 경우 xml저장소로 부터 가져오기
        }

        Button homeBtn = (Button) findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 위 에 서 만 약 Pause 또 는 Stop 이 될 경 우 Release 하 는 부 분 입 니 다
     *  카 메 라 의 Release 를 하 지 않 으 면 한 개 의 앱 이 여 러 개 의 카 메 라 를 동 시 에 Open 하 려 고
     *  시 도 하 기 때 문 에 에러 가 발 생 하 는 것 으 로 보 입 니 다.
     */

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /** 돌 아 오 면 카 메 라 를 다 시 열 고 미 리 보 기 를 새 로 만 듭 니 다. */
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only after onPause released the camera. The old preview is removed first so
        // only one is attached.
        if (mCamera == null) {
            mCamera = getCameraInstance();
            previewing = true;
            FrameLayout preview = (FrameLayout)findViewById(R.id.cameraPreview);
            preview.removeView(mPreview);
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            preview.addView(mPreview);
        }
    }

    /** 카 메 라 에 접 근 하 는 부 분 입 니 다.
     *  카 메 라 를 열 지 못 하 면 Exception 을 무 시 하 고 null 을 반 환 합 니 다.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open();
        }catch (Exception e){
        }
        return c;
    }

    private void releaseCamera(){
        if (mCamera != null){
            // Cleared before release so the delayed autofocus runnable and the frame callback stop
            // touching the released camera.
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private Runnable doAutoFocus = new Runnable() {
    public void run() {
           // Runs 1000 ms after the last focus. The previewing check keeps it from using mCamera
           // after release nulled it.
           if (previewing)
               mCamera.autoFocus(autoFocusCB);
       }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // "Y800" reads only the luminance plane at the start of the frame: for 640x480 that is
            // the first 307200 bytes.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            if (result != 0)
            {
                // Frame delivery stops on the first hit, so later frames are not scanned again.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms)
                {
                    // 스 캔 된 코 드 값 을 가 져 오 는 부 분
                    String str = sym.getData();

                    // Called inside the loop, so a frame with several symbols shows one toast per
                    // symbol.
                    finish();

                    if(userID.equals("") || userPW.equals("")){
                        LC.clickerToast(ClickerQrRead.this, getString(R.string.loginNotice));
                    }else {
                        // 스캔된 QR코드 값을 보여주는 곳 입니다.
                        LC.clickerToast(ClickerQrRead.this, "value : " + str);
                    }
                }
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each focus completion schedules the next attempt, which keeps focusing in a loop
            // while previewing.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

}
