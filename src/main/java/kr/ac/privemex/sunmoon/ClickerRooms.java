/*
 * Shows a list of rooms fetched from the server as JSON and sends a tapped room to either a web
 * view or a Bluetooth scan screen. onCreate takes its settings from intent extras or from a URI
 * query; when started that way it may log in with the id and password it was given. ReadRooms
 * starts ReadRooms_AsyncTask, which fills the shared mylist and attaches a ListViewAdapter that
 * draws each row. The row click handler chooses a route from the pass flag, the row's beacon flag,
 * its group code, the API level and the Bluetooth state. refreshFlag stops a second load from
 * starting while one is still running.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the refresh and home buttons, and onClick chooses the
 * action by view id.
 */
public class ClickerRooms extends Activity implements AbsListView.OnScrollListener, View.OnClickListener {
	private Button refreshBtn;
	private Button homeBtn;
	private ListView listview;
	private ListViewAdapter mAdapter;
	/**
	 * Row data shared by ReadRooms_AsyncTask, which appends one map per room, and by every
	 * ListViewAdapter it creates, since each adapter wraps this same list object.
	 */
	private ArrayList<HashMap<String, Object>> mylist;

	/**
	 * Selects which JSON array onPostExecute reads. It is set from the "key" extra or the URI
	 * "key" parameter, and a "searchpoint" extra read later in onCreate overrides it.
	 */
	private String strSearchPoint = "";
	private String strGateConfirm = "";
	private String groupCode = "";
	private String beaconID   = "";
	private String beaconCheck = "";
	/**
	 * When this is "yes", a tap skips the Bluetooth route and runs only the Wi-Fi check before
	 * opening the web view.
	 */
	private String beaconPass = "";

	private AppDialog ShowAlert;
	LCCommon LC = new LCCommon();
	/**
	 * 0 while a load is running and 1 once it has finished, or when there was no network at start;
	 * the refresh button acts only at 1.
	 */
	int refreshFlag = 0;

	String struserid = "";
	String struserpassword = "";
	/**
	 * True when the screen was opened with extras that lack "searchpoint", or from a URI; the home
	 * button then starts Main instead of finishing.
	 */
	Boolean schemeCall = false;
	Boolean isWindowFocused = false;
	Boolean isAppWentToBg = false;

	SharedPreference share = new SharedPreference();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Strict Mode */
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		LC.MenuSetting(this);
		// Registers this activity in the shared Main.actList, and LC is given that same list
		// reference.
		Main.actList.add(this);
		LC.actLists = Main.actList;

		// Credentials come from the login database first and fall back to LC.GetUserRead when the
		// stored value is null or empty.
		LoginDBAdapter loginDb = new LoginDBAdapter(this);
		struserid = loginDb.SelectLoginData("l_user_id");
		struserpassword = loginDb.SelectLoginData("l_user_pw");

		if(struserid == null || struserid.equals("")){
			struserid = LC.GetUserRead(this, "userid");
		}
		if(struserpassword == null || struserpassword.equals("")){
			struserpassword = LC.GetUserRead(this, "userpassword");
		}

		TextView Title = (TextView)findViewById(R.id.adminRoomTitle);
		String lan = share.getSharedPreference(this, "lancode");

		Intent intent=getIntent();
		// Only Korean uses the caller's "title" extra; every other language gets the fixed seat
		// string.
		if(lan.equals("ko")){
			Title.setText(intent.getStringExtra("title"));
		}else{
			Title.setText(R.string.seat);
		}

		String strid = "";
		String strpw = "";
		Bundle extras = getIntent().getExtras();

		Intent myIntent = getIntent();
		final Uri uri = myIntent.getData();

		// If extras exist but lack "searchpoint", this branch runs and the URI is not read at all.
		// Any of id, pw or key that is missing keeps its empty default.
		if(extras != null && extras.getString("searchpoint") == null){ // 앱 화면에서 열 때는 searchpoint 가 함께 온다
			schemeCall = true;

			if(extras.getString("id") != null){
				strid = extras.getString("id");
			}

			if(extras.getString("pw") != null){
				strpw = extras.getString("pw");
			}

			if(extras.getString("key") != null){
				strSearchPoint = extras.getString("key");
			}

		}else if(uri != null){
			schemeCall = true;

			if(uri.getQueryParameter("id") != null){
				strid = uri.getQueryParameter("id");
			}

			if(uri.getQueryParameter("pw") != null){
				strpw = uri.getQueryParameter("pw");
			}

			if(uri.getQueryParameter("key") != null){
				strSearchPoint = uri.getQueryParameter("key");
			}
		}

