package kr.ac.privemex.sunmoon;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 서버 URL 의 JSON 응답을 읽어오는 클래스
 */
public class JSONmethod {

    /**
     * Throws IOException on connect, read or HTTP error status, and JSONException when the body is
     * not one JSON object.
     */
    public JSONObject downloadUrl(String strUrl, Activity act) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
        // Connect and read each give up after 10 seconds.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are put back only as whitespace; they do not change the parsed JSON.
                sb.append(line).append("\n");
            }
            reader.close();

            return new JSONObject(sb.toString());
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            conn.disconnect();
        }
    }
}
