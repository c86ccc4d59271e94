/*
 * Drives the tracker list in a RecyclerView: each act gets a row with its name, icon and colour,
 * start, stop and edit buttons, and a target line. An act whose start time is above zero binds as
 * a running row. That row gets a Chronometer counting up from the start and, when the act has a
 * target, a MyCountDownTimer that writes the remaining target time into the row every second.
 * Stopped rows show the remaining target or the completed text once. A holder's timer is cancelled
 * before a running bind replaces it and when RecyclerView recycles the holder, and button and menu
 * clicks go to the presenter.
 */
package com.pelnemex.technovert.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.common.Contract;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.view.DurationTextView;

import java.util.List;

public class TrackerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Contract.Presenter mPresenter;
    public Context mContext;
    private List<Act> acts;

    /**
     * Takes the new list and redraws everything with notifyDataSetChanged, which binds running
     * rows again and so starts their timers anew.
     */
    public void replaceData(List<Act> acts) {
        setList(acts);
        notifyDataSetChanged();
    }

    private void setList(List<Act> acts) {
        this.acts = acts;
    }

    public TrackerViewAdapter(List<Act> acts, Contract.Presenter presenter, Context context) {
        setList(acts);
        mPresenter = presenter;
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks a running act (start time above zero) and type 1 a stopped one;
        // onBindViewHolder branches on the holder's type rather than checking the act again.
        return (acts.get(position).getStarted() > 0 ? 2 : 1);
    }

    @Override
    public int getItemCount() {
        return acts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both types use the same layout and differ only in what the bind shows.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_tracker_act, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Act act = acts.get(position);

        final ViewHolder viewHolder = (ViewHolder) holder;
        // First letter upper-cased, e.g. "reading" becomes "Reading"; the name needs at least one
        // character.
        viewHolder.actName.setText(act.getName().substring(0, 1).toUpperCase() + act.getName().substring(1));
        viewHolder.actIcon.setImageResource(mContext.getResources().getIdentifier(act.getIcon(), "drawable", mContext.getPackageName()));
        viewHolder.actIcon.setColorFilter(Color.parseColor(act.getColor()));
        viewHolder.actName.setTextColor(Color.parseColor(act.getColor()));
        // Target visibility is set again on every bind because holders move between acts with and
        // without targets.
        if (act.getTargetTime() != 0) {
            viewHolder.targetTime.setVisibility(View.VISIBLE);
            viewHolder.targetIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.targetTime.setVisibility(View.GONE);
            viewHolder.targetIcon.setVisibility(View.GONE);
        }


        if (holder.getItemViewType() == 2) {
            viewHolder.stopActTrackerButton.setVisibility(View.VISIBLE);
            viewHolder.startActTrackerButton.setVisibility(View.INVISIBLE);
            viewHolder.actChronometer.setVisibility(View.VISIBLE);
            // getStarted is wall-clock time, while Chronometer counts on the elapsedRealtime
            // clock; subtracting the gap between the two clocks moves the start onto the
            // Chronometer's clock. An act started 90,000 ms ago gets a base 90,000 ms before now
            // on that clock, so it shows 01:30.
            viewHolder.actChronometer.setBase(act.getStarted() - (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
            viewHolder.actChronometer.start();

            // The holder may still carry a timer from a previous bind. Cancelling it stops it
            // from writing into this row, also when the act now bound has no target.
            if (viewHolder.countDownTimer != null)
                viewHolder.countDownTimer.cancel();

            if (act.getTargetTime() != 0) {
                // Remaining = target − time already counted in the target period − time since this
                // start. E.g. a target of 3,600,000, 1,200,000 counted and 600,000 running gives
                // 1,800,000 ms, counted down in 1,000 ms ticks. A value at or below zero makes the
                // timer finish at once and show the completed text.
                viewHolder.countDownTimer = new MyCountDownTimer(viewHolder,
                        act.getTargetTime() - act.getDurationInTargetPeriod() - (System.currentTimeMillis() - act.getStarted()),
                        1000);
                viewHolder.countDownTimer.start();
            }
        } else {
            viewHolder.stopActTrackerButton.setVisibility(View.INVISIBLE);
            viewHolder.startActTrackerButton.setVisibility(View.VISIBLE);

            // A stopped act shows its remaining target time once, with no timer, and shows the
            // completed text at zero or below; with no target the line was hidden above, so this
            // text is not seen.
            long targetTimeRemaining = act.getTargetTime() - act.getDurationInTargetPeriod();
            if (targetTimeRemaining > 0)
                viewHolder.targetTime.setDurationHourMinSec(targetTimeRemaining);
            else viewHolder.targetTime.setText(R.string.completed);
        }

        // Listeners are set again on each bind so a click reaches the act now shown in this row.
        viewHolder.stopActTrackerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onStopActButtonClick(act);
            }
        });

        viewHolder.startActTrackerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onStartActButtonClick(act);
            }
        });

        viewHolder.editActButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_edit:
                                mPresenter.onEditActButtonClick(act);
                                break;

                            case R.id.item_delete:
                                mPresenter.deleteAct(act);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.menu_edit_act);
                popupMenu.show();
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A row put aside, for example after its act stopped, keeps no ticking timer.
        if (((ViewHolder) holder).countDownTimer != null)
            ((ViewHolder) holder).countDownTimer.cancel();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView actName;
        ImageView actIcon;
        ImageView stopActTrackerButton;
        ImageView startActTrackerButton;
        Chronometer actChronometer;
        ImageView editActButton;
        DurationTextView targetTime;
        ImageView targetIcon;
        /**
         * Null until the first running bind with a target; a later running bind cancels it before
         * storing a new one.
         */
        CountDownTimer countDownTimer;

        private ViewHolder(View itemView) {
            super(itemView);
            actName = itemView.findViewById(R.id.act_name_text);
            actIcon = itemView.findViewById(R.id.icon_image);
            actChronometer = itemView.findViewById(R.id.running_time_chronometer);
            stopActTrackerButton = itemView.findViewById(R.id.stop_act_tracker_button);
            startActTrackerButton = itemView.findViewById(R.id.start_act_tracker_button);
            editActButton = itemView.findViewById(R.id.edit_act_button);
            targetTime = itemView.findViewById(R.id.target_text);
            targetIcon = itemView.findViewById(R.id.target_icon);
        }
    }

    /**
     * Each tick writes the time left into the holder's target line, and onFinish writes the
     * completed text.
     */
    public class MyCountDownTimer extends CountDownTimer {

        ViewHolder holder;

        public MyCountDownTimer(ViewHolder viewHolder, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.holder = viewHolder;
        }

        @Override
        public void onFinish() {
            holder.targetTime.setText(R.string.completed);
            // The timer reaches itself through the holder field, which was given this timer before
            // start was called.
            holder.countDownTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            holder.targetTime.setDurationHourMinSec(millisUntilFinished);
        }
    }

}
