/*
 * Hosts the tracker screen as a two-column grid of acts and swaps in an empty-state view when it
 * is given no list. setAdapter creates the grid layout manager and asks the presenter for an
 * update, so setPresenter must come first. showActs depends on setAdapter having already run. Here
 * the presenter is an instance field, while the add button is static.
 */
package com.pelnemex.technovert.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.adapter.TrackerViewAdapter;
import com.pelnemex.technovert.common.Contract;
import com.pelnemex.technovert.data.Act;

import java.util.ArrayList;
import java.util.List;

public class TrackerView extends RelativeLayout implements Contract.TrackerView {
    public static ImageView addActButton;
    private Contract.Presenter mPresenter;
    public TrackerViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView emptyView;
    private GridLayoutManager mLayoutManager;
    private Context mContext;

    public TrackerView(Context context) {
        super(context);

        mContext = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_tracker, this);

        mRecyclerView = findViewById(R.id.tracker_list_view);
        // A fixed size lets the RecyclerView skip resizing itself when only the adapter contents
        // change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyView = findViewById(R.id.empty_list_view);

        addActButton = findViewById(R.id.add_act_button);

    }

    @Override
    public void setAdapter(TrackerViewAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
        // Two spans per row; the span lookup in showActs decides how many spans each item takes.
        mLayoutManager = new GridLayoutManager(mContext, 2);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mPresenter.updateTrackerView();
    }

    @Override
    public void setPresenter(Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showActs(List<Act> acts) {
        if (acts == null) {
            acts = new ArrayList<>();
            // Null hides the grid and shows the empty view; the empty list substituted here keeps
            // the calls below valid.
            mRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // Resets the grid to the top and sets the prefetch hint to the item count. Both need
        // mLayoutManager, which exists only after setAdapter.
        mLayoutManager.scrollToPosition(0);
        mLayoutManager.setInitialPrefetchItemCount(acts.size());

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 takes one of the two columns; type 2 spans the full row.
                switch (mAdapter.getItemViewType(position)) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    default:
                        return -1;
                }
            }
        });

        mAdapter.replaceData(acts);
    }
}
