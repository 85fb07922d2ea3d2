/*
 * Drives DashboardActivity under Robolectric: tab titles and selection colours, the share and info
 * buttons, the storage permission request with the restart after granting it, and the screen hits
 * logged under the Tracker tag. Every test except the permission one grants storage first, so the
 * tab fragments scan instead of asking.
 */
package it.psp.whatsappstatusdownloader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTestSupport {

    /**
     * Reads a tab's title from its custom view; a tab without one would throw NullPointerException
     * here.
     */
    private TextView title(TabLayout tabs, int position) {
        return (TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.tv_title);
    }

    @Test
    public void tabsAreTitledAndTheSelectedOneIsWhite() {
        grantStorage();
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        int white = app.getColor(R.color.whatsapp_white);
        int unselected = app.getColor(R.color.unselectedtabcolor);
        // One joined string checks all three titles and their order at once.
        assertEquals("Images Videos Downloads", title(tabs, 0).getText() + " " + title(tabs, 1).getText() + " " + title(tabs, 2).getText());
        assertEquals(white, title(tabs, 0).getCurrentTextColor());
        assertEquals(unselected, title(tabs, 2).getCurrentTextColor());

        ((View) title(tabs, 2).getParent()).performClick();
        assertEquals(unselected, title(tabs, 0).getCurrentTextColor());
        assertEquals(white, title(tabs, 2).getCurrentTextColor());
    }

    @Test
    public void infoOpensTheIntroAndShareSendsTheAppUrl() {
        grantStorage();
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.share_app).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.app_url), share.getStringExtra(Intent.EXTRA_TEXT));

        dashboard.findViewById(R.id.intro_info).performClick();
        Intent info = nextStarted();
        assertEquals(IntroScreensActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("1", info.getStringExtra("info"));
        // Opening the intro also finishes the dashboard.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void missingPermissionIsAskedForAndGrantingItRestarts() {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(dashboard).getLastRequestedPermission().requestedPermissions);
        // Clears whatever setup started, so the null check below sees only activities started by
        // the permission results.
        shadowOf(app).clearNextStartedActivities();

        // A denied result starts nothing; only a granted one restarts the dashboard and finishes
        // this one.
        dashboard.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted());
        dashboard.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void everyScreenViewReachesTheTracker() {
        grantStorage();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits.add(item.msg);
        }
        // Fixes both the four screen names and their order: the dashboard first, then the Images,
        // Videos and Downloads tabs.
        assertEquals("[Screen~Dashboard Screen {&t=screenview}, Screen~Images Screen {&t=screenview}, "
                + "Screen~Videos Screen {&t=screenview}, Screen~Downloads Screen {&t=screenview}]", hits.toString());
    }
}
