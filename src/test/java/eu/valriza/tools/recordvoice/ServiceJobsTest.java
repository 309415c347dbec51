/*
 * Starts the recording service, joins it to MainActivity and checks recording, playback, the
 * notification, system broadcasts, the drawer reset and recorder failures. The service works on
 * its own threads, so the tests poll with waitFor until status codes or views change. In these
 * tests 10, 11 and 12 are recording stopped, running and paused, and 20, 21 and 22 are playback
 * stopped, playing and paused. Private fields are read by reflection, and two MediaRecorder
 * shadows make prepare or stop throw.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import app.recordlist.DrawableIds;
import app.recordlist.ViewIds;
import eu.valriza.tools.recordvoice.services.ServiceMainApplication;
import model.RecordingItem;
import settings.AppPreferences;

/** The service side joined to the activity: record, play, notification, reset, recorder failure. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends AppTestBase {

    /**
     * Status is static on the service class, so it can be read without an instance.
     */
    private static int status() {
        return ServiceMainApplication.getStatus();
    }

    private Notification notification() {
        // Reads the notification with id 1; returns null once it has been cancelled.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Reads a private field by name; renaming the field in the service breaks this lookup at run
     * time.
     */
    private static Object field(ServiceMainApplication service, String name) throws Exception {
        Field field = ServiceMainApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    /**
     * ShadowMediaPlayer only plays sources it has been told about, so each file gets media info
     * with a 60000 ms duration and no prepare delay.
     */
    private File playable(String name) throws Exception {
        File file = makeFile(name, 100, System.currentTimeMillis());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file;
    }

    @Test
    public void recordPanelRecordsPausesResumesAndStops() throws Exception {
        ServiceMainApplication service = startService();
        MainActivity activity = launch().get();
        TextView progress = activity.findViewById(ViewIds.progressText);

        click(activity, ViewIds.recordPanel);
        // Waits for both the status and the first timer text, since the service thread updates
        // them.
        waitFor(() -> status() == 11 && progress.getText().toString().startsWith("00:00:0"));
        String name = ServiceMainApplication.getRecordFileName();
        // File names are "rv", eight digits, "_", six digits and ".m4a".
        assertTrue(name.matches("rv\\d{8}_\\d{6}\\.m4a"));
        assertTrue(progress.getText().toString().matches("00:00:0\\d recorded :" + name));
        assertTrue(title(shadowOf(service).getLastForegroundNotification()).startsWith("Recording"));

        // The stop panel toggles pause: the first press gives 12 and the second gives 11 again.
        click(activity, ViewIds.stopPanel);
        assertEquals(12, status());
        click(activity, ViewIds.stopPanel);
        assertEquals(11, status());

        // Creates a file with the recording's name, so the list has an entry to show once
        // recording stops.
        makeFile(name, 10, System.currentTimeMillis());
        // Pressing the record panel while recording stops it, giving status 10.
        click(activity, ViewIds.recordPanel);
        assertEquals(10, status());
        ListView list = activity.findViewById(ViewIds.fileList);
        assertEquals(name, ((RecordingItem) list.getItemAtPosition(1)).getName());
    }

    @Test
    public void rowTapPlaysPausesResumesAndStops() throws Exception {
        playable("talk.mp3");
        ServiceMainApplication service = startService();
        MainActivity activity = launch().get();
        SeekBar bar = activity.findViewById(ViewIds.progressBar);
        TextView progress = activity.findViewById(ViewIds.progressText);

        ((ListView) activity.findViewById(ViewIds.fileList)).performItemClick(null, 1, 0);
        waitFor(() -> status() == 21 && bar.getVisibility() == View.VISIBLE);
        // The bar's maximum is the duration from the media info.
        assertEquals(60000, bar.getMax());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(progress.getText().toString().endsWith(" / 60000 :talk.mp3"));

        // The playback panel toggles pause, and the control panel stops playback (20).
        click(activity, ViewIds.playbackPanel);
        assertEquals(22, status());
        click(activity, ViewIds.playbackPanel);
        assertEquals(21, status());
        click(activity, ViewIds.playbackControlPanel);
        assertEquals(20, status());

        ((ListView) activity.findViewById(ViewIds.fileList)).performItemClick(null, 1, 0);
        waitFor(() -> status() == 21);
        // The thread is captured before reset, so the test can wait for it to end afterwards.
        Thread progressThread = (Thread) field(service, "progressThread");
        ((NavigationView) activity.findViewById(ViewIds.nav_view)).getMenu().performIdentifierAction(ViewIds.nav_reset, 0);
        waitFor(() -> !progressThread.isAlive());
    }

    @Test
    public void notificationFollowsStatusAndSwitchTurnsItOff() throws Exception {
        playable("talk.mp3");
        startService();
        // The service shows the idle notification before any activity exists.
        assertEquals("Ready", title(notification()));
        assertEquals(DrawableIds.iconIdle, notification().getSmallIcon().getResId());
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        click(activity, ViewIds.recordPanel);
        waitFor(() -> status() == 11);
        // The icon is updated from the service thread, so the test polls for it.
        waitFor(() -> notification().getSmallIcon().getResId() == DrawableIds.iconRecording);
        click(activity, ViewIds.recordPanel);
        assertEquals("Ready", title(notification()));

        ((ListView) activity.findViewById(ViewIds.fileList)).performItemClick(null, 1, 0);
        waitFor(() -> notification().getSmallIcon().getResId() == DrawableIds.iconPlaying);
        assertEquals("Playing talk.mp3", title(notification()));
        click(activity, ViewIds.playbackControlPanel);
        assertEquals(DrawableIds.iconIdle, notification().getSmallIcon().getResId());

        NavigationView nav = activity.findViewById(ViewIds.nav_view);
        nav.getMenu().performIdentifierAction(ViewIds.nav_settings, 0);
        idle();
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        ((PreferenceFragmentCompat) settings).findPreference("pref_n_cbp_active").performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_n_cbp_active", true));
        assertNotNull(notification());
        controller.pause().resume();
        idle();
        assertNull(notification());
    }

    @Test
    public void screenAndBootEventsReachService() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With autostart off, a boot broadcast starts no service; with it on, the service is
        // started.
        prefs.edit().putBoolean("pref_g_cbp_autostart", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        prefs.edit().putBoolean("pref_g_cbp_autostart", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(ServiceMainApplication.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        ServiceMainApplication service = startService();
        PendingIntent before = shadowOf(service).getLastForegroundNotification().contentIntent;
        // The list is cleared so only services started from here on are counted.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // The first screen-on stores a positive stamp, rebuilds the notification's content intent,
        // and starts the service with mode 2 and the receiver's name.
        long stamp = new AppPreferences(app).getLong("service_lch");
        assertTrue(stamp > 0);
        PendingIntent rebuilt = shadowOf(service).getLastForegroundNotification().contentIntent;
        assertNotSame(before, rebuilt);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(2, started.getIntExtra("i_x_to_s_mode", 0));
        assertEquals("ReceiverSystemEvent", started.getStringExtra("i_x_to_s_identifier"));

        // A second screen-on and a screen-off each still start the service (two entries left), but
        // neither changes the stamp nor rebuilds the content intent.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(stamp, new AppPreferences(app).getLong("service_lch"));
        assertSame(rebuilt, shadowOf(service).getLastForegroundNotification().contentIntent);
        assertEquals(2, shadowOf(app).getAllStartedServices().size());
        // Some broadcast whose action ends in .f_r1_va_s must have carried action extra 21.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                i.getAction().endsWith(".f_r1_va_s") && i.getIntExtra("s_rs_to_s_action", 0) == 21));
    }

    @Test
    public void drawerResetShutsDownAndRestartsService() throws Exception {
        ServiceMainApplication service = startService();
        MainActivity activity = launch().get();
        TextView progress = activity.findViewById(ViewIds.progressText);
        click(activity, ViewIds.recordPanel);
        waitFor(() -> progress.getText().toString().startsWith("00:00:0"));
        // The timer thread exists only while recording, so it is read after the timer text
        // appears.
        Thread timer = (Thread) field(service, "recordTimerThread");
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        // The screen receiver is registered while the service runs.
        assertTrue(shadowOf(app).hasReceiverForIntent(screenOn));
        shadowOf(app).clearStartedServices();

        NavigationView nav = activity.findViewById(ViewIds.nav_view);
        nav.getMenu().performIdentifierAction(ViewIds.nav_reset, 0);
        idle();

        // Reset sets the stop flag, removes both receivers, stops the service and starts it again
        // with mode 1.
        assertTrue(ServiceMainApplication.isStopRequested());
        assertFalse(shadowOf(app).hasReceiverForIntent(screenOn));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(app.getPackageName() + ".f_a_va_s")));
        String name = ServiceMainApplication.class.getName();
        assertEquals(name, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(name, restarted.getComponent().getClassName());
        assertEquals(1, restarted.getIntExtra("i_x_to_s_mode", 0));
        // The recording timer thread must end as part of the reset.
        waitFor(() -> !timer.isAlive());
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void recorderFailureShowsInfoDialog() throws Exception {
        startService();
        MainActivity activity = launch().get();

        click(activity, ViewIds.recordPanel);
        // The prepare failure appears as a dialog tagged "dialog" on the framework fragment
        // manager; it carries id 52 and shows the exception's message.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertEquals(52, dialog.getArguments().getInt("id"));
        assertEquals("Information", dialog.getArguments().getString("title"));
        assertEquals("microphone busy", dialog.getArguments().getString("message"));
        assertTrue(dialog.getDialog().isShowing());
        // Recording never reaches 11 after the failure.
        assertNotEquals(11, status());
    }

    @Test
    @Config(shadows = ShortRecorder.class)
    public void recordingWhoseStopFailsIsStillReleased() throws Exception {
        ServiceMainApplication service = startService();
        MainActivity activity = launch().get();

        click(activity, ViewIds.recordPanel);
        waitFor(() -> status() == 11);
        // Stopping throws in this shadow, yet status returns to 10 and the recorder field is
        // cleared.
        click(activity, ViewIds.recordPanel);
        assertEquals(10, status());
        assertNull(field(service, "mediaRecorder"));
    }

    /** A recorder whose stop fails, as it does on a device when no audio has come in yet. */
    @Implements(MediaRecorder.class)
    public static class ShortRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Thrown on every call, so the first stop after recording has started fails.
            throw new RuntimeException("stop failed");
        }
    }

    /** A recorder whose prepare fails, as a busy microphone does on a device. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // Thrown on every call, so recording can never get past prepare.
            throw new IllegalStateException("microphone busy");
        }
    }
}
