/*
 * Runs an Android background service that records microphone audio to AAC files in MPEG-4 format
 * and plays saved files back, keeping a foreground notification and home-screen widgets in step
 * with the current state. Commands arrive through three non-exported broadcast receivers
 * registered in setupService(1) and through onStartCommand extras. Recording and playback each
 * start on a worker thread, and each has a second thread that broadcasts progress. Static fields
 * hold the shared state (status, file names, positions, record time), which the static getters
 * expose, and broadcastStatus fills and sends one reused status Intent. onCreate must run
 * setupService(1) before any broadcast or notification can happen, and teardown(1) undoes it.
 */
package eu.valriza.tools.recordvoice.services;

import app.recordlist.DrawableIds;
import app.recordlist.StringIds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import eu.valriza.tools.recordvoice.MainActivity;
import eu.valriza.tools.recordvoice.tools.AppUtils;
import eu.valriza.tools.recordvoice.tools.DateUtils;
import settings.AppPreferences;

import java.io.File;

public class ServiceMainApplication extends Service {

	/**
	 * Created and registered only in setupService(1), for screen, unlock and boot actions, and
	 * without the not-exported flag that the other three receivers get.
	 */
	ReceiverSystemEvent systemEventReceiver = null;
	/**
	 * Reused for every status broadcast. While it is null, before setupService(1) or after
	 * teardown(1), broadcastStatus sends nothing.
	 */
	Intent serviceIntent = null;
	NotificationManager notificationManager  = null;
	NotificationCompat.Builder notificationBuilder = null;
	PendingIntent contentIntent  = null;
	private MediaPlayer mediaPlayer = null;
	private MediaRecorder mediaRecorder  = null;
	/**
	 * Position in milliseconds, saved when mode 6 pauses playback and sought to again when it
	 * resumes.
	 */
	private int playbackPosition  = 0;
 	private Thread progressThread  = null;
	private boolean playingFlag  = false;
 	private Thread playThread  = null;
	private Thread recordTimerThread  = null;
	private boolean recordingFlag  = false;
	private Thread recordThread  = null;
	/**
	 * Set in onCreate and cleared in onDestroy, which is all that isInstanceRunning checks.
	 */
	private static ServiceMainApplication service = null;

	/**
	 * Records who sent the last command: 1 for playerReceiver, 2 for controlReceiver, 3 for
	 * widgetReceiver, or the mode extra read in readIntentExtras.
	 */
	private static int source  = 0;
	private boolean notificationEnabled  = true;
	private int notificationId  = 1;
	private static String currentFile  = "";
	private static String currentFileName  = "";
	private static int mediaPosition  = 0;
	private static int mediaDuration  = 0;
	/**
	 * Shared state code read by the notification, the widgets and getStatus, and carried in every
	 * status broadcast.
	 */
	private static int status  = 0;
	private static String identifier  = "";
	private String channelId  = "";
	private String channelName  = "";
	/**
	 * recordElapsed is wall time since recordStartTime, written by the timer thread. recordSeconds
	 * counts only the seconds spent in status 11, so paused time is left out.
	 */
	private static long recordElapsed  = 0L;
	private static long recordSeconds  = 0L;
	private static long recordStartTime  = 0L;
	private static String recordFileName  = "";
 	private static boolean playing  = false;
 	private static boolean recording  = false;
 	/**
 	 * running is true from onCreate to onDestroy. stopRequested is set only by mode 4 and is never
 	 * cleared in this class.
 	 */
 	private static boolean running  = false;
 	private static boolean stopRequested  = false;
	/**
	 * Counts calls to onStartCommand. interactive keeps the screen state seen at the last call.
	 */
	long tickCount  = 0L;
	boolean interactive  = true;
	private IBinder binder = new ServiceBinder();
	/**
	 * Widget ids come from preferences or from widget intents, and null means there are no widgets
	 * to update. removedWidgetIds holds the last list of deleted ids.
	 */
	private int[] widgetIds  = null;
	private int[] removedWidgetIds  = null;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the service, which for a service is the main thread.
	 */
	private final Handler handler = new Handler();

    /**
     * Publishes the instance, registers the receivers and builds the notification parts through
     * setupService(1), then marks the service as running.
     */
    @Override
	public void onCreate() {
    	super.onCreate();
		try
    	{
			service = this;
			setupService(1);
			running = true;
    		AppUtils.labelFor(8, "onCreate");
    	}
		catch (Exception e1) {
		}
	}
  
