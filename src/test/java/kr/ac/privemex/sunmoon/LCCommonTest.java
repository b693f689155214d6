/*
 * Calls LCCommon helpers directly. It covers the encrypt/decrypt pair for user ids, reading fields
 * back after a local save, and IP permit-list matching that depends on the Wi-Fi state the host
 * rule fakes. It also covers the beacon major/minor parsing that two scan screens each implement.
 */
package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LCCommonTest {

    @Rule
    public AppHost host = new AppHost();

    private final LCCommon LC = new LCCommon();

    @Test
    public void spongeEncryptionRoundTrips() {
        String encrypted = LC.GetSpongeEncryptString("20231234");
        assertTrue(encrypted.startsWith(LCCommon.SpongeEncryptIdStart));
        assertTrue(encrypted.endsWith(LCCommon.SpongeEncryptIdStop));
        // Besides the round trip, the wrapped text must not contain the plain id. Decrypting text
        // without the start/stop markers returns it unchanged.
        assertFalse(encrypted.contains("20231234"));
        assertEquals("20231234", LC.GetSpongeDecryptString(encrypted));
        assertEquals("", LC.GetSpongeDecryptString(LC.GetSpongeEncryptString("")));
        assertEquals("plain", LC.GetSpongeDecryptString("plain"));
    }

    @Test
    public void getUserReadGivesEmptyForAnUnknownKey() {
        Activity act = Robolectric.setupActivity(Activity.class);
        // Saves an empty phone number, so the second read shows that an empty stored field comes
        // back empty. The third read uses a key that is not among the saved fields and also gets
        // an empty string.
        LC.LocalFileSave(act, "20231234", "pw", "홍길동", "01012345678", "", "", "", "", "", "", "");
        assertEquals("20231234", LC.GetUserRead(act, "userid"));
        assertEquals("", LC.GetUserRead(act, "userphonenumber"));
        assertEquals("", LC.GetUserRead(act, "userPhoneUID"));
    }

    @Test
    public void ipRangesAllowExactWildcardAndRangeOctetsOnWifiOnly() throws Exception {
        Activity act = Robolectric.setupActivity(Activity.class);
        String permit = "10.10.1-50.*, 192.168.0.7";
        // Before any Wi-Fi is faked, the same address that passes later is rejected, so the result
        // depends on the connection and not only on the list.
        assertFalse(LC.IsValidIpRange(act, permit, "10.10.20.7"));

        host.onWifi("SMU-LIB", "10.10.20.7");
        // A third octet of 20 falls in 1-50 and the last octet matches *, so this passes. A third
        // octet of 51 fails the range, and a last octet of 8 misses the exact entry.
        assertTrue(LC.IsValidIpRange(act, permit, "10.10.20.7"));
        assertTrue(LC.IsValidIpRange(act, permit, "10.10.1.255"));
        assertFalse(LC.IsValidIpRange(act, permit, "10.10.51.7"));
        assertTrue(LC.IsValidIpRange(act, permit, "192.168.0.7"));
        assertFalse(LC.IsValidIpRange(act, permit, "192.168.0.8"));
        // The loopback address is accepted even though no listed entry covers it, while an empty
        // list rejects even an address that would match.
        assertTrue(LC.IsValidIpRange(act, permit, "127.0.0.1"));
        assertFalse(LC.IsValidIpRange(act, "", "10.10.20.7"));

        // Per-octet rule: * matches anything, a single number must be equal, and a-b is an
        // inclusive numeric range. So 50 is inside 1-50, 0 is outside, and a non-numeric range
        // matches nothing.
        assertTrue(LC.IsIncludeIp("*", "77"));
        assertTrue(LC.IsIncludeIp("50", "50"));
        assertTrue(LC.IsIncludeIp("1-50", "50"));
        assertFalse(LC.IsIncludeIp("1-50", "0"));
        assertFalse(LC.IsIncludeIp("a-b", "7"));
        assertFalse(LC.IsIncludeIp("5", "7"));
    }

    @Test
    public void beaconMajorAndMinorAreReadFromTheAdvertisement() {
        // Major 0x1f5 is 1*256+15*16+5 = 501 and minor 0x102 is 258 in decimal; both screens must
        // return these strings.
        byte[] record = AppHost.advertisement(0x1f5, 0x102);
        TestBeaconBleCheck check = Robolectric.buildActivity(TestBeaconBleCheck.class).get();
        // The activities are only built, not set up, because getMajor and getMinor read nothing
        // but the record bytes.
        assertEquals("501", check.getMajor(record));
        assertEquals("258", check.getMinor(record));
        TestSeatListBleScan scan = Robolectric.buildActivity(TestSeatListBleScan.class).get();
        assertEquals("501", scan.getMajor(record));
        assertEquals("258", scan.getMinor(record));
    }
}
