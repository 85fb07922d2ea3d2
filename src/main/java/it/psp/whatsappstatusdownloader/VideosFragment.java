/*
 * Lists the videos in the statuses folder in a two-column grid, and lets each one be moved to a
 * downloads folder, shared, or opened in the full-screen viewer. When its view is created, the
 * fragment fetches the app-wide tracker and registers itself as the pull-to-refresh listener. It
 * starts a scan only if both storage permissions are granted; otherwise it asks for both. Each
 * scan runs in LoadVideosTask and ends by replacing videoPaths, the one list that the adapter, its
 * click handlers and the viewer intent all read. A move runs in MoveToDownloadsTask and ends by
 * calling d_, so the grid is rescanned just as after a pull.
 */
package it.psp.whatsappstatusdownloader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.a.a_2;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.e;

import it.psp.whatsappstatusdownloader.Utilities.AnalyticsApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class VideosFragment extends Fragment implements SwipeRefreshLayout.b {
    RecyclerView recyclerView;
    RelativeLayout noDataLayout;
    SwipeRefreshLayout swipeRefresh;
    View rootView;
    ProgressDialog progressDialog;

    String statusDirPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
    /**
     * Starts empty and is only ever replaced, on the main thread in onPostExecute, never appended
     * to. While a scan runs, the grid and its taps keep using the previous list.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.images_layout, container, false);

        // Obtain the shared Tracker instance.
        Tracker mTracker = ((AnalyticsApplication) l().getApplication()).getDefaultTracker();
        mTracker.a("Screen~Videos Screen");
        mTracker.a(new e.c().a());

        recyclerView = rootView.findViewById(R.id.rv_home);
        noDataLayout = rootView.findViewById(R.id.nodata_layout);
        swipeRefresh = rootView.findViewById(R.id.refresh);
        swipeRefresh.setOnRefreshListener(this);

        // If either storage permission check is not PERMISSION_GRANTED, both permissions are
        // requested together with request code 1, and this method starts no scan.
        if (a_2.a(l(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || a_2.a(l(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(l(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            new LoadVideosTask().execute();
        }
        return rootView;
    }

    // Swipe-to-refresh callback: scans the statuses folder again
    @Override
    public void d_() {
        new LoadVideosTask().execute();
    }

    // Scans the statuses folder for its videos, then shows them, or the no-data view
    private class LoadVideosTask extends AsyncTask<String, String, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            // While a scan runs, the spinner shows and pulling is switched off, so a second pull
            // cannot start a parallel scan; onPostExecute turns both back.
            swipeRefresh.setRefreshing(true);
            swipeRefresh.setEnabled(false);
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // listFiles returns null when the folder does not exist or cannot be read. That null
            // is passed on as the not-found signal, while an existing but empty folder gives an
            // empty list.
            File[] files = new File(statusDirPath).listFiles();
            if (files == null) {
                return null;
            }
            ArrayList<String> paths = new ArrayList<>();
            for (File file : files) {
                // The suffix test is case-sensitive, so a file named X.MP4 is skipped. The order
                // follows listFiles, which promises none.
                if (file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp")) {
                    paths.add(file.getPath());
                }
            }
            return paths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);
            // A null result shows the toast, then falls back to an empty list so the lines below
            // take the no-data branch.
            if (paths == null) {
                Toast.makeText(l(), "Sorry! Unable to find WhatsApp", Toast.LENGTH_SHORT).show();
                paths = new ArrayList<>();
            }
            // Must be assigned before the adapter is built, because the adapter reads this field
            // on each call rather than keeping a copy.
            videoPaths = paths;
            recyclerView.setVisibility(paths.isEmpty() ? View.GONE : View.VISIBLE);
            noDataLayout.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setLayoutManager(new GridLayoutManager(l(), 2));
            recyclerView.setAdapter(new VideoAdapter());
        }
    }

    public class VideoAdapter extends RecyclerView.a {

        @Override
        public int a() {
            return videoPaths.size();
        }

        @Override
        public RecyclerView.x a(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_list_item, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void a(RecyclerView.x holder, int position) {
            // The cast holds because the two-argument a above only creates VideoViewHolder
            // instances.
            bindVideo((VideoViewHolder) holder, videoPaths.get(position), position);
        }

        /**
         * Each bind shows the play icon, loads the file into the thumbnail through Glide as a
         * bitmap, and sets new listeners. setOnClickListener replaces a reused holder's old
         * listeners, so clicks act on the path and position bound last.
         */
        public void bindVideo(VideoViewHolder holder, final String path, final int position) {
            holder.playIcon.setVisibility(View.VISIBLE);
            Glide.with(l()).load(path).asBitmap().into(holder.thumbnail);

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MoveToDownloadsTask().execute(path);
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // getUriForFile turns the path into a content URI under this authority, which
                    // must match a provider the app declares. It throws IllegalArgumentException
                    // for a file outside the provider's configured paths.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(l(), "it.psp.whatsappstatusdownloader.fileprovider", new File(path)));
                    intent.setType("video/*");
                    VideosFragment.this.a(Intent.createChooser(intent, "Share video using"));
                }
            });

            holder.a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives the whole current list as a Serializable extra, plus the
                    // tapped index, so it opens at that video; a tap on the third cell sends
                    // position 2.
                    Intent intent = new Intent(l(), ImageVideoListActivity.class);
                    intent.putExtra("list", videoPaths);
                    intent.putExtra("position", position);
                    VideosFragment.this.a(intent);
                    l().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
        }

        public class VideoViewHolder extends RecyclerView.x {
            ImageView thumbnail, playIcon;
            LinearLayout downloadButton, shareButton;

            public VideoViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img);
                playIcon = itemView.findViewById(R.id.play_iv);
                downloadButton = itemView.findViewById(R.id.download);
                shareButton = itemView.findViewById(R.id.share);
            }
        }
    }

    // Moves the video into the downloads folder under the current time, or the next free second, keeping its extension
    private class MoveToDownloadsTask extends AsyncTask<String, String, Boolean> {
        /**
         * Only builds the dialog, a horizontal bar out of 100. It is first shown in onPostExecute,
         * after the move has finished.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(l());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setMessage("Please wait....!");
            progressDialog.setTitle("File is downloading");
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            // The name is the current local time as 14 digits: day, month, four-digit year, hour,
            // minute, second.
            Calendar time = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
            // Keeps the dot, e.g. ".3gp". lastIndexOf cannot return -1 here, because every path
            // that reaches this task ends in .mp4 or .3gp.
            String extension = paths[0].substring(paths[0].lastIndexOf("."));
            // mkdir creates only this last folder and does nothing if it already exists. If a
            // plain file has this name, no folder appears and renameTo below returns false.
            File dest = new File(Environment.getExternalStorageDirectory(), "WhatsApp Status Downloader");
            dest.mkdir();
            File target = new File(dest, format.format(time.getTime()) + extension);
            // A video saved in the same second keeps its file: take the next free second
            while (target.exists()) {
                // For example, if the name ending in 140509 is taken, the loop tries 140510, then
                // 140511, until one is free.
                time.add(Calendar.SECOND, 1);
                target = new File(dest, format.format(time.getTime()) + extension);
            }
            // renameTo moves rather than copies, so on success the status leaves the statuses
            // folder. On failure it returns false and the original stays.
            return new File(paths[0]).renameTo(target);
        }

        @Override
        protected void onPostExecute(Boolean moved) {
            // Fill the progress dialog a fifth every 200 ms, then close it
            progressDialog.show();
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The first step runs at once and reaches 20. Steps 40, 60, 80 and 100 follow
                    // 200 ms apart, so the dialog closes about 800 ms after showing.
                    progressDialog.incrementProgressBy(20);
                    if (progressDialog.getProgress() < progressDialog.getMax()) {
                        handler.postDelayed(this, 200);
                    } else {
                        progressDialog.dismiss();
                    }
                }
            });
            // Rescans even after a failed move; only success shows the toast below.
            d_();
            if (moved) {
                Toast.makeText(l(), "Moved to downloads", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
