/*
 * Robolectric tests for DBHelper that check three things: the order in which getActs returns acts
 * under each value of the "pref_activity_order" preference, that deleteAct also removes the act's
 * records, and which records getRecords returns for a time range. Each test builds a DBHelper on
 * the Robolectric application context and adds acts before records. Records point at act number 1,
 * the id the first added act receives.
 */
package com.pelnemex.technovert.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private static final long HOUR = 3600000L;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only name, frequency and start time are set; every other Act field keeps its default.
     */
    private static Act act(String name, int frequency, long started) {
        Act act = new Act();
        act.setName(name);
        act.setFrequency(frequency);
        act.setStarted(started);
        return act;
    }

    /**
     * The preference is committed synchronously before a new DBHelper reads the acts, so getActs
     * sees the order just chosen.
     */
    private List<String> namesInOrder(String order) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_activity_order", order).commit();
        List<String> names = new ArrayList<>();
        for (Act act : new DBHelper(app).getActs()) names.add(act.getName());
        return names;
    }

    @Test
    public void runningActsComeFirstThenThePreferredOrder() {
        DBHelper db = new DBHelper(app);
        // Only gamma (1000) and delta (2000) have a non-zero start, and every expected order puts
        // delta before gamma ahead of the rest.
        db.addAct(act("beta", 5, 0));
        db.addAct(act("gamma", 9, 1000));
        db.addAct(act("Alpha", 1, 0));
        db.addAct(act("delta", 3, 2000));
        db.addAct(act("epsilon", 7, 0));

        // Most recently started first, then most used, alphabetical (any case) or creation order.
        assertEquals(List.of("delta", "gamma", "epsilon", "beta", "Alpha"), namesInOrder("1"));
        // Under "2" the rest go by name ignoring case, so "Alpha" comes before "beta" despite its
        // capital letter.
        assertEquals(List.of("delta", "gamma", "Alpha", "beta", "epsilon"), namesInOrder("2"));
        // Under "3" the rest keep insertion order (beta, Alpha, epsilon); under "1" they went by
        // frequency 7, 5, 1.
        assertEquals(List.of("delta", "gamma", "beta", "Alpha", "epsilon"), namesInOrder("3"));
    }

    @Test
    public void deletingAnActDeletesItsRecordsSoANewActStartsEmpty() {
        DBHelper db = new DBHelper(app);
        db.addAct(act("walk", 0, 0));
        Record record = new Record();
        // The record points at the act added just above, which gets id 1.
        record.setActNo(1);
        record.setStarted(1000);
        record.setEnded(2000);
        db.addRecord(record);

        // If the delete left the record behind, the new act reusing id 1 would inherit it, and the
        // emptiness checks below would fail.
        db.deleteAct(db.getActs().get(0));
        db.addAct(act("swim", 0, 0));
        // SQLite gives the new act the freed id 1.
        assertEquals(1, db.getActs().get(0).getId());
        assertTrue(db.getActRecords(1, 0, Long.MAX_VALUE).isEmpty());
        assertTrue(db.getRecords(0, Long.MAX_VALUE).isEmpty());
    }

    @Test
    public void getRecordsReturnsEveryRecordOverlappingTheRangeInStartOrder() {
        DBHelper db = new DBHelper(app);
        Act act = new Act();
        act.setName("work");
        act.setColor("#388E3C");
        act.setIcon("ic_work_black_24dp");
        db.addAct(act);
        // Each pair is a start and end hour. Against the range 10:00 to 19:59:59.999, only {20,21}
        // and {1,2} fall outside.
        long[][] records = {{12, 13}, {9, 11}, {19, 21}, {8, 22}, {5, 10}, {20, 21}, {1, 2}};
        for (long[] times : records) {
            Record record = new Record();
            record.setActNo(1);
            record.setStarted(times[0] * HOUR);
            record.setEnded(times[1] * HOUR);
            db.addRecord(record);
        }

        // The upper bound one millisecond before 20:00 drops the record starting at 20:00. The
        // record ending exactly at 10:00 (start 5) is kept, so touching the lower bound counts as
        // overlap. Results come back sorted by start even though they were inserted out of order.
        List<Record> found = db.getRecords(10 * HOUR, 20 * HOUR - 1);
        long[] starts = {5, 8, 9, 12, 19};
        assertEquals(starts.length, found.size());
        for (int i = 0; i < starts.length; i++) {
            assertEquals(starts[i] * HOUR, found.get(i).getStarted());
            // Each record carries its act's name, color and icon, read from the act it points to.
            assertEquals("work", found.get(i).getActName());
            assertEquals("#388E3C", found.get(i).getActColor());
            assertEquals("ic_work_black_24dp", found.get(i).getActIcon());
        }
    }
}
