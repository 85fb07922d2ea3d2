/*
 * Each test writes empty files into the statuses folder, opens the dashboard with storage granted,
 * waits for the tab to load, then drives its cells. The checks cover which extensions each tab
 * lists, empty and missing folders, moves to downloads, and sharing and opening the viewer. The
 * move checks include a failed move and two moves in one second.
 */
package it.psp.whatsappstatusdownloader;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The Images and Videos tabs, over the same statuses folder
public class StatusTabsTest extends AppTestSupport {

    private View openTab(Class<?> fragmentClass) throws Exception {
        grantStorage();
        return tab(Robolectric.buildActivity(DashboardActivity.class).setup().get(), fragmentClass);
    }

    private static GridView grid(View tab) {
        return tab.findViewById(R.id.rv_home);
    }

    @Test
    public void imagesTabListsTheImagesAndRescansOnAPull() throws Exception {
        // Only a.jpg is an image; b.mp4 and c.3gp belong to the Videos tab, so the Images grid
        // counts 1.
        file(statuses, "a.jpg");
        file(statuses, "b.mp4");
        file(statuses, "c.3gp");
        View images = openTab(ImagesFragment.class);
        assertEquals(1, grid(images).getAdapter().getCount());
        assertEquals(2, grid(images).getNumColumns());

        // The scan runs at once, its result lands later: till then the grid and a tap keep the list on screen
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Added after the first load, so only the pull's rescan can find it.
        file(statuses, "d.png");
        pull(images.findViewById(R.id.refresh));
        assertEquals(1, grid(images).getAdapter().getCount());
        grid(images).getChildAt(0).performClick();
        // The tap still hands the viewer the old one-item list.
        assertEquals(1, ((List<?>) nextStarted().getSerializableExtra("list")).size());
        // Once the result lands, the grid counts a.jpg and d.png, so .png counts as an image too.
        await(() -> grid(images).getAdapter().getCount() == 2);
    }

    @Test
    public void anEmptyFolderShowsTheNoDataView() throws Exception {
        // The folder exists but holds no files, so each tab shows the no-data view.
        statuses.mkdirs();
        for (Class<?> fragmentClass : Arrays.asList(ImagesFragment.class, VideosFragment.class)) {
            View tab = openTab(fragmentClass);
            assertEquals(View.VISIBLE, tab.findViewById(R.id.nodata_layout).getVisibility());
            assertEquals(View.GONE, grid(tab).getVisibility());
        }
    }

    @Test
    public void videosTabShowsNoDataWithoutTheStatusesFolder() throws Exception {
        // With no statuses folder, the scan gets no file list, so the tab shows the toast as well
        // as the no-data view.
        View videos = openTab(VideosFragment.class);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.nodata_layout).getVisibility());
        assertEquals("Sorry! Unable to find WhatsApp", ShadowToast.getTextOfLatestToast());
    }

    // Moves the one status of the tab's list, and tells what the downloads folder then holds
    private String moveTheStatus(Class<?> fragmentClass, File status) throws Exception {
        View tab = openTab(fragmentClass);
        grid(tab).getChildAt(0).findViewById(R.id.download).performClick();
        // The rescan after the move finds no status left, so the no-data view shows.
        await(() -> !status.exists() && tab.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals("Moved to downloads", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits until the move's progress dialog has stepped to full and closed.
        await(() -> !progress.isShowing());
        return Arrays.toString(downloads.list());
    }

    @Test
    public void aMovedImageLandsInDownloadsAsPng() throws Exception {
        File image = file(statuses, "a.jpg");
        // A moved image is saved as .png whatever its source extension, under a 14-digit time
        // name.
        assertTrue(moveTheStatus(ImagesFragment.class, image).matches("\\[\\d{14}\\.png]"));
    }

    @Test
    public void aMovedVideoKeepsItsExtension() throws Exception {
        File video = file(statuses, "a.3gp");
        // b.jpg is an image, so the Videos grid holds only a.3gp and cell 0 is that video.
        file(statuses, "b.jpg");
        assertTrue(moveTheStatus(VideosFragment.class, video).matches("\\[\\d{14}\\.3gp]"));
    }

    @Test
    public void aFailedCopyKeepsTheImage() throws Exception {
        File image = file(statuses, "a.jpg");
        // A plain file takes the downloads path, so no folder can be made there and the move
        // fails.
        new FileOutputStream(downloads).close();
        View tab = openTab(ImagesFragment.class);
        grid(tab).getChildAt(0).findViewById(R.id.download).performClick();
        // The progress dialog still appears after a failed move, yet the image stays and no toast
        // is shown.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(image.exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoStatusesMovedInOneSecondAreBothKept() throws Exception {
        // Background work runs on the calling thread, so the two moves of each pair run back to
        // back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String extension : Arrays.asList(".jpg", ".mp4")) {
            file(statuses, "a" + extension);
            file(statuses, "b" + extension);
            GridView grid = grid(openTab(extension.equals(".jpg") ? ImagesFragment.class : VideosFragment.class));
            grid.getChildAt(0).findViewById(R.id.download).performClick();
            grid.getChildAt(1).findViewById(R.id.download).performClick();
        }
        // Two .png from the Images tab and two .mp4 from the Videos tab: no move overwrote
        // another.
        assertEquals(4, downloads.list().length);
    }

    private void shareAndTap(View cell, String path, String type) throws Exception {
        Intent share = share(cell.findViewById(R.id.share));
        // The content URI's path is the file's path unchanged.
        assertEquals(path, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(type, share.getType());

        cell.performClick();
        Intent viewer = nextStarted();
        assertEquals(ImageVideoListActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(path), viewer.getSerializableExtra("list"));
        assertEquals(0, viewer.getIntExtra("position", -1));
    }

    @Test
    public void imagesAreSharedAndOpenTheViewer() throws Exception {
        String image = file(statuses, "a.jpg").getPath();
        shareAndTap(grid(openTab(ImagesFragment.class)).getChildAt(0), image, "image/*");
    }

    @Test
    public void videosAreSharedAndOpenTheViewer() throws Exception {
        String video = file(statuses, "a.mp4").getPath();
        file(statuses, "b.jpg");
        View cell = grid(openTab(VideosFragment.class)).getChildAt(0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.play_iv).getVisibility());
        shareAndTap(cell, video, "video/*");
    }
}
