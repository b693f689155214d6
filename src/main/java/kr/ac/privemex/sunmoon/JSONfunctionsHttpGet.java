/*
 * Fetches a URL with a blocking HTTP GET, on a new client for each call, and parses the body as a
 * JSON object; any failure is logged and returns null.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/***
 * HttpGet 으로 URL 의 JSON 응답을 읽어온다. 실패하면 null
 */
public class JSONfunctionsHttpGet {

    public static JSONObject getJSONfromURL(String url, Activity act) {
        HttpClient httpclient = new DefaultHttpClient();

        try {
            HttpResponse response = httpclient.execute(new HttpGet(url));
            // The status code is not checked, so an error page that is not JSON throws inside the
            // try and gives null. The body is always decoded as UTF-8.
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            return null;
        } finally {
            // Runs on success and on failure, after the return value has been computed.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
