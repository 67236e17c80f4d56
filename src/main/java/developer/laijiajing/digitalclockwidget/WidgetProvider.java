/*
 * Draws the home-screen clock widgets from stored settings and drops a widget's stored settings
 * when it is removed. On each update it first makes sure every id passed in has a stored Clock. It
 * then redraws every stored clock, not only the ids passed in. For each clock, the design number
 * picks a layout, a tap opens WidgetConfig with the widget id, and the time and date views get
 * their format patterns and text sizes. ClockControl, reached through the application context,
 * holds the Clock rows that onUpdate reads and onDeleted removes.
 */
package developer.laijiajing.digitalclockwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.List;

public class WidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // A newly placed widget gets its row with the default settings here.
        for(int i = 0, length = appWidgetIds.length; i < length; ++i)
            ClockControl.get(context.getApplicationContext()).getClock(appWidgetIds[i]);
        // The list is fetched after the loop above, so clocks just added for new ids are drawn in
        // this same pass.
        List<Clock> clocks = ClockControl.get(context.getApplicationContext()).getClocks();

        for(int i = 0; i < clocks.size(); ++i) {
            Clock clock = clocks.get(i);
            int layout = 0, widgetId = clock.getWidgetId();
            String timeFormat = clock.getTimeFormat(), dateFormat = clock.getDateFormat();
            int timeTextSize = clock.getTimeTextSize(), dateTextSize = clock.getDateTextSize();

            // Designs 1 to 36 map in order to six groups of six layouts, so design 14 is the
            // second fabric layout; any other value leaves layout at 0.
            switch(clock.getDesign()) {
                case 1: layout = R.layout.alpha1; break;
                case 2: layout = R.layout.alpha2; break;
                case 3: layout = R.layout.alpha3; break;
                case 4: layout = R.layout.alpha4; break;
                case 5: layout = R.layout.alpha5; break;
                case 6: layout = R.layout.alpha6; break;
                case 7: layout = R.layout.beta1; break;
                case 8: layout = R.layout.beta2; break;
                case 9: layout = R.layout.beta3; break;
                case 10: layout = R.layout.beta4; break;
                case 11: layout = R.layout.beta5; break;
                case 12: layout = R.layout.beta6; break;
                case 13: layout = R.layout.fabric1; break;
                case 14: layout = R.layout.fabric2; break;
                case 15: layout = R.layout.fabric3; break;
                case 16: layout = R.layout.fabric4; break;
                case 17: layout = R.layout.fabric5; break;
                case 18: layout = R.layout.fabric6; break;
                case 19: layout = R.layout.crystal1; break;
                case 20: layout = R.layout.crystal2; break;
                case 21: layout = R.layout.crystal3; break;
                case 22: layout = R.layout.crystal4; break;
                case 23: layout = R.layout.crystal5; break;
                case 24: layout = R.layout.crystal6; break;
                case 25: layout = R.layout.neon1; break;
                case 26: layout = R.layout.neon2; break;
                case 27: layout = R.layout.neon3; break;
                case 28: layout = R.layout.neon4; break;
                case 29: layout = R.layout.neon5; break;
                case 30: layout = R.layout.neon6; break;
                case 31: layout = R.layout.potion1; break;
                case 32: layout = R.layout.potion2; break;
                case 33: layout = R.layout.potion3; break;
                case 34: layout = R.layout.potion4; break;
                case 35: layout = R.layout.potion5; break;
                case 36: layout = R.layout.potion6; break;
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);

            Intent intent = new Intent(context.getApplicationContext(), WidgetConfig.class);
            intent.putExtra("widgetid", widgetId);
            // Using the widget id as the request code keeps each widget's PendingIntent distinct;
            // intents that differ only in extras would otherwise match one existing PendingIntent,
            // and every widget would open the same id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), widgetId, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.clock, pendingIntent);

            // The 12-hour and 24-hour patterns get the same string, so the shown format does not
            // depend on the device's 24-hour setting.
            remoteViews.setCharSequence(R.id.time, "setFormat12Hour", timeFormat);
            remoteViews.setCharSequence(R.id.time, "setFormat24Hour", timeFormat);
            // Sizes are taken as dp, so a stored 40 shows as 40 density-independent pixels on any
            // screen.
            remoteViews.setTextViewTextSize(R.id.time, TypedValue.COMPLEX_UNIT_DIP, timeTextSize);
            remoteViews.setCharSequence(R.id.date, "setFormat12Hour", dateFormat);
            remoteViews.setCharSequence(R.id.date, "setFormat24Hour", dateFormat);
            remoteViews.setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_DIP, dateTextSize);

            manager.updateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removing the rows stops onUpdate, which walks every stored clock, from redrawing widgets
        // that no longer exist.
        for(int i = 0, length = appWidgetIds.length; i < length; ++i)
            ClockControl.get(context.getApplicationContext()).deleteClock(appWidgetIds[i]);
    }
}
