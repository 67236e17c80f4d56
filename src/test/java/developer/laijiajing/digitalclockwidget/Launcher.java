/*
 * Base class for the Robolectric tests, acting as the home screen would. It creates widgets in the
 * shadow widget manager, sends WidgetProvider its broadcasts, clicks the drawn clock and opens the
 * settings activity from the resulting intent. Each test starts from a fresh ClockControl and ends
 * with no recorded purchases. The assert helpers compare what the widget shows with the row
 * ClockControl holds.
 */
package developer.laijiajing.digitalclockwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextClock;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * What the tests share: the launcher's moves (place, update, remove, tap) through Android.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Launcher {
    Application app;
    AppWidgetManager manager;

    @Before
    public void setUp() throws Exception {
        // ClockControl's single instance would keep the previous test's database.
        Field instance = ClockControl.class.getDeclaredField("clockControl");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // The recorded purchases live in a static list, so they are cleared here to keep one
        // test's purchase from unlocking the next test.
        BillingClient.setPurchases();
    }

    int place() {
        int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.alpha1);
        // The update goes through send, so WidgetProvider has handled it before place returns the
        // new id.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        return widgetId;
    }

    void send(Intent intent) {
        // Naming the component makes the broadcast explicit, so only WidgetProvider receives it;
        // idling the main looper delivers it before send returns.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, WidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    View widget(int widgetId) {
        return shadowOf(manager).getViewFor(widgetId);
    }

    Intent tap(int widgetId) {
        widget(widgetId).findViewById(R.id.clock).performClick();
        // Null when the click started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    ActivityController<WidgetConfig> open(int widgetId) {
        // The activity is built from the tap's intent, so it gets whatever extras the widget set,
        // such as widgetid. setup brings it to the resumed state.
        return Robolectric.buildActivity(WidgetConfig.class, tap(widgetId)).setup();
    }

    Clock stored(int widgetId) {
        // Goes through getClock, so asking about a widget without a row creates one with the
        // defaults.
        return ClockControl.get(app).getClock(widgetId);
    }

    void assertDesign(int background, int ink, View clock) {
        assertEquals(app.getColor(background), ((ColorDrawable) clock.getBackground()).getColor());
        assertEquals(app.getColor(ink), ((TextClock) clock.findViewById(R.id.time)).getCurrentTextColor());
        assertEquals(app.getColor(ink), ((TextClock) clock.findViewById(R.id.date)).getCurrentTextColor());
    }

    /** Checks that the widget shows the stored formats and sizes. */
    void assertDrawn(int widgetId) {
        Clock clock = stored(widgetId);
        float density = app.getResources().getDisplayMetrics().density;
        TextClock time = widget(widgetId).findViewById(R.id.time), date = widget(widgetId).findViewById(R.id.date);
        // Both the 12-hour and 24-hour patterns are checked, so the widget must set the same
        // pattern for each.
        assertEquals(clock.getTimeFormat(), time.getFormat12Hour().toString());
        assertEquals(clock.getTimeFormat(), time.getFormat24Hour().toString());
        // Stored sizes are density-independent: 60 at a density of 2 is expected as 120 pixels,
        // within 0.01.
        assertEquals(clock.getTimeTextSize() * density, time.getTextSize(), 0.01);
        assertEquals(clock.getDateFormat(), date.getFormat12Hour().toString());
        assertEquals(clock.getDateFormat(), date.getFormat24Hour().toString());
        assertEquals(clock.getDateTextSize() * density, date.getTextSize(), 0.01);
    }
}