    /**
     * Reloads the notification flag, reads any command extras, then reloads widget ids.
     * readIntentExtras saves widget ids to preferences first, so the reload parses the same list
     * back. The notification, the widgets and a mode 40 broadcast are refreshed only while the
     * screen is interactive. START_STICKY is returned even after an exception, so the system may
     * recreate the service with a null intent, which the null check covers.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) 
    {
		try 
		{
    		AppUtils.labelFor(8, "onStartCommand");
    		AppPreferences preferences = new AppPreferences(getApplicationContext());
			loadNotificationFlag(preferences);
			if (intent != null) {
				try {
					readIntentExtras(intent);
				} 
				catch (Exception e) 
				{
				}
			}
			tickCount ++;
			loadWidgetIds(preferences);
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			boolean interactive = powerManager.isInteractive();
    		if (interactive != this.interactive)
    			this.interactive = interactive;
    		if (this.interactive)
    		{
				updateNotification();
				updateWidgets();
				broadcastStatus(40, "", ServiceMainApplication.status, 0, 0, 0, "");
			}
			DateUtils.currentTimeMillis();
			super.onStartCommand(intent, flags, startId);
		} 
		catch (Exception e1) {
		}
		return Service.START_STICKY;
	}

    @Override
	public void onRebind(Intent intent) {
	}

    @Override
	public void onTaskRemoved(Intent rootIntent) {
	}
	
    /**
     * Clears the static handles at once but leaves the real release to teardown(1), posted 10 ms
     * later on the main-thread handler. playingFlag is dropped here, so the progress loop ends
     * without waiting for the teardown.
     */
    @Override
	public void onDestroy() {
		try
		{
			service = null;
			running = false;
			playingFlag = false;
			scheduleStop();
			AppUtils.labelFor(8, "onDestroy");
		}
		catch (Exception e1) {
		}
		super.onDestroy();
	}

    @Override
	public IBinder onBind(Intent intent) 
    {
		return binder;
	}
	
	/**
	 * Phase 1 releases everything and unregisters the receivers. Any other phase, such as the
	 * rebuild in controlReceiver, only cancels the notification and drops the manager and builder,
	 * so setupService can make new ones.
	 */
	private void teardown(int phase)
	{
		try
		{
			if (notificationManager != null) {
				notificationManager.cancel(notificationId); 
				notificationManager = null;
			}
			if (notificationBuilder != null) {
				notificationBuilder = null;
			}
			if (phase == 1)
			{
				// The loops of the record timer and the progress thread end with their flags. The
				// recorder and player are released before the receivers, since after onDestroy the
				// system has removed these, and unregisterReceiver throws.
				recordingFlag = false;
				playingFlag = false;
				releaseRecorder();
				releasePlayer();
				if (binder != null)
					binder = null;
				if (systemEventReceiver != null)
					unregisterReceiver(systemEventReceiver);
				if (serviceIntent != null)
					serviceIntent = null;
				if (playerReceiver != null)
					unregisterReceiver(playerReceiver);
				if (controlReceiver != null)
					unregisterReceiver(controlReceiver);
				if (widgetReceiver != null)
					unregisterReceiver(widgetReceiver);
			}
		}
		catch (Exception e1) {
		}
	}

	/**
	 * The teardown runs on the handler after 10 ms rather than inline, and its exceptions are
	 * swallowed.
	 */
	public void scheduleStop()
	{
		Runnable shutdownRunnable = new Runnable() {
			@Override
			public void run() {
				try
				{
					teardown(1);
				}
				catch (Exception e1) {
				}
			}
		};
		handler.postDelayed(shutdownRunnable, 10);
	}

