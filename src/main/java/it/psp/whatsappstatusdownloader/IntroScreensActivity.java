/*
 * Shows the onboarding pager: three intro pages followed by a blank page. Swiping onto the blank
 * page acts as pressing the next button, which appears only on the third page. A boolean in the
 * "intro data" preferences, stored under that same name, records whether the intro is still to be
 * shown, with true as the default. Without the "info" extra (the first-run path), finishing saves
 * false and opens the splash screen, and a later launch with the flag false forwards straight to
 * the splash. With the extra, as sent by the dashboard's info button, finishing returns to the
 * dashboard.
 */
package it.psp.whatsappstatusdownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.psp.whatsappstatusdownloader.Utilities.AnimatedBackground;

public class IntroScreensActivity extends AppCompatActivity {

    ViewPager introPager;

    LinearLayout dotIndicator, nextButton;

    RelativeLayout introLayout;

    private int[] pageLayouts;

    // Name of the Preferences file and of the "intro not yet seen" key
    String prefsName = "intro data";
    /**
     * This "0" is overwritten in onCreate by the "info" extra, which is null unless the dashboard
     * sent it.
     */
    String infoExtra = "0";

    @Override
    public void onBackPressed() {
        // Back only works when the dashboard opened the intro. On the first-run path the press is
        // ignored.
        if (infoExtra != null) {
            Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }


    }

    // IntroPager Adapter class

    private class IntroPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // Inflated against the container for layout params but not attached, because the next
            // line adds it.
            View layout = inflater.inflate(pageLayouts[position], container, false);

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Four pages, the last being the blank page.
            return pageLayouts.length;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screens);

        // Initialize Preferences
        final SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

        // Get Intent String Extra
        infoExtra = getIntent().getStringExtra("info");

        // Skip the IntroScreens if they were already seen and were not opened from the App info button
        if (!prefs.getBoolean(prefsName, true) && infoExtra == null) {
            // Saves false again, then sends the user to the splash screen.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefsName, false);
            editor.apply();
            Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }

        introLayout = findViewById(R.id.intro_main_layout);

        // Find Intro Pager & Layouts
        introPager = findViewById(R.id.intro_pager);
        dotIndicator = findViewById(R.id.dot_indicator);
        nextButton = findViewById(R.id.btn_next);
        // The blank last page gives the user something to swipe onto past the third page, and that
        // swipe triggers the next button.
        pageLayouts = new int[]{
                R.layout.intro_pager_item1,
                R.layout.intro_pager_item2,
                R.layout.intro_pager_item3,
                R.layout.blank_layout
        };

        // Let the IntroScreens window extend beyond the screen limits
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Start Animation on Background Layout
        new AnimatedBackground().
                setBackgroundResource(R.drawable.translate_gradients)
                .setRelativeLayout(introLayout)
                .setDuration(3000).start();

        final IntroPagerAdapter adapter = new IntroPagerAdapter();
        introPager.setAdapter(adapter);

        // b gets a page position. Index 2, the third intro page, shows the next button and any
        // other index hides it. Index 3 (pageLayouts.length - 1, the blank page) clicks the
        // button.
        ViewPager.f listener = new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void b(int position) {
                if (position == 2) {
                    nextButton.animate().alpha(1f);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.animate().alpha(0f);
                    nextButton.setVisibility(View.GONE);
                }

                if (position == pageLayouts.length - 1) {
                    // performClick runs the click listener even though the button was just set to
                    // GONE.
                    nextButton.performClick();
                }
            }

            @Override
            public void a(int state) {

            }
        };

        // Add PageChange Listener to IntroPager
        introPager.a(listener);


        // Next Button Clicklistener
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;
                // A null extra means the first-run path, so the intro is marked as seen before
                // moving on to the splash.
                if (infoExtra == null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(prefsName, false);
                    editor.apply();
                    i = new Intent(getApplicationContext(), SplashScreenActivity.class);
                } else {
                    i = new Intent(getApplicationContext(), DashboardActivity.class);
                }
                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();

            }
        });
    }
}
