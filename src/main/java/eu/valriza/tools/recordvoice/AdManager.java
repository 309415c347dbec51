/*
 * Runs two ad placements, the banner (B_BANER) and the full-screen interstitial (C_SCREEN). Each
 * request goes through load, which reports D_LOAD, asks AdRequestLauncher, and on the main thread
 * turns the answer into onLoaded or onNotFilled. A loaded banner becomes a TextView pinned to the
 * bottom of contentLayout; a loaded interstitial becomes an AlertDialog on the current activity.
 * init or resumeBanner must set the layout before a banner can be attached. Outcomes are counted
 * in eventCounts for logStats, and state changes go to the optional status listener.
 */
package eu.valriza.tools.recordvoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.AdEvent;
import ads.AdPlacement;
import ads.AdState;
import ads.AdTiming;
import adsapi.AdConfig;
import adsapi.AdRequestData;
import app.ads.AdRequestLauncher;
import app.ads.AdResponseListener;

/**
 * Loads the banner and the interstitial through AdRequestLauncher and shows each as a plain
 * placeholder. All view work runs on the main looper.
 */
public class AdManager {

    /**
     * Hears each state of a request: D_LOAD when it starts, then A_LOADED or B_NOT_FILLED, and
     * C_SHOW_SCREEN once an interstitial dialog is on screen.
     */
    public interface AdStatusListener {
        void onStatusChanged(AdPlacement placement, AdState newState);
    }

    public interface ConsentListener {
        void onConsentReady();
    }

    // Tag of the banner placeholder view
    static final String BANNER_TAG = "ad_banner";
    // Minimum time between interstitials when init gets 0
    private static final long DEFAULT_PERIOD = 60000;

