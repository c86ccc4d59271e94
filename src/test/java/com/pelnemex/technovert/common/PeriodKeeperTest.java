/*
 * Checks PeriodKeeper's current period for each type from DAY to YEAR. The period must start at
 * midnight on the first day of its unit, end one millisecond before the next unit, contain the
 * present time and carry the expected name. It then steps back one period and forward twice,
 * checking that stepping forward stops at the current period.
 */
package com.pelnemex.technovert.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PeriodKeeperTest {

    /**
     * Builds the expected label for type index 0 to 3. A week shows its first and last day, the
     * last taken 604799999 ms (7 days less 1 ms) after the start.
     */
    private static String name(int type, long start) {
        SimpleDateFormat format = new SimpleDateFormat(
                new String[]{"dd MMM, EEE", "dd MMM", "MMMM yyyy", "yyyy"}[type], Locale.getDefault());
        String name = format.format(new Date(start));
        return type == 1 ? name + " - " + format.format(new Date(start + 7 * 86400000L - 1)) : name;
    }

    @Test
    public void periodHoldsNowStepsBackOneAndNeverMovesPastNow() {
        long now = System.currentTimeMillis();
        // The type doubles as an index into the arrays below, so DAY to YEAR must run from 0 to 3.
        for (int type = PeriodKeeper.DAY; type <= PeriodKeeper.YEAR; type++) {
            PeriodKeeper keeper = new PeriodKeeper();
            keeper.setPeriodType(type);
            long current = keeper.getPeriodStartTime();
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(current);
            assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) + start.get(Calendar.MILLISECOND));
            // For each type, the start must fall on the first day of its week, month or year; for
            // a day the check compares the day with itself.
            int[] first = {start.get(Calendar.DAY_OF_WEEK), start.getFirstDayOfWeek(), 1, 1};
            int[] actual = {start.get(Calendar.DAY_OF_WEEK), start.get(Calendar.DAY_OF_WEEK),
                    start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_YEAR)};
            assertEquals(first[type], actual[type]);
            long[] days = {1, 7, start.getActualMaximum(Calendar.DAY_OF_MONTH), start.getActualMaximum(Calendar.DAY_OF_YEAR)};
            // The end is the start plus the unit's day count times 86400000 ms, less 1; a 30-day
            // month ends 2591999999 ms after its start.
            assertEquals(current + days[type] * 86400000L - 1, keeper.getPeriodEndTime());
            assertTrue(current <= now && now <= keeper.getPeriodEndTime());
            String currentName = keeper.getPeriodName();
            assertEquals(name(type, current), currentName);

            // Stepping forward from the current period leaves it unchanged, so the keeper never
            // moves past now.
            keeper.increasePeriod();
            assertEquals(current, keeper.getPeriodStartTime());
            keeper.decreasePeriod();
            start.add(new int[]{Calendar.DATE, Calendar.DATE, Calendar.MONTH, Calendar.YEAR}[type], type == 1 ? -7 : -1);
            assertEquals(start.getTimeInMillis(), keeper.getPeriodStartTime());
            assertEquals(name(type, start.getTimeInMillis()), keeper.getPeriodName());
            // Two forward steps from the previous period come back to the current one, because the
            // second step is held as well.
            keeper.increasePeriod();
            keeper.increasePeriod();
            assertEquals(currentName, keeper.getPeriodName());
            assertEquals(current, keeper.getPeriodStartTime());
        }
    }
}
