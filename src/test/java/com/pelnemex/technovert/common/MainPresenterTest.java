/*
 * Checks, under Robolectric, how the statistics list scales each act's time target to the selected
 * period, using helpers from HistoryViewTest to add three acts and open the statistics page. For
 * every period index from 0 to 3 it selects that period and compares each row's adjusted target
 * time and target label with a fixed table of expected values.
 */
package com.pelnemex.technovert.common;

import static com.pelnemex.technovert.view.HistoryViewTest.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.data.ActStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {
    private final long day = new PeriodKeeper().getPeriodStartTime();

    /**
     * Rows are read by adapter position, so the expected table assumes the acts appear in the
     * order they were added.
     */
    private static ActStats row(View stats, int i) {
        return (ActStats) ((ListView) stats.findViewById(R.id.statistics_list_view)).getAdapter().getItem(i);
    }

    @Test
    public void targetIsScaledToTheStatisticsPeriod() {
        addAct("daily", 3, HOUR, 0);
        addAct("weekly", 2, 7 * HOUR, 1);
        addAct("monthly", 1, 10 * HOUR, 2);
        View stats = page(2);
        PeriodKeeper month = new PeriodKeeper();
        month.setPeriodType(PeriodKeeper.MONTH);
        long days = month.getPeriodMonthDays();
        // Rows are periods and columns are acts: a target stays whole in its own period, is
        // multiplied by 7 or by the month's day count in a longer period, and is zero in a shorter
        // one; in a 30-day month the weekly 7h becomes 30h. Period 3 expects zero and an empty
        // label for every act.
        long[][] targets = {{HOUR, 0, 0}, {7 * HOUR, 7 * HOUR, 0}, {days * HOUR, days * HOUR, 10 * HOUR}, {0, 0, 0}};
        String[][] texts = {{"Day", "", ""}, {"Day 1h", "Week", ""}, {"Day 1h", "Week 7h", "Month"}, {"", "", ""}};
        for (int period = 0; period <= 3; period++) {
            select(stats, period);
            for (int act = 0; act < 3; act++) {
                assertEquals(targets[period][act], row(stats, act).getTargetTimeAdjustedToPeriod());
                assertEquals(texts[period][act], row(stats, act).getTargetTypeTextAdjustedToPeriod());
            }
        }
    }
}
