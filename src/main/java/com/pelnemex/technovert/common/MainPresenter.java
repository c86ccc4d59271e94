/*
 * Drives the tracker, history and statistics screens and the dialogs for adding or editing acts,
 * targets, colors, icons and records, with DBHelper as the store behind all of them. The
 * constructor binds itself to the three views, restores each screen's period type from a private
 * preferences file and fills every view. Each later change writes through the database and then
 * refreshes with updateAllViews, often followed by updateWidget. updateTrackerView loads the act
 * list into the shared acts field, which the statistics build, the one-act-at-a-time stop and the
 * record dialog all read afterwards. Dialog flows keep the item being changed in editedAct or
 * editedRecord: a click handler creates the dialog, load methods fill it from that state, picker
 * callbacks change the same item, and a save method persists it.
 */
package com.pelnemex.technovert.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.adapter.ColorPickerAdapter;
import com.pelnemex.technovert.adapter.HistoryViewAdapter;
import com.pelnemex.technovert.adapter.IconPickerAdapter;
import com.pelnemex.technovert.adapter.StatisticsViewAdapter;
import com.pelnemex.technovert.adapter.TrackerViewAdapter;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.ActStats;
import com.pelnemex.technovert.data.DBHelper;
import com.pelnemex.technovert.data.Record;
import com.pelnemex.technovert.dialog.AddEditActDialogFragment;
import com.pelnemex.technovert.dialog.AddEditRecordDialogFragment;
import com.pelnemex.technovert.fragment.ColorPickerDialogFragment;
import com.pelnemex.technovert.fragment.IconPickerDialogFragment;
import com.pelnemex.technovert.fragment.StatsPerActFragment;
import com.pelnemex.technovert.fragment.TargetPickerDialogFragment;
import com.pelnemex.technovert.view.HistoryView;
import com.pelnemex.technovert.view.StatisticsView;
import com.pelnemex.technovert.view.TrackerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Presenter for the main screen. It implements the Contract.Presenter callbacks that the views and
 * dialog fragments use.
 */
@SuppressWarnings({"FieldCanBeLocal", "FieldMayBeFinal", "Anonymous2MethodRef"})
public class MainPresenter implements Contract.Presenter {


    // Keys into the default shared preferences. Each is read with getBoolean except
    // PREF_TARGET_PERCENTAGE, which is stored as text and parsed to an int in the constructor.
    public final static String PREF_IDLE_TIME = "pref_idle_time";
    public final static String PREF_ONLY_ONE_ACTIVITY = "pref_only_one_activity";
    public final static String PREF_NOTIFICATION = "pref_notification";
    public final static String PREF_UNTRACKED_ACTS = "pref_untracked_acts";
    public final static String PREF_TARGET_PERCENTAGE = "pref_target_percentage";
    public final static String PREF_COLORED_TARGET_DIFFERENCES = "pref_colored_target_differences";
    // These serve both as keys inside the PREF_PERIOD file and as the selector that setPeriod
    // switches on, so the two values must stay distinct.
    private static final String HISTORY_PERIOD = "history_period";
    private static final String STATISTICS_PERIOD = "statistics_period";
    public final static String PREF_PERIOD = "periodPref";
    // Bound once in the constructor, where each view is also handed this presenter.
    private final TrackerView mTrackerView;
    private final HistoryView mHistoryView;
    private final StatisticsView mStatisticsView;
    // Every act and record read and write in this presenter goes through this helper.
    public DBHelper mDatabase;
    public Context mContext;
    // Loaded by updateTrackerView and set to null, not left empty, when no acts exist.
    // updateStatisticsView, stopPreviousActivity, onAddRecordButtonClick, loadAddEditRecordView
    // and saveRecord read it without reloading, so they see the last tracker refresh.
    private List<Act> acts;
    // The act being added or edited. The target, color and icon pickers write into it and saveAct
    // persists it, so it is shared by all those dialogs until the next add or edit click replaces
    // it.
    private Act editedAct;
    private AddEditActDialogFragment mAddEditActDialogFragment;
    private Contract.AddEditActView mAddEditActView;
    // Working calendars for the record's start and end. The date and time picker callbacks change
    // them and copy their millis into editedRecord.
    public Calendar editedRecordStartDate;
    public Calendar editedRecordEndDate;
    public Record editedRecord;
    public Contract.EditRecordView mAddEditRecordView;
    private AddEditRecordDialogFragment mAddEditRecordDialogFragment;
    private TargetPickerDialogFragment targetDialogFragment;
    private Contract.TargetSettingView mTargetSettingView;
    private ColorPickerDialogFragment colorDialogFragment;
    private Contract.ColorPickerView mColorPickerView;
    // Filled when the color picker opens and indexed by onColorSet with the chosen position.
    private String[] mColors;
    private IconPickerDialogFragment iconDialogFragment;
    private Contract.IconPickerView mIconSettingView;
    // Parallel arrays: the icon resource name and its resolved drawable id share the same index.
    private String[] mIconNames;
    private int[] mIconResIds;
    // Read once in the constructor, so a later change to the setting applies only to a newly built
    // presenter.
    private Boolean notificationPref;
    // Two separate keepers, so the history and statistics screens browse their periods
    // independently.
    private PeriodKeeper historyPeriodKeeper;
    private PeriodKeeper statisticsPeriodKeeper;
    private MyNotification myNotification;
    // State for the per-act chart dialog, set when a statistics item's graph is clicked.
    private ActStats viewedActStats;
    private StatsPerActFragment statsPerActFragment;
    private Contract.StatsPerActView mStatsPerActView;
    private StatsPerActTimeKeeper statsPerActTimeKeeper;
    // The same object as mContext, cast to an Activity, and used for its fragment manager and
    // application.
    private Activity mActivity;
    private SharedPreferences sharedPref;





