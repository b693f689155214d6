/*
 * Registers or clears this device's push token with the server's /PushService endpoint.
 * sendRegistrationToServer fetches the Firebase instance token asynchronously and, on success,
 * sends it with the stored user id and "android" through a ServerRequest thread.
 * sendUnRegistrationToServer sends the same fields with an empty pushid. mResHandler reads the
 * response body and forwards "success" or "fail" as a Message to mHandler, which interrupts the
 * request thread and logs the outcome. Both paths share serverRequest_insert, so the handler acts
 * on whichever request started last.
 */
package kr.ac.privemex.sunmoon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 푸시 발송 서버를 위해 사용자 아이디와 폰 종류 그리고 토큰값을 전송하는 부분입니다.
 */

public class MyFirebaseInstanceIDService{

    /**
     * Replaced on every send, so it always refers to the most recent request.
     */
    public ServerRequest serverRequest_insert = null;
    Context mContext;

    LCCommon LC = new LCCommon();

    public void sendRegistrationToServer() {

        // 토큰 가져오는 부분 입니다.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // If the token fetch fails, nothing is sent and nothing is logged.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String refreshedToken = task.getResult().getToken();

                        // Comes from the static instance set in LibtechGlobal.onCreate, so no
                        // Activity is needed here.
                        mContext = LibtechGlobal.getAppContext();

                        HashMap<Object, Object> userdata_map = new HashMap<Object, Object>();
                        userdata_map.put("pushid", refreshedToken);
                        userdata_map.put("userid", LC.GetContextUserRead(mContext, "userid"));
                        userdata_map.put("phonename", "android");

                        String url = ((LibtechGlobal) mContext).GLOBAL_STRING_USER_HOST + "/PushService";

                        serverRequest_insert = new ServerRequest(url, userdata_map, mResHandler, mHandler);
                        serverRequest_insert.start();
                    }
                });
    }

    public void sendUnRegistrationToServer(String pushid) {

        mContext = LibtechGlobal.getAppContext();

        HashMap<Object, Object> userdata_map = new HashMap<Object, Object>();
        // The token is sent as an empty string, so the server receives the user with no push id.
        userdata_map.put("pushid", "");
        userdata_map.put("userid", LC.GetContextUserRead(mContext, "userid"));
        userdata_map.put("phonename", "android");

        String url = ((LibtechGlobal) mContext).GLOBAL_STRING_USER_HOST + "/PushService";

        serverRequest_insert = new ServerRequest(url, userdata_map, mResHandler, mHandler);

        serverRequest_insert.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, and
     * messages are handled on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) { // 서버 응답 후 메시지 핸들러 처리

            // Interrupts the finished request thread before the result is read.
            serverRequest_insert.interrupt();

            String ret = msg.getData().getString("result");

            if (ret.equals("success")) {
                Log.e("tag", "메시지 서비스 등록 성공");
            } else {
                Log.e("tag", "메시지 서비스 등록 실패");
            }

        }
    };


    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

            HttpEntity resEntity = response.getEntity();

            String response_str = "";

            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();

            // The body is trimmed, so "success" followed by a newline still counts. Any other
            // text, including an empty body, becomes "fail".
            response_str = EntityUtils.toString(resEntity).trim();

            if (response_str.equals("success")) {
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "fail");
            }
            msg.setData(bundle);
            mHandler.sendMessage(msg);

            // The outcome travels through the Message, so the returned value is null.
            return null;
        }
    };

}
