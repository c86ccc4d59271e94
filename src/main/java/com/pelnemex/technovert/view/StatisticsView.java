/*
 * Hosts the statistics screen: it inflates its layout, forwards next, previous and period-spinner
 * actions to the presenter, and displays the activity statistics and period date it is given. The
 * static presenter is shared by every instance and must be set before setAdapter. setAdapter
 * attaches the list adapter and then asks the presenter to update the statistics. Besides day,
 * week and month, the spinner offers a fourth choice, year.
 */
package com.pelnemex.technovert.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.activity.MainActivity;
import com.pelnemex.technovert.adapter.StatisticsViewAdapter;
import com.pelnemex.technovert.common.Contract;
import com.pelnemex.technovert.data.ActStats;

import java.util.List;

public class StatisticsView extends RelativeLayout implements Contract.StatisticsView {
    /**
     * Static, so setting a presenter on one instance replaces it for all of them, and the click
     * listeners read whichever was set last.
     */
    public static Contract.Presenter mPresenter;

    private ListView mListView;
    private StatisticsViewAdapter mAdapter;
    private TextView dateTextView;
    private Spinner spinner;

    public StatisticsView(Context context) {
        super(context);
        init();
    }

    @Override
    public void setPresenter(Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setAdapter(StatisticsViewAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(mAdapter);

        // Called after the adapter is bound, so any statistics delivered during the update land in
        // mAdapter.
        mPresenter.updateStatisticsView();
    }

    private void init() {
        inflate(getContext(), R.layout.view_statistics, this);

        mListView = findViewById(R.id.statistics_list_view);
        // The list shows this view in its place while the adapter has no items.
        mListView.setEmptyView(findViewById(R.id.empty_list_view));

        dateTextView = findViewById(R.id.dateText);

        ImageButton nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.increasePeriodStatistics();
            }
        });

        ImageButton prevButton = findViewById(R.id.previous_button);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.decreasePeriodStatistics();
            }
        });

        spinner = findViewById(R.id.period_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1, 2 and 3 pick day, week, month and year.
                switch (position) {
                    case 0:
                        mPresenter.setDayPeriodStatistics();
                        break;
                    case 1:
                        mPresenter.setWeekPeriodStatistics();
                        break;
                    case 2:
                        mPresenter.setMonthPeriodStatistics();
                        break;
                    case 3:
                        mPresenter.setYearPeriodStatistics();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void showActStatistics(List<ActStats> stats) {
        // Passes the list to the adapter as received, without the null-to-empty step the history
        // screen uses.
        mAdapter.updateActs(stats);
    }

    /**
     * MainActivity.statisticsDateText must already be set, or this fails before the local label is
     * updated.
     */
    @Override
    public void setDateText(String date) {
        MainActivity.statisticsDateText.setText(date);
        dateTextView.setText(date);
    }

    @Override
    public void setPeriodSpinner(int pos) {
        // A changed position can trigger the spinner listener set in init, which calls the
        // matching period setter on the presenter.
        spinner.setSelection(pos);
    }
}
