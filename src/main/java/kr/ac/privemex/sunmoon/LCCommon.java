/*
 * Shared helper that activities create to pick their layout, keep the logged-in user's fields in
 * private SharedPreferences, and inspect Wi-Fi state to test the client IP against allowed
 * patterns. Server calls join the host in LibtechGlobal with a URL template, fill its "%@n"
 * placeholders with stored user values, the phone identifier and Wi-Fi data, and read back a JSON
 * reply. A reversible scrambling pair, GetSpongeEncryptString and GetSpongeDecryptString, wraps
 * identifiers, tokens and timestamps between fixed start and stop markers. Several methods store
 * their activity in the shared act field, which the background task reads later to show its toast.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LCCommon {
    
    /**
     * Scrambled strings begin with this marker and end with the next one; IsSpongeEncrypted
     * recognises scrambled input only by this marker at index 0, and decoding strips both with
     * replace, so changing either value stops old strings from decoding.
     */
    public static String SpongeEncryptIdStart   =   "AiZdoAGnNMyVmibRH";
    public static String SpongeEncryptIdStop    =   "HvEDbxxKwrtyHTJLbxzu";
    
    /**
     * Type codes "1" to "14" are strings, and as instance fields each LCCommon object holds its
     * own copy.
     */
    public String ReadingRoomType = "1";
    public String MediaRoomType = "2";
    public String StudyRoomType = "3";
    public String LockerRoomType = "4";
    public String DvdType = "5";
    public String MyClickerType = "6";
    public String MySeatInformationType = "7";
    public String ReadingNFCType = "8";
    public String ReadingQrcodeType = "9";
    public String ReadingIdcardType = "10";
    public String ScheduleType = "11";
    public String ReadingRoomListType = "12";
    public String SeatExtendType = "13";
    public String NoticeDetailType = "14";
    /**
     * Set by MenuSetting, DoClickerWifiAction, DoWifiConfirmMenu and GetClickerToken; the async
     * task's onPostExecute shows its toast on whatever activity this holds at that moment, so a
     * later call on the same object moves that toast.
     */
    public Activity act = null;
    /**
     * Read by Exit; nothing in this class adds entries, so callers must register their activities
     * here.
     */
    public  ArrayList<Activity> actLists = new ArrayList<Activity>();

	/** Sets the content view matching the activity's class name. */
	public void	MenuSetting(Activity act)
	{	
		this.act = act;
		// The class name is lowercased first, so "ClickerRooms" selects the rooms layout; a name
		// matching none of the branches leaves the content view unset.
		String aActivityName = getDataConvertLower(act.getLocalClassName().toString());

		if (aActivityName.equals("main"))
		{		
			act.setContentView(R.layout.main);
		}		
		else if (aActivityName.equals("clickerqrread"))			// QRCode
		{			
			act.setContentView(R.layout.qrcode);
		}
		else if (aActivityName.equals("clickerrooms"))
		{			
			act.setContentView(R.layout.rooms);
		}		
		else if (aActivityName.equals("clickerwebview"))
		{			
			act.setContentView(R.layout.webviews);
		}		
		else if (aActivityName.equals("mypushlist"))
		{		
			act.setContentView(R.layout.mypushlist);
		}
		else if (aActivityName.equals("imagezoom"))
		{			
			act.setContentView(R.layout.image_zoom);
		}
		else if (aActivityName.equals("testbeaconblecheck"))
		{	
			act.setContentView(R.layout.beacon);
		}
		else if (aActivityName.equals("testseatlistblescan"))
		{			
			act.setContentView(R.layout.empty);
		}
		else if (aActivityName.equals("clickerlanguage"))
		{
			act.setContentView(R.layout.language);
		}
		else if (aActivityName.equals("startbg"))
		{
			act.setContentView(R.layout.startbg);
		}
	}
		
    
	/**
	 * Lowercases one character at a time with Character.toLowerCase, which ignores the default
	 * locale, e.g. "MyPushList" becomes "mypushlist".
	 */
	public String getDataConvertLower(String str)
    {   
		char[] c; 

		c = str.toCharArray();

		for (int i = 0; i < str.length(); i++) {       
			c[i] = Character.toLowerCase(str.charAt(i));
		}     

		str = String.valueOf(c);            
		return str;
    }
	
	/** Saves the user information to local preferences. */
	public void LocalFileSave(Activity act, String userid, String userpassword, String username, String userphonenumber,String userdepart,
			                            String userdepartname,  String usersystemlevel,  String usersystemstatuscode, String userlevel,String userstatus,String useradmin)
    {
        SharedPreferences.Editor pref;
		// Everything goes into the "LibtechUser" file that both readers below use; "userpush" is
		// always stored as "ok" whatever the caller passes, and commit writes synchronously before
		// returning.
		pref = act.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE).edit();
	    pref.putString("userid", userid);
        pref.putString("userpassword", userpassword);
	    pref.putString("username", username);
	    pref.putString("userphonenumber", userphonenumber);
		pref.putString("userdepart", userdepart);
	    pref.putString("userdepartname", userdepartname);
	    pref.putString("usersystemlevel", usersystemlevel);
	    pref.putString("usersystemstatuscode", usersystemstatuscode);
	    pref.putString("userpush", "ok");
	    pref.putString("userlevel", userlevel);
	    pref.putString("userstatus", userstatus);
	    pref.putString("useradmin", useradmin);

	    pref.commit();
		   	   
    }
	
	/** Reads one stored user value by key; unknown keys give an empty string. */
	public String GetUserRead(Activity act , String ch)
	{
		String username = "";
        String userid = "";
        String userpassword = "";
        String userpush = "";
        String userlevel = "";
        String userstatus = "";
        String useradmin = "";
        	
	    
		// All seven values are loaded even though one is returned; a key never saved reads as "".
		SharedPreferences pref = act.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
		username = pref.getString("username", "");
	    userid = pref.getString("userid", "");
	    userpassword = pref.getString("userpassword", "");
	    userpush = pref.getString("userpush", "");
	    userlevel = pref.getString("userlevel", "");
	    userstatus = pref.getString("userstatus", "");
	    useradmin = pref.getString("useradmin", "");
	   
		String str = "";
		
		// ch must not be null, and matching is case-sensitive, so "UserId" returns "". Fields such
		// as userdepart that LocalFileSave stores cannot be read back through this method.
		if (ch.equals("username"))
		{
			str =  username;
		}
		else if (ch.equals("userid"))
	    {
			str =  userid;
	    }
		else if (ch.equals("userpassword"))
        {
            str =  userpassword;
        }			
		else if (ch.equals("userpush"))
        {
            str =  userpush;
        }
		else if (ch.equals("userlevel"))
        {
            str =  userlevel;
        }
        else if (ch.equals("userstatus"))
        {
            str =  userstatus;
        }  
		else if (ch.equals("useradmin"))
        {
            str =  useradmin;
        }  
		
		return str;
	
	}
	
	/** Reads one stored user value by key; unknown keys give an empty string. */
	public String GetContextUserRead(Context act , String ch)
	{
		String username = "";
        String userid = "";
        String userpassword = "";
        String userpush = "";
        String userlevel = "";
        String userstatus = "";
        String useradmin = "";
        	
	    
		SharedPreferences pref = act.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
		username = pref.getString("username", "");
	    userid = pref.getString("userid", "");
	    userpassword = pref.getString("userpassword", "");
	    userpush = pref.getString("userpush", "");
	    userlevel = pref.getString("userlevel", "");
	    userstatus = pref.getString("userstatus", "");
	    useradmin = pref.getString("useradmin", "");
	   
		String str = "";
		
		if (ch.equals("username"))
		{
			str =  username;
		}
		else if (ch.equals("userid"))
	    {
			str =  userid;
	    }
		else if (ch.equals("userpassword"))
        {
            str =  userpassword;
        }			
		else if (ch.equals("userpush"))
        {
            str =  userpush;
        }
		else if (ch.equals("userlevel"))
        {
            str =  userlevel;
        }
        else if (ch.equals("userstatus"))
        {
            str =  userstatus;
        }  
		else if (ch.equals("useradmin"))
        {
            str =  useradmin;
        }  
		
		return str;
	
	}
	
	
	/** Saves the clicker user uid to local preferences. */
	public void ClickerUserUidSave(Activity act, String uid)
    {
        SharedPreferences.Editor pref;
	    
		// The uid has its own "ClickerUserUid" file, so LocalFileSave rewriting the user fields
		// leaves it untouched.
		pref = act.getSharedPreferences("ClickerUserUid", Context.MODE_PRIVATE).edit();
	    pref.putString("clickeruid", uid);
	   

	    pref.commit();
		   	   
    }
	
	
	/** Reads the stored clicker user uid. */
	public String GetClickerUid(Activity act , String ch)
	{
		String uid = "";
        
		SharedPreferences pref = act.getSharedPreferences("ClickerUserUid", Context.MODE_PRIVATE);
		uid = pref.getString("clickeruid", "");
	   
	   
		String str = "";
		
		// Only the key "clickeruid" returns the stored value; every other ch returns "".
		if (ch.equals("clickeruid"))
		{
			str =  uid;	
		}
		
		return str;
	
	}	
		
	/**
	 * Uses form URL encoding in UTF-8, so "a b&c" becomes "a+b%26c"; on an exception the message
	 * is logged and "" is returned.
	 */
	public static String TxtEncodeer(String msg)
	{
		String ret = "";
		
		try
		{
			ret = URLEncoder.encode(msg, "utf-8");
		}
		catch (Exception e)
		{
			Log.d("TxtEncodeer:",e.getMessage());
		}
		
		return ret;
	}
	
	/** Network connection check */
	public boolean GetNetworkInfo(Activity act)
	{
		boolean ret = false;
        NetworkInfo.State mobile;

		// True only when an active network exists and its state is CONNECTED; a network still
		// connecting, or no ConnectivityManager, gives false.
		ConnectivityManager connMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null)
		{
			if (connMgr.getActiveNetworkInfo() != null)
			{
				mobile = connMgr.getActiveNetworkInfo().getState();

				if (mobile == NetworkInfo.State.CONNECTED)
				{		
					ret = true;
				}
			}
		}

		return ret;
	}
	
	/** wifi IP address */
	public String WifiIpAddress(Activity act)
	{
		  String ipaddress = "";
  		  // "" unless CheckWifiConnection reports Wi-Fi available and connected.
  		  if(CheckWifiConnection(act)==true)
		  {
			  Context ctx = act.getApplicationContext();
			  WifiManager mWifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
			  WifiInfo mWifiInfo = mWifi.getConnectionInfo();
		      // getIpAddress packs the first octet into the lowest byte, which intToIP reads
		      // first.
		      ipaddress = intToIP(mWifiInfo.getIpAddress());
		  }
		  return ipaddress;
	}

    public String GetWifiMacAddress(Activity act)
    {
        String macAddr = "";

        if(CheckWifiConnection(act)==true)
        {
            Context ctx = act.getApplicationContext();
            WifiManager mWifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = mWifi.getConnectionInfo();
            if (mWifiInfo.getBSSID() != null)
            {
                macAddr = mWifiInfo.getBSSID();
            }
            else
            {
                macAddr = "";
            }
        }
        return macAddr;
    }
	
	public String intToIP(int i) 
    {
	   return (i & 0xFF) + "." +
           ((i >> 8) & 0xFF) + "." +
      	   ((i >> 16) & 0xFF) + "." +
    		( i >> 24 & 0xFF);
	}
	
	/** Checks whether the client IP matches any of the comma-separated allowed IP patterns. */
	public Boolean IsValidIpRange(Activity act, String aAuthIps, String aClientIp)
	{         
		Boolean ai_ipRangeResult = false;
	    int i = 0;
   	    String a_ServerIpAll = "";
   	    Boolean b_RangeAllowed = false;
	   	Boolean[] a_ClientIpResult; 
	   	   
		// Without Wi-Fi the answer is false whatever the IPs; an empty allow list is also false.
		if (CheckWifiConnection(act)==true)
		{    
			if (aAuthIps.equals("")==true)
			{			
				ai_ipRangeResult = false;
			}
			else
			{		
				if (aClientIp.equals("127.0.0.1"))
				{		
					ai_ipRangeResult = true;			
				}
				else
				{
					// Entries are comma-separated dotted patterns; each octet is checked by
					// IsIncludeIp in order, and an entry passes only when every client octet
					// matches.
					String[] a_ServerIp = aAuthIps.split(",");
		            a_ClientIpResult = new Boolean[a_ServerIp.length];
		            String[] a_ClientIp = aClientIp.split("\\.");  

                    for (i = 0; i < a_ServerIp.length; i++)
					{
                        a_ServerIp[i] = a_ServerIp[i].trim();
											
	                    b_RangeAllowed = true;

                        a_ServerIpAll = a_ServerIp[i];					

						String[] a_ServerIp_CompareIp = a_ServerIpAll.split("\\.");

						for (int j = 0; j < a_ClientIp.length; j++)
                        {
							if (IsIncludeIp(a_ServerIp_CompareIp[j].trim(), a_ClientIp[j].trim()) == false)
							{
								b_RangeAllowed = false;
								break;									
							}
						}
						a_ClientIpResult[i] = b_RangeAllowed;		
					}

					// Any single passing entry makes the result true; if none passes it stays
					// false.
					for (i = 0; i < a_ClientIpResult.length; i++)
                    {
                        if (a_ClientIpResult[i] == true)
                        {
                            ai_ipRangeResult = true;
                            break;
                        }
						else
						{
							if (i == (a_ClientIpResult.length - 1))
							{
								ai_ipRangeResult = false;
							}
						}							
                    }     
					
				}

			}

		}
		else
		{
			ai_ipRangeResult = false;			
		}

		return ai_ipRangeResult;
	}	
	
	/** wifi connection */
    public Boolean CheckWifiConnection(Activity act) 
    { 
         boolean ret = false; 
         
		 ConnectivityManager conn = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE); 
		 
		 // A Wi-Fi link that is still connecting counts as connected here, as long as Wi-Fi is
		 // reported available.
		 boolean wificheck = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
         boolean wificonn = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        
         if(wificheck && wificonn)
             ret = true;  
         else
             ret = false;
         return ret;
     }

	/** Matches one IP octet against "*", an exact value or a "low-high" range. */
	public Boolean IsIncludeIp(String aAllowedServerIp, String aConIp)
	{
		Boolean b_AllowedResult = false;
		Boolean ai_ParseInt = false;
		String[] a_ServerIp;
		
		// "*" matches any octet and an identical string matches next; otherwise only a "low-high"
		// range can match.
		if (aAllowedServerIp.equals("*"))
		{			
			b_AllowedResult = true;		
		}		
		else if (aAllowedServerIp.equals(aConIp))
		{
			b_AllowedResult = true;
		}	
		else
		{
			if (aAllowedServerIp.indexOf("-") > -1)
			{
				// Both bounds must parse as integers, and the octet must lie within them
				// inclusively: "1-5" accepts "3" and "5" but rejects "6", and a bound like "a-5"
				// gives false.
				a_ServerIp = aAllowedServerIp.split("-");
	
				ai_ParseInt = tryParseInt(a_ServerIp[0].trim());
				
				if (ai_ParseInt == true)
				{
					ai_ParseInt = tryParseInt(a_ServerIp[1].trim());
	
					if (ai_ParseInt == true)
					{
						if (Short.parseShort(a_ServerIp[0].trim()) <= Short.parseShort(aConIp.trim()))
						{
							if (Short.parseShort(a_ServerIp[1].trim()) >= Short.parseShort(aConIp.trim()))
							{
								b_AllowedResult = true;
							}
						}
					}
				}
				
			}	
			else
			{
				b_AllowedResult = false;
			}

		}

		return b_AllowedResult;
	}
	
    /**
     * True when Integer.parseInt accepts s, e.g. "12" or "-3"; "", "1.5" and "a" give false.
     */
    Boolean tryParseInt(String s) 
    {
        try {
            Integer.parseInt(s);
        } 
        catch (NumberFormatException e) 
        {
            return false;
        }
        return true;
    }
   
      
	/** Sends the clicker WIFI action request. */ 
	public void DoClickerWifiAction(Activity act, String ch)
	{
		this.act = act;		
		// The template from LibtechGlobal gets ch in %@1, the stored user id in %@2 and the
		// URL-encoded stored password in %@3.
		String str = ((LibtechGlobal)act.getApplication()).GLOBAL_STRING_USER_HOST + 
				((LibtechGlobal) act.getApplication()).GROUPCODE_WIFI_ACTION ;
		
		str = str.replace("%@1", ch);
		str = str.replace("%@2", GetUserRead(act,"userid"));
		str = str.replace("%@3", TxtEncodeer(GetUserRead(act,"userpassword")));	 

		// The request runs off the main thread; its reply is handled in onPostExecute on the UI
		// thread using the act field set above.
		new DoClickerWifiAction_AsyncTask().execute(str);	
	}
	
	/** Background request for the clicker WIFI action; shows the message on "wificonfirm". */ 
	private class DoClickerWifiAction_AsyncTask extends AsyncTask<String, Integer,JSONObject>
	{		
		/**
		 * Stays null when the download throws, and onPostExecute then does nothing.
		 */
		JSONObject jsonobject = null;
	 
	    protected JSONObject doInBackground(String... args) 
	    {	     	
	    	try 
	    	{				
				// args[0] is the filled URL built in DoClickerWifiAction.
				jsonobject = new JSONmethod().downloadUrl(args[0], act);
			}catch(Exception e)
			{
				Log.d("Background Task",e.toString());
			}
			return jsonobject; 
	    }
	    
		protected void onPostExecute(JSONObject doInBackgroundResult)
	    {	
	    	try 
	    	{   	  
				if (doInBackgroundResult!=null) 
				{
					// Only a reply whose l_communication_task is "wificonfirm" produces a toast; a
					// missing key throws a JSONException, which the catch below prints.
					String l_communication_task = doInBackgroundResult.get("l_communication_task").toString();			

					if (l_communication_task.equals("wificonfirm"))
					{
						String l_communication_message = doInBackgroundResult.get("l_communication_message").toString();						
						clickerToast(act,l_communication_message);
					}
				}
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
	    }
	}
	
	/** Confirms the seat assignment by WIFI arrival and returns the result message. */ 
	public String DoWifiConfirmMenu(Activity act, String ch)
	{
		// The request further down is a direct call, not an AsyncTask, so this method waits for
		// JSONfunctions.getJSONfromURL to return.
		this.act = act;

        String result = "";

        String phonenumber = GetUsimRead(act);

        NetInfo netState = new NetInfo(act);
        String wifiname = netState.getWiFiSSID();
        // Removes every double quote from the SSID, so a name reported as "\"Lib\"" is sent as
        // Lib.
        wifiname = wifiname.replaceAll("\"", "");

        String securetoken = "";

        // A token is fetched only when the flag is exactly the string "true"; otherwise %@7 is
        // filled with "".
        if (((LibtechGlobal)act.getApplication()).Flag_Token_Secure.equals("true"))
        {
            securetoken = GetClickerToken(act);
        }

		String str =(((LibtechGlobal)act.getApplication()).GLOBAL_STRING_USER_HOST + 
		((LibtechGlobal)act.getApplication()).Wifi_Confirm_Menu_Action);

        // Placeholders: %@1 user id, %@2 encoded password, %@3 the platform "android", %@4
        // scrambled phone identifier, %@5 encoded SSID, %@6 BSSID, %@7 token.
        str = str.replace("%@1", GetUserRead(act,"userid"));
        str = str.replace("%@2", TxtEncodeer(GetUserRead(act,"userpassword")));
        str = str.replace("%@3", "android");
        str = str.replace("%@4", GetSpongeEncryptString(phonenumber));
        str = str.replace("%@5", TxtEncodeer(wifiname));
        str = str.replace("%@6", GetWifiMacAddress(act));
        str = str.replace("%@7", securetoken);

		try
		{
			JSONObject json = JSONfunctions.getJSONfromURL(str, act);
			
			if (json!=null) 
			{
                String state = json.get("l_communication_status").toString();

                // Status "0" returns the fixed Korean confirmation text; any other status returns
                // the server's message, and a null reply or exception leaves "".
                if (state.equals("0"))
                {
                    result = "가배정받은 좌석이 Wifi 도착인증되어 배정 확정되었습니다.";
                }
                else
                {
                    String message = json.get("l_communication_message").toString();
                    result = message;
                }

			}			
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
        return result;
	}



    public String GetClickerToken(Activity act)
    {
        String token = "";

        this.act = act;

        // %@1 takes the user id and %@2 the scrambled phone identifier; the returned l_token is
        // scrambled again, so callers receive the marker-wrapped form, and any failure yields "".
        String str =  ((LibtechGlobal) act.getApplication()).GLOBAL_STRING_USER_HOST +
                ((LibtechGlobal) act.getApplication()).Get_Clicker_Token_URL;
        str = str.replace("%@1", GetUserRead(act, "userid"));
        str = str.replace("%@2", GetSpongeEncryptString(GetUsimRead(act)));

        try {
            JSONObject json = JSONfunctionsHttpGet.getJSONfromURL(str, act);

            if (json!=null)
            {
                token = json.getString("l_token");
                token = GetSpongeEncryptString(token);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }
    public String GetMyPhoneVersion(Activity act)
    {
        String currentVersion = "";

        try {
            // On NameNotFoundException the exception text is returned instead of a version;
            // AndroidVersionCheck cannot parse its first dotted part as a number and so shows no
            // prompt.
            PackageInfo packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            currentVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            currentVersion = e.toString();
        }
        return currentVersion;

    }

    public String GetUsimRead(Activity act)
	{
		TelephonyManager mgr = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
	    String szImei = ""; 
	    try
	    {
	    	// A number keeps its last ten characters behind a "0", so "+821012345678" becomes
	    	// "01012345678"; null or empty falls back to ANDROID_ID, and a SecurityException
	    	// leaves "".
	    	szImei = mgr.getLine1Number();
	    	if ( (szImei != null) && (szImei.length() != 0) )
	    	{
				String tmpImei = szImei;
				tmpImei = tmpImei.substring(tmpImei.length() - 10, tmpImei.length());
	    		szImei = "0" + tmpImei;
	    	}
	    	else
	    	{
				szImei =Settings.Secure.getString(act.getContentResolver(),Settings.Secure.ANDROID_ID);
	    	}
	    }
	    catch(SecurityException e ) 
	    {
	    	e.printStackTrace();
	    }
	    
	    return szImei;
	}

	/** Applies the given language to the activity and application resources. */
	public void setLocale(Activity act, String lang) {
		// Both the activity's and the application context's resources get the new locale, so
		// strings loaded through either context use lang.
		Resources res = act.getResources();		
		Configuration conf = res.getConfiguration();
		Locale locale = new Locale(lang);
		conf.setLocale(locale);
		res.updateConfiguration(conf, res.getDisplayMetrics());
		Resources res1 = act.getApplicationContext().getResources();
		Configuration conf1 = res1.getConfiguration();
        conf1.setLocale(locale);
		res1.updateConfiguration(conf1, res1.getDisplayMetrics());		
	}	
	
	/** Reads the app version shown on the store page. */ 
	public String GetAndroidVersion(Activity act)
	{
		String storeVersion = "00000000";
		
		try {
			// Jsoup fetches the store page on the calling thread and takes the element at
			// zero-based index 7 among those with class "htlgb"; if it is missing or an
			// IOException occurs, "00000000" is returned, which parses as 0 and never triggers an
			// update prompt.
			Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + act.getPackageName()).get();
			Elements Version = doc.select(".htlgb").eq(7);
			for (Element v : Version) {
				storeVersion = v.text().trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return storeVersion;
	}
	
	/** Reverses the text and pads each character with random filler, wrapped in start/stop markers. */ 
	public String GetSpongeEncryptString(String argPosition)
    {
        // The input is reversed, then each character is followed by filler: three characters after
        // even positions and two after odd ones, copied from a random offset 0..50 of the fixed
        // filler string, which is well over 53 characters long. "ab" reverses to "ba" and becomes
        // "b"+3 filler+"a"+2 filler between the markers. Null or "" gives the two markers alone.
        String targetString = argPosition;
        String result = "";
        if (argPosition != null && argPosition.length() > 0)
        {
            targetString = LCCommon.reverseString(targetString);

            for (int posCount = 0; posCount < targetString.length(); posCount++)
            {
                result = result + targetString.substring(posCount, posCount + 1);
                int randomInt = 0;
                Random random = new Random();
                randomInt = random.nextInt(51);
                String a = "HvEDbxxKwrtyHTJLbxzuAiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn";

                if ((posCount % 2) != 0)
                    result = result + a.substring(randomInt, randomInt + 2);
                else
                    result = result + a.substring(randomInt, randomInt + 3);
            }

            result = SpongeEncryptIdStart + result + SpongeEncryptIdStop;
        }
        else
        {
            result = SpongeEncryptIdStart + SpongeEncryptIdStop;
        }
        return result;
    }
	public String GetSpongeDecryptString(String argPosition)
    {
		String targetString = argPosition;
		String result = "";
		if (argPosition != null && argPosition.length() > 0)
		{
			// Input without the start marker at index 0 is returned unchanged; null or "" gives
			// "".
			if (IsSpongeEncrypted(targetString) == true)
			{
				targetString = targetString.replace(SpongeEncryptIdStart, "");
				targetString = targetString.replace(SpongeEncryptIdStop, "");
				int posCount = 0;
				while (true)
	            {
	                // Decodes in 4- and 3-character steps that mirror the encoder's widths,
	                // keeping the first character of each step: "bXXXaYY" yields "b", then "a",
	                // which reverses to "ab". At most 100 characters are recovered.
	                if (posCount >= 100 || targetString == null || targetString.length() <= 0)
	                    break;
	                result = result + targetString.substring(0, 1);

	                if ((posCount % 2) != 0)
	                    targetString = targetString.substring(3);
	                else
	                    targetString = targetString.substring(4);

	                posCount++;
	            }

	            result = LCCommon.reverseString(result);
			}
			else
			{
				result = argPosition;
			}
		}
		else
		{
			result = "";
		}
		
		return result;
		
}

    private static boolean IsSpongeEncrypted(String argPosition)
    {
        boolean result = false;
        if (argPosition != null && argPosition.length() > 0)
        {
            if (argPosition.indexOf(SpongeEncryptIdStart) == 0)
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * StringBuffer.reverse keeps surrogate pairs together, so characters outside the Basic
     * Multilingual Plane stay intact.
     */
    public static String reverseString( String source )
    {
        return new StringBuffer( source ).reverse( ).toString();
    }
    public void AndroidVersionCheck(final Activity act)
    {
		// GetAndroidVersion makes a network request, so this call blocks until the store page is
		// fetched or fails.
		String mPhoneVersion = GetMyPhoneVersion(act);
		String mGooglePlayVersion = GetAndroidVersion(act);


        // 점으로 나눈 마디끼리 앞에서부터 비교한다. 숫자가 아닌 버전이면 비교하지 않는다.
        int intPhoneVer = 0;
        int intGooglePlayVer = 0;
        String[] arrPhoneVer = mPhoneVersion.split("\\.");
        String[] arrGooglePlayVer = mGooglePlayVersion.split("\\.");
        try {
            // Dotted parts are compared from the left until they differ, with a missing part
            // counting as 0: "1.2.9" against "1.10" stops at 2 < 10, while "1.2" against "1.2.0"
            // ends equal.
            for (int i = 0; i < Math.max(arrPhoneVer.length, arrGooglePlayVer.length) && intPhoneVer == intGooglePlayVer; i++) {
                intPhoneVer = i < arrPhoneVer.length ? Integer.parseInt(arrPhoneVer[i]) : 0;
                intGooglePlayVer = i < arrGooglePlayVer.length ? Integer.parseInt(arrGooglePlayVer[i]) : 0;
            }
        } catch (NumberFormatException e) {
            return;
        }
    	
    	if(intPhoneVer < intGooglePlayVer){
    		
    		AppDialog.Builder alet = new AppDialog.Builder(act);
    		alet.setTitle("최신버전이 있습니다.\n업데이트하시겠습니까?");
    		
    		alet.setPositiveButton("업데이트", new DialogInterface.OnClickListener() 
    		{					
    					public void onClick(DialogInterface dialog, int which) {
    						Intent intent = new Intent(Intent.ACTION_VIEW);
    				        intent.setData(Uri.parse("market://details?id=" + act.getPackageName()));
    						act.startActivity(intent);
    					}
    				  });
    					
    				alet.setNegativeButton("취소", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.cancel();						
    					}
    					
    				});
    				alet.create().show();
    	}
    }
    
	/** Shows a short custom toast. */	
	public void clickerToast(Activity activity, String message)
	{			
		// The custom_toast layout is inflated with no parent and its strtoast text set; it shows
		// at bottom centre for the short duration.
		Context mContext = activity.getApplicationContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast, null);

		TextView texttoast = (TextView) layout.findViewById(R.id.strtoast);
		texttoast.setText(message);

		Toast toast = new Toast(mContext);
		toast.setView(layout);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();			
	}

	/**
	 * Same layout and position as clickerToast, but shown for Toast.LENGTH_LONG.
	 */
	public void clickerLongToast(Activity activity, String message)
	{
        Context mContext = activity.getApplicationContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);

        TextView texttoast = (TextView) layout.findViewById(R.id.strtoast);
        texttoast.setText(message);

        Toast toast = new Toast(mContext);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
	}
	
    // Returns a launch intent for the installed package, or a store intent if it is not installed.
    Intent CheckPackage(Activity act,String getPacknm, String getClsnm)
    {
        Intent i;

        PackageManager packageManager = act.getPackageManager();

        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // Starts as the store listing for getPacknm and is replaced by the package's launch intent
        // only when it appears among installed applications.
        i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getPacknm));

        for (ApplicationInfo packageInfo : packages)
        {
            if (getPacknm.equals(packageInfo.packageName))
            {
            	i = new Intent(packageManager.getLaunchIntentForPackage(packageInfo.packageName));
            	break;
            }
           
        }
        return i;
    }	
	
	 public String GetNowTime()     
	 {
		String str = "";	
		
    	{
    		// java.sql.Date extends java.util.Date and keeps the full millisecond value, so the
    		// hour, minute and second still format; 14:05:09 gives a string ending in "140509".
    		long long_now = System.currentTimeMillis();
    		Date date = new Date(long_now);
    		
    		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
    		str = simpledateformat.format(date);

    	}
    	
        return str;
	 }	 
     
     public static Calendar CalendarFromString(String datetimeString) 
     {
         // Parses the same 14-digit pattern as GetNowTime; if parsing fails, the exception is
         // printed and the calendar still holds the current time.
         Calendar calendar = Calendar.getInstance();
         try 
         {
             java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
             calendar.setTime(dateFormat.parse(datetimeString));
         } catch (ParseException e) 
         {
             e.printStackTrace();
         } catch (java.text.ParseException e) 
         {
            e.printStackTrace();
         }
         return calendar;
     }
     
     /** Builds the user agent suffix with the app version and an encoded timestamp. */     
	public String SetUserAgent(Activity act)
	{
		String ret = "";
		try
		{
		   PackageInfo pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
		   String currentVersion = pInfo.versionName;
		   long long_now = System.currentTimeMillis();
		   Date date = new Date(long_now);
		   SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		   String str = simpledateformat.format(date);
		   // The result starts with a space, so it can be appended to an existing agent string:
		   // version "2.1" gives " spongeapp2.1 spongeandroid " followed by the scrambled
		   // timestamp, which differs on each call because of the random filler.
		   ret = " spongeapp" + currentVersion + " spongeandroid " + GetSpongeEncryptString(str);
		}
		catch(PackageManager.NameNotFoundException ex){ex.printStackTrace(); ret = "";} 

		return ret;
	}
    
	/**
	 * Only null and "" give true; a string of spaces such as " " gives false.
	 */
	public Boolean isNullOrWhiteSpace(String str)
    {
        Boolean result = false;

        if (str == null || str.equals(""))
       	{
            result = true;
        }

        return result;
    }
	
	/**
	 * Holds the most recent dialog from ClickerFinishDialog; each call replaces it.
	 */
	AppDialog ShowAlert;
    public void ClickerFinishDialog(final Activity act, String Msg)
	{
        // Nothing is shown while the activity is finishing; confirming the dialog cancels it and
        // then finishes the activity.
        if(act.isFinishing()==false)
        {
            ShowAlert = new AppDialog.Builder(act)
                    .setTitle(Msg)
                    .setPositiveButton(R.string.check, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                            act.finish();
                        }
                    })
                    .create();
            ShowAlert.show();
        }

	}
    
    
    /** Finishes all registered activities. */
    public void Exit()
    {
     // Finishes the registered activities in the order they were added; the list itself is left
     // unchanged.
     for (int i=0; i<actLists.size(); i++) {
      actLists.get(i).finish();
     }
     
    }
}
