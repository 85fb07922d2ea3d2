/*
 * Covers the Downloads tab: how saved files are listed, shared and deleted. Each test creates its
 * files before opening the dashboard, then waits until the tab has loaded.
 */
package it.psp.whatsappstatusdownloader;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends AppTestSupport {

    private View openDownloads() throws Exception {
        grantStorage();
        return tab(Robolectric.buildActivity(DashboardActivity.class).setup().get(), DownloadsFragment.class);
    }

    @Test
    public void savedFilesAreListedByNameWithAPlayIconOnVideos() throws Exception {
        // Names follow the 14-digit pattern a move gives saved statuses. Only the .mp4 should get
        // the play icon and a video share type.
        file(downloads, "01012024101010.png");
        file(downloads, "02012024101010.mp4");
        GridView grid = openDownloads().findViewById(R.id.rv_home);
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Cells are the grid's laid-out children, so index i is the i-th listed file, in
            // whatever order the scan found them.
            View cell = grid.getChildAt(i);
            String name = ((TextView) cell.findViewById(R.id.name_tv)).getText().toString();
            assertTrue(new File(downloads, name).exists());
            assertEquals(name.endsWith(".mp4") ? View.VISIBLE : View.GONE, cell.findViewById(R.id.play_iv).getVisibility());
            // share also opens the content stream, so the shared URI has to resolve to a real
            // file.
            assertEquals(name.endsWith(".mp4") ? "video/*" : "image/*", share(cell.findViewById(R.id.share)).getType());
        }
    }

    @Test
    public void deleteAsksFirstAndOnlyYesDeletes() throws Exception {
        File saved = file(downloads, "01012024101010.png");
        View tab = openDownloads();
        // In this tab the download button serves as the delete button, titled Delete.
        View delete = ((GridView) tab.findViewById(R.id.rv_home)).getChildAt(0).findViewById(R.id.download);
        assertEquals("Delete", ((TextView) delete.findViewById(R.id.download_tv)).getText().toString());

        delete.performClick();
        // The negative button closes the dialog and leaves the file in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(saved.exists());

        // The reload's scan runs at once, its result lands later: till then the grid keeps its list
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // After a single main-thread task the grid still counts the deleted file; only the wait
        // below sees the no-data view.
        assertEquals(1, ((GridView) tab.findViewById(R.id.rv_home)).getAdapter().getCount());
        await(() -> tab.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
        assertTrue(!saved.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }
}
