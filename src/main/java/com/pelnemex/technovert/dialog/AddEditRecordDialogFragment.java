/*
 * Dialog for adding or editing a time record: an act chosen from a spinner, plus start and end
 * shown as separate date and time labels. In onResume the presenter loads the form, fills all of
 * it with showRecordData, and can later update one label at a time through the four setRecord
 * methods. Tapping a label asks the presenter to handle that field. Save sends only the spinner
 * position, because the labels are display-only and are never read back.
 */
package com.pelnemex.technovert.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.common.Contract;
import com.pelnemex.technovert.data.Record;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AddEditRecordDialogFragment extends DialogFragment implements Contract.EditRecordView, View.OnClickListener {

    /**
     * Both formats use the default locale and time zone. Epoch milliseconds for five past nine in
     * the morning show as "09:05", since HH is the zero-padded 24-hour field.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private Spinner actNameListSpinner;
    private TextView startTextDate;
    private TextView startTextTime;
    private TextView endTextDate;
    private TextView endTextTime;
    private Button saveButton;
    private Contract.Presenter mPresenter;

    public AddEditRecordDialogFragment() {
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
            mPresenter.loadAddEditRecordView();
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_edit_record_dialog, container, false);

        actNameListSpinner = root.findViewById(R.id.act_name_spinner);
        startTextDate = root.findViewById(R.id.report_item_started_date);
        startTextDate.setOnClickListener(this);
        startTextTime = root.findViewById(R.id.report_item_started_time);
        startTextTime.setOnClickListener(this);
        endTextDate = root.findViewById(R.id.report_item_ended_date);
        endTextDate.setOnClickListener(this);
        endTextTime = root.findViewById(R.id.report_item_ended_time);
        endTextTime.setOnClickListener(this);
        saveButton = root.findViewById(R.id.report_save_button);
        saveButton.setOnClickListener(this);
        root.findViewById(R.id.report_cancel_button).setOnClickListener(this);

        return root;
    }

    @Override
    public void setAddEditRecordView(String dialogTitle, String posButText) {
        getDialog().setTitle(dialogTitle);
        saveButton.setText(posButText);
    }

    /**
     * The caller builds the adapter; only its drop-down layout is set here. selectedActIndex is a
     * position in that adapter. The start and end timestamps each fill both a date label and a
     * time label.
     */
    @Override
    public void showRecordData(Record record, List<String> actNames, ArrayAdapter<String> adapter, int selectedActIndex) {
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actNameListSpinner.setAdapter(adapter);
        actNameListSpinner.setSelection(selectedActIndex);

        setRecordStartDate(record.getStarted());
        setRecordStartTime(record.getStarted());
        setRecordEndDate(record.getEnded());
        setRecordEndTime(record.getEnded());
    }

    /**
     * format receives a long, which is boxed to a Long. DateFormat reads a Number as epoch
     * milliseconds.
     */
    @Override
    public void setRecordStartDate(long startDate) {
        startTextDate.setText(dateFormat.format(startDate));
    }

    @Override
    public void setRecordStartTime(long startTime) {
        startTextTime.setText(timeFormat.format(startTime));
    }

    @Override
    public void setRecordEndDate(long endDate) {
        endTextDate.setText(dateFormat.format(endDate));
    }

    @Override
    public void setRecordEndTime(long endTime) {
        endTextTime.setText(timeFormat.format(endTime));
    }

    /**
     * Each label forwards its own click, so the presenter knows which of the four values to edit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_item_started_date:
                mPresenter.onEditRecordStartDateClick();
                break;
            case R.id.report_item_started_time:
                mPresenter.onEditRecordStartTimeClick();
                break;
            case R.id.report_item_ended_date:
                mPresenter.onEditRecordEndDateClick();
                break;
            case R.id.report_item_ended_time:
                mPresenter.onEditRecordEndTimeClick();
                break;
            case R.id.report_save_button:
                // If nothing is selected, for example because the adapter is empty,
                // getSelectedItemPosition returns Spinner.INVALID_POSITION, which is -1.
                mPresenter.saveRecord(actNameListSpinner.getSelectedItemPosition());
                break;
            // This is the last case, so there is no fall-through even without a break.
            case R.id.report_cancel_button:
                dismiss();
        }
    }
}
