/*
 * Dialog for choosing a target duration and the period it applies to. The duration is 0 to 250
 * hours plus minutes in 5-minute steps; the periods come from a string array resource. On resume
 * the presenter loads the current target through setActualTargetData. OK sends the chosen hour,
 * minute and period index back through onTargetSet, then closes. The minute picker works on
 * indexes into MINUTE_PICKER_VALUES, so minutes are converted to an index and back at both ends.
 */
package com.pelnemex.technovert.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.common.Contract;

import java.util.Arrays;
import java.util.Locale;

public class TargetPickerDialogFragment extends DialogFragment implements Contract.TargetSettingView, View.OnClickListener {

    public static final int MAXIMUM_TARGET_HOUR = 250;
    public static final int MINIMUM_TARGET_VALUE = 0;
    /**
     * There are twelve labels, at indexes 0 to 11. The picker's value is the index, and the label
     * is what the user sees.
     */
    private static final String[] MINUTE_PICKER_VALUES = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};

    private NumberPicker targetHourPicker;
    private NumberPicker targetMinutePicker;
    private NumberPicker targetPeriodPicker;
    private Contract.Presenter mPresenter;

    public TargetPickerDialogFragment() {
    }

    @Override
    public void setPresenter(Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setTargetSettingViewTitle(String title) {
        getDialog().setTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPresenter != null) {
            mPresenter.loadTargetSettingView();
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_target_picker_dialog, container, false);
        targetHourPicker = root.findViewById(R.id.target_hour);
        // The picker is left out of the parent's state save and restore and only saves itself when
        // asked directly. So after recreation its value comes from setActualTargetData, not from
        // the saved view hierarchy.
        targetHourPicker.setSaveFromParentEnabled(false);
        targetHourPicker.setSaveEnabled(true);
        targetHourPicker.setMinValue(MINIMUM_TARGET_VALUE);
        targetHourPicker.setMaxValue(MAXIMUM_TARGET_HOUR);
        targetMinutePicker = root.findViewById(R.id.target_minute);
        targetMinutePicker.setSaveFromParentEnabled(false);
        targetMinutePicker.setSaveEnabled(true);
        // setDisplayedValues needs at least max - min + 1 entries, so the range is set before the
        // labels: 0 to 11 for the 12 minute strings.
        targetMinutePicker.setMaxValue(MINUTE_PICKER_VALUES.length - 1);
        targetMinutePicker.setMinValue(MINIMUM_TARGET_VALUE);
        targetMinutePicker.setDisplayedValues(MINUTE_PICKER_VALUES);
        targetPeriodPicker = root.findViewById(R.id.period_picker);
        // Each period's value is its index in this resource array. That index is what
        // setActualTargetData receives and what onTargetSet sends back.
        String[] optionPeriod = getResources().getStringArray(R.array.target_periods);
        targetPeriodPicker.setSaveFromParentEnabled(false);
        targetPeriodPicker.setSaveEnabled(true);
        targetPeriodPicker.setMinValue(MINIMUM_TARGET_VALUE);
        targetPeriodPicker.setMaxValue(optionPeriod.length - 1);
        targetPeriodPicker.setDisplayedValues(optionPeriod);
        root.findViewById(R.id.dismiss).setOnClickListener(this);
        root.findViewById(R.id.ok).setOnClickListener(this);

        return root;
    }

    @Override
    public void setActualTargetData(int targetHour, int targetMinute, int targetPeriod) {
        targetHourPicker.setValue(targetHour);
        // Picker values are zero-padded to two digits
        targetMinutePicker.setValue(Arrays.asList(MINUTE_PICKER_VALUES).indexOf(String.format(Locale.US, "%02d", targetMinute)));
        targetPeriodPicker.setValue(targetPeriod);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The selected index is turned back into minutes through the same table: index 7
                // gives "35", which gives 35. The presenter is called before the dialog is
                // dismissed.
                mPresenter.onTargetSet(targetHourPicker.getValue(),
                        Integer.valueOf(MINUTE_PICKER_VALUES[targetMinutePicker.getValue()]),
                        targetPeriodPicker.getValue());
                dismiss();
                break;
            case R.id.dismiss:
                dismiss();
                break;
        }
    }
}
