/*
 * Drives the app's home-screen Activity. It restores saved login credentials and may replace them
 * with an id and password passed in launch extras or URI query parameters. It then wires the side
 * drawer, tab bar, icon shortcuts and search box, and, when the network check passes, loads the
 * library configuration and the notice feed. The configuration response fills the strinfo_ flag
 * and title fields and the three static MOBILE_OS arrays behind the icon grid, while each onResume
 * refreshes seat status, the seat panel and the remaining-time ring. Click handlers read those
 * shared fields, so menu actions follow the last completed responses.
 */
package kr.ac.privemex.sunmoon;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.navdrawer.SimpleSideDrawer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One instance is the click listener for every button, tab and icon registered in UIInit and the
 * editor-action listener of the search field, so onClick and onEditorAction dispatch on view id
 * and action id rather than on separate listener objects.
 */
@SuppressWarnings("deprecation")
public class Main extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Three parallel arrays describe the icon grid: slot i of MOBILE_OS_Boolean holds the tag that
	 * onItemClick matches, slot i of MOBILE_OS the visible label and slot i of MOBILE_OS_BADGE the
	 * badge text. They are static, so every Main instance shares and overwrites the same slots.
	 * Twenty slots leave headroom, because the menu build adds at most thirteen entries when every
	 * optional flag is on.
	 */
	static final String[] MOBILE_OS_Boolean = new String[20];
	static final String[] MOBILE_OS = new String[20];
	static final String[] MOBILE_OS_BADGE = new String[20];
	/**
	 * Assigned only inside LibraryClickerInfoRead; the progress handler at the end of the class
	 * hides it, so that handler depends on this method having run first.
	 */
	private ProgressBar mainProgressBar;
	private LinearLayout linearlayoutseat, linearlayoutimageview;
	private LinearLayout loginLayout, clickerNoticeLayout;
	private LinearLayout tab1, tab2, tab3, tab4, pushMenu;
	private View tabView1, tabView2, tabView3, tabView4;
	private SimpleSideDrawer mSlidingMenu;
	private TextView loginText, UserIdInfo;
	private Button loginBtn, logoutBtn;
	private AppDialog ShowAlert;
	private CheckBox pushcheckbox;
	private Handler backHandler;
	/**
	 * Back-press guard: the first back press sets it true and backHandler clears it two seconds
	 * later, so only a second press inside that window exits.
	 */
	private boolean mFlag = false;
	/**
	 * Static handles to the most recently created Main, set at the start of onCreate; each newer
	 * instance replaces both.
	 */
	public static Activity aActivity;
	public static Context mContext;
	TextView txtRandom, txtseatname, txtseattime, txtseatnumber, txtseatnumbertitle, txtseattimetitle;
	/**
	 * Number of grid entries written during the last menu build; resizeGridView divides it by the
	 * column count to get the row count.
	 */
	int columnNum = 0;
	/**
	 * Tracks the side drawer: code that toggles the drawer sets it false, and the back key then
	 * toggles the drawer again and restores true instead of starting the exit sequence.
	 */
	Boolean settingFlag = true;
	/**
	 * isWindowFocused mirrors the last focus change; when onStop sees no focus it sets
	 * isAppWentToBg, and the next onStart consumes that flag by launching a fresh Main.
	 */
	Boolean isWindowFocused = false;
	Boolean isAppWentToBg = false;
	String stralert = "";
	String Tag = "CHECK!!";
	String strClickermessage = "";
	Login login = new Login();
	LCCommon LC = new LCCommon();
	SharedPreference prefs = new SharedPreference();
	PushMsgCheck pushMsg = new PushMsgCheck();
	/**
	 * Created in onCreate before anything reads credentials; the stored login rows are read,
	 * deleted and re-read through it.
	 */
	LoginDBAdapter loginDB;
	/**
	 * Current credentials. onCreate takes them from loginDB with a fallback, ReadMyInformation
	 * replaces them from GetUserRead on every resume, and SetLoginForm reloads them from loginDB
	 * after logout. An empty id is the guest test used by the click handlers.
	 */
	String clickerUserID = "";
	String clickerUserPW = "";
	/**
	 * When true, a non-success status in the seat-status response opens the no-user dialog that
	 * wipes the stored login; the flag is cleared before the dialog so the dialog appears once per
	 * arming.
	 */
	boolean reLogin = false;

	/**
	 * Menu labels: most come from the library configuration response, a few are fixed strings
	 * assigned there, and several are overwritten right after parsing.
	 */
	private String strinfo_seat_title = "";
	private String strinfo_media_title = "";
	private String strinfo_study_title = "";
	private String strinfo_locker_title = "";
	private String strinfo_carrel_title = "";
	private String strinfo_myclicker_title = "";
	private String strinfo_id_card_title = "";
	private String strinfo_push_title = "";
	private String strinfo_app_signin_title = "";
	private String strinfo_beacon_title = "";
	private String strinfo_qrcode_title = "";
	private String strinfo_nfc_title = "";
	private String strinfo_wifiMenu_title = "";

	/**
	 * Flags and values from the two server responses, kept as strings and compared with "true",
	 * "false", "1" or "null" rather than parsed. Until a response arrives they are empty, which
	 * matches none of those tests.
	 */
	private String strinfo_favorite_seat_id = "";
	private String strinfo_before_seat_id = "";
	private String strinfo_seat = "";
	private String strinfo_study = "";
	private String strinfo_media = "";
	private String strinfo_locker = "";
	private String strinfo_carrel = "";
	private String strinfo_id_card = "";
	private String strinfo_flag_id_card_external_app = "";
	private String strinfo_id_card_external_app = "";
	private String strinfo_nfc = "";
	private String strinfo_qr = "";
	private String strinfo_libraryintrourl = "";
	private String strinfo_flag_library_external_app = "";
	private String strinfo_library_external_app = "";
	private String strinfo_app_signin = "";
	private String strinfo_beacon = "";
	private String strinfo_wifiMenu = "";
	private String strinfo_favorite_before_seat = "";
	private String strinfo_extend_btn = "";
	private String strinfo_flag_repeat_cancel_seat = "";
	private String strinfo_repeat_cancel_seat_msg = "";
	private String strMyInformationErrorMessage = "";
	private String strLibraryUserInformationErrorMessage = "";
	private String gateconfirm_status = "";
	private String strSeatnumbertitle = "";
	private String strSeattimetitle = "";
	private String strRoomname = "";
	private String strClickerSeatID = "";
	private String strSeatnumber = "";
	private String strSeattime = "";
	/**
	 * Seat-room count from the seat-status response; "0" selects the no-seat layout in
	 * MainPageListMessg, which is also the state before the first response.
	 */
	private String strSeatRoomCount = "0";
	private String strIdcardType = "";

	/**
	 * Chooses NativeIDcard over ClickerWebView when the ID card is opened from the tab, the icon
	 * or the grid.
	 */
	private boolean nativeIDcard = false;

	/**
	 * Startup order matters: credentials are resolved before UIInit because UIInit reads
	 * clickerUserID to set the push checkbox, and the login-state views are only touched after
	 * UIInit has looked them up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Allow network access on the main thread
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			// GetNoticeData later opens its feed stream directly on this thread during onCreate,
			// so this permissive policy has to be installed before it; at or below the FROYO check
			// the default policy is kept.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		mContext = this;
		aActivity = this;
		// Every branch re-reads the "lancode" preference; a value outside the eight listed codes,
		// including an empty one, falls through to "ko".
		if (prefs.getSharedPreference(Main.this, "lancode").equals("en")) {
			LC.setLocale(this, "en");
		} else if (prefs.getSharedPreference(Main.this, "lancode").equals("zh")) {
			LC.setLocale(this, "zh");
		} else if (prefs.getSharedPreference(Main.this, "lancode").equals("ja")) {
			LC.setLocale(this, "ja");
		} else if (prefs.getSharedPreference(Main.this, "lancode").equals("de")) {
			LC.setLocale(this, "de");
		} else if (prefs.getSharedPreference(Main.this, "lancode").equals("fr")) {
			LC.setLocale(this, "fr");
		} else if (prefs.getSharedPreference(Main.this, "lancode").equals("iw")) {
			LC.setLocale(this, "iw");
		} else if (prefs.getSharedPreference(Main.this, "lancode").equals("ru")) {
			LC.setLocale(this, "ru");
		} else if (prefs.getSharedPreference(Main.this, "lancode").equals("th")) {
			LC.setLocale(this, "th");
		} else {
			LC.setLocale(this, "ko");
		}

		LC.MenuSetting(this);

		/*
		 * Add to Activity List
		 */
		actList.add(this);
		// LC.actLists receives a reference to the same static list, not a copy, so both see every
		// later add.
		LC.actLists = actList;

		loginDB = new LoginDBAdapter(this);

        /*
         * 1. 데이터베이스에서 값을 읽어온다... ( "l_user_id", "l_user_pw" )
         * 2. 만약, 데이터베이스의 값이 null이면 SharedPreference 값을 확인한다.
         */
        clickerUserID = loginDB.SelectLoginData("l_user_id");
        clickerUserPW = loginDB.SelectLoginData("l_user_pw");
        // isNullOrWhiteSpace is the test, so a blank database value also falls back to
        // GetUserRead; id and password fall back independently, so each can come from a different
        // source.
        if (LC.isNullOrWhiteSpace(clickerUserID)) {
            clickerUserID = LC.GetUserRead(this, "userid");
        }

        if (LC.isNullOrWhiteSpace(clickerUserPW)) {
            clickerUserPW = LC.GetUserRead(this, "userpassword");
        }

        Bundle bundle = getIntent().getExtras();
        // A launch carrying extras is checked first; the URI's query is consulted only when there
        // are no extras at all.
        Uri uriData = getIntent().getData();    // URI로 들어올 경우 처리

        Boolean pushMsgSend = false;

        String strID = "";
        String strPW = "";
        // Any non-null extras bundle counts as an external launch, even one without "id" or "pw";
        // a missing key leaves its string empty.
        if (bundle!=null)
        {
            pushMsgSend = true;
            if(bundle.getString("id")!=null)
                strID = bundle.getString("id");
            if(bundle.getString("pw") != null)
                strPW = bundle.getString("pw");
        }
        /*
         * URI로 들어올 경우 ID/PW 값을 가져와 로그인 시도를 함
         * */
        else if (uriData != null) {
            pushMsgSend = true;
            if(uriData.getQueryParameter("id")!=null)
                strID = uriData.getQueryParameter("id");
            if(uriData.getQueryParameter("pw") != null)
                strPW = uriData.getQueryParameter("pw");
        }

        if(pushMsgSend)
        {
			// Only a launch whose id differs from the stored one acts; an equal id, or an empty id
			// with no stored id, skips the block. Login runs only when both id and password are
			// non-empty, so an extras bundle without "id" while a user is stored still restarts
			// the Activity, but without logging in.
			if(!clickerUserID.equals(strID))
			{
				if(!strID.equals("") && !strPW.equals(""))
				{
					Login login = new Login();
					// The stored login rows are deleted before UserLogin is called with the
					// trimmed id and password.
					loginDB.DeleteLoginData();
					login.UserLogin(Main.this, strID.trim(), strPW.trim(), "1", "pushno", "true");
				}

				// The replacement Intent carries no extras or data, so the new instance skips this
				// whole block and cannot restart again. finish() does not return from onCreate;
				// the rest of this method still runs on the finishing instance.
				Intent intent = new Intent(Main.this, Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				startActivity(intent);
			}
        }

		/*
		 * level 1. UI Initialization
		 **/
		UIInit();

		/*
		 * level 2. Connection Check
		 **/
		if (!LC.GetNetworkInfo(Main.this)) {
			// Without a network only this toast appears; configuration, notices and the grid are
			// not loaded in this instance, though onResume still starts the seat-status request.
			LC.clickerToast(this, getString(R.string.checkNetworkConn));
		}
		else {
			/*
			 * level 3. Basic App Info Read
			 **/
			LC.AndroidVersionCheck(this);
			// LibraryClickerInfoRead returns at once and fills the grid later from a callback,
			// whereas GetNoticeData below finishes its download and parse before onCreate
			// continues.
			LibraryClickerInfoRead();

			/*
			 * level 3 : also Notice Reading
			 **/
			GetNoticeData();

			/*
			 * level 4. Android, Login Check
			 **/
			if (!clickerUserID.equals("")) {
				// The logged-in view is chosen from clickerUserID as resolved above, before any
				// server response has confirmed the account.
				logoutBtn.setVisibility(View.VISIBLE);
				loginText.setText(LC.GetUserRead(Main.this, "username") + " 님");
				UserIdInfo.setText(LC.GetUserRead(Main.this, "username"));
				loginLayout.setVisibility(View.GONE);
				pushMenu.setVisibility(View.VISIBLE);

				/*
				 * App 등록관리 메뉴를 눌렀다가 로그인한 경우 등록관리 화면으로 이동
				 */
				if(!LC.isNullOrWhiteSpace(prefs.getSharedPreference(Main.this, "appSingMenuClick"))) {
					// The grid's registration item leaves "appSingMenuClick" at "true" when tapped
					// as a guest; resetting it to "false" before starting AppRequestCancleManage
					// makes this redirect happen once.
					if(prefs.getSharedPreference(Main.this, "appSingMenuClick").equals("true")) {

						prefs.putSharedPreference(Main.this, "appSingMenuClick", "false");

						Intent intent = new Intent(Main.this, AppRequestCancleManage.class);
						startActivity(intent);
					}
				}

			} else {
				// Guests get a reminder and the push section stays hidden; UIInit has already
				// disabled the push checkbox.
				LC.clickerToast(this, getString(R.string.loginNotice));
				pushMenu.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Looks up views and registers this Activity as listener for buttons, tabs, icons and the
	 * search field, sets the push checkbox from the stored preference, appends the formatted
	 * version and creates backHandler. It reads clickerUserID, so it has to run after the
	 * credentials are resolved.
	 */
	private void UIInit() {

		((Button) findViewById(R.id.listSideBtn)).setOnClickListener(this);
		// The drawer is built once here and afterwards opened and closed only through
		// toggleRightDrawer, always paired with a settingFlag update.
		mSlidingMenu = new SimpleSideDrawer(this);
		mSlidingMenu.setRightBehindContentView(R.layout.setting);
		loginText = (TextView) findViewById(R.id.loginText);
		UserIdInfo = (TextView) findViewById(R.id.nameText_userid);
		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		loginBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);

		clickerNoticeLayout = (LinearLayout) findViewById(R.id.randomLayout);
		linearlayoutseat = (LinearLayout) findViewById(R.id.linearlayoutseat);
		linearlayoutimageview = (LinearLayout) findViewById(R.id.linearlayoutimageview);

		txtseatnumbertitle = (TextView) findViewById(R.id.txtseatnumbertitle);
		txtseattimetitle = (TextView) findViewById(R.id.txtseattimetitle);

		txtseatname = (TextView) findViewById(R.id.txtseatname);
		txtseattime = (TextView) findViewById(R.id.txtseattime);
        txtseatnumber = (TextView) findViewById(R.id.txtseatnumber);
        txtRandom = (TextView) findViewById(R.id.txtRandom);

        ((Button) findViewById(R.id.findBtn)).setOnClickListener(this);
        ((EditText) findViewById(R.id.findTxt)).setOnEditorActionListener(this);

        ((Button) findViewById(R.id.setLanguageBtn)).setOnClickListener(this);

        tab1 = (LinearLayout) findViewById(R.id.mainTab1);
        tab2 = (LinearLayout) findViewById(R.id.mainTab2);
        tab3 = (LinearLayout) findViewById(R.id.mainTab3);
        tab4 = (LinearLayout) findViewById(R.id.mainTab4);
        tabView1 = findViewById(R.id.mainTabView1);
        tabView2 = findViewById(R.id.mainTabView2);
        tabView3 = findViewById(R.id.mainTabView3);
        tabView4 = findViewById(R.id.mainTabView4);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        
        ((RelativeLayout) findViewById(R.id.upgradeLayout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.callLayout)).setOnClickListener(this);

		// Notification Checkbox
		pushcheckbox = ((CheckBox) findViewById(R.id.PushCheck));
		pushMenu = (LinearLayout) findViewById(R.id.pushLayout);

		// The checkbox state is set before its listener is attached further down, so this initial
		// setChecked does not reach PushCheck. Any stored "push" value other than "false" shows it
		// checked.
		if (!clickerUserID.equals("")) {
			if (prefs.getSharedPreference(this, "push").equals("false")) {
				((CheckBox) findViewById(R.id.PushCheck)).setChecked(false);
			} else {
				((CheckBox) findViewById(R.id.PushCheck)).setChecked(true);
			}
		} else {
			// Guests keep a disabled checkbox; SetLoginForm returns it to this state on logout.
			pushcheckbox.setEnabled(false);
		}
		((CheckBox) findViewById(R.id.PushCheck)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Only the push checkbox id is handled; any other id passes through the switch
				// with no effect.
				switch (buttonView.getId()) {
				case R.id.PushCheck:
					// Checking calls PushCheck with "add". Unchecking calls PushService(false)
					// directly when "msgDialog" is "hidden", which SetLoginForm sets, and
					// otherwise PushCheck with "cancle".
					if (isChecked) {
						pushMsg.PushCheck(Main.this, "add");
					} else {
						if (prefs.getSharedPreference(Main.this, "msgDialog").equals("hidden")) {
							pushMsg.PushService(Main.this, false);
						} else {
							pushMsg.PushCheck(Main.this, "cancle");
						}
					}
					break;
				}

			}

		});

		TextView view = (TextView) findViewById(R.id.txtVerNow);
        String strVer = LC.GetMyPhoneVersion(Main.this);
        // The version string is split after four and six characters, so it needs at least eight;
        // for example "12345678" is shown as "1234.56.78", and a shorter string throws
        // StringIndexOutOfBoundsException.
        String strVerView = strVer.substring(0,4) + "." + strVer.substring(4,6) + "." + strVer.substring(6,8);
        view.append(" " + strVerView);

		ImageView libraryImg = (ImageView) findViewById(R.id.libraryImg);
		ImageView noticeImg = (ImageView) findViewById(R.id.noticeImg);
		ImageView timeImg = (ImageView) findViewById(R.id.timeImg);
		ImageView guideImg = (ImageView) findViewById(R.id.guideImg);
		ImageView ebookImg = (ImageView) findViewById(R.id.ebookImg);
		ImageView audioImg = (ImageView) findViewById(R.id.audioImg);
		ImageView scheduleImg = (ImageView) findViewById(R.id.scheduleImg);
		ImageView idcardImg = (ImageView) findViewById(R.id.idcardImg);

		libraryImg.setOnClickListener(this);
		noticeImg.setOnClickListener(this);
		timeImg.setOnClickListener(this);
		guideImg.setOnClickListener(this);
		ebookImg.setOnClickListener(this);
		audioImg.setOnClickListener(this);
		scheduleImg.setOnClickListener(this);
		idcardImg.setOnClickListener(this);

		// Message 0, posted with a two-second delay by onKeyDown, clears mFlag and so closes the
		// double-back window.
		backHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0)
					mFlag = false;
			}
		};

	}

	/**
	 * Starts a fresh Main with FLAG_ACTIVITY_NO_HISTORY when the previous onStop happened without
	 * window focus; the flag is cleared first so this fires once per such stop.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (isAppWentToBg) {

			isAppWentToBg = false;

			Intent intent = new Intent(this, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);

		}

	}

	/**
	 * Records focus for onStop; the field is written on every change, gained or lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isWindowFocused = hasFocus;

		if (hasFocus) {
			isWindowFocused = true;
		}
	}

	/**
	 * A stop while the window had no focus is recorded for the next onStart as the app having left
	 * the foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isWindowFocused) {
			isAppWentToBg = true;
		}
	}

	/**
	 * Refreshes seat status every time the screen returns to the front, for example after a seat,
	 * extension or cancel screen started from here closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		ReadMyInformation();

	}

	/**
	 * The cache directory is emptied before the superclass tears the Activity down.
	 */
	@Override
	protected void onDestroy() {
		clearApplicationCache(null);

		super.onDestroy();
	}

	/**
	 * Recursively deletes files under dir, starting from getCacheDir() when null is passed.
	 * Subdirectories are descended into but never deleted themselves, only their files. If
	 * listFiles yields null the loop throws, and the empty catch ends that level silently, as it
	 * does for any other exception.
	 */
	private void clearApplicationCache(File dir) {

		if (dir == null)
			dir = getCacheDir();

		if (dir == null)
			return;

		File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else
					children[i].delete();
			}
		} catch (Exception e) {
		}

	}

    static public ArrayList<Activity> actList = new ArrayList<Activity>();

	/**
	 * Dispatches on view id. Guarded actions treat an empty clickerUserID as a guest: they toggle
	 * the side drawer, set settingFlag false and show the login reminder instead of starting the
	 * screen.
	 */
	@Override
	public void onClick(View v) {

		String title = "";
		switch (v.getId()) {

		case R.id.callLayout: {

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			List<ResolveInfo> infos = getPackageManager().queryIntentActivities( intent, 0);
			ResolveInfo info = null;
			// The loop keeps the last activity whose package or class name passes either test.
			// When one matches, naming that component below skips the chooser; otherwise the send
			// intent stays implicit.
			for( ResolveInfo temp : infos )
			{
			    if( temp.activityInfo.packageName.endsWith(".gm") || temp.activityInfo.name.toLowerCase().contains("gmail"))
			    {
			        info = temp;
			    }
			}
			
			if( info != null )
			{
				intent.setClassName( info.activityInfo.packageName, info.activityInfo.name);
			}
			
			// EXTRA_EMAIL takes an array of recipients, hence the one-element array.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@clicker.example"});
			
	        // Subject and body are prefilled with the library name from the application object
	        // plus device model, Android release and app version, leaving the request text to the
	        // user.
	        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, ((LibtechGlobal) (getApplication())).GLOBAL_STRING_LIBRARYNAME + " 앱에 대한 개선사항입니다.");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Device Model : " + android.os.Build.MODEL + "\nAndroid OS : " + android.os.Build.VERSION.RELEASE + "\nApplication Version : " + LC.GetMyPhoneVersion(Main.this) + "\n소속기관 : " + ((LibtechGlobal) (getApplication())).GLOBAL_STRING_LIBRARYNAME + "\n\n앱 개선사항을 입력하세요.");
            startActivity(intent);
			
		}
		break;
		case R.id.upgradeLayout: {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store listing for this app's own package name through the market scheme.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
		}
		break;
			
		// The ID card icon and the second tab share this case. Until the configuration arrives
		// strinfo_id_card is empty rather than "false", so the tab is hidden only after a response
		// disables it. A "true" external flag then wins over the login check and starts the Intent
		// returned by CheckPackage.
		case R.id.idcardImg:
		case R.id.mainTab2: {

			title = "모바일 학생증";
			if (strinfo_id_card.equals("false")) {

				tab2.setVisibility(View.GONE);
				break;

			} else if ("true".equals(strinfo_flag_id_card_external_app)) {

				Intent intent = LC.CheckPackage(Main.this, strinfo_id_card_external_app, title);
				startActivity(intent);
				break;
			} else {
				// Guests are sent to the login drawer; the break ends the case without starting
				// either card screen.
				if (clickerUserID.equals("")) {
					mSlidingMenu.toggleRightDrawer();
					settingFlag = false;
					LC.clickerToast(this, getString(R.string.loginNotice));
					break;
				} else {

					if (nativeIDcard) {
						Intent intent = new Intent(Main.this, NativeIDcard.class);
						intent.putExtra("idcardType", strIdcardType);
						intent.putExtra("customtitle", strinfo_id_card_title);
						startActivity(intent);
					} else {
						Intent intent = new Intent(Main.this, ClickerWebView.class);
						intent.putExtra("searchpoint", LC.ReadingIdcardType);
						intent.putExtra("customtitle", strinfo_id_card_title);
						startActivity(intent);
					}

				}
			}
		}
			break;

		// Tab 3 moves the tab indicator to itself before starting the personal page; as a guest
		// only the drawer and toast happen.
		case R.id.mainTab3: {

			if (clickerUserID.equals("")) {
				mSlidingMenu.toggleRightDrawer();
				settingFlag = false;
				LC.clickerToast(this, getString(R.string.loginNotice));
				break;
			} else {
				tabView1.setVisibility(View.INVISIBLE);
				tabView2.setVisibility(View.INVISIBLE);
				tabView3.setVisibility(View.VISIBLE);
				tabView4.setVisibility(View.INVISIBLE);

				Intent intent = new Intent(Main.this, ClickerWebView.class);
				intent.putExtra("searchpoint", LC.MyClickerType);
				intent.putExtra("customtitle", getString(R.string.myclicker));
				startActivity(intent);
				break;
			}

		}

		// Same guest rule as tab 3; the break inside the else and the one after the block both end
		// the case, so neither path runs into the drawer button case.
		case R.id.mainTab4: {
			if (clickerUserID.equals("")) {
				mSlidingMenu.toggleRightDrawer();
				settingFlag = false;
				LC.clickerToast(this, getString(R.string.loginNotice));
			} else {
                tabView1.setVisibility(View.INVISIBLE);
                tabView2.setVisibility(View.INVISIBLE);
                tabView3.setVisibility(View.INVISIBLE);
                tabView4.setVisibility(View.VISIBLE);
                Intent pushintent = new Intent(Main.this, MyPushList.class);
                startActivity(pushintent);
                break;
			}
		}

			break;

		case R.id.listSideBtn:

			// Opening the drawer through this button also sets settingFlag false, so the next back
			// press closes the drawer rather than counting toward exit.
			mSlidingMenu.toggleRightDrawer();
			settingFlag = false;

			break;

		case R.id.loginBtn:

			EditText userid = ((EditText) findViewById(R.id.edit_id));
			EditText userpassword = ((EditText) findViewById(R.id.edit_pw));

			// Both fields are trimmed and checked in order, so an empty id is reported even when
			// the password is empty too; only with both present are the stored rows deleted and
			// UserLogin called.
			String struserid = userid.getText().toString().trim();
			String struserpassword = userpassword.getText().toString().trim();

			if (struserid.equals("")) {
				LC.clickerToast(this, getString(R.string.inputID));
			} else if (struserpassword.equals("")) {
				LC.clickerToast(this, getString(R.string.inputPW));
			} else {
				loginDB.DeleteLoginData();
				login.UserLogin(this, struserid, struserpassword, "1", "pushyes", "");
			}
			break;

		case R.id.logoutBtn:

			// An empty strSeatnumber means the last seat-status response carried no seat time, so
			// logout proceeds at once; otherwise the dialog first releases the seat.
			if (strSeatnumber.equals("")) {
				loginDB.DeleteLoginData();
				LC.clickerToast(Main.this, "[" + LC.GetUserRead(this, "username") + "] " + getString(R.string.logout));
				// LocalFileSave receives eleven empty strings, the same call made at every logout
				// path in this class.
				LC.LocalFileSave(this, "", "", "", "", "", "", "", "", "", "", "");
				SetLoginForm();
			} else {

				ShowAlert = new AppDialog.Builder(this).setTitle(getString(R.string.logoutSeatGuide)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						/*
						 * Do Reading Cancel
						 */
						ReadingCancel();

						// ReadingCancel has already built its URL from clickerUserID and
						// clickerUserPW, so deleting the rows and letting SetLoginForm reload
						// credentials right after does not change that request.
						loginDB.DeleteLoginData();
						LC.clickerToast(Main.this, "[" + LC.GetUserRead(Main.this, "username") + "]" + getString(R.string.logout));
						LC.LocalFileSave(Main.this, "", "", "", "", "", "", "", "", "", "", "");
						SetLoginForm();
					}
				}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ShowAlert.cancel();
					}
				}).create();
				ShowAlert.show();
			}

			break;
		case R.id.findBtn: { // Search View

			// The query is trimmed and passed through TxtEncodeer before being appended;
			// onEditorAction builds the identical URL for the keyboard search action.
			String strFindText = ((EditText) findViewById(R.id.findTxt)).getText().toString().trim();
			Intent libraryUrlintent = new Intent(Main.this, ClickerWebView.class);
			libraryUrlintent.putExtra("searchpoint", "ExternalUrl");
			libraryUrlintent.putExtra("title", getString(R.string.searchTitle));

			if (clickerUserID.equals("")) {
				// ExternalUrl is only a path. Guests get the plain search path; logged-in users
				// also get strUserid as stored and the password from GetUserRead passed through
				// TxtEncodeer.
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=search&q=" + LCCommon.TxtEncodeer(strFindText));
			} else {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=search&q=" + LCCommon.TxtEncodeer(strFindText) + "&strUserid=" + clickerUserID + "&strUserPass="
						+ LCCommon.TxtEncodeer(LC.GetUserRead(this, "userpassword")));
			}
			startActivity(libraryUrlintent);
		}
			break;
		case R.id.setLanguageBtn:

			Intent langintent = new Intent(this, ClickerLanguage.class);
			startActivity(langintent);
			break;

		case R.id.favoriteBtn:
		case R.id.beforeBtn:

			// Both seat shortcuts share one flow and differ only in which saved seat id they pass
			// on.
			String strSeatID;

			if (v.getId() == R.id.favoriteBtn) {
				strSeatID = strinfo_favorite_seat_id;
			} else {
				strSeatID = strinfo_before_seat_id;
			}

			// After the configuration loads strinfo_beacon is forced to "true", so from
			// JELLY_BEAN_MR2 on this takes the beacon path. With Bluetooth off or turning off, the
			// dialog either enables the adapter and starts the scan screen 1500 ms later, or falls
			// back to the web view with the same seat id.
			if (strinfo_beacon.equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || adapter.getState() == BluetoothAdapter.STATE_OFF) {
					// strSeatID is assigned in two branches, so it is not effectively final and
					// cannot be captured by the anonymous callbacks; this final copy can.
					final String seatID = strSeatID;
					ShowAlert = new AppDialog.Builder(this).setTitle(getString(R.string.checkBluetoothConn)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							adapter.enable();
							Handler handler = new Handler();
							// BluetoothAdapter.enable() returns before the adapter is on, so the
							// scan screen is started after a 1500 ms delay rather than at once.
							handler.postDelayed(new Runnable() {
								public void run() {
									Intent intent = new Intent(Main.this, TestSeatListBleScan.class);
									intent.putExtra("searchpoint", LC.MySeatInformationType);
									intent.putExtra("id", seatID);
									intent.putExtra("beacongroup", "");
									intent.putExtra("gateconfirm", gateconfirm_status);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(intent);
								}
							}, 1500);
						}
					}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ShowAlert.cancel();
							Intent intent = new Intent(Main.this, ClickerWebView.class);
							intent.putExtra("searchpoint", LC.MySeatInformationType);
							intent.putExtra("id", seatID);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
						}
					}).create();
					ShowAlert.show();
				} else {
					Intent intent = new Intent(Main.this, TestSeatListBleScan.class);
					intent.putExtra("searchpoint", LC.MySeatInformationType);
					intent.putExtra("id", strSeatID);
					intent.putExtra("beacongroup", "");
					intent.putExtra("gateconfirm", gateconfirm_status);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(Main.this, ClickerWebView.class);
				intent.putExtra("searchpoint", LC.MySeatInformationType);
				intent.putExtra("id", strSeatID);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
			break;

		// The web shortcuts below share one pattern: ClickerWebView with searchpoint
		// "ExternalUrl", a title and a relative path, to which logged-in users get strUserid and
		// the encoded password appended. The library entry has no actionUrl parameter, so its
		// query string starts with strUserid.
		case R.id.libraryImg: {
			Intent libraryintent = new Intent(Main.this, ClickerWebView.class);
			libraryintent.putExtra("searchpoint", "ExternalUrl");
			libraryintent.putExtra("title", getString(R.string.library));
			if (clickerUserID.equals("")) {
				libraryintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl");
			} else {
				libraryintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?strUserid=" + clickerUserID + "&strUserPass=" + LCCommon.TxtEncodeer(LC.GetUserRead(Main.this, "userpassword")));
			}
			startActivity(libraryintent);
		}
			break;
		case R.id.noticeImg: {
			Intent libraryUrlintent = new Intent(Main.this, ClickerWebView.class);
			libraryUrlintent.putExtra("searchpoint", "ExternalUrl");
			libraryUrlintent.putExtra("title", getString(R.string.notice));
			if (clickerUserID.equals("")) {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=notice");
			} else {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=notice&strUserid=" + clickerUserID + "&strUserPass="
						+ LCCommon.TxtEncodeer(LC.GetUserRead(Main.this, "userpassword")));
			}
			startActivity(libraryUrlintent);
		}

			break;
		case R.id.timeImg: {
			Intent libraryUrlintent = new Intent(Main.this, ClickerWebView.class);
			libraryUrlintent.putExtra("searchpoint", "ExternalUrl");
			libraryUrlintent.putExtra("title", getString(R.string.timeGuide));
			if (clickerUserID.equals("")) {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=timeinfo");
			} else {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=timeinfo&strUserid=" + clickerUserID + "&strUserPass="
						+ LCCommon.TxtEncodeer(LC.GetUserRead(Main.this, "userpassword")));
			}

			startActivity(libraryUrlintent);
		}
			break;
		case R.id.guideImg: {
			Intent libraryUrlintent = new Intent(Main.this, ClickerWebView.class);
			libraryUrlintent.putExtra("searchpoint", "ExternalUrl");
			libraryUrlintent.putExtra("title", getString(R.string.userGuide));
			if (clickerUserID.equals("")) {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=userinfo");
			} else {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=userinfo&strUserid=" + clickerUserID + "&strUserPass="
						+ LCCommon.TxtEncodeer(LC.GetUserRead(Main.this, "userpassword")));
			}

			startActivity(libraryUrlintent);
		}
			break;

		// The schedule opens by its own searchpoint constant and carries no credentials, so guests
		// and users get the same request.
		case R.id.scheduleImg: {
			Intent libraryUrlintent = new Intent(Main.this, ClickerWebView.class);
			libraryUrlintent.putExtra("searchpoint", LC.ScheduleType);
			libraryUrlintent.putExtra("title", getString(R.string.schedule));
			startActivity(libraryUrlintent);
		}
			break;

		case R.id.ebookImg: {
			Intent libraryUrlintent = new Intent(Main.this, ClickerWebView.class);
			libraryUrlintent.putExtra("searchpoint", "ExternalUrl");
			libraryUrlintent.putExtra("title", getString(R.string.ebook));
			if (clickerUserID.equals("")) {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=ebook");
			} else {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=ebook&strUserid=" + clickerUserID + "&strUserPass="
						+ LCCommon.TxtEncodeer(LC.GetUserRead(Main.this, "userpassword")));
			}

			startActivity(libraryUrlintent);
		}
			break;

		case R.id.audioImg: {
			Intent libraryUrlintent = new Intent(Main.this, ClickerWebView.class);
			libraryUrlintent.putExtra("searchpoint", "ExternalUrl");
			libraryUrlintent.putExtra("title", getString(R.string.audiobook));
			if (clickerUserID.equals("")) {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=audiobook");
			} else {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=audiobook&strUserid=" + clickerUserID + "&strUserPass="
						+ LCCommon.TxtEncodeer(LC.GetUserRead(Main.this, "userpassword")));
			}

			startActivity(libraryUrlintent);
		}
			break;

		case R.id.imgviewseat3:

			String strMessage = getString(R.string.seatCanclePopup);
			// The extra server message is appended on a new line only when the repeat-cancel flag
			// from the latest seat-status response is "true".
			if ("true".equals(strinfo_flag_repeat_cancel_seat)) {
				strMessage = strMessage + "\n" + strinfo_repeat_cancel_seat_msg;
			}

			ShowAlert = new AppDialog.Builder(this).setTitle(strMessage).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// ReadingCancel and ReadMyInformation each start their own AsyncTask, so the
					// refresh does not wait for the cancel; a successful cancel also reloads the
					// configuration through LibraryClickerInfoRead.
					ReadingCancel();
					ReadMyInformation();
				}
			}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ShowAlert.cancel();
				}
			}).create();
			ShowAlert.show();
			break;

		// Opens the current seat's details through the same beacon-or-web-view choice as the seat
		// shortcuts, using strClickerSeatID from the latest seat-status response.
		case R.id.imgviewseat4:

			if (strinfo_beacon.equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || adapter.getState() == BluetoothAdapter.STATE_OFF) {
					ShowAlert = new AppDialog.Builder(this).setTitle(getString(R.string.checkBluetoothConn)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							adapter.enable();
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								public void run() {
									Intent intent = new Intent(Main.this, TestSeatListBleScan.class);
									intent.putExtra("searchpoint", LC.MySeatInformationType);
									intent.putExtra("id", strClickerSeatID);
									intent.putExtra("gateconfirm", gateconfirm_status);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(intent);
								}

							}, 1500);
						}
					}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ShowAlert.cancel();
							Intent intent = new Intent(Main.this, ClickerWebView.class);
							intent.putExtra("searchpoint", LC.MySeatInformationType);
							intent.putExtra("id", strClickerSeatID);
							startActivity(intent);
						}
					}).create();
					ShowAlert.show();
				} else {
					Intent intent = new Intent(Main.this, TestSeatListBleScan.class);
					intent.putExtra("searchpoint", LC.MySeatInformationType);
					intent.putExtra("id", strClickerSeatID);
					intent.putExtra("gateconfirm", gateconfirm_status);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(Main.this, ClickerWebView.class);
				intent.putExtra("searchpoint", LC.MySeatInformationType);
				intent.putExtra("id", strClickerSeatID);
				startActivity(intent);
			}
			break;
		case R.id.seatExtend:

			// Extension takes two steps: the first dialog confirms, then the beacon branch either
			// scans with searchpoint SeatExtendType or, when Bluetooth stays off or beacons are
			// not in use, calls DoSeatExtend directly with an empty memo.
			ShowAlert = new AppDialog.Builder(this).setTitle(getString(R.string.extensionPopup)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					if (strinfo_beacon.equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						if (adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || adapter.getState() == BluetoothAdapter.STATE_OFF) {
							ShowAlert = new AppDialog.Builder(Main.this).setTitle(getString(R.string.checkBluetoothConn)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									adapter.enable();
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {

										public void run() {
											Intent intent = new Intent(Main.this, TestSeatListBleScan.class);
											intent.putExtra("searchpoint", LC.SeatExtendType);
											intent.putExtra("id", strClickerSeatID);
											intent.putExtra("gateconfirm", gateconfirm_status);
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											startActivity(intent);
										}

									}, 1500);
								}
							}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ShowAlert.cancel();
									DoSeatExtend(strClickerSeatID, "");
								}
							}).create();
							ShowAlert.show();
						} else {
							Intent intent = new Intent(Main.this, TestSeatListBleScan.class);
							intent.putExtra("searchpoint", LC.SeatExtendType);
							intent.putExtra("id", strClickerSeatID);
							intent.putExtra("gateconfirm", gateconfirm_status);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
						}
					} else {
						DoSeatExtend(strClickerSeatID, "");
					}
				}
			}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ShowAlert.cancel();
				}
			}).create();
			ShowAlert.show();
			break;
		}

	}

	public void ReadingCancel() {

		String g_clicker_release_reading_cancel = ((LibtechGlobal) getApplicationContext()).g_clicker_release_reading_cancel;
		String strUrl = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST + g_clicker_release_reading_cancel;
		strUrl = strUrl.replace("%@1", strClickerSeatID);
		strUrl = strUrl.replace("%@2", clickerUserID);
		strUrl = strUrl.replace("%@3", LCCommon.TxtEncodeer(clickerUserPW));

		new ReadingCancel_AsyncTask().execute(strUrl);
	}

	public void DoSeatExtend(String str, String memo) {

		String strSSID = "";
		String strWifiMac = "";

		// %@6 always gets the MAC. %@4 gets the MAC again when Return_Wifi_Mac_Address is "true",
		// otherwise the Wi-Fi SSID with every double quote removed, or an empty string when no
		// Wi-Fi connection is reported.
		strWifiMac = LC.GetWifiMacAddress(Main.this);

		// Wifi Mac info
		if (((LibtechGlobal) (getApplication())).Return_Wifi_Mac_Address.equals("true")) {
			strSSID = LC.GetWifiMacAddress(Main.this);
		}
		// Wifi info
		else {
			if (LC.CheckWifiConnection(Main.this)) {
				NetInfo WifiCheck = new NetInfo(Main.this);
				strSSID = WifiCheck.getWiFiSSID().replaceAll("\"", "");
			} else {
				strSSID = "";
			}
		}
		String strToken = "";

		// The token is fetched only when the configuration response set Flag_Token_Secure to
		// "true"; otherwise %@7 is replaced by an empty string.
		if(((LibtechGlobal) (getApplication())).Flag_Token_Secure.equals("true"))
		{
			//Use TOKEN
			strToken = LC.GetClickerToken(Main.this);
		}

		String g_clicker_seat_extend = ((LibtechGlobal) getApplication()).g_clicker_seat_extend;

		String strUrl = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST + g_clicker_seat_extend;
		strUrl = strUrl.replace("%@1", str);
		strUrl = strUrl.replace("%@2", clickerUserID);
		strUrl = strUrl.replace("%@3", LCCommon.TxtEncodeer(clickerUserPW));
		strUrl = strUrl.replace("%@4", LCCommon.TxtEncodeer(strSSID));
		strUrl = strUrl.replace("%@5", memo);
		strUrl = strUrl.replace("%@6", strWifiMac);
		strUrl = strUrl.replace("%@7", strToken);

		new DoSeatExtend_AsyncTask().execute(strUrl);
	}

	// Seat Reading
	private void ReadMyInformation() {

		// Seat fields are cleared before any request, so logout, which tests strSeatnumber, treats
		// the user as seatless until a successful response fills them again.
		strMyInformationErrorMessage = "";
		strSeatnumbertitle = "";
		strSeattimetitle = "";
		strSeatnumber = "";
		strSeattime = "";

		// Credentials are re-read from GetUserRead on every resume, replacing what onCreate took
		// from loginDB; if either is empty no request is made and the seat panel keeps its
		// previous state.
		clickerUserID = LC.GetUserRead(Main.this, "userid");
		clickerUserPW = LC.GetUserRead(Main.this, "userpassword");

		if (!clickerUserID.equals("") && !clickerUserPW.equals("")) {
			
			String g_clicker_my_information = ((LibtechGlobal) getApplicationContext()).g_clicker_my_information;

			// Unlike the other requests, the host is prepended after the replacements, so only the
			// template's placeholders are affected; %@3 to %@5 receive the fixed values "1",
			// "false" and an empty string.
			String strUrl = g_clicker_my_information;
			strUrl = strUrl.replace("%@1", LCCommon.TxtEncodeer(clickerUserID));
			strUrl = strUrl.replace("%@2", LCCommon.TxtEncodeer(clickerUserPW));
			strUrl = strUrl.replace("%@3", "1");
			strUrl = strUrl.replace("%@4", "false");
			strUrl = strUrl.replace("%@5", "");
			strUrl = ((LibtechGlobal) (getApplication())).GLOBAL_STRING_USER_HOST + strUrl;

			new ReadMyInformation_AsyncTask().execute(strUrl);
		}
	}

	// Library Information Reading
	public void ReadLibraryUserInformation() {

		// A fixed path on the user host with no credentials; its response drives the grid and the
		// feature flags.
		String strUrl = ((LibtechGlobal) getApplicationContext()).GLOBAL_STRING_USER_HOST + "/Clicker/GetClickerClientLibraryInformation";
		new ReadLibraryUserInformation_AsyncTask().execute(strUrl);
	}
    
    /**
     * Handles the library configuration. On a "0" status it copies flags and titles into fields,
     * shows the alert and notice line, rebuilds the icon grid and hides the progress bar. A null
     * result or another status gives an error toast. A missing required key throws JSONException,
     * which is only logged, leaving the earlier fields updated, the grid unchanged and the bar
     * visible.
     */
    private class ReadLibraryUserInformation_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Kept as a field so doInBackground can return it after the catch; it stays null when the
         * download throws.
         */
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {

            // Any download failure is logged and null is returned, which onPostExecute treats as a
            // communication failure.
            try {
                jsonobject = new JSONmethod().downloadUrl(params[0], Main.this);
            } catch (Exception e) {
                Log.d(Tag + "  Background Task", e.toString());
            }
            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                if (json != null) {

                    // A missing status key skips both the success and the failure handling, so no
                    // message appears and the progress bar is not hidden.
                    if (!json.isNull("l_communication_status")) {
                        if (json.get("l_communication_status").toString().equals("0")) {

                          if (!json.isNull("g_clicker_server_code_name")) {
                              String Code = json.getString("g_clicker_server_code_name");

                              // The server code name only chooses the "loginEncrypt" preference:
                              // "yes" for the one compared value, "no" for any other value or when
                              // the key is absent.
                              if (Code.equals("spongeclicker")) {
                                  prefs.putSharedPreference(Main.this, "loginEncrypt", "yes");
                              } else{
                                  prefs.putSharedPreference(Main.this, "loginEncrypt", "no");
                              }
                          } else{
                              prefs.putSharedPreference(Main.this, "loginEncrypt", "no");
                          }

                            /*
                             * Token security flag
							 */
                            if (!json.isNull("g_clicker_l_flag_token_secure")) {
                                ((LibtechGlobal) (getApplication())).Flag_Token_Secure = json.get("g_clicker_l_flag_token_secure").toString();
                            } else {
                                ((LibtechGlobal) (getApplication())).Flag_Token_Secure = "false";
                            }

                            // Keys read with json.get are required, since JSONObject.get throws
                            // when a key is absent and ends the handler in the catch. Optional
                            // keys are guarded with isNull and given explicit defaults.
                            strinfo_seat = json.get("g_clicker_l_flag_reading_seat").toString();
                            strinfo_media = json.get("g_clicker_l_flag_media_room").toString();
                            strinfo_study = json.get("g_clicker_l_flag_study_room").toString();
                            strinfo_locker = json.get("g_clicker_l_flag_locker_room").toString();
                            if(!json.isNull("g_clicker_l_flag_carrel")){
                            	strinfo_carrel = json.getString("g_clicker_l_flag_carrel");
                            }
                            else{
                            	strinfo_carrel = "false";
                            }
                            strinfo_id_card = json.get("g_clicker_l_flag_id_card").toString();

                            if (!json.isNull("g_clicker_l_flag_external_id_card")) {
                                strinfo_flag_id_card_external_app = json.getString("g_clicker_l_flag_external_id_card");

                            } else {
                                strinfo_flag_id_card_external_app = "false";
                            }
                            if (!json.isNull("g_clicker_l_id_card_external_android_app")) {
                                strinfo_id_card_external_app = json.getString("g_clicker_l_id_card_external_android_app");

                            } else {
                                strinfo_id_card_external_app = "false";
                            }

                            // The NFC flag, QR flag and QR title are read together and only when
                            // the NFC key is present; without it they keep their earlier values.
                            if (!json.isNull("g_clicker_l_flag_nfc")) {
                                strinfo_nfc = json.get("g_clicker_l_flag_nfc").toString();
                                strinfo_qr = json.get("g_clicker_l_flag_qr").toString();
                                strinfo_qrcode_title = json.get("g_clicker_l_constant_qr").toString();
                            }

                            if (!json.isNull("g_clicker_l_flag_beacon")) {
                                strinfo_beacon = json.get("g_clicker_l_flag_beacon").toString();
                                strinfo_beacon_title = json.getString("g_clicker_l_constant_beacon");
                            } else {
                                strinfo_beacon = "false";
                            }

                            // set String Value for All data.
                            strinfo_seat_title = json.get("g_clicker_l_constant_reading_seat").toString();
                            strinfo_media_title = json.get("g_clicker_l_constant_media_room").toString();
                            strinfo_study_title = json.get("g_clicker_l_constant_study_room").toString();
                            strinfo_locker_title = json.get("g_clicker_l_constant_locker_room").toString();
                            
                            if(!json.isNull("g_clicker_l_constant_carrel")){
                            	strinfo_carrel_title = json.get("g_clicker_l_constant_carrel").toString();
                            }
                            strinfo_myclicker_title = json.get("g_clicker_l_constant_my_clicker").toString();

                            if (!json.isNull("g_clicker_l_flag_external_library_app")) {
                                strinfo_flag_library_external_app = json.get("g_clicker_l_flag_external_library_app").toString();

                                if (!json.isNull("g_clicker_l_external_library_android_app")) {
                                    strinfo_library_external_app = json.getString("g_clicker_l_external_library_android_app");
                                } else {
                                    strinfo_library_external_app = "";
                                }
                            } else {
                                strinfo_flag_library_external_app = "false";
                                strinfo_library_external_app = "";
                            }

                            strinfo_id_card_title = json.get("g_clicker_l_constant_id_card").toString();

                            // These titles and the sign-in flag are fixed here rather than read
                            // from the response.
                            strinfo_app_signin_title = "App 등록관리";
                            strinfo_app_signin = "true"; // Fixed value

                            strinfo_push_title = "메시지";
                            strinfo_nfc_title = "NFC";

                            strinfo_libraryintrourl = json.get("g_clicker_l_library_url").toString();
                            
                            // WIFI Macaddress 반환 사용 여부
                            if(!json.isNull("g_clicker_l_flag_return_wifi_mac_address")) {
                                ((LibtechGlobal) (getApplication())).Return_Wifi_Mac_Address = json.getString("g_clicker_l_flag_return_wifi_mac_address");
                            }
                            else{
                                ((LibtechGlobal) (getApplication())).Return_Wifi_Mac_Address = "false";
                            }

                            // WI-FI 도착인증 메뉴
                            if (!json.isNull("g_clicker_l_flag_clicker_wifi_confirm")) {
                                // The Wi-Fi confirmation title changes only when its own key
                                // exists; without the flag key the menu flag defaults to "false".
                                strinfo_wifiMenu = json.get("g_clicker_l_flag_clicker_wifi_confirm").toString();
                                if (!json.isNull("g_clicker_l_constant_clicker_wifi_confirm")) {
                                    strinfo_wifiMenu_title = json.getString("g_clicker_l_constant_clicker_wifi_confirm");
                                }
                            } else {
                                strinfo_wifiMenu = "false";
                            }
                            
                            // Library alert message
                            if (!json.isNull("g_clicker_l_alert_message")) {

                                stralert = json.get("g_clicker_l_alert_message").toString();

                                // The alert shows only while the application-wide popup check is
                                // true and the message is non-empty; confirming clears the check,
                                // so later loads in the same process skip it.
                                Boolean isDialogCheck = ((LibtechGlobal) getApplicationContext()).getMainPopUpCheck();
                                String messageText = stralert;

                                if (!TextUtils.isEmpty(stralert) && isDialogCheck) {
                                    AppDialog.Builder builder = new AppDialog.Builder(Main.this);
                                    builder.setTitle(messageText).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((LibtechGlobal) getApplicationContext()).setMainPopUpCheck(false);
                                        }
                                    });
                                    ShowAlert = builder.create();
                                    ShowAlert.show();
                                }
                            }

                                // User message from the server, otherwise a random notice
                                if (!json.isNull("g_clicker_l_clicker_user_message")) {
                                    // A blank server message also falls back to a random entry of
                                    // R.array.array_notice; nextInt(length) picks an index from 0
                                    // to length minus one, so the array must not be empty.
                                    if (!LC.isNullOrWhiteSpace(json.getString("g_clicker_l_clicker_user_message"))) {
                                        strClickermessage = json.getString("g_clicker_l_clicker_user_message");
                                        txtRandom.setText(strClickermessage);
                                    } else {
                                        String[] strArray = getResources().getStringArray(R.array.array_notice);
                                        String strRandomNotice = strArray[new Random().nextInt(strArray.length)];
                                        txtRandom.setText(strRandomNotice);
                                    }

                                } else {
                                    String[] strArray = getResources().getStringArray(R.array.array_notice);
                                    String strRandomNotice = strArray[new Random().nextInt(strArray.length)];
                                    txtRandom.setText(strRandomNotice);
                                }

                            // All twenty slots are reset before the rebuild, so entries from a
                            // longer earlier menu cannot linger past the new end; the do-while
                            // form runs the body at least once.
                            int start = 0;

                            do {

                                MOBILE_OS_Boolean[start] = "false";
                                MOBILE_OS[start] = "false";
                                MOBILE_OS_BADGE[start] = "";
                                start++;

                            } while (start < MOBILE_OS_Boolean.length);

                            // Menu entries are fixed regardless of the server flags
                            strinfo_seat = "true";
                            // The forced values here replace what the response said for these
                            // entries. Locker, NFC, the personal page title and the ID card
                            // settings still follow the server.
                            strinfo_seat_title = "열람실";
                            strinfo_beacon = "true";
                            strinfo_beacon_title = "비콘 도착인증";
                            strinfo_wifiMenu = "true";
                            strinfo_wifiMenu_title = "Wifi 도착인증";
                            strinfo_study = "true";
                            strinfo_study_title = "세미나실";
                            strinfo_qr = "true";
                            strinfo_qrcode_title = "QR 도착인증";
                            strinfo_media = "true";
                            strinfo_media_title = "STAR Lounge";
                            strinfo_carrel = "true";
                            strinfo_carrel_title = "DVD 코너";
                            strinfo_app_signin = "true";

                            // Entries are appended in fixed order, each taking the next slot. With
                            // the forced flags, locker "false" and no NFC key, the grid gets seat,
                            // beacon, Wi-Fi, personal page, study, QR, media, carrel, sign-in,
                            // push and help in slots 0 to 10, leaving columnNum at 11.
                            columnNum = 0;

                            // 서비스 이용가능
							if (strinfo_seat.equals("true")) {
								// Seat always lands in slot 0 because it is the first entry
								// written after columnNum is reset.
								MOBILE_OS_Boolean[0] = "seat_true";
								MOBILE_OS[0] = strinfo_seat_title;
								// The badge depends on strSeatnumber from the seat-status task,
								// which runs independently; if that response has not been handled
								// yet, the badge stays empty until the next rebuild.
								if (!strSeatnumber.equals("")) {
									MOBILE_OS_BADGE[0] = "1";
								}
								columnNum++;
							}

							// 서비스 이용가능
							if (strinfo_beacon.equals("true")) {
								MOBILE_OS_Boolean[columnNum] = "beacon_true";
								MOBILE_OS[columnNum] = strinfo_beacon_title;
								columnNum++;
							}

							// WI-FI 도착인증
							if (strinfo_wifiMenu.equals("true")) {
								MOBILE_OS_Boolean[columnNum] = "wifi_true";
								MOBILE_OS[columnNum] = strinfo_wifiMenu_title;
								columnNum++;
							}

							// 서비스 이용가능
							MOBILE_OS[columnNum] = strinfo_myclicker_title;
							MOBILE_OS_Boolean[columnNum] = "myclicker_true";
							columnNum++;

							if (strinfo_study.equals("true")) {
								MOBILE_OS_Boolean[columnNum] = "study_true";
								MOBILE_OS[columnNum] = strinfo_study_title;
								columnNum++;
							}

							if (strinfo_qr.equals("true")) {
								MOBILE_OS_Boolean[columnNum] = "qrcode_true";
								MOBILE_OS[columnNum] = strinfo_qrcode_title;
								columnNum++;
							}

							if (strinfo_media.equals("true")) {
								MOBILE_OS_Boolean[columnNum] = "media_true";
								MOBILE_OS[columnNum] = strinfo_media_title;
								columnNum++;
							}

							if (strinfo_carrel.equals("true")) {
								MOBILE_OS_Boolean[columnNum] = "carrel_true";
								MOBILE_OS[columnNum] = strinfo_carrel_title;
								columnNum++;
							}

							if (strinfo_app_signin.equals("true")) {
								MOBILE_OS_Boolean[columnNum] = "app_singin_true";
								MOBILE_OS[columnNum] = strinfo_app_signin_title;
								columnNum++;
							}

							MOBILE_OS[columnNum] = strinfo_push_title;
							MOBILE_OS_Boolean[columnNum] = "push_true";
							columnNum++;

							if (strinfo_locker.equals("true")) {
								MOBILE_OS_Boolean[columnNum] = "locker_true";
								MOBILE_OS[columnNum] = strinfo_locker_title;
								columnNum++;
							}

							if (strinfo_nfc.equals("true")) {
								MOBILE_OS_Boolean[columnNum] = "nfc_true";
								MOBILE_OS[columnNum] = strinfo_nfc_title;
								columnNum++;
							}

							MOBILE_OS[columnNum] = "도움말";
							MOBILE_OS_Boolean[columnNum] = "faq_true";
							columnNum++;

							// Width fills the parent and height wraps content before the adapter
							// is set; resizeGridView later multiplies the measured height by the
							// row count.
							GridView gridview = (GridView) findViewById(R.id.bestIcon);
							gridview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							if (MOBILE_OS[0] != null) {

								// "enterRow" is reset to "empty" here and replaced by
								// resizeGridView only when there are more than four entries.
								prefs.putSharedPreference(Main.this, "enterRow", "empty");

								gridview.setAdapter(new ImageAdapter(Main.this, MOBILE_OS_Boolean, MOBILE_OS, MOBILE_OS_BADGE));
							}

							// Disable scrolling of the grid
							gridview.setOnTouchListener(new View.OnTouchListener() {

								public boolean onTouch(View v, MotionEvent event) {
									// Only move events are consumed, so the grid cannot scroll,
									// while taps, made of down and up events, still reach the item
									// click listener.
									return ((event.getAction() == MotionEvent.ACTION_MOVE) ? true : false);
								}
							});


							// Runs on the first layout after the rebuild; the gridViewResized flag
							// in this listener makes later layout passes do nothing, although the
							// listener stays registered. Each rebuild adds another listener with
							// its own flag.
							gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								boolean gridViewResized = false;
								
								public void onGlobalLayout() {
									if(!gridViewResized){
										gridViewResized = true;
										
										int setColumn = 4;
										// Four columns are assumed; the status passed is the tag
										// in slot 4, the first entry of the second row, for
										// example "study_true" in the eleven-entry layout.
										resizeGridView(gridview, columnNum, setColumn, MOBILE_OS_Boolean[setColumn]);
									}
								};

							});
                            
                            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The clicked cell is identified by the text of its
                                    // grid_item_title_gone view, compared with the tags written
                                    // into MOBILE_OS_Boolean; positions are not used, so the entry
                                    // order can change without touching this handler.
                                    TextView txt = (TextView) view.findViewById(R.id.grid_item_title_gone);

                                    String strTitle = txt.getText().toString();
                                    if (strTitle.equals("seat_true")) {
                                        // The seat room screen also receives the gate status and
                                        // the beacon flag from the latest responses.
                                        Intent intent = new Intent(Main.this, ClickerRooms.class);
                                        intent.putExtra("title", strinfo_seat_title);
                                        intent.putExtra("searchpoint", LC.ReadingRoomType);
                                        intent.putExtra("gateconfirm", gateconfirm_status);
                                        intent.putExtra("beaconYN", strinfo_beacon);
                                        startActivity(intent);

                                    } else if (strTitle.equals("media_true")) {
                                        Intent intent = new Intent(Main.this, ClickerWebView.class);
                                        intent.putExtra("searchpoint", LC.MediaRoomType);
                                        intent.putExtra("customtitle", strinfo_media_title);
                                        startActivity(intent);

                                    } else if (strTitle.equals("locker_true")) {
                                        Intent intent = new Intent(Main.this, ClickerWebView.class);
                                        intent.putExtra("searchpoint", LC.LockerRoomType);
                                        intent.putExtra("customtitle", strinfo_locker_title);
                                        startActivity(intent);
                                    } else if (strTitle.equals("study_true")) {
                                        Intent intent = new Intent(Main.this, ClickerWebView.class);
                                        intent.putExtra("searchpoint", LC.StudyRoomType);
                                        intent.putExtra("customtitle", strinfo_study_title);
                                        startActivity(intent);
                                    } else if (strTitle.equals("carrel_true")) {
                                        Intent intent = new Intent(Main.this, ClickerWebView.class);
                                        intent.putExtra("searchpoint", LC.DvdType);
                                        intent.putExtra("customtitle", strinfo_carrel_title);
                                        startActivity(intent);

                                    } else if (strTitle.equals("idcard_true")) {
                                        if (clickerUserID.equals("")) {
                                            LC.clickerToast(Main.this, getString(R.string.loginNotice));
                                            mSlidingMenu.toggleRightDrawer();
                                            settingFlag = false;
                                        } else {

                                            if ("true".equals(strinfo_flag_id_card_external_app)) {

                                                Intent intent = LC.CheckPackage(Main.this, strinfo_id_card_external_app, "모바일학생증");
                                                startActivity(intent);
                                            } else {
                                                if (nativeIDcard) {
                                                    Intent intent = new Intent(Main.this, NativeIDcard.class);
                                                    intent.putExtra("customtitle", strinfo_id_card_title);
                                                    intent.putExtra("idcardType", strIdcardType);
                                                    startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(Main.this, ClickerWebView.class);
                                                    intent.putExtra("searchpoint", LC.ReadingIdcardType);
                                                    intent.putExtra("customtitle", strinfo_id_card_title);
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    } else if (strTitle.equals("push_true")) {
                                        if (clickerUserID.equals("")) {
                                            LC.clickerToast(Main.this, getString(R.string.loginNotice));
                                            mSlidingMenu.toggleRightDrawer();
                                            settingFlag = false;
                                        } else {
                                            Intent intent = new Intent(Main.this, MyPushList.class);
                                            startActivity(intent);
                                        }

                                    } else if (strTitle.equals("myclicker_true")) {
                                        if (clickerUserID.equals("")) {
                                            LC.clickerToast(Main.this, getString(R.string.loginNotice));
                                            mSlidingMenu.toggleRightDrawer();
                                            settingFlag = false;
                                        } else {
                                            Intent intent = new Intent(Main.this, ClickerWebView.class);
                                            intent.putExtra("searchpoint", LC.MyClickerType);
                                            intent.putExtra("customtitle", strinfo_myclicker_title);
                                            startActivity(intent);
                                        }

                                    } else if (strTitle.equals("qrcode_true")) {

                                        // From M on, the camera permission goes through
                                        // permissionCheck first; older versions start ScanQR
                                        // directly.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            permissionCheck(Manifest.permission.CAMERA);
                                        } else {
                                            Intent intent = new Intent(Main.this, ScanQR.class);
                                            startActivity(intent);
                                        }
                                    } else if (strTitle.equals("beacon_true")) {

                                        if (clickerUserID.equals("")) {
                                            LC.clickerToast(Main.this, getString(R.string.loginNotice));
                                            mSlidingMenu.toggleRightDrawer();
                                            settingFlag = false;
                                        } else {

                                            // Beacon check needs JELLY_BEAN_MR2; with Bluetooth
                                            // off, confirming enables it and starts
                                            // TestBeaconBleCheck 1500 ms later, while declining
                                            // only closes the dialog.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                                if (adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || adapter.getState() == BluetoothAdapter.STATE_OFF) {
                                                    ShowAlert = new AppDialog.Builder(Main.this).setTitle(getString(R.string.checkBluetoothConn)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            adapter.enable();
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {

                                                                public void run() {
                                                                    Intent intent = new Intent(Main.this, TestBeaconBleCheck.class);
                                                                    intent.putExtra("gateconfirm", gateconfirm_status);
                                                                    intent.putExtra("title", strinfo_beacon_title);
                                                                    startActivity(intent);
                                                                }

                                                            }, 1500);
                                                        }
                                                    }).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ShowAlert.cancel();
                                                        }
                                                    }).create();
                                                    ShowAlert.show();
                                                } else {
                                                    Intent intent = new Intent(Main.this, TestBeaconBleCheck.class);
                                                    intent.putExtra("gateconfirm", gateconfirm_status);
                                                    intent.putExtra("title", strinfo_beacon_title);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                LC.clickerToast(Main.this, "이 기기는 안드로이드 4.3버전 이하이므로 이용하실 수 없습니다.");
                                            }
                                        }
                                    } else if (strTitle.equals("wifi_true")) {
                                    	
                                        // WIFI 도착인증 호출
                                        if (clickerUserID.equals("")) {
                                            LC.clickerToast(Main.this, getString(R.string.loginNotice));
                                            mSlidingMenu.toggleRightDrawer();
                                            settingFlag = false;
                                        } else {
                                        	
                                        	LocationManager LM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                        	// From O on, the Wi-Fi confirmation is refused with a
                                        	// long toast unless the GPS provider is enabled.
                                        	// Otherwise the text returned by DoWifiConfirmMenu for
                                        	// the current seat becomes the dialog title, and
                                        	// confirming refreshes seat status.
                                        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {	//오레오 버전은 gps 연결이 필요
                                                if (!LM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                                    // GPS 설정을 안 해놨을 경우 오류메세지 뿌려주기
                                                    LC.clickerLongToast(Main.this, getString(R.string.oreoVersionGpsNotice));
                                                    
                                                }
                                                else{
                                                	
                                                	ShowAlert = new AppDialog.Builder(Main.this).setTitle(LC.DoWifiConfirmMenu(Main.this, strClickerSeatID)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ShowAlert.cancel();
                                                            ReadMyInformation(); 
                                                        }
                                                    }).create();
                                                    ShowAlert.show();
                                                	
                                                }
                                            }
                                            else{
                                            	
                                            	ShowAlert = new AppDialog.Builder(Main.this).setTitle(LC.DoWifiConfirmMenu(Main.this, strClickerSeatID)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ShowAlert.cancel();
                                                        ReadMyInformation(); 
                                                    }
                                                }).create();

                                                ShowAlert.show();
                                            }
                                        }

                                        
                                    } else if (strTitle.equals("app_singin_true")) {
                                        // Is This device could use connect with my account
                                        if (clickerUserID.equals("")) {
                                            LC.clickerToast(Main.this, getString(R.string.loginNotice));
                                            mSlidingMenu.toggleRightDrawer();
                                            settingFlag = false;
                                            // Storing "true" lets onCreate open
                                            // AppRequestCancleManage once after the next login; a
                                            // logged-in tap resets it to "false".
                                            prefs.putSharedPreference(Main.this, "appSingMenuClick", "true");
                                        } else {
                                            Intent intent = new Intent(Main.this, AppRequestCancleManage.class);
                                            startActivity(intent);
                                            prefs.putSharedPreference(Main.this, "appSingMenuClick", "false");
                                        }
                                    } else if (strTitle.equals("faq_true")) {
                                        Intent intent = new Intent(Main.this, ClickerWebView.class);
                                        intent.putExtra("searchpoint", "ExternalUrl");
                                        intent.putExtra("ExternalUrl", "/clicker/clickerguidepage");
                                        intent.putExtra("title", getString(R.string.faq));
                                        startActivity(intent);
                                    }
                                }
                            });

                            // hide the progress bar
                            handler.sendEmptyMessage(0);

                        }
                        // 통신실패
                        else {
                            // Any status other than "0" counts as failure and produces the same
                            // message as a null result.
                            strLibraryUserInformationErrorMessage = "소속기관 URL에 문제가 발생되었습니다.";
                        }
                    }
                } else {
                    strLibraryUserInformationErrorMessage = "소속기관 URL에 문제가 발생되었습니다.";
                }

                // The error path hides the progress bar itself, because the success path's hide
                // was not reached.
                if (!strLibraryUserInformationErrorMessage.equals("")) {

                    handler.sendEmptyMessage(0);
                    LC.clickerToast(Main.this, strLibraryUserInformationErrorMessage);
                }
            } catch (JSONException e) {

                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }

    }

	/**
	 * Handles seat status: reads favorite and previous seat ids, extension and repeat-cancel flags
	 * and gate status, then interprets l_clicker_user_status_open to fill the seat fields and
	 * calls MainPageListMessg. A non-"0" status acts only when reLogin is set; a null result shows
	 * an error toast, a JSONException the network toast.
	 */
	private class ReadMyInformation_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... params) {

			try {
				jsonobject = new JSONmethod().downloadUrl(params[0], Main.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			try {
				if (json != null) {

					if (!json.isNull("l_communication_status")) {
						if (json.get("l_communication_status").toString().equals("0")) {
							// Favorite and previous seat ids are only overwritten when present, so
							// an id from an earlier response survives a later one that omits it.
							if(!json.isNull("g_clicker_l_flag_clicker_favorite")) {
								strinfo_favorite_before_seat = json.getString("g_clicker_l_flag_clicker_favorite");

								// 자주쓰는 좌석이 있을 경우
								if(!json.isNull("g_clicker_user_l_favorite_seat_id"))
								    strinfo_favorite_seat_id = json.getString("g_clicker_user_l_favorite_seat_id");

								// 이전 좌석이 있을 경우
								if(!json.isNull("g_clicker_user_l_before_seat_id"))
								    strinfo_before_seat_id = json.getString("g_clicker_user_l_before_seat_id");
							}
							else {
								strinfo_favorite_before_seat = "false";
							}
							// The extension button gets this Activity as listener only when shown;
							// when the key is absent its visibility is left as it was.
							if(!json.isNull("g_clicker_l_flag_clicker_button_extend")) {

								strinfo_extend_btn = json.getString("g_clicker_l_flag_clicker_button_extend");

								// 연장버튼 Unhide data
								TextView txtExtend = (TextView) findViewById(R.id.seatExtend);

								if(strinfo_extend_btn.equals("true")) {
									txtExtend.setVisibility(View.VISIBLE);
									txtExtend.setOnClickListener(Main.this);
								} else {
									txtExtend.setVisibility(View.GONE);
								}
							}
							else {
								strinfo_extend_btn = "false";
							}

							if(!json.isNull("g_clicker_l_flag_repeat_cancel_seat")) {

								strinfo_flag_repeat_cancel_seat = json.getString("g_clicker_l_flag_repeat_cancel_seat");

								if(!json.isNull("g_clicker_l_repeat_cancel_seat_message")) {
									strinfo_repeat_cancel_seat_msg = json.getString("g_clicker_l_repeat_cancel_seat_message");
								}
								else {
									strinfo_repeat_cancel_seat_msg = "";
								}
							}
							else {
								strinfo_flag_repeat_cancel_seat = "false";
								strinfo_repeat_cancel_seat_msg = "";
							}

							TextView verifyView = (TextView) findViewById(R.id.gatestatus1);
							TextView verifyText = (TextView) findViewById(R.id.confirmNoticeTxt);
							// A gate status of "1" shows the red requirement label; any other
							// value hides both labels. A missing key leaves gateconfirm_status and
							// both labels unchanged.
							if (!json.isNull("l_clicker_user_status_need_gateconfirm")) {
								gateconfirm_status = json.get("l_clicker_user_status_need_gateconfirm").toString();
								if (gateconfirm_status.equals("1")) {
									verifyView.setTextColor(Color.parseColor("#fd0000"));
									verifyView.setText("( 인증 필요 )");
									verifyView.setVisibility(View.VISIBLE);
								} else {
									verifyView.setVisibility(View.GONE);
									verifyText.setVisibility(View.GONE);
								}
							}

							// Open state "1" means a seat is held and fills room name, times and
							// number. "2", "3" and "4" only set the status text and keep the
							// previous seat id. Any other value sets the status text and clears
							// the seat id, which hides the seat layout.
							String strOpen = json.get("l_clicker_user_status_open").toString();

							if (strOpen.equals("1")) {

                                // JSONObject.get returns JSONObject.NULL for a JSON null, whose
                                // toString is "null", hence the string comparisons; a null room
                                // name falls back to the status text.
                                if (!json.get("l_clicker_user_status_seat_room_name").toString().equals("null")) {
                                    strRoomname = json.get("l_clicker_user_status_seat_room_name").toString();
                                } else {
                                    strRoomname = json.get("l_clicker_user_status").toString();
                                }
								
								String strSTime = json.get("l_clicker_user_status_seat_time_start").toString();
								String strETime = json.get("l_clicker_user_status_seat_time_stop").toString();

								// The ring is drawn only when a start time exists; the stop time
								// is assumed to be present whenever the start time is.
								if (!strSTime.equals("null")) {
									DrawCircleGraph(strSTime,strETime);
								}

								strClickerSeatID = json.get("l_clicker_user_status_seat_id").toString();

								if (!strSTime.equals("null")) {
									// Characters at indices 8 to 11 supply hour and minute: a
									// value whose ninth to twelfth characters are "0930" yields
									// "09:30", and strSeattime becomes start, "~", stop.
									String hour = strSTime.substring(8, 10);
									String minute = strSTime.substring(10, 12);

									String mhour = strETime.substring(8, 10);
									String mminute = strETime.substring(10, 12);

									strSeatnumbertitle = "좌석 : ";
									strSeattimetitle = "배정시간 :";
									strSeatnumber = json.get("l_clicker_user_status_seat_number").toString();
									strSeattime = hour + ":" + minute + "~" + mhour + ":" + mminute;
								}

							} else if (strOpen.equals("2")) {

								String clickerState = json.get("l_clicker_user_status").toString();
								strRoomname = clickerState;

							} else if (strOpen.equals("3")) {

								String clickerState = json.get("l_clicker_user_status").toString();
								strRoomname = clickerState;

							} else if (strOpen.equals("4")) {

								String clickerState = json.get("l_clicker_user_status").toString();
								strRoomname = clickerState;

							} else
							{
								String clickeruserstatus = json.get("l_clicker_user_status").toString();
								strRoomname = clickeruserstatus;
								strClickerSeatID = "";
							}

							// The seat count decides the panel: "0" shows the notice and
							// saved-seat shortcuts, any other value the seat details.
							strSeatRoomCount = json.get("g_clicker_user_clicker_count").toString();

							MainPageListMessg();
						}
						// reLogin
						else {

							// The dialog clears the stored login, resets the form and toggles the
							// drawer so the user can log in again.
							if (reLogin) {
								reLogin = false;

								AppDialog.Builder builder = new AppDialog.Builder(Main.this);
								builder.setTitle(getString(R.string.noUser)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										loginDB.DeleteLoginData();
										LC.LocalFileSave(Main.this, "", "", "", "", "", "", "", "", "", "", "");
										SetLoginForm();

										mSlidingMenu.toggleRightDrawer();
										settingFlag = false;
									}
								});
								ShowAlert = builder.create();
								ShowAlert.show();
							}
						}
					}
				}
				// 통신실패
				else {
					strMyInformationErrorMessage = "소속기관 URL에 문제가 발생되었습니다.";
				}

				if (!strMyInformationErrorMessage.equals("")) {

					LC.clickerToast(Main.this, strMyInformationErrorMessage);
				}
			}

			catch (JSONException e) {
				LC.clickerToast(Main.this, getString(R.string.checkNetworkConn));
			}

		}

		/**
		 * Applies the seat fields to the home screen. A seat id of "" or "null" hides the seat
		 * layout; otherwise the cancel and extend buttons get this Activity as listener. The seat
		 * count then selects between notice plus saved-seat shortcuts and the filled seat details.
		 */
		private void MainPageListMessg() {

			if (strClickerSeatID.equals("null") || strClickerSeatID.equals("")) {

				linearlayoutseat.setVisibility(View.GONE);
			} else {
				linearlayoutimageview.setVisibility(View.VISIBLE); // 좌석이 있을경우 버튼 두개

				/*
				 * 좌석에 대한 정보 보여주기
				 */
				TextView btnCancel = (TextView) findViewById(R.id.imgviewseat3);
				btnCancel.setText("배정취소");

				TextView btnExtend = (TextView) findViewById(R.id.imgviewseat4);

				btnCancel.setOnClickListener(Main.this);
				btnExtend.setOnClickListener(Main.this);
			}

			LinearLayout PreSeatView =(LinearLayout)findViewById(R.id.seatHistoryView);
			
			if (strSeatRoomCount.equals("0")) {

				clickerNoticeLayout.setVisibility(View.VISIBLE);

				TextView txtRight = (TextView) findViewById(R.id.favoriteBtn);
				TextView txtLeft = (TextView) findViewById(R.id.beforeBtn);

				if (strinfo_favorite_before_seat.equals("true")) {
					// The shortcut row appears only when the favorite feature is "true" and at
					// least one id is known; with the feature on but both ids empty, its
					// visibility is not changed here.
					if (!strinfo_favorite_seat_id.equals("") || !strinfo_before_seat_id.equals("")) {
						PreSeatView.setVisibility(View.VISIBLE);

						if (!strinfo_favorite_seat_id.equals("")) {
							txtRight.setVisibility(View.VISIBLE);
							txtRight.setOnClickListener(Main.this);
						} else {
							txtRight.setVisibility(View.GONE);
						}

						if (!strinfo_before_seat_id.equals("")) {
							txtLeft.setVisibility(View.VISIBLE);
							txtLeft.setOnClickListener(Main.this);
						} else {
							txtLeft.setVisibility(View.GONE);
						}
					}

				} else {
					PreSeatView.setVisibility(View.GONE);
				}

			} else {
				clickerNoticeLayout.setVisibility(View.GONE);
				PreSeatView.setVisibility(View.GONE);
				linearlayoutseat.setVisibility(View.VISIBLE);

				txtseatnumber.setText(strSeatnumber);
				txtseattime.setText(strSeattime);
				txtseatname.setText(strRoomname);

				txtseatnumbertitle.setText(strSeatnumbertitle);
				txtseattimetitle.setText(strSeattimetitle);

			}

		}

	}

	// DoSeatExtend Progress
	private class DoSeatExtend_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject = null;

		/**
		 * Same download pattern as the other tasks: failures are logged and yield null, which
		 * onPostExecute reports with the retry toast.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {

			try {
				jsonobject = new JSONmethod().downloadUrl(params[0], Main.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		/**
		 * Shows the extension result in a dialog: "0" gives a fixed success text, any other status
		 * the server message with both br forms turned into newlines and closing span tags
		 * removed; other markup stays. A null result or any exception shows the retry toast, and a
		 * missing status key shows nothing.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {

			try {

				if (json != null) {

					if (!json.isNull("l_communication_status")) {

						String alertMsg = "";
						if (json.get("l_communication_status").toString().equals("0")) {
							alertMsg = "연장되었습니다.";
						} else {
							alertMsg = json.getString("l_communication_message");
							alertMsg = alertMsg.replace("<br />", "\n");
							alertMsg = alertMsg.replace("<br/>", "\n");
							alertMsg = alertMsg.replace("</span>", "");
						}

						AppDialog.Builder builder = new AppDialog.Builder(Main.this);
						builder.setTitle(alertMsg).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ShowAlert.cancel();
							}
						});
						ShowAlert = builder.create();
						ShowAlert.show();
					}
				}
				// 통신실패
				else {
					LC.clickerToast(Main.this, getString(R.string.tryAgain));
				}
			} catch (Exception e) {
				LC.clickerToast(Main.this, getString(R.string.tryAgain));
			}
		}
	}

	// ReadingCancel
	private class ReadingCancel_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... params) {

			try {
				jsonobject = new JSONmethod().downloadUrl(params[0], Main.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		/**
		 * Only a "0" status is acted on: the configuration is reloaded through
		 * LibraryClickerInfoRead and a success toast shown. Other statuses and a null result
		 * produce no message.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {

			try {
				if (json != null) {
					if (!json.isNull("l_communication_status")) {
						if (json.get("l_communication_status").toString().equals("0")) {
							// Release Success
							LibraryClickerInfoRead();
							LC.clickerToast(Main.this, getString(R.string.seatCancleOK));
						}
					}
				}
			}

			catch (JSONException e) {
				LC.clickerToast(Main.this, getString(R.string.checkNetworkConn));
			}

		}

	}

	/**
	 * Resets the UI to guest state after logout. Credentials are reloaded from loginDB, which
	 * callers have just emptied, so later guest checks follow what the cleared store returns.
	 * "msgDialog" is set to "hidden" before the checkbox is unchecked, so a checked box fires the
	 * listener down the PushService(false) path instead of PushCheck.
	 */
	private void SetLoginForm() {
        clickerUserID = loginDB.SelectLoginData("l_user_id");
        clickerUserPW = loginDB.SelectLoginData("l_user_pw");

		((LibtechGlobal)(getApplication())).AppSingInCheck = false;
		
		((LinearLayout)findViewById(R.id.seatHistoryView)).setVisibility(View.GONE);
		
		logoutBtn.setVisibility(View.GONE);
		UserIdInfo.setText("Guest");
		loginText.setText(R.string.loginNotice);
		loginLayout.setVisibility(View.VISIBLE);

		clickerNoticeLayout.setVisibility(View.VISIBLE);
		linearlayoutseat.setVisibility(View.GONE);

		prefs.putSharedPreference(this, "msgDialog", "hidden");
		pushcheckbox.setChecked(false);
		pushcheckbox.setEnabled(false);
		pushMenu.setVisibility(View.GONE);

		((TextView) findViewById(R.id.gatestatus1)).setVisibility(View.GONE);
	}

	/**
	 * Shows the progress bar and checks the network on a worker thread. Without a network, a
	 * dialog posted to the UI thread finishes the Activity on confirm; with one,
	 * ReadLibraryUserInformation is called from the worker thread and starts the configuration
	 * AsyncTask.
	 */
	private void LibraryClickerInfoRead() {

		// Progress
		mainProgressBar = (ProgressBar) findViewById(R.id.mainSetProgressBar);
		mainProgressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 서버로부터 도서관 정보를 불러옵니다.
				Boolean checkNetwork = LC.GetNetworkInfo(Main.this);
				if (checkNetwork == false) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					AppDialog.Builder builder = new AppDialog.Builder(Main.this);
					builder.setTitle(getString(R.string.checkNetworkConn)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					ShowAlert = builder.create();
					ShowAlert.show();
						}
					});
				} else {
					ReadLibraryUserInformation();
				}
			}
		}).start();
	}

	// Library notice list
	private void GetNoticeData() {
		// Downloads and parses the notice feed synchronously on the calling thread, relying on the
		// StrictMode policy from onCreate. Each item adds a single-line TextView with its title to
		// the ViewFlipper, and a tap opens its link in the web view. An item without title or
		// link_url text throws; the trace is printed, items already added stay, and the flipper's
		// visibility is unchanged.
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.viewflipper);

		try {

			URL url = new URL("https://lib.university.example/openapi/notice?verb=list&bbs_id=101&cp=5");

			// iterate inner nodes or get node value
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream noticeStream = url.openStream();
			Document doc;
			try {
				doc = db.parse(new InputSource(noticeStream));
			} finally {
				noticeStream.close();
			}
			doc.getDocumentElement().normalize();

			NodeList nlist = doc.getElementsByTagName("item");

			if (nlist.getLength() > 0) {

				for (int i = 0; i < nlist.getLength(); ++i) {
					Element element = (Element) nlist.item(i);

					// inner Node
					NodeList sub1 = element.getElementsByTagName("title");
					Node subnode1 = sub1.item(0);
					// Only the first title element and its first child node are used, and that
					// node's value is taken as the title text.
					Node child1 = subnode1.getChildNodes().item(0);
					String title = child1.getNodeValue();

					NodeList sub2 = element.getElementsByTagName("link_url");
					Node subnode2 = sub2.item(0);
					Node child2 = subnode2.getChildNodes().item(0);
					String linkUrl = child2.getNodeValue();

					TextView txt = new TextView(this);
					txt.setText(title);
					txt.setSingleLine();
					vf.addView(txt);

					txt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Intent intent = new Intent(Main.this, ClickerWebView.class);
							intent.putExtra("searchpoint", "ExternalUrl");
							intent.putExtra("title", getString(R.string.notice));

							if (clickerUserID.equals("")) {
								// The replace removes the fixed host prefix wherever it occurs, so
								// only the path is passed as actionUrl; a link on any other host
								// is passed whole.
								intent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=" + linkUrl.replace("http://lib.university.example", ""));
							} else {
								intent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=" + linkUrl.replace("http://lib.university.example", "") + "&strUserid=" + clickerUserID
										+ "&strUserPass=" + LCCommon.TxtEncodeer(LC.GetUserRead(Main.this, "userpassword")));
							}

							startActivity(intent);
						}
					});

				}
				vf.setVisibility(View.VISIBLE);
			} else {
				vf.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces four placeholders in GLOBAL_STRING_USER_HOST with values passed through
	 * GetSpongeEncryptString; user id, password and the GetUsimRead value are also URL-encoded
	 * with TxtEncodeer, while the encrypted platform string "android" is not.
	 */
	private void UserClickerUidCheck() {

		String strUrl = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST;
		strUrl = strUrl.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
		strUrl = strUrl.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
		strUrl = strUrl.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this))));
		strUrl = strUrl.replace("%@4", LC.GetSpongeEncryptString("android"));

		new UserClickerUidCheck_AsyncTask().execute(strUrl);
	}

	/*
	 * 앱 등록 여부 확인
	 */
	private class UserClickerUidCheck_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... params) {

			try {
				jsonobject = new JSONmethod().downloadUrl(params[0], Main.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		/**
		 * Both result keys are required. Success "1" with an empty phone uid sets AppSingInCheck
		 * and offers registration, whose confirm re-encrypts the same values and calls
		 * IDcardRequest, toasting only when it returns true. Every other combination sets
		 * AppSingInCheck true without a dialog.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {

			try {
				if (json != null) {
					String successValue = json.get("libtechAccountSuccess").toString();
					String strphoneuid = json.get("libtechAccountPhoneUid").toString();
					if (successValue.equals("1") && strphoneuid.equals("")) {
                        ((LibtechGlobal) (getApplication())).AppSingInCheck = true;

                        AppDialog.Builder builder = new AppDialog.Builder(Main.this);
                        builder.setTitle(getString(R.string.requestRegisterApp)).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String clickerEnID = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID));
                                String clickerEnPW = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW));
                                String strPhoneUID = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(Main.this)));

                                RequestIDcard requestIdcard = new RequestIDcard();
                                if (requestIdcard.IDcardRequest(Main.this, clickerEnID, clickerEnPW, strPhoneUID, "android")) {
                                    LC.clickerToast(Main.this, getString(R.string.registerSuccess));
                                }
                            }
                        }).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ShowAlert.cancel();
                            }
                        });
                        ShowAlert = builder.create();
                        ShowAlert.show();
                    } else {
                        ((LibtechGlobal) (getApplication())).AppSingInCheck = true;
                    }
				}
			}

			catch (JSONException e) {
				Log.e(Tag, e.toString());
			}

		}

	}

	/*
	 * Resize GridView height to fit the number of rows
	 * */
	private void resizeGridView(GridView gridView, int childCount, int colCount, String strLastRowStatus){
	    // Sets the grid height to its current height times the row count, rows being
	    // ceil(childCount / colCount). Eleven entries in four columns give 2.75, rounded up to 3,
	    // so a grid measured 200 px high becomes 600 px. With more than four entries the given tag
	    // is stored as "enterRow".
	    if(childCount > 4) {
	    	prefs.putSharedPreference(Main.this, "enterRow", strLastRowStatus);
	    }
	    
	    int gridViewHeightPx = gridView.getHeight(); 
		// Float division keeps the fraction; integer division would give 2 for 11 / 4 and drop the
		// partly filled last row.
		float calculatedViewHeight = childCount/(float)colCount; //gridCount
		int calculatedViewHeightCeil = (int) Math.ceil(calculatedViewHeight);

	    ViewGroup.LayoutParams gvLayoutParams;
	    gvLayoutParams =gridView.getLayoutParams();
	    gvLayoutParams.height = gridViewHeightPx * calculatedViewHeightCeil;
	    gridView.setLayoutParams(gvLayoutParams);
	    
	}
	
	// Circle For spare Time
	private void DrawCircleGraph (String strStart, String strStop) {
		
		// Hour "24" at indices 8 and 9 is rewritten to "00", keeping the first eight characters
		// and indices 10 to 13, so both strings need at least fourteen characters.
		if(strStart.substring(8,10).equals("24")) {
			strStart = strStart.substring(0,8) +"00"+ strStart.substring(10,14);
		}
		if(strStop.substring(8,10).equals("24")) {
			strStop = strStop.substring(0,8) +"00"+ strStop.substring(10,14);
		}
		
		Calendar calStart = LC.CalendarFromString(strStart);
		Calendar calEnd = LC.CalendarFromString(strStop);
		Calendar now = Calendar.getInstance();
		
		// The millisecond difference is divided as long integers, so seconds and minutes are
		// truncated before Math.round sees them; 119.9 minutes becomes 119. Remaining is negative
		// once the stop time has passed, and the label shows that value as is.
		int totalMinutes = Math.round(((calEnd.getTimeInMillis() - calStart.getTimeInMillis())/1000)/60); // 전체배정시간 ( 분 )
		int remainMinutes = Math.round(((calEnd.getTimeInMillis() - now.getTimeInMillis())/1000)/60); // 남은 시간 ( 분 )

		// Cal format.
		Float calSpace = Float.valueOf((float) totalMinutes);
		Float remainSpace = Float.valueOf((float) remainMinutes);

	    // 1) image-view Call.
	    ImageView myImg = (ImageView) findViewById(R.id.outlineImageView); 
	    ImageView ivGraph = (ImageView) findViewById(R.id.graphImageview);
	    ImageView ivGard = (ImageView) findViewById(R.id.backgroundImageView);
	    ImageView ivInline = (ImageView) findViewById(R.id.inlineImageview);
	   
	    // 2) Create Bitmap Object ( Graph / Gard / Out / In )
	    Bitmap bitmap = Bitmap.createBitmap(dpToPx(this, 100), dpToPx(this, 100), Bitmap.Config.ARGB_8888);
	    Bitmap bitmap_gard = Bitmap.createBitmap(dpToPx(this, 100), dpToPx(this, 100), Bitmap.Config.ARGB_8888);
	    Bitmap bitmap_out = Bitmap.createBitmap(dpToPx(this, 100), dpToPx(this, 100), Bitmap.Config.ARGB_8888);
	    Bitmap bitmap_in = Bitmap.createBitmap(dpToPx(this, 100), dpToPx(this, 100), Bitmap.Config.ARGB_8888);
	   
	    // 3) Create Canvas ( Canvas -> (Bitmap)Object )
	    Canvas mainGraph = new Canvas(bitmap);    // Graph
	    Canvas mainGard = new Canvas(bitmap_gard);  //  Gard
	    Canvas drawOut = new Canvas(bitmap_out); 	// out
	    Canvas drawIn = new Canvas(bitmap_in); 		// in

		// 1. Set the % of graph to Draw.
	    float fixDrawing = (remainSpace/calSpace)*10; //Change Float Format
	    // Remaining over total, times ten, is rounded to one decimal here. String.format uses the
	    // default locale, which may write a decimal comma, so the comma is replaced with a point
	    // before Float.parseFloat reads it back.
	    fixDrawing = Float.parseFloat(String.format("%.1f", fixDrawing).replace(",", "."));  // Float format.
	    
	    // graph setter
	    float result = fixDrawing*36;
	    // Each tenth of the ratio removes 36 degrees from the full circle: 30 of 120 minutes gives
	    // 0.25 × 10 = 2.5, × 36 = 90, so the arc sweeps 270 degrees. Math.abs makes an overdue
	    // negative value remove degrees as well.
	    result = Math.abs(result);
	    
	    // Canvas attr
	    Paint paintOut = new Paint();        
	    paintOut.setAntiAlias(true); 
	    paintOut.setStyle(Paint.Style.STROKE); 
	    paintOut.setStrokeWidth(fDpToPx(this, (float) 1.0));
	    // setColor replaces the alpha set just before, and Color.rgb is opaque, so every stroke is
	    // drawn fully opaque.
	    paintOut.setAlpha(0);
	    paintOut.setColor(Color.rgb(0x96,0x3c,0xba));  // 150 60 186 =====> Purple
	    
	    Paint paintGard = new Paint();        
	    paintGard.setAntiAlias(true); 
	    paintGard.setStyle(Paint.Style.STROKE); 
	    paintGard.setStrokeWidth(fDpToPx(this, (float) 11.0));
	    paintGard.setAlpha(0);
	    paintGard.setColor(Color.rgb(0xfd,0xcd,0x02));	//  253 205 2 =====> Yellow
	    
	    Paint paintGraph = new Paint();        
	    paintGraph.setAntiAlias(true); 
	    paintGraph.setStyle(Paint.Style.STROKE); 
	    paintGraph.setStrokeWidth(fDpToPx(this, (float) 11.0));
	    paintGraph.setAlpha(0);
	    paintGraph.setColor(Color.rgb(0xfe,0xfc,0xf4)); // 254 252 244 =======> White
	    
	    Paint paintIn = new Paint();        
	    paintIn.setAntiAlias(true); 
	    paintIn.setStyle(Paint.Style.STROKE); 
	    paintIn.setStrokeWidth(fDpToPx(this, (float) 1.0));
	    paintIn.setAlpha(0);
	    paintIn.setColor(Color.rgb(0x96,0x3c,0xba));
	    
	    // 1) add graph Plan ( left, top, right, bottom )
	    RectF mGraph = new RectF(dpToPx(this, 18), dpToPx(this, 10), dpToPx(this, 84), dpToPx(this,75) );
	    // Graph and background share one rectangle; the outer outline sits 6 dp outside it on
	    // every side and the inner outline 5 to 6 dp inside.
	    RectF mGard = new RectF(dpToPx(this, 18), dpToPx(this, 10), dpToPx(this, 84), dpToPx(this,75) );
	    
	    // 2)  out / in
	    RectF mStroke = new RectF(dpToPx(this, 12), dpToPx(this, 4), dpToPx(this, 90), dpToPx(this,81) );	// out
	    RectF mStroke_ = new RectF(dpToPx(this, 24), dpToPx(this, 16), dpToPx(this, 78), dpToPx(this, 70));	// in
	    
	    
	    // 1) 변화되는 그래프
	    mainGraph.drawArc(mGraph, -90.0F, 360.0F-result, false, paintGraph);
	    // 2) 그래프의 배경
        mainGard.drawArc(mGard, -90.0F, 360.0F, false, paintGard );
        // 3) 그래프 테두리
        drawOut.drawArc(mStroke, -90.0F, 360.0F, false, paintOut);  // 테두리
        drawIn.drawArc(mStroke_, -90.0F, 360.0F, false, paintIn);	// 테두리
        
	    // Applying the Canvas Object to each ImageView
	    ivGraph.setImageBitmap(bitmap); // 이미지뷰에 비트맵 삽입
	    ivGard.setImageBitmap(bitmap_gard); // 이미지뷰에 비트맵 삽입
	    myImg.setImageBitmap(bitmap_out); // 이미지뷰에 비트맵 삽입
	    ivInline.setImageBitmap(bitmap_in); // 이미지뷰에 비트맵 삽입
	    
	    // number
	    TextView remainTxt = (TextView) findViewById(R.id.spareTime);
	    remainTxt.setText(remainMinutes+"분\n"+"남음");
	}

	// dp <-> px 변환
	public static int dpToPx(Context context, int dp) {
		// Converts dp to pixels with the screen's horizontal physical dpi over the 160 dpi
		// baseline rather than the density bucket; 100 dp at an xdpi of 320 gives 200 px.
		return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	/**
	 * Same conversion as dpToPx, also rounded to a whole pixel and returned as a float for stroke
	 * widths.
	 */
	public static float fDpToPx(Context context, float dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

	// Hides the progress bar once the library information is loaded
	Handler handler = new Handler() {
		// Any message hides the bar; both senders are in the configuration task, which only exists
		// after LibraryClickerInfoRead has assigned mainProgressBar.
		public void handleMessage(Message msg) {
			mainProgressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Only the keyboard search action starts a search, building the same URL as the search button;
	 * returning false for every action leaves the default editor handling in place.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			String strFindText = ((EditText) findViewById(R.id.findTxt)).getText().toString().trim();
			Intent libraryUrlintent = new Intent(Main.this, ClickerWebView.class);
			libraryUrlintent.putExtra("searchpoint", "ExternalUrl");
			libraryUrlintent.putExtra("title", getString(R.string.searchTitle));
			if (clickerUserID.equals("")) {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=search&q=" + LCCommon.TxtEncodeer(strFindText));
			} else {
				libraryUrlintent.putExtra("ExternalUrl", "/clicker/sunmoonActionUrl?actionUrl=search&q=" + LCCommon.TxtEncodeer(strFindText) + "&strUserid=" + clickerUserID + "&strUserPass="
						+ LCCommon.TxtEncodeer(LC.GetUserRead(this, "userpassword")));
			}
			Main.this.startActivity(libraryUrlintent);
			return false;
		}

		return false;
	}
	
	/**
	 * Back key: if code last toggled the drawer, it is toggled again and settingFlag restored.
	 * Otherwise the first press shows a toast and arms a two-second window, and a second press
	 * inside it moves the task back, calls Exit and then reaches super.onKeyDown. Presses at 0 s
	 * and 1.5 s exit; presses at 0 s and 2.5 s show the toast twice.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        		
			if (settingFlag == false) {
				mSlidingMenu.toggleRightDrawer();
				settingFlag = true;
			} else {
				if (!mFlag) {
					LC.clickerToast(Main.this, getString(R.string.goBack));
					mFlag = true;
					backHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					moveTaskToBack(true);
					LC.Exit();
					break;
				}
			}
        	return false;
        default:
            break;
        }
            
        return super.onKeyDown(keyCode, event);
    }
	
	/*
	 * Bluetooth Check
	 */
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Called only from M on, where checkSelfPermission and requestPermissions exist. A denied
	 * permission is requested with code 1000, answered in onRequestPermissionsResult; an already
	 * granted one starts ScanQR at once.
	 */
	public void permissionCheck(String permission){

		if(checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED){
			requestPermissions(new String[]{permission}, 1000);
		} else {
			// 이미 권한을 획득한 경우, 원래 동작하고자 한 것을 진행

			Intent intent = new Intent(Main.this, ScanQR.class);
			startActivity(intent);
		}
	}

	/**
	 * Code 1000 is the camera request from permissionCheck. A grant starts ClickerQrRead, while a
	 * denial or an empty result array, as for a cancelled request, shows the long permission
	 * notice.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch(requestCode){
			case 1000:{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 권한을 획득한 경우, 원래 동작하고자 했던 것을 진행
					Intent intent = new Intent(Main.this, ClickerQrRead.class);
					startActivity(intent);
				} else {
					// 권한을 획득하지 못한 경우에, 동작을 멈추거나 기능이 제한된다는 안내 문구를 출력
					LC.clickerLongToast(Main.this, getString(R.string.permissionCamera));
				}
				return;
			}
		}
	}

}
