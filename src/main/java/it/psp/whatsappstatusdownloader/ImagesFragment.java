/*
 * Lists the image files in the WhatsApp statuses folder on external storage as a two-column grid,
 * with buttons to share an image, open it in a full-screen list, or move it into a "WhatsApp
 * Status Downloader" folder. Once storage permissions are held, creating the view starts a
 * background scan, and a swipe starts another. Both scans write the shared statusPaths list, then
 * on the main thread show either the grid or an empty-state layout. Moving an image copies it in a
 * background task and deletes the source only when the copy succeeded, then runs the same refresh
 * scan.
 */
package it.psp.whatsappstatusdownloader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.a.a_2;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as the swipe listener in a(...), so the gesture lands in d_(), which starts a
 * RefreshLoadTask.
 */
public class ImagesFragment extends Fragment implements SwipeRefreshLayout.b {
    RecyclerView recyclerView;
    RelativeLayout noDataLayout;
    SwipeRefreshLayout swipeRefresh;
    View rootView;
    ProgressDialog progressDialog;

    /**
     * Built once when the fragment is created, from the external storage root plus the hidden
     * statuses folder; both scan tasks read it.
     */
    String statusDirPath = Environment.getExternalStorageDirectory().toString()+ "/WhatsApp/Media/.Statuses";
    /**
     * Filled by the scan tasks off the main thread and passed by reference to each new
     * ImageAdapter; the initial scan clears this same instance, while a refresh replaces it.
     */
    private ArrayList<String> statusPaths = new ArrayList<>();


