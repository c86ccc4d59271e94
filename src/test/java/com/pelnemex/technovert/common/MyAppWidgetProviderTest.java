/*
 * Drives the home-screen widget through Robolectric's app-widget shadow: acts are written straight
 * to the database, a widget is placed, and its list, empty view and icon are inspected. Row taps
 * are simulated either by broadcasting ACTION_ACT_CLICKED to the provider or by firing the list's
 * pending-intent template. After each tap the main looper is idled so queued work runs before the
 * database and notifications are checked. One test starts an act from the main activity and
 * confirms the resulting list-update broadcast reaches the provider and the list factory reloads.
 * The static helpers are shared with MyNotificationStopReceiverTest.
 */
package com.pelnemex.technovert.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnemex.technovert.R;
import com.pelnemex.technovert.activity.MainActivity;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAppWidgetProviderTest {
    private Application app;
    /**
     * Shadow of the application's widget manager, used to place widgets and to read back their
     * inflated views by widget id.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Applies each update to a fresh host view, so the list gets its remote adapter.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /**
     * Inserts an act with a fixed icon. A started value of 0 leaves it stopped, while a past
     * millisecond time makes it count as running, which the chronometer checks rely on.
     */
    static void addAct(Context context, String name, String color, long started) {
        Act act = new Act();
        act.setName(name);
        act.setColor(color);
        act.setIcon("ic_work_black_24dp");
        act.setStarted(started);
        new DBHelper(context).addAct(act);
    }

    /** Opens the app and taps the start button of the first act in the tracker. */
    static void startFirstActInApp() {
        RecyclerView tracker = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.tracker_list_view);
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(0)
        // would return null. The 1000 by 1000 box leaves room for at least the first row.
        tracker.measure(0, 0);
        tracker.layout(0, 0, 1000, 1000);
        tracker.getChildAt(0).findViewById(R.id.start_act_tracker_button).performClick();
        // Idling runs the work the click posted to the main thread, so the database, notification
        // and broadcasts are in place when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call places a new widget, so its list is built from the acts in the database at that
     * moment.
     */
    private ListView placeWidget() {
        return list(widgets.createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget));
    }

    private ListView list(int widgetId) {
        return widgets.getViewFor(widgetId).findViewById(R.id.widget_list_view);
    }

    /**
     * Reads the acts from the database on every call so assertions see stored values, not an
     * earlier copy. Returns null when no act has the name.
     */
    private Act act(String name) {
        for (Act act : new DBHelper(app).getActs()) if (act.getName().equals(name)) return act;
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends the click action straight to the provider with the act id as an extra, then idles the
     * looper so the receiver has finished before the caller asserts.
     */
    private void tap(int actId) {
        app.sendBroadcast(new Intent(app, MyAppWidgetProvider.class)
                .setAction(MyAppWidgetProvider.ACTION_ACT_CLICKED)
                .putExtra(MyAppWidgetProvider.EXTRA_ACT_ITEM, actId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placedWidgetShowsActRowsOrEmptyTextAndIconOpensApp() {
        // With no acts the adapter is empty, the list is hidden and the empty view is shown.
        ListView empty = placeWidget();
        assertEquals(0, empty.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, ((View) empty.getParent()).findViewById(R.id.empty).getVisibility());

        addAct(app, "read", "#303F9F", 0);
        addAct(app, "run", "#D32F2F", System.currentTimeMillis() - 60000);
        // A second widget is placed so that its list is built from the two new acts.
        ListView list = placeWidget();
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is expected to be "run", the running act, even though it was added second. Its row
        // carries the act's name, its parsed colour and its icon resource.
        View running = list.getAdapter().getView(0, null, list);
        TextView name = running.findViewById(R.id.widget_item_act_name);
        assertEquals("run", name.getText().toString());
        assertEquals(Color.parseColor("#D32F2F"), name.getCurrentTextColor());
        ImageView icon = running.findViewById(R.id.widget_item_icon_image);
        assertEquals(R.drawable.ic_work_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Only the running row shows its chronometer; the stopped row keeps it INVISIBLE.
        assertEquals(View.VISIBLE, running.findViewById(R.id.widget_item_chronometer).getVisibility());
        View stopped = list.getAdapter().getView(1, null, list);
        assertEquals("read", ((TextView) stopped.findViewById(R.id.widget_item_act_name)).getText().toString());
        assertEquals(View.INVISIBLE, stopped.findViewById(R.id.widget_item_chronometer).getVisibility());

        ((View) list.getParent().getParent()).findViewById(R.id.appwidget_icon).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnRowStartsTheActWithItsNotification() throws Exception {
        addAct(app, "read", "#303F9F", 0);
        // The widget id is kept so the same widget can be rebuilt later in the test.
        int widgetId = widgets.createWidget(MyAppWidgetProvider.class, R.layout.my_app_widget);
        ListView list = list(widgetId);
        // The host merges the tapped row's fill-in intent into the list's template.
        ((PendingIntent) list.getTag()).send(app, 0,
                new Intent().putExtra(MyAppWidgetProvider.EXTRA_ACT_ITEM, act("read").getId()));
        shadowOf(Looper.getMainLooper()).idle();

        // A positive start time means the act is running, and starting it posts exactly one
        // notification.
        assertTrue(act("read").getStarted() > 0);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // Rebuilt from its stored views (as after a rotation), the widget still lists the act.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        list = list(widgetId);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.widget_item_chronometer).getVisibility());
    }

    @Test
    public void toggleStopsRunningActAndWithOnlyOneActStopsTheOthers() {
        // With this preference on, starting one act must stop any other running act. commit writes
        // the value synchronously, before the provider reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_only_one_activity", true).commit();
        addAct(app, "read", "#303F9F", System.currentTimeMillis() - 60000);
        addAct(app, "run", "#D32F2F", 0);
        placeWidget();

        // The first tap starts "run" and stops "read", which stores read's record and counts its
        // run once.
        tap(act("run").getId());
        assertTrue(act("run").getStarted() > 0);
        assertEquals(0, act("read").getStarted());
        assertEquals(1, act("read").getFrequency());

        // A second tap on the running act stops it. This adds its own record, for two in total,
        // and clears the notification.
        tap(act("run").getId());
        assertEquals(0, act("run").getStarted());
        assertEquals(2, new DBHelper(app).getRecords(0, Long.MAX_VALUE).size());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void tapOnUnknownActChangesNothing() {
        addAct(app, "read", "#303F9F", 0);
        placeWidget();
        // An id one past the only act matches nothing, and the next broadcast has no act extra at
        // all. Neither may start an act or store a record.
        tap(act("read").getId() + 1);
        app.sendBroadcast(new Intent(app, MyAppWidgetProvider.class)
                .setAction(MyAppWidgetProvider.ACTION_ACT_CLICKED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, act("read").getStarted());
        assertEquals(0, new DBHelper(app).getRecords(0, Long.MAX_VALUE).size());
    }

    @Test
    public void startInAppTellsWidgetAndItsListReloads() {
        addAct(app, "read", "#303F9F", 0);
        placeWidget();
        // The factory as the widget host holds it; the host calls onDataSetChanged on notice.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(MyAppWidgetService.class)
                .onGetViewFactory(new Intent(app, MyAppWidgetService.class));
        factory.onCreate();
        startFirstActInApp();

        // The last broadcast sent after the in-app start must be the list-update notice, and it
        // must be routed to the provider.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent notice = sent.get(sent.size() - 1);
        assertEquals(MyAppWidgetProvider.ACTION_ACT_LIST_UPDATED, notice.getAction());
        assertTrue(shadowOf(app).getReceiversForIntent(notice).get(0) instanceof MyAppWidgetProvider);
        // Doing what the host would do on the notice, the test reloads the factory and inflates
        // row 0 into a real view. The act started in the app must now show its chronometer.
        factory.onDataSetChanged();
        View row = factory.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, row.findViewById(R.id.widget_item_chronometer).getVisibility());
    }
}
