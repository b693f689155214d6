/*
 * Shows a guide dialog before the phone-state permission is asked. Tapping OK stores "firstExe" =
 * "ok" in shared preferences, then starts Main at once when READ_PHONE_STATE is already held, or
 * requests it otherwise. A grant also starts Main, while a denial or a cancelled request shows a
 * toast, dismisses the dialog and finishes this activity. The activity is added to Main.actList,
 * the same list that is assigned to LC.actLists.
 */
package kr.ac.privemex.sunmoon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class FirstPermissionPopup extends Activity {

    LCCommon LC = new LCCommon();
    SharedPreference share = new SharedPreference();
    AlertDialog dlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Main.actList.add(this);

        LC.actLists = Main.actList;

        View pick_menu_view = View.inflate(this, R.layout.permission_guide, null);

        // The dialog is shown before its content is replaced by the inflated guide, and its window
        // background is a ColorDrawable with zero alpha, so only the layout's own drawing is
        // visible.
        dlg = new  AlertDialog.Builder(this).show();
        ColorDrawable color = new  ColorDrawable(0x0000ff00);
        dlg.getWindow().setBackgroundDrawable(color);
        dlg.setContentView(pick_menu_view);

        TextView okTextview = (TextView) pick_menu_view.findViewById(R.id.okTextview);

        okTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before the permission outcome is known, so it stays
                // set even if the user then denies.
                share.putSharedPreference(FirstPermissionPopup.this, "firstExe", "ok");
                CheckPermission();
            }
        });
    }

    public void CheckPermission(){
        int permissionCheckPhone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

        if (permissionCheckPhone == PackageManager.PERMISSION_DENIED) {
            // Request code 1000 is the only one that onRequestPermissionsResult acts on.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
        }else {
            Intent intent = new Intent(FirstPermissionPopup.this, Main.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1000) {

            // 권한을 허용했을 경우
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 전화번호 설정 권한 확인
                int permissionCheckPhone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                // On a grant Main is started, but this activity and its dialog are left open.
                if (permissionCheckPhone == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(FirstPermissionPopup.this, Main.class);
                    startActivity(intent);
                }else {
                    LC.clickerToast(FirstPermissionPopup.this, getString(R.string.notAllowPermission));
                    dlg.dismiss();
                    finish();
                }

                // 권한을 허용하지 않는 경우

            } else {
                // An empty grantResults, as when the request is cancelled, also ends up here.
                LC.clickerToast(FirstPermissionPopup.this, getString(R.string.notAllowPermission));
                dlg.dismiss();
                finish();
            }
        }
    }
}
