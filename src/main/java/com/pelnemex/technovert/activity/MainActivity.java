/*
 * Builds the main screen: three page views in a ViewPager, all given to one MainPresenter, plus an
 * options menu that opens the backup and settings screens. onCreate keeps a fixed order: it looks
 * up the two date labels, builds the page views, makes the presenter, attaches the pager and then
 * wires the two add buttons to the presenter. The pages are made once and reused, so the pager
 * adapter only attaches and detaches these same objects. The add-act and add-record buttons are
 * read from static fields on TrackerView and HistoryView, which this activity does not set.
 */
package com.pelnemex.technovert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.common.MainPresenter;
import com.pelnemex.technovert.view.HistoryView;
import com.pelnemex.technovert.view.StatisticsView;
import com.pelnemex.technovert.view.TrackerView;

/**
 * The start: shows the tracker, history and statistics pages, all driven by one MainPresenter.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The history and statistics period labels. HistoryView and StatisticsView write them from
     * the presenter's constructor on, so they are set before the presenter is made.
     */
    public static TextView historyDateText;
    public static TextView statisticsDateText;

    /**
     * The one presenter for all pages; both add-button listeners forward their clicks to it.
     */
    private MainPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        historyDateText = findViewById(R.id.history_date_text);
        statisticsDateText = findViewById(R.id.statistics_date_text);

        // The index order is fixed: 0 tracker, 1 history, 2 statistics. It must match the titles
        // array below and the casts in the presenter call.
        final View[] pages = {new TrackerView(this), new HistoryView(this), new StatisticsView(this)};
        final int[] titles = {R.string.title_tracker, R.string.title_history, R.string.title_statistics};
        mPresenter = new MainPresenter(this, (TrackerView) pages[0], (HistoryView) pages[1],
                (StatisticsView) pages[2]);

        ViewPager pager = findViewById(R.id.pager);
        // A limit of pages.length - 1, which is 2 here, keeps every page within reach of any
        // position. All three stay attached, so the presenter's updates to hidden pages land on
        // live views.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is its own key, because instantiateItem returns the view itself, so
                // plain identity is the right match.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The same view object is added every time, so it must have been removed by
                // destroyItem before it can be added again.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The titles are indexed in parallel with pages, so position 1 gives the History
                // title.
                return getString(titles[position]);
            }
        });

        // These static button fields are read only after the page views above are built; a null
        // field here would throw at startup.
        TrackerView.addActButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onAddActButtonClick();
            }
        });
        HistoryView.addRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onAddRecordButtonClick();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item starts its screen and returns true to consume the selection; any other
        // item falls through to the superclass.
        if (item.getItemId() == R.id.item_backup) {
            startActivity(new Intent(this, BackUpActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.item_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
