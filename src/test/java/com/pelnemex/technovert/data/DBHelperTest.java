package com.pelnemex.technovert.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private static final long HOUR = 3600000L;

    @Test
    public void getRecordsReturnsEveryRecordOverlappingTheRangeInStartOrder() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        Act act = new Act();
        act.setName("work");
        act.setColor("#388E3C");
        act.setIcon("ic_work_black_24dp");
        db.addAct(act);
        long[][] records = {{12, 13}, {9, 11}, {19, 21}, {8, 22}, {5, 10}, {20, 21}, {1, 2}};
        for (long[] times : records) {
            Record record = new Record();
            record.setActNo(1);
            record.setStarted(times[0] * HOUR);
            record.setEnded(times[1] * HOUR);
            db.addRecord(record);
        }

        List<Record> found = db.getRecords(10 * HOUR, 20 * HOUR - 1);
        long[] starts = {5, 8, 9, 12, 19};
        assertEquals(starts.length, found.size());
        for (int i = 0; i < starts.length; i++) {
            assertEquals(starts[i] * HOUR, found.get(i).getStarted());
            assertEquals("work", found.get(i).getActName());
            assertEquals("#388E3C", found.get(i).getActColor());
            assertEquals("ic_work_black_24dp", found.get(i).getActIcon());
        }
    }
}
