/*
 * Keeps one calendar period (a day, week, month or year) that the user can step back and forth.
 * timeInstance holds the period's start, and periodStartTime caches that start in milliseconds.
 * The end time and the display name are worked out on demand from the start and the period type.
 * setPeriodType aligns the start to today's period; before it is called, the type is DAY (the int
 * default 0) starting at today's midnight.
 */
package com.pelnemex.technovert.common;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PeriodKeeper {

    /**
     * These values are the periodType codes accepted by setPeriodType.
     */
    public static final int DAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;
    public static final int YEAR = 3;
    private long periodStartTime, periodEndTime;
    private Calendar timeInstance;
    private int periodType;
    private String periodName;

    public PeriodKeeper() {
        timeInstance = Calendar.getInstance();
        resetPeriod();
    }

    /**
     * Moves timeInstance to local midnight today; at 14:37 it becomes 00:00:00.000 of the same
     * date. That midnight is the start of the day period and the base that setPeriodType aligns
     * from.
     */
    private void resetPeriod() {
        timeInstance.setTimeInMillis(System.currentTimeMillis());
        timeInstance.set(Calendar.HOUR_OF_DAY, 0);
        timeInstance.clear(Calendar.MINUTE);
        timeInstance.clear(Calendar.SECOND);
        timeInstance.clear(Calendar.MILLISECOND);
        periodStartTime = timeInstance.getTimeInMillis();
    }
    public long getPeriodStartTime() {
        return periodStartTime;
    }

    /**
     * The end is the period's last millisecond: the next period's start - 1. A day starting at
     * 00:00 ends at 23:59:59.999, also on a day that daylight saving makes 23 or 25 hours long.
     */
    public long getPeriodEndTime() {
        // It works on a clone so that finding the end never moves the period's start.
        Calendar nextPeriod = (Calendar) timeInstance.clone();
        switch (periodType) {
            case DAY:
                nextPeriod.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case WEEK:
                nextPeriod.add(Calendar.DAY_OF_MONTH, 7);
                break;
            case MONTH:
                nextPeriod.add(Calendar.MONTH, 1);
                break;
            case YEAR:
                nextPeriod.add(Calendar.YEAR, 1);
                break;
        }
        // With a type other than the four codes, nothing is added and the end comes out as the
        // start minus 1 ms.
        periodEndTime = nextPeriod.getTimeInMillis() - 1;
        return periodEndTime;
    }

    /**
     * Always goes back to today first, then snaps to the start of the period containing today; DAY
     * needs no extra step.
     */
    public void setPeriodType(int periodType) {
        this.periodType = periodType;
        resetPeriod();
        switch (periodType) {
            case WEEK:
                // Moves back to the locale's first weekday of the current week: with weeks
                // starting Monday, a Thursday becomes that week's Monday at midnight.
                timeInstance.set(Calendar.DAY_OF_WEEK, timeInstance.getFirstDayOfWeek());
                periodStartTime = timeInstance.getTimeInMillis();
                break;
            case MONTH:
                timeInstance.set(Calendar.DAY_OF_MONTH, 1);
                periodStartTime = timeInstance.getTimeInMillis();
                break;
            case YEAR:
                timeInstance.set(Calendar.DAY_OF_YEAR, 1);
                periodStartTime = timeInstance.getTimeInMillis();
                break;
        }
    }

    public int getPeriodType() {
        return periodType;
    }

    /**
     * Stepping forward stops at the period that contains now. Viewing today, the end 23:59:59.999
     * is still at or after now, so nothing changes; viewing yesterday, its end has passed, so the
     * start moves on to today.
     */
    public void increasePeriod() {
        long currentTime = System.currentTimeMillis();
        if (getPeriodEndTime() >= currentTime) {
            return;
        }
        switch (periodType) {
            case DAY:
                timeInstance.add(Calendar.DAY_OF_MONTH, 1);
                Log.e("TAG", "increasePeriod:0--> " + timeInstance.getTime());
                periodStartTime = timeInstance.getTimeInMillis();
                break;
            case WEEK:
                timeInstance.add(Calendar.DAY_OF_MONTH, 7);
                periodStartTime = timeInstance.getTimeInMillis();
                Log.e("TAG", "increasePeriod:1--> " + periodStartTime);
                break;
            case MONTH:
                timeInstance.add(Calendar.MONTH, 1);
                periodStartTime = timeInstance.getTimeInMillis();
                Log.e("TAG", "periodStartTime:2--> " + periodStartTime);
                break;
            case YEAR:
                timeInstance.add(Calendar.YEAR, 1);
                periodStartTime = timeInstance.getTimeInMillis();
                Log.e("TAG", "periodStartTime:3--> " + periodStartTime);
                break;
        }
    }

    /**
     * Unlike increasePeriod, stepping back has no lower bound.
     */
    public void decreasePeriod() {
        switch (periodType) {
            case DAY:
                timeInstance.add(Calendar.DAY_OF_MONTH, -1);
                periodStartTime = timeInstance.getTimeInMillis();
                break;
            case WEEK:
                timeInstance.add(Calendar.DAY_OF_MONTH, -7);
                periodStartTime = timeInstance.getTimeInMillis();
                break;
            case MONTH:
                timeInstance.add(Calendar.MONTH, -1);
                periodStartTime = timeInstance.getTimeInMillis();
                break;
            case YEAR:
                timeInstance.add(Calendar.YEAR, -1);
                periodStartTime = timeInstance.getTimeInMillis();
                break;
        }

    }
    public String getPeriodName() {

        switch (periodType) {
            case DAY:
                // Gives day, short month and weekday, for example "05 Mar, Tue" in an English
                // locale.
                SimpleDateFormat periodDayFormat = new SimpleDateFormat("dd MMM, EEE", Locale.getDefault());
                periodName = periodDayFormat.format(new Date(periodStartTime));
                Log.e("TAG", "periodName:--> " + periodName);
                break;
            case WEEK:
                SimpleDateFormat periodWeekFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
                // The week label runs from the start to the period's end, which is the week's last
                // day.
                periodName = periodWeekFormat.format(new Date(periodStartTime)) + " - " + periodWeekFormat.format((new Date(getPeriodEndTime())));
                break;
            case MONTH:
                SimpleDateFormat periodMonthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                periodName = periodMonthFormat.format(new Date(periodStartTime));
                break;
            case YEAR:
                periodName = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(periodStartTime));
                break;
        }
        // With a type other than the four codes, the last name built is returned again, which is
        // null if none was built.
        return periodName;
    }

    /**
     * Counts the days in the month that holds the current start: 29 for February in a leap year,
     * 31 for March.
     */
    public long getPeriodMonthDays() {
        return timeInstance.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
