/*
 * Tests ImageVideoListActivity and VideoDisplayActivity. The viewer is opened on a fixed
 * three-item list at its second item, and the tests check the page counter, play icon and share,
 * pinch zoom versus tap, and playback of the passed path. The paths name no real files; pages and
 * intents are checked by path alone.
 */
package it.psp.whatsappstatusdownloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The viewer and the player
public class ViewerTest extends AppTestSupport {

    /**
     * Item 1, /s/b.mp4, is the video the viewer opens at.
     */
    private final ArrayList<String> list = new ArrayList<>(Arrays.asList("/s/a.jpg", "/s/b.mp4", "/s/c.jpg"));

    // The viewer opened at the second item, as a tap in a list opens it
    private Activity openViewer() {
        Intent intent = new Intent(app, ImageVideoListActivity.class).putExtra("list", list).putExtra("position", 1);
        return Robolectric.buildActivity(ImageVideoListActivity.class, intent).setup().get();
    }

    private static View pageOnScreen(Activity viewer) throws Exception {
        ViewGroup pager = viewer.findViewById(R.id.pager);
        // Waits until the pager holds three pages; the page on screen is the child whose left edge
        // sits at 0.
        await(() -> pager.getChildCount() == 3);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    @Test
    public void opensAtTheTappedItemAndSharesIt() throws Exception {
        Activity viewer = openViewer();
        View page = pageOnScreen(viewer);
        // Position 1 of 3 items shows one-based as "2 / 3".
        assertEquals("2 / 3", ((TextView) page.findViewById(R.id.count_tv)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.play_iv).getVisibility());

        page.findViewById(R.id.share).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared URI is the provider authority followed by the file path unchanged.
        assertEquals(Uri.parse("content://it.psp.whatsappstatusdownloader.fileprovider/s/b.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        page.findViewById(R.id.backpress).performClick();
        assertTrue(viewer.isFinishing());
    }

    /**
     * Sends one two-finger event with pointer ids 0 and 1, both at y 200, at x left and right.
     */
    private static void pinch(View view, int action, float left, float right) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = i == 0 ? left : right;
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aPinchZoomsTheImageAndATapOnAVideoOpensThePlayer() throws Exception {
        View image = pageOnScreen(openViewer()).findViewById(R.id.img);
        touch(image, MotionEvent.ACTION_DOWN, 150, 200);
        // The second finger lands at x 170, 20 px from the first. The moves spread the fingers
        // 200, 400 and on up to 1000 px apart, ending at x -340 and 660.
        pinch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 170);
        for (int spread = 100; spread <= 500; spread += 100) {
            pinch(image, MotionEvent.ACTION_MOVE, 160 - spread, 160 + spread);
        }
        pinch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -340, 660);
        touch(image, MotionEvent.ACTION_UP, -340, 200);
        shadowOf(Looper.getMainLooper()).idle();
        // The scale ends at exactly 4, while the fingers end 50 times their starting distance
        // apart.
        assertEquals(4, image.getScaleX(), 0);
        // A pinch is not a tap, so no player opens.
        assertNull(nextStarted());

        // A down and up at the same point is a tap; on the video page it starts
        // VideoDisplayActivity with that page's path.
        touch(image, MotionEvent.ACTION_DOWN, 150, 200);
        touch(image, MotionEvent.ACTION_UP, 150, 200);
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = nextStarted();
        assertEquals(VideoDisplayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("/s/b.mp4", player.getStringExtra("video_path"));
    }

    @Test
    public void thePlayerPlaysTheVideoPath() {
        Intent intent = new Intent(app, VideoDisplayActivity.class).putExtra("video_path", "/s/b.mp4");
        Activity player = Robolectric.buildActivity(VideoDisplayActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("/s/b.mp4", video.getVideoURIString());
        // The video has been started, and the first Tracker log line is this screen's hit.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("Screen~VideoDisplay Screen {&t=screenview}", ShadowLog.getLogsForTag("Tracker").get(0).msg);
    }
}
