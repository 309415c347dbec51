package model;

import eu.valriza.tools.recordvoice.services.ServiceMainApplication;
import eu.valriza.tools.recordvoice.tools.DateUtils;

/**
 * Times of the running app (start or last reset, last saved state) and the service state as text
 * for the control screen.
 */
public class RecordingState {

    private long startTime = 0L;
    /**
     * Stays 0 until the first stampLastTime; reset does not touch it.
     */
    private long lastTime = 0L;

    public RecordingState() {
        reset();
    }

    public long startTime() {
        return startTime;
    }

    public long lastTime() {
        return lastTime;
    }

    /**
     * Called when the app saves its state.
     */
    public void stampLastTime() {
        lastTime = DateUtils.currentTimeMillis();
    }

    public void reset() {
        startTime = DateUtils.currentTimeMillis();
    }

    /**
     * Level 0 gives the status only; each higher level, up to 4, adds one more line.
     */
    public String levelLabel(int level) {
        // The platform line separator, which is "\n" on Android.
        String separator = System.getProperty("line.separator");
        // Reads the service's static state at call time, so the text is a snapshot.
        String label = "Status=" + ServiceMainApplication.getStatus();
        // Levels are cumulative: level 2 gives Status, File and RecordTime. Levels below 0 act
        // like 0, and levels above 4 act like 4.
        if (level >= 1) {
            label = label + separator + "File=" + ServiceMainApplication.getCurrentFile();
        }
        if (level >= 2) {
            label = label + separator + "RecordTime=" + ServiceMainApplication.getRecordTimeMillis();
        }
        if (level >= 3) {
            label = label + separator + "Media=" + ServiceMainApplication.getMediaPosition() + "/" +
                    ServiceMainApplication.getMediaDuration();
        }
        if (level >= 4) {
            label = label + separator + "Running=" + ServiceMainApplication.isRunning() +
                    " Stop=" + ServiceMainApplication.isStopRequested() +
                    " Id=" + ServiceMainApplication.getIdentifier();
        }
        return label;
    }
}
