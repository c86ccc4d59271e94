package com.pelnemex.technovert.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.pelnemex.technovert.R;

/**
 * The settings screen. Its preferences live in the default shared preferences, where DBHelper,
 * MainPresenter and the widget read them; those read once take effect the next time MainActivity
 * is created.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
