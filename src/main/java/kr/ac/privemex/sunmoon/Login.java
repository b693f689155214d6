/*
 * Logs a user in against the clicker server and saves the returned profile on the device.
 * UserLogin builds the GetMyInformation URL from the host and template, replacing each placeholder
 * in turn. It then starts UserLogin_AsyncTask and shows a loading dialog. The task downloads JSON
 * off the main thread; onPostExecute checks l_communication_status, saves id and password through
 * LoginDBAdapter and the profile through LCCommon.LocalFileSave, shows a toast, optionally runs a
 * push check and hides the dialog. The activity and push flag live in fields, so one instance
 * serves one login at a time.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {
	/**
	 * Assigned by UserLogin before the task starts; the task's callbacks use it for the download,
	 * toasts and storage.
	 */
	Activity LoginActivity;				// 호출하는 액티비티 선언
	LCCommon LC = new LCCommon();		// 공통모듈 선언

    PushMsgCheck pushMsg = new PushMsgCheck();

	SharedPreference share = new SharedPreference();

    /**
     * Compared with "pushyes" after a successful login; any other value skips PushMsgCheck.
     */
    String pushFlag = "";

	public void UserLogin(Activity activity, String strID, String strPassword, String gubun, String pushyesno, String differentapp){
		LoginActivity = activity;
		pushFlag = pushyesno;
		String login_url_temp = ((LibtechGlobal) activity.getApplication()).GLOBAL_STRING_USER_HOST
								+ ((LibtechGlobal) LoginActivity.getApplicationContext()).g_clicker_my_information;

		// The id is encrypted with GetSpongeEncryptString and then URL-encoded so it can sit
		// inside the query string.
		String login_url_temp_1 = login_url_temp.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strID)));
		// An ampersand in the password becomes the full-width "＆" before encryption, so "a&b" is
		// sent as the encrypted form of "a＆b".
		String strUrlPassword = strPassword.replace("&","＆");
		String login_url_temp_2 = login_url_temp_1.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strUrlPassword)));
		String login_url_temp_3 = login_url_temp_2.replace("%@3", gubun);
		// The login flag placeholder is always filled with "true" here.
		String login_url_temp_4 = login_url_temp_3.replace("%@4", "true");

		String login_url_temp_5 = login_url_temp_4.replace("%@5", differentapp);

      	String LoginOK_URL = login_url_temp_5;

		UserLogin_AsyncTask AT_UL = new UserLogin_AsyncTask();
		AT_UL.strID = strID;
		// The task keeps the unaltered password, so "a&b" rather than "a＆b" is what gets saved on
		// success.
		AT_UL.strPassword = strPassword;
		AT_UL.execute(LoginOK_URL);
		// Shown after execute; onPostExecute hides it on every outcome.
		CDialog.showLoading(LoginActivity);
	}

 	private class UserLogin_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
 		JSONObject jsonobject = null;
 		String strID = "";
 		String strPassword = "";

 		@Override
 		protected JSONObject doInBackground(String... urls) {
 			try {
 				// Any exception is only logged, leaving jsonobject null, which onPostExecute
 				// reports as a network problem.
 				jsonobject = new JSONmethod().downloadUrl(urls[0],LoginActivity);
 			} catch (Exception e) {
 				Log.d("Background Task", e.toString());
 			}

 			return jsonobject;
 		}

 		@Override
 		protected void onPostExecute(final JSONObject result) {		// 실데이터 처리
 			if(result !=null){
 				try{
 					String strSTATUS		  = result.get("l_communication_status").toString();

 					// "0" means the server accepted the login; any other status shows the
 					// login-fail toast.
 					if (strSTATUS.equals("0")) {
 						String UserName = result.get("l_clicker_user_name").toString();

                        String strUserID = "";

                        // Optional fields fall back to "" when missing or JSON null.
                        // l_clicker_user_name has no such guard, so its absence throws
                        // JSONException and shows the login-fail toast.
                        if (result.isNull("l_clicker_user_id") != true) {
                            strUserID = result.get("l_clicker_user_id").toString();
                        }

 						String UserPass = strPassword;

                        String strUserPhone = "";
                        if (result.isNull("l_clicker_user_phone") != true)
                            strUserPhone = result.get("l_clicker_user_phone").toString();

                        String strUserLevel = "";

                        if (result.isNull("l_clicker_user_level") != true) {
                            strUserLevel = result.get("l_clicker_user_level").toString();
                        }

                        String strUserStatus = "";

                        if (result.isNull("l_user_status") != true) {
                        	strUserStatus = result.getString("l_user_status").toString();
                        }

                        String strClickerAdmin = "";
                        if (result.isNull("g_is_clicker_admin") != true) {
                            strClickerAdmin = result.get("g_is_clicker_admin").toString();
                        }

                        // 로그인 정보 DB에 저장
                        LoginDBAdapter loginDB = new LoginDBAdapter(LoginActivity);
                        // Each successful login inserts another row; earlier rows are not
                        // replaced.
                        loginDB.InsertLoginData(strUserID, UserPass);
                        loginDB.dbClose();


 						LC.LocalFileSave(LoginActivity, strUserID, UserPass, UserName, strUserPhone, "","",  "", "", strUserLevel, strUserStatus, strClickerAdmin);

                        // The name is read back from local storage, so the toast shows what
                        // LocalFileSave just wrote.
                        LC.clickerToast(LoginActivity, "[" + LC.GetUserRead(LoginActivity, "username") + "] " + LoginActivity.getString(R.string.loginOK));

                        if(pushFlag.equals("pushyes"))
							pushMsg.PushCheck(LoginActivity, "new");
 					} else {
                        LC.clickerToast(LoginActivity, LoginActivity.getString(R.string.loginFail));
 					}
 				}catch(JSONException e){
 					Log.e("log_tag", "Error parsing data " + e.toString());
                    LC.clickerToast(LoginActivity, LoginActivity.getString(R.string.loginFail));
 				}
 			} else {
                LC.clickerToast(LoginActivity, LoginActivity.getString(R.string.checkNetworkConn));
 			}
 			// Reached on every path, including a null result and a parse error.
 			CDialog.hideLoading();

 		}
 	}
}
