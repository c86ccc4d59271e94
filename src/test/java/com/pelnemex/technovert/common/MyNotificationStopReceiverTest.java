/*
 * Exercises the stop action of the running-act notification under Robolectric. The first test
 * places a widget, starts an act from the main activity and clicks the stop button in the inflated
 * notification layout. It then checks that the act is stopped, its run is counted and recorded,
 * the notification is removed and a list-update broadcast goes to the widget provider. The second
 * test sends stop broadcasts naming an unknown id or no act at all, and checks that nothing
 * changes.
 */
package com.pelnemex.technovert.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;
import com.pelnemex.technovert.data.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationStopReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void stopButtonStopsActCancelsNotificationAndRefreshesWidget() {
        MyAppWidgetProviderTest.addAct(app, "read", "#303F9F", 0);
        // A placed widget gives the provider something to refresh when the stop is reported.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget);
        MyAppWidgetProviderTest.startFirstActInApp();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);

        // The notification's RemoteViews are inflated into real views so the stop button's pending
        // intent can be fired by a click; idling then delivers the broadcast.
        notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.notification_stop_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Act act = new DBHelper(app).getActs().get(0);
        assertEquals(0, act.getStarted());
        // Stopping counts one run and stores exactly one record, tied to this act's id.
        assertEquals(1, act.getFrequency());
        List<Record> records = new DBHelper(app).getRecords(0, Long.MAX_VALUE);
        assertEquals(1, records.size());
        assertEquals(act.getId(), records.get(0).getActNo());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent notice = sent.get(sent.size() - 1);
        assertEquals(MyAppWidgetProvider.ACTION_ACT_LIST_UPDATED, notice.getAction());
        assertTrue(shadowOf(app).getReceiversForIntent(notice).get(0) instanceof MyAppWidgetProvider);
    }

    @Test
    public void stopForMissingOrDeletedActChangesNothing() {
        MyAppWidgetProviderTest.addAct(app, "read", "#303F9F", System.currentTimeMillis() - 60000);
        Act act = new DBHelper(app).getActs().get(0);
        // The notification is posted directly rather than through the app, so the only broadcasts
        // are the two sent below.
        new MyNotification(app).start(act);

        // The receiver reads the act id from the "act" extra. id + 1 names no act, and the second
        // intent carries no extra.
        Intent deleted = new Intent(app, MyNotificationStopReceiver.class).putExtra("act", act.getId() + 1);
        app.sendBroadcast(deleted);
        app.sendBroadcast(new Intent(app, MyNotificationStopReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        // The start time, the records and the notification all stay unchanged. A broadcast count
        // of 2 shows that no widget notice followed.
        assertEquals(act.getStarted(), new DBHelper(app).getActs().get(0).getStarted());
        assertEquals(0, new DBHelper(app).getRecords(0, Long.MAX_VALUE).size());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }
}
