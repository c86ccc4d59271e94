/*
 * Handles the stop button on an act's notification. It finds the act from the "act" extra, stops
 * its tracker and cancels the notification with the act's id. It then sends
 * ACTION_ACT_LIST_UPDATED as an open broadcast and, when widgets are placed, once more directly to
 * MyAppWidgetProvider so the widget list reloads.
 */
package com.pelnemex.technovert.common;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;

public class MyNotificationStopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Act act = findAct(context, intent);
        // A missing extra or an id that is no longer stored ends the handling with nothing
        // changed.
        if (act == null) {
            return;
        }
        Tracker tracker = new Tracker(context, act);
        tracker.stop();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(act.getId());

        Intent listUpdatedIntent = new Intent();
        listUpdatedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        listUpdatedIntent.setAction(MyAppWidgetProvider.ACTION_ACT_LIST_UPDATED);
        context.sendBroadcast(listUpdatedIntent);

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, MyAppWidgetProvider.class);
        int[] appWidgetIds = mgr.getAppWidgetIds(cn);
        // The direct broadcast is sent only when at least one widget instance exists.
        if (appWidgetIds.length != 0) {
            Intent widgetIntent = new Intent(context, MyAppWidgetProvider.class);
            widgetIntent.setAction(MyAppWidgetProvider.ACTION_ACT_LIST_UPDATED);
            widgetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(widgetIntent);
        }
    }

    /**
     * Same lookup as in MyAppWidgetProvider, but it reads the "act" key that MyNotification sets.
     */
    private Act findAct(Context context, Intent intent) {
        if (!intent.hasExtra("act")) {
            return null;
        }
        int actId = intent.getIntExtra("act", 0);
        for (Act item : new DBHelper(context).getActs()) {
            if (item.getId() == actId) {
                return item;
            }
        }
        return null;
    }
}
