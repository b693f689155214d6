/*
 * Shows one library service page inside a WebView, choosing the page from a "search point" key. On
 * API 23 and later, onCreate first asks for the phone-state permission, and ViewConnect runs only
 * once that is granted; on older versions ViewConnect runs straight away. ViewConnect reads the
 * stored credentials and applies push-extra or link-query parameters, which can log in a different
 * user. It then builds strLoadUrl for the matching page and passes it to doWebViewLoadRead, which
 * sets up the WebView and its clients. The lifecycle methods pause and resume WebView timers,
 * start Main again after a return from the background, and empty the cache directory on destroy;
 * the reload and home buttons rely on strLoadUrl and schemeCall.
 */
package kr.ac.privemex.sunmoon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * The activity is its own click listener, and onClick tells homeBtn and btnresearch apart by view
 * id.
 */
public class ClickerWebView extends Activity implements View.OnClickListener
{
	LCCommon LC = new LCCommon();
	Button btnresearch,homeBtn;
	TextView webviewTitle;
	private WebView wv;
    private ProgressBar progressBar;
	
	/**
	 * Picks the branch in ViewConnect and the zoom settings in doWebViewLoadRead. It starts empty,
	 * so if no launch source sets it, no branch matches and strLoadUrl stays "".
	 */
	private String localStringSearchPoint = "";
	private String localStringViewTitle = "";
	private String localStringClickerObjectId = "";
	private String localStringBeacon = "";
	private String localStringQRcodeUid = "";
	/**
	 * Kept as a field so the reload button can load the same address again without rebuilding it.
	 */
	private String strLoadUrl = "";
	/**
	 * Comes from the login database, else from GetUserRead, and is then passed through
	 * GetSpongeEncryptString. After a push or link login it is replaced by the incoming value as
	 * given.
	 */
	private String struserid = "";
    private String struserpassword = "";

    /**
     * True when the activity was started by push extras or a data URI. The home button then opens
     * Main instead of just finishing.
     */
    Boolean schemeCall = false;
    Boolean isWindowFocused = false;
    /**
     * Set in onStop when the window had no focus, and cleared in onStart, which then opens Main.
     */
    Boolean isAppWentToBg  = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

