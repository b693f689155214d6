/*
 * Holds app-wide settings on the Application object: the server host, URL path templates whose %@
 * placeholders callers fill with String.replace, string and Boolean flags, and a static handle to
 * the running instance. Callers reach the values by casting getApplication(),
 * getApplicationContext() or getAppContext() to this class. Those casts succeed only when this
 * class is the application declared for the app.
 */
package kr.ac.privemex.sunmoon;

import android.app.Application;

/***
 * 전역변수 정의 클래스
 */
public class LibtechGlobal extends Application {

    /**
     * Assigned in onCreate, so getAppContext returns null until the framework has created the
     * application.
     */
    private static Application _instance;

    public String GLOBAL_STRING_LIBRARYNAME = "예시대학교 도서관";
    public String GLOBAL_STRING_USER_HOST = "https://clicker.example";

    public String g_clicker_my_information ="/Clicker/GetMyInformation?userid=%@1&userpass=%@2&l_gubun=%@3&login=%@4&differentapp=%@5";
    public String g_clicker_release_reading_seat = "/Clicker/UserSeatActionMobile/%@1?userid=%@2&userpass=%@3&Beacon=%@4&devicename=andriod&Guid=%@5&Wifi=%@6&WifiMac=%@7&Token=%@8&RequestDateTime=%@9";
    public String g_clicker_release_reading_cancel = "/Clicker/ReleaseReadingSeat?SeatId=%@1&userid=%@2&userpass=%@3&devicename=andriod";
    public String g_clicker_seat_extend = "/Clicker/ExtendReadingSeat?strId=%@1&strUserId=%@2&strUserPass=%@3&strDeviceName=android&strKiosk=false&Wifi=%@4&Scanner=&Beacon=%@5&WifiMac=%@6&Token=%@7";
    public String g_clicker_get_reading_room_brief_information = "/Clicker/GetClickerReadingRooms";
    public String g_clicker_client_configuration = "/Clicker/GetClickerClientLibraryInformation";
    public String g_clicker_get_seat_room_qrcode_save = "/Rfid/SetClickerQr/%@1?Qr=%@2";

    public String GLOBAL_IDCARD_INFORMATION = "/account/RequestClickerSmartCardInformation?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=%@4"; //스마트 카드 정보
    public String GLOBAL_IDCARD_REQUEST = "/account/RequestClickerAppSignin?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=%@4";
    public String GLOBAL_IDCARD_STOP = "/account/RequestClickerAppSignout?l_user_id=%@1&l_user_pass=%@2&l_user_phone_uid=%@3&l_user_phone_type=%@4";
    public String GLOBAL_BEACON_JSONURL = "/Beacon/DoClickerBeaconAction?Uid=%@1&Mac=%@2&UserId=%@3&UserPass=%@4&Name=%@5&Major=%@6&Minor=%@7&Rssi=%@8&Wifi=%@9&WifiMac=%@w&Token=%@t";

    public String GROUPCODE_WIFI_ACTION = "/Beacon/DoClickerWifiAction?GroupCode=%@1&UserId=%@2&UserPass=%@3";
    /**
     * Flags here are held as text, not Boolean, so readers must compare against the strings "true"
     * or "false".
     */
    public String Return_Wifi_Mac_Address= "false"; // 와이파이 등록 여부 체크 변수
    public String Wifi_Confirm_Menu_Action ="/Clicker/WiFiAction?UserId=%@1&UserPass=%@2&DeviceName=%@3&Guid=%@4&Wifi=%@5&WifiMac=%@6&Token=%@7"; //와이파이 접근
    public String Flag_Token_Secure = "false"; // 토큰 인증 체크 변수
    public String Get_Clicker_Token_URL= "/Clicker/GetClickerToken?UserId=%@1&Guid=%@2"; // 유일한 토큰 값 가져오기

    /**
     * Starts as true and is read or changed only through getMainPopUpCheck and setMainPopUpCheck.
     */
    private Boolean MainPopUpCheck = true;

    public Boolean LoginPassword = false;
    public Boolean AppSingInCheck = false;

    public static Application getAppContext() {
        return LibtechGlobal._instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored after super.onCreate so that code without an Activity, such as
        // MyFirebaseInstanceIDService, can reach this instance through getAppContext.
        LibtechGlobal._instance = this;
    }

    public Boolean getMainPopUpCheck() { return MainPopUpCheck; }
    public void setMainPopUpCheck(Boolean mainPopUpCheck){ MainPopUpCheck = mainPopUpCheck;}
}
