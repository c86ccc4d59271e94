/*
 * Changes two preferences through the real SettingsActivity and checks that only a MainActivity
 * created afterwards follows them. The act order changes from the default "1" to "2", and turning
 * on idle time adds an "Idle time" row to the statistics list.
 */
package com.pelnemex.technovert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.ActStats;
import com.pelnemex.technovert.data.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    @SuppressWarnings("deprecation")
    public void alphabeticalOrderAndIdleTimeApplyFromTheNextStart() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Zebra has frequency 5 and apple 0. Under order "1" zebra comes first; under "2" apple
        // comes first, which matches alphabetical order.
        db.addAct(act("zebra", 5));
        db.addAct(act("apple", 0));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The name is shown capitalised, so "zebra" appears as "Zebra".
        assertEquals("Zebra", firstTrackerName(main));
        shadowOf(main).clickMenuItem(R.id.item_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListPreference order = (ListPreference) settings.findPreference("pref_activity_order");
        assertEquals("1", order.getValue());
        // These setters write to the default shared preferences at once. The MainActivity already
        // running is not recreated.
        order.setValue("2");
        CheckBoxPreference idleTime = (CheckBoxPreference) settings.findPreference("pref_idle_time");
        assertEquals(false, idleTime.isChecked());
        idleTime.setChecked(true);

        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Apple", firstTrackerName(next));
        // Pager child 3 is the statistics page, after the tab strip, tracker and history.
        ListView statistics = ((ViewPager) next.findViewById(R.id.pager)).getChildAt(3)
                .findViewById(R.id.statistics_list_view);
        // The statistics list has three rows, and the third is the added "Idle time" row.
        assertEquals(3, statistics.getAdapter().getCount());
        assertEquals("Idle time", ((ActStats) statistics.getAdapter().getItem(2)).getName());
    }

    private static Act act(String name, int frequency) {
        Act act = new Act();
        act.setName(name);
        act.setColor("#303F9F");
        act.setIcon("ic_update_black_24dp");
        act.setFrequency(frequency);
        return act;
    }

    private static String firstTrackerName(MainActivity activity) {
        // Pager child 1 is the tracker page, and its first list child is the first act in the
        // current order.
        RecyclerView list = ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(1)
                .findViewById(R.id.tracker_list_view);
        return ((TextView) list.getChildAt(0).findViewById(R.id.act_name_text)).getText().toString();
    }
}
