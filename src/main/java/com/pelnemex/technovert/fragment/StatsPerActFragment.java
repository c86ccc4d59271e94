/*
 * Dialog that draws one act's statistics as a bar graph for a single period. The previous and next
 * buttons ask the presenter to shift that period. onResume asks the presenter to load, and the
 * presenter answers through showStatsPerAct and setStatsPerActViewTitle. A missing presenter, or
 * any pause, closes the dialog.
 */
package com.pelnemex.technovert.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.common.Contract;
import com.pelnemex.technovert.common.StatsBar;
import com.pelnemex.technovert.common.StatsBarGraph;
import com.pelnemex.technovert.data.ActStats;

import java.util.ArrayList;

public class StatsPerActFragment extends DialogFragment implements Contract.StatsPerActView {

    private StatsBarGraph statsBarGraph;
    private TextView dateTextView;
    /**
     * Unlike the other fields this one is public, but setPresenter is what normally sets it.
     */
    public Contract.Presenter mPresenter;

    public StatsPerActFragment() {
        // Required empty public constructor
    }

    @Override
    public void setPresenter(Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPresenter != null) {
            mPresenter.loadStatsPerActView();
        } else {
            dismiss();
        }
    }

    /**
     * Dismissing on every pause means a later resume of the host does not bring the dialog back
     * with stale data. It has to be shown again, with setPresenter called again.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_stats_per_act, container, false);

        statsBarGraph = root.findViewById(R.id.stats_bar_graph);
        dateTextView = root.findViewById(R.id.dateText);
        // The buttons keep no period of their own. The label and graph change only when the
        // presenter calls showStatsPerAct again.
        ImageButton nextButton = root.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.increaseStatsPerActPeriod();
            }
        });
        ImageButton previousButton = root.findViewById(R.id.previous_button);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.decreaseStatsPerActPeriod();
            }
        });

        return root;
    }

    @Override
    public void showStatsPerAct(ActStats actStats, ArrayList<StatsBar> statsBars, int numberOfIntervals, String cycleName) {
        // The bars and their number go to the graph unchanged; the graph scales them to its
        // height.
        dateTextView.setText(cycleName);
        statsBarGraph.setActStats(actStats, statsBars, numberOfIntervals);
    }

    /**
     * The title is set on the host dialog, so getDialog must return one.
     */
    @Override
    public void setStatsPerActViewTitle(String title) {
        getDialog().setTitle(title);
    }
}
