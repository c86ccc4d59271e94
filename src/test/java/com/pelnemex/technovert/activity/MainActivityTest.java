/*
 * Checks a first start with an empty database. The test expects three titled pages, both period
 * labels showing today as "dd MMM, EEE", each page's empty-list text, and the backup menu item
 * starting BackUpActivity.
 */
package com.pelnemex.technovert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelnemex.technovert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsThreePagesWithTodayAndEmptyTexts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Tracker", pager.getAdapter().getPageTitle(0));
        assertEquals("History", pager.getAdapter().getPageTitle(1));
        assertEquals("Statistics", pager.getAdapter().getPageTitle(2));

        String today = new SimpleDateFormat("dd MMM, EEE", Locale.getDefault()).format(new Date());
        assertEquals(today, MainActivity.historyDateText.getText().toString());
        assertEquals(today, MainActivity.statisticsDateText.getText().toString());

        String[] emptyTexts = {"No activities yet. Tap + to add one.", "No records in this period.",
                "No statistics in this period."};
        for (int page = 0; page < 3; page++) {
            // The pager's child 0 is its tab strip, so page i is child i + 1. All three pages are
            // present because of the activity's offscreen limit.
            TextView empty = pager.getChildAt(page + 1).findViewById(R.id.empty_list_view);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(emptyTexts[page], empty.getText().toString());
        }
        // The history page's own date text must agree with the static label.
        TextView historyLabel = pager.getChildAt(2).findViewById(R.id.dateText);
        assertEquals(today, historyLabel.getText().toString());
    }

    @Test
    public void backUpMenuItemOpensBackUpActivity() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.item_backup);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackUpActivity.class.getName(), started.getComponent().getClassName());
    }
}