    public MainPresenter(Context context, TrackerView trackerView, HistoryView historyView, StatisticsView statisticsView) {

        mContext = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        notificationPref = sharedPref.getBoolean(PREF_NOTIFICATION, true);

        // Throws ClassCastException unless the context passed in is an Activity.
        mActivity =(Activity) mContext;

        mTrackerView = trackerView;
        mHistoryView = historyView;
        mStatisticsView = statisticsView;


        mTrackerView.setPresenter(this);
        mHistoryView.setPresenter(this);
        mStatisticsView.setPresenter(this);

        mDatabase = new DBHelper(mContext);
        historyPeriodKeeper = new PeriodKeeper();
        statisticsPeriodKeeper = new PeriodKeeper();

        // Period types live in a private file separate from the default preferences. A missing
        // entry gives 0, which is passed to PeriodKeeper as it stands.
        SharedPreferences periodPref = mActivity.getSharedPreferences(
                PREF_PERIOD, Context.MODE_PRIVATE);
        int historyPeriodType = periodPref.getInt(HISTORY_PERIOD, 0);
        int statisticsPeriodType = periodPref.getInt(STATISTICS_PERIOD, 0);
        // The keeper and the spinner get the same type, so the shown selection matches the data
        // that is loaded.
        historyPeriodKeeper.setPeriodType(historyPeriodType);
        mHistoryView.setPeriodSpinner(historyPeriodType);
        statisticsPeriodKeeper.setPeriodType(statisticsPeriodType);
        mStatisticsView.setPeriodSpinner(statisticsPeriodType);




        // Adapters start with empty lists. updateAllViews below fills them with real data.
        mTrackerView.setAdapter(new TrackerViewAdapter(new ArrayList<>(0), this, mContext));
        mHistoryView.setAdapter(new HistoryViewAdapter(new ArrayList<>(0), this, mContext));
        // Integer.valueOf throws NumberFormatException if the stored text is not an integer. An
        // absent value falls back to "1".
        mStatisticsView.setAdapter(new StatisticsViewAdapter(new ArrayList<>(0), this, mContext,
                Integer.valueOf(sharedPref.getString(PREF_TARGET_PERCENTAGE, "1")),
                sharedPref.getBoolean(PREF_COLORED_TARGET_DIFFERENCES, true)));



        // The views are filled first, then the home-screen widget is told to refresh.
        updateAllViews();
        updateWidget();
    }


    // Order matters: updateTrackerView reloads the acts field, which updateStatisticsView reads,
    // so it must run first.
    public void updateAllViews() {
        updateTrackerView();
        updateHistoryView();
        updateStatisticsView();
    }

    @Override
    public void updateTrackerView() {





        // For each act with a nonzero target, the time recorded in its current target period is
        // computed and stored on the act for the tracker list to show.
        acts = mDatabase.getActs();
        if (acts.isEmpty()) {
            acts = null;
        } else  {
            for (Act act : acts) {
                if (act.getTargetTime() != 0) {
                    // A fresh PeriodKeeper is used here, not the history or statistics keepers, so
                    // target progress on the tracker does not follow the periods browsed on the
                    // other screens.
                    PeriodKeeper targetPeriodKeeper = new PeriodKeeper();
                    targetPeriodKeeper.setPeriodType(act.getTargetPeriodType());
                    long dur = calculateDuration(act.getId(), targetPeriodKeeper.getPeriodStartTime(), targetPeriodKeeper.getPeriodEndTime());
                    act.setDurationInTargetPeriod(dur);
                }
            }
        }
        // Receives null when no acts exist.
        mTrackerView.showActs(acts);
    }

    @Override
    public void updateHistoryView() {
        List<Record> records = mDatabase.getRecords(historyPeriodKeeper.getPeriodStartTime(),
                historyPeriodKeeper.getPeriodEndTime());
        // An empty result is passed on as null, the same way as acts.
        if (records.isEmpty()) {
            records = null;
        }
        mHistoryView.setDateText(historyPeriodKeeper.getPeriodName());
        mHistoryView.showRecords(records);
    }

    @Override
    public void updateStatisticsView() {

        mStatisticsView.setDateText(statisticsPeriodKeeper.getPeriodName());

        // Built from the cached acts, not from a fresh database read, so it reflects the most
        // recent updateTrackerView.
        List<ActStats> actsStats = new ArrayList<>();

        if (acts != null) {

            // When this option is off, acts with no recorded time in the statistics period are
            // left out of the list.
            Boolean shouldShowUntrackedActs = sharedPref.getBoolean(PREF_UNTRACKED_ACTS, true);

            for (Act act : acts) {
                ActStats actStats = calculateActStats(act);
                if (shouldShowUntrackedActs) {
                    actsStats.add(actStats);
                } else {
                    if (actStats.getDurationInPeriod() > 0) actsStats.add(actStats);
                }
            }
        }
        // The idle entry is appended after all acts. It has a fixed grey color and an icon name
        // but no act behind it.
        Boolean showIdleTime = sharedPref.getBoolean(PREF_IDLE_TIME, false);
        if(showIdleTime) {
            ActStats idleStats = new ActStats();
            idleStats.setName(mContext.getString(R.string.idle_time));
            idleStats.setColor("#999999");
            idleStats.setIcon("android.R.color.transparent");
            long idleTime = calculateIdleTime();
            idleStats.setDurationInPeriod(idleTime);
            actsStats.add(idleStats);
        }

        mStatisticsView.showActStatistics(actsStats);
    }


