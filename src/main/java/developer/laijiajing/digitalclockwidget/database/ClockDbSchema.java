/*
 * Holds the table and column names that ClockBaseHelper uses to create the table and
 * ClockCursorWrapper uses to read rows, so both stay in step.
 */
package developer.laijiajing.digitalclockwidget.database;

public class ClockDbSchema {
    public static final class ClockTable {
        public static final String NAME = "clocks";

        public static final class Cols {
            public static final String WIDGETID = "WidgetId";
            public static final String TIMEFORMAT = "TimeFormat";
            public static final String DATEFORMAT = "DateFormat";
            public static final String TIMETEXTSIZE = "TimeTextSize";
            public static final String DATETEXTSIZE = "DateTextSize";
            public static final String DESIGN = "Design";
        }
    }
}
