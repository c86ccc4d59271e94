/*
 * Hosts the history screen: it inflates its layout, wires the next, previous and period-spinner
 * controls to the presenter, and displays the records and period date it is given. The presenter
 * is a static field, so every instance shares the last one set. It must be set before setAdapter
 * runs or any control fires. setAdapter binds the list and then asks the presenter to update the
 * history.
 */
package com.pelnemex.technovert.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.activity.MainActivity;
import com.pelnemex.technovert.adapter.HistoryViewAdapter;
import com.pelnemex.technovert.common.Contract;
import com.pelnemex.technovert.common.Share;
import com.pelnemex.technovert.data.Record;

import java.util.ArrayList;
import java.util.List;

public class HistoryView extends RelativeLayout implements Contract.HistoryView {
    public static Contract.Presenter mPresenter;
    public static ImageView addRecordButton;
    private ListView mListView;
    private HistoryViewAdapter mAdapter;
    private TextView dateTextView;
    private Spinner spinner;

    public HistoryView(Context context) {
        super(context);
        init();
    }

    @Override
    public void setPresenter(Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setAdapter(HistoryViewAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(mAdapter);

        // Runs only after the adapter is attached, so a refresh that reaches showRecords finds
        // mAdapter already set.
        mPresenter.updateHistoryView();
    }

    private void init() {
        inflate(getContext(), R.layout.view_history, this);

        // Stored in a static field, so the most recently created HistoryView owns this reference.
        addRecordButton = findViewById(R.id.add_record_button);

        mListView = findViewById(R.id.history_list_view);
        // The list hides itself and shows this view whenever the adapter reports no items.
        mListView.setEmptyView(findViewById(R.id.empty_list_view));

        dateTextView = findViewById(R.id.dateText);

        ImageButton nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.increasePeriodHistory();
            }
        });

        ImageButton prevButton = findViewById(R.id.previous_button);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.decreasePeriodHistory();
            }
        });

        spinner = findViewById(R.id.period_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 pick day, week and month.
                switch (position) {
                    case 0:
                        mPresenter.setDayPeriodHistory();
                        break;
                    case 1:
                        mPresenter.setWeekPeriodHistory();
                        break;
                    case 2:
                        mPresenter.setMonthPeriodHistory();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void showRecords(List<Record> records) {
        if (records == null) {
            // A null list is replaced by an empty one, so the adapter always receives a non-null
            // list and the empty view stays visible.
            records = new ArrayList<>();
        }
        mAdapter.updateRecords(records);
    }

    /**
     * Writes the date to MainActivity.historyDateText and Share.historyDate as well as the local
     * label, so MainActivity.historyDateText must already be set.
     */
    @Override
    public void setDateText(String date) {
        MainActivity.historyDateText.setText(date);
        Share.historyDate=date;
        Log.e("TAG", "setDateText: "+Share.historyDate );

        dateTextView.setText(date);
    }

    @Override
    public void setPeriodSpinner(int pos) {
        // If the position changes, the spinner listener set in init can fire and call the matching
        // presenter period setter.
        spinner.setSelection(pos);
    }
}
