/*
 * Keeps one process-wide accessor over the clocks table and turns rows into Clock objects and
 * back. Reading a widget that has no row inserts a default row, so getClock also creates rows.
 * updateClock and deleteClock then match that row by widget id. getClocks reads every row through
 * the same cursor wrapper and closes the cursor even when reading fails.
 */
package developer.laijiajing.digitalclockwidget;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import developer.laijiajing.digitalclockwidget.database.ClockBaseHelper;
import developer.laijiajing.digitalclockwidget.database.ClockCursorWrapper;
import developer.laijiajing.digitalclockwidget.database.ClockDbSchema.ClockTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the stored clocks, one row per placed widget.
 */
public class ClockControl {
    /**
     * Created by the first get and reused after that; Launcher clears it by reflection so each
     * test starts with a fresh database.
     */
    private static ClockControl clockControl;
    private final Context context;
    private final SQLiteDatabase database;

    public static ClockControl get(Context context) {
        if(clockControl == null) {
            clockControl = new ClockControl(context);
        }
        return clockControl;
    }

    private ClockControl(Context context) {
        // Only the application context is held, so the lasting instance keeps no activity or
        // receiver of the first caller alive.
        this.context = context.getApplicationContext();
        database = new ClockBaseHelper(this.context).getWritableDatabase();
    }

    public List<Clock> getClocks() {
        List<Clock> clocks = new ArrayList<>();
        // A null selection with null arguments selects every row; an empty table gives an empty
        // list.
        ClockCursorWrapper cursor = queryClocks(null, null);
        try {
            while(cursor.moveToNext()) {
                clocks.add(cursor.getClock());
            }
        } finally {
            cursor.close();
        }
        return clocks;
    }

    /**
     * Returns the widget's clock; a widget without a row gets one with the default settings.
     */
    public Clock getClock(int widgetId) {
        ClockCursorWrapper cursor = queryClocks(ClockTable.Cols.WIDGETID + " = ?", new String[]{String.valueOf(widgetId)});
        try {
            // Only the first match is read; the finally block closes the cursor on this return
            // path too.
            if(cursor.moveToFirst()) {
                return cursor.getClock();
            }
        } finally {
            cursor.close();
        }

        Clock clock = new Clock();
        clock.setWidgetId(widgetId);
        clock.setTimeFormat("kk:mm");
        clock.setDateFormat(context.getResources().getStringArray(R.array.date_formats)[0]);
        clock.setTimeTextSize(60);
        clock.setDateTextSize(20);
        clock.setDesign(1);
        // After this insert a later getClock for the same widget reads the row instead of adding
        // one, so two calls still leave one row.
        database.insert(ClockTable.NAME, null, getContentValues(clock));
        return clock;
    }

    public void updateClock(Clock clock) {
        // Changes nothing when the widget has no row yet, so the clock should come from getClock
        // first.
        database.update(ClockTable.NAME, getContentValues(clock), ClockTable.Cols.WIDGETID + " = ?",
                new String[]{String.valueOf(clock.getWidgetId())});
    }

    public void deleteClock(int widgetId) {
        database.delete(ClockTable.NAME, ClockTable.Cols.WIDGETID + " = ?", new String[]{String.valueOf(widgetId)});
    }

    private ClockCursorWrapper queryClocks(String whereClause, String[] whereArgs) {
        return new ClockCursorWrapper(database.query(ClockTable.NAME, null, whereClause, whereArgs, null, null, null));
    }

    private static ContentValues getContentValues(Clock clock) {
        ContentValues values = new ContentValues();
        // Stored as text: the untyped column would not match the text where-arguments otherwise.
        values.put(ClockTable.Cols.WIDGETID, String.valueOf(clock.getWidgetId()));
        values.put(ClockTable.Cols.TIMEFORMAT, clock.getTimeFormat());
        values.put(ClockTable.Cols.DATEFORMAT, clock.getDateFormat());
        values.put(ClockTable.Cols.TIMETEXTSIZE, clock.getTimeTextSize());
        values.put(ClockTable.Cols.DATETEXTSIZE, clock.getDateTextSize());
        values.put(ClockTable.Cols.DESIGN, clock.getDesign());
        return values;
    }
}
