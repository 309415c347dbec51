/*
 * Checks the resources and the manifest as the app sees them under Robolectric. Each entry pinned
 * in public.xml must resolve to its fixed number, name and type and must load. The service must
 * declare its two foreground types. Each drawer screen must inflate the views that its fragment
 * looks up. The drawer test goes through the screens in order within one activity, and each
 * selection replaces the fragment in the container.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.recordlist.ControlFragment;
import app.recordlist.InfoFragment;
import app.recordlist.ItemGridFragment;
import app.recordlist.RecordListFragment;
import app.recordlist.SettingsFragment;
import app.recordlist.ViewIds;
import eu.valriza.tools.recordvoice.services.ServiceMainApplication;

/**
 * The resources that the code reads through the id holders of app.recordlist, and the screens
 * that inflate them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest extends AppTestBase {

    /**
     * Every resource pinned in public.xml has exactly that number and loads as its type.
     */
    @Test
    public void pinnedResourcesResolveToTheirNumbers() throws Exception {
        Resources res = app.getResources();
        // The file is read from the source tree, so the path is relative to the directory the
        // tests run in.
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        // The pattern expects the attributes in the order type, name, id; an entry written in
        // another order is neither matched nor checked.
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
        int count = 0;
        while (m.find()) {
            String type = m.group(1);
            // Parsed as a long and then cast, so an id with the top bit set still parses. For
            // example, 7f0a0001 gives 2131361793.
            int id = (int) Long.parseLong(m.group(3), 16);
            assertEquals(m.group(2), res.getResourceEntryName(id));
            assertEquals(type, res.getResourceTypeName(id));
            if (type.equals("string")) {
                assertTrue(res.getString(id).length() > 0);
            } else if (type.equals("drawable")) {
                assertNotNull(app.getDrawable(id));
            } else if (type.equals("array")) {
                assertTrue(res.obtainTypedArray(id).length() > 0);
            } else if (type.equals("layout")) {
                assertNotNull(res.getLayout(id));
            } else if (!type.equals("id")) {
                assertNotNull(res.getXml(id));
            }
            count++;
        }
        // Catches a pattern that matches nothing, which would otherwise let the loop pass without
        // checking anything.
        assertTrue(count > 100);
    }

    /**
     * The recorder service is declared for both foreground types that it uses.
     */
    @Test
    public void serviceDeclaresMicrophoneAndMediaPlaybackTypes() throws Exception {
        ServiceInfo info = app.getPackageManager().getServiceInfo(new ComponentName(app, ServiceMainApplication.class), 0);
        // The OR of the two flags must equal the declared value exactly, so a missing type or an
        // extra one fails the test.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
                info.getForegroundServiceType());
    }

    /**
     * Each screen opens from its drawer entry, and its fragment's onCreateView inflates every view
     * that the fragment looks up.
     */
    @Test
    public void screensOpenFromDrawerWithTheirViews() {
        MainActivity activity = launch().get();
        NavigationView nav = activity.findViewById(ViewIds.nav_view);
        // Each row holds the drawer entry, the expected fragment class and the view ids to look
        // up. Settings has no ids, so only its class is checked.
        Object[][] screens = {
            {ViewIds.nav_records, RecordListFragment.class, new int[]{ViewIds.fileList, ViewIds.statusText,
                    ViewIds.sortNameButton, ViewIds.sortSizeButton, ViewIds.sortDateButton, ViewIds.progressLayout,
                    ViewIds.progressBar, ViewIds.progressText, ViewIds.recordPanel, ViewIds.stopPanel,
                    ViewIds.playbackPanel, ViewIds.playbackControlPanel, ViewIds.playButton, ViewIds.playLabel,
                    ViewIds.pauseButton, ViewIds.pauseLabel, ViewIds.stopButton, ViewIds.stopLabel,
                    ViewIds.extraButton, ViewIds.extraLabel}},
            {ViewIds.nav_info, InfoFragment.class, new int[]{ViewIds.infoText, ViewIds.storePageButton, ViewIds.moreAppsButton,
                    ViewIds.websiteButton, ViewIds.rateButton, ViewIds.emailButton}},
            {ViewIds.nav_grid, ItemGridFragment.class, new int[]{ViewIds.itemGrid}},
            {ViewIds.nav_control, ControlFragment.class, new int[]{ViewIds.controlConfText, ViewIds.controlLevelText,
                    ViewIds.controlStatusText, ViewIds.controlStartText, ViewIds.statsButton, ViewIds.confButton, ViewIds.levelButton,
                    ViewIds.refreshButton, ViewIds.viewUpperJ, ViewIds.resetButton, ViewIds.viewUpperL, ViewIds.viewUpperM}},
            {ViewIds.nav_settings, SettingsFragment.class, new int[0]},
        };
        for (Object[] screen : screens) {
            // Calls the activity's listener directly with the menu item, as a tap on the drawer
            // entry would.
            activity.onNavigationItemSelected(nav.getMenu().findItem((Integer) screen[0]));
            idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
            assertEquals(screen[1], fragment.getClass());
            for (int id : (int[]) screen[2]) {
                // Each view is looked up in the fragment's own view, and the resource entry name
                // becomes the failure message.
                View view = fragment.getView().findViewById(id);
                assertNotNull(app.getResources().getResourceEntryName(id), view);
            }
        }
    }
}
