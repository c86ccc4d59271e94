/*
 * Checks that stopping a running act through Tracker writes a record from the act's start time to
 * the moment of the stop. It also checks that the act's start time is cleared, its run count goes
 * up by one and a toast names the act.
 */
package com.pelnemex.technovert.common;

import static org.junit.Assert.*;

import android.content.Context;

import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;
import com.pelnemex.technovert.data.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void stopStoresARecordFromTheStartToNowAndCountsTheRun() {
        Context app = RuntimeEnvironment.getApplication();
        DBHelper db = new DBHelper(app);
        long started = System.currentTimeMillis() - 90 * 60000;
        Act act = new Act();
        act.setName("walk");
        act.setFrequency(4);
        act.setStarted(started);
        db.addAct(act);
        // The act is reloaded from the database so it carries its assigned id.
        act = db.getActs().get(0);

        // Readings taken just before and just after the call bracket the stop time.
        long before = System.currentTimeMillis();
        new Tracker(app, act).stop();
        long after = System.currentTimeMillis();

        List<Record> records = db.getActRecords(act.getId(), 0, Long.MAX_VALUE);
        assertEquals(1, records.size());
        assertEquals(started, records.get(0).getStarted());
        assertTrue(records.get(0).getEnded() >= before && records.get(0).getEnded() <= after);
        Act stored = db.getActs().get(0);
        assertEquals(0, stored.getStarted());
        // The stored run count goes from 4 to 5.
        assertEquals(5, stored.getFrequency());
        assertEquals("walk stopped", ShadowToast.getTextOfLatestToast());
    }
}