		// For a scheme call, "readingroom" maps to LC.ReadingRoomType. A non-empty id that differs
		// from the stored one clears the stored login, and a login runs only when a password came
		// too. For example, stored "a", id "b" and pw "" deletes the login data without logging
		// in.
		if(schemeCall){
			if(strSearchPoint.equals("readingroom")){
				strSearchPoint = LC.ReadingRoomType;
			}

			if(!struserid.equals(strid) && !strid.equals("")){
				if(!strid.equals("") && !strpw.equals("")) new Login().UserLogin(ClickerRooms.this, strid.trim(), strpw.trim(), "1", "pushno", "true");
				loginDb.DeleteLoginData();
			}
		}

		// These extras are read after the scheme handling, so a "searchpoint" extra replaces any
		// key taken from the extras or the URI.
		Intent intents = getIntent();

		if(intents != null){
			if(intents.getStringExtra("searchpoint") != null){
				this.strSearchPoint = intents.getStringExtra("searchpoint");
			}

			if(intents.getStringExtra("gateconfirm") != null){
				this.strGateConfirm = intents.getStringExtra("gateconfirm");
			}

			if(intents.getStringExtra("groupcode") != null){
				this.groupCode = intents.getStringExtra("groupcode");
			}

			if(intents.getStringExtra("beaconid") != null){
				this.beaconID = intents.getStringExtra("beaconid");
			}

			if(intents.getStringExtra("beaconYN") != null){
				this.beaconCheck = intents.getStringExtra("beaconYN");
			}

			if(intents.getStringExtra("pass") != null){
				this.beaconPass = intents.getStringExtra("pass");
			}
		}

		refreshBtn = (Button)findViewById(R.id.btnresearch);
		homeBtn = (Button)findViewById(R.id.homeBtn);
		refreshBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		listview = (ListView) findViewById(android.R.id.list);

		mylist = new ArrayList<HashMap<String, Object>>();

		// With no network the flag is set to 1 so the refresh button can retry. Otherwise the
		// first load starts here.
		if(LC.GetNetworkInfo(this) == false){
			LC.clickerToast(this, getString(R.string.checkNetworkConn));
			refreshFlag = 1;

		}else{
			ReadRooms();
		}

		// Row values are read back from the hidden text views that getView filled, not from
		// mylist.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				final TextView txtid = (TextView) v.findViewById(R.id.item_room_id);
				final TextView txttitle = (TextView) v.findViewById(R.id.item_room_name);
				TextView txtgroup = (TextView) v.findViewById(R.id.item_group_code);
				TextView txtiplist = (TextView) v.findViewById(R.id.item_ip_list);
				TextView txtbeacon = (TextView) v.findViewById(R.id.item_beacon_validation);

				final String strBeaconGroup = txtgroup.getText().toString();
				final String iplist = txtiplist.getText().toString();
				final String beaconValid = txtbeacon.getText().toString();

