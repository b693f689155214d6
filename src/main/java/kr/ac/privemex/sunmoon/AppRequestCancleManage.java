/*
 * Decides, from a server lookup, whether this device may register for the service or cancel its
 * registration, and then shows the matching screen. onCreate loads the user ID and password,
 * trying the login store first and the common store second. Once READ_PHONE_STATE is available,
 * ReadIDcardData builds a lookup URL and runs ReadIDcardData_AsyncTask. Its onPostExecute picks
 * the request or cancel layout and wires the buttons to onClick, which sends the registration
 * through RequestIDcard or builds a stop URL. The loading dialog shown before the lookup is hidden
 * on every path of onPostExecute.
 */
package kr.ac.privemex.sunmoon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRequestCancleManage extends Activity implements View.OnClickListener {

    /**
     * Exists only in the request layout, and it is set there before the send button can be
     * clicked.
     */
    private CheckBox agreeCheckBox;                                     // 서비스이용 동의 체크박스
    private Button homeBtn, requestBtn, cancleBtn;                      // 홈 버튼, 사용신청버튼, 사용취소버튼
    LCCommon LC = new LCCommon();                                       // 공통 객체
    LoginDBAdapter loginDB;                                             // 로그인 정보 저장소 객체
    SharedPreference prefs = new SharedPreference();                    // 공통 저장소
    String clickerUserID = "", clickerUserPW = "";                      // 사용자 아이디, 비밀번호 담을 장소

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Main.actList.add(this);
        // Assigns the same list object Main holds, not a copy, so LC sees every activity added to
        // Main.actList, including this one.
        LC.actLists = Main.actList;

        loginDB = new LoginDBAdapter(this);
        clickerUserID = loginDB.SelectLoginData("l_user_id");  // 로그인 정보 저장소로 부터 아이디 가져오기
        clickerUserPW = loginDB.SelectLoginData("l_user_pw");  // 로그인 정보 저장소로 부터 비밀번호 가져오기

        // The fallback covers null as well as empty; the null test comes first so equals is never
        // called on null.
        if(clickerUserID==null || clickerUserID.equals("")){
            clickerUserID = LC.GetUserRead(this,"userid");  // 아이디정보가 없는 경우 공통저장소로 부터 가져오기
        }
        if(clickerUserPW==null || clickerUserPW.equals("")){
            clickerUserPW = LC.GetUserRead(this,"userpassword");  // 비밀번호 정보가 없는 경우 공통저장소로 부터 가져오기
        }

        // Runtime permission requests exist only from API 23 (M); older devices get the permission
        // at install, so the lookup runs at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            permissionCheck();
        }else{
            ReadIDcardData();  // 핸드폰 정보 체크
        }

    }
    public void permissionCheck(){
        int getPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

        if(getPermission == PackageManager.PERMISSION_DENIED) {
            // Request code 1000 must match the check in onRequestPermissionsResult; the lookup
            // then waits for that callback.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},1000);

        }else{
            ReadIDcardData();  // 핸드폰 정보 체크
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        if(requestCode == 1000 ) {

            // An empty grantResults counts as denied: the user is told why, and the activity
            // closes without any lookup.
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ReadIDcardData();  // 핸드폰 정보 체크

            }else{
                LC.clickerLongToast(this,getString(R.string.permissionGuide)+"\n"+getString(R.string.permissionCall));
                finish();
            }

        }

    }
    /**
     * 유심카드 정보로 부터 기기 정보 확인 하기
     */
    private void ReadIDcardData(){
        CDialog.showLoading(this);
        String url;

        // The template from the application object has %@1 to %@4 slots, filled below with the ID,
        // password, USIM value and platform tag in that order.
        url = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST + ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION;
        url = url.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
        url = url.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
        url = url.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this))));
        // Unlike the other three values, the platform tag is encrypted but not passed through
        // TxtEncodeer.
        url = url.replace("%@4", LC.GetSpongeEncryptString("android"));

        // The loading dialog shown above stays up until onPostExecute hides it.
        new ReadIDcardData_AsyncTask().execute(url);

    }
    /**
     * TextView 텍스트 중 일부 문자열의 색상 바꾸기
     * @param tv : TextView
     * @param str : TextView 에 설정할 String 값
     * @param findStr : 색상을 바꿀 String 값
     * @param color : 바뀔 컬러 값
     */
    public static void setTextViewColorPartial(TextView tv, String str, String findStr, int color) {
        tv.setText(str, TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable)tv.getText();
        // findStr must occur in str, since indexOf gives -1 otherwise; only the first occurrence
        // is coloured, e.g. str "ab-ab" with findStr "ab" colours characters 0 to 2, end
        // exclusive.
        int start = str.indexOf(findStr);
        s.setSpan(new ForegroundColorSpan(color), start, start + findStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 버튼 이벤트 함수
     * @param v : 클릭 객체
     */
    public void onClick(View v) {
        RequestIDcard requestCard = new RequestIDcard();  // 등록/해제 담당 클래스 객체 생성
        String UID,UPW,PHONEUID;

        switch (v.getId()) {

            case R.id.sendBtn:  // 사용신청
                // The same encrypted and TxtEncodeer-processed values as in the lookup URL,
                // computed before the agreement check.
                UID = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID));
                UPW = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW));
                PHONEUID = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this)));
                if (agreeCheckBox.isChecked()) {
                    // On success the encoded PHONEUID is kept under key UID and Main is opened; a
                    // false result only shows a retry message.
                    if (requestCard.IDcardRequest(this,UID,UPW,PHONEUID,"android")) {
                        prefs.putSharedPreference(this, "UID", PHONEUID);
                        LC.clickerToast(this, getString(R.string.registerSuccess));
                        startActivity(new Intent(AppRequestCancleManage.this, Main.class));
                    } else {
                        LC.clickerToast(this, getString(R.string.tryAgain));
                    }
                } else {
                    LC.clickerToast(AppRequestCancleManage.this, getString(R.string.agreeCheck));
                }
                break;

            case R.id.cancleBtn:  // 사용취소
                // Cancel is allowed only when the stored phone number equals the stored phone UID
                // value, both read from the common store.
                if (LC.GetUserRead(this,"userphonenumber").equals(LC.GetUserRead(this,"userPhoneUID"))) {
                    // UID is reused here to hold the stop URL, filled in the same slot order as
                    // the lookup URL.
                    UID = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST + ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_STOP;
                    UID = UID.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
                    UID = UID.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
                    UID = UID.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this))));
                    UID = UID.replace("%@4", LC.GetSpongeEncryptString("android"));

                    requestCard.StopIDcard(this,UID);
                } else {
                    LC.clickerToast(AppRequestCancleManage.this, getString(R.string.differentPhone));
                }
                break;

            case R.id.homeBtn:  // 홈 버튼
                startActivity(new Intent(AppRequestCancleManage.this,  Main.class));
                break;
        }
    }

    /**
     * 유심 정보로 부터 사용자 등록 테이블 정보 가져오기 클래스 ( On http 이용 )
     */
    private class ReadIDcardData_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Stays null when downloadUrl throws, which onPostExecute treats as a network failure.
         */
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... url) {  // url[0] = 요청할 주소
            try {
                JSONmethod SPM = new JSONmethod();
                jsonobject = SPM.downloadUrl(url[0],AppRequestCancleManage.this);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                try {
                    // The success flag is compared as text, so either a numeric 1 or the string
                    // "1" passes.
                    if(result.get("libtechAccountSuccess").toString().equals("1")){
                        // An empty phone UID means no device is registered yet, so the request
                        // screen is shown; any other value shows the cancel screen.
                        if (result.get("libtechAccountPhoneUid").equals("")) {  // 등록 가능 일 경우
                            // 사용등록 페이지
                            setContentView(R.layout.app_use_request);
                            agreeCheckBox = (CheckBox)findViewById(R.id.sendCheckBox);
                            requestBtn = (Button)findViewById(R.id.sendBtn);
                            requestBtn.setOnClickListener(AppRequestCancleManage.this);
                        } else {
                            // 사용해지 페이지
                            setContentView(R.layout.app_use_cancle);
                            cancleBtn = (Button) findViewById(R.id.cancleBtn);
                            cancleBtn.setOnClickListener(AppRequestCancleManage.this);
                            // Highlighting runs only for Korean, because the searched sentence is
                            // Korean and setTextViewColorPartial needs it in the notice text.
                            if(prefs.getSharedPreference(AppRequestCancleManage.this,"lancode").equals("ko")){
                                TextView
                                tv = (TextView)findViewById(R.id.requestNotice);
                                setTextViewColorPartial(tv,tv.getText().toString()
                                        ,"사용등록한 핸드폰에서만 중지신청이 가능합니다.",Color.rgb(255,0,0));
                            }
                        }
                        // Looked up after either layout is set, so both layouts need a homeBtn
                        // view.
                        homeBtn = (Button) findViewById(R.id.homeBtn);
                        homeBtn.setOnClickListener(AppRequestCancleManage.this);
                    }else{
                        // When the account lookup does not succeed, the activity closes and a
                        // no-user message is shown.
                        finish();
                        LC.clickerToast(AppRequestCancleManage.this,getString(R.string.noUser));
                    }

                    CDialog.hideLoading();

                } catch (JSONException e) {
                    // A response missing the expected keys only hides the dialog; no layout is set
                    // on this path.
                    CDialog.hideLoading();
                }
            } else {
                CDialog.hideLoading();
                finish();
                LC.clickerToast(AppRequestCancleManage.this, getString(R.string.checkNetworkConn));
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            // Back opens Main; super then keeps the default back handling.
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(AppRequestCancleManage.this,  Main.class));
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
