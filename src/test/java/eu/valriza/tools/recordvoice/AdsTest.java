/*
 * Robolectric tests for ads. Some drive MainActivity and check the banner view, the status
 * listener calls, the interstitial dialog after a recording, the consent form and the stats
 * dialog. Others call AdRequestLauncher, RewardedLoadTask, ProviderFactory and AdTiming directly
 * and compare the signal strings or timing answers they return. The fields heard and signals
 * collect what callbacks receive, and stamp sets the two stored times that AdTiming reads.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static settings.AppPreferences.*;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.*;

import ads.AdTiming;
import adsapi.*;
import app.ads.*;
import app.ads.reward.*;
import app.recordlist.ViewIds;
import eu.valriza.tools.recordvoice.services.ServiceMainApplication;
import eu.valriza.tools.recordvoice.tools.TMApplication;
import parcelable.ProviderFactory;
import settings.AppPreferences;

/** AdManager in MainActivity and the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestBase {

    /**
     * Filled by status listeners with PLACEMENT/STATE or STATE strings, in call order.
     */
    private final List<String> heard = new ArrayList<>();
    private String signals;

    private AdManager ads() {
        return ((TMApplication) app).getAdManager();
    }

    private static View banner(MainActivity activity) {
        // Finds the banner by its tag inside the content layout; null when none is attached.
        return activity.findViewById(ViewIds.content_layout).findViewWithTag(AdManager.BANNER_TAG);
    }

    @Test
    public void bannerShowsAtContentBottomAndListenerHearsLoad() throws Exception {
        makeFile("a.mp3", 10, 1000);
        MainActivity activity = launch().get();
        View banner = banner(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // Set after launch, so only the requests below are heard.
        ads().setStatusListener((placement, state) -> heard.add(placement.name() + "/" + state.name()));
        ads().destroyBanner();
        assertNull(banner(activity));
        ads().showBanner();
        // Both states are heard before showBanner returns, since the launcher answers within the
        // same call on the main thread and runOnMain then runs the task at once.
        assertEquals(List.of("B_BANER/D_LOAD", "B_BANER/A_LOADED"), heard);
        assertNotNull(banner(activity));
    }

    @Test
    public void emptyListHidesBannerAndShownFileShowsIt() throws Exception {
        MainActivity activity = launch().get();
        // With no recordings the activity is expected to hide the banner; sorting after a file
        // appears should show it again.
        assertEquals(View.GONE, banner(activity).getVisibility());
        makeFile("a.mp3", 10, 1000);
        activity.findViewById(ViewIds.sortNameButton).performClick();
        idle();
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
    }

    @Test
    public void bannerFollowsPauseResumeDestroy() throws Exception {
        makeFile("a.mp3", 10, 1000);
        ActivityController<MainActivity> controller = launch();
        ads().setStatusListener((placement, state) -> heard.add(state.name()));
        // The pause is expected to block banner requests, so showBanner with no banner only counts
        // ON_AD_PAUSE_LOAD and the listener stays silent.
        controller.pause();
        ads().destroyBanner();
        ads().showBanner();
        assertTrue(heard.isEmpty());
        controller.resume();
        // Resume should request a new banner, since the one above was destroyed; idle runs
        // anything posted to the main looper.
        idle();
        assertEquals(List.of("D_LOAD", "A_LOADED"), heard);
        assertEquals(View.VISIBLE, banner(controller.get()).getVisibility());
        controller.pause().stop().destroy();
        assertNull(banner(controller.get()));
    }

    @Test
    public void stoppingARecordingShowsInterstitialWhenTimingAllows() throws Exception {
        startService();
        MainActivity activity = launch().get();
        View record = activity.findViewById(ViewIds.recordPanel);
        AppPreferences prefs = new AppPreferences(app);
        // 0 = no ad time stored yet: the first request only stamps the time.
        for (long adTime : new long[] {0, System.currentTimeMillis() - 200000}) {
            prefs.putLong(admobLoadTime, adTime);
            record.performClick();
            waitFor(() -> ServiceMainApplication.getStatus() == 11);
            record.performClick();
            waitFor(() -> ServiceMainApplication.getStatus() == 10);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog titled Ad is expected only in the round whose ad time is 200 s old; in both
            // rounds the stored time must be fresh, set either by the stamping call or by
            // recordAdLoadTime.
            assertEquals(adTime != 0, dialog != null && "Ad".contentEquals(shadowOf(dialog).getTitle()));
            assertTrue(prefs.getLong(admobLoadTime) > System.currentTimeMillis() - 5000);
        }
    }

    @Test
    public void drawerConsentAnswerReachesListener() {
        MainActivity activity = launch().get();
        int[] ready = {0};
        ads().setConsentListener(() -> ready[0]++);
        ((NavigationView) activity.findViewById(ViewIds.nav_view)).getMenu().performIdentifierAction(ViewIds.nav_consent, 0);
        idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ads", shadowOf(form).getTitle().toString());
        // Refuse calls storeConsent(false): the listener runs once and isAdsEnabled turns false.
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, ready[0]);
        assertFalse(ads().isAdsEnabled());
    }

    @Test
    public void controlScreenStatsButtonShowsCounts() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(lastAction, "L")
                .putLong(lastDate, System.currentTimeMillis()).commit();
        MainActivity activity = launch().get();
        NavigationView drawer = activity.findViewById(ViewIds.nav_view);
        drawer.getMenu().performIdentifierAction(ViewIds.nav_control, 0);
        idle();
        activity.findViewById(ViewIds.statsButton).performClick();
        idle();
        // Lines follow AdEvent declaration order; the single ON_AD_LOADED is expected from the
        // banner loaded at launch, with no other event counted.
        assertEquals("NOT_AD_AVAILABLE=0\nAD_DISMISSED_FULL_SCREEN_CONTENT=0\nAD_FAILED_TO_SHOW_FULL_SCREEN_CONTENT=0\n"
                        + "ON_AD_FAILED_TO_LOAD=0\nON_AD_LOADED=1\nON_AD_PAUSE_LOAD=0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Records the answering thread's name with the signals and releases the latch; a failure
     * answer does nothing, so await would then time out.
     */
    private AdResponseListener listener(CountDownLatch done) {
        return new AdResponseListener() {
            public void onSuccess(AdRequestLauncher launcher) {
                signals = Thread.currentThread().getName() + ":" + launcher.getSignals();
                done.countDown();
            }

            public void onFailure(String reason) {
            }
        };
    }

    private String pkg() {
        return ";package=" + app.getPackageName();
    }

    @Test
    public void launcherAnswersWithSignalsOfTheRequest() {
        AdRequestLauncher.load(app, AdConfig.BANNER, new AdRequestData("kw"), listener(new CountDownLatch(1)));
        // The same thread name shows that, without the client flags, the launcher answers inside
        // load; the keyword kw comes from AdRequestData, and the unit reads none for the banner
        // config.
        assertEquals(Thread.currentThread().getName() + ":format=banner" + pkg() + ";keyword=kw;unit=none", signals);
    }

    @Test
    public void adLoadTaskAnswersOnTheBackgroundExecutor() throws Exception {
        // These two flags in the ad_client_flags preferences move the answer to a thread named
        // ad-background, so the test must wait on the latch.
        app.getSharedPreferences("ad_client_flags", 0).edit().putBoolean("ad_executor_enabled", true)
                .putBoolean("ad_load_in_background", true).commit();
        CountDownLatch done = new CountDownLatch(1);
        // A null request travels as a null parcel.
        AdRequestLauncher.load(app, AdConfig.INTERSTITIAL, null, listener(done));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // With no request data the keyword reads none.
        assertEquals("ad-background:format=interstitial" + pkg() + ";keyword=none;unit=none", signals);
    }

    @Test
    public void rewardedLoadTaskAnswersCallbackOrReportsFailure() {
        RewardedLoadCallback callback = new RewardedLoadCallback() {
            public void onAdLoaded(String ad) {
                signals = ad;
            }
        };
        new RewardedLoadTask(app, "unit1", new AdRequestData("kw"), callback).run();
        assertEquals("format=rewarded" + pkg() + ";keyword=kw;unit=unit1", signals);
        signals = null;
        // A task given an empty unit must not call back and must log an error under
        // RewardedAd.load.
        new RewardedLoadTask(app, "", new AdRequestData("kw"), callback).run();
        assertNull(signals);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("RewardedAd.load").get(0).type);
    }

    @Test
    public void providerGivesTheSourceOfTheContext() {
        assertEquals("AdSource(" + app.getPackageName() + ")", ProviderFactory.createProvider(app).getSource().toString());
    }

    /**
     * Resets the stored defaults, then sets the first-load time and the ad time as millisecond
     * offsets from now; an ad offset of 0 stores 0 instead.
     */
    private void stamp(long firstLoadFromNow, long adTimeFromNow) {
        AppPreferences prefs = new AppPreferences(app);
        prefs.resetDefaults(false);
        long now = System.currentTimeMillis();
        prefs.putLong(adFirstLoadTime, now + firstLoadFromNow);
        prefs.putLong(admobLoadTime, adTimeFromNow == 0 ? 0 : now + adTimeFromNow);
    }

    @Test
    public void adLoadIsStaleAfterAMinute() {
        // A first load 61 s ago is stale and one 55 s ago is not, so the limit lies between them.
        stamp(-61000, 0);
        assertTrue(AdTiming.isAdLoadStale(app));
        stamp(-55000, 0);
        assertFalse(AdTiming.isAdLoadStale(app));
    }

    @Test
    public void canShowAdFirstStampsThenWaitsThePeriodOrIsForced() {
        // With no ad time the first call stores now and answers no; the second answers no because
        // that time is fresh; force answers yes regardless.
        stamp(0, 0);
        assertFalse(AdTiming.canShowAd(app, false, 60000));
        assertTrue(new AppPreferences(app).getLong(admobLoadTime) > System.currentTimeMillis() - 5000);
        assertFalse(AdTiming.canShowAd(app, false, 60000));
        assertTrue(AdTiming.canShowAd(app, true, 60000));
        // A first load a day ago and an ad 61 s ago pass a 60000 ms period, while a period of 0 is
        // refused.
        stamp(-86400000L, -61000);
        assertTrue(AdTiming.canShowAd(app, false, 60000));
        assertFalse(AdTiming.canShowAd(app, false, 0));
    }

    @Test
    public void canShowAdPeriodGrowsWithAFirstLoadTimeAhead() {
        long day = 86400000L;
        // first-load ahead by: 1 day doubles the period, 20 days quadruple it, 25 days make it 0
        long[][] cases = {{day, -119000, 0}, {day, -121000, 1}, {20 * day, -239000, 0},
                {20 * day, -241000, 1}, {25 * day, -day, 0}};
        // Each case holds the first-load offset, the ad offset and the expected answer (1 means
        // allowed). One day ahead gives a period of 120000 ms, so an ad 119 s old waits and one
        // 121 s old passes. Twenty days ahead gives 240000 ms, with 239 s and 241 s on either
        // side.
        for (long[] c : cases) {
            stamp(c[0], c[1]);
            assertEquals(c[2] == 1, AdTiming.canShowAd(app, false, 60000));
        }
    }
}