    // Fetches the act's records that DBHelper returns for the window and sums their overlap with
    // it.
    private long calculateDuration(int actID, long min, long max) {
        return calculateDuration(mDatabase.getActRecords(actID, min, max), min, max);
    }

    // Returns 0 for an empty list. Example: a window from 00:00 to 23:59:59.999 and one record
    // from 10:00 to 11:30 adds 5,400,000 ms.
    private long calculateDuration(List<Record> actRecords, long min, long max) {

        long durationInPeriod = 0;

        if (!actRecords.isEmpty()) {
            for (Record rec : actRecords) {

                long start = rec.getStarted();
                long end = rec.getEnded();

                // Records that cross the window edges count only their overlap. For example, 23:00
                // to 01:00 against a day starting at 00:00 adds 1 h. max is the window's last
                // millisecond, so an overrun counts up to max + 1.
                if (start < min) start = min;
                if (end > max) end = max + 1;

                long tempDuration = end - start;

                durationInPeriod += tempDuration;
            }
        }
        return durationInPeriod;
    }

    // Builds an act's statistics over the current statistics period. If the act has a target, it
    // also scales that target to the period length and builds the label shown with it.
    private ActStats calculateActStats(Act act) {

        long minTime = statisticsPeriodKeeper.getPeriodStartTime();
        long maxTime = statisticsPeriodKeeper.getPeriodEndTime();

        ActStats actStats = new ActStats(act);

        actStats.setDurationInPeriod(calculateDuration(act.getId(), minTime, maxTime));

        if (actStats.getTargetTime() != 0) {

            // Indexed by the target period type, so this resource array's order is expected to
            // follow the PeriodKeeper constants.
            String[] targetPeriods = mContext.getResources().getStringArray(R.array.target_periods);

            String targetTypeTextAdjusted = "";
            long targetTimeAdjusted = 0;
            // Used only by the MONTH branch. It scales day and week targets to the month being
            // viewed.
            long daysInMonth = statisticsPeriodKeeper.getPeriodMonthDays();

            // Only the DAY, WEEK and MONTH stats periods are handled. YEAR, or a target period
            // longer than the stats period (for example a month target on a week view), leaves the
            // adjusted target at 0 and the text empty.
            switch (statisticsPeriodKeeper.getPeriodType()) {
                case PeriodKeeper.DAY:
                    if (actStats.getTargetPeriodType() == PeriodKeeper.DAY) {
                        targetTypeTextAdjusted = targetPeriods[actStats.getTargetPeriodType()];
                        targetTimeAdjusted = actStats.getTargetTime();
                    }
                    break;
                case PeriodKeeper.WEEK:
                    if (actStats.getTargetPeriodType() == PeriodKeeper.DAY) {

                        // When the target period is shorter than the viewed one, the label adds
                        // the per-period amount, so a 1 h daily target seen on a week shows the
                        // day label plus its 1 h text.
                        targetTypeTextAdjusted = targetPeriods[actStats.getTargetPeriodType()] + " " +
                                convertMillisToHourMin(actStats.getTargetTime());
                        // Example: a 1 h daily target of 3,600,000 ms becomes 25,200,000 ms (7 h)
                        // for the week.
                        targetTimeAdjusted = actStats.getTargetTime() * 7;

                    } else if (actStats.getTargetPeriodType() == PeriodKeeper.WEEK) {

                        targetTypeTextAdjusted = targetPeriods[actStats.getTargetPeriodType()];
                        targetTimeAdjusted = actStats.getTargetTime();
                    }
                    break;
                case PeriodKeeper.MONTH:
                    if (actStats.getTargetPeriodType() == PeriodKeeper.DAY) {
                        targetTypeTextAdjusted = targetPeriods[actStats.getTargetPeriodType()] + " " +
                                convertMillisToHourMin(actStats.getTargetTime());

                        // Example: a 1 h daily target in a 31-day month becomes 111,600,000 ms (31
                        // h).
                        targetTimeAdjusted = actStats.getTargetTime() * daysInMonth;

                    } else if (actStats.getTargetPeriodType() == PeriodKeeper.WEEK) {

                        targetTypeTextAdjusted = targetPeriods[actStats.getTargetPeriodType()] + " " +
                                convertMillisToHourMin(actStats.getTargetTime());

                        // Division by 7 comes first and is integer division. Example: a 7 h weekly
                        // target is 25,200,000 / 7 = 3,600,000, times 30 days gives 108,000,000 ms
                        // (30 h).
                        targetTimeAdjusted = actStats.getTargetTime() / 7 * daysInMonth;

                    } else if (actStats.getTargetPeriodType() == PeriodKeeper.MONTH) {

                        targetTypeTextAdjusted = targetPeriods[actStats.getTargetPeriodType()];
                        targetTimeAdjusted = actStats.getTargetTime();
                    }
                    break;
            }
            // Both values are set whenever a target exists, including the 0 and empty results of
            // the cases that are not handled.
            actStats.setTargetTimeAdjustedToPeriod(targetTimeAdjusted);
            actStats.setTargetTypeTextAdjustedToPeriod(targetTypeTextAdjusted);
        }
        return actStats;
    }

