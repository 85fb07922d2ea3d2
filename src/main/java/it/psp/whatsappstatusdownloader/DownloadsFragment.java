/*
 * Lists the files saved in one folder on external storage and shows them in a two-column grid with
 * thumbnails, where each item can be deleted, shared or opened in ImageVideoListActivity. The view
 * setup method finds the grid, empty-state layout and refresh layout, registers the fragment as
 * refresh listener and calls loadFiles. loadFiles runs FirstLoadTask once the storage permissions
 * are in place, while a refresh or a deletion runs SecondLoadTask through d_. Both tasks fill the
 * shared fileList off the main thread and then, on the main thread, show either the empty layout
 * or a new adapter over that list. The views must be found before any task finishes, since
 * onPostExecute uses them.
 */
package it.psp.whatsappstatusdownloader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.e;

import it.psp.whatsappstatusdownloader.Utilities.AnalyticsApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadsFragment extends Fragment implements SwipeRefreshLayout.b {

    View rootView;
    RecyclerView recyclerView;
    DownloadsAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout noDataLayout;
    /**
     * Folder that both load tasks scan, directly under the external storage root; only its direct
     * children are listed, not subfolders.
     */
    String storagePath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp Status Downloader";
    /**
     * Shared by both tasks and handed to each new adapter. FirstLoadTask clears this same list in
     * place, while SecondLoadTask replaces it with a fresh one.
     */
    private ArrayList<String> fileList = new ArrayList<String>();

    /**
     * Asks only for the permissions that are still missing. For example, if read is granted and
     * write is not, the request holds one entry. If both are granted, nothing is requested.
     */
    private void requestStoragePermissions() {
        int readstorage = android.support.v4.a.a_2.a(l(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writestorage = android.support.v4.a.a_2.a(l(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readstorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writestorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 1 tags this request so a permission result can be matched to it.
            android.support.v4.app.ActivityCompat.requestPermissions(l(), listPermissionsNeeded.toArray(new String[0]), 1);
        }
    }

    /**
     * Deletes the file and then calls d_ so the grid is rebuilt from what is left in the folder.
     * The toast is shown without checking the result of delete.
     */
    private void deleteFile(String itemPath) {
        File file = new File(itemPath);
        file.delete();
        Toast.makeText(l(), "Deleted", Toast.LENGTH_SHORT).show();
        d_();
    }

    /**
     * Runtime permissions exist from API 23 (M), so older devices load at once. On M and above,
     * when any permission is missing, this call only requests permissions and starts no load.
     */
    private void loadFiles() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // PERMISSION_GRANTED is 0, and the sum is compared with it. The sum is 0 only when
            // both results are 0; for example, granted (0) plus denied (-1) gives -1, which leads
            // to the request.
            int checker = android.support.v4.a.a_2.a(l(), Manifest.permission.READ_EXTERNAL_STORAGE) + android.support.v4.a.a_2.a(l(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checker != 0) {
                requestStoragePermissions();
            } else {
                new FirstLoadTask().execute();
            }
        } else {
            new FirstLoadTask().execute();
        }
    }

    /**
     * Builds the screen from downloads_layout, sends a screen hit to the analytics tracker, keeps
     * references to the three views the load tasks use, and then starts the first load.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.downloads_layout, container, false);
        AnalyticsApplication application = (AnalyticsApplication) l().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.a("Screen~Downloads Screen");
        mTracker.a(new e.c().a());
        recyclerView = rootView.findViewById(R.id.rv_home);
        noDataLayout = rootView.findViewById(R.id.nodata_layout);
        swipeRefreshLayout = rootView.findViewById(R.id.refresh);
        // The listener is set before loadFiles so a pull can trigger d_ as soon as the view
        // exists.
        swipeRefreshLayout.setOnRefreshListener(this);
        loadFiles();
        return rootView;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    // Swipe-to-refresh callback: reloads the downloaded files
    @Override
    public void d_() {
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        new SecondLoadTask().execute();
    }

    /**
     * Binds one saved file path to each grid cell. It keeps a reference to the list it was given
     * rather than a copy.
     */
    public class DownloadsAdapter extends RecyclerView.a {
        private ArrayList<String> items;

        public DownloadsAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.x a(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void a(RecyclerView.x holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        /**
         * Fills a cell from its path and wires three click handlers. Each handler uses the
         * position captured at bind time.
         */
        public void bindItem(final ItemViewHolder holder, final int position) {
            final String link = items.get(position);
            // The name is the text after the last slash, so "/dir/sub/a.jpg" gives "a.jpg". A path
            // with no slash gives index -1 + 1 = 0, which keeps the whole string.
            final String name = link.substring(link.lastIndexOf("/") + 1);
            holder.nameLayout.setVisibility(View.VISIBLE);
            holder.nameText.setText(name);
            // Cells on this screen reuse the download slot of the shared item layout as a delete
            // button, with a delete icon and label.
            holder.downloadIcon.setImageDrawable(DownloadsFragment.this.m().getDrawable(R.mipmap.delete128));
            holder.downloadText.setText(R.string.delete);

            // A path counts as video if ".mp4" or ".3gp" occurs anywhere in it, not only at the
            // end.
            if (items.get(position).contains(".mp4") || items.get(position).contains(".3gp")) {
                holder.playIcon.setVisibility(View.VISIBLE);
                // Video paths are decoded as a 150x150 bitmap into a SimpleTarget, which then sets
                // the thumbnail by hand. Images are loaded straight into the ImageView.
                Glide
                        .with(DownloadsFragment.this.l())
                        .load(items.get(position))
                        .asBitmap()
                        .override(150, 150)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                holder.thumbnail.setImageBitmap(bitmap);
                            }
                        });
            } else {
                holder.playIcon.setVisibility(View.GONE);
                Glide
                        .with(DownloadsFragment.this.l())
                        .load(items.get(position))
                        .into(holder.thumbnail);
            }

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the adapter's list is empty, a click only starts a refresh. Otherwise the
                    // user must confirm before anything is deleted.
                    if (items.size() == 0) {
                        DownloadsFragment.this.d_();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadsFragment.this.l());
                        builder.setMessage("Do you want to delete this item?");
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletes the path at the bound position and then triggers a
                                // reload through deleteFile.
                                deleteFile(items.get(position));
                            }
                        });
                        builder.create().show();
                    }
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The file is shared through a content URI built by FileProvider with this
                    // authority, which must match the provider declared for the app.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(l(), "it.psp.whatsappstatusdownloader.fileprovider", new File(items.get(position))));
                    // Uses the same extension test as the thumbnail to choose a video or image
                    // MIME type for the chooser.
                    intent.setType(items.get(position).contains(".mp4") || items.get(position).contains(".3gp") ? "video/*" : "image/*");
                    DownloadsFragment.this.a(Intent.createChooser(intent, "Share image using"));
                }
            });

            // A tap on holder.a opens the viewer with the whole path list and the tapped position,
            // so it can page from that item, and fades between screens.
            holder.a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(DownloadsFragment.this.l(), ImageVideoListActivity.class);
                    intent.putExtra("list", items);
                    intent.putExtra("position", position);
                    DownloadsFragment.this.a(intent);
                    DownloadsFragment.this.l().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
        }

        /**
         * Inflates main_list_item for each cell. The viewType argument does not affect which
         * layout is used.
         */
        public ItemViewHolder inflateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        // Each position gets its own view type
        @Override
        public int a(int position) {
            return position;
        }

        @Override
        public int a() {
            // The item count follows the list passed to the constructor.
            return items.size();
        }

        /**
         * Finds the cell's child views once, so bindItem can set them without repeated lookups.
         */
        public class ItemViewHolder extends RecyclerView.x {

            ImageView thumbnail, playIcon, downloadIcon;
            LinearLayout downloadButton;
            LinearLayout shareButton;
            RelativeLayout nameLayout;
            TextView nameText;
            TextView downloadText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img);
                playIcon = itemView.findViewById(R.id.play_iv);
                downloadIcon = itemView.findViewById(R.id.download_img);
                downloadButton = itemView.findViewById(R.id.download);
                shareButton = itemView.findViewById(R.id.share);
                nameLayout = itemView.findViewById(R.id.name_tv_layout);
                nameText = itemView.findViewById(R.id.name_tv);
                downloadText = itemView.findViewById(R.id.download_tv);
            }
        }
    }

    /**
     * First load of the folder. It reuses fileList in place and then builds the grid.
     */
    private class FirstLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                File file = new File(storagePath);
                if (file.exists()) {
                    // If listFiles returns null, for example when the path is not a directory, the
                    // length check throws after the clear. The catch logs it, and the list ends up
                    // empty.
                    File[] myFiles = file.listFiles();
                    fileList.clear();
                    if (myFiles.length != 0) {
                        for (int i = 0; i < myFiles.length; i++) {
                            File savedFile = myFiles[i];
                            Log.e("Data", "doInBackground: " + savedFile);
                            fileList.add(String.valueOf(savedFile));
                        }
                        // The list is shown in the reverse of the order listFiles returned.
                        Collections.reverse(fileList);
                    }
                } else {
                    // When the folder is missing, fileList is left untouched, so it keeps whatever
                    // it held before (empty on the first run).
                    Toast.makeText(l(), "Sorry! Unable to find WhatsApp Status Downloader", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TestVendor", "doinbackground:--> Issue in downloads frag 1st call");
            }
            // The result is not used. onPostExecute decides what to show from fileList alone.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                    // An empty list shows the no-data layout in place of the grid.
                    if (fileList.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        // A new two-column layout manager and a new adapter are set on every load,
                        // so the whole grid is rebuilt rather than updated.
                        GridLayoutManager mLayoutManager = new GridLayoutManager(l(), 2);
                        recyclerView.setLayoutManager(mLayoutManager);
                        adapter = new DownloadsAdapter(fileList);
                        recyclerView.setAdapter(adapter);
                        adapter.c();
                    }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TestVendor", "onPostExecute:--> Download 1st call issue");
            }
        }
    }

    /**
     * Reload used by refresh and deletion. It shows the spinner while it works and builds a new
     * list instead of clearing the old one.
     */
    private class SecondLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Swiping is disabled while the task runs, so no second refresh can start until
            // onPostExecute turns it back on.
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                File file = new File(storagePath);
                if (file.exists()) {
                    File[] myFiles = file.listFiles();
                    // a new list: the one on screen stays as it is till the new one is shown
                    fileList = new ArrayList<String>();
                    if (myFiles.length != 0) {
                        for (int i = 0; i < myFiles.length; i++) {
                            File savedFile = myFiles[i];
                            Log.e("Data", "doInBackground: " + savedFile);
                            fileList.add(String.valueOf(savedFile));
                        }
                        Collections.reverse(fileList);
                    }
                } else {
                    Toast.makeText(l(), "Sorry! Unable to find WhatsApp Status Downloader", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TestVendor", "onPostExecute:--> Download 2nd call issue");
            }
            // Returns the list's text form; for example, an empty list gives "[]" and two paths
            // give "[/a, /b]".
            return String.valueOf(fileList);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The spinner is stopped and swiping re-enabled before the display is decided, so
                // both happen even if a later step throws.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
                    if (s.equals("") || s == null) {
                        recyclerView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {

                        // If the folder was missing, fileList still holds the previous list, and
                        // the grid is rebuilt from it.
                        if (fileList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            GridLayoutManager mLayoutManager = new GridLayoutManager(l(), 2);
                            recyclerView.setLayoutManager(mLayoutManager);
                            // The new adapter wraps the list built by this run, so later clicks
                            // read the refreshed paths.
                            adapter = new DownloadsAdapter(fileList);
                            recyclerView.setAdapter(adapter);
                            adapter.c();
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TestVendor", "Postexucute:--> Issue in downloads frag 2nd call");
            }
        }
    }

}
