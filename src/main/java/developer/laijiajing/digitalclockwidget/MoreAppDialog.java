/*
 * Shows a dialog with two buttons. open_store views the more_apps_address string as a link and
 * then closes the dialog, and close only closes it.
 */
package developer.laijiajing.digitalclockwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Offers the publisher's other apps in the app store.
 */
public class MoreAppDialog extends Dialog {

    public MoreAppDialog(final Context context) {
        super(context);
        setContentView(R.layout.more_app_dialog);

        findViewById(R.id.open_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only after startActivity returns; if that call throws,
                // the dialog stays open.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.more_apps_address))));
                dismiss();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
