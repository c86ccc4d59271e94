/*
 * Shows and removes the notification of a running act, using the act id as the notification id so
 * that start and cancel pair up for each act. The custom layout shows the capitalised name, the
 * tinted icon, a chronometer counting from the act's start, and a stop button. That button
 * broadcasts to MyNotificationStopReceiver with the act id under the "act" extra. Tapping the
 * notification itself opens MainActivity.
 */
package com.pelnemex.technovert.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.activity.MainActivity;
import com.pelnemex.technovert.data.Act;

public class MyNotification {

    private Context mContext;
    private NotificationManager mNotificationManager;

    public MyNotification(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void start(Act act) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification);
        remoteViews.setTextViewText(R.id.notification_act_name,
                act.getName().substring(0, 1).toUpperCase() + act.getName().substring(1));
        remoteViews.setImageViewResource(R.id.notification_act_icon,
                mContext.getResources().getIdentifier(act.getIcon(), "drawable", mContext.getPackageName()));
        // The act's colour string is parsed with Color.parseColor, for example "#FF0000", and used
        // to tint the icon.
        remoteViews.setInt(R.id.notification_act_icon, "setColorFilter", Color.parseColor(act.getColor()));
        // Chronometer base is in elapsed-realtime, so shift the wall-clock start time
        remoteViews.setChronometer(R.id.notification_chronometer,
                act.getStarted() - (System.currentTimeMillis() - SystemClock.elapsedRealtime()), null, true);
        remoteViews.setImageViewResource(R.id.notification_stop_button, R.drawable.tt_ic_stop_red_pre_lollipop);

        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingNotificationIntent =
                PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent = new Intent(mContext, MyNotificationStopReceiver.class);
        stopIntent.setAction("com.pelnemex.tackschedule.ACTION_STOP_ACT_NOTIFICATION");
        stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra key "act" has to match the key that MyNotificationStopReceiver.findAct reads.
        stopIntent.putExtra("act", act.getId());
        PendingIntent stopIntentPending =
                PendingIntent.getBroadcast(mContext, (int) (System.currentTimeMillis() & 0xfffffff), stopIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.notification_stop_button, stopIntentPending);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
        notificationBuilder
                .setSmallIcon(R.drawable.tt_ic_update_small_icon_pre_lollipop)
                .setContentIntent(pendingNotificationIntent)
                .setContent(remoteViews)
                .setAutoCancel(true);

        // Because the act id is the notification id, starting an act again replaces its
        // notification, and cancel(item) removes exactly that act's notification.
        mNotificationManager.notify(act.getId(), notificationBuilder.build());
    }

    public void cancel(Act item) {
        mNotificationManager.cancel(item.getId());
    }
}
