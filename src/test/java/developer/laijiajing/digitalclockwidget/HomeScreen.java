/*
 * Runs one end-to-end pass. It creates a widget in the shadow widget manager, sends WidgetProvider
 * an update and renders the result to widget.png. It then clicks the clock, builds whatever
 * activity that click started and renders its window to settings.png. It asserts nothing; it
 * prints both picture paths for a person to inspect.
 */
package developer.laijiajing.digitalclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The launcher's part, played on Robolectric: places a clock, shows it, taps it and shows the
 * screen that opens. Run it with: mvn -B test -Dtest=HomeScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {

    @Test
    public void placeAndTapClock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(app, WidgetProvider.class);
        // The widget starts in the initial layout that res/xml/widget_info.xml names.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.alpha1);

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        // Broadcasts are delivered on the main looper, so it is idled before the view is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        File widgetPicture = save(widget, 600, 300, "widget.png");

        widget.findViewById(R.id.clock).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // The class is looked up from the intent rather than named, so the test follows whatever
        // activity the tap starts; tap is null if the click started nothing.
        Activity settings = Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File settingsPicture = save(settings.getWindow().getDecorView(), 720, 1280, "settings.png");

        System.out.println("widget id " + widgetId + ": " + widgetPicture + ", " + settingsPicture);
    }

    private static File save(View view, int width, int height, String name) throws Exception {
        // Exact measure specs and a layout at the origin give the view the picture's size before
        // it is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Real pixels reach the bitmap because the class runs in native graphics mode.
        view.draw(new Canvas(bitmap));
        // target is resolved against the working directory and must already exist; PNG ignores the
        // quality of 100.
        File file = new File("target", name);
        try(FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
