/*
 * Holds one activity's settings together with figures computed for a chosen period, for display in
 * views such as StatsBarGraph. The Act constructor copies the stored fields; the period figures
 * are filled in afterwards through the setters.
 */
package com.pelnemex.technovert.data;

public class ActStats {
    private int actId;
    private String name;
    private String color;
    private String icon;
    private int frequency;
    private long started;
    /**
     * Time spent in the period; it stays 0 until set, because neither constructor fills it.
     */
    private long durationInPeriod;
    private int targetTime;
    private int targetPeriodType;
    /**
     * The target scaled to the period on show, plotted on the same scale as the bar values;
     * StatsBarGraph treats 0 as no target.
     */
    private long targetTimeAdjustedToPeriod;
    private String targetTypeTextAdjustedToPeriod;

    /**
     * Leaves every field at its default: 0 for numbers and null for strings.
     */
    public ActStats() {

    }

    /**
     * Copies only the Act's stored columns; durationInPeriod, targetTimeAdjustedToPeriod and
     * targetTypeTextAdjustedToPeriod stay 0 or null for the caller to set.
     */
    public ActStats(Act act) {
        actId = act.getId();
        name = act.getName();
        color = act.getColor();
        icon = act.getIcon();
        frequency = act.getFrequency();
        started = act.getStarted();
        targetTime = act.getTargetTime();
        targetPeriodType = act.getTargetPeriodType();
    }

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    /**
     * StatsBarGraph passes this to Color.parseColor when it draws.
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getDurationInPeriod() {
        return durationInPeriod;
    }

    public void setDurationInPeriod(long durationInPeriod) {
        this.durationInPeriod = durationInPeriod;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStarted() {
        return started;
    }

    public void setStarted(long started) {
        this.started = started;
    }

    public int getTargetPeriodType() {
        return targetPeriodType;
    }

    public void setTargetPeriodType(int targetPeriodType) {
        this.targetPeriodType = targetPeriodType;
    }

    public int getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

    public long getTargetTimeAdjustedToPeriod() {
        return targetTimeAdjustedToPeriod;
    }

    public void setTargetTimeAdjustedToPeriod(long targetTimeAdjustedToPeriod) {
        this.targetTimeAdjustedToPeriod = targetTimeAdjustedToPeriod;
    }

    public String getTargetTypeTextAdjustedToPeriod() {
        return targetTypeTextAdjustedToPeriod;
    }

    public void setTargetTypeTextAdjustedToPeriod(String targetTypeTextAdjustedToPeriod) {
        this.targetTypeTextAdjustedToPeriod = targetTypeTextAdjustedToPeriod;
    }
}
