/*
 * Fetches JSON through JSONmethod().downloadUrl and logs any exception, turning it into a null
 * result.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/***
 * URL 의 JSON 응답을 읽어온다. 실패하면 null
 */
public class JSONfunctions {

    public static JSONObject getJSONfromURL(String url, Activity act) {
        try {
            return new JSONmethod().downloadUrl(url, act);
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            // Callers must check for null before using the result.
            return null;
        }
    }
}
