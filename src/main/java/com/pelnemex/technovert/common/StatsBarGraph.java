/*
 * Draws a bar chart of one activity's time per interval, plus a target line and icon when a target
 * is set. setActStats stores the stats, the bars and the interval count, then invalidates the view
 * so that onDraw repaints. onDraw reads the color and the target from actStats, so setActStats has
 * to be called before the first draw. All bars share one vertical scale, set by the tallest bar or
 * the target, whichever is larger, so both fit inside the drawing area.
 */
package com.pelnemex.technovert.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.data.ActStats;

import java.util.ArrayList;

public class StatsBarGraph extends View {
    Paint boxPaint;
    Paint linePaint;
    Paint targetLinePaint;
    Paint textPaint;
    /**
     * Screen density, used to turn density-independent sizes into pixels; for example 10 * 2.0
     * gives a 20 px padding on a density-2 screen.
     */
    private float scaleFactor;
    private Drawable targetIcon;
    private ArrayList<StatsBar> statsBars = new ArrayList<>();
    private ActStats actStats;
    private int numberOfIntervals;

    public StatsBarGraph(Context context) {
        super(context);
        init();
    }

    public StatsBarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The list is kept by reference and not copied, so later changes to it show up at the next
     * redraw.
     */
    public void setActStats(ActStats actStats, ArrayList<StatsBar> statsBars, int numberOfIntervals) {
        this.actStats = actStats;
        this.statsBars = statsBars;
        this.numberOfIntervals = numberOfIntervals;
        invalidate();
    }

    private void init() {
        linePaint = new Paint();
        targetLinePaint = new Paint();
        boxPaint = new Paint();
        textPaint = new Paint();
        scaleFactor = getResources().getDisplayMetrics().density;

        linePaint.setStrokeWidth(1.0f);
        linePaint.setColor(0xffc5c5c5);

        targetLinePaint.setStrokeWidth(2.0f);
        targetLinePaint.setColor(0xff000000);

        textPaint.setColor(0xff000000);
        textPaint.setTextSize(10 * scaleFactor);

        targetIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.tt_target, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Color.parseColor throws IllegalArgumentException for a string it can't read, so the
        // stored color must be in a form it accepts, such as #RRGGBB.
        boxPaint.setColor(Color.parseColor(actStats.getColor()));

        int padding = (int) (10 * scaleFactor);
        int width = this.getWidth();
        int height = this.getHeight();
        int horizontalPadding = 2 * padding;
        int effectiveWidth = width - horizontalPadding;
        int effectiveHeight = height - 5 * padding;
        // With density 2, a 720 x 400 view and 7 intervals: padding is 20, effectiveWidth 680,
        // effectiveHeight 300, barWidth 680 / 7 - 20 ≈ 77.1, and referenceBottomY, the base of
        // every bar, is 340.
        float barWidth = (float) effectiveWidth / numberOfIntervals - padding;
        int referenceBottomY = height - 3 * padding;

        canvas.drawLine(padding, height - 25 * scaleFactor, width - padding, height - 25 * scaleFactor, linePaint);

        long effectiveTopY = 0;
        // The top of the scale starts as the largest bar value and is raised below to the target
        // if the target is higher.
        for (StatsBar bar : statsBars) {
            if (bar.getValue() > effectiveTopY) {
                effectiveTopY = bar.getValue();
            }
        }

        if (actStats.getTargetTimeAdjustedToPeriod() > effectiveTopY) {
            effectiveTopY = actStats.getTargetTimeAdjustedToPeriod();
        }
        // With no time and no target the scale stays 0, so the empty bars and their texts sit on
        // the bottom instead of at NaN.
        float heightMultiplier = effectiveTopY == 0 ? 0 : (float) effectiveHeight / effectiveTopY;

        float offset = horizontalPadding;
        for (StatsBar bar : statsBars) {
            // A bar's top is its value times the scale, measured up from the base; a bar at the
            // maximum, for example 3600000 with a 300 px height, reaches 340 - 300 = 40.
            canvas.drawRect(offset, referenceBottomY - (bar.getValue() * heightMultiplier), offset + barWidth, referenceBottomY, boxPaint);

            canvas.drawText(bar.getLabel(), (2 * scaleFactor) + offset, height - padding, textPaint);
            // The duration text sits one padding above the bar's top, so it rises with the bar.
            canvas.drawText(bar.getDurationText(), offset, referenceBottomY - (bar.getValue() * heightMultiplier) - padding, textPaint);

            // The step uses integer division of the width, so with 680 / 7 the bars start every 97
            // px from the 40 px left edge.
            offset += effectiveWidth / numberOfIntervals;
        }

        // A target of 0 draws neither the line nor the icon.
        if (actStats.getTargetTimeAdjustedToPeriod() != 0) {
            float lineY = referenceBottomY - (actStats.getTargetTimeAdjustedToPeriod() * heightMultiplier);

            canvas.drawLine((7 * scaleFactor) + padding, lineY, width - padding, lineY, targetLinePaint);

            int top;
            // The icon spans 8 density units above and below the line, clamped to 0 at the top and
            // to 8 units above the view's bottom; the (int) cast truncates the density, so 2.625
            // counts as 2.
            if (lineY > (int) scaleFactor * 8) {
                top = (int) lineY - (int) scaleFactor * 8;
            } else {
                top = 0;
            }

            int right = (int) scaleFactor * 16;
            int bottom;
            if (lineY < getHeight() - (int) scaleFactor * 8) {
                bottom = (int) lineY + (int) scaleFactor * 8;
            } else {
                bottom = getHeight() - (int) scaleFactor * 8;
            }
            // The icon is drawn at the left edge, 16 units wide, just left of where the target
            // line starts at 7 units plus the padding.
            targetIcon.setBounds(0, top, right, bottom);
            targetIcon.draw(canvas);
        }
    }
}
