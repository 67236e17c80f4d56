/*
 * Opens the settings screen of a placed widget and checks its controls: tabs with their remembered
 * page and scroll, design taps, time-format toggles, size buttons and the date-format dialog. It
 * also checks the purchase panel, the rating prompt, the more-apps dialog and the locked and
 * unlocked states. Each change is checked on screen and in the row ClockControl stores, and most
 * tests also confirm that the widget was redrawn from that row. Preferences and the database
 * persist across openings within one test, and the page, rating and purchase tests depend on that.
 */
package developer.laijiajing.digitalclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WidgetConfigTest extends Launcher {
    /**
     * The eighteen designs hidden until purchase: the last three of every six, from clock4 to
     * clock6 and clock10 to clock12 up to clock34 to clock36.
     */
    private static final int[] PREMIUM = {R.id.clock4, R.id.clock5, R.id.clock6, R.id.clock10, R.id.clock11, R.id.clock12,
            R.id.clock16, R.id.clock17, R.id.clock18, R.id.clock22, R.id.clock23, R.id.clock24,
            R.id.clock28, R.id.clock29, R.id.clock30, R.id.clock34, R.id.clock35, R.id.clock36};

    /**
     * Clicks in the order given, so a pair such as time_bigger, date_smaller is one step of each.
     */
    private static void click(WidgetConfig config, int... ids) {
        for(int id : ids) {
            config.findViewById(id).performClick();
        }
    }

    private static void assertVisibility(int visibility, WidgetConfig config, int... ids) {
        for(int id : ids) {
            assertEquals(visibility, config.findViewById(id).getVisibility());
        }
    }

    @Test
    public void tabsSwitchPagesAndTheScreenReopensOnTheLastPageAndScroll() {
        int widgetId = place();
        ActivityController<WidgetConfig> controller = open(widgetId);
        WidgetConfig config = controller.get();
        assertVisibility(View.VISIBLE, config, R.id.scrollview1);
        click(config, R.id.page3);
        assertVisibility(View.VISIBLE, config, R.id.scrollview3);
        assertVisibility(View.GONE, config, R.id.scrollview1, R.id.scrollview2);
        click(config, R.id.page1);
        // Page 1 is scrolled down 300 pixels before it is left. The reopened screen must bring
        // back page 2, the last one shown, and must restore that scroll once page 1 is chosen
        // again.
        config.findViewById(R.id.scrollview1).scrollTo(0, 300);
        click(config, R.id.page2);
        assertVisibility(View.VISIBLE, config, R.id.scrollview2);
        assertVisibility(View.GONE, config, R.id.scrollview1, R.id.scrollview3);
        // Destroying the activity ends this opening, so the next open builds a new screen that
        // knows the page and scroll only from what was stored.
        controller.pause().stop().destroy();

        config = open(widgetId).get();
        assertVisibility(View.VISIBLE, config, R.id.scrollview2);
        assertVisibility(View.GONE, config, R.id.scrollview1, R.id.scrollview3);
        click(config, R.id.page1);
        // The smooth scroll ends on a frame drawn after it has run its course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        config.findViewById(R.id.scrollview1).computeScroll();
        assertEquals(300, config.findViewById(R.id.scrollview1).getScrollY());
    }

    @Test
    public void tappingADesignStoresItAndRedrawsTheWidget() {
        int widgetId = place();
        // Design 26 is expected to give the neon background with ink2 text.
        click(open(widgetId).get(), R.id.clock26);
        assertEquals(26, stored(widgetId).getDesign());
        assertDesign(R.color.neon, R.color.ink2, widget(widgetId));
        assertDrawn(widgetId);
    }

    @Test
    public void togglesCycleTheFourTimeFormats() {
        int widgetId = place();
        WidgetConfig config = open(widgetId).get();
        click(config, R.id.page2);
        // Starting from the default kk:mm, each pair names the toggle to tap and the pattern
        // expected after it; the four taps come back to kk:mm.
        String[][] steps = {{"is24format", "hh:mm a"}, {"show_second", "hh:mm:ss a"}, {"is24format", "kk:mm:ss"}, {"show_second", "kk:mm"}};
        for(String[] step : steps) {
            click(config, app.getResources().getIdentifier(step[0], "id", app.getPackageName()));
            String format = step[1];
            assertEquals(format, stored(widgetId).getTimeFormat());
            assertDrawn(widgetId);
            // is24format shows yes exactly for the kk patterns, and show_second shows yes exactly
            // for patterns with ss; for example, hh:mm:ss a gives no and yes.
            assertImage(format.startsWith("kk") ? R.drawable.yes : R.drawable.no, config, R.id.is24format_image);
            assertImage(format.contains("ss") ? R.drawable.yes : R.drawable.no, config, R.id.show_second_image);
        }
    }

    private static void assertImage(int drawable, WidgetConfig config, int id) {
        assertEquals(drawable, shadowOf(((ImageView) config.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sizeButtonsStepByFiveBetweenTenAndHundred() {
        int widgetId = place();
        WidgetConfig config = open(widgetId).get();
        click(config, R.id.page2);
        // Reads the starting sizes instead of assuming them. With ClockControl's defaults of 60
        // and 20, the first step gives 65 and 15, labelled Time 65%.
        int time = stored(widgetId).getTimeTextSize(), date = stored(widgetId).getDateTextSize();
        click(config, R.id.time_bigger, R.id.date_smaller);
        assertEquals(time + 5, stored(widgetId).getTimeTextSize());
        assertEquals(date - 5, stored(widgetId).getDateTextSize());
        assertEquals("Time " + (time + 5) + "%", ((TextView) config.findViewById(R.id.time_size)).getText().toString());
        assertEquals("Date " + (date - 5) + "%", ((TextView) config.findViewById(R.id.date_size)).getText().toString());
        assertDrawn(widgetId);

        // Twenty steps overshoot the range on purpose. Time would reach 65 - 100 = -35 without a
        // floor but must stop at 10, and date would reach 115 but must stop at 100.
        for(int i = 0; i < 20; ++i) {
            click(config, R.id.time_smaller, R.id.date_bigger);
        }
        assertEquals(10, stored(widgetId).getTimeTextSize());
        assertEquals(100, stored(widgetId).getDateTextSize());
        // Twenty more steps exceed the 18 steps from 10 to 100, so both sizes must again stop at
        // the ends.
        for(int i = 0; i < 20; ++i) {
            click(config, R.id.time_bigger, R.id.date_smaller);
        }
        assertEquals(100, stored(widgetId).getTimeTextSize());
        assertEquals(10, stored(widgetId).getDateTextSize());
        assertEquals("Time 100%", ((TextView) config.findViewById(R.id.time_size)).getText().toString());
        assertDrawn(widgetId);
    }

    @Test
    public void pickedDateFormatIsShownStoredAndDrawn() {
        int widgetId = place();
        WidgetConfig config = open(widgetId).get();
        click(config, R.id.page2);
        String[] formats = app.getResources().getStringArray(R.array.date_formats);
        // Indices 2 and 4 need the array to hold at least five patterns; picking twice checks that
        // a second pick replaces the first.
        for(int pick : new int[]{2, 4}) {
            click(config, R.id.date_format);
            LinearLayout list = (LinearLayout) config.cdf.findViewById(R.id.formats);
            assertEquals(formats.length, list.getChildCount());
            // Child pick must show today's date in pattern pick, so the list order follows the
            // array.
            assertEquals(DateFormat.format(formats[pick], new Date()).toString(), ((TextView) list.getChildAt(pick)).getText().toString());
            list.getChildAt(pick).performClick();
            assertFalse(config.cdf.isShowing());
            // The date_format control is itself a TextClock that shows the chosen pattern.
            assertEquals(formats[pick], ((TextClock) config.findViewById(R.id.date_format)).getFormat24Hour().toString());
            assertEquals(formats[pick], stored(widgetId).getDateFormat());
            assertDrawn(widgetId);
        }
    }

    @Test
    public void purchasePanelOpensAndClosesByImageAndBackKey() {
        WidgetConfig config = open(place()).get();
        click(config, R.id.page3, R.id.p_clock);
        assertVisibility(View.VISIBLE, config, R.id.stack2);
        assertVisibility(View.GONE, config, R.id.stack1);
        click(config, R.id.stack2_close);
        assertVisibility(View.VISIBLE, config, R.id.stack1);
        assertVisibility(View.GONE, config, R.id.stack2);

        click(config, R.id.p_clock);
        // Back closes the open purchase panel rather than the screen, so the activity must not be
        // finishing.
        config.onBackPressed();
        assertVisibility(View.VISIBLE, config, R.id.stack1);
        assertVisibility(View.GONE, config, R.id.stack2);
        assertFalse(config.isFinishing());
    }

    /** Opens the screen 15 times; returns the openings that asked for a rating. */
    private List<Integer> openingsAskingForRating(boolean rate) {
        int widgetId = place();
        List<Integer> asked = new ArrayList<>();
        for(int opening = 1; opening <= 15; ++opening) {
            ActivityController<WidgetConfig> controller = open(widgetId);
            RateUsDialog dialog = controller.get().rud;
            // rud may be null on openings that do not ask, so it is checked for null before
            // isShowing.
            if(dialog != null && dialog.isShowing()) {
                asked.add(opening);
                dialog.findViewById(rate ? R.id.rate : R.id.later).performClick();
                assertFalse(dialog.isShowing());
                Intent store = shadowOf(app).getNextStartedActivity();
                // Only rate starts an activity, the market page for this package; later must start
                // none, so store is null.
                assertEquals(rate ? "market://details?id=" + app.getPackageName() : null, store == null ? null : store.getDataString());
            }
            controller.pause().stop().destroy();
        }
        return asked;
    }

    @Test
    public void ratingIsAskedOnTheFifthOpeningAndAgainOnTheFifteenth() {
        // Choosing later each time keeps the question coming back, at openings 5 and 15 of 15.
        assertEquals(Arrays.asList(5, 15), openingsAskingForRating(false));
    }

    @Test
    public void ratingStopsTheAsking() {
        // After rating at opening 5, the stored flag stops the question, so opening 15 no longer
        // asks.
        assertEquals(Arrays.asList(5), openingsAskingForRating(true));
    }

    @Test
    public void adsRowOffersTheStoreListOfMoreApps() {
        WidgetConfig config = open(place()).get();
        click(config, R.id.ads);
        assertTrue(config.mad.isShowing());
        config.mad.findViewById(R.id.open_store).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.more_apps_address), store.getDataString());
        assertFalse(config.mad.isShowing());
    }

    @Test
    public void buyingWithTheStandInLeavesTheAppLockedAndRetryReopens() {
        int widgetId = place();
        WidgetConfig config = open(widgetId).get();
        // The price is the one the sku details report for unlock; before any purchase, the offline
        // message and the retry button are expected to be hidden.
        assertEquals("US$1.99", ((TextView) config.findViewById(R.id.stack2_price_tag)).getText().toString());
        assertVisibility(View.GONE, config, R.id.stack2_offline_message, R.id.stack2_retry_button);
        click(config, R.id.page3, R.id.p_clock, R.id.stack2_buy_button);
        // The billing flow ends cancelled, so the screen must stay locked: page 3 and ads visible,
        // every premium design hidden and the unlocked preference false.
        assertVisibility(View.VISIBLE, config, R.id.page3, R.id.ads);
        assertVisibility(View.GONE, config, PREMIUM);
        assertFalse(app.getSharedPreferences("IAP", 0).getBoolean("unlocked", false));

        click(config, R.id.stack2_retry_button);
        Intent retry = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfig.class.getName(), retry.getComponent().getClassName());
        // Retry is expected to start the same screen for the same widget id and to finish this
        // one.
        assertEquals(widgetId, retry.getIntExtra("widgetid", -1));
        assertTrue(config.isFinishing());
    }

    @Test
    public void recordedPurchaseUnlocksThePremiumDesigns() {
        int widgetId = place();
        ActivityController<WidgetConfig> controller = open(widgetId);
        // Leaving this opening on page 3 stores a page that the unlocked screen hides, so the next
        // opening must fall back to page 1.
        click(controller.get(), R.id.page3);
        controller.pause().stop().destroy();

        // Recorded before the second opening, which is expected to find the unlock purchase and
        // store the unlocked preference.
        BillingClient.setPurchases("unlock");
        WidgetConfig config = open(widgetId).get();
        assertTrue(app.getSharedPreferences("IAP", 0).getBoolean("unlocked", false));
        assertVisibility(View.GONE, config, R.id.page3, R.id.ads, R.id.scrollview3);
        assertVisibility(View.VISIBLE, config, PREMIUM);
        assertVisibility(View.VISIBLE, config, R.id.scrollview1);
    }
}
