/*
 * Requests an ID card from the account server and stops it again. IDcardRequest builds a URL from
 * the global host and the GLOBAL_IDCARD_REQUEST template and fetches JSON. When the logon value is
 * "ok", it passes the returned phone uid to LC.ClickerUserUidSave and returns true. Otherwise it
 * may show a toast and open AppRequestCancleManage. StopIDcard sends the given URL through an
 * AsyncTask, whose onPostExecute either shows the server's error message in a dialog or clears the
 * stored uid values and opens Main. Both paths store the activity in callActivity, which the task
 * reads later.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestIDcard {

    LCCommon LC = new LCCommon();
    SharedPreference prefs = new SharedPreference();
    public Activity callActivity;

    /**
     * Returns true only when a response arrives and libtechAccountLogon equals "ok". A null
     * response or any other logon value gives false. A JSONException, such as a missing key, is
     * rethrown as RuntimeException.
     */
    public Boolean IDcardRequest(Activity Sacy, String UserId, String UserPw, String UserPhoneNumber, String Password) {
        callActivity = Sacy;
        JSONObject json;
        Boolean returnValue = false;
        // Each placeholder is filled by plain string substitution: %@1 with UserId, %@2 with
        // UserPw, %@3 with UserPhoneNumber, and %@4 with Password after LC.GetSpongeEncryptString.
        // A null argument throws NullPointerException inside replace.
        String strurl = ((LibtechGlobal) Sacy.getApplication()).GLOBAL_STRING_USER_HOST + ((LibtechGlobal) Sacy.getApplication()).GLOBAL_IDCARD_REQUEST
                .replace("%@1", UserId).replace("%@2", UserPw).replace("%@3", UserPhoneNumber).replace("%@4", LC.GetSpongeEncryptString(Password));

        try {
            json = JSONfunctions.getJSONfromURL(strurl, Sacy);
            if (json != null) {
                // Every get in this block throws JSONException if its key is absent. An "ok"
                // response that lacks any of these keys therefore ends in the RuntimeException
                // below instead of returning true.
                String libtechAccountLogon = json.get("libtechAccountLogon").toString();  // 로그인성공여부
                if (libtechAccountLogon.equals("ok")) {
                    String libtechAccountName = json.get("libtechAccountName").toString();
                    String libtechAccountPhoneNumber = json.get("libtechAccountPhoneNumber").toString();
                    String libtechAccountUrl = json.get("libtechAccountUrl").toString();
                    String libtechAccountDepart = json.get("libtechAccountDepart").toString();
                    String libtechAccountDepartName = json.get("libtechAccountDepartName").toString();
                    String libtechAccountSystemlevel = json.get("libtechAccountSystemlevel").toString();
                    String libtechAccountStatuscode = json.get("libtechAccountStatuscode").toString();
                    String libtechAccountUserlevel = json.get("libtechAccountUserlevel").toString();
                    // Only the e-mail value goes through Uri.encode; the other fields are kept as
                    // returned.
                    String libtechAccountEmail = Uri.encode(json.get("libtechAccountEmail").toString());
                    String libtechAccountUserid = json.get("libtechAccountUserid").toString();
                    String libtechAccountProfileimage = json.get("libtechAccountProfileimage").toString();
                    String libtechAccountStatusMessage = json.get("libtechAccountStatusMessage").toString();
                    String libtechAccountFlagidcard = json.getString("libtechAccountFlagidcard").toString();  // 아이디카드 발급신청여부
                    String libtechAccountNickname = json.getString("libtechAccountNickname").toString();

                    String libtechAccountPhoneUid = json.get("libtechAccountPhoneUid").toString(); // 핸드폰 고유번호

                    String libtechAccountPhoneValid = json.get("libtechAccountPhoneValid").toString();
                    String libtechAccountErrorMessage = json.get("libtechAccountErrorMessage").toString();

                    LC.ClickerUserUidSave(callActivity, libtechAccountPhoneUid);
                    returnValue = true;
                } else {
                    // Compares against the literal text "null", which is what toString gives for
                    // JSONObject.NULL. Only a real error message triggers the toast and the cancel
                    // screen; otherwise the method just returns false.
                    if(!"null".equals(json.get("libtechAccountErrorMessage").toString())){
                        LC.clickerToast(callActivity, callActivity.getString(R.string.anotherPhone));
                        Intent intent = new Intent(callActivity, AppRequestCancleManage.class);
                        intent.putExtra("request", "재등록취소");
                        callActivity.startActivity(intent);
                    }
                }
            } else {
                Log.e("requestIDcard", "json == null");
            }
        } catch (JSONException ex) {
            // Turns a parse failure into an unchecked exception, so callers see a crash rather
            // than a false result.
            throw new RuntimeException(ex);
        }

        return returnValue;
    }

    /**
     * Returns at once. The server's answer is handled later on the main thread in onPostExecute.
     */
    public void StopIDcard(Activity Sacy, String loginUrl) {
        callActivity = Sacy;
        new StopIDcard_AsyncTask().execute(loginUrl);
    }

    private class StopIDcard_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Stays null if downloadUrl throws, and onPostExecute treats null as a network failure.
         */
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // JSON 데이터 URL
                // Json 파일의 데이터를 읽어온다.
                jsonobject = new JSONmethod().downloadUrl(params[0], callActivity);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonobject) {
            try {
                if (jsonobject != null) {
                    // Read before the success check, so a response without
                    // libtechAccountErrorMessage skips both branches and is only logged.
                    String libtech_error = jsonobject.getString("libtechAccountErrorMessage");

                    // get returns an Object, and equals("0") is true only for the string "0". For
                    // example, a JSON number 0 parses as an Integer, the comparison is false, and
                    // the success branch runs.
                    if (jsonobject.get("libtechAccountSuccess").equals("0")) {
                        AppDialog.Builder builder = new AppDialog.Builder(callActivity);

                        builder.setTitle(libtech_error).setPositiveButton(callActivity.getString(R.string.check), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    } else {
                        // The uid is cleared in two places, through LC.ClickerUserUidSave and
                        // under the "UID" preference key, before the app moves on to Main.
                        LC.ClickerUserUidSave(callActivity, ""); // 핸드폰 고유번호 지우기
                        prefs.putSharedPreference(callActivity, "UID", ""); // 핸드폰번호 Null 처리
                        LC.clickerToast(callActivity, callActivity.getString(R.string.stopAppOK));

                        Intent intent = new Intent(callActivity, Main.class);
                        callActivity.startActivity(intent);

                        // startActivity only queues the launch, and Main cannot be created until
                        // this main-thread callback returns, so this value is cleared before Main
                        // starts.
                        prefs.putSharedPreference(callActivity, "newProfile", "");
                    }
                } else {
                    LC.clickerToast(callActivity, callActivity.getString(R.string.checkNetworkConn));
                }
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }
    }
}
