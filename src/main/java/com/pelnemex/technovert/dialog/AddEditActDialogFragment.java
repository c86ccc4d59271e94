/*
 * Dialog for naming an act and choosing its target, color and icon. Clicks on the target text,
 * color swatch, icon and save button go to the presenter, and the presenter fills the form back
 * through the setter methods. The presenter must be given through setPresenter before the dialog
 * resumes. Every view is looked up in onCreateView, so the setters only work once the view has
 * been created.
 */
package com.pelnemex.technovert.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.common.Contract;

public class AddEditActDialogFragment extends DialogFragment implements Contract.AddEditActView, View.OnClickListener {

    private EditText actNameEditText;
    private TextView targetTextView;
    private ImageView colorView;
    private ImageView iconView;
    private Button saveButton;
    private Contract.Presenter mPresenter;

    public AddEditActDialogFragment() {

    }

    @Override
    public void setPresenter(Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The view is created before onResume runs, so the presenter can fill the fields here. If the
     * fragment is recreated without setPresenter being called again, mPresenter is null and the
     * dialog closes itself rather than showing an empty form.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.loadAddEditActView();
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_add_edit_act_dialog, container, false);
        actNameEditText = root.findViewById(R.id.act_name_edittext);
        targetTextView = root.findViewById(R.id.act_target_text);
        targetTextView.setOnClickListener(this);
        colorView = root.findViewById(R.id.act_color_view);
        colorView.setOnClickListener(this);
        iconView = root.findViewById(R.id.act_icon_view);
        iconView.setOnClickListener(this);
        saveButton = root.findViewById(R.id.act_save_button);
        saveButton.setOnClickListener(this);
        root.findViewById(R.id.act_cancel_button).setOnClickListener(this);

        return root;
    }

    /**
     * The same layout serves both adding and editing. The caller picks the dialog title and the
     * save button label.
     */
    @Override
    public void setAddEditActView(String dialogTitle, String posButText) {
        getDialog().setTitle(dialogTitle);
        saveButton.setText(posButText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_target_text:
                mPresenter.onTargetTextClick();
                break;
            case R.id.act_color_view:
                mPresenter.onColorViewClick();
                break;
            case R.id.act_icon_view:
                mPresenter.onIconViewClick();
                break;
            // The name is sent exactly as typed. If the presenter rejects it, it can call
            // showActNameRequiredError.
            case R.id.act_save_button:
                mPresenter.saveAct(actNameEditText.getText().toString());
                break;
            case R.id.act_cancel_button:
                this.dismiss();
                break;
        }
    }

    @Override
    public void setActName(String actName) {
        actNameEditText.setText(actName);
    }

    @Override
    public void setTargetText(String targetText) {
        targetTextView.setText(targetText);
    }

    /**
     * The icon and the swatch get the same tint. Color.parseColor accepts forms such as "#FF0000"
     * and throws IllegalArgumentException on text it cannot parse.
     */
    @Override
    public void setColorView(String colorCode) {
        iconView.setColorFilter(Color.parseColor(colorCode));
        colorView.setColorFilter(Color.parseColor(colorCode));
    }

    @Override
    public void setIconView(int iconResource) {
        iconView.setImageResource(iconResource);
    }

    @Override
    public void showActNameRequiredError() {
        // The error message appears on the name field itself.
        actNameEditText.setError(getString(R.string.required_name_edit_text_error));
    }
}