    // Idle time is the length of the statistics period minus the time covered by all records in
    // that period.
    private long calculateIdleTime() {

        long totalIdleTime;

        long daysInMonth = statisticsPeriodKeeper.getPeriodMonthDays();

        // The idle baseline is the full length of the stats period.
        switch (statisticsPeriodKeeper.getPeriodType()) {
            case PeriodKeeper.DAY:
                // 86,400,000 ms.
                totalIdleTime = 24 * 60 * 60 * 1000;
                break;
            case PeriodKeeper.WEEK:
                // 604,800,000 ms, which still fits in an int.
                totalIdleTime = 24 * 60 * 60 * 1000 * 7;
                break;
            case PeriodKeeper.MONTH:
                // daysInMonth is a long, so the product is computed in long. A 31-day month gives
                // 2,678,400,000 ms, which is above the int range.
                totalIdleTime = 24 * 60 * 60 * 1000 * daysInMonth;
                break;
            case PeriodKeeper.YEAR:
                // A year's length comes from the keeper's bounds. The +1 is needed because the end
                // time is the period's last millisecond.
                totalIdleTime = statisticsPeriodKeeper.getPeriodEndTime()
                        - statisticsPeriodKeeper.getPeriodStartTime() + 1;
                break;
            // An unrecognized period type starts from a zero baseline.
            default:
                totalIdleTime = 0;
                break;
        }

        long min = statisticsPeriodKeeper.getPeriodStartTime();
        long max = statisticsPeriodKeeper.getPeriodEndTime();

        // Records of all acts are summed, each clipped to the window, so overlapping records of
        // different acts each subtract their full overlap.
        totalIdleTime -= calculateDuration(mDatabase.getRecords(min, max), min, max);
        return totalIdleTime;
    }

    @Override
    public void onStartActButtonClick(Act act) {

        // Starting goes through Tracker first. The notification is shown only when the preference
        // read in the constructor is on.
        Tracker tracker = new Tracker(mContext, act);
        tracker.start();

        if (notificationPref) {
            myNotification = new MyNotification(mContext);
            myNotification.start(act);
        }

        // With one-activity mode on, the other running acts are stopped, and all views refresh
        // because their state changed. Otherwise only the tracker list is refreshed.
        Boolean onlyOneActivity = sharedPref.getBoolean(PREF_ONLY_ONE_ACTIVITY, false);
        if (onlyOneActivity) {
            stopPreviousActivity(act);
            updateAllViews();
        } else {
            updateTrackerView();
        }
        updateWidget();
    }

    private void stopPreviousActivity(Act act) {

        // Walks the cached acts. The comparison is by reference, so the started act is skipped
        // only if it is the same object as its entry in acts. A getStarted value above 0 marks an
        // act as running.
        for (Act tempAct : acts) {
            if (act != tempAct && tempAct.getStarted() > 0) {
                Tracker tracker = new Tracker(mContext, tempAct);
                tracker.stop();
                if (notificationPref) {
                    // Created lazily, because no notification object may exist yet in this
                    // presenter, for example after a start made with notifications off.
                    if (myNotification == null) myNotification = new MyNotification(mContext);
                    myNotification.cancel(tempAct);
                }
            }
        }
    }

    @Override
    public void onStopActButtonClick(Act act) {

        // Stopping goes through Tracker. Any notification for the act is cancelled when
        // notifications are enabled.
        Tracker tracker = new Tracker(mContext, act);
        tracker.stop();

        if (notificationPref) {
            if (myNotification == null) myNotification = new MyNotification(mContext);
            myNotification.cancel(act);
        }

        updateWidget();
        updateAllViews();
    }

    public void updateWidget() {

        // The broadcast goes out only when at least one instance of MyAppWidgetProvider's widget
        // is placed. Otherwise nothing is sent.
        AppWidgetManager manager = AppWidgetManager.getInstance(mActivity.getApplication());

        ComponentName thisWidget = new ComponentName(mActivity.getApplication(),
                MyAppWidgetProvider.class);

        int[] ids = manager.getAppWidgetIds(thisWidget);

        if (ids.length != 0) {
            Intent intent = new Intent(mContext, MyAppWidgetProvider.class);
            // The intent action must be an action that the appwidget host has registered to receive
            intent.setAction(MyAppWidgetProvider.ACTION_ACT_LIST_UPDATED);
            // update all widgets
            mContext.sendBroadcast(intent);
        }
    }


    /*---------------------------------HISTORY VIEW=----------------------------------*/

    @Override
            public void setDayPeriodHistory() {
                // Every period setter routes through setPeriod with its screen key and a
                // PeriodKeeper constant.
                setPeriod(HISTORY_PERIOD, PeriodKeeper.DAY);
            }

            @Override
            public void setWeekPeriodHistory() {
                setPeriod(HISTORY_PERIOD, PeriodKeeper.WEEK);
            }

            @Override
            public void setMonthPeriodHistory() {
                setPeriod(HISTORY_PERIOD, PeriodKeeper.MONTH);
            }

            /*---------------------------------STATISTICS VIEW=----------------------------------*/

