/*
 * A thread that sends params as a UTF-8 form-encoded POST to url. A response is given to
 * responseHandler on this thread. If anything throws, the handler gets a message whose Bundle has
 * "result" set to "fail".
 */
package kr.ac.privemex.sunmoon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/***
 * 파라미터를 폼으로 POST 하고 응답을 ResponseHandler 에 넘기는 스레드
 */
public class ServerRequest extends Thread {

    String url;
    /**
     * Each key and value is sent as its toString(). A null key or value throws inside run() and is
     * reported as "fail".
     */
    HashMap<Object, Object> params;
    ResponseHandler<String> responseHandler;
    Handler handler;

    public ServerRequest(String url, HashMap<Object, Object> params, ResponseHandler<String> responseHandler, Handler handler) {
        this.url = url;
        this.params = params;
        this.responseHandler = responseHandler;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpClient httpclient = new DefaultHttpClient();

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // HashMap order is unspecified, so the order of fields in the body can vary.
            for (Map.Entry<Object, Object> param : params.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair(param.getKey().toString(), param.getValue().toString()));
            }

            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // The handler's return value is thrown away, so it has to pass the result on by
            // itself. Exceptions raised by responseHandler also end up in the catch.
            httpclient.execute(request, responseHandler);
        } catch (Exception e) {
            Log.e("ServerRequest", e.toString());

            // 통신실패
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            // Failure is signalled only through the "result" key; this class sends no message on
            // success.
            bundle.putString("result", "fail");
            msg.setData(bundle);
            handler.sendMessage(msg);
        } finally {
            // Shuts the client down on both paths, once the response handler or the failure
            // message has run.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
