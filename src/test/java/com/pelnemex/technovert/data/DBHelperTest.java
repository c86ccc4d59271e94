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

    private final Context app = RuntimeEnvironment.getApplication();

    private static Act act(String name, int frequency, long started) {
        Act act = new Act();
        act.setName(name);
        act.setFrequency(frequency);
        act.setStarted(started);
        return act;
    }

    private List<String> namesInOrder(String order) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_activity_order", order).commit();
        List<String> names = new ArrayList<>();
        for (Act act : new DBHelper(app).getActs()) names.add(act.getName());
        return names;
    }

    @Test
    public void runningActsComeFirstThenThePreferredOrder() {
        DBHelper db = new DBHelper(app);
        db.addAct(act("beta", 5, 0));
        db.addAct(act("gamma", 9, 1000));
        db.addAct(act("Alpha", 1, 0));
        db.addAct(act("delta", 3, 2000));
        db.addAct(act("epsilon", 7, 0));

        // Most recently started first, then most used, alphabetical (any case) or creation order.
        assertEquals(List.of("delta", "gamma", "epsilon", "beta", "Alpha"), namesInOrder("1"));
        assertEquals(List.of("delta", "gamma", "Alpha", "beta", "epsilon"), namesInOrder("2"));
        assertEquals(List.of("delta", "gamma", "beta", "Alpha", "epsilon"), namesInOrder("3"));
    }

    @Test
    public void deletingAnActDeletesItsRecordsSoANewActStartsEmpty() {
        DBHelper db = new DBHelper(app);
        db.addAct(act("walk", 0, 0));
        Record record = new Record();
        record.setActNo(1);
        record.setStarted(1000);
        record.setEnded(2000);
        db.addRecord(record);

        db.deleteAct(db.getActs().get(0));
        db.addAct(act("swim", 0, 0));
        // SQLite gives the new act the freed id 1.
        assertEquals(1, db.getActs().get(0).getId());
        assertTrue(db.getActRecords(1, 0, Long.MAX_VALUE).isEmpty());
        assertTrue(db.getRecords(0, Long.MAX_VALUE).isEmpty());
    }
}
