package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void keepsPushMessagesNewestFirstUpToFifty() {
        // 51 inserts, one more than the 50 the table keeps.
        for (int i = 1; i <= 51; i++) {
            assertTrue(db.InsertPushData("2026-12-" + i, "title " + i, "message " + i));
        }
        ArrayList<MyPushTableClass> list = db.GetPushData();
        assertEquals(50, list.size());
        // The newest message comes first.
        assertEquals("title 51", list.get(0).GetTitle());
        // Only the oldest message, title 1, was dropped.
        assertEquals("title 2", list.get(49).GetTitle());
    }

    @Test
    public void updatesAndDeletesMessages() {
        db.InsertPushData("2026-12-01", "first", "one");
        db.InsertPushData("2026-12-02", "second", "two");
        // The newest, "second", is first in the list.
        MyPushTableClass second = db.GetPushData().get(0);

        second.SetMessage("changed");
        assertTrue(db.updatePushData(second));
        assertEquals("changed", db.GetPushData().get(0).GetMessage());

        // Deleting by id leaves only the older message.
        assertTrue(db.deletePushDate(second.GetID()));
        assertEquals("first", db.GetPushData().get(0).GetTitle());
        assertEquals(1, db.GetPushData().size());

        assertTrue(db.alldeletePushDate());
        assertEquals(0, db.GetPushData().size());
    }
}
