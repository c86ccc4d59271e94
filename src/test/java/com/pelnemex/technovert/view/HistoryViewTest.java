/*
 * Robolectric UI tests for the history page of MainActivity. They cover listing the current
 * period's records, moving between periods, the period spinner, the add-record dialog, and the row
 * popup for editing and deleting. Rows are inserted through DBHelper before page() starts the
 * activity, so the list is built from them. The static helpers are shared with StatisticsViewTest
 * by static import. click and select idle the main looper so work posted by the UI runs before the
 * next assertion.
 */
package com.pelnemex.technovert.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.activity.MainActivity;
import com.pelnemex.technovert.common.PeriodKeeper;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;
import com.pelnemex.technovert.data.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryViewTest {
    /**
     * Durations in milliseconds.
     */
    public static final long MIN = 60000L, HOUR = 3600000L, DAY = 86400000L;
    /**
     * Start of the current period from PeriodKeeper. The tests treat it as the start of today, and
     * day - DAY as yesterday.
     */
    final long day = new PeriodKeeper().getPeriodStartTime();

    /**
     * Color and icon are fixed so row styling can be asserted. The target is cast to int, which
     * holds HOUR (3,600,000) without loss.
     */
    public static void addAct(String name, int frequency, long target, int targetType) {
        Act act = new Act();
        act.setName(name);
        act.setColor("#D32F2F");
        act.setIcon("ic_work_black_24dp");
        act.setFrequency(frequency);
        act.setTargetTime((int) target);
        act.setTargetPeriodType(targetType);
        new DBHelper(RuntimeEnvironment.getApplication()).addAct(act);
    }

    /**
     * actId must be the id of an act already added; ids follow insertion order from 1.
     */
    public static void addRecord(int actId, long start, long end) {
        Record record = new Record();
        record.setActNo(actId);
        record.setStarted(start);
        record.setEnded(end);
        new DBHelper(RuntimeEnvironment.getApplication()).addRecord(record);
    }

    /**
     * Each call sets up a new MainActivity, so a later call sees only state that survived. The
     * page is the pager child at index + 1.
     */
    public static View page(int index) {
        return ((ViewGroup) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.pager)).getChildAt(index + 1);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Idling runs whatever the click posted to the main thread, such as dialogs or list refreshes,
     * before the caller inspects views.
     */
    public static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void select(View page, int position) {
        ((Spinner) page.findViewById(R.id.period_spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the default locale, so expected strings match labels formatted under that same locale.
     */
    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Clicks a date or time field of the dialog, then takes the picker it opens. Three values are
     * read as year, 0-based month and day for a date; two are read as hour and minute. The choice
     * is confirmed with the positive button (button1), and the dialog's decor view is returned so
     * the caller can read the updated field texts.
     */
    private static View pick(Dialog dialog, int field, int... value) {
        click(dialog.getWindow().getDecorView(), field);
        Dialog picker = ShadowDialog.getLatestDialog();
        if (value.length == 3) ((DatePickerDialog) picker).updateDate(value[0], value[1], value[2]);
        else ((TimePickerDialog) picker).updateTime(value[0], value[1]);
        click(picker.getWindow().getDecorView(), android.R.id.button1);
        return dialog.getWindow().getDecorView();
    }

    /**
     * Opens the row's popup through the edit button. The newest window in the window manager is
     * the popup, and the loop descends through first children until it reaches its ListView, then
     * clicks the item at that position. The tests use item 0 to edit and item 1 to delete.
     */
    private static void popupItem(View row, int item) {
        click(row, R.id.edit_record_button);
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(row.getContext().getSystemService(
                android.view.WindowManager.class))).getViews();
        View menu = windows.get(windows.size() - 1);
        while (!(menu instanceof ListView)) menu = ((ViewGroup) menu).getChildAt(0);
        ((ListView) menu).performItemClick(((ListView) menu).getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyShowsRecordsOfThePeriodMovesAndKeepsTheChosenPeriod() {
        // One record today from 01:00 to 02:30 and one yesterday. Only today's appears, and its 90
        // minutes show as "01:30:00".
        addAct("work", 0, 0, 0);
        addRecord(1, day + HOUR, day + 150 * MIN);
        addRecord(1, day - DAY + HOUR, day - DAY + 2 * HOUR);
        View history = page(1);
        ListView list = history.findViewById(R.id.history_list_view);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        // The stored name "work" is shown capitalized.
        assertEquals("Work", text(row, R.id.report_act_name));
        assertEquals(Color.parseColor("#D32F2F"), ((TextView) row.findViewById(R.id.report_act_name)).getCurrentTextColor());
        assertEquals(R.drawable.ic_work_black_24dp,
                shadowOf(((ImageView) row.findViewById(R.id.report_act_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(format("dd MMM HH:mm", day + HOUR), text(row, R.id.report_start));
        assertEquals(format("dd MMM HH:mm", day + 150 * MIN), text(row, R.id.report_end));
        assertEquals("01:30:00", text(row, R.id.report_act_duration));

        // historyDateText is a static label on MainActivity and must follow the page's period.
        click(history, R.id.previous_button);
        assertEquals(format("dd MMM, EEE", day - DAY), MainActivity.historyDateText.getText().toString());
        assertEquals(format("dd MMM HH:mm", day - DAY + HOUR), text(list.getChildAt(0), R.id.report_start));
        // Previous once and then next twice lands on today, not tomorrow, so next stops at the
        // current period.
        click(history, R.id.next_button);
        click(history, R.id.next_button);
        assertEquals(format("dd MMM, EEE", day), text(history, R.id.dateText));

        // Spinner position 2 gives a month label ("MMMM yyyy").
        select(history, 2);
        assertEquals(format("MMMM yyyy", day), MainActivity.historyDateText.getText().toString());
        // A new activity still shows the month, so the chosen period outlives the activity.
        assertEquals(format("MMMM yyyy", day), text(page(1), R.id.dateText));
    }

    @Test
    public void addRecordNeedsAnActThenStoresThePickedTimes() {
        // With no acts, the button only shows a toast and opens no dialog.
        page(1).findViewById(R.id.add_record_button).performClick();
        assertEquals("Add an activity first", ShadowToast.getTextOfLatestToast());

        // work has the higher frequency and is listed first in the dialog's spinner, so position 1
        // selects read.
        addAct("work", 2, 0, 0);
        addAct("read", 1, 0, 0);
        View history = page(1);
        click(history, R.id.add_record_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Add record", shadowOf(dialog).getTitle().toString());
        Spinner acts = dialog.findViewById(R.id.act_name_spinner);
        assertEquals("work", acts.getAdapter().getItem(0));
        acts.setSelection(1);
        // Yesterday's date parts. Calendar.MONTH is 0-based, which is also what
        // DatePickerDialog.updateDate takes.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(day - DAY);
        int y = date.get(Calendar.YEAR), m = date.get(Calendar.MONTH), d = date.get(Calendar.DAY_OF_MONTH);
        pick(dialog, R.id.report_item_started_date, y, m, d);
        pick(dialog, R.id.report_item_started_time, 8, 0);
        pick(dialog, R.id.report_item_ended_date, y, m, d);
        View fields = pick(dialog, R.id.report_item_ended_time, 9, 45);
        // The dialog shows dates as dd/MM/yyyy and times as HH:mm.
        assertEquals(format("dd/MM/yyyy", day - DAY), text(fields, R.id.report_item_started_date));
        assertEquals("09:45", text(fields, R.id.report_item_ended_time));
        click(fields, R.id.report_save_button);
        assertEquals("Record added", ShadowToast.getTextOfLatestToast());

        // The new record is on yesterday's date, so the list must go back one period to show it.
        click(history, R.id.previous_button);
        View row = ((ListView) history.findViewById(R.id.history_list_view)).getChildAt(0);
        assertEquals("Read", text(row, R.id.report_act_name));
        assertEquals(format("dd MMM", day - DAY) + " 08:00", text(row, R.id.report_start));
        assertEquals(format("dd MMM", day - DAY) + " 09:45", text(row, R.id.report_end));
    }

    @Test
    public void recordPopupEditsAndDeletesTheRecord() {
        addAct("work", 2, 0, 0);
        addAct("read", 1, 0, 0);
        // A record for act 2 ("read") from 01:00 to 02:00 today.
        addRecord(2, day + HOUR, day + 2 * HOUR);
        View history = page(1);
        ListView list = history.findViewById(R.id.history_list_view);

        popupItem(list.getChildAt(0), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Edit record", shadowOf(dialog).getTitle().toString());
        // The spinner preselects the record's own act, read at position 1.
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.act_name_spinner)).getSelectedItemPosition());
        // The end hour is taken from the local clock three hours after day. The start stays 01:00,
        // so the saved duration becomes 2h ("02:00:00").
        View fields = pick(dialog, R.id.report_item_ended_time, Integer.parseInt(format("HH", day + 3 * HOUR)), 0);
        assertEquals(format("HH:mm", day + HOUR), text(fields, R.id.report_item_started_time));
        click(fields, R.id.report_save_button);
        assertEquals("Record saved", ShadowToast.getTextOfLatestToast());
        assertEquals("02:00:00", text(list.getChildAt(0), R.id.report_act_duration));

        // Item 1 deletes. The confirmation names the act in its stored lowercase, and button1
        // confirms, after which the database and the list are both empty.
        popupItem(list.getChildAt(0), 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this record of read?", shadowOf(confirm).getMessage().toString());
        click(confirm.getWindow().getDecorView(), android.R.id.button1);
        assertEquals(0, new DBHelper(RuntimeEnvironment.getApplication()).getRecords(0, Long.MAX_VALUE).size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_list_view).getVisibility());
    }
}
