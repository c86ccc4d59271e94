/*
 * Connects the shared grid dialog to the icon part of the picker contract. The presenter's adapter
 * and title pass into the base class, and a picked cell's position goes back through onIconSet.
 */
package com.pelnemex.technovert.fragment;

import com.pelnemex.technovert.adapter.IconPickerAdapter;
import com.pelnemex.technovert.common.Contract;

/**
 * Dialog for picking an act's icon from R.array.act_icons.
 */
public class IconPickerDialogFragment extends GridPickerDialogFragment implements Contract.IconPickerView {

    @Override
    public void setAdapter(IconPickerAdapter adapter) {
        setGridAdapter(adapter);
    }

    @Override
    public void setIconSettingViewTitle(String title) {
        setDialogTitle(title);
    }

    @Override
    protected void loadView() {
        // The base class calls this from onResume, and only when a presenter is set.
        mPresenter.loadIconPickerView();
    }

    @Override
    protected void onCellPicked(int position) {
        mPresenter.onIconSet(position);
    }
}
