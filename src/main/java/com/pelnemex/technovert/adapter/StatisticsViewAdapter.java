/*
 * Shows per-act statistics for a period: the time spent and, when the act has a target for that
 * period, the target, the gap as a duration and as a percentage, and an optional red or green
 * colour for that gap. getView reuses rows through a holder tag and works out every figure again
 * from the ActStats at the position. Two preferences fixed at construction shape the colouring: a
 * tolerance band and a switch that turns colouring on. Pressing a row's chart button hands its
 * ActStats to the presenter.
 */
package com.pelnemex.technovert.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.common.Contract;
import com.pelnemex.technovert.data.ActStats;
import com.pelnemex.technovert.view.DurationTextView;

import java.text.NumberFormat;
import java.util.List;

public class StatisticsViewAdapter extends BaseAdapter {

    private List<ActStats> actStats;
    public Contract.Presenter mPresenter;
    private Context mContext;
    /**
     * Tolerance as a fraction, because the constructor divides the preference by ten: a value of 2
     * becomes 0.2, a band of twenty percent on either side of the target.
     */
    private float prefTargetCompletionPercentage;
    private boolean prefColoredTargetDeviations;


    public StatisticsViewAdapter(List<ActStats> actStats, Contract.Presenter presenter, Context context,
                                 int prefTargetCompletionPercentage, boolean prefColoredTargetDeviations) {
        this.actStats = actStats;
        this.mPresenter = presenter;
        this.mContext = context;
        this.prefTargetCompletionPercentage = prefTargetCompletionPercentage / 10f;
        this.prefColoredTargetDeviations = prefColoredTargetDeviations;
    }

    /**
     * Replaces the list reference and tells the list view to rebuild its rows.
     */
    public void updateActs(List<ActStats> actStats) {
        this.actStats = actStats;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return actStats.size();
    }

    @Override
    public ActStats getItem(int position) {
        return actStats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * All rows share one view type, so a list of any length can reuse them. getView sets every
     * part of a row on each bind.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ActStats actStat;
        View itemView;
        TextView actName;
        DurationTextView actDurationInPeriod;
        DurationTextView actTargetTime;
        TextView actTargetType;
        DurationTextView actDifference;
        TextView diffIndicator;
        TextView differencePercentage;
        TextView diffIndicatorPercentage;
        ImageView actIcon;
        ImageView chartImage;
        RelativeLayout targetContainer;

        // When a row is first used, its child views are found once and stored in a holder tag; a
        // reused row reads them back from that tag.
        if (view == null) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_stats_act, parent, false);
            actName = itemView.findViewById(R.id.act_report_act_name);
            actDurationInPeriod = itemView.findViewById(R.id.act_report_act_duration);
            actTargetTime = itemView.findViewById(R.id.target_time);
            actTargetType = itemView.findViewById(R.id.target_type);
            actDifference = itemView.findViewById(R.id.target_difference);
            diffIndicator = itemView.findViewById(R.id.differenceIndicator);
            differencePercentage = itemView.findViewById(R.id.differencePercentage);
            diffIndicatorPercentage = itemView.findViewById(R.id.differenceIndicatorPercentage);
            actIcon = itemView.findViewById(R.id.report_act_icon);
            chartImage = itemView.findViewById(R.id.chart_image_button);
            targetContainer = itemView.findViewById(R.id.target_container);

