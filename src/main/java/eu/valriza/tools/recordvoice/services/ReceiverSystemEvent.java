/*
 * Turns screen-on, screen-off and boot-completed broadcasts into status reports under the
 * system-receiver source. Screen events are always reported with source code 20 or 21, while boot
 * is reported with zero codes and only when autostart is enabled. Screen-on is throttled through a
 * launch time kept in preferences, and any exception is swallowed.
 */
package eu.valriza.tools.recordvoice.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.valriza.tools.recordvoice.tools.DateUtils;

public class ReceiverSystemEvent extends BroadcastReceiver {
	
	private StatusReporter statusService = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, including a null action failing at equals, ends the method without a
		// report.
		try {
			boolean okSendDataToActivity = false;
			boolean isScreenEvent = false;
			
			settings.AppPreferences prefs = new settings.AppPreferences(context);
			settings.AppPreferences.RecordingConfig config = prefs.getRecordingConfig();
						
			String intentAction = intent.getAction();
			int sourceEventCode = 0;
			// Screen-off and throttled screen-on keep 30; only an unthrottled screen-on raises it
			// to 31.
			int executeCode = 30;
			
			if(intentAction.equals(Intent.ACTION_SCREEN_ON) || intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenEvent = true;
				okSendDataToActivity = true;
				if(intentAction.equals(Intent.ACTION_SCREEN_ON)) {
					sourceEventCode = 20;
					// For example, a last launch 5000 ms ago keeps 30, while one 12000 ms ago
					// gives 31.
					long time_last_service_launch = prefs.getLong(settings.AppPreferences.serviceLaunchTime);
					long time_now = DateUtils.currentTimeMillis();
					// the screen-on action is used at most once per 10 s
					if((time_now - time_last_service_launch) > 10000/*ms*/) {
						// The new time is stored before reporting, so in a burst of screen-on
						// events within 10 s only the first gets 31.
						prefs.putLong(settings.AppPreferences.serviceLaunchTime,time_now);
						executeCode = 31;
					}
				}
				if(intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
					sourceEventCode = 21;
				}
			}
			
			if(intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
				sourceEventCode = 30;
			    if(config.autostart)
			    	okSendDataToActivity = true;
			}
			
			statusService = new StatusReporter(context,StatusReporter.StatusSource.C_STS_RECEIVER_SYSTEM,null);
			
			if(isScreenEvent) {
				statusService.report("ReceiverSystemEvent", sourceEventCode, executeCode, null, null);
			}
			else if(okSendDataToActivity) {
				// Boot reports reach this branch with zero codes; other actions are never
				// reported.
				statusService.report("ReceiverSystemEvent", 0, 0, null, null);
			}
		}
		catch(Exception ex) {
		}
	}
}
