package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LCCommonTest {

    private final LCCommon LC = new LCCommon();

    @Test
    public void spongeEncryptionRoundTrips() {
        String encrypted = LC.GetSpongeEncryptString("20231234");
        assertTrue(encrypted.startsWith(LCCommon.SpongeEncryptIdStart));
        assertTrue(encrypted.endsWith(LCCommon.SpongeEncryptIdStop));
        assertFalse(encrypted.contains("20231234"));
        assertEquals("20231234", LC.GetSpongeDecryptString(encrypted));
        assertEquals("", LC.GetSpongeDecryptString(LC.GetSpongeEncryptString("")));
        assertEquals("plain", LC.GetSpongeDecryptString("plain"));
    }

    @Test
    public void getUserReadGivesEmptyForAnUnknownKey() {
        Activity act = Robolectric.setupActivity(Activity.class);
        LC.LocalFileSave(act, "20231234", "pw", "홍길동", "01012345678", "", "", "", "", "", "", "");
        assertEquals("20231234", LC.GetUserRead(act, "userid"));
        assertEquals("", LC.GetUserRead(act, "userphonenumber"));
        assertEquals("", LC.GetUserRead(act, "userPhoneUID"));
    }
}
