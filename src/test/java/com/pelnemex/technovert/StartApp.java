package com.pelnemex.technovert;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelnemex.technovert.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what the main screen shows. Not a test: run it with
 * mvn -q test -Dtest=StartApp (surefire's default includes skip its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        System.out.println("Periods: " + MainActivity.historyDateText.getText() + " | " + MainActivity.statisticsDateText.getText());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("== " + pager.getAdapter().getPageTitle(i));
            // The pager holds its tab strip first, then the pages in order.
            print(pager.getChildAt(i + 1));
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
