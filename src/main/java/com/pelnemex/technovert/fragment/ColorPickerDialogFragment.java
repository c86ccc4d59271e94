/*
 * Connects the shared grid dialog to the colour part of the picker contract. The presenter's
 * adapter and title pass into the base class, and a picked cell's position goes back through
 * onColorSet.
 */
package com.pelnemex.technovert.fragment;

import com.pelnemex.technovert.adapter.ColorPickerAdapter;
import com.pelnemex.technovert.common.Contract;

/**
 * Dialog for picking an act's colour from R.array.act_colors.
 */
public class ColorPickerDialogFragment extends GridPickerDialogFragment implements Contract.ColorPickerView {

    @Override
    public void setAdapter(ColorPickerAdapter adapter) {
        setGridAdapter(adapter);
    }

    @Override
    public void setColorSettingViewTitle(String title) {
        setDialogTitle(title);
    }

    @Override
    protected void loadView() {
        // The base class calls this from onResume, and only when a presenter is set.
        mPresenter.loadColorPickerView();
    }

    @Override
    protected void onCellPicked(int position) {
        mPresenter.onColorSet(position);
    }
}
