/*
 * Starts and stops timing one activity, saving each change through DBHelper and showing a short
 * toast. start stores the current time on the act. stop turns the span from that time to now into
 * a history record, then clears the start time to 0 and adds one to the act's use count.
 */
package com.pelnemex.technovert.common;

import android.content.Context;
import android.widget.Toast;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;
import com.pelnemex.technovert.data.Record;

public class Tracker {
    private Act act;
    private Context mContext;
    private DBHelper mDatabase;

    public Tracker(Context context, Act act) {
        mContext = context;
        this.act = act;
        mDatabase = new DBHelper(mContext);
    }

    public void start() {
        act.setStarted(System.currentTimeMillis());
        mDatabase.updateAct(act);
        Toast.makeText(mContext, String.format(mContext.getString(R.string.toast_activity_started), act.getName()), Toast.LENGTH_SHORT).show();
    }

    public void stop() {
        // The record is built before started is reset, because it takes its start time from the
        // act.
        Record record = new Record();
        record.setActNo(act.getId());
        record.setStarted(act.getStarted());
        record.setEnded(System.currentTimeMillis());
        mDatabase.addRecord(record);

        act.setStarted(0);
        act.setFrequency(act.getFrequency() + 1);
        mDatabase.updateAct(act);
        Toast.makeText(mContext, String.format(mContext.getString(R.string.toast_activity_stopped), act.getName()), Toast.LENGTH_SHORT).show();
    }
}
