/*
 * Shows a member's digital ID card. It resolves credentials from local storage or from a launching
 * link, then asks the server for card data using those credentials and the phone's USIM value. It
 * fills in name, ID, department, profile photo and either a QR code or a CODE_39 barcode. Network
 * work runs in AsyncTask subclasses whose onPostExecute updates the views on the UI thread, and
 * the image downloads share bitmapArray and the bitmapFlag switch. For every type except type6, a
 * Handler re-fetches the QR code every five minutes until the screen is left.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeIDcard extends Activity implements View.OnClickListener{
	
	LCCommon LC = new LCCommon();
	SharedPreference prefs = new SharedPreference();
	
	AppDialog ShowAlert;
	private Handler mHandler = new Handler();
	DigitalClock clock;
	LinearLayout allLayout;

	RelativeLayout titleLayout;
	TextView title, topTitle;
	
	TextView idcardName,idcardID, idcardDepartment;
	ImageView profileImg, qrImg;
	/**
	 * Downloaded bitmaps are appended in the order their downloads finish; only used while
	 * bitmapFlag is 0, where index 0 and index 1 feed the image views.
	 */
	ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
	LoginDBAdapter loginDB;

	TextView warningTxt;
	
	Button cancleBtn, homeBtn, refreshBtn;
	
	/**
	 * Set from the server reply: the QR payload for QR types, or the upper-cased user id for
	 * type6; also read by the zoom click.
	 */
	String QRId = "";
	/**
	 * Card layout key; "type6" switches from a downloaded QR image to a locally drawn CODE_39
	 * barcode and disables periodic refresh.
	 */
	String idcardTYPE = "type1";
	String idcardTitle = "스마트 열람증";
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
	
	String idCardTxt = "";

	String clickerUserID = "";
	String clickerUserPW = "";
	
	/**
	 * True when launched with credentials in extras or a data URI; decides whether the home button
	 * opens Main or just finishes.
	 */
	Boolean schemeCall = false;
	
	/**
	 * 0 while the first load fills bitmapArray; set to 1 by a QR refresh so later downloads only
	 * replace the QR image.
	 */
	int bitmapFlag = 0;
	File imgFile = null;
	
	SharedPreference share = new SharedPreference();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginDB = new LoginDBAdapter(this);
		
		// Stored login is tried first; empty or null values fall back to the values read through
		// LC.GetUserRead.
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		
		if(clickerUserID == null || clickerUserID.equals("")){
			clickerUserID = LC.GetUserRead(NativeIDcard.this, "userid");
		}
		
		if(clickerUserPW == null || clickerUserPW.equals("")){
			clickerUserPW = LC.GetUserRead(NativeIDcard.this, "userpassword");
		}
		

		Bundle bundle = getIntent().getExtras();
		Uri uri = getIntent().getData();
		
		// These locals hold the caller's credentials for the login check below; the QRId field is
		// filled later from the server reply.
		String QRId = "";
		String QRPw = "";
		String gubun = "";
		
		// Extras without idcardType mark an external call carrying id, pw, gubun and optional type
		// and title; missing keys become empty strings.
		if(bundle != null && bundle.getString("idcardType") == null) // 앱 화면에서 열 때는 idcardType 이 함께 온다
		{
			schemeCall = true;
			QRId = bundle.getString("id") != null ? bundle.getString("id") : "";
			QRPw = bundle.getString("pw") != null ? bundle.getString("pw") : "";
			gubun = bundle.getString("gubun") != null ? bundle.getString("gubun") : "";
			if(bundle.getString("type") != null)
			{
				idcardTYPE = bundle.getString("type");
			}
			
			if(bundle.getString("title") != null)
			{
				idcardTitle = bundle.getString("title");
			}
			   
		}
		else if(uri != null)
		{
			schemeCall = true;
			QRId = uri.getQueryParameter("id") != null ? uri.getQueryParameter("id") : "";
			QRPw = uri.getQueryParameter("pw") != null ? uri.getQueryParameter("pw") : "";
			gubun = uri.getQueryParameter("gubun") != null ? uri.getQueryParameter("gubun") : "";
			
			if(uri.getQueryParameter("type") != null)
			{
				idcardTYPE = uri.getQueryParameter("type");
			}
			if(uri.getQueryParameter("title") != null)
			{
				idcardTitle = uri.getQueryParameter("title");
			}
		}
		
		if(schemeCall == true)
		{
			// A caller identifying a different user replaces the stored login, but only when both
			// id and pw are non-empty; otherwise the stored user stays.
			if(!clickerUserID.equals(QRId))
			{
				Login loginStart = new Login();
				
				if(QRId.equals("") == false && QRPw.equals("") == false)
				{
					loginDB.DeleteLoginData();
					loginStart.UserLogin(NativeIDcard.this, QRId.trim(), QRPw.trim(), gubun, "pushno", "true");
					clickerUserID = QRId;
					clickerUserPW = QRPw;
					
				}
			}
		}
		
		//인텐트로 전달된 열람증 타입과 제목이 있으면 적용합니다.
		Intent callIntent = getIntent();
		
		// Explicit idcardType and customtitle extras win over the values above; the refresh button
		// relies on this to keep type and title across a restart.
		if(callIntent != null)
		{
			if(callIntent.getStringExtra("idcardType") != null)
			{
				idcardTYPE = callIntent.getStringExtra("idcardType");
			}
			
			if(callIntent.getStringExtra("customtitle") != null)
			{
				idcardTitle = callIntent.getStringExtra("customtitle");
			}
		}
		
		setContentView(R.layout.native_idcard_1);

		// Registers this activity in the shared list that LC also references, so it can be reached
		// with the app's other open activities.
		Main.actList.add(NativeIDcard.this);
		LC.actLists = Main.actList;

		WindowManager.LayoutParams lpp = getWindow().getAttributes();
		// Full brightness, applied for as long as this window is shown.
		lpp.screenBrightness = 1.0F;
		getWindow().setAttributes(lpp);

		allLayout = (LinearLayout)findViewById(R.id.allLayout);
		// The card stays hidden until the server confirms the user and a registered phone.
		allLayout.setVisibility(View.GONE);

		clock = (DigitalClock)findViewById(R.id.digitalClock);

		idcardName 	= (TextView)findViewById(R.id.idcard_name);
		idcardID 	= (TextView)findViewById(R.id.idcard_ID);
		idcardDepartment  	= (TextView)findViewById(R.id.idcard_department);
		profileImg	= (ImageView)findViewById(R.id.profileImg);
		qrImg		= (ImageView)findViewById(R.id.profileQRImg);

		profileImg.setOnClickListener(this);
		qrImg.setOnClickListener(this);

		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		titleLayout.setVisibility(View.VISIBLE);

		title = (TextView)findViewById(R.id.title);
		topTitle = (TextView)findViewById(R.id.topTitle);
		
		// The custom title is used only for Korean or an unset language code; any other code uses
		// the localized idcard string.
		if(prefs.getSharedPreference(this, "lancode").equals("ko") || prefs.getSharedPreference(this, "lancode").equals(""))
		{
			title.setText(idcardTitle);
			topTitle.setText(idcardTitle);
		}
		
		else
		{
			title.setText(R.string.idcard);
			topTitle.setText(R.string.idcard);
		}

		warningTxt = (TextView)findViewById(R.id.warningTxt);
		setTextViewColorPartial(warningTxt, warningTxt.getText().toString(), "위(변)조",  Color.rgb(255, 0, 0));

		cancleBtn  = (Button)findViewById(R.id.cancleBtn);
		cancleBtn.setOnClickListener(this);

		homeBtn = (Button)findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(this);

		refreshBtn = (Button)findViewById(R.id.btnresearch);
		refreshBtn.setOnClickListener(this);

		// FLAG_SECURE keeps the card out of screenshots and non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);


		// With no id or password, the user is sent to Main to log in and no server request is
		// made.
		if(clickerUserID.equals("") || clickerUserPW.equals(""))
		{
			LC.clickerToast(NativeIDcard.this, getString(R.string.loginNotice));
			Intent loginIntent = new Intent(NativeIDcard.this, Main.class);
			NativeIDcard.this.startActivity(loginIntent);
			
		}
		
		else
		{
			ReadIDcardData();
		}
		
	}

	/**
	 * Colors the first occurrence of subtext inside fulltext; subtext must occur in fulltext. For
	 * example, fulltext "ab XY cd" and subtext "XY" give i = 3, and the span covers indices 3 to
	 * 5.
	 */
	public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, int vColor) {
		view.setText(fulltext, TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable) view.getText();

		int i = fulltext.indexOf(subtext);
		str.setSpan(new ForegroundColorSpan(vColor), i, i+subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Loads the card data once; the first LogBitmap downloads it starts run with bitmapFlag still
	 * 0.
	 */
	private class ReadIDcardData_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... urls) {

			try {
				JSONmethod jParser = new JSONmethod();
				// Any failure is only logged and leaves jsonobject null, which onPostExecute
				// reports as a network problem.
				jsonobject = jParser.downloadUrl(urls[0], NativeIDcard.this);
			}catch(Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonobject){

			String profileImage = "";
			String libtechAccountSuccess = "";

			if(jsonobject != null) 
			{
				try{
					libtechAccountSuccess = jsonobject.get("libtechAccountSuccess").toString();
					profileImage = jsonobject.get("libtechAccountProfileimage").toString();
					
					// "1" means the user was recognized; any other value closes the screen.
					if(libtechAccountSuccess.equals("1"))
					{
						//유아이디 세팅
						prefs.putSharedPreference(NativeIDcard.this, "UID", jsonobject.get("libtechAccountPhoneUid").toString());
						
						// An empty phone UID means no phone is registered, so the user is sent to
						// the registration screen instead of seeing the card.
						if(jsonobject.get("libtechAccountPhoneUid").equals(""))
						{
							LC.clickerToast(NativeIDcard.this, getString(R.string.registerNotice));
							Intent requestMobile = new Intent(NativeIDcard.this, AppRequestCancleManage.class);
							NativeIDcard.this.startActivity(requestMobile);							
						}
						else if(jsonobject.get("libtechAccountPhoneValid").equals("0"))
						{
							LC.clickerToast(NativeIDcard.this, "등록된 스마트폰이 아닙니다.");	
							NativeIDcard.this.finish();
						}
						else
						{
							allLayout.setVisibility(View.VISIBLE);
							
							qrImg.setOnClickListener(NativeIDcard.this);
							
							idcardName.setText(jsonobject.get("libtechAccountName").toString());
							idcardID.setText(jsonobject.get("libtechAccountUserid").toString());
							idCardTxt = jsonobject.get("libtechAccountUserid").toString();
							idcardDepartment.setText(jsonobject.get("libtechAccountDepart").toString());
							QRId = jsonobject.get("libtechAccountUseridQr").toString();
							
						
							// For QR types the code image is fetched from the chart service as a
							// 300x300 PNG, with QRId URL-encoded into the chl parameter.
							if(!idcardTYPE.equals("type6"))
							{
								String url_qr = "https://chart.googleapis.com/chart?cht=qr&chs=300x300&chl="+URLEncoder.encode(QRId)+"&choe=UTF-8";
								new LogBitmap().execute(url_qr);
							}
							else if(idcardTYPE.equals("type6"))
							{
								Bitmap bitmap;
								try {
									// type6 ignores the QR payload and draws the user id,
									// upper-cased, as an 800x300 CODE_39 barcode, since that
									// symbology encodes upper-case letters.
									QRId  = jsonobject.get("libtechAccountUserid").toString();
									QRId = QRId.toUpperCase();
									bitmap = encodeAsBitmap(QRId, BarcodeFormat.CODE_39, 800, 300);
									qrImg.setImageBitmap(bitmap);
								} catch (WriterException e) {
									e.printStackTrace();
								}
							}
							
							if(profileImage != null && !profileImage.equals(""))
							{
								// The profile photo URL is the user host plus /ProfileUpload/ and
								// the file name from the reply; with an empty name no photo is
								// requested.
								new LogBitmap().execute(((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST+"/ProfileUpload/"+profileImage);
							}

							if(!idcardTYPE.equals("type6"))
							{
								// Starts the five-minute refresh cycle (5*60*1000 = 300000 ms),
								// only after a successful first load of a QR type.
								mHandler.postDelayed(updateQR, 5*60*1000);
							}
						}

					}
					else
					{
						NativeIDcard.this.finish();
						LC.clickerToast(NativeIDcard.this, "이용자가 확인되지 않습니다.");	
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LC.clickerToast(NativeIDcard.this, getString(R.string.tryAgain));
				}

			}
			else
			{
				LC.clickerToast(NativeIDcard.this, getString(R.string.checkNetworkConn));
			}
		}
	}
	
	//300초마다 QR코드를 새로 받아옴.
	private Runnable updateQR = new Runnable() {
		public void run() {
			ReCallQRcode();
			mHandler.postDelayed(updateQR, 5*60*1000);
		}
	};
	
	private void ReadIDcardData()
	{
		try {

			// The URL template carries placeholders %@1 to %@4, filled with the encrypted user id,
			// password, USIM value and platform name; the first three are also passed through
			// TxtEncodeer.
			String url = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST
					+ ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION;

			url = url.replace("%@1",
					LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
			url = url.replace("%@2",
					LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
			url = url.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC
					.GetUsimRead(NativeIDcard.this))));
			url = url.replace("%@4", LC.GetSpongeEncryptString("android"));

			new ReadIDcardData_AsyncTask().execute(url);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds the same request as ReadIDcardData but hands the reply to ReCallQRcode_AsyncTask,
	 * which only swaps the QR image.
	 */
	private void ReCallQRcode()
	{
		String url = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST
				+ ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION;

		url = url.replace("%@1",
				LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
		url = url.replace("%@2",
				LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
		url = url.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC
				.GetUsimRead(NativeIDcard.this))));
		url = url.replace("%@4", LC.GetSpongeEncryptString("android"));

		new ReCallQRcode_AsyncTask().execute(url);	
	}
	
	private class ReCallQRcode_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... urls) {

			try {
				JSONmethod jParser = new JSONmethod();
				jsonobject = jParser.downloadUrl(urls[0], NativeIDcard.this);
			}catch(Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonobject){

			String libtechAccountSuccess = "";

			if(jsonobject != null)
			{
				try{
					libtechAccountSuccess = jsonobject.get("libtechAccountSuccess").toString();
					
					// A failed or missing reply leaves the current QR image in place until the
					// next cycle.
					if(libtechAccountSuccess.equals("1"))
					{
						// From now on LogBitmap writes straight to the QR view and bypasses
						// bitmapArray.
						bitmapFlag = 1;
						QRId = jsonobject.get("libtechAccountUseridQr").toString();
						
						String url_qr = "https://chart.googleapis.com/chart?cht=qr&chs=300x300&chl="+URLEncoder.encode(QRId);
						
						new LogBitmap().execute(url_qr);		
					}

				} catch (JSONException e) {
					Log.e("log_tag", "ReadData_Error parsing data " + e.toString());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	

	/**
	 * Downloads one image by URL off the UI thread and routes it to the QR or profile view
	 * according to bitmapFlag and idcardTYPE.
	 */
	private class LogBitmap extends AsyncTask<String, Integer, Bitmap>{

		Bitmap bitmap = null;
		@Override
		protected Bitmap doInBackground(String... urls) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpparams = httpclient.getParams();
			// Connection and socket timeouts are 5000 ms each.
			HttpConnectionParams.setConnectionTimeout(httpparams, 5000);
			HttpConnectionParams.setSoTimeout(httpparams, 5000);

			try {
				URL url = new URL(urls[0]);
				HttpGet request = new HttpGet();
				request.setURI(url.toURI());
				
				HttpResponse response = httpclient.execute(request);
				
				HttpEntity entity = response.getEntity();
				
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream is = bufHttpEntity.getContent();
				
				bitmap = BitmapFactory.decodeStream(is);
				
				InputStream urlStream = url.openStream();
				bitmap = BitmapFactory.decodeStream(urlStream);
				urlStream.close();
				
			} catch (Exception e) {
				try{
					Log.e("log_bitmap", "Error parsing data "+e.toString());
				}catch(Exception ex){
					Log.d("Background Task", ex.toString());
				} 
			}

			// The client's connection manager is shut down on every path, success or failure.
			httpclient.getConnectionManager().shutdown();

			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap){

			try {
				// On the first load of a QR type, index 0 goes to the QR view and index 1, if
				// present and non-null, to the profile view. For type6 only the profile photo is
				// downloaded, so index 0 is the photo.
				if(bitmapFlag == 0)
				{
					bitmapArray.add(bitmap);
					if(!idcardTYPE.equals("type6"))
					{
						qrImg.setImageBitmap(bitmapArray.get(0));
						
						if(bitmapArray.size() > 1 && bitmapArray.get(1) != null)
						{	
							profileImg.setImageBitmap(bitmapArray.get(1));
						}
					}
					
					else if(idcardTYPE.equals("type6"))
					{
						profileImg.setImageBitmap(bitmapArray.get(0));
					}
				}
				else
				{
					qrImg.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				Log.e("log_image", e.toString());
			}

		}
	}
			
	private final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	/**
	 * Decodes bytes as UTF-8 using the shared charset instance.
	 */
	String decodeUTF8(byte[] bytes) {
		  return new String(bytes, UTF8_CHARSET);
	}
	
	byte[] encodeUTF8(String string) {
		  return string.getBytes(UTF8_CHARSET);
	}
	
	/**
	 * Renders contents with ZXing into an ARGB bitmap; it returns null for null contents or when
	 * encoding throws. Pixels are stored row by row, so with width 800 the module at x=3, y=2
	 * lands at index 2*800+3 = 1603.
	 */
	static Bitmap encodeAsBitmap(String contents,
            BarcodeFormat format,
			  int desiredWidth,
			  int desiredHeight)throws WriterException 
	{
		Bitmap bitmap = null;
		Map<EncodeHintType, Object> hints = null;
		
		if (contents == null) {
			return null;
		}
		
		String encoding = guessAppropriateEncoding(contents);
		
		// The character-set hint is added only when some character needs it; otherwise hints stay
		// null and the writer's default applies.
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		
		MultiFormatWriter writer = new MultiFormatWriter();
		
		BitMatrix result = null;
		
		try {
			result = writer.encode(contents, format, desiredWidth,desiredHeight, hints);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 return null;
		}
		
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		} 
		
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Returns "UTF-8" as soon as any char is above 0xFF, e.g. a Hangul syllable; "AB12" returns
	 * null.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending refresh so the Runnable does not fire after the activity is
		// destroyed.
		mHandler.removeCallbacks(updateQR);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Stops the refresh and finishes, then still passes the key on to the default
				// handling.
				mHandler.removeCallbacks(updateQR);
				finish();
			break;
		}


		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.cancleBtn : 
			
			String mobileUID = LC.GetUserRead(NativeIDcard.this, "userphonenumber");
			String userPhoneUID = LC.GetUserRead(NativeIDcard.this, "userPhoneUID");
			
			// The card is stopped only when the two stored phone values match; otherwise a
			// mismatch message is shown and no request is sent.
			if(mobileUID.equals(userPhoneUID))
			{
				String url = ((LibtechGlobal) getApplication()).GLOBAL_STRING_USER_HOST + ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_STOP;
				
				url = url.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
				url = url.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
				url = url.replace("%@3", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(NativeIDcard.this))));
				url = url.replace("%@4", LC.GetSpongeEncryptString("android"));
				
				new RequestIDcard().StopIDcard(this, url);
			}
			
			else
			{
				LC.clickerToast(NativeIDcard.this, "등록된 핸드폰과 지금 사용하고 있는 핸드폰이 서로 불일치합니다. 등록된 핸드폰으로 다시 이용하시기 바랍니다.");
			}
			
		break;
		case R.id.btnresearch :
			// Restarts this screen with type and title as extras; because idcardType is present
			// and no URI is set, the new instance has schemeCall false.
			Intent researchIDcard = new Intent(NativeIDcard.this, NativeIDcard.class);
			researchIDcard.putExtra("idcardType", idcardTYPE);
			researchIDcard.putExtra("customtitle", idcardTitle);
			NativeIDcard.this.startActivity(researchIDcard);
			NativeIDcard.this.finish();
		break;
		case R.id.homeBtn : 
			mHandler.removeCallbacks(updateQR);
			// After an external launch, Main is opened; otherwise the screen just finishes.
			if(schemeCall == true)
			{
				Intent intent = new Intent(NativeIDcard.this, Main.class);
				NativeIDcard.this.startActivity(intent);
			}
			else
			{
				finish();	
			}
		break;
		case R.id.profileQRImg : 
			
			Intent ImageZoomIntent = new Intent(NativeIDcard.this, ImageZoom.class);
			String url_qr = "https://chart.googleapis.com/chart?cht=qr&chs=300x300&chl="+URLEncoder.encode(QRId)+"&choe=UTF-8";
			
			// The zoom view receives the chart URL for QR types, or the raw barcode text for
			// type6, together with the card type.
			if(!idcardTYPE.equals("type6"))
			{
				ImageZoomIntent.putExtra("barcodeID", url_qr);
			}
			else if(idcardTYPE.equals("type6"))
			{
				ImageZoomIntent.putExtra("barcodeID", QRId);
			}
			
			ImageZoomIntent.putExtra("idcardTYPE", idcardTYPE);
			NativeIDcard.this.startActivity(ImageZoomIntent);
		break;
		}
	}
}
