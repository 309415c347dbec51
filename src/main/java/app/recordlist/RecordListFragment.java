/*
 * Shows the recordings found in the configured folder as a sortable list and mirrors the
 * recording/playback state reported by a background service. Commands go out as broadcasts
 * carrying extras on one shared intent. Status updates come back through a broadcast receiver
 * registered in initViews, which routes them to updateUiForStatus. The items list is shared state:
 * loadFiles fills and sorts it, refreshList wraps it in a new adapter, and the state updates
 * change per-item status and call notifyDataSetChanged. List positions include a header row, so
 * getItemAt subtracts one before indexing items. Sort mode, scroll position and selection are
 * saved to AppPreferences when the view is destroyed and restored when it is next built.
 */
package app.recordlist;

import adapter.RecordListAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import model.RecordingItem;
import settings.AppPreferences;

import eu.valriza.tools.recordvoice.services.ServiceMainApplication;
import eu.valriza.tools.recordvoice.tools.AppUtils;
import eu.valriza.tools.recordvoice.tools.TMApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RecordListFragment extends androidx.fragment.app.Fragment {
    /**
     * Cast from the activity's Application in onCreateView after initViews has already run, so
     * nothing during view setup can rely on it being set.
     */
    public TMApplication		app;

    /**
     * One intent reused for every outgoing command; each call to sendServiceCommand overwrites the
     * same five extras. It is null before initViews and after onDestroyView, and in both cases no
     * command is sent.
     */
    private Intent				serviceIntent;

    /**
     * Raw list holding RecordingItem objects, cast back on each read; the adapter receives this
     * same list, so sorting it and calling notifyDataSetChanged is enough to redraw rows.
     */
    private ArrayList items  = new ArrayList();
    /**
     * Filled with the File objects in the same order as the folder listing; it is cleared and
     * refilled together with items.
     */
    private List files  = new ArrayList<>();

    /**
     * Replaced by a new instance on every refreshList; clearPlayingState and other status updates
     * need refreshList to have run at least once.
     */
    RecordListAdapter adapter = null;
    private ListView listView = null;
    private TextView statusText = null;
    private LinearLayout progressLayout = null;
    private SeekBar progressBar = null;
    private TextView progressText = null;

    private Button	sortNameButton = null;
    private Button	sortSizeButton = null;
    private Button	sortDateButton = null;

    ImageButton playButton = null;
    TextView playLabel = null;
    ImageButton pauseButton = null;
    TextView pauseLabel = null;

    FrameLayout recordPanel = null;
    FrameLayout playbackPanel = null;
    FrameLayout playbackControlPanel = null;
    FrameLayout stopPanel = null;

    ImageButton stopButton = null;
    TextView stopLabel = null;

    ImageButton extraButton = null;
    TextView extraLabel = null;

    /**
     * Holds 1 to 6 once set, or -1 when unset: 1/2 sort by name, 3/4 by size, 5/6 by modification
     * time; odd values are the ones whose button shows the descending label.
     */
    private int sortMode = -1;
    /**
     * First visible list position restored from preferences; values of 0 or less are not applied.
     * A sort button click sets it to -1 so the rebuilt list starts at the top.
     */
    private int scrollPosition = -1;
    /**
     * List position of the item last played or shared, header row included; the playback panels
     * use it to find the file they act on.
     */
    private int selectedPosition = -1;

    // used to send messages to the main activity
    private Handler handler;

    /**
     * Class constructor.
     */
    public RecordListFragment() {
    }

    /**
     * Class constructor.
     */
    public RecordListFragment(Handler handler) {
        // Without a handler, postMessage throws, the exception is caught, and messages are
        // dropped.
        this.handler = handler;
    }

    /**
     * Post a message to the main activity handler.
     *
     * @param id Unique identifier of the message.
     * @param object Object pushed with the message.
     */
    private void postMessage(int id, Object object) {
        // Any failure, such as a null handler, is swallowed, so posting is best effort and never
        // interrupts the caller.
        try {
            Message m = handler.obtainMessage();
            m.what = id;
            m.arg1 = 0;
            m.arg2 = 0;
            m.obj = object;
            handler.sendMessage(m);
        } catch (Exception ex) {
        }
    }

    /**
     * Read all the files of the defined folder and fill the list with informations.
     *
     * @param reload		Set to true to reload from folder, otherwise load from internal buffer.
     * @param sortMode      Sort mode to be applied for sorting the list.
     * @param changeDir		Set to true to change the sort direction (from more recent to older or vice versa).
     */
    private void loadFiles(boolean reload, int sortMode, boolean changeDir) {
        // Every exception, including a null activity or a failed listing, ends in the empty catch
        // below, leaving items in whatever state they had reached.
        try {
            AppPreferences.RecordingConfig config =
                    new AppPreferences(getActivity().getApplicationContext()).getRecordingConfig();
            // An empty folder setting returns before the lists are touched, so the previous
            // contents stay on screen.
            if (config.folder.equals("")) {
                return;
            }

            // mkdirs is tried once; if the folder still does not exist afterwards, the method
            // returns without loading.
            File folder = new File(config.folder);
            if (folder.exists() == false) {
                folder.mkdirs();
            }
            if (folder.exists() == false) {
                return;
            }

            // Every new item starts with status 0 and progress 0; playback and recording updates
            // change them later.
            int status = 0;
            int progress = 0;
            RecordingItem item;
            File file;

            // read list from the selected folder
            if ((items.size() == 0) || (reload == true)) {
                // The folder is read again only when there is nothing in memory yet or reload is
                // requested; otherwise the existing items are only sorted again.
                items.clear();
                files.clear();

                // If listFiles returns null, Arrays.asList throws, the catch ends the method, and
                // both lists stay empty.
                File[] f = folder.getAbsoluteFile().listFiles();
                files.addAll(Arrays.asList(f));

                for (int i=0; i<files.size(); i++) {
                    file = f[i];
                    // The loop index becomes the item's number, so numbers follow the folder
                    // listing order and not the sorted order.
                    item = new RecordingItem(i,
                            file.getAbsolutePath(),
                            file.getName(),
                            file.length(),
                            file.lastModified(),
                            status,
                            progress);
                    items.add(item);
                }
            }

            // With changeDir false the sortMode argument is ignored and the list is sorted by the
            // field as it stands. A button passes the first mode of its pair: if the field already
            // holds that mode it moves to the second, otherwise it moves to the first. Example:
            // field 5, name pressed gives 1; pressed again gives 2; pressed again gives 1.
            if ((sortMode != -1) && (changeDir == true)) {
                if ((sortMode == 1) || (sortMode == 2)) {
                    if (this.sortMode == 1) {
                        this.sortMode = 2;
                    } else {
                        this.sortMode = 1;
                    }
                }
                if ((sortMode == 3) || (sortMode == 4)) {
                    if (this.sortMode == 3) {
                        this.sortMode = 4;
                    } else {
                        this.sortMode = 3;
                    }
                }
                if ((sortMode == 5) || (sortMode == 6)) {
                    if (this.sortMode == 5) {
                        this.sortMode = 6;
                    } else {
                        this.sortMode = 5;
                    }
                }
            }

            // now sort datas
            Locale appLocale = Locale.getDefault();
            // Collections.sort is stable, so items that compare equal, or every item when the mode
            // is outside 1 to 6, keep the folder listing order.
            Collections.sort(items, new SortComparator(appLocale, this.sortMode));
        } catch (Exception ex) {
        }
    }

    /**
     * Set all the items to stop state.
     */
    private void clearPlayingState() {
        // Status is written only where it differs; one notify at the end redraws every changed row
        // in a single pass.
        for (int i=0; i<items.size(); i++) {
            RecordingItem item = (RecordingItem) items.get(i);
            if (item.getStatus() != 0) {
                item.setStatus(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Play the item at the given position.
     *
     * @param position Current position of the item on the list.
     */
    private void onItemPlay(int position) {
        // Both 11 and 12 count as recording; while either holds, playback is refused with a
        // message instead of sending a command.
        if ((ServiceMainApplication.getStatus() != 11) &&
                (ServiceMainApplication.getStatus() != 12)) {
            // Stored so that playbackPanel and playbackControlPanel act on this same item later.
            selectedPosition = position;

            RecordingItem item = getItemAt(position);

            // The row is marked with status 1 at once, without waiting for the service to confirm.
            if (item.getStatus() != 1) {
                item.setStatus(1);
                adapter.notifyDataSetChanged();
            }

            // operation is false when this file is already being played
            boolean operation = !((ServiceMainApplication.getStatus() == 21) &&
                    (ServiceMainApplication.getCurrentFile().equals(item.getPath())));
            // then send a play command to the service
            sendServiceCommand(2, operation, item.getPath(), 0);
        } else {
            // Built from two resource strings joined by a space.
            AppUtils.showMessage(getActivity().getApplicationContext(), 0,
                    getResources().getString(StringIds.recordingInProgress) + " " +
                            getResources().getString(StringIds.actionNotAllowed));
        }
    }

    /**
     * Update a file state from its file name.
     *
     * @param path File name of the item to be updated.
     */
    private void updateItemByPath(String path) {
        // Called with the file name reported by the service. A known item is marked with status 2
        // and gets its size read from disk again; an unknown name triggers a full reload.
        boolean refresh = false;

        RecordingItem item = findItemByPath(path);
        if (item != null) {
            File file = new File(item.getPath());
            if (item.getStatus() != 2) {
                item.setStatus(2);
                refresh = true;
            }
            // Reading the size on each update lets the row follow a file that keeps growing while
            // it is being recorded.
            if (item.getSize() != file.length()) {
                item.setSize(file.length());
                refresh = true;
            }
            // The adapter is notified only when the status or size actually changed, which avoids
            // redrawing on every repeated update.
            if (refresh == true) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // A name not in the list, such as a newly created recording, makes the folder be read
            // again with the current sort and the adapter rebuilt.
            loadFiles(true, sortMode, false);
            refreshList();
        }
    }

    /**
     * Refresh the list, call this function to force the list to be redraw.
     */
    private void refreshList() {
        try {
            // A new adapter is created on each call instead of notifying the old one, so any
            // change to items, even reordering, is shown.
            adapter = new RecordListAdapter(
                    getActivity().getApplicationContext(),
                    LayoutIds.listItem,
                    items);
            listView.setAdapter(adapter);
            // The click listener and context menu registration are applied to the list again on
            // each rebuild.
            setItemClickListener(listView);
            registerForContextMenu(listView);

            // update status row with number of files and app version
            String version = AppUtils.getPackageInfoField(getActivity(), 3);
            // Example: with 3 items the status row reads the files label, then "=3", three spaces,
            // then "v" followed by the value from getPackageInfoField.
            statusText.setText(getResources().getString(StringIds.filesCount) +
                    "=" +
                    AppUtils.intToString(items.size()) +
                    "   " +
                    "v" + version);

            // The activity is told whether the list is empty: 130 when it has no items, 131
            // otherwise.
            if (items.size() == 0) {
                postMessage(130, null);
            } else {
                postMessage(131, null);
            }

            // select the saved position
            if (items.size() > 0) {
                // Position 0 is the header row, so only later positions are restored.
                if (scrollPosition > 0) {
                    listView.setSelection(scrollPosition);
                }
            }

            // Button labels are refreshed last, and that call also stores sortMode in preferences.
            updateSortButtons();
        } catch (Exception ex) {
        }
    }

    /**
     * Send a command to the player service.
     *
     * @param mode Mode of operation asked.
     * @param operation Set to true to activate the function, false for deactivate.
     * @param path Path of the file to be played.
     * @param progress Progress position to set.
     */
    private void sendServiceCommand(int mode, boolean operation, String path, int progress) {
        // Broadcast through the application context to the action built in initViews; the
        // receiving side is not in this class.
        try {
            // Nothing is sent when no intent exists, which is the case before initViews or after
            // onDestroyView.
            if (serviceIntent != null) {
                // Every extra is written on every call, so values left from an earlier command are
                // always replaced.
                serviceIntent.putExtra("i_a_to_s_source", 4);
                serviceIntent.putExtra("i_a_to_s_mode", mode);
                serviceIntent.putExtra("b_a_to_s_operation", operation);
                serviceIntent.putExtra("s_a_to_s_file", path);
                serviceIntent.putExtra("i_a_to_s_media_player_file_progress", progress);
                getActivity().getApplicationContext().sendBroadcast(serviceIntent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Set click listener on items.
     *
     * @param listView App listview.
     */
    private void setItemClickListener(ListView listView) {
        // An exception thrown by the play path is caught here, so a bad click cannot crash the
        // list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    onListItemClick(parent, view, position, id);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Manage a click on the list.
     *
     * @param parent Listview.
     * @param view View attached to listview.
     * @param position Current position of the item clicked on the list.
     * @param id Unique item identifier.
     */
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain click always plays; delete and share are reached only through the context menu.
        try {
            onItemPlay(position);
        } catch (Exception ex) {
        }
    }

    /**
     * This broadcast receiver listen for update datas broadcasted by the service (player states, current position).
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // Missing int or long extras read as 0 and missing strings as null, so a partial broadcast
        // still reaches updateUiForStatus with defaults.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int i_s_mode = intent.getIntExtra("i_s_to_a_mode", 0);
                String s_error = intent.getStringExtra("s_s_to_a_error");
                int i_m_p_status = intent.getIntExtra("i_s_to_a_service_main_status",
                        0);
                int i_m_p_progress = intent.getIntExtra(
                        "i_s_to_a_media_player_file_progress",
                        0);
                int i_m_p_size = intent.getIntExtra(
                        "i_s_to_a_media_player_file_size",
                        0);
                long i_m_r_time = intent.getLongExtra(
                        "i_s_to_a_media_recorder_record_time",
                        0);
                String s_m_r_file = intent.getStringExtra(
                        "i_s_to_a_media_recorder_file");

                // Modes 11 to 15 carry state that is passed to updateUiForStatus; mode 20 carries
                // an error text that is forwarded to the activity. Any other mode is ignored.
                if ((i_s_mode == 11) ||
                        (i_s_mode == 12) ||
                        (i_s_mode == 13) ||
                        (i_s_mode == 14) ||
                        (i_s_mode == 15)) {
                    updateUiForStatus(i_m_p_status, i_m_p_progress, i_m_p_size, i_m_r_time, s_m_r_file);
                }
                if (i_s_mode == 20) {
                    postMessage(120, s_error);
                }

            } catch (Exception ex) {
            }
        }
    };

    /**
     * Update the UI elements (buttons, labels, panels) for the given service status.
     *
     * @param status State of the UI to be updated.
     * @param progress Player progress value.
     * @param duration Size of the played file.
     * @param recordTime Duration of recording in ms.
     * @param path Name of the file to be updated.
     */
    private void updateUiForStatus(int status, int progress, int duration,
                                   long recordTime,
                                   String path) {
        // hide all
        progressBar.setVisibility(View.GONE);
        // Everything starts hidden, and each status branch below shows only its own panels. The
        // order matters: later branches can hide panels that earlier ones showed.
        playbackPanel.setVisibility(View.GONE);
        stopPanel.setVisibility(View.GONE);
        playbackControlPanel.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        // Status 10 restores the record icon and label, updates the row for the reported file,
        // then clears playing marks on every item.
        if (status == 10) {
            // recording ready...
            recordPanel.setVisibility(View.VISIBLE);
            stopPanel.setVisibility(View.GONE);

            // The same button is reused for record and stop; its icon and label are swapped for
            // each status.
            playButton.setImageResource(DrawableIds.recordStart);
            playLabel.setText(StringIds.record);

            updateItemByPath(path);
            clearPlayingState();
        }

        // Statuses 11 and 12 show the record and stop panels together with the elapsed recording
        // time.
        if ((status == 11) ||
                (status == 12)) {
            // recording...
            recordPanel.setVisibility(View.VISIBLE);
            stopPanel.setVisibility(View.VISIBLE);
            playbackPanel.setVisibility(View.GONE);
            playbackControlPanel.setVisibility(View.GONE);

            if (progressText != null) {
                progressText.setVisibility(View.VISIBLE);
                // recordTime is in milliseconds and is divided by 1000 before formatting. Example:
                // 65000 ms is passed to formatTime as 65.
                progressText.setText(AppUtils.formatTime(recordTime / 1000) + " " +
                        getResources().getString(StringIds.recordTimeLabel) + " :" +
                        path);
            }
        }

        // play/pause1 button
        if (status == 11) {
            // Status 11 shows stop on the main button and pause on the second one. The row for the
            // file being recorded is refreshed so its size grows.
            playButton.setImageResource(DrawableIds.recordStop);
            playLabel.setText(StringIds.stop);

            pauseButton.setImageResource(DrawableIds.recordPause);
            pauseLabel.setText(StringIds.pause);

            updateItemByPath(path);
        }
        // Status 12 changes only the second button, to resume, and keeps the main button as it was
        // set for status 11.
        if (status == 12) {
            pauseButton.setImageResource(DrawableIds.recordResume);
            pauseLabel.setText(StringIds.resume);

            updateItemByPath(path);
        }

        // stop/pause2 button
        if (status == 21) {
            // Statuses 21 and 22 differ only in the stop button's icon and label, pause or resume;
            // both hide the record panels and show the playback panels.
            stopButton.setImageResource(DrawableIds.playerPause);
            stopLabel.setText(StringIds.pause);

            recordPanel.setVisibility(View.GONE);
            stopPanel.setVisibility(View.GONE);

            playbackPanel.setVisibility(View.VISIBLE);
            playbackControlPanel.setVisibility(View.VISIBLE);
        }
        // Only status 22 sets the extra label, to stop.
        if (status == 22) {
            stopButton.setImageResource(DrawableIds.playerResume);
            stopLabel.setText(StringIds.resume);

            extraLabel.setText(StringIds.stop);

            recordPanel.setVisibility(View.GONE);
            stopPanel.setVisibility(View.GONE);

            playbackPanel.setVisibility(View.VISIBLE);
            playbackControlPanel.setVisibility(View.VISIBLE);
        }

        // During playback the seek bar is scaled to the file length reported by the service.
        // Example: duration 5000 and progress 1250 place the thumb at one quarter and show "1250 /
        // 5000 :" followed by the path.
        if ((status == 21) ||
                (status == 22)) {
            progressBar.setVisibility(View.VISIBLE);

            recordPanel.setVisibility(View.GONE);
            stopPanel.setVisibility(View.GONE);
            playbackPanel.setVisibility(View.VISIBLE);
            playbackControlPanel.setVisibility(View.VISIBLE);

            progressText.setVisibility(View.VISIBLE);

            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
                if (progressBar != null) {
                    progressBar.setMax(duration);
                    progressBar.setProgress(progress);
                }
                if (progressText != null) {
                    progressText.setText(AppUtils.intToString(progress) +
                            " / " +
                            AppUtils.intToString(duration) + " :" +
                            path);
                }
            }
        }

        // Status 20 shows only the record panel, since everything else was hidden at the top.
        if (status == 20) {
            recordPanel.setVisibility(View.VISIBLE);
        }

        // Statuses 1, 11, 12, 21 and 22 keep their progress display. Any other status resets the
        // seek bar and text to zero, clears the list selection and clears every playing mark.
        if ((status != 21) &&
                (status != 22) &&
                (status != 11) &&
                (status != 1) &&
                (status != 12)) {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            if (progressText != null) {
                progressText.setText(AppUtils.intToString(0) + " " + AppUtils.intToString(0));
            }
            if (status != 21) {
                listView.setSelection(-1);
            }

            clearPlayingState();
        }
    }

    /**
     * Manage a click on Share button.
     *
     * @param position Current position of the item on the list.
     */
    private void shareItem(int position) {
        // Sharing is refused while the service reports 11 or 12, the same check as for playing.
        if ((ServiceMainApplication.getStatus() != 11) &&
                (ServiceMainApplication.getStatus() != 12)) {
            selectedPosition = position;
            RecordingItem item = getItemAt(position);
            // ACTION_SEND_MULTIPLE is used even though the stream list holds only this one file.
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
            share.putExtra(Intent.EXTRA_TEXT, "Your message");
            ArrayList<Uri> uris = new ArrayList<Uri>();
            File fileIn = new File(item.getPath());
            // FileProvider turns the file into a content URI under this authority, which must
            // match a provider declared for the app; getUriForFile throws for files outside that
            // provider's configured paths.
            Uri u = FileProvider.getUriForFile(getActivity(), "eu.valriza.tools.recordvoice.fileprovider", fileIn);
            uris.add(u);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The read grant lets the app picked in the chooser open the content URI without
            // storage permission.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share..."));
        } else {
            AppUtils.showMessage(getActivity().getApplicationContext(), 0,
                    getResources().getString(StringIds.recordingInProgress) + " " +
                            getResources().getString(StringIds.actionNotAllowed));
        }
    }

    /**
     * Update the texts values of sort buttons.
     */
    private void updateSortButtons() {
        // All three labels are reset first so only the button for the active mode carries a
        // direction suffix.
        sortNameButton.setText(getResources().getString(StringIds.sortName));
        sortSizeButton.setText(getResources().getString(StringIds.sortSize));
        sortDateButton.setText(getResources().getString(StringIds.sortDate));

        // Odd modes get the descending suffix and even modes the ascending one, matching the
        // comparator: 1, 3 and 5 put Z first, the largest first and the newest first.
        if (sortMode == 1) {
            sortNameButton.setText(getResources().getString(StringIds.sortName) +
                    getResources().getString(StringIds.sortDescending));
        }
        if (sortMode == 2) {
            sortNameButton.setText(getResources().getString(StringIds.sortName) +
                    getResources().getString(StringIds.sortAscending));
        }
        if (sortMode == 3) {
            sortSizeButton.setText(getResources().getString(StringIds.sortSize) +
                    getResources().getString(StringIds.sortDescending));
        }
        if (sortMode == 4) {
            sortSizeButton.setText(getResources().getString(StringIds.sortSize) +
                    getResources().getString(StringIds.sortAscending));
        }
        if (sortMode == 5) {
            sortDateButton.setText(getResources().getString(StringIds.sortDate) +
                    getResources().getString(StringIds.sortDescending));
        }
        if (sortMode == 6) {
            sortDateButton.setText(getResources().getString(StringIds.sortDate) +
                    getResources().getString(StringIds.sortAscending));
        }

        // This also stores the sort mode in preferences, so each list refresh keeps it saved even
        // without onDestroyView.
        new AppPreferences(getActivity().getApplicationContext()).putInt(
                AppPreferences.fragmentListSortType,
                sortMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Preferences are saved before the receiver is released; savePreferences reads
            // listView, so it needs initViews to have run.
            savePreferences();

            // Clearing the intent makes any later sendServiceCommand skip the broadcast.
            if (serviceIntent != null) {
                serviceIntent = null;
            }

            // Must use the application context, the same one used for registerReceiver; if the
            // receiver was never registered the exception is caught.
            getActivity().getApplicationContext().unregisterReceiver(statusReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Initialize the views of the fragment.
     *
     * @param view View object attached to the fragment.
     */
    protected void initViews(View view) {
        // Every step runs in one try, so a failure part way leaves the views set before it working
        // and the rest null.
        try {

            // build the broadcast action names
            String serviceNameApply = AppUtils.getPackageSuffix(
                    getActivity().getApplicationContext(),
                    false) + ".f_a_va_s";
            // Both action names share the package suffix: one goes to the service, the other is
            // the one this fragment listens for.
            String serviceNameIncoming = AppUtils.getPackageSuffix(
                    getActivity().getApplicationContext(),
                    false) + ".f_s_va_a";

            try {
                // create broadcast receiver to receive datas from service, and broadcast to send datas to the service
                serviceIntent = new Intent(serviceNameApply);

                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts coming from inside this app.
                getActivity().getApplicationContext().registerReceiver(statusReceiver,
                        new IntentFilter(serviceNameIncoming),
                        Context.RECEIVER_NOT_EXPORTED);
            } catch (Exception ex) {
            }

            // init list view
            listView = (ListView) view.findViewById(ViewIds.fileList);
            // The header is added with isSelectable false, so clicks on row 0 do not select
            // anything, but it still takes position 0 in every list callback.
            statusText = (TextView) view.findViewById(ViewIds.statusText);
            // add a permanent header to the list...
            View header = View.inflate(getActivity(), LayoutIds.listHeader, null);
            // ...but do the add before setting the adapter
            listView.addHeaderView(header, null, false);

            // init sort buttons on headers
            sortNameButton = (Button) view.findViewById(ViewIds.sortNameButton);
            sortSizeButton = (Button) view.findViewById(ViewIds.sortSizeButton);
            sortDateButton = (Button) view.findViewById(ViewIds.sortDateButton);

            // Each sort button reloads the folder from disk and flips direction when its column is
            // already active, then rebuilds the list.
            sortNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollPosition = -1;
                    loadFiles(true, 1, true);
                    refreshList();
                }
            });
            sortSizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollPosition = -1;
                    loadFiles(true, 3, true);
                    refreshList();
                }
            });
            sortDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollPosition = -1;
                    loadFiles(true, 5, true);
                    refreshList();
                }
            });

            progressLayout = (LinearLayout) view.findViewById(ViewIds.progressLayout);
            progressBar = (SeekBar) view.findViewById(ViewIds.progressBar);
            progressText = (TextView) view.findViewById(ViewIds.progressText);
            // Only releasing the thumb sends a seek command, so dragging does not send a broadcast
            // on every change.
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // move the current track to the chosen position
                    sendServiceCommand(5, false, "", seekBar.getProgress());
                }
            });

            // The record panel works as a toggle: while the service reports 11 or 12 it sends
            // operation false, otherwise true, and tells the activity which was chosen through
            // message 102.
            recordPanel = (FrameLayout) view.findViewById(ViewIds.recordPanel);
            recordPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int status = ServiceMainApplication.getStatus();
                        boolean operation = true;
                        if ((status == 11) ||
                                (status == 12)) {
                            operation = false;
                        }
                        sendServiceCommand(1, operation, "", 0);
                        postMessage(102, operation);
                    } catch (Exception ex) {
                    }
                }
            });

            stopPanel = (FrameLayout) view.findViewById(ViewIds.stopPanel);
            stopPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        boolean operation = true;
                        // Only status 11 sends false; status 12 and all others send true.
                        if (ServiceMainApplication.getStatus() == 11) {
                            operation = false;
                        }
                        sendServiceCommand(7, operation, "", 0);
                    } catch (Exception ex) {
                    }
                }
            });

            // Acts on the item chosen earlier through selectedPosition and sends false while the
            // service reports 21, true otherwise.
            playbackPanel = (FrameLayout) view.findViewById(ViewIds.playbackPanel);
            playbackPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if ((ServiceMainApplication.getStatus() != 11) &&
                                (ServiceMainApplication.getStatus() != 12)) {
                            // If selectedPosition matches no item, getItemAt returns null,
                            // item.getPath throws, and the catch below drops the click.
                            RecordingItem item = getItemAt(selectedPosition);
                            boolean operation = true;
                            if (ServiceMainApplication.getStatus() == 21) {
                                operation = false;
                            }
                            sendServiceCommand(6, operation, item.getPath(), 0);
                        } else {
                            AppUtils.showMessage(getActivity().getApplicationContext(), 0,
                                    getResources().getString(StringIds.recordingInProgress) + " " +
                                            getResources().getString(StringIds.actionNotAllowed));
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            // Sends mode 2 with operation false for the selected file, the same mode used to start
            // playing, then forgets the selection.
            playbackControlPanel = (FrameLayout) view.findViewById(ViewIds.playbackControlPanel);
            playbackControlPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        RecordingItem item = getItemAt(selectedPosition);
                        sendServiceCommand(2, false, item.getPath(), 0);
                        selectedPosition = -1;
                    } catch (Exception ex) {
                    }
                }
            });

            // These buttons and labels have no listeners of their own; only their icons and texts
            // change in updateUiForStatus.
            playButton = (ImageButton) view.findViewById(ViewIds.playButton);
            playLabel = (TextView) view.findViewById(ViewIds.playLabel);
            pauseButton = (ImageButton) view.findViewById(ViewIds.pauseButton);
            pauseLabel = (TextView) view.findViewById(ViewIds.pauseLabel);

            stopButton = (ImageButton) view.findViewById(ViewIds.stopButton);
            stopLabel = (TextView) view.findViewById(ViewIds.stopLabel);

            extraButton = (ImageButton) view.findViewById(ViewIds.extraButton);
            extraLabel = (TextView) view.findViewById(ViewIds.extraLabel);

            // Preferences are loaded before the list so the stored sort mode and scroll position
            // are used for the first display.
            loadPreferences();

            // With no stored mode the list starts sorted by date, newest first.
            if (sortMode == -1) sortMode = 5;
            // reload false reads the folder only when items is still empty, so a view rebuilt on
            // the same fragment instance keeps the items it already had.
            loadFiles(false, sortMode, false);
            refreshList();

            // The panels are set from the service's current state right away instead of waiting
            // for the next broadcast.
            updateUiForStatus(ServiceMainApplication.getStatus(), ServiceMainApplication.getMediaPosition(),
                    ServiceMainApplication.getMediaDuration(), ServiceMainApplication.getRecordTimeMillis(),
                    ServiceMainApplication.getRecordFileName());
        } catch (Exception ex) {
        }
    }

    /**
     * Find an item from the list using its file name.
     *
     * @param path File name of the item required.
     * @return Item found.
     */
    public RecordingItem findItemByPath(String path) {
        // Compares against each item's name, not its full path, and returns the first match or
        // null.
        RecordingItem item = null;

        try {
            for (int i=0; i<items.size(); i++) {
                item = (RecordingItem)items.get(i);
                // The loop variable is reset to null after every miss, so a search that finds
                // nothing returns null and not the last item.
                if (item.getName().equals(path)) {
                    break;
                }
                item = null;
            }
        } catch (Exception ex) {
            item = null;
        }

        return item;
    }

    /**
     * Get the item shown at a list position (the header takes the first row).
     *
     * @param position Position on the list.
     * @return Item found, null otherwise.
     */
    public RecordingItem getItemAt(int position) {
        // The list index is the position minus one because the header takes position 0. Example:
        // position 1 gives items[0]; position 0 gives index -1, which throws and returns null.
        RecordingItem item = null;
        try {
            item = (RecordingItem) items.get(position - 1);
        } catch (Exception ex) {
            item = null;
        }
        return item;
    }

    /**
     * Load preferences
     */
    protected void loadPreferences() {
        // Restores the three values saved by savePreferences; their defaults for a fresh install
        // come from AppPreferences.
        AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
        scrollPosition = prefs.getInt(AppPreferences.fragmentListPosition);
        sortMode = prefs.getInt(AppPreferences.fragmentListSortType);
        selectedPosition = prefs.getInt(AppPreferences.fragmentListSelected);
    }

    /**
     * Save preferences.
     */
    protected void savePreferences() {
        AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
        // The first visible position counts the header row, matching how scrollPosition is applied
        // in refreshList.
        prefs.putInt(AppPreferences.fragmentListPosition, listView.getFirstVisiblePosition());
        prefs.putInt(AppPreferences.fragmentListSortType, sortMode);
        prefs.putInt(AppPreferences.fragmentListSelected, selectedPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Build the list context menu.
     *
     * @param menu     Menu
     * @param v        View
     * @param menuInfo Menu information object
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Registered on the list in refreshList. The menu position counts the header, so getItemAt
        // gets the matching item.
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            RecordingItem item = getItemAt(position);

            // add items to list context menu
            menu.add(0, 1, 0, getResources().getString(StringIds.delete));
            // The ids 1, 10 and 11 must match the cases in onContextItemSelected.
            menu.add(0, 10, 0, getResources().getString(StringIds.play));
            menu.add(0, 11, 0, getResources().getString(StringIds.share));

            // set header title
            menu.setHeaderTitle(item.getName());
        } catch (Exception ex) {
        }
    }

    /**
     * List menu callback function.
     *
     * @param item List menu item selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item is looked up from the menu position; a null item makes the chosen action throw,
        // and the catch returns the value held in result.
        boolean result = false;
        try {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            RecordingItem crtItem = getItemAt(info.position);

            // cases
            switch (item.getItemId()) {
                // The file is removed from disk first, then the folder is read again and the
                // adapter rebuilt so the row goes away; nothing changes if the file is already
                // missing.
                case 1: // delete
                    File fileIn = new File(crtItem.getPath());
                    if (fileIn.exists()) {
                        fileIn.delete();
                        loadFiles(true, sortMode, false);
                        refreshList();
                    }
                    break;
                // Play and share go through the same recording checks as a normal click and report
                // the event as handled.
                case 10: // play
                    onItemPlay(info.position);
                    result = true; // handled
                    break;
                case 11: // share
                    shareItem(info.position);
                    result = true; // handled
                    break;
                // Ids not added by this menu go to the superclass.
                default:
                    return super.onContextItemSelected(item);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before app is set, so nothing called during view setup can use app.
        View view = inflater.inflate(LayoutIds.fragmentList, container, false);
        initViews(view);
        try {
            app = (TMApplication) getActivity().getApplication();
        } catch (Exception ex) {
        }
        return view;
    }

    /**
     * Compares RecordingItem objects by name, size or modification time; each column has one mode
     * for each direction.
     */
    public class SortComparator implements Comparator {
        /**
         * A field instead of a local, reset to 0 at the start of each comparison, so equal keys
         * and unknown modes compare as 0.
         */
        int result = 0;
        Locale locale;
        int sortMode;

        private SortComparator(Locale locale, int sortMode) {
            this.locale = locale;
            this.sortMode = sortMode;
        }

        /**
         * Name modes lowercase both names with the given locale before comparing, so letter case
         * does not affect order; mode 1 negates the result to list Z first.
         */
        public int compareItems(RecordingItem itemBefore, RecordingItem itemAfter) {
            result = 0;
            if (sortMode == 1) {
                result = -itemBefore.getName().toLowerCase(locale).compareTo(
                        itemAfter.getName().toLowerCase(locale));
            }
            if (sortMode == 2) {
                result = itemBefore.getName().toLowerCase(locale).compareTo(
                        itemAfter.getName().toLowerCase(locale));
            }
            // Example in mode 3: sizes 10 and 20 give 1, so the 20 item sorts ahead; mode 4 swaps
            // the two results and puts the smaller first.
            if (sortMode == 3) {
                if (itemBefore.getSize() > itemAfter.getSize()) {
                    result = -1;
                }
                if (itemBefore.getSize() < itemAfter.getSize()) {
                    result = 1;
                }
            }
            if (sortMode == 4) {
                if (itemBefore.getSize() < itemAfter.getSize()) {
                    result = -1;
                }
                if (itemBefore.getSize() > itemAfter.getSize()) {
                    result = 1;
                }
            }
            // Mode 5 puts the larger lastModified value, the newer file, first; mode 6 puts the
            // older first.
            if (sortMode == 5) {
                if (itemBefore.getModified() > itemAfter.getModified()) {
                    result = -1;
                }
                if (itemBefore.getModified() < itemAfter.getModified()) {
                    result = 1;
                }
            }
            if (sortMode == 6) {
                if (itemBefore.getModified() < itemAfter.getModified()) {
                    result = -1;
                }
                if (itemBefore.getModified() > itemAfter.getModified()) {
                    result = 1;
                }
            }
            return result;
        }

        @Override
        public int compare(Object itemBefore, Object itemAfter) {
            // Any element that is not a RecordingItem makes the cast throw, which ends loadFiles
            // through its catch.
            return compareItems((RecordingItem) itemBefore, (RecordingItem) itemAfter);
        }
    }
}
