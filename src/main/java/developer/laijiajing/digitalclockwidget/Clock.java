/*
 * Plain holder of one widget's settings. ClockControl and its cursor wrapper fill it, and
 * ClockControl writes it back to the row with the same widget id.
 */
package developer.laijiajing.digitalclockwidget;

/**
 * The settings of one placed widget, as stored in one row of the clocks table.
 */
public class Clock {
    /**
     * Fields stay 0 and null until set. ClockControl gives a new row sizes 60 and 20 and design 1,
     * and widgetId is the key that every query matches on.
     */
    private int widgetId, timeTextSize, dateTextSize, design;
    private String timeFormat, dateFormat;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getTimeTextSize() {
        return timeTextSize;
    }

    public void setTimeTextSize(int timeTextSize) {
        this.timeTextSize = timeTextSize;
    }

    public int getDateTextSize() {
        return dateTextSize;
    }

    public void setDateTextSize(int dateTextSize) {
        this.dateTextSize = dateTextSize;
    }

    public int getDesign() {
        return design;
    }

    public void setDesign(int design) {
        this.design = design;
    }
}
