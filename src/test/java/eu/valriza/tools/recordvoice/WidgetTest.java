/*
 * Checks the home screen widget together with the service through Robolectric's widget and service
 * shadows. One test places a widget, expects that to start the service with mode 3 and the
 * widget's id, and then toggles recording from the widget's record button. The other places two
 * widgets, deletes one and sends a bare record click, expecting the other widget to stay listed
 * and no service to start.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.recordlist.LayoutIds;
import app.recordlist.ViewIds;
import eu.valriza.tools.recordvoice.services.ReceiverWidgetProvider;
import eu.valriza.tools.recordvoice.services.ServiceMainApplication;
import settings.AppPreferences;

/** The home screen widget joined to the service. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTestBase {

    /**
     * Looks the text up in the widget's current views on each call, so repeated calls see later
     * updates.
     */
    private String text(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(ViewIds.widgetText)).getText().toString();
    }

    @Test
    public void placedWidgetShowsStatusAndRecordButtonToggles() throws Exception {
        startService();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ReceiverWidgetProvider.class, LayoutIds.widget);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(3, started.getIntExtra("i_x_to_s_mode", 0));
        assertArrayEquals(new int[] {id}, started.getIntArrayExtra("i_x_to_s_identifier"));
        idle();
        // The saved list holds each id followed by a comma, so a single widget gives "<id>,".
        assertEquals(id + ",", new AppPreferences(app).getString("list_avtive_widgets", ""));
        assertEquals("Ready", text(widgets, id));

        View record = widgets.getViewFor(id).findViewById(ViewIds.widgetRecord);
        record.performClick();
        // The wait ends only once both the service status and the widget text have changed.
        waitFor(() -> ServiceMainApplication.getStatus() == 11 && text(widgets, id).equals("Recording"));
        widgets.getViewFor(id).findViewById(ViewIds.widgetRecord).performClick();
        waitFor(() -> ServiceMainApplication.getStatus() == 10 && text(widgets, id).equals("Ready"));
    }

    @Test
    public void deletionKeepsOtherWidgetsAndUnflaggedClickIsIgnored() throws Exception {
        startService();
        int[] ids = shadowOf(AppWidgetManager.getInstance(app))
                .createWidgets(ReceiverWidgetProvider.class, LayoutIds.widget, 2);
        idle();
        // Clearing here means the emptiness check below sees only services started by the two
        // broadcasts.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, ReceiverWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        // This click carries only the widget ids; the checks below expect it to start no service
        // and to leave the status at 0.
        app.sendBroadcast(new Intent(ReceiverWidgetProvider.recordClickAction)
                .setClass(app, ReceiverWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        idle();
        assertEquals(ids[1] + ",", new AppPreferences(app).getString("list_avtive_widgets", ""));
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
        assertEquals(0, ServiceMainApplication.getStatus());
    }
}
