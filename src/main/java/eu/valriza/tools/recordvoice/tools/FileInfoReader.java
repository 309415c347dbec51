/*
 * Finds the most recently modified plain file in the recording folder set in AppPreferences and
 * returns its modified time in whole minutes and its size in bytes.
 */
package eu.valriza.tools.recordvoice.tools;

import settings.AppPreferences;

import java.io.File;

/**
 * Reads the newest file of the recording folder.
 */
public class FileInfoReader {

    public static class FileInfo {
        public long modifiedMinutes;
        public long size;
    }

    private AppPreferences preferences;

    public FileInfoReader(AppPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns null when the folder is missing or empty.
     */
    public FileInfo read() {
        // listFiles returns null when the path is not a readable folder; the null check below
        // turns that into no result.
        File[] files = new File(preferences.getRecordingConfig().folder).listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                // Folders are skipped; when two files have equal times the first one listed wins,
                // since the comparison is strict.
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            return null;
        }
        FileInfo info = new FileInfo();
        // Whole minutes since the epoch, rounded down: 179999 ms gives 2.
        info.modifiedMinutes = newest.lastModified() / 60000L;
        info.size = newest.length();
        return info;
    }
}
