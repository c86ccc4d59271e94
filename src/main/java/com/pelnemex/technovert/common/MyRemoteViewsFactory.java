/*
 * Builds the widget's list rows, one per act as returned by DBHelper.getActs. The list is loaded
 * in onCreate and loaded again in onDataSetChanged, which runs when MyAppWidgetProvider calls
 * notifyAppWidgetViewDataChanged. Each row shows the act's coloured name and tinted icon, adds a
 * running chronometer only for started acts, and attaches a fill-in intent with the act id, which
 * the provider's click template turns into ACTION_ACT_CLICKED.
 */
package com.pelnemex.technovert.common;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;

import java.util.ArrayList;
import java.util.List;

class MyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    private int mAppWidgetId;
    private List<Act> acts = new ArrayList<>();
    private DBHelper mDatabase;

    public MyRemoteViewsFactory(Context context, Intent intent) {
        mDatabase = new DBHelper(context);
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
       getActs();
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return acts != null ? acts.size(): 0;
    }

    @Override
    public RemoteViews getViewAt(int i) {
        Act act = acts.get(i);
        RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.item_list_app_widget);
        row.setTextViewText(R.id.widget_item_act_name, act.getName());
        row.setTextColor(R.id.widget_item_act_name, Color.parseColor(act.getColor()));
        row.setImageViewResource(R.id.widget_item_icon_image,
                mContext.getResources().getIdentifier(act.getIcon(), "drawable", mContext.getPackageName()));
        row.setInt(R.id.widget_item_icon_image, "setColorFilter", Color.parseColor(act.getColor()));

        // Only running acts show the chronometer. INVISIBLE hides it but keeps its space, so rows
        // stay aligned.
        if(act.getStarted() > 0) {
            row.setViewVisibility(R.id.widget_item_chronometer, View.VISIBLE);
            // Chronometer base is in elapsed-realtime, so shift the wall-clock start time
            row.setChronometer(R.id.widget_item_chronometer,
                    act.getStarted() - (System.currentTimeMillis() - SystemClock.elapsedRealtime()), null,true);
        }
        else {
            row.setViewVisibility(R.id.widget_item_chronometer, View.INVISIBLE);
        }

        Intent fillInIntent = new Intent();
        // This id is merged into the provider's pending-intent template and comes back to its
        // findAct.
        fillInIntent.putExtra(MyAppWidgetProvider.EXTRA_ACT_ITEM, act.getId());
        row.setOnClickFillInIntent(R.id.widget_item_container, fillInIntent);

        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // The row position itself serves as the item id.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        getActs();
    }

    @Override
    public void onDestroy() {
        acts.clear();
        mDatabase = null;
    }

    private void getActs() {
        acts = mDatabase.getActs();
    }
}
