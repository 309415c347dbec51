/*
 * Drives MainActivity through Robolectric to check back handling, the rating prompt, the terms
 * dialog and the microphone permission request. Each test starts from the state AppTestBase sets
 * up: the permission granted, the service statics reset and the external files dir as the
 * recording folder. launch() accepts the terms dialog for the test, while open() leaves it showing
 * so a test can answer it itself. Dialogs are counted through ShadowDialog, which keeps every
 * dialog shown during the test, so the counts below include the terms dialog.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.recordlist.InfoFragment;
import app.recordlist.RecordListFragment;
import app.recordlist.StringIds;
import app.recordlist.ViewIds;

/** Back handling, the rating prompt, the terms dialog and the microphone permission. */
@RunWith(RobolectricTestRunner.class)
public class BackAndDialogsTest extends AppTestBase {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); the stored times below are set two days back,
     * so a once-a-day gate has already passed.
     */
    private static final long DAY = 86400000L;

    @Test
    public void backClosesDrawerThenReturnsToListThenExitsOnSecondPress() {
        MainActivity activity = launch().get();
        DrawerLayout drawer = activity.findViewById(ViewIds.drawer_layout);
        // Opened without animation (false), so the drawer is fully open before the first back
        // press.
        drawer.openDrawer(GravityCompat.START, false);
        // The first press only closes the drawer. The asserts that follow show that the activity
        // keeps running and that the list fragment is still in place.
        activity.onBackPressed();
        // let the closing slide end: a drawing pass would call computeScroll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        ((NavigationView) activity.findViewById(ViewIds.nav_view)).getMenu()
                .performIdentifierAction(ViewIds.nav_info, 0);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof InfoFragment);
        // From a screen other than the list, back returns to RecordListFragment and shows no
        // toast, so the exit warning is not yet armed.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof RecordListFragment);
        assertNull(ShadowToast.getTextOfLatestToast());

        // On the list, the first press only shows the press-again toast and the second one
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(StringIds.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptShowsOnceADayWhileOnlineUntilAnswered() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putLong("rfi", System.currentTimeMillis() - 2 * DAY).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The device is offline at launch, so the prompt must not show even though the stored time
        // is two days old. The original network info is kept so it can be restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = launch();
        // the terms dialog that launch() accepted is the only one shown so far
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // pause().resume() runs the activity's resume path again, and the prompt shows now that a
        // network is present.
        controller.pause().resume();
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(StringIds.ratingPromptTitle), shadowOf(prompt).getTitle().toString());

        // A second resume on the same day shows nothing new: the count stays at two, the terms
        // dialog plus the prompt.
        controller.pause().resume();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // The negative answer ends the prompt for good: even with rls set two days back, the next
        // resume adds no dialog.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        prefs.edit().putLong("rls", System.currentTimeMillis() - 2 * DAY).commit();
        controller.pause().resume();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void termsDialogOnFirstLaunchDeclineClosesAcceptIsKept() {
        // The acceptance time is stored in this named preferences file, not in the default one; 0
        // means not accepted.
        SharedPreferences local = app.getSharedPreferences("localPreferences", 0);
        MainActivity first = open().get();
        AlertDialog dialog = termsDialog(first);
        assertEquals(app.getString(StringIds.terms_title), shadowOf(dialog).getTitle().toString());
        // Declining finishes the activity and stores nothing, so the next launch asks again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.isFinishing());
        assertEquals(0L, local.getLong("dtAcceptance", 0));

        MainActivity second = open().get();
        termsDialog(second).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.isFinishing());
        assertTrue(local.getLong("dtAcceptance", 0) > 0);

        // Once the terms are accepted, a fresh launch has no dialog fragment, so termsDialog
        // returns null.
        assertNull(termsDialog(open().get()));
    }

    @Test
    public void missingMicrophonePermissionIsAskedForAndGrantEnsuresTheFolder() {
        // Revoking the permission that AppTestBase granted makes the launch ask for it with
        // request code 1.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The folder preference stays empty until the permission is granted.
        assertEquals("", prefs.getString("pref_c_et_folder_recording", ""));

        // The results are passed in by hand, because Robolectric does not answer the request
        // itself. A denial leaves the folder unset and shows the toast.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("", prefs.getString("pref_c_et_folder_recording", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App needs permission"));

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant stores the app's external files dir as the recording folder.
        assertEquals(folder.getAbsolutePath(), prefs.getString("pref_c_et_folder_recording", ""));
    }
}
