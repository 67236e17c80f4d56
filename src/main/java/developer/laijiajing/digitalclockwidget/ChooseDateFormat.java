/*
 * Builds a dialog that lists every pattern of the date_formats array, each rendered with the
 * moment the dialog was built. It passes the tapped pattern to the registered listener and then
 * closes.
 */
package developer.laijiajing.digitalclockwidget;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Lists the date patterns, each shown as today's date, and hands the one tapped to the listener.
 */
public class ChooseDateFormat extends Dialog {
    private OnDialogResult onDialogResult;

    public interface OnDialogResult {
        void DialogResult(String result);
    }

    public ChooseDateFormat(Context context) {
        super(context);
        setContentView(R.layout.choose_date_format);
        LinearLayout formats = (LinearLayout) findViewById(R.id.formats);
        Date today = new Date();

        // Items follow the array's order, so child i of formats shows pattern i; WidgetConfigTest
        // relies on that index.
        for(final String format : context.getResources().getStringArray(R.array.date_formats)) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.date_format_item, formats, false);
            item.setText(DateFormat.format(format, today));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the pattern itself, not the rendered date. setOnDialogResultListener
                    // must have been called before any tap, because onDialogResult is used as is.
                    onDialogResult.DialogResult(format);
                    dismiss();
                }
            });
            formats.addView(item);
        }
    }

    public void setOnDialogResultListener(OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }
}
