/*
 * Builds one RemoteViews for the given widget ids from a service status code. It picks an icon and
 * a text, sets two click PendingIntents aimed at ReceiverWidgetProvider, and pushes the result to
 * every listed widget through AppWidgetManager.
 */
package eu.valriza.tools.recordvoice.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.recordlist.DrawableIds;
import app.recordlist.LayoutIds;
import app.recordlist.StringIds;
import app.recordlist.ViewIds;

/**
 * Draws the service status on the home screen widgets and wires their clicks back to
 * ReceiverWidgetProvider.
 */
public abstract class UpdateWidgetService {

    /**
     * Icon and text follow the status list of ServiceMainApplication.updateNotification. The record
     * button sends recordClickAction, the status icon and text send statusClickAction.
     */
    public static void update(Context context, int[] ids, int status) {
        int icon = DrawableIds.iconIdle;
        int text = StringIds.textIdle;
        // Status 11 gives recording and 21 gives playing. 12 and 22 keep the idle icon with the
        // paused text, and any other value, such as 10, stays idle.
        if (status == 11) {
            icon = DrawableIds.iconRecording;
            text = StringIds.textRecording;
        } else if (status == 21) {
            icon = DrawableIds.iconPlaying;
            text = StringIds.textPlaying;
        } else if (status == 12 || status == 22) {
            text = StringIds.textPaused;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widget);
        views.setImageViewResource(ViewIds.widgetIcon, icon);
        views.setTextViewText(ViewIds.widgetText, context.getResources().getString(text));
        views.setOnClickPendingIntent(ViewIds.widgetRecord, createClickIntent(context, ReceiverWidgetProvider.recordClickAction, ids));
        // One PendingIntent serves both the icon and the text, so both send the same action.
        PendingIntent statusClick = createClickIntent(context, ReceiverWidgetProvider.statusClickAction, ids);
        views.setOnClickPendingIntent(ViewIds.widgetIcon, statusClick);
        views.setOnClickPendingIntent(ViewIds.widgetText, statusClick);

        AppWidgetManager.getInstance(context).updateAppWidget(ids, views);
    }

    private static PendingIntent createClickIntent(Context context, String action, int[] ids) {
        Intent intent = new Intent(context, ReceiverWidgetProvider.class);
        intent.setAction(action);
        intent.putExtra("s_uw_to_rw_status_service", true);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        // Intents that differ only in their extras match the same PendingIntent, so with request
        // code 0 there is one per action. FLAG_UPDATE_CURRENT puts the latest ids into it, and
        // FLAG_IMMUTABLE keeps its extras from being changed by the sender.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
