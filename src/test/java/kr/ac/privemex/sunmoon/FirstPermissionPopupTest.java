/*
 * Tests the first-run permission screen. Setup presses OK on its dialog and checks that the
 * phone-state permission is requested. Each test then feeds back a grant or a denial through the
 * activity's result callback and checks where the app goes next.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstPermissionPopupTest {

    @Rule
    public AppHost host = new AppHost();

    private FirstPermissionPopup guide;

    @Before
    public void pressOk() {
        // setup() runs the lifecycle through resume, so the guide dialog is already showing when
        // the next line looks it up.
        guide = Robolectric.buildActivity(FirstPermissionPopup.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okTextview).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
    }

    /**
     * Replays the system's answer with the same request code the setup asserted, so it matches
     * what the activity asked for.
     */
    private void answer(int result) {
        guide.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{result});
    }

    @Test
    public void grantedOpensMain() {
        // The grant is also recorded on the application, so any permission check the activity
        // makes after the callback sees the permission as held.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Main.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedTellsWhyAndCloses() {
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(guide.getString(R.string.notAllowPermission), AppHost.lastToast());
        assertTrue(guide.isFinishing());
    }
}