            @Override
            public void setDayPeriodStatistics() {
                setPeriod(STATISTICS_PERIOD, PeriodKeeper.DAY);
            }

            @Override
            public void setWeekPeriodStatistics() {
                setPeriod(STATISTICS_PERIOD, PeriodKeeper.WEEK);
            }

            @Override
            public void setMonthPeriodStatistics() {
                setPeriod(STATISTICS_PERIOD, PeriodKeeper.MONTH);
            }

            @Override
            public void setYearPeriodStatistics() {
                setPeriod(STATISTICS_PERIOD, PeriodKeeper.YEAR);
            }

            // Updates the matching keeper and refreshes only that screen, then saves the type
            // under the screen key in the PREF_PERIOD file. The constructor reads the same file
            // and keys, so the choice survives a restart. An unknown key refreshes nothing but is
            // still saved.
            private void setPeriod(String view, int periodNumber) {
                switch (view) {
                    case HISTORY_PERIOD:
                        historyPeriodKeeper.setPeriodType(periodNumber);
                        updateHistoryView();
                        break;
                    case STATISTICS_PERIOD:
                        statisticsPeriodKeeper.setPeriodType(periodNumber);
                        updateStatisticsView();
                        break;
                }

                // This local sharedPref hides the field of the same name and points at the period
                // file, not the default preferences.
                SharedPreferences sharedPref = mContext.getSharedPreferences(
                        PREF_PERIOD, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();

                editor.putInt(view, periodNumber);
                // apply writes asynchronously, so the call returns without waiting for the disk.
                editor.apply();
            }

            @Override
            public void decreasePeriodHistory() {
                // Moves the history period one step and reloads only the history list.
                historyPeriodKeeper.decreasePeriod();
                updateHistoryView();
            }

            @Override
            public void increasePeriodHistory() {
                historyPeriodKeeper.increasePeriod();
                updateHistoryView();
            }

            @Override
            public void decreasePeriodStatistics() {
                // Moves the statistics period one step and rebuilds the statistics from the cached
                // acts.
                statisticsPeriodKeeper.decreasePeriod();
                updateStatisticsView();
            }

            @Override
            public void increasePeriodStatistics() {
                statisticsPeriodKeeper.increasePeriod();
                updateStatisticsView();
            }

    /*---------------------------------ADD EDIT ACTIVITY VIEW=----------------------------------*/


    @Override
    public void onAddActButtonClick() {

        // loadAddEditActView and saveAct treat an act whose id is 0 as new.
        editedAct = new Act();

        initiateAddEditActView();
    }

    @Override
    public void onEditActButtonClick(Act act) {
        editedAct = act;

        initiateAddEditActView();
    }

    private void initiateAddEditActView() {
        // The fragment is kept both as its concrete type, for dismiss and the picker previews, and
        // as the view interface that the load methods fill.
        mAddEditActDialogFragment = new AddEditActDialogFragment();

        mAddEditActDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        mAddEditActDialogFragment.setPresenter(this);
        mAddEditActDialogFragment.show(mActivity.getFragmentManager()
                .beginTransaction(), "frag");
        mAddEditActView = mAddEditActDialogFragment;
    }

    @Override
    public void loadAddEditActView() {

        // A nonzero id means an existing act, so the dialog is prefilled with its name, target,
        // color and icon. A new act gets only the add title and button text.
        if (editedAct.getId() != 0) {//loading data of the act to be edited
            mAddEditActView.setAddEditActView(mContext.getString(R.string.dialog_title_edit_activity), mContext.getString(R.string.save));

            mAddEditActView.setActName(editedAct.getName());

            int targetTime = editedAct.getTargetTime();
            if (targetTime != 0) {
                int targetPeriodType = editedAct.getTargetPeriodType();
                // Example: a 5,400,000 ms weekly target gives the hour-minute text for 1 h 30 min,
                // followed by ", " and the week label from the array.
                String text = convertMillisToHourMin(targetTime) + ", " + mContext.getResources().
                        getStringArray(R.array.target_periods)[targetPeriodType];
                mAddEditActView.setTargetText(text);
            } else {
                mAddEditActView.setTargetText(mContext.getResources().getString(R.string.noTargetSetText));
            }


            mAddEditActView.setColorView(editedAct.getColor());

            // The icon is stored as a drawable name and resolved to a resource id here.
            // getIdentifier returns 0 when no drawable has that name.
            mAddEditActView.setIconView(mContext.getResources().getIdentifier(
                    editedAct.getIcon(), "drawable", mContext.getPackageName()));
        } else {

            mAddEditActView.setAddEditActView(mContext.getString(R.string.dialog_title_add_activity), mContext.getString(R.string.add));

        }
    }

    @Override
    public void saveAct(String actName) {
        // An empty or null name shows the error and returns, leaving the dialog open with nothing
        // saved.
        if (TextUtils.isEmpty(actName)) {
            mAddEditActView.showActNameRequiredError();
            return;
        }

        editedAct.setName(actName);

        if (editedAct.getId() != 0) {
            //update act in database
            mDatabase.updateAct(editedAct);
            Toast.makeText(mContext, mContext.getString(R.string.toast_activity_updated), Toast.LENGTH_SHORT).show();
        } else {
            //checking if color and icon are set
            if (editedAct.getIcon() == null) {
                editedAct.setIcon("ic_update_black_24dp");
            }
            if (editedAct.getColor() == null) {
                editedAct.setColor("#303F9F");
            }
            //add act to database
            mDatabase.addAct(editedAct);
            Toast.makeText(mContext, mContext.getString(R.string.toast_activity_added), Toast.LENGTH_SHORT).show();
        }

        // The dialog is dismissed before the refresh, so the views reload the list with the saved
        // act.
        mAddEditActDialogFragment.dismiss();
        updateAllViews();
        updateWidget();
    }

    @Override
    public void deleteAct(final Act act) {

        // The act is deleted only in the positive callback. The negative button just closes the
        // dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.dialog_title_delete_activity_alert))
                .setMessage(String.format(mContext.getString(R.string.dialog_message_delete_activity_alert), act.getName()))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDatabase.deleteAct(act);
                        Toast.makeText(mContext, mContext.getString(R.string.toast_activity_deleted), Toast.LENGTH_SHORT).show();
                        // The refresh also reloads the acts cache, so later reads no longer
                        // include the deleted act.
                        updateAllViews();
                        updateWidget();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }



    /*---------------------------------TARGET SETTING VIEW=----------------------------------*/

    @Override
    public void onTargetTextClick() {
        // Opens the target dialog for editedAct. Any result is written into that act and is
        // persisted only by saveAct.
        targetDialogFragment = new TargetPickerDialogFragment();


        targetDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        targetDialogFragment.setPresenter(this);
        targetDialogFragment.show(mActivity.getFragmentManager()
                .beginTransaction(), "frag");
        mTargetSettingView = targetDialogFragment;
    }

    @Override
    public void loadTargetSettingView() {
        mTargetSettingView.setTargetSettingViewTitle(mContext.getString(R.string.dialog_title_set_target));
        // Splits the stored millis into whole hours and leftover minutes. Example: 5,400,000 ms
        // gives 1 hour and 90 - 60 = 30 minutes.
        mTargetSettingView.setActualTargetData((int) TimeUnit.MILLISECONDS.toHours(editedAct.getTargetTime()),
                (int) (TimeUnit.MILLISECONDS.toMinutes(editedAct.getTargetTime()) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(editedAct.getTargetTime()))),
                editedAct.getTargetPeriodType());
    }

