/*
 * Declares the view and presenter interfaces for the app's screens in a model-view-presenter
 * split. Each screen's view interface takes a Presenter through setPresenter and is then given
 * adapters, titles and data to display. The one Presenter interface gathers the user actions and
 * load requests of every screen. Views call Presenter methods on user input, and the presenter
 * answers by calling back the view setters, so a view needs its presenter set before it can
 * forward any event.
 */
package com.pelnemex.technovert.common;

import android.widget.ArrayAdapter;

import com.pelnemex.technovert.adapter.ColorPickerAdapter;
import com.pelnemex.technovert.adapter.HistoryViewAdapter;
import com.pelnemex.technovert.adapter.IconPickerAdapter;
import com.pelnemex.technovert.adapter.StatisticsViewAdapter;
import com.pelnemex.technovert.adapter.TrackerViewAdapter;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.ActStats;
import com.pelnemex.technovert.data.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Only groups the nested interfaces; it declares no members of its own.
 */
public interface Contract {

    /**
     * View for the list of acts; the presenter sets its adapter and then passes the acts to
     * showActs.
     */
    interface TrackerView {
        void setPresenter(Presenter presenter);
        void setAdapter(TrackerViewAdapter adapter);
        void showActs(List<Act> acts);

    }

    interface StatsPerActView {
        void setPresenter(Presenter presenter);
        void setStatsPerActViewTitle(String title);
        /**
         * Besides the act's totals, it receives one StatsBar per bar, the number of intervals the
         * chart is split into, and the name of the cycle those intervals belong to.
         */
        void showStatsPerAct(ActStats actStats, ArrayList<StatsBar> statsBars, int numberOfIntervals, String cycleName);
    }

    interface EditRecordView {
        void setPresenter(Presenter presenter);
        void setAddEditRecordView(String title, String buttonText);
        /**
         * The view receives the spinner adapter ready-built along with the act names, and
         * selectedActIndex picks the spinner entry to preselect.
         */
        void showRecordData(Record record, List<String> actNames, ArrayAdapter<String> spinnerAdapter, int selectedActIndex);
        /**
         * The start and end dates and times are passed as long values, each date and time through
         * its own setter.
         */
        void setRecordStartDate(long startDate);
        void setRecordStartTime(long startTime);
        void setRecordEndDate(long endDate);
        void setRecordEndTime(long endTime);
    }

    interface HistoryView {
        void setPresenter(Presenter presenter);
        void setAdapter(HistoryViewAdapter adapter);
        void setDateText(String text);
        void setPeriodSpinner(int periodType);
        void showRecords(List<Record> records);
    }

    interface TargetSettingView {
        void setPresenter(Presenter presenter);
        void setTargetSettingViewTitle(String title);
        /**
         * The target arrives as separate hours and minutes together with a period type.
         */
        void setActualTargetData(int hours, int minutes, int periodType);
    }

    interface ColorPickerView {
        void setPresenter(Presenter presenter);
        void setAdapter(ColorPickerAdapter adapter);
        void setColorSettingViewTitle(String title);
    }

    interface IconPickerView {
        void setPresenter(Presenter presenter);
        void setAdapter(IconPickerAdapter adapter);
        void setIconSettingViewTitle(String title);
    }

    interface AddEditActView {
        void setPresenter(Presenter presenter);
        void setAddEditActView(String title, String buttonText);
        void showActNameRequiredError();
        void setActName(String name);
        void setIconView(int iconRes);
        void setColorView(String color);
        void setTargetText(String targetText);
    }

    interface StatisticsView {
        void setAdapter(StatisticsViewAdapter adapter);
        void setPresenter(Presenter presenter);
        void setPeriodSpinner(int periodType);
        void setDateText(String text);
        void showActStatistics(List<ActStats> actStatsList);
    }

    /**
     * Every screen talks to this single interface, so its methods are grouped below by screen,
     * from the tracker list down to statistics.
     */
    interface Presenter {

        void updateTrackerView();

        void loadStatsPerActView();
        void onActStatsItemGraphClick(ActStats actStats);
        void increaseStatsPerActPeriod();
        void decreaseStatsPerActPeriod();

        void updateHistoryView();
        void setDayPeriodHistory();
        void setWeekPeriodHistory();
        void setMonthPeriodHistory();
        void decreasePeriodHistory();
        void increasePeriodHistory();

        void loadAddEditRecordView();
        void onEditRecordItemClick(Record record);
        void onEditRecordStartDateClick();
        void onEditRecordStartTimeClick();
        void onEditRecordEndDateClick();
        void onEditRecordEndTimeClick();
        void saveRecord(int position);
        void deleteRecord(Record record);

        void loadIconPickerView();
        void onIconViewClick();
        void onIconSet(int iconPosition);

        void loadColorPickerView();
        void onColorViewClick();
        void onColorSet(int colorPosition);

        void onTargetTextClick();
        /**
         * Hours, minutes and the target period type arrive as separate parts, the same shape
         * TargetSettingView.setActualTargetData shows them in.
         */
        void onTargetSet(int hours, int minutes, int periodType);
        void loadTargetSettingView();

        void loadAddEditActView();
        void saveAct(String actName);
        void onAddActButtonClick();
        void onEditActButtonClick(Act act);
        void deleteAct(Act act);
        void onAddRecordButtonClick();

        void onStartActButtonClick(Act act);
        void onStopActButtonClick(Act act);

        void updateStatisticsView();
        void setDayPeriodStatistics();
        void setWeekPeriodStatistics();
        void setMonthPeriodStatistics();
        void setYearPeriodStatistics();
        void decreasePeriodStatistics();
        void increasePeriodStatistics();


    }
}
