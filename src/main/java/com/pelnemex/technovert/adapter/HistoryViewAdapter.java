/*
 * Shows a list of past records, one row each with the act's name, icon and colour, its start and
 * end time, its length, and a button that opens an edit and delete menu. getView inflates a row
 * once, keeps its child views in a ViewHolder tag, then sets every field again from the record at
 * the position. The constructor sets the list and updateRecords swaps it. Menu choices go back to
 * the presenter, which carries out the edit or delete.
 */
package com.pelnemex.technovert.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.common.Contract;
import com.pelnemex.technovert.data.Record;
import com.pelnemex.technovert.view.DurationTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryViewAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; getCount and getItem read it on every call.
     */
    private List<Record> records;
    public Contract.Presenter mPresenter;
    public Context mContext;


    public HistoryViewAdapter(List<Record> records, Contract.Presenter presenter, Context context) {
        this.records = records;
        this.mContext = context;
        this.mPresenter = presenter;
    }


    /**
     * Swaps the list reference, then notifyDataSetChanged makes the list view ask for the count
     * and the rows again.
     */
    public void updateRecords(List<Record> records) {
        this.records = records;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Record getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row only until the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View itemView;
        TextView actName;
        DurationTextView actDuration;
        TextView actStart;
        TextView actEnd;
        final ImageView actIcon;
        final ImageView editRecordButton;


        // A null view means no row is free for reuse; the child views found here go into a holder
        // tag so later binds skip findViewById.
        if (view == null) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_record_history, parent, false);
            actName = itemView.findViewById(R.id.report_act_name);
            actIcon = itemView.findViewById(R.id.report_act_icon);
            actStart = itemView.findViewById(R.id.report_start);
            actEnd = itemView.findViewById(R.id.report_end);
            actDuration = itemView.findViewById(R.id.report_act_duration);
            editRecordButton = itemView.findViewById(R.id.edit_record_button);

            ViewHolder holder = new ViewHolder(actName, actIcon, actStart, actEnd, actDuration, editRecordButton);
            itemView.setTag(holder);

        } else {
            itemView = view;
            ViewHolder holder = (ViewHolder) itemView.getTag();
            actName = holder.actName;
            actIcon = holder.actIcon;
            actStart = holder.actStart;
            actEnd = holder.actEnd;
            actDuration = holder.actDuration;
            editRecordButton = holder.editRecordButton;
        }

        final Record record = getItem(position);


        // Capitalises only the first letter, e.g. "reading" becomes "Reading"; substring(0, 1)
        // needs a name of at least one character.
        String pre = record.getActName().substring(0, 1).toUpperCase();
        String suf = record.getActName().substring(1);
        actName.setText(pre + suf);

        // getIdentifier turns the stored drawable name into a resource id and returns 0 when no
        // drawable has that name. A record with no icon or colour clears what a reused row showed,
        // and its name takes the plain text colour of the row's start time.
        if (record.getActIcon() != null) {
            actIcon.setImageResource(mContext.getResources().getIdentifier(record.getActIcon(), "drawable", mContext.getPackageName()));
        } else {
            actIcon.setImageDrawable(null);
        }

        if (record.getActColor() != null) {
            actIcon.setColorFilter(Color.parseColor(record.getActColor()));
            actName.setTextColor(Color.parseColor(record.getActColor()));
        } else {
            actIcon.clearColorFilter();
            actName.setTextColor(actStart.getTextColors());
        }

        // Day, short month name and 24-hour time in the device locale; the same formatter serves
        // both start and end.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
        String formattedDate = simpleDateFormat.format(new Date(record.getStarted()));
        actStart.setText(formattedDate);

        formattedDate = simpleDateFormat.format(new Date(record.getEnded()));
        actEnd.setText(formattedDate);

        // Length in milliseconds from the two timestamps, e.g. a record from 09:00 to 10:30 passes
        // 5,400,000 ms.
        actDuration.setDurationHourMinSec(record.getEnded() - record.getStarted());

        // A new listener on each bind makes the menu act on the record now shown in this row, not
        // on the one the view held when it was first inflated.
        editRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu is built on each click and anchored to the pressed button; the tracker
                // list uses the same menu resource.
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_edit:
                                mPresenter.onEditRecordItemClick(record);
                                break;

                            case R.id.item_delete:
                                mPresenter.deleteRecord(record);
                                break;
                        }
                        // Returning true marks the click as handled, also for an item that matches
                        // neither case.
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.menu_edit_act);
                popupMenu.show();

            }

        });
        return itemView;
    }


    /**
     * Caches a row's child views and lives in the row view's tag for as long as that view is
     * reused.
     */
    private static class ViewHolder {
        TextView actName;
        DurationTextView actDuration;
        ImageView actIcon;
        TextView actStart;
        TextView actEnd;
        ImageView editRecordButton;


        public ViewHolder(TextView actName, ImageView actIcon, TextView actStart, TextView actEnd,
                          DurationTextView actDuration, ImageView editRecordButton) {
            this.actName = actName;
            this.actIcon = actIcon;
            this.actStart = actStart;
            this.actEnd = actEnd;
            this.actDuration = actDuration;
            this.editRecordButton = editRecordButton;
        }
    }

}
