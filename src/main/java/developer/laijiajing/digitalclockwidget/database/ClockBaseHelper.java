/*
 * Opens the app's SQLite database and creates the one table that holds a row of clock settings per
 * widget, with column names taken from ClockDbSchema.
 */
package developer.laijiajing.digitalclockwidget.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClockBaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "developerlaijiajingdigitalclockwidget.db";

    public ClockBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only _id has a type; the other columns are declared without one, so SQLite stores values
        // as they are given. This runs only when the database file does not yet exist.
        db.execSQL("create table " + ClockDbSchema.ClockTable.NAME + "( " +
                "_id integer primary key autoincrement, " + ClockDbSchema.ClockTable.Cols.WIDGETID + ", " +
                ClockDbSchema.ClockTable.Cols.TIMEFORMAT + ", " + ClockDbSchema.ClockTable.Cols.DATEFORMAT + ", " +
                ClockDbSchema.ClockTable.Cols.TIMETEXTSIZE + ", " + ClockDbSchema.ClockTable.Cols.DATETEXTSIZE + ", " +
                ClockDbSchema.ClockTable.Cols.DESIGN + " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
