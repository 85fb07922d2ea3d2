/*
 * Builds the main screen: a pager with three fragment tabs (images, videos, downloads) under bold
 * custom-font titles, plus an info button that reopens the intro and a button that shares the app
 * link. onCreate must load the typeface and find viewPager and tabLayout before setupViewPager
 * runs, because the tab views are built from those fields. Storage permissions are checked before
 * the pager is set up. When the user grants the first permission asked for, the activity restarts
 * itself so the tabs are built again. A screen view is sent to the application's tracker on each
 * create.
 */
package it.psp.whatsappstatusdownloader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.a.a_2;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.p;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.e;

import it.psp.whatsappstatusdownloader.Utilities.AnalyticsApplication;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends AppCompatActivity {


    /**
     * setupTabIcons walks this array by index, so its length and order must match the three
     * fragments added in setupViewPager.
     */
    String[] tabTitles = {"Images", "Videos", "Downloads"};

    TabLayout tabLayout;
    ViewPager viewPager;

    Typeface typeface;

    ImageView introInfoView, shareView;

    TextView titleView;


    TabsPagerAdapter tabsAdapter;

    Tracker tracker;


    /**
     * Inflates custom_tab with no parent because the tab takes ownership of the view. Only
     * position 0 starts white, since the first tab is the one selected at start. The selection
     * listener recolours titles from then on. It needs typeface to be loaded already.
     */
    private View createTabView(int position) {
        View tab = getLayoutInflater().inflate(R.layout.custom_tab, null);
        TextView tv_title = tab.findViewById(R.id.tv_title);
        if (position == 0) {
            tv_title.setTextColor(getResources().getColor(R.color.whatsapp_white));
        }
        tv_title.setText(tabTitles[position]);
        tv_title.setTypeface(typeface, Typeface.BOLD);
        return tab;
    }

    private void checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before Android M, storage permissions are granted at install, so nothing is asked.
            // From M on, missing either permission leads to a request.
            if ((a_2.a(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (a_2.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {

                requestStoragePermissions();
            }
        }
    }

    /**
     * Sets a custom view with the title text on each tab instead of showing simple text
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
        }

    }

    private void requestStoragePermissions() {

        // Each permission is checked again here so the request holds only the missing ones. For
        // example, with read granted and write denied, the array has just WRITE_EXTERNAL_STORAGE.
        int readPermissionCheck = a_2.a(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = a_2.a(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<>();

        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            // Request code 1 is the value onRequestPermissionsResult matches on.
            android.support.v4.app.ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                    1);
        }

    }

    // Add Fragments to Tabs
    private void setupViewPager() {
        tabsAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        // The order of these calls sets the tab order, and the titles repeat tabTitles.
        tabsAdapter.addFragment(new ImagesFragment(), "Images");
        tabsAdapter.addFragment(new VideosFragment(), "Videos");
        tabsAdapter.addFragment(new DownloadsFragment(), "Downloads");

        viewPager.setAdapter(tabsAdapter);
        // Tabs only exist after they are taken from the adapter here, so setupTabIcons must run
        // after this call to find a tab at each index.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // With three pages, a limit of 2 keeps both other pages alive whichever tab is shown, so
        // no fragment view is destroyed while switching tabs.
        viewPager.setOffscreenPageLimit(2);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);


        // If Build is L and above, draw the status bar background in the dark primary color

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The cast requires the manifest's application class to be AnalyticsApplication.
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        tracker.a("Screen~Dashboard Screen"); // Screen Name
        tracker.a(new e.c().a()); // Track Screen View


        // Loaded before setupViewPager because createTabView applies it to every tab title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/avenir.otf");

        // Find All views from resource layout
        introInfoView = findViewById(R.id.intro_info);
        shareView = findViewById(R.id.share_app);
        titleView = findViewById(R.id.app_title);
        titleView.setTypeface(typeface, Typeface.BOLD);

        // Runs before the pager is built. If the user grants the request,
        // onRequestPermissionsResult restarts this activity.
        checkStoragePermissions();
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        setupViewPager();


        // Callback a turns a tab title white and b turns it to unselectedtabcolor. Together with
        // the initial colours from createTabView, this keeps the highlight in step as the
        // selection moves.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.Tab tab) {
                // The custom view is always present here because setupTabIcons gave every tab one.
                TextView tv_title = tab.getCustomView().findViewById(R.id.tv_title);
                tv_title.setTextColor(getResources().getColor(R.color.whatsapp_white));
            }

            @Override
            public void b(TabLayout.Tab tab) {
                TextView tv_title = tab.getCustomView().findViewById(R.id.tv_title);
                tv_title.setTextColor(getResources().getColor(R.color.unselectedtabcolor));

            }

            @Override
            public void c(TabLayout.Tab tab) {

            }
        });

        // onClick Listener on IntroInfo View

        introInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent introIntent = new Intent(getApplicationContext(), IntroScreensActivity.class);
                // IntroScreensActivity only tests whether this extra is null. Any value marks the
                // launch as coming from the dashboard, so the intro returns here rather than to
                // the splash screen.
                introIntent.putExtra("info", "1");

                startActivity(introIntent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                // The dashboard is closed. The intro starts a new DashboardActivity when the user
                // leaves it.
                finish();
            }
        });

        // onClick Listener on Share App
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Share App url using Sharing Intent
                Intent shareIntent = new Intent();

                shareIntent.setAction(Intent.ACTION_SEND);
                // Sends the app_url string as plain text without a chooser, so the system decides
                // how to pick the target app.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_url));
                shareIntent.setType("text/plain");
                startActivity(shareIntent);


            }
        });
    }

    // Callback of requestPermissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                // Only the first result is read. It belongs to whichever permission was first in
                // the request, READ if it was missing, otherwise WRITE.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("permissions", "onRequestPermissionsResult: " + grantResults.length + " ----> ");
                    // Permission Granted
                    Intent dashboardIntent = new Intent(getApplicationContext(), DashboardActivity.class);
                    startActivity(dashboardIntent);
                    finish();
                    overridePendingTransition(0, 0);
                }

            }
        }
    }

    // Initialize a Tab adapter to add Fragments to each tab
    class TabsPagerAdapter extends p {

        /**
         * The two lists run in parallel: the title at an index belongs to the fragment at that
         * same index.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position must lie between 0 and getCount() - 1.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);


        }
    }
}