    @Override
    public void onTargetSet(int hours, int minutes, int periodType) {
        // Example: 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000 ms.
        int targetTimeMillis = (hours * 1000 * 60 * 60) + minutes * 1000 * 60;
        editedAct.setTargetTime(targetTimeMillis);
        editedAct.setTargetPeriodType(periodType);
        String text = convertMillisToHourMin(targetTimeMillis) + ", "
                + mContext.getResources().getStringArray(R.array.target_periods)[periodType];
        // Updates the text in the open add or edit dialog. The database is written only when
        // saveAct runs.
        mAddEditActView.setTargetText(text);
    }

    /*---------------------------------COLOR PICKER VIEW=----------------------------------*/

    @Override
    public void onColorViewClick() {
        colorDialogFragment = new ColorPickerDialogFragment();

        colorDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        colorDialogFragment.setPresenter(this);
        colorDialogFragment.show(mActivity.getFragmentManager()
                .beginTransaction(), "frag");
        mColorPickerView = colorDialogFragment;

        // The color list is loaded after the dialog is shown and before onColorSet can read it by
        // position.
        mColors = mContext.getResources().getStringArray(R.array.act_colors);
        mColorPickerView.setAdapter(new ColorPickerAdapter(mColors, mContext));
    }

    @Override
    public void loadColorPickerView() {
        mColorPickerView.setColorSettingViewTitle(mContext.getString(R.string.dialog_title_set_color));
    }

    @Override
    public void onColorSet(int position) {
        // The position must be a valid index into mColors. The color goes into editedAct and into
        // the preview in the add or edit dialog.
        editedAct.setColor(mColors[position]);
        mAddEditActDialogFragment.setColorView(mColors[position]);
    }

    /*---------------------------------ICON PICKER VIEW=----------------------------------*/

    @Override
    public void onIconViewClick() {
        iconDialogFragment = new IconPickerDialogFragment();

        iconDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        iconDialogFragment.setPresenter(this);
        iconDialogFragment.show(mActivity.getFragmentManager()
                .beginTransaction(), "frag");
        mIconSettingView = iconDialogFragment;


        mIconNames = mContext.getResources().getStringArray(R.array.act_icons);


        // Each icon name is resolved to its drawable id once, so onIconSet can use the same index
        // for both the stored name and the preview id.
        mIconResIds = new int[mIconNames.length];
        for (int i = 0; i < mIconNames.length; i++) {
            mIconResIds[i] = mContext.getResources().getIdentifier(
                    mIconNames[i], "drawable", mContext.getPackageName());
        }

        mIconSettingView.setAdapter(new IconPickerAdapter(mIconResIds, mContext));

    }

    @Override
    public void loadIconPickerView() {
        mIconSettingView.setIconSettingViewTitle(mContext.getString(R.string.dialog_title_set_icon));
    }

    @Override
    public void onIconSet(int position) {
        // The name is stored on the act and the matching resolved id drives the preview, which
        // keeps the two arrays in step.
        editedAct.setIcon(mIconNames[position]);
        mAddEditActDialogFragment.setIconView(mIconResIds[position]);
    }

    /*---------------------------------ADD EDIT RECORD VIEW=----------------------------------*/

