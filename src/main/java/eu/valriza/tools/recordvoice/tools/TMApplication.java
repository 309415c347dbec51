package eu.valriza.tools.recordvoice.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import eu.valriza.tools.recordvoice.AdManager;
import model.RecordingState;
import stats.UsageStats;

/**
 * Application object: holds the ad manager, the usage statistics and the recording state for as
 * long as the process lives, and the activity that is on screen with its message handler.
 */
public class TMApplication extends Application {

    private AdManager adManager = null;
    private UsageStats usageStats = null;
    private RecordingState recordingState = null;

    private Activity activity = null;
    private Handler activityHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per process; the getters return null before onCreate runs.
        adManager = new AdManager(this);
        usageStats = new UsageStats();
        recordingState = new RecordingState();
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public UsageStats getUsageStats() {
        return usageStats;
    }

    public RecordingState getRecordingState() {
        return recordingState;
    }

    public void attachActivity(Activity activity, Handler handler) {
        this.activity = activity;
        this.activityHandler = handler;
        // The ad manager builds its dialogs on the activity now on screen.
        adManager.setActivity(activity);
    }

    public void saveState(Activity activity) {
        // Only the last-saved time is stamped here.
        recordingState.stampLastTime();
    }

    /**
     * The activity leaves for good, so it is dropped together with its handler and banner.
     */
    public void onActivityExit(Activity activity) {
        // Cleared so the process-long application holds no reference to the finished activity or
        // its handler.
        this.activity = null;
        this.activityHandler = null;
        // The banner view belongs to the exited activity's layout.
        adManager.destroyBanner();
    }
}
