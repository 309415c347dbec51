/*
 * Holds what the list needs about one recording file. Path, name and modified time are fixed at
 * creation, while size and status can change through their setters.
 */
package model;

/**
 * A file of the recording folder as the list shows it. Status 0 is plain, 1 selected or playing,
 * 2 recording.
 */
public class RecordingItem {

    private int id;
    private String path;
    private String name;
    private long size;
    /**
     * Milliseconds as passed to DateUtils for the date column of the list.
     */
    private long modified;
    private int status;
    private int progress;

    public RecordingItem(int id, String path, String name, long size, long modified, int status, int progress) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.status = status;
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModified() {
        return modified;
    }

    public int getStatus() {
        return status;
    }

    /**
     * RecordListAdapter picks the row colour from this value the next time it draws the row.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
