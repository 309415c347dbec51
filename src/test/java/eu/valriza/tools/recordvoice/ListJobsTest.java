/*
 * Exercises the record list of MainActivity against real files in the test folder. It covers the
 * three sort buttons and the mode kept across launches, the long-press row menu (play, share,
 * delete), a row tap refused during recording, and Clear all from the drawer. Playback goes
 * through the service created by startService, which works on its own threads, so the test polls
 * its static status with waitFor. The service's status field is set by reflection, which puts the
 * list into a recording state without recording anything.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import app.recordlist.StringIds;
import app.recordlist.ViewIds;
import eu.valriza.tools.recordvoice.services.ServiceMainApplication;
import model.RecordingItem;
import settings.AppPreferences;

/** The record list: sort buttons, the row menu, and Clear all from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest extends AppTestBase {

    /**
     * Builds a string from the first letter of each file name in list order, skipping position 0,
     * so an empty list gives an empty string.
     */
    private static String order(MainActivity activity) {
        ListView list = activity.findViewById(ViewIds.fileList);
        StringBuilder names = new StringBuilder();
        for (int i = 1; i < list.getCount(); i++) {
            names.append(((RecordingItem) list.getItemAtPosition(i)).getName().charAt(0));
        }
        return names.toString();
    }

    @Test
    public void sortButtonsSortReverseAndKeepTheModeOnANewLaunch() throws Exception {
        long now = System.currentTimeMillis();
        // name order a B c (case ignored), size order a c B, date order B a c (newest first)
        makeFile("a.mp3", 30, now - 2000000);
        makeFile("B.mp3", 10, now - 1000000);
        makeFile("c.mp3", 20, now - 3000000);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // The default order is by date, newest first: B (now − 1,000,000 ms), a (− 2,000,000), c
        // (− 3,000,000).
        assertEquals("Bac", order(activity));

        int[] buttons = {ViewIds.sortNameButton, ViewIds.sortNameButton, ViewIds.sortSizeButton,
                ViewIds.sortSizeButton, ViewIds.sortDateButton, ViewIds.sortDateButton};
        // The first click on a column sorts it descending and the second ascending: names cBa then
        // aBc, sizes a(30) c(20) B(10) then the reverse, dates newest first then oldest first.
        String[] orders = {"cBa", "aBc", "acB", "Bca", "Bac", "caB"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(orders[i], order(activity));
        }
        // The activity is destroyed and a new one launched; the list must keep the last mode, date
        // with oldest first.
        controller.pause().stop().destroy();

        assertEquals("caB", order(launch().get()));
    }

    /** Long-presses a row (1 = first file) and picks an entry of the context menu (0 delete, 1 play, 2 share). */
    private static void rowMenu(MainActivity activity, int row, int entry) {
        ListView list = activity.findViewById(ViewIds.fileList);
        // Under Robolectric the context menu shows as a list dialog, so an entry is picked by
        // clicking its item.
        list.showContextMenuForChild(list.getChildAt(row));
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    private static void setStatus(int status) throws Exception {
        Field field = ServiceMainApplication.class.getDeclaredField("status");
        field.setAccessible(true);
        field.set(null, status);
    }

    @Test
    public void rowMenuPlaysSharesAndDeletesAndRowTapIsRefusedWhileRecording() throws Exception {
        long now = System.currentTimeMillis();
        File first = makeFile("a.mp3", 10, now);
        makeFile("b.mp3", 10, now - 60000);
        MainActivity activity = launch().get();

        // With status 11 set, a tap on row 1 must be refused with the recording toast, and no
        // broadcast goes out.
        setStatus(11);
        ListView list = activity.findViewById(ViewIds.fileList);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(activity.getString(StringIds.recordingInProgress) + " "
                + activity.getString(StringIds.actionNotAllowed), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // Reset to 0 so that the row menu below is accepted.
        setStatus(0);

        // Registers the file with the shadow player as 60000 ms long with no preparation delay, so
        // playing it can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The play entry needs the service to exist; its controller is destroyed in the tear-down.
        startService();
        rowMenu(activity, 1, 1);
        // waitFor runs the looper and polls for up to five seconds until the service reports 21,
        // with the first file as the current one.
        waitFor(() -> ServiceMainApplication.getStatus() == 21);
        assertEquals(first.getAbsolutePath(), ServiceMainApplication.getCurrentFile());
        // play on the file being played stops it
        rowMenu(activity, 1, 1);
        waitFor(() -> ServiceMainApplication.getStatus() == 20);

        // Share opens a chooser around a send intent whose stream is a content URI from the app's
        // file provider, not a file path.
        rowMenu(activity, 1, 2);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = (Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", uri.getScheme());
        assertEquals("eu.valriza.tools.recordvoice.fileprovider", uri.getAuthority());

        // Delete removes both the file on disk and its row, so only b is left.
        rowMenu(activity, 1, 0);
        assertFalse(first.exists());
        assertEquals("b", order(activity));
    }

    @Test
    public void clearAllFromTheDrawerDeletesEveryFileOnOk() throws Exception {
        makeFile("a.mp3", 10, 1000);
        makeFile("b.mp3", 10, 2000);
        MainActivity activity = launch().get();
        NavigationView nav = activity.findViewById(ViewIds.nav_view);

        nav.getMenu().performIdentifierAction(ViewIds.nav_clear, 0);
        // The negative button cancels and keeps both files.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, folder.listFiles().length);

        nav.getMenu().performIdentifierAction(ViewIds.nav_clear, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button empties both the folder and the list, and the status line then
        // counts zero files.
        assertEquals(0, folder.listFiles().length);
        assertEquals("", order(activity));
        assertTrue(((TextView) activity.findViewById(ViewIds.statusText)).getText().toString().startsWith("Files=0"));

        // a folder path that can't be listed
        new AppPreferences(app).putString(AppPreferences.prefRecordingFolder, makeFile("c.mp3", 10, 3000).getPath());
        // The folder preference now names a regular file, which cannot be listed. Answering OK
        // must leave that file in place.
        nav.getMenu().performIdentifierAction(ViewIds.nav_clear, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(folder, "c.mp3").exists());
    }
}