    /**
     * Inflates the layout, reports the screen name to the tracker from the application object,
     * binds the grid, empty-state layout and refresh layout, then calls loadStatuses so the first
     * scan starts as soon as the view exists.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.images_layout, container, false);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) l().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.a("Screen~Images Screen");
        mTracker.a(new e.c().a());

        recyclerView = rootView.findViewById(R.id.rv_home);
        noDataLayout = rootView.findViewById(R.id.nodata_layout);
        swipeRefresh = rootView.findViewById(R.id.refresh);

        // Must be set before any swipe, otherwise the gesture starts no scan.
        swipeRefresh.setOnRefreshListener(this);
        loadStatuses();

        return rootView;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    /**
     * Requests only the storage permissions whose status is not PERMISSION_GRANTED, so a user who
     * already holds read access is asked just for write; request code 1 identifies the request.
     */
    private void requestStoragePermissions() {
        int readPermissionStatus = a_2.a(l(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionStatus = a_2.a(l(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissionsNeeded = new ArrayList<String>();
        if (readPermissionStatus != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writePermissionStatus != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // When both are granted the list is empty and no prompt is shown.
        if (!permissionsNeeded.isEmpty()) {
            // Request the permission.
            android.support.v4.app.ActivityCompat.requestPermissions(l(),
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    1);
        }
    }

    /**
     * From API 23 (M) on, runtime permissions apply: the scan starts only when read and write are
     * both granted, otherwise only the request is made and no list is loaded here. Below M the
     * scan starts directly.
     */
    private void loadStatuses(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (a_2.a(l(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || a_2.a(l(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermissions();
            } else {
                new InitialLoadTask().execute(new String[0]);
            }
        } else {
            new InitialLoadTask().execute(new String[0]);
        }
    }

    /**
     * Raw AsyncTask, so doInBackground and onPostExecute take and return Object and cast to the
     * typed helpers below.
     */
    private class InitialLoadTask extends AsyncTask{

        /**
         * Runs on the worker thread and always returns null, so the post step goes only by the
         * size of statusPaths.
         */
        protected String scanStatusFiles(String... params) {
            try {
                File directory = new File(statusDirPath);
                if (directory.exists()) {
                    File[] files = directory.listFiles();
                    // Cleared before any file is checked, so a rescan never keeps stale or
                    // duplicate paths.
                    statusPaths.clear();
                    // If listFiles returns null, reading its length throws, and the catch below
                    // leaves the list empty because it was already cleared.
                    if (files.length != 0) {
                        for (int i = 0; i < files.length; i++) {
                            File statusFile = files[i];
                            // The test is on the whole path text, not the extension alone: "a.mp4"
                            // and "a.3gp" are skipped, while every other entry, including
                            // non-image files, is kept.
                            if (!String.valueOf(statusFile).contains(".mp4") && !String.valueOf(statusFile).contains(".3gp"))
                                statusPaths.add(String.valueOf(statusFile));
                        }
                    }

                } else {
                    // Shown when the statuses folder does not exist; the list stays empty, so the
                    // empty-state layout appears.
                    Toast.makeText(l(), "Sorry! Unable to find WhatsApp", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("Testpsp", "doInBackground: -->Img frag 1st call issue...");
            }
            return null;
        }
        /**
         * Runs on the main thread after the scan. An empty list hides the grid and shows the
         * empty-state layout; otherwise a fresh two-column grid manager and adapter are installed
         * over statusPaths.
         */
        protected void showStatusList(String result) {
            super.onPostExecute(result);

            try {
                if (statusPaths.size() == 0){
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(l(), 2);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    ImageAdapter adapter = new ImageAdapter(statusPaths);
                    recyclerView.setAdapter(adapter);
                    adapter.c();
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("Testpsp", "onPostExecurte: -->Img frag 1st call issue...");
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            return scanStatusFiles((String[])objects);
        }
        @Override
        protected void onPostExecute(Object o) {
            showStatusList((String)o);
        }
    }

    /**
     * Refresh callback, also called after a successful move, so the grid is rebuilt from a fresh
     * scan.
     */
    @Override
    public void d_(){
        new RefreshLoadTask().execute(new String[0]);
    }

    private class RefreshLoadTask extends AsyncTask{
        /**
         * Same filter as the initial scan, but returns the list's text form rather than null.
         */
        protected String scanRefreshedFiles(String... params) {
            try {
                File directory = new File(statusDirPath);
                if (directory.exists()) {
                    File[] files = directory.listFiles();
                    // a new list: the one on screen stays as it is till the new one is shown
                    statusPaths = new ArrayList<>();
                    if (files.length != 0) {
                        for (int i = 0; i < files.length; i++) {
                            File statusFile = files[i];
                            if (!String.valueOf(statusFile).contains(".mp4") && !String.valueOf(statusFile).contains(".3gp"))
                                statusPaths.add(String.valueOf(statusFile));
                        }
                    }

                } else {
                    Toast.makeText(l(), "Sorry! Unable to find WhatsApp", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("Testpsp", "doInBackground: -->Img frag 2nd refresh call issue...");
            }
            // String.valueOf of a list gives its bracketed text, e.g. "[]" for no files or
            // "[/x/a.jpg]" for one. It is never "" or "null", so the size check in
            // showRefreshedList decides.
            return String.valueOf(statusPaths);
        }

        /**
         * Stops the spinner and re-enables swiping first, so the gesture works again even if the
         * list is empty or the catch is hit.
         */
        protected void showRefreshedList(String result) {
            super.onPostExecute(result);
            try {
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
                if (result.equals("") || result == null || result.equals("null")) {
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else if (statusPaths.size() == 0){
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(l(), 2);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    ImageAdapter adapter = new ImageAdapter(statusPaths);
                    recyclerView.setAdapter(adapter);
                    adapter.c();
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("Testpsp", "onpsost: -->Img frag 2nd call issue...");
            }
        }
        /**
         * Disables swiping while the scan runs, so a second gesture cannot start an overlapping
         * scan.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefresh.setRefreshing(true);
            swipeRefresh.setEnabled(false);
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            return scanRefreshedFiles((String[])objects);
        }
        @Override
        protected void onPostExecute(Object o) {
            showRefreshedList((String)o);
        }
    }

    /**
     * Holds its own reference to the list it was built with; a refresh installs a new adapter
     * rather than updating this one.
     */
    public class ImageAdapter extends RecyclerView.a {

        private ArrayList<String> paths;

        public ImageAdapter(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public int a() {
            // The item count follows the list the adapter was given.
            return paths.size();
        }

        @Override
        public int a(int i) {
            // Returns the position itself as the value for each item.
            return i;
        }

        @Override
        public RecyclerView.x a(ViewGroup parent, int viewType) {
            return createViewHolder(parent, viewType);
        }

        @Override
        public void a(RecyclerView.x holder, int position) {
            bindViewHolder((ImageViewHolder) holder, position);
        }

        /**
         * Loads the thumbnail for the path at this position with Glide and wires three click
         * handlers. Each handler captures the position, so it acts on the path at that index when
         * clicked.
         */
        public void bindViewHolder(ImageViewHolder holder, final int position) {
            Glide.with(l())
                    .load(paths.get(position))
                    .into(holder.thumbnail);
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against an empty list before reading the captured index.
                    if (paths.size() != 0){
                        try {
                            // copy the selected image in a background task.
                            new MoveToDownloadsTask().execute(new String[]{paths.get(position)});
                        }catch (Exception e){
                            Log.e("Issue", "onClick: "+e.toString() );
                        }

                    }
                }
            });

            // Shares through FileProvider, so the receiving app gets a content URI under the given
            // authority rather than a raw file path.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // on below line we are creating the share intent.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // on below line we are passing path string for our image file.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(l(), "it.psp.whatsappstatusdownloader.fileprovider", new File(paths.get(position))));
                    // on below line we are setting the image content type mime type.
                    intent.setType("image/*");
                    // Wrapped in a chooser, so the user picks the target app each time.
                    ImagesFragment.this.a(Intent.createChooser(intent, "Share image using"));
                }
            });

            // Opens ImageVideoListActivity with the whole path list and the tapped index, so it
            // can start at that image; the fade transition is applied right after the launch.
            holder.a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(l(),ImageVideoListActivity.class);
                    intent.putExtra("list",paths);
                    intent.putExtra("position",position);
                    ImagesFragment.this.a(intent);
                    l().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });

        }

        /**
         * Inflates one grid cell; the holder below looks up its thumbnail and both buttons once
         * per cell.
         */
        public ImageViewHolder createViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_list_item, parent, false);
            return new ImageViewHolder(view);
        }

        public class ImageViewHolder extends RecyclerView.x {
            ImageView thumbnail;
            LinearLayout downloadButton,shareButton;

            public ImageViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img);
                downloadButton = itemView.findViewById(R.id.download);
                shareButton = itemView.findViewById(R.id.share);
            }
        }
    }

    /**
     * Copies one image into a timestamped PNG in the downloader folder, then deletes the source
     * and refreshes; sourcePath carries the path from the worker thread to the post step.
     */
    private class MoveToDownloadsTask extends AsyncTask {

        // path of the selected image, taken from the task params.
        String sourcePath = "";

        // in async task we are copying our selected
        // image file to external storage.
        protected String copyToDownloads(String... strings) {
            // in background method we are getting
            // the selected image path.
            sourcePath = strings[0];
            try {
                // on below line
                // we are creating a variable for saving the time.
                Calendar cal = Calendar.getInstance();
                // Names have 14 digits for day, month, year, hour, minute and second, so two saves
                // in the same second would collide.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                File sd = Environment.getExternalStorageDirectory();
                String filename = sdf.format(cal.getTime());
                String path = sd.getAbsolutePath() + "/";
                File dest = new File(path + "WhatsApp Status Downloader" + File.separator);
                File to_save = new File(path + "WhatsApp Status Downloader" + File.separator + filename + ".png");
                // an image saved in the same second keeps its file: take the next free second.
                while (to_save.exists()) {
                    // If the name for second S exists, S+1 is tried, then S+2, until a free name
                    // is found, so the chosen name may lie ahead of the real time.
                    cal.add(Calendar.SECOND, 1);
                    filename = sdf.format(cal.getTime());
                    to_save = new File(dest, filename + ".png");
                }
                // Created only after the free name is found; mkdir makes just this last folder
                // level under the storage root.
                if (!dest.exists()) {
                    dest.mkdir();
                }
                InputStream in = new FileInputStream(sourcePath);
                OutputStream out = new FileOutputStream(to_save);

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                // the copy failed: the original stays.
                return null;
            }
            // Returning the source path marks success; onCopyFinished checks only whether the
            // result is null.
            return sourcePath;
        }

        /**
         * Only builds the dialog; it is shown after the copy, in onCopyFinished.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(l());
            progressDialog.setMax(100);
            progressDialog.setMessage("Please wait....!");
            progressDialog.setTitle("File is downloading");
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return copyToDownloads((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCopyFinished((String) o);
        }

        /**
         * Runs on the main thread. The dialog and its timer start whatever the result, but the
         * source file is deleted only after a successful copy.
         */
        protected void onCopyFinished(String result) {
            super.onPostExecute(result);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //show progress dialog
            progressDialog.show();
            // Created on the main thread, so progress updates sent from the timer thread are
            // applied there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    progressDialog.incrementProgressBy(20);
                }
            };
            // Sends one message every 200 ms. With steps of 20 and a maximum of 100, the bar fills
            // after five messages, about one second, and the thread then dismisses the dialog.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (progressDialog.getProgress() <= progressDialog.getMax()) {
                            Thread.sleep(200);
                            handler.sendMessage(handler.obtainMessage());
                            if (progressDialog.getProgress() == progressDialog.getMax()) {
                                progressDialog.dismiss();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start(); // Start Thread
            // delete the original image and refresh the list, once it is copied.
            if (result == null) {
                return;
            }
            try {
                // Deletes by the stored source path, then d_() rescans so the moved image leaves
                // the grid.
                File fileToDelete = new File(sourcePath);
                fileToDelete.delete();
                d_();
                // displaying a toast message on below line.
                Toast.makeText(l(), "Moved to downloads", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }
}
