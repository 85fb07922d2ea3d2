/*
 * Plays the video whose path comes in the "video_path" extra, as sent by ImageVideoListActivity.
 * It uses the standard media controls in a window allowed to extend past the screen limits, and
 * sends a screen view to the application's tracker.
 */
package it.psp.whatsappstatusdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.e;

import it.psp.whatsappstatusdownloader.Utilities.AnalyticsApplication;

public class VideoDisplayActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_display);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        tracker.a("Screen~VideoDisplay Screen"); // Screen Name
        tracker.a(new e.c().a()); // Track Screen View

        videoView = findViewById(R.id.video_view);

        Intent i = getIntent();
        // A plain file path string. Uri.parse turns it into a Uri for VideoView without checking
        // that the file exists.
        String videoPath = i.getStringExtra("video_path");

        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView places the play and seek controls over the video.
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.requestFocus();
        // start may be called before preparation finishes; VideoView begins playing once the video
        // is prepared.
        videoView.start();
    }
}