				// On this route the Wi-Fi check runs only when the row has an IP list. The web
				// view opens whether or not the check passes.
				if(beaconPass.equals("yes")){
					String giveData = "";

					// The global setting decides whether the MAC address or the IP address is
					// compared against the row's permitted list.
					if(((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true")){
						giveData = LC.GetWifiMacAddress(ClickerRooms.this);
					}else{
						giveData = LC.WifiIpAddress(ClickerRooms.this);
					}

					if (!iplist.equals("") && LC.IsValidIpRange(ClickerRooms.this, iplist, giveData)) {
						LC.clickerToast(ClickerRooms.this, getString(R.string.wifiOK));

						// The gate action runs only when the "gateconfirm" extra was "1".
						if(strGateConfirm.equals("1")){
							LC.DoClickerWifiAction(ClickerRooms.this, strBeaconGroup);
						}
					}

					Intent intent = new Intent(ClickerRooms.this, ClickerWebView.class);
					intent.putExtra("searchpoint", LC.ReadingRoomType);
					intent.putExtra("customtitle", txttitle.getText().toString());
					intent.putExtra("id", txtid.getText().toString());
					intent.putExtra("beaconid", beaconID);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);

				}else{
					// The user id is reloaded from the login database on each tap, with the same
					// GetUserRead fallback as in onCreate.
					LoginDBAdapter loginDb = new LoginDBAdapter(ClickerRooms.this);
					struserid = loginDb.SelectLoginData("l_user_id");

					if(struserid == null || struserid.equals("")){
						struserid = LC.GetUserRead(ClickerRooms.this, "userid");
					}

					// Any one of these conditions picks the Wi-Fi route: no user id, a beacon flag
					// other than "true", an empty group code, or an API level below 18. Here
					// IsValidIpRange is called even when the IP list is empty, and CLEAR_TOP is
					// added to the intent.
					if(struserid.equals("") || !beaconValid.equals("true") || strBeaconGroup.equals("") || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)){
						String giveData = "";

						if(((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true")){
							giveData = LC.GetWifiMacAddress(ClickerRooms.this);
						}else{
							giveData = LC.WifiIpAddress(ClickerRooms.this);
						}
						if (LC.IsValidIpRange(ClickerRooms.this, iplist, giveData)) {
							LC.clickerToast(ClickerRooms.this, getString(R.string.wifiOK));

							if(strGateConfirm.equals("1")){
								LC.DoClickerWifiAction(ClickerRooms.this, strBeaconGroup);
							}
						}

						Intent intent = new Intent(ClickerRooms.this, ClickerWebView.class);
						intent.putExtra("searchpoint", LC.ReadingRoomType);
						intent.putExtra("customtitle", txttitle.getText().toString());
						intent.putExtra("id", txtid.getText().toString());
						intent.putExtra("beaconid", beaconID);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					} else {
						final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

						// Bluetooth is off: offer to enable it, otherwise fall back to the Wi-Fi check
						if (adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF ||
								adapter.getState() == BluetoothAdapter.STATE_OFF) {

							AppDialog.Builder builder1 = new AppDialog.Builder(ClickerRooms.this)
							.setTitle(getString(R.string.checkBluetoothConn))

							.setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
								@SuppressWarnings("deprecation")
								public void onClick(DialogInterface dialog, int which) {

									// enable() only starts switching the adapter on, so the scan
									// screen is opened 1500 ms later rather than right away.
									adapter.enable();	

									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
												startActivity(new Intent(ClickerRooms.this, TestSeatListBleScan.class)
												.putExtra("searchpoint", LC.ReadingRoomType)
												.putExtra("customtitle", txttitle.getText().toString())
												.putExtra("id", txtid.getText().toString())
												.putExtra("beacongroup", strBeaconGroup)
												.putExtra("gateconfirm", strGateConfirm)
												.putExtra("iplist", iplist)
												.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
											}
										}, 1500);
								}
							})

							.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Cancelling closes the dialog and takes the same Wi-Fi check
									// and web view route as the branch above.
									ShowAlert.cancel();

									String giveData = "";

									if(((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true")){
										giveData = LC.GetWifiMacAddress(ClickerRooms.this);
									}else{
										giveData = LC.WifiIpAddress(ClickerRooms.this);
									}

									if (LC.IsValidIpRange(ClickerRooms.this, iplist, giveData)) {
										LC.clickerToast(ClickerRooms.this, getString(R.string.wifiOK));

										if(strGateConfirm.equals("1")){
											LC.DoClickerWifiAction(ClickerRooms.this, strBeaconGroup);
										}
									}
											Intent intent = new Intent(ClickerRooms.this, ClickerWebView.class);
											intent.putExtra("searchpoint", LC.ReadingRoomType);
											intent.putExtra("customtitle", txttitle.getText().toString());
											intent.putExtra("id", txtid.getText().toString());
											intent.putExtra("beaconid", beaconID);
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
									});
							// The negative button calls ShowAlert.cancel(), and this field is
							// assigned here before the dialog is shown, so the field is already
							// set when that button is pressed.
							ShowAlert = builder1.create();
							ShowAlert.show();  

						}else{
							// In any state other than off or turning off, the scan screen opens
							// directly. It gets the group code, gateconfirm value and IP list so
							// that it can do its own checks.
							Intent intent = new Intent(ClickerRooms.this, TestSeatListBleScan.class);
							intent.putExtra("searchpoint", LC.ReadingRoomType);
							intent.putExtra("customtitle", txttitle.getText().toString());
							intent.putExtra("id", txtid.getText().toString());
							intent.putExtra("beacongroup", strBeaconGroup);
							intent.putExtra("gateconfirm", strGateConfirm);
							intent.putExtra("iplist", iplist);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Background is recorded only when the window had already lost focus before the stop.
		if (isWindowFocused == false) {
			isAppWentToBg = true;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isWindowFocused = hasFocus;

		if (hasFocus) {
			isWindowFocused = true;
		}
	}

	/**
	 * Downloads the room JSON off the main thread. Any exception is logged and null is returned,
	 * which onPostExecute reports as a network problem.
	 */
	private class ReadRooms_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;

		protected JSONObject doInBackground(String... urls) {
			try {
				jsonobject = new JSONmethod().downloadUrl(urls[0], ClickerRooms.this);

			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject jsonResult) {
			// Set on every outcome, whether success, parse error or null, so refresh is always
			// enabled again afterwards.
			refreshFlag = 1;
			if(jsonResult != null){

				try {            		
					JSONArray jArray = null;

					// If strSearchPoint matches none of the three room types, jArray stays null,
					// no rows are added, and the adapter is still attached.
					if(strSearchPoint.equals(LC.ReadingRoomType)){
						jArray = jsonResult.getJSONArray("_Model_lg_clicker_reading_room_brief_list");

					}else if(strSearchPoint.equals(LC.MediaRoomType)){
						jArray = jsonResult.getJSONArray("_Model_lg_clicker_media_room_brief_list");

					}else if(strSearchPoint.equals(LC.LockerRoomType)){
						jArray = jsonResult.getJSONArray("_Model_lg_clicker_locker_room_brief_list");

					}                            

					if (jArray != null) {
						// Each required field uses getString, which throws JSONException when the
						// field is absent. That ends the loop, leaves earlier rows in mylist, and
						// skips the adapter update below.
						for (int i = 0; i < jArray.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject json = jArray.getJSONObject(i);

							map.put("l_id", json.getString("l_id"));
							map.put("l_room_name", json.getString("l_room_name"));
							map.put("l_order", json.getString("l_order"));
							map.put("l_count", json.getString("l_count"));
							map.put("l_occupied", json.getString("l_occupied"));
							map.put("l_open_mode", json.getString("l_open_mode"));
							map.put("l_absent", json.getString("l_absent"));
							map.put("l_percentage", json.getString("l_percentage"));
							map.put("l_class", json.getString("l_class"));
							map.put("l_location_note", json.getString("l_location_note"));
							map.put("l_tooltip", json.getString("l_tooltip"));
							map.put("l_percentage_integer", json.getString("l_percentage_integer"));

							// opt returns null for an absent key, so the three optional fields
							// default to "".
							if(json.opt("l_group_code") != null){
								map.put("l_group_code", json.getString("l_group_code"));
							}else{
								map.put("l_group_code", "");
							}

							if (json.opt("l_ip_group_permit") != null) {
								// Trimming turns a whitespace-only list such as " " into "", which
								// the empty check in the pass-flag route then treats as no list.
								map.put("l_ip_group_permit", json.getString("l_ip_group_permit").trim());
							} else {
								map.put("l_ip_group_permit", "");
							}
							if (json.opt("l_flag_beacon_validation") != null) {
								map.put("l_flag_beacon_validation", json.getString("l_flag_beacon_validation"));
							} else {
								map.put("l_flag_beacon_validation", "");
							}

							mylist.add(map);
						}
					}

					// Each load creates a new adapter over the same mylist object.
					mAdapter = new ListViewAdapter(ClickerRooms.this, mylist);
					mAdapter.notifyDataSetChanged();
					listview.setAdapter(mAdapter);
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());
					LC.clickerToast(ClickerRooms.this, getString(R.string.tryAgain));
				}
			} else {
				LC.clickerToast(ClickerRooms.this, getString(R.string.checkNetworkConn));
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Logs once the last item is in view. For example, total 20, visible 8 and first 12 gives
		// 12 >= 12.
		if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0) {
			Log.i("tag", "test ReSearch Ok");
		}
	}

	/**
	 * Removes every match of an optional sign followed by digits and checks that nothing is left.
	 * For example, "75" leaves "" and returns true, while "7a" leaves "a" and returns false.
	 */
	public boolean isNumeric(String s) {
		String pattern= "[+-]?\\d+";
		return s.replaceAll(pattern, "").equals("");
	}

	private void ReadRooms(){
		String url = "";
		String str = "";

		// The URL is the global host joined with the reading-room path. A non-empty group code is
		// appended, so "A1" gives url + "?groupcode=A1".
		url = ((LibtechGlobal)this.getApplication()).GLOBAL_STRING_USER_HOST + ((LibtechGlobal)getApplicationContext()).g_clicker_get_reading_room_brief_information;

		if(groupCode != null && !groupCode.equals("")){
			str = url + "?groupcode=" + groupCode;
		}else{
			str = url;
		}

		new ReadRooms_AsyncTask().execute(str);
	}

	public class ListViewAdapter extends BaseAdapter {
		/**
		 * Holds the list it is given rather than a copy. getItem returns the position, not the row
		 * map.
		 */
		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

		public ListViewAdapter(Context mContext, List<HashMap<String, Object>> mData) {
			this.mData = mData;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so the grey
			// background set for closed rooms never carries over to a reused row.
			final View view = getLayoutInflater().inflate(R.layout.roomlistviews4, parent, false);
			TextView txtid = (TextView) view.findViewById(R.id.item_room_id);
			TextView txttitle = (TextView) view.findViewById(R.id.item_room_name);
			txttitle.setTextSize(12);

			TextView txtrate = (TextView) view.findViewById(R.id.item_room_count);
			TextView txtpeople = (TextView) view.findViewById(R.id.item_occupied);
			TextView txtstatus = (TextView) view.findViewById(R.id.item_room_status);
			TextView txtgroup	= (TextView) view.findViewById(R.id.item_group_code);
			TextView txtiplist	= (TextView) view.findViewById(R.id.item_ip_list);
			TextView txtbeacon	= (TextView) view.findViewById(R.id.item_beacon_validation);

			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.item_progressbar);
			int num = 0;
			// A non-numeric percentage draws as 0. Values above 79 get bg3, 50 to 79 get bg2, and
			// the rest bg1; for example 80 gives bg3, 50 gives bg2 and 49 gives bg1.
			String str = (String) mData.get(position).get("l_percentage_integer");

			if(isNumeric(str)){
				num = Integer.parseInt((String) mData.get(position).get("l_percentage_integer"));
			}

			if (num > 79) {
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg3));
			} else if (num > 49) {
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg2));
			} else {
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg1));
			}

			progressBar.setProgress(num);

			txtid.setText((String) mData.get(position).get("l_id"));
			txttitle.setText((String) mData.get(position).get("l_room_name"));
			txtrate.setText((String) mData.get(position).get("l_count"));
			txtpeople.setText((String) mData.get(position).get("l_occupied"));

			// For an exact "운영중" value, "Full" is shown in red when l_count parses above 0 and
			// l_absent is "0". For example, count "5" with absent "0" shows Full, and absent "2"
			// hides the label. The other two statuses match with contains and shade the row grey,
			// and any other value hides the label.
			if(mData.get(position).get("l_open_mode").toString().equals("운영중")){
				if(Integer.parseInt(mData.get(position).get("l_count").toString()) > 0 && mData.get(position).get("l_absent").toString().equals("0")){
					txtstatus.setVisibility(View.VISIBLE);
					txtstatus.setText("Full");
					txtstatus.setTextColor(Color.rgb(255,  0, 18));

				}else{
					txtstatus.setVisibility(View.GONE);
				}

			} else if(mData.get(position).get("l_open_mode").toString().contains("휴실중")){
				txtstatus.setVisibility(View.VISIBLE);
				txtstatus.setText("휴실중");
				txtstatus.setTextColor(Color.rgb(165, 0, 0));
				view.setBackgroundColor(Color.rgb(247, 248, 249));

			} else if(mData.get(position).get("l_open_mode").toString().contains("정비중")){
				txtstatus.setVisibility(View.VISIBLE);
				txtstatus.setText("정비중");
				txtstatus.setTextColor(Color.rgb(165, 0, 0));
				view.setBackgroundColor(Color.rgb(247, 248, 249));

			}else {
				txtstatus.setVisibility(View.GONE);
			}

			// These hidden fields are what the item click handler reads to choose its route.
			txtgroup.setText((String) mData.get(position).get("l_group_code"));
			txtiplist.setText((String) mData.get(position).get("l_ip_group_permit"));
			txtbeacon.setText((String) mData.get(position).get("l_flag_beacon_validation"));
			return view;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnresearch: {
			// Clearing the list empties the adapter too, because it holds the same list object.
			// The flag returns to 0 until onPostExecute sets it back to 1.
			if (refreshFlag == 1) {
				mylist.clear();
				if (mAdapter != null) { // 첫 읽기가 실패했으면 목록이 아직 없다
					mAdapter.notifyDataSetChanged();
				}

				ReadRooms();
				refreshFlag = 0;
			}
			break;
		}

		case R.id.homeBtn: {// 홈버튼
			// When opened from a scheme call, home starts Main. Otherwise finish returns to the
			// calling screen.
			if(schemeCall){
				startActivity(new Intent(ClickerRooms.this, Main.class));
			}else{
				finish();
			}
			break;
		}

		}
	}
}
