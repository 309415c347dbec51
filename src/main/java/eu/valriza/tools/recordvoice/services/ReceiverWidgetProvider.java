/*
 * Relays home-screen widget events to StatusReporter under the widget source, each with its own
 * execute code: 20 for update, 21 for deletion, 22 for a record click and 23 for a status click.
 * Clicks are forwarded only when the intent's boolean extra is true. Each callback builds a fresh
 * reporter into the shared field, and exceptions are swallowed.
 */
package eu.valriza.tools.recordvoice.services;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ReceiverWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Custom click intents must carry exactly these action strings for onReceive to report them.
	 */
	public static String recordClickAction = "waoc_click1";
	public static String statusClickAction = "waoc_click2";

	private StatusReporter statusService = null;
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		try {
			statusService = new StatusReporter(context,StatusReporter.StatusSource.D_STS_WIDGET,null);
			// The deleted ids go only in the last argument; the preceding one is null.
			statusService.report("ReceiverWidgetProvider", 0, 21, null, appWidgetIds);
		}
		catch(Exception ex) {
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass dispatches standard widget broadcasts to onUpdate and onDeleted before
		// the click check runs.
		super.onReceive(context, intent);
		try	{
			// Null when the intent lacks this extra; it is passed on unchanged in both id
			// arguments.
			int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			String action = intent.getAction();	
			boolean okSendDataToActivity = intent.getBooleanExtra("s_uw_to_rw_status_service", false);
			statusService = new StatusReporter(context,StatusReporter.StatusSource.D_STS_WIDGET,null);
			
			if(okSendDataToActivity){
				if(action.equals(recordClickAction)){
					statusService.report("ReceiverWidgetProvider", 0, 22, appWidgetIds, appWidgetIds); 
				}
				if(action.equals(statusClickAction)){
    				statusService.report("ReceiverWidgetProvider", 0, 23, appWidgetIds, appWidgetIds); 
	    		}
			}
		}
		catch(Exception ex)	{
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try
		{
			ComponentName thisWidget = new ComponentName(context, ReceiverWidgetProvider.class);
	        // Reports every id bound to this provider, not just the appWidgetIds received.
	        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	        statusService = new StatusReporter(context,StatusReporter.StatusSource.D_STS_WIDGET,null);
			statusService.report("ReceiverWidgetProvider", 0, 20, allWidgetIds, allWidgetIds); 
		}
		catch(Exception ex)
		{
		}
	}
}