            ViewHolder holder = new ViewHolder(actName, actDurationInPeriod, actTargetTime, actTargetType, diffIndicator,
                    actDifference, differencePercentage, diffIndicatorPercentage, actIcon, chartImage, targetContainer);
            itemView.setTag(holder);
        } else {
            itemView = view;
            ViewHolder holder = (ViewHolder) itemView.getTag();
            actName = holder.actName;
            actDurationInPeriod = holder.actDurationInPeriod;
            actTargetTime = holder.actTargetTime;
            actTargetType = holder.actTargetType;
            actDifference = holder.actDifference;
            diffIndicator = holder.diffIndicator;
            differencePercentage = holder.differencePercentage;
            diffIndicatorPercentage = holder.diffIndicatorPercentage;
            actIcon = holder.actIcon;
            chartImage = holder.chartImage;
            targetContainer = holder.targetContainer;
        }

        actStat = getItem(position);
        // The icon is looked up as a drawable resource by its name; the colour string must be
        // readable by parseColor, which throws otherwise.
        actIcon.setImageResource(mContext.getResources().getIdentifier(actStat.getIcon(), "drawable", mContext.getPackageName()));
        actIcon.setColorFilter(Color.parseColor(actStat.getColor()));
        actName.setTextColor(Color.parseColor(actStat.getColor()));
        // Upper-cases the first letter; substring(0, 1) needs a name of at least one character.
        actName.setText(actStat.getName().substring(0, 1).toUpperCase() + actStat.getName().substring(1));
        actDurationInPeriod.setDurationWithLetters(actStat.getDurationInPeriod());

        // The target block shows only when the target is above zero and its text is present.
        // Otherwise it becomes INVISIBLE, which keeps its space, so every row keeps the same
        // height.
        if (actStat.getTargetTimeAdjustedToPeriod() > 0 && actStat.getTargetTypeTextAdjustedToPeriod() != null) {
            targetContainer.setVisibility(View.VISIBLE);
            actTargetTime.setDurationWithLetters(actStat.getTargetTimeAdjustedToPeriod());
            actTargetType.setText(actStat.getTargetTypeTextAdjustedToPeriod());

            // Time spent minus target; a negative value means under target. E.g. 2,700,000 ms
            // spent against a 3,600,000 ms target gives -900,000.
            long diff = actStat.getDurationInPeriod() - actStat.getTargetTimeAdjustedToPeriod();
            actDifference.setDurationWithLetters(diff);

            // The sign goes into its own views, one beside the duration and one beside the
            // percentage; a gap of exactly zero shows "+".
            if (diff < 0) {
                diffIndicator.setText("-");
                diffIndicatorPercentage.setText("-");
            } else {
                diffIndicator.setText("+");
                diffIndicatorPercentage.setText("+");
            }

            // The relative gap, made positive. For the example above, 1 - 2,700,000 / 3,600,000 =
            // 0.25, which the percent format shows as "25%". The float cast avoids integer
            // division, and the target is above zero in this branch, so there is no division by
            // zero.
            float percentage = 1f - (float) actStat.getDurationInPeriod() / actStat.getTargetTimeAdjustedToPeriod();
            if (percentage < 0) percentage = -percentage;
            NumberFormat defaultFormat = NumberFormat.getPercentInstance();
            differencePercentage.setText(defaultFormat.format(percentage));

            if (prefColoredTargetDeviations) {
                // Red below target × (1 − tolerance): with tolerance 0.2 and a 3,600,000 ms target
                // the limit is 2,880,000 ms, so 2,700,000 ms shows red.
                if (actStat.getDurationInPeriod() < actStat.getTargetTimeAdjustedToPeriod() * (1.0 - prefTargetCompletionPercentage)) {
                    actDifference.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    diffIndicator.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    differencePercentage.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    diffIndicatorPercentage.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else if (actStat.getDurationInPeriod() > actStat.getTargetTimeAdjustedToPeriod() * (1.0 + prefTargetCompletionPercentage)) {
                    actDifference.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    diffIndicator.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    differencePercentage.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    diffIndicatorPercentage.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else {
                    actDifference.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                    diffIndicator.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                    differencePercentage.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                    diffIndicatorPercentage.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                }
            }
        } else {
            targetContainer.setVisibility(View.INVISIBLE);
        }

        // Set again on each bind so the click reaches this row's current ActStats, held in the
        // final local that the anonymous class captures.
        chartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onActStatsItemGraphClick(actStat);
            }
        });

        // The idle-time entry, matched by its localised name string, gets no chart button, and
        // GONE removes its space. Every other row sets VISIBLE again because a reused row may have
        // hidden it.
        if (actStat.getName().equals(mContext.getString(R.string.idle_time)))
            chartImage.setVisibility(View.GONE);
        else
            chartImage.setVisibility(View.VISIBLE);

        // The background is set on every bind, whatever colour a reused row carried before.
        itemView.setBackgroundColor(Color.WHITE);

        return itemView;
    }


    /**
     * Cache of a row's child views, kept in the row view's tag.
     */
    private static class ViewHolder {
        TextView actName;
        DurationTextView actDurationInPeriod;
        DurationTextView actTargetTime;
        TextView actTargetType;
        DurationTextView actDifference;
        TextView diffIndicator;
        TextView differencePercentage;
        TextView diffIndicatorPercentage;
        ImageView actIcon;
        ImageView chartImage;
        RelativeLayout targetContainer;

        public ViewHolder(TextView actName, DurationTextView actDurationInPeriod, DurationTextView actTargetTime, TextView actTargetType, TextView diffIndicator,
                          DurationTextView actDifference, TextView differencePercentage, TextView diffIndicatorPercentage, ImageView actIcon, ImageView chartImage, RelativeLayout targetContainer) {
            this.actName = actName;
            this.actDurationInPeriod = actDurationInPeriod;
            this.actTargetTime = actTargetTime;
            this.actTargetType = actTargetType;
            this.actDifference = actDifference;
            this.diffIndicator = diffIndicator;
            this.differencePercentage = differencePercentage;
            this.diffIndicatorPercentage = diffIndicatorPercentage;
            this.actIcon = actIcon;
            this.chartImage = chartImage;
            this.targetContainer = targetContainer;
        }
    }
}
