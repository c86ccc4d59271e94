/*
 * Drives MainActivity under Robolectric as a user would: adding, editing, deleting, starting and
 * stopping acts and showing target progress. Each test checks dialogs, toasts, tracker items, the
 * database and notifications. Preferences are stored and acts seeded before the activity starts.
 * Each click is followed by idling the main looper so posted dialogs and refreshes appear. Views
 * are laid out at 480x800 so list and grid children exist. Acts get ids 1 and 2 in insertion
 * order, and those are the act numbers passed to addRecord.
 */
package com.pelnemex.technovert.common;

import static com.pelnemex.technovert.view.HistoryViewTest.addRecord;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.activity.MainActivity;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;
import com.pelnemex.technovert.view.TrackerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Jobs 2 to 6 (add, edit, delete, start and stop acts, target progress) as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class MainPresenterActsTest {

    /**
     * One minute in milliseconds.
     */
    private static final int MIN = 60000;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This DBHelper uses the same application the activity uses, so seeded acts and records are
     * what the presenter loads.
     */
    private final DBHelper db = new DBHelper(app);
    private MainActivity activity;

    /**
     * The preferences are committed synchronously before setupActivity, because the presenter
     * reads them when the activity is created. onlyOne decides whether starting an act stops the
     * one already running.
     */
    private void start(boolean onlyOne) {
        // Creation order, so the tracker's items come in a known order.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_activity_order", "3")
                .putBoolean("pref_only_one_activity", onlyOne).commit();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * A non-zero started value seeds an act that is already running from that moment.
     */
    private void addAct(String name, int target, int period, long started) {
        Act act = new Act();
        act.setName(name);
        act.setColor("#388E3C");
        act.setIcon("ic_work_black_24dp");
        act.setTargetTime(target);
        act.setTargetPeriodType(period);
        act.setStarted(started);
        db.addAct(act);
    }

    /**
     * Many effects of a click are posted, such as showing a dialog or refreshing a list, so tests
     * idle before they check them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dialog fragments are shown through posted work, so the looper is idled before the latest
     * dialog is read.
     */
    private static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Exact 480x800 specs give lists and grids room to create child views; without layout,
     * getChildAt returns null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * A depth-first search that returns the first view of the given type, or null if there is
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /**
     * The whole window is laid out again on each call, so the tracker grid reflects the adapter's
     * latest data.
     */
    private RecyclerView trackerGrid() {
        layout(activity.getWindow().getDecorView());
        return activity.findViewById(R.id.tracker_list_view);
    }

    private View item(int position) {
        return trackerGrid().getChildAt(position);
    }

    /**
     * Finds the GridView inside the colour or icon picker dialog that is showing.
     */
    private static void pickCell(int position) {
        pick(find(latestDialog().getWindow().getDecorView(), GridView.class), position);
    }

    /** Clicks a cell of the open list (popup menu) or grid (colour and icon pickers). */
    private static void pick(AbsListView list, int position) {
        layout(list);
        // performItemClick calls the item click listener as a tap would. In the grid pickers this
        // reports the position and closes the dialog.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /**
     * The act's edit button opens a popup list. In these tests position 0 edits and position 1
     * deletes.
     */
    private void popupMenu(View item, int position) {
        item.findViewById(R.id.edit_act_button).performClick();
        idle();
        pick(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                ListView.class), position);
    }

    /**
     * This is the expected tint: the colour applied in SRC_ATOP mode, compared with the view's
     * filter by equality.
     */
    private static PorterDuffColorFilter tint(String color) {
        return new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    private static int iconOf(View root, int id) {
        // Robolectric records the resource id that a drawable was created from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the target picker from the act dialog, sets it and presses OK. */
    private static void setTarget(Dialog dialog, int hours, int minuteIndex, int period) {
        dialog.findViewById(R.id.act_target_text).performClick();
        Dialog target = latestDialog();
        ((NumberPicker) target.findViewById(R.id.target_hour)).setValue(hours);
        ((NumberPicker) target.findViewById(R.id.target_minute)).setValue(minuteIndex);
        ((NumberPicker) target.findViewById(R.id.period_picker)).setValue(period);
        target.findViewById(R.id.ok).performClick();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void addActWithTargetColourAndIconShowsItInTheTracker() {
        start(false);
        TrackerView.addActButton.performClick();
        Dialog dialog = latestDialog();
        assertEquals("Add activity", shadowOf(dialog).getTitle());

        // 1 h with index 6 and period 1 gives "1h30m, Week", which is stored below as 90 * MIN =
        // 5400000 ms.
        setTarget(dialog, 1, 6, 1);
        assertEquals("1h30m, Week", text(dialog, R.id.act_target_text));

        dialog.findViewById(R.id.act_color_view).performClick();
        // Colour cell 1 tints both the colour and icon views #D32F2F; icon cell 2 selects
        // ic_school.
        pickCell(1);
        assertEquals(tint("#D32F2F"), ((ImageView) dialog.findViewById(R.id.act_color_view)).getColorFilter());
        assertEquals(tint("#D32F2F"), ((ImageView) dialog.findViewById(R.id.act_icon_view)).getColorFilter());
        dialog.findViewById(R.id.act_icon_view).performClick();
        pickCell(2);
        assertEquals(R.drawable.ic_school_black_24dp, iconOf(dialog.getWindow().getDecorView(), R.id.act_icon_view));

        ((EditText) dialog.findViewById(R.id.act_name_edittext)).setText("reading");
        dialog.findViewById(R.id.act_save_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Activity added", ShadowToast.getTextOfLatestToast());
        View item = item(0);
        // The name typed as "reading" is shown capitalised.
        assertEquals("Reading", text(item, R.id.act_name_text));
        assertEquals(Color.parseColor("#D32F2F"), ((TextView) item.findViewById(R.id.act_name_text)).getCurrentTextColor());
        assertEquals(R.drawable.ic_school_black_24dp, iconOf(item, R.id.icon_image));
        assertEquals(tint("#D32F2F"), ((ImageView) item.findViewById(R.id.icon_image)).getColorFilter());
        // With no records the target text shows the full 1 h 30 min still left.
        assertEquals("01:30:00", text(item, R.id.target_text));
        Act stored = db.getActs().get(0);
        assertEquals(90 * MIN, stored.getTargetTime());
        assertEquals(1, stored.getTargetPeriodType());
    }

    @Test
    public void emptyNameIsRefusedAndAnActWithoutColourOrIconTakesTheDefaults() {
        start(false);
        TrackerView.addActButton.performClick();
        Dialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.act_name_edittext);
        // Saving with an empty name sets an error on the field, keeps the dialog open and stores
        // nothing.
        dialog.findViewById(R.id.act_save_button).performClick();
        assertEquals("A name is required", name.getError().toString());
        assertTrue(dialog.isShowing());
        assertTrue(db.getActs().isEmpty());

        name.setText("x");
        dialog.findViewById(R.id.act_save_button).performClick();
        Act stored = db.getActs().get(0);
        // With no colour, icon or target picked, the act gets #303F9F and ic_update and stores
        // target 0. A target of 0 hides the tracker's target text.
        assertEquals("#303F9F", stored.getColor());
        assertEquals(R.drawable.ic_update_black_24dp,
                app.getResources().getIdentifier(stored.getIcon(), "drawable", app.getPackageName()));
        assertEquals(0, stored.getTargetTime());
        assertEquals(View.GONE, item(0).findViewById(R.id.target_text).getVisibility());
    }

    @Test
    public void editActOpensTheFilledDialogAndSaveUpdatesIt() {
        addAct("walk", 90 * MIN, 1, 0);
        start(false);
        // Popup position 0 opens the act dialog in edit mode with every field filled.
        popupMenu(item(0), 0);
        Dialog dialog = latestDialog();
        assertEquals("Edit activity", shadowOf(dialog).getTitle());
        assertEquals("Save", text(dialog, R.id.act_save_button));
        assertEquals("walk", text(dialog, R.id.act_name_edittext));
        assertEquals("1h30m, Week", text(dialog, R.id.act_target_text));
        assertEquals(tint("#388E3C"), ((ImageView) dialog.findViewById(R.id.act_color_view)).getColorFilter());
        assertEquals(R.drawable.ic_work_black_24dp, iconOf(dialog.getWindow().getDecorView(), R.id.act_icon_view));

        ((EditText) dialog.findViewById(R.id.act_name_edittext)).setText("walking");
        dialog.findViewById(R.id.act_save_button).performClick();
        idle();
        assertEquals("Activity saved", ShadowToast.getTextOfLatestToast());
        assertEquals("walking", db.getActs().get(0).getName());
        // Saving an edit updates the existing row and adds no second act.
        assertEquals(1, db.getActs().size());
        assertEquals("Walking", text(item(0), R.id.act_name_text));
    }

    @Test
    public void targetPickerConvertsBothWays() {
        // 250 h 55 min is 903300000 ms, which still fits in the int target field. It appears as
        // hour 250, minute index 11 and period 2.
        addAct("walk", 250 * 60 * MIN + 55 * MIN, 2, 0);
        start(false);
        popupMenu(item(0), 0);
        Dialog dialog = latestDialog();
        assertEquals("250h55m, Month", text(dialog, R.id.act_target_text));
        dialog.findViewById(R.id.act_target_text).performClick();
        Dialog target = latestDialog();
        assertEquals(250, ((NumberPicker) target.findViewById(R.id.target_hour)).getValue());
        assertEquals(11, ((NumberPicker) target.findViewById(R.id.target_minute)).getValue());
        assertEquals(2, ((NumberPicker) target.findViewById(R.id.period_picker)).getValue());
        // Dismissing the target picker leaves the shown target as it was.
        target.findViewById(R.id.dismiss).performClick();

        setTarget(dialog, 0, 9, 0);
        assertEquals("45m, Day", text(dialog, R.id.act_target_text));
        // 2 h with minute index 0 shows "2h" without a minutes part and is saved as 120 min.
        setTarget(dialog, 2, 0, 0);
        assertEquals("2h, Day", text(dialog, R.id.act_target_text));
        dialog.findViewById(R.id.act_save_button).performClick();
        assertEquals(120 * MIN, db.getActs().get(0).getTargetTime());
    }

    @Test
    public void deleteActAfterConfirmRemovesItFromEveryPage() {
        addAct("walk", 0, 0, 0);
        addAct("read", 0, 0, 0);
        long dayStart = new PeriodKeeper().getPeriodStartTime();
        // A 19-minute record today for act 1, walk, so that history starts with one row.
        addRecord(1, dayStart + MIN, dayStart + 20 * MIN);
        start(false);
        AbsListView history = activity.findViewById(R.id.history_list_view);
        AbsListView statistics = activity.findViewById(R.id.statistics_list_view);
        assertEquals(1, history.getAdapter().getCount());

        // Popup position 1 asks for confirmation. The positive button deletes walk and its record,
        // which empties history and leaves one statistics entry.
        popupMenu(item(0), 1);
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals("Delete walk and all its records?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Activity deleted", ShadowToast.getTextOfLatestToast());
        // Only read remains in the tracker after the delete.
        assertEquals(1, trackerGrid().getChildCount());
        assertEquals("Read", text(item(0), R.id.act_name_text));
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(1, statistics.getAdapter().getCount());
    }

    @Test
    public void startShowsTheRunningActAndStopStoresItsRecord() {
        addAct("walk", 0, 0, 0);
        start(false);
        // Starting an act swaps the start button for the stop button and shows a running
        // chronometer.
        item(0).findViewById(R.id.start_act_tracker_button).performClick();
        idle();
        View item = item(0);
        assertEquals("walk started", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, item.findViewById(R.id.stop_act_tracker_button).getVisibility());
        assertEquals(View.INVISIBLE, item.findViewById(R.id.start_act_tracker_button).getVisibility());
        Chronometer chronometer = item.findViewById(R.id.running_time_chronometer);
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        long started = db.getActs().get(0).getStarted();
        // The chronometer base uses the elapsedRealtime clock, so a run of 0 to 5 s shows it
        // counts from the moment of the click.
        long runMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
        assertTrue(runMillis >= 0 && runMillis < 5000);

        assertEquals(1, notifications().size());
        // The notification id equals the act id here, 1 for walk. Its remote view is inflated to
        // read the name and check the stop button's click listener.
        View shown = notifications().getNotification(1).contentView.apply(app, new FrameLayout(app));
        assertEquals("Walk", text(shown, R.id.notification_act_name));
        assertTrue(shown.findViewById(R.id.notification_stop_button).hasOnClickListeners());

        item.findViewById(R.id.stop_act_tracker_button).performClick();
        idle();
        assertEquals("walk stopped", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications().size());
        // Stopping walk stores a record with the act's start time and cancels its notification. It
        // also resets started to 0 and raises frequency to 1.
        assertEquals(started, db.getActRecords(1, 0, Long.MAX_VALUE).get(0).getStarted());
        Act stopped = db.getActs().get(0);
        assertEquals(0, stopped.getStarted());
        assertEquals(1, stopped.getFrequency());
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.start_act_tracker_button).getVisibility());
    }

    @Test
    public void withOnlyOneActivityStartingAnActStopsTheRunningOne() {
        addAct("walk", 0, 0, 0);
        addAct("read", 0, 0, 0);
        // With only one act allowed, starting read stops walk. Walk gets its record and frequency
        // 1, and only read's notification, id 2, remains.
        start(true);
        item(0).findViewById(R.id.start_act_tracker_button).performClick();
        idle();
        item(1).findViewById(R.id.start_act_tracker_button).performClick();
        idle();

        List<Act> acts = db.getActs();
        assertEquals("read", acts.get(0).getName());
        assertTrue(acts.get(0).getStarted() > 0);
        assertEquals(0, acts.get(1).getStarted());
        assertEquals(1, acts.get(1).getFrequency());
        assertEquals(1, db.getActRecords(1, 0, Long.MAX_VALUE).size());
        assertEquals(1, notifications().size());
        assertNotNull(notifications().getNotification(2));
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.start_act_tracker_button).getVisibility());
    }

    @Test
    public void targetShowsTheTimeLeftInItsPeriodOrCompleted() {
        // Walk aims for 60 min a week and read for 10 min a month. Walk has 20 min this week and a
        // 60-min record entirely before the week, which is not counted, so 40 min is left. Read's
        // 10 min this month meets its target exactly.
        addAct("walk", 60 * MIN, 1, 0);
        addAct("read", 10 * MIN, 2, 0);
        PeriodKeeper week = new PeriodKeeper();
        week.setPeriodType(PeriodKeeper.WEEK);
        PeriodKeeper month = new PeriodKeeper();
        month.setPeriodType(PeriodKeeper.MONTH);
        addRecord(1, week.getPeriodStartTime() + MIN, week.getPeriodStartTime() + 21 * MIN);
        addRecord(1, week.getPeriodStartTime() - 90 * MIN, week.getPeriodStartTime() - 30 * MIN);
        addRecord(2, month.getPeriodStartTime() + MIN, month.getPeriodStartTime() + 11 * MIN);
        start(false);
        assertEquals("00:40:00", text(item(0), R.id.target_text));
        assertEquals("completed", text(item(1), R.id.target_text));
    }

    @Test
    public void runningActCountsDownItsRunAndOnlyThePeriodPartOfRecords() {
        long before = System.currentTimeMillis();
        long dayStart = new PeriodKeeper().getPeriodStartTime();
        // Walk aims for 30 min a day and has been running for 10 min. Its record crosses the start
        // of the day, so only the 15 min after it counts, leaving 30 - 15 - 10 = 5 min.
        addAct("walk", 30 * MIN, 0, before - 10 * MIN);
        addRecord(1, dayStart - 30 * MIN, dayStart + 15 * MIN);
        start(false);
        idle();
        String[] left = text(item(0), R.id.target_text).split(":");
        // The time the test has taken, plus one second for rounding, is the allowed margin below 5
        // min.
        long tookSeconds = (System.currentTimeMillis() - before) / 1000 + 1;
        int seconds = Integer.parseInt(left[0]) * 3600 + Integer.parseInt(left[1]) * 60 + Integer.parseInt(left[2]);
        // 30 min target - 15 min recorded today - 10 min running, less the time the test took.
        assertTrue(seconds <= 5 * 60 && seconds >= 5 * 60 - tookSeconds);
        // Advancing the looper 6 min runs the posted updates past the remaining 5 min, so the text
        // reads completed while the act is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals("completed", text(item(0), R.id.target_text));
        assertNotEquals(0, db.getActs().get(0).getStarted());
    }
}
