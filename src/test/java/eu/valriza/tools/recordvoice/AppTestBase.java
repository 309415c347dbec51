package eu.valriza.tools.recordvoice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import eu.valriza.tools.recordvoice.services.ServiceMainApplication;

/**
 * Shared set-up of the Robolectric tests: the microphone permission granted, the recording folder
 * (the external files dir of the test) and the service's static state reset.
 */
public abstract class AppTestBase {

    protected Application app;
    protected File folder;
    protected ServiceController<ServiceMainApplication> serviceController;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        folder = app.getExternalFilesDir(null);
        // The service keeps its state in static fields, which outlive one test.
        Object[][] statics = {{"status", 0}, {"currentFile", ""}, {"currentFileName", ""}, {"recordFileName", ""},
                {"mediaPosition", 0}, {"mediaDuration", 0}, {"recordSeconds", 0L}, {"running", false},
                {"stopRequested", false}, {"service", null}, {"identifier", ""}};
        // Each entry is a field name and the value it is reset to. A renamed field makes
        // getDeclaredField fail the set-up, and a value of the wrong type makes set throw.
        for (Object[] entry : statics) {
            Field field = ServiceMainApplication.class.getDeclaredField((String) entry[0]);
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, entry[1]);
        }
    }

    @After
    public void tearDownService() {
        // Only tests that called startService have a controller. Destroying it ends the service,
        // so it can't act in the next test.
        if (serviceController != null) {
            serviceController.destroy();
            // Runs the work that destroying posts to the main looper while this test still owns
            // it.
            idle();
        }
    }

    protected File makeFile(String name, int size, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds size zero bytes, so the size sort can rely on the given sizes.
            out.write(new byte[size]);
        }
        // This is set after the stream is closed, because writing would move the time to now.
        file.setLastModified(modified);
        return file;
    }

    /** Launches MainActivity as a user would, pressing Accept when the terms dialog shows. */
    protected ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = open();
        AlertDialog terms = termsDialog(controller.get());
        // The dialog is missing or hidden when the terms were already accepted earlier in the same
        // test.
        if (terms != null && terms.isShowing()) {
            terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        return controller;
    }

    /** Launches MainActivity and leaves any dialog as it is. */
    protected static ActivityController<MainActivity> open() {
        // setup drives create, start, post-create, resume and making the activity visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected static AlertDialog termsDialog(MainActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // Null when no fragment was added under the tag "dialog".
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * Creates and starts the real service, which registers its receivers on the application.
     */
    protected ServiceMainApplication startService() {
        // Flags 0 and start id 1.
        serviceController = Robolectric.buildService(ServiceMainApplication.class).create().startCommand(0, 1);
        idle();
        return serviceController.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The service records and plays on its own threads: runs the main looper until the condition
     * holds, for at most five seconds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms of sleep make the five seconds, not counting the time spent idling.
        // The looper is idled before each check so that work the service threads post to the main
        // thread has run.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }
}
