/*
 * Checks the launch path: IntroScreensActivity on first start, the splash after it, the intro
 * reopened from the dashboard's info button, and the splash's timed hand-off to the dashboard. The
 * "intro data" preference decides whether the intro shows, so tests write or read it directly.
 */
package it.psp.whatsappstatusdownloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestSupport {

    /**
     * The intent gets the intro's class set, so it targets the intro whatever it carried.
     */
    private Activity launch(Intent intent) {
        return Robolectric.buildActivity(IntroScreensActivity.class, intent.setClass(app, IntroScreensActivity.class))
                .setup().get();
    }

    @Test
    public void firstLaunchShowsIntroUntilNextOpensTheSplash() {
        // No preference is written yet, so the intro stays open.
        Activity intro = launch(new Intent(Intent.ACTION_MAIN));
        ViewPager pager = intro.findViewById(R.id.intro_pager);
        View next = intro.findViewById(R.id.btn_next);
        assertFalse(intro.isFinishing());
        assertTrue(((AnimationDrawable) intro.findViewById(R.id.intro_main_layout).getBackground()).isRunning());
        pager.setCurrentItem(1);
        // Next is hidden on the middle page and shown on the last, index 2.
        assertEquals(View.GONE, next.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The default passed is true, so false here can only come from the intro having written
        // it.
        assertFalse(app.getSharedPreferences("intro data", 0).getBoolean("intro data", true));

        // The next launch goes straight to the splash
        Activity again = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void openedFromInfoTheIntroReturnsToTheDashboard() {
        app.getSharedPreferences("intro data", 0).edit().putBoolean("intro data", false).apply();
        // With the preference false, the "info" extra of "1" keeps the intro open instead of
        // jumping to the splash.
        Activity intro = launch(new Intent().putExtra("info", "1"));
        assertNull(nextStarted());

        intro.onBackPressed();
        // Back from an intro opened this way goes to the dashboard, not the splash.
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Paging past the last intro page presses Next
        ((ViewPager) intro.findViewById(R.id.intro_pager)).setCurrentItem(3);
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashOpensTheDashboardAfterTwoSeconds() {
        // Taken before the splash is built, so times count from before its creation. Idling to
        // start + 1900 ms starts nothing, while 200 ms more, at 2100 ms, opens the dashboard.
        long start = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1900 - SystemClock.uptimeMillis()));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