    private final Context context;
    /**
     * Lets answers that arrive on other threads reach the views, which may only be touched on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Count per AdEvent, indexed by ordinal
    private final int[] eventCounts = new int[AdEvent.values().length];

    private Activity activity;
    private RelativeLayout contentLayout;
    private AdStatusListener statusListener;
    private ConsentListener consentListener;
    /**
     * Passed on to AdTiming.canShowAd, which in the tests lets a request through even right after
     * the time was stamped.
     */
    private boolean force;
    private long period = DEFAULT_PERIOD;
    /**
     * Set by pauseBanner and cleared only by resumeBanner; while it is set, loadBanner counts
     * ON_AD_PAUSE_LOAD instead of making a request.
     */
    private boolean paused;
    private boolean adsEnabled = true;
    /**
     * The banner currently attached, or null when none is loaded or it was destroyed; showBanner
     * and resumeBanner make a new request when it is null.
     */
    private TextView bannerView;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * The display is not needed by the placeholder banner. A period of 0 or less takes the
     * default of one minute.
     */
    public void init(Activity activity, Display display, RelativeLayout contentLayout, boolean forceInterstitial, int interstitialPeriod) {
        this.activity = activity;
        this.contentLayout = contentLayout;
        this.force = forceInterstitial;
        // The int is used as milliseconds as it is: for example 0 or -5 gives 60000, while 30000
        // stays 30000.
        this.period = interstitialPeriod > 0 ? interstitialPeriod : DEFAULT_PERIOD;
        // A banner left in an older layout is dropped before the new request.
        this.destroyBanner();
        this.loadBanner();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setStatusListener(AdStatusListener listener) {
        this.statusListener = listener;
    }

    public void setConsentListener(ConsentListener listener) {
        this.consentListener = listener;
    }

    /**
     * Shows the loaded banner, or requests one when none is loaded.
     */
    public void showBanner() {
        // While paused this only counts ON_AD_PAUSE_LOAD; otherwise the banner appears later
        // through onLoaded.
        if (this.bannerView == null) {
            this.loadBanner();
        } else {
            this.bannerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideBanner() {
        if (this.bannerView != null) {
            this.bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Banner requests are skipped until resumeBanner.
     */
    public void pauseBanner() {
        this.paused = true;
    }

    public void destroyBanner() {
        if (this.bannerView != null) {
            // Removes the view from whatever parent holds it, then forgets it, so the next show or
            // resume makes a new request.
            this.detach(this.bannerView);
            this.bannerView = null;
        }
    }

    /**
     * The activity may have rebuilt its layout, so the banner moves to the given one; with no
     * banner loaded, one is requested.
     */
    public void resumeBanner(Activity activity, RelativeLayout contentLayout) {
        this.activity = activity;
        this.contentLayout = contentLayout;
        this.paused = false;
        if (this.bannerView == null) {
            this.loadBanner();
        } else if (this.bannerView.getParent() != contentLayout) {
            this.detach(this.bannerView);
            this.attach(this.bannerView);
        }
    }

    /**
     * Requests and shows an interstitial only when AdTiming allows it.
     */
    public void showInterstitial() {
        // When refused, nothing is requested and no state is reported; only the NOT_AD_AVAILABLE
        // count grows.
        if (!AdTiming.canShowAd(this.context, this.force, this.period)) {
            this.count(AdEvent.NOT_AD_AVAILABLE);
            return;
        }
        this.load(AdPlacement.C_SCREEN, AdConfig.INTERSTITIAL);
    }

    /**
     * The form cannot be closed without an answer.
     */
    public void showConsentForm() {
        // Any exception while building or showing the dialog is dropped; then no answer is stored
        // and the consent listener is not called.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("Ads");
            builder.setMessage("Do you accept the ads shown in this app?");
            builder.setCancelable(false);
            builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AdManager.this.storeConsent(true);
                }
            });
            builder.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AdManager.this.storeConsent(false);
                }
            });
            builder.show();
        } catch (Exception ignore) {
        }
    }

    /**
     * False once the consent form was refused.
     */
    public Boolean isAdsEnabled() {
        // Boxed from the field: true until a refusal, and true again after a later acceptance.
        return this.adsEnabled;
    }

    /**
     * One line "NAME=count" per AdEvent, in declaration order.
     */
    public void logStats(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (AdEvent event : AdEvent.values()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            // For example, with one load counted the line reads ON_AD_LOADED=1; events with zero
            // counts still get a line.
            text.append(event.name()).append('=').append(this.eventCounts[event.ordinal()]);
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Ad stats");
            builder.setMessage(text.toString());
            builder.setPositiveButton("OK", null);
            builder.show();
        } catch (Exception ignore) {
        }
    }

    private void storeConsent(boolean enabled) {
        this.adsEnabled = enabled;
        if (this.consentListener != null) {
            this.consentListener.onConsentReady();
        }
    }

    private void loadBanner() {
        if (this.paused) {
            // Counted but not reported, so a status listener hears nothing while paused.
            this.count(AdEvent.ON_AD_PAUSE_LOAD);
            return;
        }
        this.load(AdPlacement.B_BANER, AdConfig.BANNER);
    }

    /**
     * The placement label travels as the request keyword. The answer may come on another thread.
     */
    private void load(final AdPlacement placement, AdConfig adConfig) {
        // Reported before the launcher is called, so a listener hears D_LOAD ahead of the answer
        // even when that answer comes back within the same call.
        this.report(placement, AdState.D_LOAD);
        try {
            AdRequestLauncher.load(this.context, adConfig, new AdRequestData(placement.toString()), new AdResponseListener() {
                @Override
                public void onSuccess(AdRequestLauncher launcher) {
                    AdManager.this.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.this.onLoaded(placement);
                        }
                    });
                }

                @Override
                public void onFailure(String reason) {
                    AdManager.this.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.this.onNotFilled(placement);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A failure thrown by the launcher itself is handled on the calling thread and counts
            // as not filled, just like a failure answer.
            this.onNotFilled(placement);
        }
    }

    private void runOnMain(Runnable task) {
        // On the main thread the task runs at once, so a launcher that answers within the same
        // call has the banner shown before load returns; from any other thread the task is posted
        // to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            this.mainHandler.post(task);
        }
    }

    private void onLoaded(AdPlacement placement) {
        this.count(AdEvent.ON_AD_LOADED);
        this.report(placement, AdState.A_LOADED);
        if (placement == AdPlacement.B_BANER) {
            this.showBannerView();
        } else {
            this.showInterstitialDialog();
        }
    }

    private void onNotFilled(AdPlacement placement) {
        this.count(AdEvent.ON_AD_FAILED_TO_LOAD);
        this.report(placement, AdState.B_NOT_FILLED);
    }

    private void showBannerView() {
        // With no layout yet the answer is dropped after being counted and reported as loaded.
        if (this.contentLayout == null) {
            return;
        }
        // Removes any earlier banner, so at most one tagged view is attached.
        this.destroyBanner();
        TextView view = new TextView(this.contentLayout.getContext());
        view.setTag(BANNER_TAG);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        view.setTextColor(Color.WHITE);
        // 50dp, the height of a standard banner
        view.setHeight((int) (50 * this.contentLayout.getResources().getDisplayMetrics().density));
        this.bannerView = view;
        this.attach(view);
    }

    private void attach(TextView view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.contentLayout.addView(view, params);
    }

    private void detach(TextView view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void showInterstitialDialog() {
        Activity target = this.activity;
        // Without a live activity no dialog is made, the failure is counted and the ad time is not
        // stamped.
        if (target == null || target.isFinishing()) {
            this.count(AdEvent.AD_FAILED_TO_SHOW_FULL_SCREEN_CONTENT);
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(target);
            builder.setTitle("Ad");
            builder.setMessage("Advertisement");
            builder.setPositiveButton("Close", null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AdManager.this.count(AdEvent.AD_DISMISSED_FULL_SCREEN_CONTENT);
                }
            });
            builder.show();
        } catch (Exception e) {
            this.count(AdEvent.AD_FAILED_TO_SHOW_FULL_SCREEN_CONTENT);
            return;
        }
        // Stamped only after the dialog was shown, so a failed show does not start a new waiting
        // period.
        AdTiming.recordAdLoadTime(this.context);
        this.report(AdPlacement.C_SCREEN, AdState.C_SHOW_SCREEN);
    }

    private void count(AdEvent event) {
        this.eventCounts[event.ordinal()]++;
    }

    private void report(AdPlacement placement, AdState state) {
        if (this.statusListener != null) {
            this.statusListener.onStatusChanged(placement, state);
        }
    }
}
