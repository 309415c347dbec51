/*
 * Drives MainActivity under Robolectric through the drawer and the options menu and checks the
 * info, grid, settings and hidden control screens. It relies on AppTestBase for launch, idle,
 * makeFile, folder and app. resolve registers fake resolvers so the app's intents can be started;
 * click presses a view, lets the main looper run and returns the activity that was started, or
 * null. The control screen stays hidden unless grid is chosen before store within a time window,
 * and the tests check each case after a full stop-and-resume cycle of the activity.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import adapter.ItemAdapter;
import app.recordlist.LayoutIds;
import app.recordlist.RecordListFragment;
import app.recordlist.StringIds;
import app.recordlist.ViewIds;
import eu.valriza.tools.recordvoice.tools.TMApplication;
import model.RecordingState;
import settings.AppPreferences;

/**
 * The drawer and options screens: info, grid, settings and the hidden control screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    /**
     * The addresses the info buttons and settings entries are expected to carry.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=eu.valriza.tools.recordvoice";
    private static final String MARKET = "market://details?id=eu.valriza.tools.recordvoice";
    private static final String WWW = "https://www.example.com/";
    private static final String MAIL = "mailto:info@example.com";

    /** Lets some activity resolve each address (mailto: as SENDTO, others as VIEW). */
    private void resolve(String... uris) {
        for (String uri : uris) {
            // Mail addresses are matched as SENDTO and all others as VIEW, the same actions the
            // buttons use; an empty ResolveInfo is enough, since only whether a resolver exists
            // counts.
            Intent intent = new Intent(uri.startsWith("mailto") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, Uri.parse(uri));
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, new ResolveInfo());
        }
    }

    private static NavigationView drawer(MainActivity activity) {
        return activity.findViewById(ViewIds.nav_view);
    }

    private static void select(MainActivity activity, int item) {
        // Fires the drawer item as if it were tapped, then idles so the fragment change is done
        // before the view is read.
        drawer(activity).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent click(View view) {
        view.performClick();
        idle();
        // Returns null when nothing was started, which the fallback test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Preference pref(MainActivity activity, String key) {
        // Throws a ClassCastException unless the settings fragment is the one now in the
        // container.
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(ViewIds.fragment_container)).findPreference(key);
    }

    @Test
    public void infoShowsAppVersionLastRecordingAndButtonsStartIntents() throws Exception {
        // Two recordings with different modification times: only the newer one (size 321) should
        // appear as the last recording.
        makeFile("new.mp3", 321, 1624190400000L);
        makeFile("old.mp3", 999, 1584273600000L);
        // Every target is registered, so no button takes a fallback path.
        resolve(STORE, MARKET, WWW, WWW + "apps", MAIL);
        MainActivity activity = launch().get();
        select(activity, ViewIds.nav_info);

        String info = text(activity, ViewIds.infoText);
        assertTrue(info, info.startsWith("Record Voice") && info.contains("Version: 1.0 (1)")
                && info.contains("Last recording: 2021-06-20 (321)"));
        // Parallel arrays: each button must start VIEW with the address at the same index. Rate
        // uses the market scheme because a resolver for it exists.
        int[] buttons = {ViewIds.storePageButton, ViewIds.moreAppsButton, ViewIds.websiteButton, ViewIds.rateButton};
        String[] uris = {STORE, WWW + "apps", WWW, MARKET};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = click(activity.findViewById(buttons[i]));
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(uris[i], intent.getDataString());
        }
        Intent mail = click(activity.findViewById(ViewIds.emailButton));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(MAIL, mail.getDataString());
        // The mail subject is the package name.
        assertEquals("eu.valriza.tools.recordvoice", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void gridShowsRowsWithImagesAndTapOpensStoreLink() {
        resolve(STORE);
        MainActivity activity = launch().get();
        // The grid is opened from the options menu, not the drawer.
        shadowOf(activity).clickMenuItem(ViewIds.action_grid);
        idle();

        GridView grid = activity.findViewById(ViewIds.itemGrid);
        Resources res = activity.getResources();
        // gridTable is an array of row arrays; in each row, index 3 is the title and index 2 is
        // added to the store web URL.
        TypedArray rows = res.obtainTypedArray(LayoutIds.gridTable);
        assertEquals(rows.length(), grid.getAdapter().getCount());
        for (int i = 0; i < rows.length(); i++) {
            TypedArray row = res.obtainTypedArray(rows.getResourceId(i, 0));
            // Child i is used as row i, so every row must already be laid out as a child.
            View cell = grid.getChildAt(i);
            ItemAdapter.ItemViewHolder holder = (ItemAdapter.ItemViewHolder) cell.getTag();
            // The cell shows the very drawable the item holds, not a copy.
            assertTrue(holder.item.image != null && holder.image.getDrawable() == holder.item.image);
            assertEquals(row.getString(3), ((TextView) cell.findViewById(ViewIds.itemTitle)).getText().toString());
            assertEquals(res.getString(StringIds.storeWebUrl) + row.getString(2), click(cell).getDataString());
        }
    }

    @Test
    public void settingsCheckFolderCarryIntentsAndRestartInNewLanguage() {
        resolve(WWW, MAIL, MARKET, WWW + "apps", WWW + "privacy");
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(ViewIds.action_settings);
        idle();

        Preference folderPref = pref(activity, AppPreferences.prefRecordingFolder);
        // A folder that does not exist is rejected: the listener returns false and shows the
        // not-found toast.
        assertFalse(folderPref.callChangeListener(new File(folder, "missing").getPath()));
        assertEquals(activity.getString(StringIds.folderNotFound), ShadowToast.getTextOfLatestToast());
        assertTrue(folderPref.callChangeListener(folder.getPath()));
        // Keys and addresses are paired by index; each key is prefixed with pref_o_ps_.
        String[] keys = {"www", "email", "rate", "more", "privacy_policy"};
        String[] uris = {WWW, MAIL, MARKET, WWW + "apps", WWW + "privacy"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(uris[i], pref(activity, "pref_o_ps_" + keys[i]).getIntent().getDataString());
        }

        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ((ListPreference) pref(activity, AppPreferences.prefLanguageList)).setValue("pl");
        idle();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("pl", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The restarted screen shows Polish strings for both the sort button and the info text.
        assertEquals("Nazwa", text(restarted, ViewIds.sortNameButton));
        select(restarted, ViewIds.nav_info);
        assertTrue(text(restarted, ViewIds.infoText).contains("Wersja: 1.0 (1)"));
    }

    @Test
    public void withoutResolversNothingStartsAndStoreLinksFallBackToWeb() {
        // Only the web store link can be resolved here.
        resolve(STORE);
        MainActivity activity = launch().get();
        select(activity, ViewIds.nav_info);
        // With no recordings, the last recording shows a dash.
        assertTrue(text(activity, ViewIds.infoText).contains("Last recording: -"));
        // No resolver for the website, so clicking starts nothing.
        assertNull(click(activity.findViewById(ViewIds.websiteButton)));
        // The market link cannot be resolved, so rate falls back to the web store address.
        assertEquals(STORE, click(activity.findViewById(ViewIds.rateButton)).getDataString());

        select(activity, ViewIds.nav_settings);
        assertEquals(STORE, pref(activity, "pref_o_ps_rate").getIntent().getDataString());
        // Entries whose target cannot be resolved have no intent at all.
        assertNull(pref(activity, "pref_o_ps_www").getIntent());
        assertNull(pref(activity, "pref_o_ps_email").getIntent());
    }

    @Test
    public void controlUnlockedByGridThenStoreShowsLabelsCyclesLevelAndResets() {
        // The recording state belongs to the application, so it survives the activity and can be
        // checked after reset.
        RecordingState state = ((TMApplication) app).getRecordingState();
        long start = state.startTime();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertFalse(drawer(activity).getMenu().findItem(ViewIds.nav_control).isVisible());
        // Grid then store, in that order, unlocks the control entry; the check is made only after
        // the stop-and-resume cycle that follows.
        shadowOf(activity).clickMenuItem(ViewIds.action_grid);
        shadowOf(activity).clickMenuItem(ViewIds.action_store);
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(drawer(activity).getMenu().findItem(ViewIds.nav_control).isVisible());
        select(activity, ViewIds.nav_control);

        String previous = "";
        // Six presses cover five levels and wrap: labels 0 to 4 each grow longer than the one
        // before, then i = 5 shows level 0 again, which is why the length check is skipped there.
        for (int i = 0; i < 6; i++) {
            String label = text(activity, ViewIds.controlStatusText);
            assertEquals(state.levelLabel(i % 5), label);
            assertTrue(i == 5 || label.length() > previous.length());
            previous = label;
            activity.findViewById(ViewIds.levelButton).performClick();
        }
        activity.findViewById(ViewIds.resetButton).performClick();
        // Reset moves the start time later than the value read before launch.
        assertTrue(state.startTime() > start);

        // A rotation to landscape must keep the control screen attached, and back must return to
        // the record list.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        assertTrue(activity.findViewById(ViewIds.controlStatusText).isAttachedToWindow());
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof RecordListFragment);
    }

    @Test
    public void controlStaysHiddenForStoreBeforeGridAndAfter150Seconds() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Store before grid is the wrong order, so the entry stays hidden.
        shadowOf(activity).clickMenuItem(ViewIds.action_store);
        shadowOf(activity).clickMenuItem(ViewIds.action_grid);
        controller.pause().stop().restart().start().resume();
        idle();
        assertFalse(drawer(activity).getMenu().findItem(ViewIds.nav_control).isVisible());

        shadowOf(activity).clickMenuItem(ViewIds.action_store);
        // Store is recorded as "L" together with a time; pushing that time back by 150001 ms, 1 ms
        // past 150 s, keeps the entry hidden even though grid came before.
        assertEquals("L", new AppPreferences(app).getString(AppPreferences.lastAction, ""));
        new AppPreferences(app).putLong(AppPreferences.lastDate, System.currentTimeMillis() - 150001L);
        controller.pause().stop().restart().start().resume();
        idle();
        assertFalse(drawer(activity).getMenu().findItem(ViewIds.nav_control).isVisible());
    }
}