        // 6.0 이상 여부 확인
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From API 23 on, dangerous permissions are granted at run time, so the page setup
            // waits for the permission result.
            permissionCheck();
        }else{
            // Below API 23, permissions are granted at install time, so the page is built at once.
            ViewConnect();
        }
	}

    public void permissionCheck() {

        // 기기에 유저가 혹시 거부 한 경우라면...
            // requestPermissions()를 호출한다.

            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                // Request code 1000 is the only code handled in onRequestPermissionsResult, where
                // ViewConnect continues once the user allows it.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
            } else {
                ViewConnect();
            }
    }
    // requestPermissions를 호출하면 여기로 옵니다.
    // requestPermissions()의 두번째 매개변수는 배열인데, 그 이유는 여러개의 권한을 한꺼번에 물어볼 수 있기 때문입니다.
    // 요청 코드는 단일 요청일 때는 그닥 의미가 없지만, 여러 권한을 동시에 요청할 때는
    // 어떤 요청이 들어온 것인지를 여기서 구분할 수 있습니다.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code is ignored and leaves the screen without a page.
        switch (requestCode) {
            case 1000:{

                // 요청한 권한 갯수만큼 grantResults 배열에 결과가 옵니다.
                // 하나를 요청했으므로 grantResults[0]만 확인합니다.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ViewConnect();

                } else {
                    // An empty grantResults array, as when the request is interrupted, is treated
                    // like a denial. Main is started, but this activity is not finished.
                    LC.clickerLongToast(this,getString(R.string.permissionGuide)+"\n"+getString(R.string.permissionCall));
                    startActivity(new Intent(ClickerWebView.this, Main.class));
                }
                return;
            }
        }
    }

    /**
     * The order matters: stored credentials first, then the push or link parameters, then explicit
     * intent extras that can override them, and only then the URL for the chosen page.
     */
    public void ViewConnect(){

        LC.MenuSetting(this);

        // 액티비티 스택 등록
        Main.actList.add(this);
        // Adds this activity to the shared Main.actList and points LC.actLists at the same list
        // object.
        LC.actLists = Main.actList;

        //DB에 저장된 id, pw 가져오기
        LoginDBAdapter mDbHelper = new LoginDBAdapter(this);
        // The database values come first; a null or empty value falls back to the GetUserRead
        // lookups below.
        struserid = mDbHelper.SelectLoginData("l_user_id");
        struserpassword = mDbHelper.SelectLoginData("l_user_pw");

        if(struserid == null || struserid.equals("")){
            struserid = LC.GetUserRead(this,"userid");
        }
        if(struserpassword == null || struserpassword.equals("")){
            struserpassword = LC.GetUserRead(this,"userpassword");
        }

        // The id compared with the push or link id further down is this returned value, not the
        // raw stored text.
        struserid = LC.GetSpongeEncryptString(struserid);
        struserpassword = LC.GetSpongeEncryptString(struserpassword);

        String get_id = "";
        String get_pw = "";
        String search_type = "";
        String search_title = "";

        // 푸시 또는 스마트링크로 실행된 경우 로그인처리
        Bundle extras = getIntent().getExtras();
        Uri uri = getIntent().getData();

        // 푸시 (앱 화면에서 열 때는 searchpoint 가 함께 온다)
        if (extras != null && extras.getString("searchpoint") == null) {

            // Extras without a "searchpoint" key count as a push launch; launches from inside the
            // app always include that key, so they skip this branch and the link branch too.
            schemeCall = true;

            // A missing id or pw becomes "", so the equals checks below cannot hit null. Type and
            // title may stay null.
            get_id = extras.getString("id") != null ? extras.getString("id"): "";
            get_pw = extras.getString("pw") != null ? extras.getString("pw"): "";
            search_type = extras.getString("type");
            search_title = extras.getString("title");

            if ( search_type != null ) {
                search_type = extras.getString("type");
                // The comparison ignores case, so a type of "StudyRoom" or "studyroom" both map to
                // StudyRoomType. Any other value is used unchanged as the search point.
                if ( search_type.toLowerCase().equals("clickeridcard")) {
                    localStringSearchPoint = LC.ReadingIdcardType;
                } else if (search_type.toLowerCase().equals("studyroom")) {
                    localStringSearchPoint = LC.StudyRoomType;
                } else {
                    localStringSearchPoint = search_type;
                }
            }

            if ( search_title != null ) {
                localStringViewTitle = extras.getString("title");
            }
        }// 스마트링크
        else if(uri != null){

            // Mirrors the push branch but reads query parameters. It is reached only when extras
            // are null or carry a searchpoint.
            schemeCall = true;

            get_id = uri.getQueryParameter("id") != null ? uri.getQueryParameter("id"): "";
            get_pw = uri.getQueryParameter("pw") != null ? uri.getQueryParameter("pw"): "";
            search_type = uri.getQueryParameter("type");
            search_title = uri.getQueryParameter("title");

            if ( search_type != null ) {
                if ( search_type.toLowerCase().equals("clickeridcard")) {
                    localStringSearchPoint = LC.ReadingIdcardType;
                } else if (search_type.toLowerCase().equals("studyroom")) {
                    localStringSearchPoint = LC.StudyRoomType;
                } else {
                    localStringSearchPoint = search_type;
                }
            }

            if ( search_title != null ) {
                localStringViewTitle = uri.getQueryParameter("title");
            }
        }

        // 로그인처리
        if ( schemeCall ) {
            // 푸시, 스마트링크로 실행. 기존 등록된 ID가 없거나 다른 경우 로그인처리
            if(!(struserid.equals(get_id)) && !get_id.equals("") && !get_pw.equals("")){
                mDbHelper.DeleteLoginData();
                new Login().UserLogin(ClickerWebView.this, get_id.trim(),get_pw.trim(),"1","pushno","true");
                struserid = get_id;
                struserpassword = get_pw;
            }
        }

        // 인텐트로 전달된 파라미터 받기
        Intent intent = getIntent();
        if ( intent != null ) {
            // These extras are read after the push and link handling, so an explicit searchpoint
            // or customtitle wins. The "id" key read here is the same key the push branch used as
            // a login id, so in a push launch that value also becomes localStringClickerObjectId.
            if ( intent.getStringExtra("searchpoint") != null ) {
                localStringSearchPoint = intent.getStringExtra("searchpoint");
            }

            if ( intent.getStringExtra("customtitle") != null ) {
                localStringViewTitle = intent.getStringExtra("customtitle");
            }

            if ( intent.getStringExtra("id") != null ) {
                localStringClickerObjectId = intent.getStringExtra("id");
            }

            if ( intent.getStringExtra("beaconid") != null ) {
                localStringBeacon = intent.getStringExtra("beaconid");
            }

            if ( intent.getStringExtra("qrcodeuid") != null ) {
                localStringQRcodeUid = intent.getStringExtra("qrcodeuid");
            }
        }

        String strusername = LC.GetUserRead(this, "username");
        String struserlevel = LC.GetUserRead(this, "userlevel");

        // Every page URL below except QR links and templates starts with this host from the
        // application object.
        String user_host = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST;
        String user_usimNubmer = LC.GetUsimRead(this);
        String user_wifi = "";

        // The string flag "true" sends the MAC value. Otherwise the SSID is sent while Wi-Fi is
        // connected, with double quotes removed, so a quoted name like "\"Lib\"" becomes Lib. With
        // no Wi-Fi connection the value stays empty.
        if(((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true")){
            user_wifi = LC.GetWifiMacAddress(this);
        }else{
            if(LC.CheckWifiConnection(this)){
                user_wifi = new NetInfo(this).getWiFiSSID();
                user_wifi = user_wifi.replaceAll("\"","");
            }else{
                user_wifi = "";
            }
        }

        String user_clickertoken = "";
        if(((LibtechGlobal)getApplication()).Flag_Token_Secure.equals("true")){
            // Only filled when Flag_Token_Secure is "true"; otherwise an empty Token= is sent by
            // the pages that use it.
            user_clickertoken = LC.GetClickerToken(this);
        }
        // A language code such as "ko" decides whether titles come from the passed text or from
        // string resources. The URLs still send culture=ko-KR either way.
        String strculture = getResources().getConfiguration().locale.getLanguage();

		//WebView 설정
		btnresearch = (Button)findViewById(R.id.btnresearch);
		homeBtn = (Button)findViewById(R.id.homeBtn);
        webviewTitle = (TextView)findViewById(R.id.webviewTitle);
        progressBar = (ProgressBar) findViewById(R.id.pro);

        // Case_SearhPoint가 전달생성하는 url로 기능별로 처리
		if (localStringSearchPoint.equals(LC.MediaRoomType)){//멀티미디어열람실

            // Branches are tried in order and the first match sets both the title and strLoadUrl.
            // A search point matching none of them leaves the title unchanged and strLoadUrl at
            // "".
            if(strculture.equals("ko")){
                webviewTitle.setText(localStringViewTitle);
            }else{
                webviewTitle.setText(R.string.multi);
            }
            strLoadUrl = user_host + "/Clicker/UserMediaSeatMobile/20200115172106346"
                    + "?devicename=android"
                    + "&culture=ko-KR"
                    + "&Guid=" + LC.GetSpongeEncryptString(user_usimNubmer);

            // Credentials are appended only when both are non-empty, each passed through
            // TxtEncodeer. Parameter name casing differs between pages (userid, UserId, userId)
            // and is sent as the server pages expect.
            if(!struserid.equals("") && !struserpassword.equals("")){
                strLoadUrl += "&userid=" +LCCommon.TxtEncodeer(struserid)+ "&userpass=" + LCCommon.TxtEncodeer(struserpassword);
            }

		}else if (localStringSearchPoint.equals(LC.DvdType)){//시청각 열람실
            if(strculture.equals("ko")){
                webviewTitle.setText(localStringViewTitle);
            }else{
                webviewTitle.setText(R.string.carrel);
            }
            strLoadUrl = user_host + "/Clicker/UserMediaSeatMobile/20200211145408450"
                    + "?devicename=android"
                    + "&culture=ko-KR"
                    + "&Guid=" + LC.GetSpongeEncryptString(user_usimNubmer);

            if(!struserid.equals("") && !struserpassword.equals("")){
                strLoadUrl += "&userid=" +LCCommon.TxtEncodeer(struserid)+ "&userpass=" + LCCommon.TxtEncodeer(struserpassword);
            }
		}else if (localStringSearchPoint.equals(LC.StudyRoomType)){//스터디룸

            if(strculture.equals("ko")){
                webviewTitle.setText(localStringViewTitle);
            }else{
                webviewTitle.setText(R.string.study);
            }
            // This page starts its query with Guid alone, so the credentials that follow use "&".
            strLoadUrl = user_host + "/Clicker/userroommobile"
                    + "?Guid="+ LC.GetSpongeEncryptString(user_usimNubmer);

            if(!struserid.equals("") && !struserpassword.equals("")){
                strLoadUrl += "&UserId=" +LCCommon.TxtEncodeer(struserid)+ "&UserPass=" + LCCommon.TxtEncodeer(struserpassword);
            }
            
		}else if (localStringSearchPoint.equals(LC.ReadingRoomType)
				|| localStringSearchPoint.equals(LC.ReadingRoomListType)){//열람실

            //열람실과 일반 페이지를 구분해야함
            webviewTitle.setText(localStringViewTitle);

            if(localStringBeacon == null){
                localStringBeacon = "";
            }

            // The object id is appended as a path segment. The beacon and token are appended as
            // they are, and RequestDateTime comes from GetNowTime at build time.
            strLoadUrl = user_host + "/Clicker/UserSeatMobile/" + localStringClickerObjectId
                    + "?devicename=android&culture=ko-KR"
                    + "&Guid=" + LC.GetSpongeEncryptString(user_usimNubmer)
                    + "&WiFi=" + LCCommon.TxtEncodeer(user_wifi)
                    + "&WifiMac=" + LC.GetWifiMacAddress(this)
                    + "&Beacon=" + localStringBeacon
                    + "&Token=" + user_clickertoken
                    + "&RequestDateTime=" + LC.GetNowTime();

            if(!struserid.equals("") && !struserpassword.equals("")){
                strLoadUrl += "&userid=" +LCCommon.TxtEncodeer(struserid)+ "&userpass=" + LCCommon.TxtEncodeer(struserpassword);
            }

		}else if(localStringSearchPoint.equals(LC.LockerRoomType)){//사물함label
            if(strculture.equals("ko")){
                webviewTitle.setText(localStringViewTitle);
            }else{
                webviewTitle.setText(R.string.locker);
            }
            strLoadUrl = user_host + "/Clicker/UserLockersMobile/"
                    +"?devicename=android&culture=ko-KR"
					+"&Guid="+LC.GetSpongeEncryptString(user_usimNubmer);

            if(!struserid.equals("") && !struserpassword.equals("")){
                strLoadUrl += "&userid=" +LCCommon.TxtEncodeer(struserid)+ "&userpass=" + LCCommon.TxtEncodeer(struserpassword);
            }

		}else if(localStringSearchPoint.equals(LC.ReadingIdcardType)){//카드형 표지label

            /** 화면 캡처 방지 및 화면 밝기 조절 처리 시작 **/
            this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
            // FLAG_SECURE, added just above, keeps this window out of screenshots and non-secure
            // displays. A screenBrightness of 1.0f, on a 0 to 1 scale, sets this window to full
            // brightness while it is shown.
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            layoutParams.screenBrightness = 1.0f;
            this.getWindow().setAttributes(layoutParams);
            /** 화면 캡처 방지 및 화면 밝기 조절 처리 끝 **/

            if(strculture.equals("ko")){
                webviewTitle.setText(localStringViewTitle);
            } else {
                webviewTitle.setText(R.string.idcard);
            }

			// This page gets the id but no password, and the URL is built even when the id is
			// empty.
			strLoadUrl =  user_host + "/mobilebarcode"
                    + "?id=" + LCCommon.TxtEncodeer(struserid) + "&name=" + strusername + "&strUserLevel=" + struserlevel;
						
		}else if(localStringSearchPoint.equals(LC.MyClickerType)){//MyClicker
            if(strculture.equals("ko")){
                webviewTitle.setText(localStringViewTitle);
            } else {
                webviewTitle.setText(R.string.myclicker);
            }

			// This page sends no device Guid, only the culture and the optional credentials.
			strLoadUrl =  user_host + "/Clicker/myclickermobile"
                    +"?devicename=android&culture=ko-KR";

            if(!struserid.equals("") && !struserpassword.equals("")){
                strLoadUrl += "&UserId=" +LCCommon.TxtEncodeer(struserid)+ "&UserPass=" + LCCommon.TxtEncodeer(struserpassword);
            }

		}else if(localStringSearchPoint.equals(LC.ScheduleType)){//열람실일정
            if(strculture.equals("ko")){
                webviewTitle.setText(localStringViewTitle);
            }else{
                webviewTitle.setText(R.string.schedule);
            }
            strLoadUrl = user_host + "/Clicker/ScheduleMobile/"
                    +"?devicename=android"
                    +"&Guid=" + LC.GetSpongeEncryptString(user_usimNubmer)
                    +"&WifiMac="+LC.GetWifiMacAddress(this);

            WifiManager wifiManagers = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // WifiMac is always sent, but WiFi is added only while the Wi-Fi radio is enabled.
            if(wifiManagers.isWifiEnabled()){
                strLoadUrl += "&WiFi=" + LCCommon.TxtEncodeer(user_wifi);
            }

            if(!struserid.equals("") && !struserpassword.equals("")){
                strLoadUrl += "&userId=" +LCCommon.TxtEncodeer(struserid)+ "&userpass=" + LCCommon.TxtEncodeer(struserpassword);
            }

		}else if(localStringSearchPoint.equals(LC.ReadingQrcodeType)){//QRcode조회
            if(strculture.equals("ko")){
                webviewTitle.setText(localStringViewTitle);
            }else{
                webviewTitle.setText(R.string.qr);
            }

            if(localStringQRcodeUid.contains("http://") || localStringQRcodeUid.contains("https://")){
                strLoadUrl = localStringQRcodeUid;

                // 로그인 정보는 도서관 서버 주소일 때만 붙인다
                if(!struserid.equals("") && !struserpassword.equals("") && Uri.parse(user_host).getHost().equals(Uri.parse(strLoadUrl).getHost())){
                    strLoadUrl += (strLoadUrl.contains("?") ? "&" : "?") + "userId=" +LCCommon.TxtEncodeer(struserid)+ "&userpass=" + LCCommon.TxtEncodeer(struserpassword);
                }
            }else{
                strLoadUrl = user_host + "/Rfid/SearchQR/"
                        + localStringQRcodeUid +"?devicename=android&Guid="
                        +LC.GetSpongeEncryptString(user_usimNubmer)
                        +"&WiFi="+LCCommon.TxtEncodeer(user_wifi)
                        + "&WifiMac=" + LC.GetWifiMacAddress(this);

                if(!struserid.equals("") && !struserpassword.equals("")){
                    strLoadUrl += "&userId=" +LCCommon.TxtEncodeer(struserid)+ "&userpass=" + LCCommon.TxtEncodeer(struserpassword);
                }
            }

		}else if(localStringSearchPoint.equals(LC.MySeatInformationType)){//seat
            webviewTitle.setText(R.string.seatDetail);

            if(localStringBeacon == null){
                localStringBeacon = "";
            }

            // The address comes from an application-level template in which %@1 to %@9 are plain
            // text replacements. Before encoding, "&" in the password becomes the full-width
            // ampersand U+FF06, so "a&b" is sent as the encoded form of "a＆b".
            strLoadUrl = user_host + ((LibtechGlobal)getApplicationContext()).g_clicker_release_reading_seat
                    .replace("%@1",localStringClickerObjectId)
                    .replace("%@2", struserid)
                    .replace("%@3", LCCommon.TxtEncodeer(struserpassword.replace("&","\uFF06")))
                    .replace("%@4", localStringBeacon)
                    .replace("%@5", LC.GetSpongeEncryptString(user_usimNubmer))
                    .replace("%@6", LCCommon.TxtEncodeer(user_wifi))
                    .replace("%@7", LC.GetWifiMacAddress(this))
                    .replace("%@8", user_clickertoken)
                    .replace("%@9", LC.GetNowTime());

        }else if(localStringSearchPoint.equals("ExternalUrl")) {// 외부 페이지 링크
            // Matched by the literal key "ExternalUrl". The title and the path appended to
            // user_host both come from intent extras.
            webviewTitle.setText(intent.getStringExtra("title"));

            strLoadUrl =  user_host + intent.getStringExtra("ExternalUrl");
        }

		homeBtn.setOnClickListener(this);
		btnresearch.setOnClickListener(this);

		Boolean netWorkChk = LC.GetNetworkInfo(this);

		//네트워크 체크
		if (!netWorkChk) {
			// Without a network, doWebViewLoadRead is never called and wv stays null. Back then
			// falls to the default, and pause and resume skip the WebView.
			LC.clickerToast(this, getString(R.string.checkNetworkConn));
		} else {
			doWebViewLoadRead(strLoadUrl);
		}
    }

    /**
     * Every call looks up the same WebView, applies the settings, starts the load and installs new
     * clients. It always returns true, which onClick relies on.
     */
    public Boolean doWebViewLoadRead(String strLoadUrl){

        wv=(WebView) findViewById(R.id.librarywebview);                             // webViewGetId
        wv.getSettings().setJavaScriptEnabled(true);                                // JS 사용여부 설정
        wv.getSettings().setLoadsImagesAutomatically(true);                         // 이미지 자동 로드 여부
        wv.setVerticalScrollBarEnabled(false);                                      // 특정 경로에서 웹뷰에 스크롤바가 있는 화면이 존재하는 경우 막기 위함
        wv.getSettings().setDomStorageEnabled(true);                                // 웹뷰에서 자바스크립트로 세션스토리지를 이용시 사용

        // Zoom and a wide viewport are used only for ReadingRoomType, not ReadingRoomListType;
        // every other page turns them off.
        if(localStringSearchPoint.equals(LC.ReadingRoomType)){
            wv.getSettings().setSupportZoom(true);                                          // 줌 지원
            wv.getSettings().setBuiltInZoomControls(true);                                  // 내장 줌 사용
            wv.getSettings().setDisplayZoomControls(false);                                 // 줌 버튼 표시 여부
            wv.getSettings().setUseWideViewPort(true);                                      // 자동 크기 조절
        }else{
            wv.getSettings().setSupportZoom(false);                                         // 줌 지원
            wv.getSettings().setBuiltInZoomControls(false);                                 // 내장 줌 사용
            wv.getSettings().setUseWideViewPort(false);                                     // 자동 크기 조절
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LOAD_NO_CACHE makes each load ignore the HTTP cache and fetch from the network.
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Session cookies are removed asynchronously. The callback is empty, and loadUrl below
            // does not wait for it to finish.
            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                public void onReceiveValue(Boolean value) {
                }
            });

            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String strUserAgent = wv.getSettings().getUserAgentString();
        // The text from SetUserAgent is appended to the WebView's current user agent string.
        strUserAgent += LC.SetUserAgent(this);
        wv.getSettings().setUserAgentString(strUserAgent);

        wv.loadUrl(strLoadUrl);

        System.gc();

        // A final reference to the activity, used as the dialog context inside the anonymous
        // client.
        final ClickerWebView myApp = this;
        // 웹뷰 프로그래스바 처리
        wv.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // The reload button is clickable only once the page reports 100 percent; any lower
                // value disables clicks again.
                if (progressBar.getProgress() == 100) { // 프로그래스가 100이 되었을 경우
                    btnresearch.setClickable(true);
                } else {
                    btnresearch.setClickable(false);
                }
            }
            // Shows the page's alert as a non-cancelable dialog. OK calls result.confirm(), which
            // lets the page's script go on, and returning true tells the WebView the alert was
            // handled here.
            public boolean onJsAlert(WebView view, String url, String message,
                                     final android.webkit.JsResult result)
            {
                new AlertDialog.Builder(myApp)
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            };


            //웹뷰에서 자바스크립트의 confirm을 사용하기 위해 추가
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK maps to confirm(), so the script's confirm() returns true; Cancel maps to
                // cancel(), so it returns false. Because the dialog cannot be dismissed otherwise,
                // the script always gets an answer.
                new AlertDialog.Builder(myApp)
                        .setTitle("title")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            //target=_blank 가 작동하게 하기 위함
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {

                // A page's request for a new window gets a second WebView shown in a full-screen
                // Dialog.
                final WebView newWebView = new WebView(ClickerWebView.this);
                newWebView.getSettings().setJavaScriptEnabled(true);

                final Dialog builder = new Dialog(ClickerWebView.this);
                builder.setContentView(newWebView);

                WindowManager.LayoutParams layoutParams = builder.getWindow().getAttributes();
                layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                builder.getWindow().setAttributes(layoutParams);
                builder.show();

                newWebView.setWebChromeClient(new WebChromeClient()
                {
                    @Override
                    public void onCloseWindow(WebView window)
                    {
                        // When the page calls window.close(), the dialog is dismissed and the
                        // child WebView destroyed.
                        builder.dismiss();
                        window.destroy();
                    }
                });

                newWebView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                    {
                        // Returning false lets the child WebView load every link itself.
                        return false;
                    }
                });
                ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.startsWith("tel:"))
                { //Handle telephone call
                    // ACTION_DIAL only opens the dialer with the number filled in, and places no
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                }
                else if (url.startsWith("intent:"))
                { //Handle Intent
                    try
                    {
                        // The intent: URI is rebuilt into an Intent. Clearing the component and
                        // selector and adding BROWSABLE limits it to activities that accept
                        // browsable launches. If the target package has a launcher entry it is
                        // started; otherwise its store details page is opened through a market:
                        // URI.
                        Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                        if (existPackage != null)
                        {
                            startActivity(intent);
                        }
                        else
                        {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                        }
                        // Any exception, such as an unparsable URI or a missing package name, is
                        // printed. The method then still returns true, so that link is not loaded.
                        return true;
                    } catch (Exception e)
                    {                        e.printStackTrace();                    }
                } else
                {
                    // Every other address is loaded in the same WebView, and returning true stops
                    // the WebView from also handling it by default.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Reloading is then enabled as well; onProgressChanged separately toggles whether
                // the button is clickable.
                btnresearch.setEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The toast appends the WebView's own error description to a fixed Korean label
                // meaning internet connection error.
                LC.clickerToast(ClickerWebView.this, "인터넷 접속 에러" + description);
            } } );

        return true;
    }
    /**
     * A null dir means the app cache directory. Files are deleted recursively, but the directories
     * themselves stay. If listFiles returns null, the loop throws and the empty catch ends that
     * pass quietly.
     */
    private void clearApplicationCache(java.io.File dir){
        if(dir==null)
            dir = getCacheDir();
        if(dir==null)
            return;

        java.io.File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        }
        catch(Exception e){}
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Set by onStop when the window had lost focus. Main is started with NO_HISTORY, so it
        // leaves no back-stack entry once the user moves on, and this activity stays under it.
        if(isAppWentToBg){
            isAppWentToBg = false;
            // 백그라운드에서 돌아옴
            Intent intent = new Intent(this, Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // 백그라운드로 이동 시 웹뷰 타이머 정지
        if (wv != null) {
            // pauseTimers is process-wide, so it pauses layout, parsing and JavaScript timers for
            // every WebView, not only this one.
            wv.pauseTimers();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (wv != null) {
            wv.resumeTimers();
        }
    }
    @Override
    public void onWindowFocusChanged(boolean focus){
        super.onWindowFocusChanged(focus);
        // Records the latest focus state, which onStop reads to decide whether the app went to the
        // background.
        isWindowFocused= focus;
        if(focus){
            isWindowFocused= true;
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // The WebView is destroyed only when the activity is really finishing, not on an ordinary
        // stop.
        if(this.isFinishing() && wv != null){
            wv.destroy();
        }
        if(!isWindowFocused){
            isAppWentToBg = true;
        }
    }

    // 뒤로가기 버튼 클릭 시 처리규칙
    @Override
    public void onBackPressed() {
        // 웹뷰가 로드되지 않은 경우
        if(wv == null){
            super.onBackPressed();
            return;
        }
        // A snapshot of the history, used to look at the entry before the current one.
        WebBackForwardList blist = wv.copyBackForwardList();

        // 웹뷰에서 갈수있는 페이지가 없을 경우
        if(wv.copyBackForwardList().getCurrentIndex()<=0 && !wv.canGoBack()){
            super.onBackPressed();
        }
        // 로그인, 로그아웃페이지였다면 돌아가지 않고 종료
        else if(blist.getItemAtIndex(blist.getCurrentIndex()-1).getUrl().contains("http://libproxy.university.example/lp1117_login~req.do")
                || blist.getItemAtIndex(blist.getCurrentIndex()-1).getUrl().contains("ebook.university.example:8080/Login_Check.asp")){

            // If the previous entry is one of the two fixed login or logout pages, the activity
            // finishes instead of going back to it.
            finish();
        }
        else{
            // 첫페이지로 이동하려면 -인덱스 번호를 전달
            wv.goBackOrForward(-blist.getCurrentIndex());
            // Otherwise it jumps straight to the first history entry, e.g. current index 3 gives
            // goBackOrForward(-3), which lands on index 0.
            wv.clearHistory();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache directory is emptied here, and again through clearCache when the WebView still
        // exists; the WebView itself was destroyed in onStop when finishing.
        clearApplicationCache(null);
        if(wv != null){
            // Removes any child views and drops the reference, so later lifecycle calls treat the
            // WebView as gone.
            wv.removeAllViews() ;
            wv = null;
            clearCache();
            System.gc();
        }
    }
    // 캐시 디렉터리 삭제 메소드
    private void clearCache(){
        File appCacheDir = getCacheDir();

        // Only an existing directory is walked; files inside it are deleted and subdirectories are
        // kept.
        if(appCacheDir != null && appCacheDir.isDirectory()){
            clearSubCacheFiles(appCacheDir);
        }
    }
    private void clearSubCacheFiles(File parentDir){

        // A null or plain-file argument ends the recursion.
        if (parentDir == null || parentDir.isFile())
            return;

        for (File file : parentDir.listFiles()){
            if (file.isFile()){
                if (file.exists()){
                    file.delete();
                }
            } else {
                // Subdirectories are walked recursively; the directory entries themselves are left
                // in place.
                clearSubCacheFiles(file);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btnresearch:
                // The button is hidden and then, since doWebViewLoadRead always returns true,
                // shown again after the whole WebView setup and load have been restarted with the
                // saved strLoadUrl.
                btnresearch.setVisibility(View.GONE);
                if(btnresearch.getVisibility() == View.GONE && doWebViewLoadRead(strLoadUrl)){
                    btnresearch.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.homeBtn:
                // After a push or link launch, home starts Main and leaves this activity in place.
                // When opened from Main, home just finishes and returns to it.
                if(schemeCall){
                    // 푸시, 스마트링크로 실행됐다면 메인으로 이동
                    startActivity(new Intent(ClickerWebView.this, Main.class));
                }else{
                    // 메인에서 진입된 경우 바로 종료
                    finish();
                }
                break;
        } }
}