	/**
	 * Phase 1 also builds the status intent and registers the receivers. Every phase reloads the
	 * notification flag, recreates the channel, whose id is the package suffix plus .ONE, and
	 * rebuilds an ongoing notification that does not auto-cancel and opens MainActivity when
	 * tapped.
	 */
	public void setupService(int phase)
	{
		try
		{
			AppPreferences preferences = new AppPreferences (getApplicationContext()) ;//get preferences
			preferences.resetDefaults(false);
			loadNotificationFlag(preferences);
			channelId = AppUtils.getPackageSuffix(getApplicationContext(), false) + ".ONE";
			channelName = getResources().getString(StringIds.channelName);
			if (phase == 1)
			{
				// Actions are built from the package suffix, so they differ per package.
				// statusAction is the outgoing action, and the other three are the ones listened
				// to.
				String statusAction = AppUtils.getPackageSuffix(getApplicationContext(), false) + ".f_s_va_a";
				String playerAction = AppUtils.getPackageSuffix(getApplicationContext(), false) + ".f_a_va_s";
				String controlAction = AppUtils.getPackageSuffix(getApplicationContext(), false) + ".f_r1_va_s";
				String widgetAction = AppUtils.getPackageSuffix(getApplicationContext(), false) + ".f_r3_va_s";
				serviceIntent = new Intent(statusAction);
				// RECEIVER_NOT_EXPORTED keeps these three receivers from getting broadcasts sent
				// by other apps.
				int recieverFlag = Context.RECEIVER_NOT_EXPORTED;
				registerReceiver(playerReceiver, new IntentFilter(playerAction), recieverFlag);
				registerReceiver(controlReceiver, new IntentFilter(controlAction), recieverFlag);
				registerReceiver(widgetReceiver, new IntentFilter(widgetAction), recieverFlag);
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_USER_PRESENT);
				filter.addAction(Intent.ACTION_BOOT_COMPLETED);
				systemEventReceiver = new ReceiverSystemEvent();
				registerReceiver(systemEventReceiver, filter);

			}
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The PendingIntent from the first call is cancelled and a second one is made, so the
			// notification gets a fresh token. If creation fails and returns null, cancel throws,
			// and the rest of the setup is skipped and only logged.
			PendingIntent pi = createContentIntent();
			pi.cancel();
			contentIntent = createContentIntent();
			// Low importance with no sound keeps the ongoing notification quiet, and
			// VISIBILITY_SECRET hides it on the lock screen.
			int importance = NotificationManager.IMPORTANCE_LOW;
		    NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
			mChannel.setDescription(getResources().getString(StringIds.channelName));
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.setShowBadge(false);
			mChannel.setSound(null, null);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			notificationManager.createNotificationChannel(mChannel);
			notificationBuilder = new NotificationCompat.Builder(this, channelId);
			notificationBuilder.setContentTitle(getResources().getString(StringIds.textIdle))
			.setContentText(getResources().getString(StringIds.notificationText)) 
			.setAutoCancel(false) 
			.setOngoing(true)
			.setContentIntent(contentIntent);
			notificationBuilder.setOnlyAlertOnce(true);
		}
		catch (Exception e1)
		{
			AppUtils.debugLog("VON3", "onCreate exception: " + e1.getMessage());
		}
	}

    /**
     * Builds a launcher-style intent to MainActivity with request code 0, or returns null if
     * building it throws. FLAG_UPDATE_CURRENT keeps one PendingIntent identity across calls, and
     * FLAG_IMMUTABLE stops senders from filling in the intent.
     */
    private PendingIntent createContentIntent()
    {
    	PendingIntent pendingIntent = null;
		try
		{
			Intent intent = new Intent(this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		catch (Exception e1)
		{
		}
		return pendingIntent;
    }

    /**
     * Handles commands from the app's screen. mode holds a single value, so at most one branch
     * runs. currentFile is overwritten from the intent on every command, whatever the mode.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() 
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try 
			{
				// 1 = start/stop recording
				// 2 = start/stop playing
				// 3 = refresh notification and widgets
				// 4 = shut down
				// 5 = seek
				// 6 = resume/pause playing
				// 7 = resume/pause recording
				source = 1;
				int mode = intent.getIntExtra("i_a_to_s_mode", 0);
				boolean state = intent.getBooleanExtra("b_a_to_s_operation", false);
				currentFile = intent.getStringExtra("s_a_to_s_file");
				int progress = intent.getIntExtra("i_a_to_s_media_player_file_progress", 0);
				AppPreferences preferences = new AppPreferences (getApplicationContext()) ;//get preferences
				loadNotificationFlag(preferences);
				loadWidgetIds(preferences);
				// Starting while recording or paused first stops the current recording. Example:
				// with status 12 and state true, the paused recording is released and its file
				// finished, then a new one starts on its worker thread.
				if (mode == 1)
				{
					if (state)
					{
						if (status == 11 || status == 12)
							setRecording(false);
						setRecording(true);
					}
					else
					{
						setRecording(false);
					}
					updateNotification();
					updateWidgets();
				}
				if (mode == 2)
				{
					// A command without a file does nothing, not even a refresh.
					if (currentFile.equals("")) return;
					if (state)
					{
						// As with recording, a start during playback or pause first stops the
						// current file, and then the new one is played.
						if (status == 21 || status == 22)
							setPlayback (false, "");
						setPlayback (true, currentFile);
					}
					else
					{
						setPlayback (false, "");
					}
					updateNotification();
					updateWidgets();
				}
				if (mode == 3)
				{
					updateNotification();
					updateWidgets();
				}
				// Releases everything but does not stop the service. It only sets the flag that
				// isStopRequested reports.
				if (mode == 4)
				{
					teardown(1);
					stopRequested = true;
				}
				// The seek is applied only while the player is playing. A paused player ignores
				// it, and a later resume seeks back to playbackPosition.
				if (mode == 5)
				{
					if (mediaPlayer != null && mediaPlayer.isPlaying()) 
					{
						mediaPlayer.seekTo(progress);
					}
				}
				// Pause and resume keep the same player: pausing saves the position, and resuming
				// seeks back to it before start. playingFlag is left as it is, so the progress
				// thread keeps broadcasting while paused.
				if (mode == 6)
				{
					if (currentFile.equals("")) return;
					if (state)
					{
						if (mediaPlayer != null && !mediaPlayer.isPlaying())
						{
							mediaPlayer.seekTo (playbackPosition);
							mediaPlayer.start();
							status = 21;
						}
					}
					else
					{
						if (mediaPlayer != null && mediaPlayer.isPlaying())
						{
							mediaPlayer.pause();
							playbackPosition = mediaPlayer.getCurrentPosition();
							status = 22;
						}
					}
					updateNotification();
					updateWidgets();
					broadcastStatus(40, "", ServiceMainApplication.status, 0, 0, 0, "");
				}
				// Pausing and resuming the recorder switches status between 12 and 11. The timer
				// thread counts a second only in status 11, so paused time does not add to the
				// record time.
				if (mode == 7)
				{
					if (state)
					{
						if (mediaRecorder != null)
						{
							mediaRecorder.resume();
							status = 11;
						}
					}
					else
					{
						if (mediaRecorder != null)
						{
							mediaRecorder.pause();
							status = 12;
						}
					}
					updateNotification();
					updateWidgets();
					broadcastStatus(40, "", ServiceMainApplication.status, 0, 0, 0, "");
				}
			} 
			catch (Exception e1) {
			}
		}
    };
    
    /**
     * Action 20 or 21 with record mode 31 rebuilds the channel and builder without touching the
     * receivers. Every command then refreshes the notification and the widgets and sends a mode 40
     * broadcast.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() 
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try 
			{
				source = 2;
				int action = intent.getIntExtra("s_rs_to_s_action", 0);
				int recordMode = intent.getIntExtra("s_rs_to_s_mode", 0);
				AppPreferences preferences = new AppPreferences (getApplicationContext()) ;//get preferences
				loadNotificationFlag(preferences);
				loadWidgetIds(preferences);
				if ((action == 20 || action == 21) && recordMode == 31)
				{
					teardown(2);
					setupService(2);
				}
				updateNotification();
				updateWidgets();
				broadcastStatus(40, "", ServiceMainApplication.status, 0, 0, 0, "");
			} 
			catch (Exception e) {
			}
		}
    };
    
    /**
     * Keeps the stored widget list in step with the widget host and can toggle recording from a
     * widget.
     */
    private BroadcastReceiver widgetReceiver = new BroadcastReceiver() 
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try 
			{
				// newly added widget 20
				// deleted existing widget 21
				// change of record status 22
				// update widgets and notification 23
				source = 3;
				int mode = intent.getIntExtra("i_r_to_s_mode", 0);
				AppPreferences preferences = new AppPreferences (getApplicationContext()) ;//get preferences
				loadNotificationFlag(preferences);
				// Replaces the stored list with the ids carried by the intent.
				if (mode == 20)
				{
					widgetIds = intent.getIntArrayExtra("s_r_to_s_widget_ids");
					saveWidgetIds(preferences);
					updateWidgets();
				}
				// Rebuilds the stored list without the deleted ids. Example: stored "4,7,9," and
				// removed [7] give "4,9,", which loadWidgetIds splits back to [4, 9]. If every id
				// is removed, the string is empty and widgetIds becomes null. When no list is
				// stored, preferences are left unchanged.
				if (mode == 21)
				{
					loadWidgetIds(preferences);
					removedWidgetIds = intent.getIntArrayExtra("s_r_to_s_widget_ids");
					String widgetListString = "";
					if (widgetIds != null)
					{
						for (int index1 = 0; index1 < widgetIds.length; index1 ++)
						{
							// search the current widget in the list of remove widgets 
							boolean removedWidget = false;
							for (int index2 = 0; index2 < removedWidgetIds.length; index2 ++)
							{
								if (widgetIds[index1] != removedWidgetIds[index2]) continue;
								removedWidget = true;
								break;
							}
							if (!removedWidget)
							{
								widgetListString += AppUtils.intToString(widgetIds[index1]) + ",";
							}
						}
						preferences.putString(AppPreferences.listActiveWidgets, widgetListString);
					}
					loadWidgetIds(preferences);
				}
				// Toggles recording: in status 11 or 12 it stops, and in any other state it starts
				// a new recording.
				if (mode == 22)
				{
					widgetIds = intent.getIntArrayExtra("s_r_to_s_widget_ids");
					saveWidgetIds(preferences);
					if (status == 11 || status == 12)
						setRecording(false);
					else
						setRecording(true);
					updateNotification();
					updateWidgets();
				}
				if (mode == 23)
				{
					widgetIds = intent.getIntArrayExtra("s_r_to_s_widget_ids");
					saveWidgetIds(preferences);
					updateNotification();
					updateWidgets();
					broadcastStatus(40, "", ServiceMainApplication.status, 0, 0, 0, "");
				}
			} 
			catch (Exception e) {
			}
		}
    };
  
    /**
     * Replaces any previous player, sets the data source and prepares synchronously, which the
     * callers run on the play thread. A bad path is only printed, so prepare then fails, the
     * exception is swallowed, and an unprepared player stays in mediaPlayer.
     */
    private void prepareMediaPlayer(File file)
    {
		try 
		{
			if (mediaPlayer != null)
				releasePlayer();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer.setDataSource(file.getAbsolutePath());
			} 
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		    // Reaching the end runs the same stop path as a user stop: status 20 and a mode 13
		    // broadcast.
		    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		        @Override
		        public void onCompletion(MediaPlayer mp) {
		        	setPlayback (false, "");
		        }
		    });
		    // Returning true marks every info event as handled, with no action taken.
		    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer player, int what, int extra) {
					return true;
				}
		    });
		    mediaPlayer.prepare();
		} 
		catch (Exception e1) {
		}
    }
    
    private void releasePlayer()
    {
		try 
		{
			if (mediaPlayer != null) 
			{
				if (mediaPlayer.isPlaying()) 
					mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} 
		catch (Exception e1) {
		}
    }
    
    /**
     * Starts one polling thread per play session. It returns when playback is not flagged or a
     * previous poller is still alive. Every 100 ms the thread publishes the position and duration
     * in milliseconds as mode 12 broadcasts, and it ends when playingFlag turns false.
     */
    public void startProgressThread()
    {
		if (!playingFlag) return;
		if (isThreadAlive(progressThread)) return;
		Runnable progressRunnable = new Runnable() {
			@Override
			public void run() {
				try
				{
					while (playingFlag) 
					{
						// Zeroed on each pass, so readers of getMediaPosition see 0 once no player
						// is set.
						mediaPosition = 0;
						mediaDuration = 0;
						if (mediaPlayer != null) 
						{
							mediaPosition = mediaPlayer.getCurrentPosition();
							mediaDuration = mediaPlayer.getDuration();
							broadcastStatus(12, "", ServiceMainApplication.status, mediaPosition, mediaDuration, 0, currentFileName);
							Thread.sleep(100);
						}
					}
					playingFlag = false;
				}
				catch (Exception e1)
				{
				}
			}
		};
        progressThread = new Thread(progressRunnable);
        progressThread.start();
    }
 
    /**
     * Reuses an existing recorder or makes one, then configures it for a new file in the
     * configured folder, named rv plus the current time to the second plus .m4a, with bit rate and
     * sample rate from preferences. prepare and start are left to the record thread.
     */
    private void prepareRecorder()
    {
		try 
		{
			if (mediaRecorder == null)
				mediaRecorder = new MediaRecorder();
			recordFileName = "rv" + DateUtils.formatNow("yyyyMMdd_HHmmss") + ".m4a";
			AppPreferences preferences = new AppPreferences (getApplicationContext()) ;
			AppPreferences.RecordingConfig recordingConfig = preferences.getRecordingConfig();
			File recordFile = new File(recordingConfig.folder, recordFileName);
			mediaRecorder.setAudioEncodingBitRate(recordingConfig.bitRate);
			mediaRecorder.setAudioSamplingRate(recordingConfig.sampleRate);
			// MediaRecorder requires this order: the audio source before the output format, and
			// the format before the output file and the encoder.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(android.media.MediaRecorder mr, int what, int extra) {
				}
			});
			// A recorder error stops and releases the recording the same way a user stop does.
			mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(android.media.MediaRecorder mr, int what, int extra) {
					setRecording(false);
				}
			});
		} 
		catch (Exception e1)
		{
		}
    }
 
    /**
     * Besides freeing the recorder, this resets status to 10 and clears the start time and the
     * file name. Callers that need the name must read it first, as setRecording(false) does.
     */
    private void releaseRecorder()
    {
		try 
		{
			if (mediaRecorder != null)
			{
				// stop, reset and release run in this order. A stop that throws, as it does for a
				// very short recording, still lets the recorder be reset and released.
				try
				{
					mediaRecorder.stop();
				}
				catch (Exception e1)
				{
				}
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
				status = 10;
				recordStartTime = 0L;
				recordFileName = "";
			}
		} 
		catch (Exception e1)
		{
		}
    }
    
	/**
	 * Starting runs on a new thread and is ignored while an earlier play thread is alive. Stopping
	 * runs inline.
	 */
	public void setPlayback(boolean play, String file)
	{
		if (play)
		{
			if (isThreadAlive(playThread)) 
				return;
			Runnable playRunnable = new Runnable() {
				@Override
				public void run() {
					try
					{
						playing = true;
						File file1 = new File(file);
						// A missing file only clears the flags. Status and player stay as they
						// were, though the notification and widgets are refreshed.
						if (file1.exists())
						{
							currentFileName = file1.getName();
							playingFlag = true;
							prepareMediaPlayer(file1);
							mediaPlayer.start();
							startProgressThread();
							status = 21;
						}
						else 
						{
							playingFlag = false;
							playing = false;
						}
						updateNotification();
						updateWidgets();
					}
					catch (Exception e1) {
						// As for recording, a failure is reported with mode 20.
						playingFlag = false;
						playing = false;
						broadcastStatus(20, e1.getMessage(), ServiceMainApplication.status, 0, 0, 0, "");
					} 
				}
			};
			playThread = new Thread(playRunnable);
			playThread.start();
		}
		else
		{
			// Stopping keeps the player object, which is released only when the next file is
			// prepared or on teardown. Status becomes 20 only when a player exists, and a mode 13
			// broadcast tells listeners that playback ended.
			playingFlag = false;
			playing = false;
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) 
					mediaPlayer.stop();
				status = 20;
			}
			broadcastStatus(13, "", ServiceMainApplication.status, 0, 0, 0, "");
			updateNotification();
			updateWidgets();
		}
	}
	
	/**
	 * Unlike Thread.isAlive, this also counts a thread that was created but not yet started as
	 * alive. Only null or TERMINATED count as free.
	 */
	private boolean isThreadAlive(Thread thread)
	{
		if (thread == null)
			return false;
		Thread.State state = thread.getState();
		if (state == Thread.State.TERMINATED)
			return false;
		return true;
	}
	
    /**
     * Starts one timer per recording unless one is still alive, and ends once recordingFlag turns
     * false. Each pass broadcasts mode 11 and then sleeps a second. Example: after three seconds
     * in status 11 and one in status 12, the broadcast carries 3000.
     */
    public void startRecordTimer()
    {
 		if (!recordingFlag) return;
 		if (isThreadAlive(recordTimerThread)) return;
 		
		Runnable recordTimerRunnable = new Runnable() {
			@Override
			public void run() {
				try
				{
					recordSeconds = 0;
					while (recordingFlag) 
					{
						recordElapsed = 0L;
						if (mediaRecorder != null) 
						{
							recordElapsed = DateUtils.currentTimeMillis() - recordStartTime;
							broadcastStatus(11, "", ServiceMainApplication.status, mediaPosition, 0, recordSeconds * 1000, recordFileName);
							Thread.sleep(1000);
							if (status == 11)
								recordSeconds++;
						}
					}
					recordingFlag = false;
				} 
				catch (Exception e1) {
				}
			}
		};
        recordTimerThread = new Thread(recordTimerRunnable);
        recordTimerThread.start();
	}
 
    /**
     * Starting runs prepare and start on a new thread, sets status 11, starts the timer and
     * broadcasts mode 14. A failure is broadcast as mode 20 with the exception message. Stopping
     * runs inline.
     */
    public void setRecording(boolean record)
    {
		if (record)
		{
			if (isThreadAlive(recordThread)) return;
			Runnable recordRunnable = new Runnable() {
				@Override
				public void run() {
					try
					{
						recording = true;
						recordingFlag = true;
						prepareRecorder();
						mediaRecorder.prepare();
						mediaRecorder.start();
						status = 11;
						recordStartTime = DateUtils.currentTimeMillis();
						// A timer thread of the previous recording that is still alive goes on
						// counting for this one, from 0.
						recordSeconds = 0;
						startRecordTimer();
						broadcastStatus(14, "", ServiceMainApplication.status, mediaPosition, 0, recordSeconds * 1000, recordFileName);
						updateWidgets();
						updateNotification();
					}
					catch (Exception e)
					{
						broadcastStatus(20, e.getMessage(), ServiceMainApplication.status, 0, 0, 0, "");
					}
				}
			};
			recordThread = new Thread(recordRunnable);
			recordThread.start ();
		}
		else
		{
			recordingFlag = false;
			recording = false;
			// Read before releaseRecorder clears it, so the mode 15 broadcast names the finished
			// file.
			String file = recordFileName;
			if (mediaRecorder != null)
			{
				releaseRecorder();
				status = 10;
			}
			broadcastStatus(15, "", ServiceMainApplication.status, 0, 0, 0, file);
			updateWidgets();
			updateNotification();
		}
	}

	/**
	 * These static accessors let other components read the shared state without binding to the
	 * service.
	 */
	public static boolean isInstanceRunning()
	{
		return service != null;
	}
	
	public static boolean isRunning()
	{
		return running;
	}

	public static boolean isStopRequested() {
		return stopRequested;
	}

	/**
	 * An intent without that extra leaves identifier null, which is returned as an empty string.
	 */
	public static String getIdentifier()
	{
		return identifier == null ? "" : identifier;
	}
	
	public static int getStatus() {
		return status;
	}

	public static int getMediaDuration() {
		return mediaDuration;
	}

	public static String getCurrentFile() {
		return currentFile;
	}

	public static int getMediaPosition() {
		return mediaPosition;
	}

	public static String getRecordFileName() {
		return recordFileName;
	}

	/**
	 * Counts whole seconds spent in status 11, so the value moves in steps of 1000.
	 */
	public static long getRecordTimeMillis() {
		return recordSeconds * 1000;
	}

	/**
	 * The flag comes from the recording config's active field, and updateNotification uses it to
	 * decide whether the notification is posted or cancelled.
	 */
	private void loadNotificationFlag(AppPreferences preferences)
    {
		notificationEnabled = preferences.getRecordingConfig().active;
    }
    
	/**
	 * Calls come from worker threads and from receivers on the main thread, and synchronized lets
	 * only one run at a time. With no widget ids it does nothing.
	 */
	private synchronized void updateWidgets()
    {
		try
		{
			if (widgetIds != null)
			{
				UpdateWidgetService.update(getApplicationContext(), widgetIds, status);
			}
		}
		catch (Exception e)
		{
		}
    }
	
    /**
     * Parses the comma list: "12,34," gives [12, 34], because split drops the trailing empty
     * string. An empty string gives null.
     */
    private void loadWidgetIds(AppPreferences preferences)
    {
		try
		{
			String widgetIdList = preferences.getString(AppPreferences.listActiveWidgets, "");
			if (!widgetIdList.equals(""))
			{
				String[] widgetList = widgetIdList.split (",");
				widgetIds = new int[widgetList.length];
				for (int counter = 0; counter < widgetList.length; counter ++) 
				{
					widgetIds[counter] = AppUtils.toInt(widgetList[counter]);
				}
			}
			else
				widgetIds = null;
		}
		catch (Exception e)
		{
		}
    }
    
    /**
     * Writes each id followed by a comma, so [12, 34] becomes "12,34,". A null list writes an
     * empty string, which clears the stored list.
     */
    private void saveWidgetIds(AppPreferences preferences)
    {
		try
		{
			String widgetIdList = "";
			if (widgetIds != null)
			{
				for (int index1 = 0; index1 < widgetIds.length; index1 ++) 
				{
					widgetIdList += AppUtils.intToString(widgetIds[index1]) + ",";
				}
			}
			preferences.putString(AppPreferences.listActiveWidgets, widgetIdList);
		}
		catch (Exception e)
		{
		}
    }
	
	/**
	 * Fills the one shared status intent with every extra and sends it. Callers pass mode 11 for
	 * record ticks, 12 for play progress, 13 when playback stops, 14 when recording starts, 15
	 * when it stops, 20 with an error message, and 40 for a plain state refresh. The status and
	 * position parameters shadow the static fields of the same names.
	 */
	private void broadcastStatus(int mode, final String error, final int status, final int mediaPosition, final int mediaDuration, long recordTime, final String recordFile)
	{
		try
		{
			if (serviceIntent != null)
			{
				serviceIntent.putExtra("i_s_to_a_mode", mode);
				serviceIntent.putExtra("s_s_to_a_error", error);
				serviceIntent.putExtra("i_s_to_a_service_main_status", status);
				serviceIntent.putExtra("i_s_to_a_media_player_file_progress", mediaPosition);
				serviceIntent.putExtra("i_s_to_a_media_player_file_size", mediaDuration);
				serviceIntent.putExtra("i_s_to_a_media_recorder_record_time", recordTime);
				serviceIntent.putExtra("i_s_to_a_media_recorder_file", recordFile);
				sendBroadcast(serviceIntent);
			}
		}
		catch (Exception e) 
		{
		}
	}
	
    /**
     * Builds the title from the status and the current file, and the paused states keep the idle
     * icon. When notifications are enabled it posts the notification through startForeground under
     * notificationId; otherwise it cancels it. After teardown the manager is null and nothing is
     * posted or cancelled.
     */
    private synchronized void updateNotification()
    {
		// status: 10 = idle, 11 = recording, 12 = recording paused,
		// 20 = playback stopped, 21 = playing, 22 = playback paused
		try 
    	{
			String message = "";
			int drawable = DrawableIds.iconIdle;
			if (status == 11)
			{
				message = getResources().getString(StringIds.textRecording) + " " + recordFileName;
				drawable = DrawableIds.iconRecording;
			}
			else if (status == 21)
			{
				message = getResources().getString(StringIds.textPlaying) + " " + currentFileName;				
				drawable = DrawableIds.iconPlaying;
			}
			else if (status == 12)
			{
				message = getResources().getString(StringIds.textPaused) + " " + recordFileName;
			}
			else if (status == 22)
			{
				message = getResources().getString(StringIds.textPaused) + " " + currentFileName;				
			}
			else
			{
				message = getResources().getString(StringIds.textIdle);
			}
	    	if (notificationEnabled)
	    	{
	    		if (notificationManager != null)
	    		{
	    			notificationBuilder.setSmallIcon(drawable);
	    			notificationBuilder.setContentTitle(message);
	                Notification notification = notificationBuilder.build();
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
	                {
	                	startForeground (notificationId, notification);
	                } 
	                else 
	                {
	                	startForeground (notificationId, notification);
	                }
	    		}
	    	}
	    	else
	    	{
	    		if (notificationManager != null)
	    		{
	    			notificationManager.cancel(notificationId);
	    		}
	    	}
    	}
    	catch (Exception e1)
    	{
    		AppUtils.debugLog("VON3", e1.getMessage());
    	}
    }
    
    /**
     * Takes the command source, identifier and file from a start intent. For source 3, widget ids
     * are read as an int array stored under the same key as the identifier, and when present they
     * are saved to preferences.
     */
    private void readIntentExtras(Intent intent)
    {
		source = intent.getIntExtra("i_x_to_s_mode", 0);
		identifier = intent.getStringExtra("i_x_to_s_identifier");	                    				
		currentFile = intent.getStringExtra("s_a_to_s_file");
		if (source == 3)
		{
			widgetIds = intent.getIntArrayExtra("i_x_to_s_identifier");
			if (widgetIds != null)
			{
				AppPreferences preferences1 = new AppPreferences (getApplicationContext()) ;//get preferences
				saveWidgetIds(preferences1);
			}
		}
    }
    
	/**
	 * Has no methods. onBind hands it out, and once teardown(1) has set binder to null, onBind
	 * returns null.
	 */
	public class ServiceBinder extends Binder 
    {
    }
}