    @Override
    public void onAddRecordButtonClick() {



        // A null acts cache means no acts exist, and a record cannot be tied to an act, so only a
        // toast is shown.
        if (acts != null) {//check if acts exist in case they were deleted
            editedRecord = new Record();

            // Start and end both begin at the current time. They are separate Calendar objects, so
            // each can be edited on its own.
            editedRecordStartDate = Calendar.getInstance();
            editedRecord.setStarted(editedRecordStartDate.getTimeInMillis());

            editedRecordEndDate = Calendar.getInstance();
            editedRecord.setEnded(editedRecordEndDate.getTimeInMillis());
            initiateAddEditRecordView();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.error_no_acts_exist), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEditRecordItemClick(Record record) {
        // The record object from the list is edited in place: the pickers change it before
        // saveRecord writes it.
        editedRecord = record;

        editedRecordStartDate = Calendar.getInstance();
        editedRecordStartDate.setTimeInMillis(record.getStarted());

        editedRecordEndDate = Calendar.getInstance();
        editedRecordEndDate.setTimeInMillis(record.getEnded());

        initiateAddEditRecordView();
    }


    private void initiateAddEditRecordView() {

        // Stored both as its concrete type for dismiss and as the interface that
        // loadAddEditRecordView fills.
        mAddEditRecordDialogFragment = new AddEditRecordDialogFragment();

        mAddEditRecordDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        mAddEditRecordDialogFragment.setPresenter(this);
        mAddEditRecordDialogFragment.show(mActivity.getFragmentManager()
                .beginTransaction(), "frag");
        mAddEditRecordView = mAddEditRecordDialogFragment;
    }

    @Override
    public void loadAddEditRecordView() {

        // Names are added in acts order, so a spinner index equals an acts index for saveRecord.
        // For an existing record the spinner starts on the act with a matching name, and with
        // duplicate names the last match wins. New records start at position 0.
        int spinnerPosition = 0;
        List<String> actNames = new ArrayList<>();
        for (int i = 0; i < acts.size(); i++) {
            actNames.add(acts.get(i).getName());
            if (editedRecord.getId() != 0 && editedRecord.getActName().equals(acts.get(i).getName())) {
                spinnerPosition = i;
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, actNames);

        mAddEditRecordView.showRecordData(editedRecord, actNames, dataAdapter, spinnerPosition);

        if (editedRecord.getId() != 0) {
            mAddEditRecordView.setAddEditRecordView(mContext.getString(R.string.dialog_title_edit_record), mContext.getString(R.string.save));
        } else {
            mAddEditRecordView.setAddEditRecordView(mContext.getString(R.string.dialog_title_add_record), mContext.getString(R.string.add));
        }
    }

    @Override
    public void onEditRecordStartDateClick() {
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set(year, month, day) keeps the time of day already in the calendar.
                // DatePicker's monthOfYear is zero-based, like Calendar's.
                editedRecordStartDate.set(year, monthOfYear, dayOfMonth);
                editedRecord.setStarted(editedRecordStartDate.getTimeInMillis());
                mAddEditRecordView.setRecordStartDate(editedRecordStartDate.getTimeInMillis());
            }
        }, editedRecordStartDate.get(Calendar.YEAR), editedRecordStartDate.get(Calendar.MONTH),
                editedRecordStartDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onEditRecordEndDateClick() {
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The end date is changed the same way, keeping the end time of day.
                editedRecordEndDate.set(year, monthOfYear, dayOfMonth);
                editedRecord.setEnded(editedRecordEndDate.getTimeInMillis());
                mAddEditRecordView.setRecordEndDate(editedRecordEndDate.getTimeInMillis());
            }

        }, editedRecordEndDate.get(Calendar.YEAR), editedRecordEndDate.get(Calendar.MONTH),
                editedRecordEndDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onEditRecordStartTimeClick() {
        new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Only hour and minute change. Seconds and milliseconds keep whatever the calendar
                // already held.
                editedRecordStartDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                editedRecordStartDate.set(Calendar.MINUTE, minute);
                editedRecord.setStarted(editedRecordStartDate.getTimeInMillis());
                mAddEditRecordView.setRecordStartTime(editedRecordStartDate.getTimeInMillis());
            }

        }, editedRecordStartDate.get(Calendar.HOUR_OF_DAY), editedRecordStartDate.get(Calendar.MINUTE), true).show();
    }

    @Override
    public void onEditRecordEndTimeClick() {
        new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The end time is set the same way. The picker opens in 24-hour mode, so hourOfDay
                // is 0 to 23.
                editedRecordEndDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                editedRecordEndDate.set(Calendar.MINUTE, minute);
                editedRecord.setEnded(editedRecordEndDate.getTimeInMillis());
                mAddEditRecordView.setRecordEndTime(editedRecordEndDate.getTimeInMillis());

            }

        }, editedRecordEndDate.get(Calendar.HOUR_OF_DAY), editedRecordEndDate.get(Calendar.MINUTE), true).show();
    }

    @Override
    public void saveRecord(int position) {
        // The position indexes the cached acts in the order loadAddEditRecordView used to build
        // the spinner names.
        editedRecord.setActNo(acts.get(position).getId());

        // A nonzero id means an existing record to update. Otherwise the record is inserted as
        // new.
        if (editedRecord.getId() != 0) {
            //update record in database
            mDatabase.updateRecord(editedRecord);
            Toast.makeText(mContext, mContext.getString(R.string.toast_record_saved), Toast.LENGTH_SHORT).show();
        } else {
            //add record to database
            mDatabase.addRecord(editedRecord);
            Toast.makeText(mContext, mContext.getString(R.string.toast_record_added), Toast.LENGTH_SHORT).show();
        }
        mAddEditRecordDialogFragment.dismiss();
        updateAllViews();
    }

    @Override
    public void deleteRecord(final Record record) {
        // Same confirm-then-delete flow as deleteAct. The record is removed only in the positive
        // callback.
        new AlertDialog.Builder(mActivity)
                .setTitle(mContext.getString(R.string.dialog_title_delete_record_alert))
                .setMessage(String.format(mContext.getString(R.string.dialog_message_delete_record_alert), record.getActName()))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDatabase.deleteRecord(record);
                        dialog.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.toast_record_deleted), Toast.LENGTH_SHORT).show();
                        updateAllViews();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /*---------------------------------STATS per ACT VIEW=----------------------------------*/

    @Override
    public void onActStatsItemGraphClick(ActStats actStats) {

        // Keeps the clicked statistics entry for loadStatsPerActView, which uses its act id and
        // name.
        viewedActStats = actStats;

        statsPerActFragment = new StatsPerActFragment();

        statsPerActFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        statsPerActFragment.setPresenter(this);
        statsPerActFragment.show(mActivity.getFragmentManager()
                .beginTransaction(), "frag");
        mStatsPerActView = statsPerActFragment;

        // Seeded with the statistics screen's period type and start time, so the chart first
        // covers the same period as the list it was opened from.
        statsPerActTimeKeeper = new StatsPerActTimeKeeper(statisticsPeriodKeeper.getPeriodType()
                , statisticsPeriodKeeper.getPeriodStartTime());
    }

    @Override
    public void loadStatsPerActView() {
        ArrayList<StatsBar> statsBars = new ArrayList<>();

        // One bar is built per interval. The keeper is asked for each bar's label and bounds in
        // turn.
        int numberOfIntervals = statsPerActTimeKeeper.getNumberOfIntervals();

        for (int i = 1; i <= numberOfIntervals; i++) {
            StatsBar tempStatsBar = new StatsBar();
            tempStatsBar.setLabel(statsPerActTimeKeeper.getIntervalName());
            long durationInInterval = calculateDuration(viewedActStats.getActId(),
                    statsPerActTimeKeeper.getNextIntervalStartTime(), statsPerActTimeKeeper.getNextIntervalEndTime());
            String value = "";
            // A bar with no recorded time gets empty text, while its value keeps the raw
            // millisecond count.
            if (durationInInterval > 0) value = convertMillisToHourMin(durationInInterval);
            tempStatsBar.setValue(durationInInterval);
            tempStatsBar.setDurationText(value);
            statsBars.add(tempStatsBar);
        }
        mStatsPerActView.showStatsPerAct(viewedActStats, statsBars, numberOfIntervals,
                statsPerActTimeKeeper.getCycleName(mContext));

        // The dialog title is the act's name from the stored statistics entry.
        mStatsPerActView.setStatsPerActViewTitle(viewedActStats.getName());

    }

    @Override
    public void decreaseStatsPerActPeriod() {
        // Moves the chart one cycle back or forward and rebuilds every bar from the database.
        statsPerActTimeKeeper.decreaseCycle();
        loadStatsPerActView();
    }

    @Override
    public void increaseStatsPerActPeriod() {
        statsPerActTimeKeeper.increaseCycle();
        loadStatsPerActView();
    }

    // Formats a duration as hours and minutes with the unit strings from resources. Example:
    // 5,400,000 ms gives "1", the hour unit, "30", the minute unit. 7,200,000 ms drops the zero
    // minutes, and 2,700,000 ms gives only "45" and the minute unit.
    private String convertMillisToHourMin(long millis) {
        String hourUnit = mContext.getString(R.string.hourLetter);
        String minuteUnit = mContext.getString(R.string.minuteLetter);
        CharSequence output;
        SpannableString leadingText;
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // The minutes come from the remainder after whole hours are removed, so they stay within 0
        // to 59.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis -
                TimeUnit.HOURS.toMillis(hours));

        if (hours != 0) {
            String hourTempString = String.valueOf(hours);
            int startCounter = hourTempString.length();
            hourTempString += hourUnit;

            leadingText = new SpannableString(hourTempString);
            // The size span covers only the first character of the unit, which starts right after
            // the digits.
            leadingText.setSpan(new RelativeSizeSpan(0.7f), startCounter, startCounter + 1, 0);

            output = leadingText;

            if (minutes != 0) {
                String minuteTempString = String.valueOf(minutes);
                startCounter = minuteTempString.length();
                minuteTempString += minuteUnit;
                SpannableString minuteText = new SpannableString(minuteTempString);
                minuteText.setSpan(new RelativeSizeSpan(0.7f), startCounter, startCounter + 1, 0);
                output = TextUtils.concat(output, minuteText);
            }
        } else {
            String minuteTempString = String.valueOf(minutes);
            int startCounter = minuteTempString.length();
            minuteTempString += minuteUnit;
            leadingText = new SpannableString(minuteTempString);
            leadingText.setSpan(new RelativeSizeSpan(0.7f), startCounter, startCounter + 1, 0);
            output = leadingText;
        }
        // The returned String holds only the characters. Callers get the digits and unit letters
        // as plain text.
        return output.toString();
    }
}
