/*
 * Checks how WidgetProvider handles update and delete broadcasts. Each placed widget gets one row
 * with design 1, the alpha look, the stored formats and a tap that opens WidgetConfig for its id.
 * Deleting a widget removes only that widget's row.
 */
package developer.laijiajing.digitalclockwidget;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextClock;

import org.junit.Test;

import java.util.List;

public class WidgetProviderTest extends Launcher {

    @Test
    public void placedWidgetsGetTheirOwnRowDrawingAndTap() {
        int first = place(), second = place();
        // A later update of both adds no second row for either.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{first, second}));

        assertEquals(2, ClockControl.get(app).getClocks().size());
        for(int widgetId : new int[]{first, second}) {
            assertEquals(1, stored(widgetId).getDesign());
            assertDesign(R.color.alpha, R.color.ink1, widget(widgetId));
            assertDrawn(widgetId);
            Intent tap = tap(widgetId);
            assertEquals(WidgetConfig.class.getName(), tap.getComponent().getClassName());
            assertEquals(widgetId, tap.getIntExtra("widgetid", -1));
        }
    }

    @Test
    public void removedWidgetLosesItsRowAndIsNoLongerRedrawn() {
        int kept = place(), removed = place();
        // Only removed is named, so kept's row must survive.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));

        // getClocks reads rows without creating any, unlike stored, so checking the count does not
        // change it.
        List<Clock> clocks = ClockControl.get(app).getClocks();
        assertEquals(1, clocks.size());
        assertEquals(kept, clocks.get(0).getWidgetId());

        TextClock keptTime = widget(kept).findViewById(R.id.time), removedTime = widget(removed).findViewById(R.id.time);
        // Setting both views to the marker pattern mm shows which views a later update replaces:
        // kept is redrawn with its stored format, while removed keeps mm.
        keptTime.setFormat24Hour("mm");
        removedTime.setFormat24Hour("mm");
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{kept}));
        assertDrawn(kept);
        assertEquals("mm", ((TextClock) widget(removed).findViewById(R.id.time)).getFormat24Hour().toString());
    }
}
