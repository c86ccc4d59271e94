/*
 * Carries one timed span of an activity, with start and end times in epoch milliseconds, and
 * optionally the activity's display fields. Only DBHelper.getRecords fills the act name, color,
 * icon and target fields, from its join; records from getActRecords or built by Tracker leave them
 * null or 0.
 */
package com.pelnemex.technovert.data;

import java.io.Serializable;

/**
 * Being Serializable, a Record can be written with Java serialization, for example as an Intent or
 * Bundle extra.
 */
public class Record implements Serializable {
    /**
     * The row's _id in act_history; it stays 0 until the record is read back from the database,
     * because addRecord does not store it.
     */
    private int id;
    /**
     * The _id of the act that this span belongs to.
     */
    private int actNo;
    private long started;
    private long ended;
    private String actName;
    private String actColor;
    private String actIcon;
    private int targetTime;
    private int targetType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActNo() {
        return actNo;
    }

    public void setActNo(int actNo) {
        this.actNo = actNo;
    }

    public long getStarted() {
        return started;
    }

    public void setStarted(long started) {
        this.started = started;
    }

    public long getEnded() {
        return ended;
    }

    public void setEnded(long ended) {
        this.ended = ended;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public String getActColor() {
        return actColor;
    }

    public void setActColor(String actColor) {
        this.actColor = actColor;
    }

    public String getActIcon() {
        return actIcon;
    }

    public void setActIcon(String actIcon) {
        this.actIcon = actIcon;
    }

    public int getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }
}
