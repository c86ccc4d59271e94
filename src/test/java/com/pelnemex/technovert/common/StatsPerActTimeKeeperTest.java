/*
 * Checks how StatsPerActTimeKeeper lays out a cycle of day, week, month or year intervals. For
 * each type the keeper is built around a fixed latest date, moved back one cycle and then forward
 * twice. Its intervals are then read one by one and compared with calendar arithmetic, along with
 * the cycle name. A final step back checks how far a cycle moves.
 */
package com.pelnemex.technovert.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StatsPerActTimeKeeperTest {
    /**
     * Gives the calendar field and step count for type index 0 to 3; a week is stepped as 7 days.
     */
    private static final int[] FIELD = {Calendar.DATE, Calendar.DATE, Calendar.MONTH, Calendar.YEAR};
    private static final int[] STEP = {1, 7, 1, 1};

    private static String format(String pattern, Calendar time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time.getTime());
    }

    @Test
    public void cycleIsSevenIntervalsEndingWithTheLatestAndStepsBySeven() {
        Calendar latest = new GregorianCalendar(2024, Calendar.MARCH, 15);
        for (int type = 0; type <= 3; type++) {
            StatsPerActTimeKeeper keeper = new StatsPerActTimeKeeper(type, latest.getTimeInMillis());
            // Going back one cycle and then forward twice must end on the cycle that holds the
            // latest date, so the second forward step is held.
            keeper.decreaseCycle();
            keeper.increaseCycle();
            keeper.increaseCycle();
            Calendar interval = (Calendar) latest.clone();
            // The first interval starts six steps before the latest one, for example six weeks
            // earlier for type 1.
            interval.add(FIELD[type], -6 * STEP[type]);
            Calendar first = (Calendar) interval.clone();
            // Each pass expects the interval's name, then its start, then its end, which is one
            // step later less 1 ms.
            for (int i = 0; i < keeper.getNumberOfIntervals(); i++) {
                assertEquals(format(new String[]{"EEE", "dd MMM", "MMM", "yyyy"}[type], interval), keeper.getIntervalName());
                assertEquals(interval.getTimeInMillis(), keeper.getNextIntervalStartTime());
                interval.add(FIELD[type], STEP[type]);
                assertEquals(interval.getTimeInMillis() - 1, keeper.getNextIntervalEndTime());
            }
            Calendar end = (Calendar) interval.clone();
            end.add(Calendar.MILLISECOND, -1);
            interval.add(FIELD[type], -STEP[type]);
            // After the loop, stepping back once lands on the latest date. With the six-step
            // offset, this means a cycle holds seven intervals.
            assertEquals(latest.getTimeInMillis(), interval.getTimeInMillis());
            // Week cycles are named by the week numbers of their first and last interval, and year
            // cycles expect an empty name.
            String[] names = {"Days " + format("dd MMM", first) + " - " + format("dd MMM", end),
                    "Weeks " + first.get(Calendar.WEEK_OF_YEAR) + " - " + end.get(Calendar.WEEK_OF_YEAR),
                    "Months " + format("MMM", first) + " - " + format("MMM", end), ""};
            assertEquals(names[type], keeper.getCycleName(RuntimeEnvironment.getApplication()));

            // Stepping back one cycle moves the first interval back seven steps, for example 49
            // days for weeks.
            keeper.decreaseCycle();
            first.add(FIELD[type], -7 * STEP[type]);
            assertEquals(first.getTimeInMillis(), keeper.getNextIntervalStartTime());
        }
    }
}
