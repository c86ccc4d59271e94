package com.pelnemex.technovert.common;

/**
 * One bar of StatsBarGraph: its label under it, its value in milliseconds and the duration text
 * above it.
 */
public class StatsBar {
    private String label;
    private long value;
    private String durationText;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }
}
