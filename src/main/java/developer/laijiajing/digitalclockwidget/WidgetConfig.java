/*
 * Lets the user restyle one home-screen clock widget: it loads that widget's stored Clock settings
 * into fields, shows three scrollable pages of live previews, and every design tap or format or
 * size change writes the settings back through ClockControl and pushes a new RemoteViews to the
 * AppWidgetManager through updateWidget. The fields timeformat, dateformat, timetextsize,
 * datetextsize and design are the shared state that the page refreshers read and that updateWidget
 * persists. The visible page and each page's scroll offset live in the activity's private
 * preferences; they are saved on page switches and in onPause and restored in onCreate. A billing
 * client looks up product prices and already-owned purchases, and any recognised owned product
 * sets an "unlocked" flag in the "IAP" preferences that unlockPurchase turns into a changed
 * layout. onCreate binds every view in loadingPages before any listener or refresher may touch
 * them.
 */
package developer.laijiajing.digitalclockwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration screen for a single widget, chosen by the "widgetid" extra; it is also the target
 * of the widget's own click intent, so tapping a placed clock reopens it with that widget's
 * settings.
 */
public class WidgetConfig extends AppCompatActivity {
    /**
     * design is the 1–36 index picked by the clockN tiles; the two text sizes move in steps of 5
     * and, from a multiple of 5 between 10 and 100, the buttons keep them in that range;
     * currentPage is 1, 2 or 3; scroll_lengthN holds the last vertical scroll offset of page N.
     */
    int widgetid, design, timetextsize, datetextsize, currentPage, scroll_length1, scroll_length2, scroll_length3;
    /**
     * timeformat is one of the four patterns the toggles recognise ("kk:mm:ss", "kk:mm", "hh:mm:ss
     * a", "hh:mm a"), where kk is the 1–24 hour and hh plus a is the 12-hour clock with AM/PM;
     * dateformat comes from the stored clock or the date-format dialog.
     */
    String timeformat, dateformat;
    /**
     * stack1 is the normal settings view and stack2 the purchase panel; only one of them is
     * visible at a time, switched by p_clock, stack2_close, onBackPressed and unlockPurchase.
     */
    LinearLayout page1, page2, page3, stack1, stack2, p_clock, is24format, show_second, date_smaller, date_bigger, time_smaller, time_bigger, stack2_retry_button, stack2_buy_button, ads;
    ImageView stack2_close, is24format_image, show_second_image, smile;
    ScrollView scrollview1, scrollview2, scrollview3;
    /**
     * Page 1 previews all 36 designs with timeN/dateN, page 3 previews 18 with p_timeN/p_dateN,
     * and date_format on page 2 shows a sample of the current date pattern.
     */
    TextClock time1, time2, time3, time4, time5, time6, time7, time8, time9, time10, time11, time12, time13, time14, time15, time16, time17, time18, time19, time20, time21, time22, time23, time24, time25, time26, time27, time28, time29, time30, time31, time32, time33, time34, time35, time36, date1, date2, date3, date4, date5, date6, date7, date8, date9, date10, date11, date12, date13, date14, date15, date16, date17, date18, date19, date20, date21, date22, date23, date24, date25, date26, date27, date28, date29, date30, date31, date32, date33, date34, date35, date36, date_format, p_time1, p_time2, p_time3, p_time4, p_time5, p_time6, p_time7, p_time8, p_time9, p_time10, p_time11, p_time12, p_time13, p_time14, p_time15, p_time16, p_time17, p_time18, p_date1, p_date2, p_date3, p_date4, p_date5, p_date6, p_date7, p_date8, p_date9, p_date10, p_date11, p_date12, p_date13, p_date14, p_date15, p_date16, p_date17, p_date18;
    /**
     * Tapping clockN selects design N; loadingPages binds them all, and unlockPurchase reveals the
     * later ones.
     */
    RelativeLayout clock1, clock2, clock3, clock4, clock5, clock6, clock7, clock8, clock9, clock10, clock11, clock12, clock13, clock14, clock15, clock16, clock17, clock18, clock19, clock20, clock21, clock22, clock23, clock24, clock25, clock26, clock27, clock28, clock29, clock30, clock31, clock32, clock33, clock34, clock35, clock36;
    /**
     * Dialogs are kept in fields only so onDestroy can dismiss any that are still open.
     */
    MoreAppDialog mad;
    RateUsDialog rud;
    ChooseDateFormat cdf;
    /**
     * Created in startIAP; skuDetails_unlock stays null until the "unlock" product details arrive,
     * and only then does the buy button get a listener that uses it.
     */
    BillingClient billingClient;
    SkuDetails skuDetails_unlock;
    TextView stack2_offline_message, more, stack2_price_tag, time_size, date_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras widgetid keeps its default of 0, and the clock lookup below runs with
        // that id.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            widgetid = extras.getInt("widgetid");
        }

        // The stored settings are copied into fields before any view exists, because every
        // refresher and updateWidget reads these fields rather than the Clock object.
        ClockControl cc = ClockControl.get(getApplicationContext());

        Clock clock = cc.getClock(widgetid);
        timeformat = clock.getTimeFormat();
        dateformat = clock.getDateFormat();
        timetextsize = clock.getTimeTextSize();
        datetextsize = clock.getDateTextSize();
        design = clock.getDesign();

        // The layout must be inflated before loadingPages, since every findViewById there searches
        // this content view; the keep-screen-on flag holds only while this window is shown.
        setContentView(R.layout.widget_config);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: askForReview counts this launch, loadingPages binds the views the rest of
        // onCreate uses, and readUserPreferences restores currentPage and the scroll offsets
        // before the switch below consumes them.
        askForReview();
        loadingPages();
        readUserPreferences();

        // Reopens the page that was showing last time; with no saved value currentPage is 1. The
        // scroll is posted rather than run directly so it happens after the first layout pass,
        // when the ScrollView has a content height to scroll into.
        switch (currentPage){
            case 1:
                updatePage1();
                scrollview1.post(new Runnable() {
                    public void run() {
                        scrollview1.smoothScrollTo(0, scroll_length1);
                    }
                });
                break;
            case 2:
                updatePage2();
                scrollview2.post(new Runnable() {
                    public void run() {
                        scrollview2.smoothScrollTo(0, scroll_length2);
                    }
                });
                break;
            case 3:
                updatePage3();
                scrollview3.post(new Runnable() {
                    public void run() {
                        scrollview3.smoothScrollTo(0, scroll_length3);
                    }
                });
                break;
        }

        // Runs before billing connects, using only the stored flag, so a user who already unlocked
        // sees the full layout at once; if currentPage was restored as 3 it is moved to page 1
        // here.
        unlockPurchase();

        // Each page tab saves first and switches second: saveUserPreferences reads the scroll
        // position of the page named by the old currentPage, so assigning currentPage earlier
        // would record the wrong page's offset.
        page1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserPreferences();
                updatePage1();
                currentPage = 1;
                scrollview1.post(new Runnable() {
                    public void run() {
                        scrollview1.smoothScrollTo(0, scroll_length1);
                    }
                });
            }
        });

        page2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserPreferences();
                updatePage2();
                currentPage = 2;
                scrollview2.post(new Runnable() {
                    public void run() {
                        scrollview2.smoothScrollTo(0, scroll_length2);
                    }
                });
            }
        });

        page3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserPreferences();
                updatePage3();
                currentPage = 3;
                scrollview3.post(new Runnable() {
                    public void run() {
                        scrollview3.smoothScrollTo(0, scroll_length3);
                    }
                });
            }
        });

        // Each of the 36 design tiles sets design to its own number and calls updateWidget, which
        // both stores the choice and redraws the placed widget immediately.
        clock1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 1;
                updateWidget();
            }
        });

        clock2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 2;
                updateWidget();
            }
        });

        clock3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 3;
                updateWidget();
            }
        });

        clock4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 4;
                updateWidget();
            }
        });

        clock5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 5;
                updateWidget();
            }
        });

        clock6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 6;
                updateWidget();
            }
        });

        clock7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 7;
                updateWidget();
            }
        });

        clock8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 8;
                updateWidget();
            }
        });

        clock9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 9;
                updateWidget();
            }
        });

        clock10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 10;
                updateWidget();
            }
        });

        clock11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 11;
                updateWidget();
            }
        });

        clock12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 12;
                updateWidget();
            }
        });

        clock13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 13;
                updateWidget();
            }
        });

        clock14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 14;
                updateWidget();
            }
        });

        clock15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 15;
                updateWidget();
            }
        });

        clock16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 16;
                updateWidget();
            }
        });

        clock17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 17;
                updateWidget();
            }
        });

        clock18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 18;
                updateWidget();
            }
        });

        clock19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 19;
                updateWidget();
            }
        });

        clock20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 20;
                updateWidget();
            }
        });

        clock21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 21;
                updateWidget();
            }
        });

        clock22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 22;
                updateWidget();
            }
        });

        clock23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 23;
                updateWidget();
            }
        });

        clock24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 24;
                updateWidget();
            }
        });

        clock25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 25;
                updateWidget();
            }
        });

        clock26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 26;
                updateWidget();
            }
        });

        clock27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 27;
                updateWidget();
            }
        });

        clock28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 28;
                updateWidget();
            }
        });

        clock29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 29;
                updateWidget();
            }
        });

        clock30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 30;
                updateWidget();
            }
        });

        clock31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 31;
                updateWidget();
            }
        });

        clock32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 32;
                updateWidget();
            }
        });

        clock33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 33;
                updateWidget();
            }
        });

        clock34.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 34;
                updateWidget();
            }
        });

        clock35.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 35;
                updateWidget();
            }
        });

        clock36.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                design = 36;
                updateWidget();
            }
        });

        // Flips between 24-hour and 12-hour while keeping the seconds choice, e.g. "kk:mm:ss"
        // becomes "hh:mm:ss a" and "hh:mm a" becomes "kk:mm". A pattern outside the four listed is
        // left as it is, but page 2 and the widget are still refreshed.
        is24format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeformat.equals("kk:mm:ss")) {
                    timeformat = "hh:mm:ss a";
                }
                else if(timeformat.equals("kk:mm")){
                    timeformat = "hh:mm a";
                }
                else if(timeformat.equals("hh:mm:ss a")){
                    timeformat = "kk:mm:ss";
                }
                else if(timeformat.equals("hh:mm a")){
                    timeformat = "kk:mm";
                }

                // Page 2 is refreshed so its yes/no images follow the new pattern; page 1 and 3
                // previews pick it up the next time their page is opened.
                updatePage2();
                updateWidget();
            }
        });

        // Adds or removes the seconds field while keeping the 12/24-hour choice, e.g. "hh:mm:ss a"
        // becomes "hh:mm a" and "kk:mm" becomes "kk:mm:ss".
        show_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeformat.equals("hh:mm:ss a")){
                    timeformat = "hh:mm a";
                }
                else if(timeformat.equals("hh:mm a")){
                    timeformat = "hh:mm:ss a";
                }
                else if(timeformat.equals("kk:mm:ss")) {
                    timeformat = "kk:mm";
                }
                else if(timeformat.equals("kk:mm")){
                    timeformat = "kk:mm:ss";
                }

                updatePage2();
                updateWidget();
            }
        });

        // A new dialog is built on every tap and kept in cdf for onDestroy; the chosen pattern
        // replaces dateformat only when the dialog reports a result through DialogResult.
        date_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdf = new ChooseDateFormat(WidgetConfig.this);
                cdf.setOnDialogResultListener(new ChooseDateFormat.OnDialogResult() {
                    @Override
                    public void DialogResult(String result) {
                        dateformat = result;
                        updatePage2();
                        updateWidget();
                    }
                });
                cdf.show();
            }
        });

        // The guard is checked before the change, so from 15 one tap gives 10 and a further tap
        // does nothing; the widget is redrawn only when the size really changed.
        time_smaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timetextsize > 10) {
                    timetextsize -= 5;
                    updatePage2();
                    updateWidget();
                }
            }
        });

        // Mirror of time_smaller: from 95 one tap gives 100, at 100 taps are ignored.
        time_bigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timetextsize < 100) {
                    timetextsize += 5;
                    updatePage2();
                    updateWidget();
                }
            }
        });

        // Same stepping rule as the time size, applied to the date text.
        date_smaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(datetextsize > 10) {
                    datetextsize -= 5;
                    updatePage2();
                    updateWidget();
                }
            }
        });

        date_bigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(datetextsize < 100) {
                    datetextsize += 5;
                    updatePage2();
                    updateWidget();
                }
            }
        });

        // Opens the purchase panel in place of the settings view; the panel's price and buy button
        // are filled in by the billing callbacks.
        p_clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stack1.setVisibility(View.GONE);
                stack2.setVisibility(View.VISIBLE);
            }
        });

        stack2_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stack1.setVisibility(View.VISIBLE);
                stack2.setVisibility(View.GONE);
            }
        });

        // Retrying recreates this activity for the same widget, which reruns onCreate and so
        // starts a new billing connection; finish() keeps only the new instance on the stack.
        stack2_retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WidgetConfig.class);
                intent.putExtra("widgetid", widgetid);
                startActivity(intent);
                finish();
            }
        });

        // Billing starts after loadingPages because its callbacks write to the stack2 views and
        // call unlockPurchase, which needs every view bound.
        startIAP();

        Animation blink_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        more.setAnimation(blink_animation);

        // The ads row opens a new MoreAppDialog each tap, kept in mad so it can be dismissed in
        // onDestroy.
        ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mad = new MoreAppDialog(WidgetConfig.this);
                mad.show();
            }
        });
    }

    /**
     * Builds the billing client, connects asynchronously and, once connected, loads product
     * details for the buy button and replays already-owned purchases into the stored unlock flag.
     */
    private void startIAP() {
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,@Nullable List<Purchase> list) {
                // Called after a purchase flow ends; failed or cancelled flows and a null list
                // change nothing. Only PURCHASED items count, so a pending payment does not unlock
                // anything until it completes.
                if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK && list!=null) {
                    for(Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged()) {
                                // Owned purchases are acknowledged once, keyed by their token; the
                                // response callback does nothing, so saving and unlocking below do
                                // not wait on it.
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    }
                                });
                            }

                            // The flag is written before unlockPurchase reads it back, so this
                            // order must stay.
                            savePurchase(purchase);
                            unlockPurchase();
                        }
                    }
                }
            }
        }).enablePendingPurchases().build();

        // Connection is asynchronous; every query below waits for a successful setup, and a failed
        // setup leaves the offline message and retry button showing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                    // Details are requested for nine one-time products, but only the "unlock"
                    // entry changes the screen.
                    SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                    List<String> skuList = new ArrayList<>();
                    skuList.add("all");
                    skuList.add("alpha");
                    skuList.add("beta");
                    skuList.add("fabric");
                    skuList.add("crystal");
                    skuList.add("neon");
                    skuList.add("potion");
                    skuList.add("xads");
                    skuList.add("unlock");
                    skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> list) {
                            if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK && list!=null) {
                                for(SkuDetails skuDetails : list){
                                    // Once the "unlock" price is known the offline message and
                                    // retry button are hidden, the localised price is shown, and
                                    // the buy button launches the purchase flow for those exact
                                    // details; until then the buy button has no click listener.
                                    if(skuDetails.getSku().equals("unlock")) {
                                        stack2_offline_message.setVisibility(View.GONE);
                                        stack2_retry_button.setVisibility(View.GONE);
                                        stack2_price_tag.setText(skuDetails.getPrice());
                                        skuDetails_unlock = skuDetails;
                                        stack2_buy_button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails_unlock).build();
                                                billingClient.launchBillingFlow(WidgetConfig.this, billingFlowParams);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });

                    // Covers products bought earlier or on another launch, which the purchase
                    // listener never sees; each PURCHASED entry sets the flag and refreshes the
                    // layout, then is acknowledged if it was not yet.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> list = purchasesResult.getPurchasesList();
                    if(list!=null){
                        for(Purchase purchase : list){
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                savePurchase(purchase);
                                unlockPurchase();

                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            // Nothing is done on disconnect; the retry button, which recreates the activity, is
            // the path to a new connection.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Binds every view field from the inflated layout; it must run after setContentView and before
     * any update method, listener registration or billing callback, since all of them dereference
     * these fields.
     */
    private void loadingPages(){
        stack1 = (LinearLayout) findViewById(R.id.stack1);
        stack2 = (LinearLayout) findViewById(R.id.stack2);
        stack2_close = (ImageView) findViewById(R.id.stack2_close);
        stack2_offline_message = (TextView) findViewById(R.id.stack2_offline_message);
        stack2_retry_button = (LinearLayout) findViewById(R.id.stack2_retry_button);
        stack2_price_tag = (TextView) findViewById(R.id.stack2_price_tag);
        stack2_buy_button = (LinearLayout) findViewById(R.id.stack2_buy_button);
        page1 = (LinearLayout) findViewById(R.id.page1);
        scrollview1 = (ScrollView) findViewById(R.id.scrollview1);
        time1 = (TextClock) findViewById(R.id.time1);
        time2 = (TextClock) findViewById(R.id.time2);
        time3 = (TextClock) findViewById(R.id.time3);
        time4 = (TextClock) findViewById(R.id.time4);
        time5 = (TextClock) findViewById(R.id.time5);
        time6 = (TextClock) findViewById(R.id.time6);
        time7 = (TextClock) findViewById(R.id.time7);
        time8 = (TextClock) findViewById(R.id.time8);
        time9 = (TextClock) findViewById(R.id.time9);
        time10 = (TextClock) findViewById(R.id.time10);
        time11 = (TextClock) findViewById(R.id.time11);
        time12 = (TextClock) findViewById(R.id.time12);
        time13 = (TextClock) findViewById(R.id.time13);
        time14 = (TextClock) findViewById(R.id.time14);
        time15 = (TextClock) findViewById(R.id.time15);
        time16 = (TextClock) findViewById(R.id.time16);
        time17 = (TextClock) findViewById(R.id.time17);
        time18 = (TextClock) findViewById(R.id.time18);
        time19 = (TextClock) findViewById(R.id.time19);
        time20 = (TextClock) findViewById(R.id.time20);
        time21 = (TextClock) findViewById(R.id.time21);
        time22 = (TextClock) findViewById(R.id.time22);
        time23 = (TextClock) findViewById(R.id.time23);
        time24 = (TextClock) findViewById(R.id.time24);
        time25 = (TextClock) findViewById(R.id.time25);
        time26 = (TextClock) findViewById(R.id.time26);
        time27 = (TextClock) findViewById(R.id.time27);
        time28 = (TextClock) findViewById(R.id.time28);
        time29 = (TextClock) findViewById(R.id.time29);
        time30 = (TextClock) findViewById(R.id.time30);
        time31 = (TextClock) findViewById(R.id.time31);
        time32 = (TextClock) findViewById(R.id.time32);
        time33 = (TextClock) findViewById(R.id.time33);
        time34 = (TextClock) findViewById(R.id.time34);
        time35 = (TextClock) findViewById(R.id.time35);
        time36 = (TextClock) findViewById(R.id.time36);
        date1 = (TextClock) findViewById(R.id.date1);
        date2 = (TextClock) findViewById(R.id.date2);
        date3 = (TextClock) findViewById(R.id.date3);
        date4 = (TextClock) findViewById(R.id.date4);
        date5 = (TextClock) findViewById(R.id.date5);
        date6 = (TextClock) findViewById(R.id.date6);
        date7 = (TextClock) findViewById(R.id.date7);
        date8 = (TextClock) findViewById(R.id.date8);
        date9 = (TextClock) findViewById(R.id.date9);
        date10 = (TextClock) findViewById(R.id.date10);
        date11 = (TextClock) findViewById(R.id.date11);
        date12 = (TextClock) findViewById(R.id.date12);
        date13 = (TextClock) findViewById(R.id.date13);
        date14 = (TextClock) findViewById(R.id.date14);
        date15 = (TextClock) findViewById(R.id.date15);
        date16 = (TextClock) findViewById(R.id.date16);
        date17 = (TextClock) findViewById(R.id.date17);
        date18 = (TextClock) findViewById(R.id.date18);
        date19 = (TextClock) findViewById(R.id.date19);
        date20 = (TextClock) findViewById(R.id.date20);
        date21 = (TextClock) findViewById(R.id.date21);
        date22 = (TextClock) findViewById(R.id.date22);
        date23 = (TextClock) findViewById(R.id.date23);
        date24 = (TextClock) findViewById(R.id.date24);
        date25 = (TextClock) findViewById(R.id.date25);
        date26 = (TextClock) findViewById(R.id.date26);
        date27 = (TextClock) findViewById(R.id.date27);
        date28 = (TextClock) findViewById(R.id.date28);
        date29 = (TextClock) findViewById(R.id.date29);
        date30 = (TextClock) findViewById(R.id.date30);
        date31 = (TextClock) findViewById(R.id.date31);
        date32 = (TextClock) findViewById(R.id.date32);
        date33 = (TextClock) findViewById(R.id.date33);
        date34 = (TextClock) findViewById(R.id.date34);
        date35 = (TextClock) findViewById(R.id.date35);
        date36 = (TextClock) findViewById(R.id.date36);
        clock1 = (RelativeLayout) findViewById(R.id.clock1);
        clock2 = (RelativeLayout) findViewById(R.id.clock2);
        clock3 = (RelativeLayout) findViewById(R.id.clock3);
        clock4 = (RelativeLayout) findViewById(R.id.clock4);
        clock5 = (RelativeLayout) findViewById(R.id.clock5);
        clock6 = (RelativeLayout) findViewById(R.id.clock6);
        clock7 = (RelativeLayout) findViewById(R.id.clock7);
        clock8 = (RelativeLayout) findViewById(R.id.clock8);
        clock9 = (RelativeLayout) findViewById(R.id.clock9);
        clock10 = (RelativeLayout) findViewById(R.id.clock10);
        clock11 = (RelativeLayout) findViewById(R.id.clock11);
        clock12 = (RelativeLayout) findViewById(R.id.clock12);
        clock13 = (RelativeLayout) findViewById(R.id.clock13);
        clock14 = (RelativeLayout) findViewById(R.id.clock14);
        clock15 = (RelativeLayout) findViewById(R.id.clock15);
        clock16 = (RelativeLayout) findViewById(R.id.clock16);
        clock17 = (RelativeLayout) findViewById(R.id.clock17);
        clock18 = (RelativeLayout) findViewById(R.id.clock18);
        clock19 = (RelativeLayout) findViewById(R.id.clock19);
        clock20 = (RelativeLayout) findViewById(R.id.clock20);
        clock21 = (RelativeLayout) findViewById(R.id.clock21);
        clock22 = (RelativeLayout) findViewById(R.id.clock22);
        clock23 = (RelativeLayout) findViewById(R.id.clock23);
        clock24 = (RelativeLayout) findViewById(R.id.clock24);
        clock25 = (RelativeLayout) findViewById(R.id.clock25);
        clock26 = (RelativeLayout) findViewById(R.id.clock26);
        clock27 = (RelativeLayout) findViewById(R.id.clock27);
        clock28 = (RelativeLayout) findViewById(R.id.clock28);
        clock29 = (RelativeLayout) findViewById(R.id.clock29);
        clock30 = (RelativeLayout) findViewById(R.id.clock30);
        clock31 = (RelativeLayout) findViewById(R.id.clock31);
        clock32 = (RelativeLayout) findViewById(R.id.clock32);
        clock33 = (RelativeLayout) findViewById(R.id.clock33);
        clock34 = (RelativeLayout) findViewById(R.id.clock34);
        clock35 = (RelativeLayout) findViewById(R.id.clock35);
        clock36 = (RelativeLayout) findViewById(R.id.clock36);
        page2 = (LinearLayout) findViewById(R.id.page2);
        scrollview2 = (ScrollView) findViewById(R.id.scrollview2);
        is24format = (LinearLayout) findViewById(R.id.is24format);
        is24format_image = (ImageView) findViewById(R.id.is24format_image);
        show_second = (LinearLayout) findViewById(R.id.show_second);
        show_second_image = (ImageView) findViewById(R.id.show_second_image);
        date_format = (TextClock) findViewById(R.id.date_format);
        time_size = (TextView) findViewById(R.id.time_size);
        time_smaller = (LinearLayout) findViewById(R.id.time_smaller);
        time_bigger = (LinearLayout) findViewById(R.id.time_bigger);
        date_size = (TextView) findViewById(R.id.date_size);
        date_smaller = (LinearLayout) findViewById(R.id.date_smaller);
        date_bigger = (LinearLayout) findViewById(R.id.date_bigger);
        page3 = (LinearLayout) findViewById(R.id.page3);
        scrollview3 = (ScrollView) findViewById(R.id.scrollview3);
        smile = (ImageView) findViewById(R.id.smile);
        // The rotate animation is attached to the smile image as soon as it is bound.
        Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        smile.setAnimation(rotate);
        p_time1 = (TextClock) findViewById(R.id.p_time1);
        p_time2 = (TextClock) findViewById(R.id.p_time2);
        p_time3 = (TextClock) findViewById(R.id.p_time3);
        p_time4 = (TextClock) findViewById(R.id.p_time4);
        p_time5 = (TextClock) findViewById(R.id.p_time5);
        p_time6 = (TextClock) findViewById(R.id.p_time6);
        p_time7 = (TextClock) findViewById(R.id.p_time7);
        p_time8 = (TextClock) findViewById(R.id.p_time8);
        p_time9 = (TextClock) findViewById(R.id.p_time9);
        p_time10 = (TextClock) findViewById(R.id.p_time10);
        p_time11 = (TextClock) findViewById(R.id.p_time11);
        p_time12 = (TextClock) findViewById(R.id.p_time12);
        p_time13 = (TextClock) findViewById(R.id.p_time13);
        p_time14 = (TextClock) findViewById(R.id.p_time14);
        p_time15 = (TextClock) findViewById(R.id.p_time15);
        p_time16 = (TextClock) findViewById(R.id.p_time16);
        p_time17 = (TextClock) findViewById(R.id.p_time17);
        p_time18 = (TextClock) findViewById(R.id.p_time18);
        p_date1 = (TextClock) findViewById(R.id.p_date1);
        p_date2 = (TextClock) findViewById(R.id.p_date2);
        p_date3 = (TextClock) findViewById(R.id.p_date3);
        p_date4 = (TextClock) findViewById(R.id.p_date4);
        p_date5 = (TextClock) findViewById(R.id.p_date5);
        p_date6 = (TextClock) findViewById(R.id.p_date6);
        p_date7 = (TextClock) findViewById(R.id.p_date7);
        p_date8 = (TextClock) findViewById(R.id.p_date8);
        p_date9 = (TextClock) findViewById(R.id.p_date9);
        p_date10 = (TextClock) findViewById(R.id.p_date10);
        p_date11 = (TextClock) findViewById(R.id.p_date11);
        p_date12 = (TextClock) findViewById(R.id.p_date12);
        p_date13 = (TextClock) findViewById(R.id.p_date13);
        p_date14 = (TextClock) findViewById(R.id.p_date14);
        p_date15 = (TextClock) findViewById(R.id.p_date15);
        p_date16 = (TextClock) findViewById(R.id.p_date16);
        p_date17 = (TextClock) findViewById(R.id.p_date17);
        p_date18 = (TextClock) findViewById(R.id.p_date18);
        p_clock = (LinearLayout) findViewById(R.id.p_clock);
        more = (TextView) findViewById(R.id.more);
        ads = (LinearLayout) findViewById(R.id.ads);
    }

    /**
     * Shows page 1 only and applies the current patterns to all 36 previews. Both the 12-hour and
     * 24-hour formats get the same pattern, because a TextClock picks one of them from the
     * device's 24-hour setting; setting both makes the chosen pattern win either way.
     */
    private void updatePage1(){
        scrollview1.setVisibility(View.VISIBLE);
        scrollview2.setVisibility(View.GONE);
        scrollview3.setVisibility(View.GONE);

        time1.setFormat12Hour(timeformat);
        time1.setFormat24Hour(timeformat);
        time2.setFormat12Hour(timeformat);
        time2.setFormat24Hour(timeformat);
        time3.setFormat12Hour(timeformat);
        time3.setFormat24Hour(timeformat);
        time4.setFormat12Hour(timeformat);
        time4.setFormat24Hour(timeformat);
        time5.setFormat12Hour(timeformat);
        time5.setFormat24Hour(timeformat);
        time6.setFormat12Hour(timeformat);
        time6.setFormat24Hour(timeformat);
        time7.setFormat12Hour(timeformat);
        time7.setFormat24Hour(timeformat);
        time8.setFormat12Hour(timeformat);
        time8.setFormat24Hour(timeformat);
        time9.setFormat12Hour(timeformat);
        time9.setFormat24Hour(timeformat);
        time10.setFormat12Hour(timeformat);
        time10.setFormat24Hour(timeformat);
        time11.setFormat12Hour(timeformat);
        time11.setFormat24Hour(timeformat);
        time12.setFormat12Hour(timeformat);
        time12.setFormat24Hour(timeformat);
        time13.setFormat12Hour(timeformat);
        time13.setFormat24Hour(timeformat);
        time14.setFormat12Hour(timeformat);
        time14.setFormat24Hour(timeformat);
        time15.setFormat12Hour(timeformat);
        time15.setFormat24Hour(timeformat);
        time16.setFormat12Hour(timeformat);
        time16.setFormat24Hour(timeformat);
        time17.setFormat12Hour(timeformat);
        time17.setFormat24Hour(timeformat);
        time18.setFormat12Hour(timeformat);
        time18.setFormat24Hour(timeformat);
        time19.setFormat12Hour(timeformat);
        time19.setFormat24Hour(timeformat);
        time20.setFormat12Hour(timeformat);
        time20.setFormat24Hour(timeformat);
        time21.setFormat12Hour(timeformat);
        time21.setFormat24Hour(timeformat);
        time22.setFormat12Hour(timeformat);
        time22.setFormat24Hour(timeformat);
        time23.setFormat12Hour(timeformat);
        time23.setFormat24Hour(timeformat);
        time24.setFormat12Hour(timeformat);
        time24.setFormat24Hour(timeformat);
        time25.setFormat12Hour(timeformat);
        time25.setFormat24Hour(timeformat);
        time26.setFormat12Hour(timeformat);
        time26.setFormat24Hour(timeformat);
        time27.setFormat12Hour(timeformat);
        time27.setFormat24Hour(timeformat);
        time28.setFormat12Hour(timeformat);
        time28.setFormat24Hour(timeformat);
        time29.setFormat12Hour(timeformat);
        time29.setFormat24Hour(timeformat);
        time30.setFormat12Hour(timeformat);
        time30.setFormat24Hour(timeformat);
        time31.setFormat12Hour(timeformat);
        time31.setFormat24Hour(timeformat);
        time32.setFormat12Hour(timeformat);
        time32.setFormat24Hour(timeformat);
        time33.setFormat12Hour(timeformat);
        time33.setFormat24Hour(timeformat);
        time34.setFormat12Hour(timeformat);
        time34.setFormat24Hour(timeformat);
        time35.setFormat12Hour(timeformat);
        time35.setFormat24Hour(timeformat);
        time36.setFormat12Hour(timeformat);
        time36.setFormat24Hour(timeformat);
        date1.setFormat12Hour(dateformat);
        date1.setFormat24Hour(dateformat);
        date2.setFormat12Hour(dateformat);
        date2.setFormat24Hour(dateformat);
        date3.setFormat12Hour(dateformat);
        date3.setFormat24Hour(dateformat);
        date4.setFormat12Hour(dateformat);
        date4.setFormat24Hour(dateformat);
        date5.setFormat12Hour(dateformat);
        date5.setFormat24Hour(dateformat);
        date6.setFormat12Hour(dateformat);
        date6.setFormat24Hour(dateformat);
        date7.setFormat12Hour(dateformat);
        date7.setFormat24Hour(dateformat);
        date8.setFormat12Hour(dateformat);
        date8.setFormat24Hour(dateformat);
        date9.setFormat12Hour(dateformat);
        date9.setFormat24Hour(dateformat);
        date10.setFormat12Hour(dateformat);
        date10.setFormat24Hour(dateformat);
        date11.setFormat12Hour(dateformat);
        date11.setFormat24Hour(dateformat);
        date12.setFormat12Hour(dateformat);
        date12.setFormat24Hour(dateformat);
        date13.setFormat12Hour(dateformat);
        date13.setFormat24Hour(dateformat);
        date14.setFormat12Hour(dateformat);
        date14.setFormat24Hour(dateformat);
        date15.setFormat12Hour(dateformat);
        date15.setFormat24Hour(dateformat);
        date16.setFormat12Hour(dateformat);
        date16.setFormat24Hour(dateformat);
        date17.setFormat12Hour(dateformat);
        date17.setFormat24Hour(dateformat);
        date18.setFormat12Hour(dateformat);
        date18.setFormat24Hour(dateformat);
        date19.setFormat12Hour(dateformat);
        date19.setFormat24Hour(dateformat);
        date20.setFormat12Hour(dateformat);
        date20.setFormat24Hour(dateformat);
        date21.setFormat12Hour(dateformat);
        date21.setFormat24Hour(dateformat);
        date22.setFormat12Hour(dateformat);
        date22.setFormat24Hour(dateformat);
        date23.setFormat12Hour(dateformat);
        date23.setFormat24Hour(dateformat);
        date24.setFormat12Hour(dateformat);
        date24.setFormat24Hour(dateformat);
        date25.setFormat12Hour(dateformat);
        date25.setFormat24Hour(dateformat);
        date26.setFormat12Hour(dateformat);
        date26.setFormat24Hour(dateformat);
        date27.setFormat12Hour(dateformat);
        date27.setFormat24Hour(dateformat);
        date28.setFormat12Hour(dateformat);
        date28.setFormat24Hour(dateformat);
        date29.setFormat12Hour(dateformat);
        date29.setFormat24Hour(dateformat);
        date30.setFormat12Hour(dateformat);
        date30.setFormat24Hour(dateformat);
        date31.setFormat12Hour(dateformat);
        date31.setFormat24Hour(dateformat);
        date32.setFormat12Hour(dateformat);
        date32.setFormat24Hour(dateformat);
        date33.setFormat12Hour(dateformat);
        date33.setFormat24Hour(dateformat);
        date34.setFormat12Hour(dateformat);
        date34.setFormat24Hour(dateformat);
        date35.setFormat12Hour(dateformat);
        date35.setFormat24Hour(dateformat);
        date36.setFormat12Hour(dateformat);
        date36.setFormat24Hour(dateformat);
    }

    /**
     * Shows page 2 only and reflects the current settings in its controls.
     */
    private void updatePage2(){
        scrollview2.setVisibility(View.VISIBLE);
        scrollview1.setVisibility(View.GONE);
        scrollview3.setVisibility(View.GONE);

        // The 24-hour indicator is "yes" for the two kk patterns; the seconds indicator for the
        // two patterns with ss, e.g. "kk:mm" gives yes for 24-hour and no for seconds. The single
        // | evaluates both comparisons but yields the same result as ||.
        if(timeformat.equals("kk:mm:ss") | timeformat.equals("kk:mm")) {
            is24format_image.setImageResource(R.drawable.yes);
        }
        else{
            is24format_image.setImageResource(R.drawable.no);
        }
        if(timeformat.equals("hh:mm:ss a") | timeformat.equals("kk:mm:ss")) {
            show_second_image.setImageResource(R.drawable.yes);
        }
        else{
            show_second_image.setImageResource(R.drawable.no);
        }

        // The sample TextClock shows today's date in the selected pattern, with both formats set
        // for the same reason as on page 1.
        date_format.setFormat12Hour(dateformat);
        date_format.setFormat24Hour(dateformat);

        // Labels read as the string resource, a space, the number and a percent sign, e.g. a size
        // of 50 shows as "<label> 50%".
        time_size.setText(getResources().getString(R.string.widget_setting_time) + " " + timetextsize + "%");
        date_size.setText(getResources().getString(R.string.widget_setting_date) + " " + datetextsize + "%");
    }

    /**
     * Shows page 3 only and applies the current patterns to its 18 previews, again setting both
     * the 12-hour and 24-hour formats.
     */
    private void updatePage3(){
        scrollview3.setVisibility(View.VISIBLE);
        scrollview1.setVisibility(View.GONE);
        scrollview2.setVisibility(View.GONE);

        p_time1.setFormat12Hour(timeformat);
        p_time1.setFormat24Hour(timeformat);
        p_time2.setFormat12Hour(timeformat);
        p_time2.setFormat24Hour(timeformat);
        p_time3.setFormat12Hour(timeformat);
        p_time3.setFormat24Hour(timeformat);
        p_time4.setFormat12Hour(timeformat);
        p_time4.setFormat24Hour(timeformat);
        p_time5.setFormat12Hour(timeformat);
        p_time5.setFormat24Hour(timeformat);
        p_time6.setFormat12Hour(timeformat);
        p_time6.setFormat24Hour(timeformat);
        p_time7.setFormat12Hour(timeformat);
        p_time7.setFormat24Hour(timeformat);
        p_time8.setFormat12Hour(timeformat);
        p_time8.setFormat24Hour(timeformat);
        p_time9.setFormat12Hour(timeformat);
        p_time9.setFormat24Hour(timeformat);
        p_time10.setFormat12Hour(timeformat);
        p_time10.setFormat24Hour(timeformat);
        p_time11.setFormat12Hour(timeformat);
        p_time11.setFormat24Hour(timeformat);
        p_time12.setFormat12Hour(timeformat);
        p_time12.setFormat24Hour(timeformat);
        p_time13.setFormat12Hour(timeformat);
        p_time13.setFormat24Hour(timeformat);
        p_time14.setFormat12Hour(timeformat);
        p_time14.setFormat24Hour(timeformat);
        p_time15.setFormat12Hour(timeformat);
        p_time15.setFormat24Hour(timeformat);
        p_time16.setFormat12Hour(timeformat);
        p_time16.setFormat24Hour(timeformat);
        p_time17.setFormat12Hour(timeformat);
        p_time17.setFormat24Hour(timeformat);
        p_time18.setFormat12Hour(timeformat);
        p_time18.setFormat24Hour(timeformat);
        p_date1.setFormat12Hour(dateformat);
        p_date1.setFormat24Hour(dateformat);
        p_date2.setFormat12Hour(dateformat);
        p_date2.setFormat24Hour(dateformat);
        p_date3.setFormat12Hour(dateformat);
        p_date3.setFormat24Hour(dateformat);
        p_date4.setFormat12Hour(dateformat);
        p_date4.setFormat24Hour(dateformat);
        p_date5.setFormat12Hour(dateformat);
        p_date5.setFormat24Hour(dateformat);
        p_date6.setFormat12Hour(dateformat);
        p_date6.setFormat24Hour(dateformat);
        p_date7.setFormat12Hour(dateformat);
        p_date7.setFormat24Hour(dateformat);
        p_date8.setFormat12Hour(dateformat);
        p_date8.setFormat24Hour(dateformat);
        p_date9.setFormat12Hour(dateformat);
        p_date9.setFormat24Hour(dateformat);
        p_date10.setFormat12Hour(dateformat);
        p_date10.setFormat24Hour(dateformat);
        p_date11.setFormat12Hour(dateformat);
        p_date11.setFormat24Hour(dateformat);
        p_date12.setFormat12Hour(dateformat);
        p_date12.setFormat24Hour(dateformat);
        p_date13.setFormat12Hour(dateformat);
        p_date13.setFormat24Hour(dateformat);
        p_date14.setFormat12Hour(dateformat);
        p_date14.setFormat24Hour(dateformat);
        p_date15.setFormat12Hour(dateformat);
        p_date15.setFormat24Hour(dateformat);
        p_date16.setFormat12Hour(dateformat);
        p_date16.setFormat24Hour(dateformat);
        p_date17.setFormat12Hour(dateformat);
        p_date17.setFormat24Hour(dateformat);
        p_date18.setFormat12Hour(dateformat);
        p_date18.setFormat24Hour(dateformat);
    }

    /**
     * Persists the current fields as a new Clock for this widget id, then rebuilds and pushes the
     * widget's RemoteViews so the home screen matches the settings at once.
     */
    private void updateWidget(){
        Clock clock = new Clock();
        clock.setWidgetId(widgetid);
        clock.setTimeFormat(timeformat);
        clock.setDateFormat(dateformat);
        clock.setTimeTextSize(timetextsize);
        clock.setDateTextSize(datetextsize);
        clock.setDesign(design);

        ClockControl cc = ClockControl.get(getApplicationContext());
        cc.updateClock(clock);

        // Designs come in six families of six: family = (design − 1) / 6 and variant = (design −
        // 1) % 6 + 1. For design 14, (13 / 6) = 2 picks the third family, fabric, and 13 % 6 + 1 =
        // 2 gives fabric2.
        int design_layout = 0;
        switch (design){
            case 1: design_layout = R.layout.alpha1; break;
            case 2: design_layout = R.layout.alpha2; break;
            case 3: design_layout = R.layout.alpha3; break;
            case 4: design_layout = R.layout.alpha4; break;
            case 5: design_layout = R.layout.alpha5; break;
            case 6: design_layout = R.layout.alpha6; break;
            case 7: design_layout = R.layout.beta1; break;
            case 8: design_layout = R.layout.beta2; break;
            case 9: design_layout = R.layout.beta3; break;
            case 10: design_layout = R.layout.beta4; break;
            case 11: design_layout = R.layout.beta5; break;
            case 12: design_layout = R.layout.beta6; break;
            case 13: design_layout = R.layout.fabric1; break;
            case 14: design_layout = R.layout.fabric2; break;
            case 15: design_layout = R.layout.fabric3; break;
            case 16: design_layout = R.layout.fabric4; break;
            case 17: design_layout = R.layout.fabric5; break;
            case 18: design_layout = R.layout.fabric6; break;
            case 19: design_layout = R.layout.crystal1; break;
            case 20: design_layout = R.layout.crystal2; break;
            case 21: design_layout = R.layout.crystal3; break;
            case 22: design_layout = R.layout.crystal4; break;
            case 23: design_layout = R.layout.crystal5; break;
            case 24: design_layout = R.layout.crystal6; break;
            case 25: design_layout = R.layout.neon1; break;
            case 26: design_layout = R.layout.neon2; break;
            case 27: design_layout = R.layout.neon3; break;
            case 28: design_layout = R.layout.neon4; break;
            case 29: design_layout = R.layout.neon5; break;
            case 30: design_layout = R.layout.neon6; break;
            case 31: design_layout = R.layout.potion1; break;
            case 32: design_layout = R.layout.potion2; break;
            case 33: design_layout = R.layout.potion3; break;
            case 34: design_layout = R.layout.potion4; break;
            case 35: design_layout = R.layout.potion5; break;
            case 36: design_layout = R.layout.potion6; break;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews remoteViews = new RemoteViews(getPackageName(), design_layout);

        // Tapping the widget reopens this screen for the same widget. The widget id is used as the
        // request code because intents that differ only in extras count as the same PendingIntent;
        // distinct codes keep each widget's click bound to its own id.
        Intent clickIntent = new Intent(getApplicationContext(), WidgetConfig.class);
        clickIntent.putExtra("widgetid", widgetid);
        PendingIntent clickPendingIntent = PendingIntent.getActivity(getApplicationContext(), widgetid, clickIntent,0);
        remoteViews.setOnClickPendingIntent(R.id.clock, clickPendingIntent);

        // RemoteViews cannot call TextClock setters directly, so the method names are invoked on
        // the remote view by name; both formats get the same pattern, as in the previews.
        remoteViews.setCharSequence(R.id.time, "setFormat12Hour", timeformat);
        remoteViews.setCharSequence(R.id.time, "setFormat24Hour", timeformat);
        // The stored number is used directly as a size in dp, e.g. 50 gives 50dp text, the same
        // value page 2 shows followed by a percent sign.
        remoteViews.setTextViewTextSize(R.id.time, TypedValue.COMPLEX_UNIT_DIP, timetextsize);

        remoteViews.setCharSequence(R.id.date, "setFormat12Hour", dateformat);
        remoteViews.setCharSequence(R.id.date, "setFormat24Hour", dateformat);
        remoteViews.setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_DIP, datetextsize);

        // Replaces the whole remote view of this widget id only; other placed widgets keep their
        // own settings.
        appWidgetManager.updateAppWidget(widgetid, remoteViews);
    }

    /**
     * Only the page named by currentPage gets a fresh scroll reading, since the other pages are
     * hidden and their stored offsets are still current; all four values are then written with
     * commit, which finishes before returning.
     */
    private void saveUserPreferences(){
        switch (currentPage){
            case 1: scroll_length1 = scrollview1.getScrollY(); break;
            case 2: scroll_length2 = scrollview2.getScrollY(); break;
            case 3: scroll_length3 = scrollview3.getScrollY(); break;
        }

        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("PAGE", currentPage);
        editor.putInt("Y1", scroll_length1);
        editor.putInt("Y2", scroll_length2);
        editor.putInt("Y3", scroll_length3);
        editor.commit();
    }

    /**
     * First launch finds no keys and gets page 1 with all offsets at 0; getPreferences is private
     * to this activity, so these values are separate from the "IAP" and rating preferences.
     */
    private void readUserPreferences(){
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        currentPage = sp.getInt("PAGE", 1);
        scroll_length1 = sp.getInt("Y1", 0);
        scroll_length2 = sp.getInt("Y2", 0);
        scroll_length3 = sp.getInt("Y3", 0);
    }

    /**
     * Maps the product id to a level and writes one shared "unlocked" flag; every one of the nine
     * recognised ids leads to the same write, so owning any of them unlocks the full layout. Any
     * other id leaves level at -1 and nothing is stored. Mode 0 is Context.MODE_PRIVATE.
     */
    private void savePurchase(Purchase purchase){
        final int ALL = 0;
        final int ALPHA = 1;
        final int BETA = 2;
        final int FABRIC = 3;
        final int CRYSTAL = 4;
        final int NEON = 5;
        final int POTION = 6;
        final int XADS = 7;
        final int UNLOCK = 8;

        SharedPreferences sp = getSharedPreferences("IAP", 0);
        SharedPreferences.Editor editor = sp.edit();

        int level = -1;
        switch (purchase.getSku()){
            case "all": level = ALL; break;
            case "alpha": level = ALPHA; break;
            case "beta": level = BETA; break;
            case "fabric": level = FABRIC; break;
            case "crystal": level = CRYSTAL; break;
            case "neon": level = NEON; break;
            case "potion": level = POTION; break;
            case "xads": level = XADS; break;
            case "unlock": level = UNLOCK; break;
        }

        switch (level){
            case ALL: case ALPHA: case BETA: case FABRIC: case CRYSTAL: case NEON: case POTION: case XADS: case UNLOCK:
                editor.putBoolean("unlocked", true);
                editor.commit();
                break;
        }
    }

    /**
     * Does nothing while the flag is false. When set, it closes the purchase panel, moves the user
     * off page 3 to page 1 and hides the page 3 tab and ads row, then shows designs 4–6, 10–12,
     * 16–18, 22–24, 28–30 and 34–36, the last three of each family of six. Calling it again has no
     * further effect.
     */
    private void unlockPurchase(){
        SharedPreferences sp = getSharedPreferences("IAP", 0);
        Boolean unlocked = sp.getBoolean("unlocked",false);
        if(unlocked){
            if(stack2.getVisibility()==View.VISIBLE){
                stack2.setVisibility(View.GONE);
                stack1.setVisibility(View.VISIBLE);
            }

            // Page 3 is about to be hidden, so staying on it would leave no visible page; page 1
            // is shown and scrolled to its saved offset instead.
            if(currentPage==3){
                updatePage1();
                currentPage = 1;
                scrollview1.post(new Runnable() {
                    public void run() {
                        scrollview1.smoothScrollTo(0, scroll_length1);
                    }
                });
            }
            page3.setVisibility(View.GONE);
            clock4.setVisibility(View.VISIBLE);
            clock5.setVisibility(View.VISIBLE);
            clock6.setVisibility(View.VISIBLE);
            clock10.setVisibility(View.VISIBLE);
            clock11.setVisibility(View.VISIBLE);
            clock12.setVisibility(View.VISIBLE);
            clock16.setVisibility(View.VISIBLE);
            clock17.setVisibility(View.VISIBLE);
            clock18.setVisibility(View.VISIBLE);
            clock22.setVisibility(View.VISIBLE);
            clock23.setVisibility(View.VISIBLE);
            clock24.setVisibility(View.VISIBLE);
            clock28.setVisibility(View.VISIBLE);
            clock29.setVisibility(View.VISIBLE);
            clock30.setVisibility(View.VISIBLE);
            clock34.setVisibility(View.VISIBLE);
            clock35.setVisibility(View.VISIBLE);
            clock36.setVisibility(View.VISIBLE);
            ads.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed(){
        // Back first closes the purchase panel if it is open; only from the settings view does it
        // leave the activity.
        if(stack2.getVisibility()==View.VISIBLE){
            stack2.setVisibility(View.GONE);
            stack1.setVisibility(View.VISIBLE);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Saving here keeps the current page and its scroll offset when the screen is left by any
        // route, not only through the page tabs, so the next onCreate reopens the same place.
        saveUserPreferences();
    }

    @Override
    protected void onDestroy() {
        // Any dialog still showing is dismissed before the window goes away; a field that was
        // never assigned is skipped.
        if(mad != null) {
            mad.dismiss();
        }
        if(rud != null) {
            rud.dismiss();
        }
        if(cdf != null) {
            cdf.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Counts launches in the "rate_us_dialog" preferences and asks for a rating on the 5th and the
     * 15th launch, unless user_rated is true. The count stops rising at 16, so after that neither
     * trigger is reached again; e.g. launches 5 and 15 show the dialog, 6 and 16 do not. Every
     * onCreate counts, including a restart from the retry button.
     */
    private void askForReview(){
        SharedPreferences sp = getApplicationContext().getSharedPreferences("rate_us_dialog", Context.MODE_PRIVATE);
        Boolean user_rated = sp.getBoolean("user_rated", false);
        int count = sp.getInt("count", 0);

        if(count < 16){
            count += 1;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("count", count);
            editor.commit();
        }

        if(!user_rated){
            // The single | checks both values but behaves like ||; tapping outside does not close
            // this dialog, so only its own controls or back can.
            if(count == 5 | count == 15) {
                rud = new RateUsDialog(this);
                rud.setCanceledOnTouchOutside(false);
                rud.show();
            }
        }
    }
}
