package com.pelnemex.technovert.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.pelnemex.technovert.common.Contract;

/**
 * Dialog with a grid of picker cells, shared by the colour and icon pickers. The presenter hands
 * the adapter over right after show(), before the view exists, so it is kept until the grid is
 * made. A cell click reports its position to the presenter and closes the dialog.
 */
public abstract class GridPickerDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final int NUMBER_OF_COLUMNS = 4;

    protected Contract.Presenter mPresenter;
    private BaseAdapter mAdapter;
    private GridView gridView;

    public void setPresenter(Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    /** Asks the presenter to load the view, as the other dialogs do from onResume. */
    protected abstract void loadView();

    /** Reports the picked cell's position to the presenter. */
    protected abstract void onCellPicked(int position);

    @Override
    public void onResume() {
        super.onResume();
        // A dialog recreated by the framework has no presenter and closes.
        if (mPresenter != null) {
            loadView();
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        gridView.setNumColumns(NUMBER_OF_COLUMNS);
        gridView.setOnItemClickListener(this);
        if (mAdapter != null) gridView.setAdapter(mAdapter);
        return gridView;
    }

    protected void setGridAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        if (gridView != null) gridView.setAdapter(adapter);
    }

    protected void setDialogTitle(String title) {
        getDialog().setTitle(title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onCellPicked(position);
        dismiss();
    }
}
