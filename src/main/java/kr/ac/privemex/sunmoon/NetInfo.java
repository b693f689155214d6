package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

/***
 * 연결된 Wi-Fi 정보
 */
public class NetInfo {

    Activity act;

    public NetInfo(Activity act) {
        this.act = act;
    }

    /** 연결된 Wi-Fi 의 SSID (따옴표로 감싸져 있음) */
    public String getWiFiSSID() {
        // Asks for WifiManager through the application context, not the activity.
        WifiManager wifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID();
    }
}
