package com.pelnemex.technovert.data;

/**
 * One act_data row. An id of 0 marks an act that is not stored yet; started holds the epoch
 * milliseconds of the running session's start, or 0 while the act is stopped.
 */
public class Act {
    private int id;
    private String name;
    /**
     * A colour string for Color.parseColor, such as "#303F9F".
     */
    private String color;
    /**
     * The name of a drawable resource.
     */
    private String icon;
    /**
     * Milliseconds to spend in each target period; 0 means no target.
     */
    private int targetTime;
    /**
     * An index into R.array.target_periods: 0 day, 1 week, 2 month.
     */
    private int targetPeriodType;
    private int frequency;
    private long started;
    /**
     * Time recorded in the current target period. Only the presenter sets it; it is not stored.
     */
    private long durationInTargetPeriod;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

    public int getTargetPeriodType() {
        return targetPeriodType;
    }

    public void setTargetPeriodType(int targetPeriodType) {
        this.targetPeriodType = targetPeriodType;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getStarted() {
        return started;
    }

    public void setStarted(long started) {
        this.started = started;
    }

    public long getDurationInTargetPeriod() {
        return durationInTargetPeriod;
    }

    public void setDurationInTargetPeriod(long durationInTargetPeriod) {
        this.durationInTargetPeriod = durationInTargetPeriod;
    }
}
