/*
 * Shows a push-notification consent dialog picked by a type string and applies the user's choice.
 * PushCheck stores the activity in LoginActivity and builds an AppDialog. Each button handler
 * calls PushService to register or unregister with the push server, writes preference flags, then
 * opens Main. PushService creates a MyFirebaseInstanceIDService and calls sendRegistrationToServer
 * when the flag is true, or sendUnRegistrationToServer with an empty string when it is false. The
 * handlers read the LoginActivity field at click time, so a later PushCheck call on the same
 * instance changes which activity an earlier dialog uses.
 */
package kr.ac.privemex.sunmoon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushMsgCheck {

    /**
     * Set on every PushCheck call and read by the dialog click handlers. It is public, so other
     * code can also read or replace it.
     */
    public Activity LoginActivity;
    LCCommon LC = new LCCommon();
    SharedPreference share = new SharedPreference();

    /**
     * The type picks one of four branches. "new" shows a two-button dialog, "add" and "cancle"
     * show one-button dialogs, and "hide" only unregisters, with no dialog. Any other value does
     * nothing beyond building a builder that is never shown. A null type throws
     * NullPointerException at the first equals.
     */
    public void PushCheck(Activity Sact, String type) {
        LoginActivity = Sact;

        AppDialog.Builder builder = new AppDialog.Builder(Sact);

        if (type.equals("new")) {
            // 문자알림서비스정보 팝업창 띄우기
            builder.SetCenterText(true).setTitle(LoginActivity.getString(R.string.pushNotice))
                    .setNegativeButton(LoginActivity.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                        // Declining unregisters, then records the refusal twice: in the
                        // "LibtechUser" preference file under "userpush", and through
                        // SharedPreference under "push". It also sets "onlyOne" to "no" and opens
                        // Main.
                        public void onClick(DialogInterface dialog, int id) {
                            PushService(LoginActivity, false);
                            SharedPreferences sharedPreferences = LoginActivity.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("userpush", "false");
                            // commit writes synchronously, so the value is stored before
                            // startActivity is called.
                            editor.commit();
                            share.putSharedPreference(LoginActivity, "push", "false"); // push팝업은 안띄우기
                            share.putSharedPreference(LoginActivity, "onlyOne", "no"); // 한번만 실행
                            Intent intent = new Intent(LoginActivity, Main.class);
                            LoginActivity.startActivity(intent);
                        }
                    }).setPositiveButton(LoginActivity.getString(R.string.check), new DialogInterface.OnClickListener() {
                        // Accepting follows the cancel path with "true" values and also sets
                        // "msgDialog" to "hiddenNo".
                        public void onClick(DialogInterface dialog, int id) {
                            PushService(LoginActivity, true);
                            SharedPreferences sharedPreferences = LoginActivity.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("userpush", "true");
                            editor.commit();
                            share.putSharedPreference(LoginActivity, "push", "true"); // 중복팝업 띄우지 않아야함
                            share.putSharedPreference(LoginActivity, "onlyOne", "no"); // 한번만 실행
                            share.putSharedPreference(LoginActivity, "msgDialog", "hiddenNo");
                            Intent intent = new Intent(LoginActivity, Main.class);
                            LoginActivity.startActivity(intent);
                        }

                    });
            builder.create().show();
        } else if (type.equals("add")) {
            // 문자알림서비스정보 팝업창 띄우기
            builder.SetCenterText(true).setTitle(LoginActivity.getString(R.string.pushOK))
                    .setPositiveButton(LoginActivity.getString(R.string.check), new DialogInterface.OnClickListener() {
                        // Unlike the "new" branch, this path leaves the "LibtechUser" file and
                        // "onlyOne" untouched, and it starts Main with FLAG_ACTIVITY_NEW_TASK.
                        public void onClick(DialogInterface dialog, int id) {
                            PushService(LoginActivity, true);
                            share.putSharedPreference(LoginActivity, "push", "true"); // 중복팝업 띄우지 않아야함
                            share.putSharedPreference(LoginActivity, "msgDialog", "hiddenNo");
                            Intent intent = new Intent(LoginActivity, Main.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LoginActivity.startActivity(intent);
                        }
                    });
            builder.create().show();
        } else if (type.equals("cancle")) {
            // 문자알림서비스정보 팝업창 띄우기
            builder.SetCenterText(true).setTitle(LoginActivity.getString(R.string.pushNO))
                    .setPositiveButton(LoginActivity.getString(R.string.check), new DialogInterface.OnClickListener() {
                        // Writes "hidden" instead of "msgDialog" and leaves "userpush" as it was.
                        public void onClick(DialogInterface dialog, int id) {
                            PushService(LoginActivity, false);
                            share.putSharedPreference(LoginActivity, "push", "false");
                            share.putSharedPreference(LoginActivity, "hidden", "no");
                            Intent intent = new Intent(LoginActivity, Main.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LoginActivity.startActivity(intent);
                        }
                    });
            builder.create().show();
        } else if (type.equals("hide")) {
            // Runs at once inside PushCheck, with no dialog and no navigation.
            PushService(LoginActivity, false);
        }
    }

    /*
     * 푸쉬알림서버에 등록과 삭제를 처리한다.
     * Flag를 통해 등록과 취소를 한다.
     */
    public void PushService(Activity Sact, Boolean Flag) {
        // A new service object is created on every call. Flag is a Boolean, so a null value throws
        // NullPointerException when it is unboxed in the if.
        MyFirebaseInstanceIDService fcmuid = new MyFirebaseInstanceIDService();
        if (Flag) {
            fcmuid.sendRegistrationToServer();
        } else {
            fcmuid.sendUnRegistrationToServer("");
        }
    }
}
