/*
 * Robolectric tests for the statistics page (pager page 2) and its per-act chart dialog, built on
 * the HistoryViewTest helpers. They check time per act against its target, idle time, sessions
 * that cross a period boundary, moving by day and year, scrolling a long list, and the seven-bar
 * chart. Legacy graphics mode makes the shadow canvas record draw calls. drawChart lays the graph
 * out at a fixed size and draws it onto a bitmap so the recorded rectangles, lines and texts can
 * be counted and compared. The qualifier sets a screen height of 800dp.
 */
package com.pelnemex.technovert.view;

import static com.pelnemex.technovert.view.HistoryViewTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.activity.MainActivity;
import com.pelnemex.technovert.common.PeriodKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "h800dp")
public class StatisticsViewTest {
    final long day = new PeriodKeeper().getPeriodStartTime();

    /**
     * Joins the sign text, the value text and the value's text color in ARGB hex, for example "+1h
     * ffd32f2f".
     */
    private static String signed(View row, int sign, int value) {
        return text(row, sign) + text(row, value) + " " + Integer.toHexString(((TextView) row.findViewById(value)).getCurrentTextColor());
    }

    /**
     * The graph is laid out at 700x440 by hand so it has a size to draw into. The returned shadow
     * exposes the draw calls it recorded.
     */
    private static ShadowLegacyCanvas drawChart(View root) {
        View graph = root.findViewById(R.id.stats_bar_graph);
        graph.layout(0, 0, 700, 440);
        Canvas canvas = new Canvas(Bitmap.createBitmap(700, 440, Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    /**
     * Joins every drawn text in drawing order, each followed by '|'. A bar with no time adds an
     * empty entry, giving "||".
     */
    private static String drawnTexts(ShadowLegacyCanvas drawn) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.append(drawn.getDrawnTextEvent(i).text).append('|');
        return texts.toString();
    }

    @Test
    public void sessionPastThePeriodEndCountsUpToTheEndInStatisticsAndChart() {
        // Target of one hour, type 0. The session runs from 23:00 yesterday to 00:20 today
        // (1h20m), but yesterday counts only the 1h before midnight: "1h", and +0 against the
        // target.
        addAct("gym", 1, HOUR, 0);
        addRecord(1, day - HOUR, day + 20 * MIN);
        View stats = page(2);
        click(stats, R.id.previous_button);
        View gym = ((ListView) stats.findViewById(R.id.statistics_list_view)).getChildAt(0);
        assertEquals("1h +0", text(gym, R.id.act_report_act_duration) + " " + text(gym, R.id.differenceIndicator) + text(gym, R.id.target_difference));
        click(gym, R.id.chart_image_button);
        String bars = drawnTexts(drawChart(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // The chart's last bar is yesterday, again with only 1h.
        assertTrue(bars, bars.endsWith(format("EEE", day - DAY) + "|1h|"));
    }

    @Test
    public void yearIdleTimeIsTheYearLessTheTrackedTime() {
        // Idle time is turned on for the year view.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_idle_time", true).commit();
        addAct("work", 1, 0, 0);
        // A 750-minute (12h30m) record today. In the year view, idle time in a 365-day year is
        // 8760h - 12h30m = 8747h30m, which is the expected (hours - 13) plus 30m.
        addRecord(1, day + HOUR, day + HOUR + 750 * MIN);
        View stats = page(2);
        select(stats, 3);
        ListView list = stats.findViewById(R.id.statistics_list_view);
        Calendar year = Calendar.getInstance();
        year.setTimeInMillis(day);
        assertEquals("Idle time " + (year.getActualMaximum(Calendar.DAY_OF_YEAR) * 24 - 13) + "h30m",
                text(list.getChildAt(1), R.id.act_report_act_name) + " " + text(list.getChildAt(1), R.id.act_report_act_duration));
        // The year before has no records, so its idle time is every hour of that year.
        click(stats, R.id.previous_button);
        year.add(Calendar.YEAR, -1);
        assertEquals(year.getActualMaximum(Calendar.DAY_OF_YEAR) * 24 + "h", text(list.getChildAt(1), R.id.act_report_act_duration));
    }

    @Test
    public void statisticsShowTimeAgainstTargetIdleTimeAndMoveByPeriod() {
        // Idle time on, acts with no time hidden (so "none" gets no row), and target percentages
        // shown.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_idle_time", true).putBoolean("pref_untracked_acts", false)
                .putString("pref_target_percentage", "2").commit();
        addAct("work", 3, HOUR, 0);
        addAct("read", 2, HOUR, 0);
        addAct("none", 1, 0, 0);
        // work's 23:00-02:00 record counts 2h today: against its 1h target that is +1h and +100%,
        // in red. read's 55m is -5m and -8% (5/60 rounds to 8), in green.
        addRecord(1, day - HOUR, day + 2 * HOUR);
        addRecord(2, day + 4 * HOUR, day + 4 * HOUR + 55 * MIN);
        View stats = page(2);
        ListView list = stats.findViewById(R.id.statistics_list_view);
        assertEquals(3, list.getChildCount());
        View work = list.getChildAt(0), read = list.getChildAt(1), idle = list.getChildAt(2);
        assertEquals("Work 2h 1h Day", text(work, R.id.act_report_act_name) + " " + text(work, R.id.act_report_act_duration)
                + " " + text(work, R.id.target_time) + " " + text(work, R.id.target_type));
        assertEquals("+1h ffd32f2f", signed(work, R.id.differenceIndicator, R.id.target_difference));
        assertEquals("+100% ffd32f2f", signed(work, R.id.differenceIndicatorPercentage, R.id.differencePercentage));
        assertEquals("-5m ff388e3c", signed(read, R.id.differenceIndicator, R.id.target_difference));
        assertEquals("-8% ff388e3c", signed(read, R.id.differenceIndicatorPercentage, R.id.differencePercentage));
        // Idle is the day less tracked time: 24h - 2h - 55m = 21h5m.
        assertEquals("Idle time 21h5m", text(idle, R.id.act_report_act_name) + " " + text(idle, R.id.act_report_act_duration));
        // The idle row has no chart button.
        assertEquals(View.GONE, idle.findViewById(R.id.chart_image_button).getVisibility());

        // Position 3 is the year view. The previous year shows a single row, and next twice
        // returns to the current year rather than going past it.
        select(stats, 3);
        String year = format("yyyy", day);
        assertEquals(year, MainActivity.statisticsDateText.getText().toString());
        click(stats, R.id.previous_button);
        assertEquals(String.valueOf(Integer.parseInt(year) - 1), text(stats, R.id.dateText));
        assertEquals(1, list.getChildCount());
        click(stats, R.id.next_button);
        click(stats, R.id.next_button);
        assertEquals(year, MainActivity.statisticsDateText.getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.chart_image_button).getVisibility());
    }

    @Test
    public void statisticsListOfMoreThanFiftyActsScrollsToTheLast() {
        // Act i has frequency i and a record i minutes long, so act52 leads and act1 ends the
        // 52-row list.
        for (int i = 1; i <= 52; i++) {
            addAct("act" + i, i, 0, 0);
            addRecord(i, day + i * MIN, day + 2 * i * MIN);
        }
        ListView list = page(2).findViewById(R.id.statistics_list_view);
        // Selecting the last position scrolls the list so act1 is the last child drawn.
        list.setSelection(51);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Act1", text(list.getChildAt(list.getChildCount() - 1), R.id.act_report_act_name));
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Act52", text(list.getChildAt(0), R.id.act_report_act_name));
    }

    @Test
    public void chartButtonShowsSevenBarsWithTargetAndMovesByCycle() {
        // 2h today and 30m three days ago, against a 1h target.
        addAct("work", 1, HOUR, 0);
        addRecord(1, day + HOUR, day + 3 * HOUR);
        addRecord(1, day - 3 * DAY + HOUR, day - 3 * DAY + HOUR + 30 * MIN);
        ListView list = page(2).findViewById(R.id.statistics_list_view);
        click(list.getChildAt(0), R.id.chart_image_button);
        Dialog chart = ShadowDialog.getLatestDialog();
        View root = chart.getWindow().getDecorView();
        // The chart dialog is titled with the stored act name and covers seven days ending today.
        assertEquals("work", shadowOf(chart).getTitle().toString());
        String cycle = "Days " + format("dd MMM", day - 6 * DAY) + " - " + format("dd MMM", day);
        assertEquals(cycle, text(root, R.id.dateText));

        ShadowLegacyCanvas drawn = drawChart(root);
        // One rectangle is drawn per day and two lines in all. The texts alternate day label and
        // value, with empty values on days without time.
        assertEquals(7, drawn.getRectPaintHistoryCount());
        assertEquals(2, drawn.getLinePaintHistoryCount());
        StringBuilder expected = new StringBuilder();
        for (int i = 6; i >= 0; i--) expected.append(format("EEE", day - i * DAY)).append(i == 3 ? "|30m|" : i == 0 ? "|2h|" : "||");
        assertEquals(expected.toString(), drawnTexts(drawn));

        // Next on the cycle ending today leaves it unchanged. Previous moves back a whole seven
        // days, and next returns to the current cycle.
        click(root, R.id.next_button);
        assertEquals(cycle, text(root, R.id.dateText));
        click(root, R.id.previous_button);
        assertEquals("Days " + format("dd MMM", day - 13 * DAY) + " - " + format("dd MMM", day - 7 * DAY), text(root, R.id.dateText));
        click(root, R.id.next_button);
        assertEquals(cycle, text(root, R.id.dateText));
    }
}
