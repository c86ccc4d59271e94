/*
 * Runs the home-screen widget that lists acts and lets a tap start or stop one. updateAppWidget
 * binds the list to MyAppWidgetService, makes the header icon open MainActivity, and sets a
 * broadcast template, so a tapped row comes back to onReceive as ACTION_ACT_CLICKED carrying the
 * act id that MyRemoteViewsFactory filled in. onReceive toggles that act: if getStarted() is above
 * zero it stops the act, otherwise it starts it, honouring the notification and only-one-act
 * preferences keyed in MainPresenter. Both paths then ask every widget instance to reload its list
 * and broadcast ACTION_ACT_LIST_UPDATED.
 */
package com.pelnemex.technovert.common;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.activity.MainActivity;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;

import java.util.List;

public class MyAppWidgetProvider extends AppWidgetProvider {

    /**
     * Int extra carrying an act id. Each row's fill-in intent sets it, and findAct reads it back.
     */
    public static final String EXTRA_ACT_ITEM = "EXTRA_ACT_ITEM";
    public static final String ACTION_ACT_CLICKED = "ACTION_ACT_CLICKED";
    /**
     * Action sent after an act starts or stops; onReceive answers it by telling every widget
     * instance that its list data changed.
     */
    public static final String ACTION_ACT_LIST_UPDATED = "ACTION_ACT_LIST_UPDATED";

    public MyAppWidgetProvider() {
        super();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        updateAppWidget(context, appWidgetManager, appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * A single RemoteViews is built, the loop sets it up for each id, and one updateAppWidget call
     * then applies it to all ids in the array.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.my_app_widget);
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Connects listview of widget with the RemoteViewsService class which provides the data for the listview
            Intent intent = new Intent(context, MyAppWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            views.setRemoteAdapter(R.id.widget_list_view, intent);

            // The empty view is displayed when the collection has no items.
            views.setEmptyView(R.id.widget_list_view, R.id.empty);

            Intent openAppIntent = new Intent(context, MainActivity.class);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every widget
            // instance and refreshes its extras rather than creating a new one.
            PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.appwidget_icon, openAppPendingIntent);

            // Set a PendingIntent to be used as a template for pending intents
            // filled in by the on click listeners of the individual items in the collection view.
            Intent intentTemplate = new Intent(context, MyAppWidgetProvider.class);
            intentTemplate.setAction(ACTION_ACT_CLICKED);
            // The template is a broadcast to this provider, and each row's fill-in intent merges
            // its EXTRA_ACT_ITEM into it on click.
            PendingIntent actPendingIntent = PendingIntent.getBroadcast(context, 0,
                    intentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.widget_list_view, actPendingIntent);
        }
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, MyAppWidgetProvider.class);
        // Gets the ids of every placed instance of this widget, so each branch below acts on all
        // of them together.
        int[] appWidgetIds = mgr.getAppWidgetIds(cn);

        switch (intent.getAction()) {
            case ACTION_ACT_LIST_UPDATED:
                mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list_view);
                break;
            case ACTION_ACT_CLICKED:
                final Act act = findAct(context, intent);
                // A positive started value marks a running act, so the tap stops it; otherwise it
                // starts it. When the act is not found, neither branch runs, but the list is still
                // scrolled.
                if (act != null) if (act.getStarted() > 0) {
                    onStopAct(context, act);
                } else {
                    onStartAct(context, act);
                }
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.my_app_widget);
                // Adds one action to the widget's views: it scrolls the list back to the first row.
                view.setScrollPosition(R.id.widget_list_view, 0);
                // A partial update merges in only the scroll action and leaves the rest of the
                // widget's views in place.
                mgr.partiallyUpdateAppWidget(appWidgetIds, view);
                break;
            // Nothing is done here, because super.onReceive below sends this action on to
            // onUpdate.
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                break;
            // An options change and a vendor-specific resize broadcast both rebuild the full
            // widget views.
            case AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED:
            case "com.sec.android.widgetapp.APPWIDGET_RESIZE":
                updateAppWidget(context, mgr, appWidgetIds);
                break;
        }
        // AppWidgetProvider's own onReceive sends the standard widget actions on to onUpdate,
        // onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    /**
     * Returns null when the extra is absent or no stored act has that id; otherwise it scans the
     * list from DBHelper.getActs for the first id match.
     */
    private Act findAct(Context context, Intent intent) {
        if (!intent.hasExtra(EXTRA_ACT_ITEM)) {
            return null;
        }
        int actId = intent.getIntExtra(EXTRA_ACT_ITEM, 0);
        for (Act item : new DBHelper(context).getActs()) {
            if (item.getId() == actId) {
                return item;
            }
        }
        return null;
    }

    private void onStartAct(Context context, Act act) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults apply when a preference was never saved: notifications on, and several acts
        // allowed to run at once.
        Boolean isNotificationEnabled = preferences.getBoolean(MainPresenter.PREF_NOTIFICATION, true);
        Boolean isOnlyOneStarted = preferences.getBoolean(MainPresenter.PREF_ONLY_ONE_ACTIVITY, false);

        if (isOnlyOneStarted) {
            // In only-one mode, every other running act is stopped before this one starts, so at
            // most one tracker runs after the start.
            stopPreviousAct(act, context, isNotificationEnabled);
        }

        // The tracker starts after the other acts are stopped, so the act that ends up running is
        // this one.
        new Tracker(context, act).start();

        if (isNotificationEnabled) {
            new MyNotification(context).start(act);
        }

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, MyAppWidgetProvider.class);
        int[] appWidgetIds = mgr.getAppWidgetIds(cn);
        // Reloads the widget rows at once, so the tapped row shows its chronometer.
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list_view);

        Intent intent = new Intent();
        intent.setAction(ACTION_ACT_LIST_UPDATED);
        // Also broadcasts the list-updated action to any receiver that listens for it.
        context.sendBroadcast(intent);
    }

    private void stopPreviousAct(Act activity, Context context, boolean isNotificationEnabled) {
        DBHelper db = new DBHelper(context);
        List<Act> acts = db.getActs();
        for (Act item : acts) {
            // Stops each act that is running, except the exact Act object that was passed in, and
            // cancels its notification when notifications are on.
            if (activity != item && item.getStarted() > 0) {

                new Tracker(context, item).stop();

                if (isNotificationEnabled) {
                    new MyNotification(context).cancel(item);
                }
            }
        }
    }

    /**
     * Reverses onStartAct: stops the tracker, cancels the notification if notifications are
     * enabled, then refreshes the widgets and broadcasts the list update.
     */
    private void onStopAct(Context context, Act act) {
        Tracker tracker = new Tracker(context, act);
        tracker.stop();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean isNotificationEnabled = preferences.getBoolean(MainPresenter.PREF_NOTIFICATION, true);
        if (isNotificationEnabled) {
            new MyNotification(context).cancel(act);
        }

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, MyAppWidgetProvider.class);
        int[] appWidgetIds = mgr.getAppWidgetIds(cn);
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list_view);

        Intent intent = new Intent();
        intent.setAction(ACTION_ACT_LIST_UPDATED);
        context.sendBroadcast(intent);
    }
}
