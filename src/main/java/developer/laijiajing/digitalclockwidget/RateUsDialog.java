/*
 * Shows a dialog with two buttons. rate records user_rated in the rate_us_dialog preferences and
 * then views this package's market page, while later only closes the dialog.
 */
package developer.laijiajing.digitalclockwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Asks for a rating; rating opens the app's store page and stops WidgetConfig asking again.
 */
public class RateUsDialog extends Dialog {

    public RateUsDialog(final Context context) {
        super(context);
        setContentView(R.layout.rate_us_dialog);

        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = context.getSharedPreferences("rate_us_dialog", Context.MODE_PRIVATE).edit();
                editor.putBoolean("user_rated", true);
                // commit writes synchronously, so the flag is stored before the store page starts
                // and before any later opening reads it.
                editor.commit();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                dismiss();
            }
        });

        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves user_rated unset, so WidgetConfigTest expects the question again on the
                // fifteenth opening.
                dismiss();
            }
        });
    }
}
