package eu.valriza.tools.recordvoice.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import eu.valriza.tools.recordvoice.tools.AppUtils;

/**
 * Passes the reports of the activity, the system events and the widgets on to
 * ServiceMainApplication: it starts the service with the source and identifier extras, and
 * broadcasts system and widget reports to the service's receivers.
 */
public class StatusReporter {

    /**
     * The service reads the source as i_x_to_s_mode: 1 activity, 2 system receiver, 3 widget.
     */
    public enum StatusSource {
        B_STS_ACTIVITY, C_STS_RECEIVER_SYSTEM, D_STS_WIDGET
    }

    private Context context;
    private StatusSource source;

    public StatusReporter(Context context, StatusSource source, Handler handler) {
        this.context = context;
        this.source = source;
    }

    /**
     * For the widget, startIds are the widget ids the service keeps; null (a deletion) starts
     * nothing and only broadcasts.
     */
    public void report(String tag, int action, int mode, int[] startIds, int[] widgetIds) {
        try {
            // The package suffix prefixes the broadcast actions, and the service's receivers must
            // listen under the same prefix.
            String packageName = AppUtils.getPackageSuffix(context, false);
            if (source == StatusSource.D_STS_WIDGET) {
                // A null startIds means a deletion: no service start, only the broadcast.
                if (startIds != null) {
                    Intent intent = createServiceIntent();
                    intent.putExtra("i_x_to_s_identifier", startIds);
                    context.startService(intent);
                }
                Intent widgetIntent = new Intent(packageName + ".f_r3_va_s");
                widgetIntent.putExtra("i_r_to_s_mode", mode);
                widgetIntent.putExtra("s_r_to_s_widget_ids", widgetIds);
                context.sendBroadcast(widgetIntent);
            } else {
                Intent intent = createServiceIntent();
                // The activity and system sources put a String under this key, while the widget
                // source puts an int[]. The service must accept both types.
                intent.putExtra("i_x_to_s_identifier", tag);
                context.startService(intent);
                // The system source also broadcasts after starting the service; the activity
                // source only starts it.
                if (source == StatusSource.C_STS_RECEIVER_SYSTEM) {
                    Intent systemIntent = new Intent(packageName + ".f_r1_va_s");
                    systemIntent.putExtra("s_rs_to_s_action", action);
                    systemIntent.putExtra("s_rs_to_s_mode", mode);
                    context.sendBroadcast(systemIntent);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops the service and starts it again.
     */
    public void reset() {
        try {
            context.stopService(new Intent(context, ServiceMainApplication.class));
            // The restart intent carries only the mode, with no identifier.
            context.startService(createServiceIntent());
        } catch (Exception ex) {
        }
    }

    private Intent createServiceIntent() {
        Intent intent = new Intent(context, ServiceMainApplication.class);
        // Ordinal plus one gives 1, 2 or 3. Reordering the enum changes the modes the service
        // reads.
        intent.putExtra("i_x_to_s_mode", source.ordinal() + 1);
        return intent;
    }
}
