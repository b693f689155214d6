/*
 * Checks that the user is near a beacon of the expected group before opening the seat web view.
 * The reading-room, my-seat and seat-extension flows are chosen by the "searchpoint" extra.
 * onCreate reads credentials and intent extras, then location permission (and on newer releases
 * the GPS setting) gates a BLE scan that runs at most SCAN_PERIOD. Each newly seen beacon, keyed
 * by major and minor, is sent to the server by ReadBeaconJson; a qualifying reply sets breakCheck,
 * stops the scan and either opens ClickerWebView with the beacon id or starts a seat extension. If
 * permission or GPS is missing, or the timer fires with breakCheck still false, BeaconSkipAction
 * continues without a beacon, and extension requests end in a result dialog from
 * DoSeatExtend_AsyncTask.
 */
package kr.ac.privemex.sunmoon;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TestSeatListBleScan extends Activity {
    /**
     * Holds the extension result dialog so that its button listener, which is created before the
     * dialog exists, can cancel it.
     */
    private AppDialog ShowAlert;
    LCCommon LC = new LCCommon();
    String Tag = "CHECK!";
    LoginDBAdapter loginDB;
    String clickerUserID="", clickerUserPW="";
    String searchpoint="", seatIpList="", gateConfirm = "", strbeacongroup="";
    String seatid = "", viewtitle = "";
    String beaconID = "", beaconGroup = "", beaconTask = "", beaconMsg = "";
    /**
     * breakCheck becomes true once a server reply accepts a beacon; the scan callback and the
     * timeout both read it to stop querying and to avoid the no-beacon fallback. isAppBackground
     * is set in onStop only while the window lacks focus, and the next onStart consumes it.
     */
    Boolean breakCheck = false, isAppBackground = false, isWindowFocused = false;

    //Beacon Scan 관련 변수
    private BluetoothAdapter mBluetoothAdapter;
    private Boolean mScanning;
    /**
     * Holds one entry per distinct major/minor pair seen during this scan, with string values
     * under "major", "minor" and "rssi". It is recreated in BeaconSanStart before each scan
     * starts, and the scan callback depends on that.
     */
    private ArrayList<HashMap<String, Object>> BleScanArray;
    /**
     * Scan length in milliseconds, so the timeout runnable fires 10 seconds after the scan starts.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Created while the activity is constructed on the main thread, so the timeout also runs
     * there; onDestroy clears it so the timeout cannot fire after the screen is gone.
     */
    private Handler scanHandler = new Handler();
    //Seat Scan시 지정한 시간만큼 ble검색을 진행하고, 이후에는 종료

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        Main.actList.add(this);
        LC.actLists = Main.actList;

        loginDB = new LoginDBAdapter(this);
        // Saved login values win; the LC user store is consulted only when the database returns
        // null or an empty string.
        clickerUserID = loginDB.SelectLoginData("l_user_id");
        clickerUserPW = loginDB.SelectLoginData("l_user_pw");
        if(clickerUserID==null || clickerUserID.equals("")){
            clickerUserID = LC.GetUserRead(this, "userid");
        }
        if(clickerUserPW==null || clickerUserPW.equals("")){
            clickerUserPW = LC.GetUserRead(this, "userpassword");
        }

        Intent getintent = getIntent();
        // Each extra replaces its field's empty default only when present, so absent extras leave
        // "" rather than null, and later equals() calls rely on that.
        if(getintent.getStringExtra("searchpoint")!=null)
            searchpoint = getintent.getStringExtra("searchpoint");
        if(getintent.getStringExtra("customtitle")!=null)
            viewtitle = getintent.getStringExtra("customtitle");
        if(getintent.getStringExtra("id")!=null)
            seatid = getintent.getStringExtra("id");
        if(getintent.getStringExtra("iplist")!=null)
            seatIpList = getintent.getStringExtra("iplist");
        if(getintent.getStringExtra("gateconfirm")!=null)
            gateConfirm = getintent.getStringExtra("gateconfirm");
        if(getintent.getStringExtra("beacongroup")!=null)
            strbeacongroup = getintent.getStringExtra("beacongroup");

        // Runtime permissions exist from Android M onward, so older releases skip the check and
        // scan immediately.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            permissionCheck();
        }else{
            BeaconSanStart();
        }
    }

    public void permissionCheck() {
        // From Android Q the fine location permission is requested, and below it the coarse one.
        // Request code 1000 is matched in onRequestPermissionsResult, which starts the scan only
        // on grant.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            }else{
                BeaconSanStart();
            }
        }else{
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
            }else{
                BeaconSanStart();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // An empty result, as when the request is cancelled, is handled as a denial, so
                // the flow still moves on without scanning.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    BeaconSanStart();
                }else{
                    //권한이 없으면 스캔 없이 다음 단계로 진행
                    LC.clickerLongToast(this, getString(R.string.permissionLocation));
                    // Denial does not close the screen: BeaconSkipAction still opens the web view,
                    // or sends the extension without a beacon id.
                    BeaconSkipAction();
                }
                break;
        }
    }

    public void BeaconSanStart(){
        // The adapter is assigned only here, so it stays null when permission was denied and
        // BeaconSanStart never ran.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BleScanArray = new ArrayList<HashMap<String, Object>>();
        // 폰이 OS가 28버전이 넘어갈 경우 Gps의 설정값이 이뤄져있지 않으면,
        //BluetoothLeScanner는 가능하긴 하나, callback의 결과값이 나오지 않으므로 아래와 같이 검증함수를
        // 삽입, gps가 꺼져 있으면 alert로 알리고, 스캔 없이 다음 단계로 진행함.

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            // When the GPS provider is off on Android P and later, no scan starts, and the
            // dialog's confirm button leads straight to BeaconSkipAction.
            LocationManager lm = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
            if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){ //블루투스 스캔 불가
                AppDialog.Builder builder = new AppDialog.Builder(this);
                builder.setTitle(getString(R.string.pieVersionGpsNotice)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        BeaconSkipAction();
                        return;
                    }
                });
                AppDialog alert = builder.create();
                alert.show();
            }else{
                scanLeDevice(true);
            }
        }else{
            scanLeDevice(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(Tag, "destroy");
        if(CDialog.isShowingDialog())
        {
            CDialog.hideLoading();
        }
        // 스캔 중에 화면을 떠나면 스캔과 10초 후 처리를 멈춘다
        scanHandler.removeCallbacksAndMessages(null);
        // The null check covers the denied-permission case, where no adapter was ever fetched.
        if(mBluetoothAdapter != null){
            scanLeDevice(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A stop while the window had no focus marks the app as sent to the background. On return
        // StartBg is launched once, and the flag is reset first so the launch does not repeat;
        // NO_HISTORY keeps StartBg off the back stack.
        if(isAppBackground){
            isAppBackground = false;
            Intent intent = new Intent(this, StartBg.class);
            intent.setFlags(intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isWindowFocused){
            isAppBackground = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is recorded here for onStop, which counts the app as backgrounded only when the
        // window was not focused at stop time.
        isWindowFocused = hasFocus;
    }

    private void scanLeDevice(final boolean enable){
        if(enable){
            // The timeout is posted before the scan starts. So even if the code below throws into
            // the catch, the runnable still runs after SCAN_PERIOD and, with no accepted beacon,
            // falls back to BeaconSkipAction.
            try{
                // Stops scanning after a pre-defined scan period.
                scanHandler.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        // Timeout path: it stops the scan, but moves on without a beacon only when
                        // no reply has set breakCheck; a successful reply has already routed the
                        // flow.
                        if(CDialog.isShowingDialog()){
                            CDialog.hideLoading();
                        }
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        if(!breakCheck){
                            LC.clickerToast(TestSeatListBleScan.this, getString(R.string.noBeacon));
                            BeaconSkipAction();
                        }
                    }
                }, SCAN_PERIOD);

                LC.clickerToast(this, getString(R.string.findBeaconStart));
                // A failure to show the loading dialog is logged and ignored so the scan still
                // starts.
                try{
                    CDialog.showLoading(this);
                }catch(Exception e){
                    e.printStackTrace();
                }

                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // Stop path used by onDestroy; the success paths in ReadBeaconJson stop the scan
            // themselves.
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback(){
                // Results are handed to the UI thread, so BleScanArray, breakCheck and the server
                // lookup in ReadBeaconJson all run on the main thread, one result at a time. Only
                // devices whose lowercased name contains the checked substring are considered.
                @Override public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord){
                    TestSeatListBleScan.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            double distance = Math.pow(10d, (rssi / 40) *-1);
                            if(device.getName()==null){
                                //이름이 없는 기기는 무시
                            }else if(device.getName().toLowerCase().contains("reco")){
                                HashMap<String, Object> rowdata = new HashMap<String, Object>();
                                // getMajor and getMinor read fixed offsets, so a record shorter
                                // than 29 bytes throws here.
                                String major = getMajor(scanRecord);
                                String minor = getMinor(scanRecord);
                                rowdata.put("major", major);
                                rowdata.put("minor", minor);
                                rowdata.put("rssi", String.valueOf(rssi));
                                // The first device found is queried without checking breakCheck;
                                // later ones are queried only if no reply has been accepted yet.
                                // For example, with (1, 5) already stored, a sighting of (1, 5) is
                                // ignored, while (1, 6) is added and queried.
                                if(BleScanArray.size()==0){
                                    BleScanArray.add(rowdata);
                                    Log.i(Tag, "scanning");
                                    ReadBeaconJson(major, minor, String.valueOf(rssi));
                                }else if(BleScanArray.size()>0){
                                    Boolean addCheck = false;
                                    for(int i=0; i<BleScanArray.size(); i++){
                                        HashMap<String, Object> findminor = BleScanArray.get(i);
                                        // Both minor and major must match for a sighting to count
                                        // as a repeat; the loop walks the whole list even after a
                                        // hit.
                                        if((findminor.get("minor")).equals(minor) && (findminor.get("major")).equals(major)){
                                            addCheck = true;
                                        }
                                    }

                                    if(!addCheck){
                                        BleScanArray.add(rowdata);
                                        //major와 minor로 구별하여 처음 발견된 비콘만 조회
                                        if(breakCheck==false){
                                            Log.i(Tag, "scanning");
                                            ReadBeaconJson(major, minor, String.valueOf(rssi));
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Reads bytes 25 and 26 of the raw advertising record as a big-endian unsigned 16-bit number,
     * where & 0xff first turns Java's signed byte into 0 to 255. For example, bytes 0x01 and 0xF4
     * give 1 * 256 + 244 = 500, returned as "500".
     */
    public String getMajor(byte[] scanRecord) {
        //스캔 레코드의 25~26번째 바이트를 major 값으로 환산
        String major = String.valueOf((scanRecord[25] & 0xff) * 0x100 + (scanRecord[26] & 0xff));
        return major;
    }

    /**
     * Same conversion as getMajor on bytes 27 and 28: for example, 0x00 and 0x0A give "10". A
     * record shorter than 29 bytes throws ArrayIndexOutOfBoundsException.
     */
    public String getMinor(byte[] scanRecord) {
        //스캔 레코드의 27~28번째 바이트를 minor 값으로 환산
        String minor = String.valueOf((scanRecord[27] & 0xff) * 0x100 + (scanRecord[28] & 0xff));
        return minor;
    }

    public void BeaconSkipAction(){
        String ip = "";
        //좌석 연장일 경우에는 비콘 없이 연장 요청
        if(searchpoint.equals(LC.SeatExtendType)){
            // An empty beacon id goes into the request URL, and the screen stays open until the
            // result dialog is confirmed.
            DoSeatExtend("");
        }else{
            // The identifier compared with seatIpList is the Wi-Fi MAC or the Wi-Fi IP address,
            // depending on the application flag; an empty seatIpList skips the range test.
            if(((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true")){
                ip = LC.GetWifiMacAddress(this);
            }else{
                ip = LC.WifiIpAddress(this);
            }

            if(!seatIpList.equals("")){
                if(LC.IsValidIpRange(TestSeatListBleScan.this, seatIpList, ip)){
                    LC.clickerToast(TestSeatListBleScan.this, getString(R.string.wifiOK));
                    // The Wi-Fi action for the expected beacon group runs only when the address is
                    // in range and gateConfirm is "1"; in every case the web view opens next.
                    if(gateConfirm.equals("1")){
                        LC.DoClickerWifiAction(this, strbeacongroup);
                    }
                }
            }

            //BLE 진행불가, ble가 안보이기에 이 인텐트에서 탈출.
            Intent intent = new Intent(TestSeatListBleScan.this, ClickerWebView.class);
            // No beaconid extra is added on this path, unlike the success paths in ReadBeaconJson.
            // NO_HISTORY keeps the web view off the back stack, CLEAR_TOP drops activities above
            // an existing instance, and finish removes this scan screen.
            intent.putExtra("searchpoint", searchpoint);
            intent.putExtra("customtitle", viewtitle);
            intent.putExtra("id", seatid);
            intent.setFlags(intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks the server about one beacon and, depending on searchpoint, may accept it, stop the scan
     * and hand over to the next screen; it returns breakCheck, which the callers here ignore. The
     * fields beaconTask, beaconMsg, beaconID and beaconGroup carry over between calls, so a reply
     * without a group code is judged against values from an earlier reply.
     */
    public Boolean ReadBeaconJson(String major, String minor, String rssi){
        JSONObject json;
        String linkURL = "", sendMAC = "";

        // sendMAC is the Wi-Fi MAC when the application flag asks for it; otherwise it is the
        // connected network's SSID with its quotes removed, or empty when Wi-Fi is not connected.
        if(((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true")){
            sendMAC = LC.GetWifiMacAddress(this);
        }else if(LC.CheckWifiConnection(this)){
            NetInfo wifinet = new NetInfo(this);
            sendMAC = wifinet.getWiFiSSID().replaceAll("\"", "");
        }

        String thisClickerToken = "";
        // The token is sent only when the token flag is "true"; otherwise %@t becomes empty.
        if(((LibtechGlobal)getApplication()).Flag_Token_Secure.equals("true")){
            thisClickerToken = LC.GetClickerToken(this);
        }

        // The URL is an application template whose %@ placeholders are replaced in turn. The
        // password and sendMAC pass through LC.TxtEncodeer, while the user id, major, minor and
        // rssi are inserted as they are.
        linkURL = (((LibtechGlobal)getApplication()).GLOBAL_STRING_USER_HOST + ((LibtechGlobal)getApplication()).GLOBAL_BEACON_JSONURL)
                .replace("%@1", "24ddf4118cf1440c87cde368daf9c93e")
                .replace("%@2", "")
                .replace("%@3", clickerUserID)
                .replace("%@4", LC.TxtEncodeer(clickerUserPW))
                .replace("%@5","RECO")
                .replace("%@6", major)
                .replace("%@7",minor)
                .replace("%@8",rssi)
                .replace("%@9",LC.TxtEncodeer(sendMAC))
                .replace("%@w",LC.GetWifiMacAddress(this))
                .replace("%@t", thisClickerToken);

        try{
            json = JSONfunctionsHttpGet.getJSONfromURL(linkURL, TestSeatListBleScan.this);
            // A null reply does nothing and leaves the scan running, so later beacons or the
            // timeout decide. A key missing from a reply makes opt return null, and toString on it
            // throws into the catch, which closes the screen.
            if(json!=null){
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Reading room: the beacon id and group are kept only when the server's group code
                // equals the expected strbeacongroup; otherwise both are cleared, while task and
                // message are still taken.
                if(searchpoint.equals(LC.ReadingRoomType)){
                    if(!json.isNull("l_communication_clicker_group_code")){
                        beaconTask = json.opt("l_communication_task").toString();
                        beaconMsg = json.opt("l_communication_message").toString();

                        if(strbeacongroup.equals(json.opt("l_communication_clicker_group_code").toString())){
                            beaconID = json.opt("l_communication_beacon_id").toString();
                            beaconGroup = json.opt("l_communication_clicker_group_code").toString();
                        }else{
                            beaconID = "";
                            beaconGroup = "";
                        }


                        map.put("l_communication_status", json.opt("l_communication_status").toString());
                        map.put("l_communication_clicker_id", json.opt("l_communication_clicker_id").toString());
                        map.put("l_communication_clicker_roomname", json.opt("l_communication_clicker_roomname").toString());
                        map.put("l_communication_clicker_type", json.opt("l_communication_clicker_type").toString());
                        if(!json.isNull("l_communication_on_seat")){
                            map.put("l_communication_on_seat", json.opt("l_communication_on_seat"));
                        }else{
                            map.put("l_communication_on_seat", "");
                        }
                        if(!json.isNull("l_communication_clicker_group_roomname")){
                            map.put("l_communication_clicker_group_roomname", json.opt("l_communication_clicker_group_roomname"));
                        }else{
                            map.put("l_communication_clicker_group_roomname",  "");
                        }
                        map.put("l_communication_task", beaconTask);
                        map.put("l_communication_message", beaconMsg);
                        map.put("l_communication_clicker_group_code", beaconGroup);
                        map.put("l_communication_beacon_id", beaconID);
                        map.put("major", major);
                        map.put("minor", minor);
                        map.put("accuracy", rssi);
                        Log.i(Tag, "그룹비콘 확인");
                    }else{
                        Log.i(Tag, "일반비콘 확인");
                    }

                    // Status "1" is accepted in two ways: task "g" needs the kept group to equal
                    // the expected group, while task "gcc" is accepted and the server message is
                    // shown instead of the usual toast. For example, expected group "A", reply
                    // group "B" and task "g" clears beaconGroup, so the check fails and scanning
                    // continues.
                    if(json.opt("l_communication_status").toString().equals("1")){
                        if(beaconTask.equals("g") && strbeacongroup.equals(beaconGroup)){
                            LC.clickerToast(TestSeatListBleScan.this, getString(R.string.beaconOK));
                            breakCheck = true;
                        }else if(beaconTask.equals("gcc")){
                            LC.clickerToast(TestSeatListBleScan.this, beaconMsg);
                            breakCheck = true;
                        }else{
                            Log.i(Tag, "해당사항없음");
                        }
                        if(breakCheck){
                            Log.i(Tag, "scan finish");
                            mScanning = false;
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);

                            Intent intent = new Intent(TestSeatListBleScan.this, ClickerWebView.class);
                            intent.putExtra("searchpoint", searchpoint);
                            intent.putExtra("customtitle", viewtitle);
                            intent.putExtra("id", seatid);
                            intent.putExtra("beaconid", beaconID);
                            intent.setFlags(intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // finish is called before startActivity, and the next screen still
                            // starts, since finish only schedules the close.
                            finish();
                            startActivity(intent);
                        }
                    }
                }else if(searchpoint.equals(LC.MySeatInformationType)){
                    // My seat: a beacon is accepted on status "1" with any non-empty group code.
                    // Unlike the reading-room case, the group is not compared with strbeacongroup,
                    // and the intent carries no customtitle.
                    if(json.opt("l_communication_status").toString().equals("1")){
                        if(!json.isNull("l_communication_clicker_group_code") && !json.opt("l_communication_clicker_group_code").equals("")){ //나의 룸즈메뉴는 group비콘이 강제적으로 채워져 있어야 한다.
                            beaconID = json.opt("l_communication_beacon_id").toString();
                            map.put("l_communication_beacon_id", beaconID);
                            breakCheck = true;
                            Log.i(Tag, "groupcode : " + json.opt("l_communication_clicker_group_code").toString());
                            LC.clickerToast(TestSeatListBleScan.this, getString(R.string.beaconOK));
                        }
                    }
                    if(breakCheck){
                        Log.i(Tag, "scan finish");
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        Intent intent = new Intent(TestSeatListBleScan.this, ClickerWebView.class);
                        intent.putExtra("searchpoint", searchpoint);
                        intent.putExtra("id", seatid);
                        intent.putExtra("beaconid", beaconID);
                        intent.setFlags(intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(intent);
                    }
                }else if(searchpoint.equals(LC.SeatExtendType)){
                    // Seat extension: acceptance works as in the my-seat case, but instead of
                    // opening the web view, the accepted beacon id goes to DoSeatExtend.
                    if(json.opt("l_communication_status").toString().equals("1")) {
                        if(!json.isNull("l_communication_clicker_group_code") && !json.opt("l_communication_clicker_group_code").equals("")){ //좌석 연장도 group비콘이 채워져 있어야 한다.
                            beaconID = json.opt("l_communication_beacon_id").toString();
                            map.put("l_communication_beacon_id", beaconID);
                            breakCheck = true;
                            Log.i(Tag, "groupcode : " + json.opt("l_communication_clicker_group_code").toString());
                            LC.clickerToast(TestSeatListBleScan.this, getString(R.string.beaconOK));
                        }
                    }
                    if(breakCheck){
                        Log.i(Tag, "scan finish");
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        DoSeatExtend(beaconID);
                    }
                }
            }
        }catch(Exception e){
            // Any failure, including a network or parsing error, closes this screen without
            // opening the web view. The scan is not stopped here, and the pending timeout remains
            // until onDestroy clears it.
            finish();
            Log.e(Tag, "ReadBeaconJson : " + e.toString());
        }
        return breakCheck;
    }

    /**
     * Builds the extension request from the seat id, credentials, network identifier, beacon id,
     * Wi-Fi MAC and optional token, then runs it off the main thread; beaconId is empty when
     * called from BeaconSkipAction.
     */
    public void DoSeatExtend(String beaconId){
        String ip = "";

        // Unlike BeaconSkipAction, which falls back to the IP address, the identifier here is the
        // MAC, the SSID without quotes, or empty when Wi-Fi is off.
        if(((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true")){
            ip = LC.GetWifiMacAddress(this);
        }else if(LC.CheckWifiConnection(this)){
            ip = new NetInfo(this).getWiFiSSID().replaceAll("\"", "");
            Log.i(Tag, "SeatListBleScan DoSeatExtend wifi o");
        }else{
            Log.i(Tag, "SeatListBleScan DoSeatExtend wifi x");
        }

        String thisClickerToken = "";
        if(((LibtechGlobal)getApplication()).Flag_Token_Secure.equals("true")){
            thisClickerToken = LC.GetClickerToken(this);
        }
        String extendURL = "";
        extendURL = ((LibtechGlobal)getApplication()).g_clicker_seat_extend;
        String URL = ((LibtechGlobal)getApplication()).GLOBAL_STRING_USER_HOST + extendURL;
        URL = URL
                .replace("%@1", seatid)
                .replace("%@2", clickerUserID)
                .replace("%@3", LC.TxtEncodeer(clickerUserPW))
                .replace("%@4", LC.TxtEncodeer(ip))
                .replace("%@5",beaconId)
                .replace("%@6",LC.GetWifiMacAddress(this))
                .replace("%@7", thisClickerToken);
        // A new task is created per request, since an AsyncTask instance can be executed only
        // once.
        DoSeatExtend_AsyncTask doseatextend_at = new DoSeatExtend_AsyncTask();
        doseatextend_at.execute(URL);
    }

    //좌석 연장 JSon 확인 및 세부처리 :
    private class DoSeatExtend_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
        JSONObject jsonobject = null;

        /**
         * Exceptions are logged and turn into a null result, which onPostExecute treats as a
         * failure to retry.
         */
        protected JSONObject doInBackground(String... urls){
            try{
                JSONmethod m = new JSONmethod();
                jsonobject = m.downloadUrl(urls[0], TestSeatListBleScan.this);
            }catch(Exception e){
                Log.d("Background Task", e.toString());
            }
            return jsonobject;
        }

        protected void onPostExecute(JSONObject json){
            try{
                String result = "";
                // Status "0" shows a fixed success message. Any other status shows the server
                // message with both br tag spellings turned into line breaks and closing span tags
                // dropped, so "Full<br />try later</span>" becomes "Full", a newline, then "try
                // later".
                if(json!=null){
                    // A reply without l_communication_status shows nothing and leaves the screen
                    // open; otherwise confirming the dialog closes the screen whatever the result.
                    if(!json.isNull("l_communication_status")){
                        result = json.get("l_communication_status").toString();
                        String alertMsg = "";
                        if(result.equals("0")){
                            alertMsg = "연장되었습니다.";
                        }else{
                            alertMsg = json.getString("l_communication_message").replace("<br />", "\n").replace("<br/>", "\n").replace("</span>", "");
                        }

                        AppDialog.Builder builder = new AppDialog.Builder(TestSeatListBleScan.this);
                        builder.setTitle(alertMsg)
                                .setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int id){
                                        ShowAlert.cancel();
                                        finish();
                                    }
                                });
                        ShowAlert = builder.create();
                        ShowAlert.show();
                    }
                }else{
                    // A null reply from the download shows a retry toast, and the screen closes.
                    LC.clickerToast(TestSeatListBleScan.this, getString(R.string.tryAgain));
                    finish();
                }
            }catch(Exception e){
                // Errors while reading the reply also close the screen, with the same retry toast.
                Log.i(Tag, e.toString());
                finish();
                LC.clickerToast(TestSeatListBleScan.this, getString(R.string.tryAgain));
            }
        }
    }
}
