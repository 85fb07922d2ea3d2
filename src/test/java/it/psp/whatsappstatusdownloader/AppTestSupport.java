package it.psp.whatsappstatusdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// What the tests share: the storage folders, the permissions, and waiting for the app's background work
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * The same folders the fragments read and write.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    final File downloads = new File(Environment.getExternalStorageDirectory(), "WhatsApp Status Downloader");

    void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Makes the folder if needed and an empty file; only names matter to the scans.
     */
    static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        return file;
    }

    // Runs the main looper, its clock keeping pace, until the condition holds: AsyncTasks and Glide
    // work on threads of their own
    static void await(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 10 s for the whole wait.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advancing the looper clock 10 ms a round lets delayed posts, like the progress
            // dialog's 200 ms steps, come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the background threads time to finish before the next check.
            Thread.sleep(10);
        }
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    // What the share button hands to the chosen app, whose stream opens as a receiving app opens it
    Intent share(View button) throws Exception {
        button.performClick();
        // The chooser carries the share intent inside it under EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Opening the stream proves the uri resolves through the provider.
        app.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).close();
        return share;
    }

    // The view of the dashboard's fragment of that class, once its list is loaded
    static View tab(Activity dashboard, Class<?> fragmentClass) throws Exception {
        for (final Fragment fragment : dashboard.getFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                // Loaded means an adapter is set or the no-data view shows, whichever result lands
                // first.
                await(() -> ((GridView) fragment.getView().findViewById(R.id.rv_home)).getAdapter() != null
                        || fragment.getView().findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
                return fragment.getView();
            }
        }
        throw new AssertionError(fragmentClass + " not on the dashboard");
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // The user's pull down on a list
    static void pull(View refresh) {
        // Down near the top, dragged 190 px down, then lifted.
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 10);
        touch(refresh, MotionEvent.ACTION_MOVE, 100, 200);
        touch(refresh, MotionEvent.ACTION_UP, 100, 200);
    }
}
