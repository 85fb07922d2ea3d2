/*
 * Shows a full-screen pager over the file paths passed in the "list" extra, opening at the
 * "position" extra. Each page has a zoomable image, a play icon, share and back buttons, and an "n
 * / total" counter. A path is treated as video if it contains ".mp4" or ".3gp" anywhere. A video
 * page shows a still bitmap with the play icon, and tapping it opens VideoDisplayActivity. Sharing
 * wraps the file in a FileProvider content Uri with a video or image MIME type.
 */
package it.psp.whatsappstatusdownloader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.e;

import it.psp.whatsappstatusdownloader.Utilities.AnalyticsApplication;
import it.psp.whatsappstatusdownloader.Utilities.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ImageVideoListActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the list read from the intent.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    ViewPager viewPager;

    Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is applied after super.onBackPressed so the exit fades.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_video_list);

        // If Build is L and above, draw a black status bar background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getApplicationContext().getResources().getColor(android.R.color.black));
        }

        Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        tracker.a("Screen~ImagesVideolist Screen"); // Screen Name
        tracker.a(new e.c().a()); // Track Screen View

        // Get Intent Data
        Intent intent = getIntent();
        // The caller must put a serializable ArrayList of String paths under "list". The cast is
        // not checked for the element type.
        imagePaths = (ArrayList<String>) intent.getSerializableExtra("list");
        // Defaults to the first page when the caller gives no position.
        int position = intent.getIntExtra("position", 0);

        // Find View From Resource Layout

        viewPager = findViewById(R.id.pager);

        // Set up adapter holds data and provides it for rendering viewpager Items.
        ImagePagerAdapter adapter = new ImagePagerAdapter(imagePaths);
        viewPager.setAdapter(adapter);

        // Called after setAdapter so the pager already has pages to move to.
        viewPager.setCurrentItem(position);


    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Holds the same list object passed in, not a copy.
         */
        ArrayList<String> paths;


        public ImagePagerAdapter(final ArrayList<String> paths) {
            this.paths = paths;

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {


            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and added to the container by hand near the end of this
            // method.
            View rootView = inflater.inflate(R.layout.pager_item_img_video, null);

            // Find All Views from Resource Item
            final TouchImageView pagerItem_iv = rootView.findViewById(R.id.img);
            ImageView play_iv = rootView.findViewById(R.id.play_iv);
            ImageView share_Btn = rootView.findViewById(R.id.share);
            ImageView backpress = rootView.findViewById(R.id.backpress);
            TextView count_tv = rootView.findViewById(R.id.count_tv);

            // Every page sets this shared field and the action bar again. Because neighbouring
            // pages are built ahead, they follow whichever page was built last, which need not be
            // the visible one.
            toolbar = rootView.findViewById(R.id.toolbar);
            // Initialize the toolbar
            setSupportActionBar(toolbar);

            // position + 1 is added as numbers before the string join. For example, position 2 of
            // 5 paths shows "3 / 5".
            count_tv.setText(position + 1 + " / " + paths.size());

            // Back button to finish activity
            backpress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });


            // OnClick Listener on ImageView
            pagerItem_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This is a substring test, not an extension check. Taps on image pages do
                    // nothing.
                    if (paths.get(position).contains(".mp4") || paths.get(position).contains(".3gp")) {

                        // Open Video Display Activity
                        Intent intent = new Intent(getApplicationContext(), VideoDisplayActivity.class);
                        intent.putExtra("video_path", paths.get(position));
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                    }

                }
            });


            // OnClick Listener on Share Button to share image
            share_Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(
                            Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(getApplicationContext(), "it.psp.whatsappstatusdownloader.fileprovider", new File(paths.get(position))));
                    shareIntent.setType(paths.get(position).contains(".mp4") || paths.get(position).contains(".3gp") ? "video/*" : "image/*");
                    startActivity(Intent.createChooser(shareIntent, "Share image using"));

                }
            });


            // Check whether the current item is a video or an image

            if (paths.get(position).contains(".mp4") || paths.get(position).contains(".3gp")) {

                // If Current Item is Video Item then Load Video Thumbnail
                play_iv.setVisibility(View.VISIBLE);
                // asBitmap turns the video path into a still picture, which is drawn under the
                // play icon.
                Glide.with(getApplicationContext()).load(paths.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // Set Bitmap Image to Image View
                        pagerItem_iv.setImageBitmap(resource);
                    }
                });

            } else {

                // GONE rather than INVISIBLE, so the hidden icon takes up no layout space on image
                // pages.
                play_iv.setVisibility(View.GONE);

                // Else Load Image
                Glide.with(getApplicationContext()).load(paths.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // Set Bitmap Image to Image View
                        pagerItem_iv.setImageBitmap(resource);
                    }
                });


            }


            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of pager_item_img_video to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return paths.size();
        }
    }
}
