/*
 * Steps one shared calendar through a cycle of seven equal intervals (days, weeks, months or
 * years) that ends with the interval starting at a given time, and names the intervals and the
 * cycle. The constructor and each cycle change rewind the calendar to the cycle's first interval.
 * Callers then call getNextIntervalStartTime and getNextIntervalEndTime in turn for each interval;
 * each end call moves the calendar on by one step. getCycleName uses the end that those calls last
 * recorded, so it belongs after the walk through the intervals.
 */
package com.pelnemex.technovert.common;

import android.content.Context;

import com.pelnemex.technovert.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StatsPerActTimeKeeper {
    private static final int numberOfIntervals = 7;
    private static final int DAY = 0, WEEK = 1, MONTH = 2, YEAR = 3;
    private int periodType;
    /**
     * How many cycles back the view is: 1 is the cycle ending with the interval at
     * actualStartTime, and 2 is the cycle before it.
     */
    private int cycle = 1;
    private Calendar timeInstance;
    private int calendarType;
    private int incrementUnit;
    private long cycleEndTime;
    private long cycleStartTime;
    private long actualStartTime;

    public StatsPerActTimeKeeper(int periodType, long actualStartTime) {
        this.periodType = periodType;
        timeInstance = Calendar.getInstance();
        this.actualStartTime = actualStartTime;
        timeInstance.setTimeInMillis(actualStartTime);
        switch (periodType) {
            case DAY:
                calendarType = Calendar.DAY_OF_MONTH;
                incrementUnit = 1;
                break;
            case WEEK:
                calendarType = Calendar.DAY_OF_MONTH;
                incrementUnit = 7;
                break;
            case MONTH:
                calendarType = Calendar.MONTH;
                incrementUnit = 1;
                break;
            case YEAR:
                calendarType = Calendar.YEAR;
                incrementUnit = 1;
                break;
        }

        setCycleStartTime();
    }

    private void setCycleStartTime() {
        timeInstance.setTimeInMillis(actualStartTime);
        // Rewinds by (intervals * cycle - 1) units, so that the last interval of cycle 1 starts at
        // actualStartTime; for DAY in cycle 1 that is 7 - 1 = 6 days back, and for WEEK in cycle 2
        // it is 7 * 7 * 2 - 7 = 91 days back.
        timeInstance.add(calendarType, (-incrementUnit * (numberOfIntervals) * cycle) + incrementUnit);
        cycleStartTime = timeInstance.getTimeInMillis();
    }

    public long getNextIntervalStartTime() {
        return timeInstance.getTimeInMillis();
    }

    public long getNextIntervalEndTime() {
        timeInstance.add(calendarType, incrementUnit);
        // The end is one millisecond before the next interval's start, so neighbouring intervals
        // never share an instant.
        cycleEndTime = timeInstance.getTimeInMillis() - 1;

        return cycleEndTime;
    }

    /**
     * Formats the calendar's current position, so when called before getNextIntervalEndTime it
     * names the interval whose start was just returned.
     */
    public String getIntervalName() {
        String format = "";
        switch (periodType) {
            case DAY:
                format = "EEE";
                break;
            case WEEK:
                format = "dd MMM";
                break;
            case MONTH:
                format = "MMM";
                break;
            case YEAR:
                format = "yyyy";
                break;
            default:
                break;
        }

        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timeInstance.getTimeInMillis()));
    }

    public String getCycleName(Context context) {
        String startText, endText;
        Calendar calendar = Calendar.getInstance();

        switch (periodType) {
            case DAY:
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
                startText = sdf.format(new Date(cycleStartTime));
                endText = sdf.format(new Date(cycleEndTime));

                return context.getString(R.string.days) + " " + startText + " - " + endText;
            case WEEK:
                calendar.setTimeInMillis(cycleStartTime);
                // Week numbers follow the default locale's calendar rules, so the same dates can
                // give different numbers under other locales.
                startText = String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
                calendar.setTimeInMillis(cycleEndTime);
                endText = String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));

                return context.getString(R.string.weeks) + " " + startText + " - " + endText;
            case MONTH:
                sdf = new SimpleDateFormat("MMM", Locale.getDefault());
                startText = sdf.format(new Date(cycleStartTime));
                endText = sdf.format(new Date(cycleEndTime));

                return context.getString(R.string.months) + " " + startText + " - " + endText;
        }

        // YEAR and unknown period types get no cycle name.
        return "";
    }

    public void decreaseCycle() {
        // Higher cycle numbers lie further in the past, so this steps back by one cycle.
        cycle++;
        setCycleStartTime();
    }

    public void increaseCycle() {
        // Cycle 1 is the newest, and going past it is refused; the calendar is still rewound to
        // the cycle's start.
        if (cycle > 1) {
            cycle--;
        }
        setCycleStartTime();
    }

    public int getNumberOfIntervals() {
        return numberOfIntervals;
    }
}
