/*
 * Turns the current row of a clocks-table cursor into a Clock object.
 */
package developer.laijiajing.digitalclockwidget.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import developer.laijiajing.digitalclockwidget.Clock;

public class ClockCursorWrapper extends CursorWrapper {

    public ClockCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads whichever row the cursor is on, so the caller must move it to a valid row first; a
     * column name that is not in the result gives index -1.
     */
    public Clock getClock() {
        String widgetId = getString(getColumnIndex(ClockDbSchema.ClockTable.Cols.WIDGETID));
        String timeFormat = getString(getColumnIndex(ClockDbSchema.ClockTable.Cols.TIMEFORMAT));
        String dateFormat = getString(getColumnIndex(ClockDbSchema.ClockTable.Cols.DATEFORMAT));
        int timeTextSize = getInt(getColumnIndex(ClockDbSchema.ClockTable.Cols.TIMETEXTSIZE));
        int dateTextSize = getInt(getColumnIndex(ClockDbSchema.ClockTable.Cols.DATETEXTSIZE));
        int design = getInt(getColumnIndex(ClockDbSchema.ClockTable.Cols.DESIGN));

        Clock clock = new Clock();
        // The widget id is read as text and parsed, which throws NumberFormatException if the
        // stored value is null or not a whole number.
        clock.setWidgetId(Integer.parseInt(widgetId));
        clock.setTimeFormat(timeFormat);
        clock.setDateFormat(dateFormat);
        clock.setTimeTextSize(timeTextSize);
        clock.setDateTextSize(dateTextSize);
        clock.setDesign(design);
        return clock;
    }
}
