/*
 * Shows the images of one album in a three-column grid and, on Done, turns the selected images of
 * every album into ImageRecord rows that are written to the database and appended to
 * DeviceUtils.photos. The work runs as two chained AsyncTasks: CollectPhotosTask builds the
 * records, then SortAndOpenTask orders photos by position and opens ImageSelectActivity. State is
 * shared through static DeviceUtils fields (entries, photos, count) and the static toolbar. The
 * needsLoad flag and a non-cancelable progress dialog keep Done from starting a second run while
 * one is in progress.
 */
package syromex.photovideo.musiceditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.Comparator;

import syromex.photovideo.musiceditor.adapter.PhotoListAdapter;
import syromex.photovideo.musiceditor.database.ImageDbHelper;
import syromex.photovideo.musiceditor.model.ImageRecord;
import syromex.photovideo.musiceditor.utils.DeviceUtils;
import syromex.photovideo.musiceditor.utils.PreferenceManager;

/**
 * Shows the images of one album, picked by the "bucketid" extra, in a grid. Done copies the
 * selected images of every album into DeviceUtils.photos and opens ImageSelectActivity.
 */
public class AlbumDisplayActivity extends AppCompatActivity
{
    LinearLayout parentView;
    static Toolbar toolbar;
    Context context;
    static Activity activity;
    RecyclerView recyclerView;

    PhotoListAdapter adapter;
    ImageLoader imageLoader;
    int bucketId;
    int instaIndex = 0;
    Boolean needsLoad = true;
    ProgressDialog progressDialog = null;

    /**
     * Builds the title from the shared DeviceUtils.count, e.g. "Photos (4)" for a count of 4. It
     * reads the static toolbar, so it works only after onCreate has assigned it.
     */
    public static void updateTitle()
    {
        toolbar.setTitle("Photos (" + DeviceUtils.count + ")");
    }

    /**
     * The adapter is attached only when the album has at least one image, so an empty album leaves
     * the grid with no adapter.
     */
    private void setupRecyclerView()
    {
        this.recyclerView = (RecyclerView) this.findViewById(R.id.rvAlubmPhotos);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        if (DeviceUtils.entries.get(this.bucketId).images.size() > 0)
        {
            this.adapter = new PhotoListAdapter(this, this.imageLoader, this.bucketId);
            this.recyclerView.setAdapter(adapter);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts this album's images whose selectedIndex is zero or more, since a negative index marks
     * an unselected image. For indexes -1, 0 and 3 the count is 2, which overwrites the entry's
     * previous selectedCount before RESULT_OK is returned.
     */
    private void finishWithResult()
    {
        int selectedCount = 0;
        int len = DeviceUtils.entries.get(this.bucketId).images.size();
        for (int i = 0; i < len; ++i)
        {
            if (DeviceUtils.entries.get(this.bucketId).images.get(i).selectedIndex >= 0)
            {
                ++selectedCount;
            }
        }
        DeviceUtils.entries.get(this.bucketId).selectedCount = selectedCount;
        if (this.imageLoader != null)
        {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();
        }
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    /**
     * Places the layout one screen width to the left, then slides it back to 0 over 300 ms after a
     * 300 ms delay.
     */
    private void animateParentView()
    {
        this.parentView.setTranslationX(-DeviceUtils.getScreenWidth());
        this.parentView.animate().translationX(0).setDuration(300).setStartDelay(300);
    }

    /**
     * Sets up the shared loader with a weak memory cache, memory and disk caching, RGB_565 bitmaps
     * (2 bytes per pixel) and a 400 ms fade-in.
     */
    private void initImageLoader()
    {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(400))
                        .build())
                .build();
        // The loader is a singleton; onDestroy clears its caches and nulls this field, and
        // onResume then initializes it again.
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }

    /**
     * The dialog is dismissed either by finishCollect, when nothing is selected, or by
     * openImageSelect after sorting.
     */
    void startProcessing()
    {
        // needsLoad is set back to true only after a refused Done, so repeated Done taps start no
        // second task while one runs.
        if (this.needsLoad)
        {
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage("Preparing...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            new CollectPhotosTask().execute();
            this.needsLoad = false;
        }
    }

    @Override
    public void onBackPressed()
    {
        this.finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.display_album_activity);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlbumDisplayActivity.this.finishWithResult();
            }
        });
        activity = this;
        this.context = this;
        updateTitle();
        Intent intent = this.getIntent();
        // A missing extra gives 0, the first album. It must be read before setupRecyclerView,
        // which indexes entries with it.
        this.bucketId = intent.getIntExtra("bucketid", 0);
        // Not used here except to be passed on to ImageSelectActivity.
        this.instaIndex = intent.getIntExtra("instaidx", 0);
        this.parentView = (LinearLayout) this.findViewById(R.id.llParentView);
        this.animateParentView();
        this.initImageLoader();
        this.setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.process_menu, menu);
        return true;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.imageLoader != null)
        {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();
            this.imageLoader = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_done)
        {
            this.startProcessing();
        }
        // Done is also passed to super, and super's result is returned.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint(value = {"WrongConstant"})
    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // throws when the album data is gone; restart from the album list then
            String bucketName = DeviceUtils.entries.get(this.bucketId).name;
            if (this.imageLoader == null)
            {
                this.initImageLoader();
            }
        } catch (Exception e)
        {
            Intent intent = new Intent(this.context, ListAlbumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
    }

    /**
     * Runs in three steps: onPreExecute creates and empties the database on the UI thread,
     * doInBackground builds records from all albums, and onPostExecute either chains
     * SortAndOpenTask or re-enables Done.
     */
    private class CollectPhotosTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Created in onPreExecute, used on the background thread, and closed in finishCollect.
         */
        ImageDbHelper dbHelper = null;

        protected String collectPhotos(Void ... params)
        {
            try
            {
                int entriesLen = DeviceUtils.entries.size();
                int entryNo = 0;
                while (entryNo < entriesLen)
                {
                    int entryLen = DeviceUtils.entries.get(entryNo).images.size();
                    for (int entryIndex = 0; entryIndex < entryLen; ++entryIndex)
                    {
                        // The selection index becomes the record's imgPos, which SortAndOpenTask
                        // later sorts on.
                        int selectedIndex = DeviceUtils.entries.get(entryNo).images.get(entryIndex).selectedIndex;
                        if (selectedIndex >= 0)
                        {
                            ImageRecord record = new ImageRecord();
                            // Each record takes the stored counter and then advances it. For a
                            // stored 7, the record gets 7 and 8 is saved for the next one.
                            record.indexId = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(record.indexId + 1);
                            record.imgId = DeviceUtils.entries.get(entryNo).images.get(entryIndex).sourceId;
                            record.imgUri = DeviceUtils.entries.get(entryNo).images.get(entryIndex).uri.toString();
                            record.cropIndex = -1;
                            record.isFb = false;
                            record.imgPos = selectedIndex;
                            record.isDrop = false;
                            this.dbHelper.insertImageRecord(record);
                            // Appended without clearing, so records already in photos stay ahead
                            // of these until sorting.
                            DeviceUtils.photos.add(record);
                        }
                    }
                    ++entryNo;
                }
            } catch (ArrayIndexOutOfBoundsException ignored)
            {
            }
            return null;
        }

        @SuppressLint(value = {"WrongConstant"})
        protected void finishCollect(String result)
        {
            if (this.dbHelper != null)
            {
                this.dbHelper.close();
            }
            // Tests all of photos, not just this run, so earlier records also count as a
            // selection.
            if (DeviceUtils.photos.size() > 0)
            {
                if (DeviceUtils.entries.size() > 0)
                {
                    // With entries emptied, a later onResume of this activity fails to find the
                    // album and restarts from the album list.
                    DeviceUtils.entries.clear();
                }
                new SortAndOpenTask().execute();
            } else
            {
                if (AlbumDisplayActivity.this.progressDialog != null && AlbumDisplayActivity.this.progressDialog.isShowing())
                {
                    AlbumDisplayActivity.this.progressDialog.dismiss();
                }
                Toast.makeText(AlbumDisplayActivity.this.context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
                // Allows Done to start a new run after this refusal.
                AlbumDisplayActivity.this.needsLoad = true;
            }
        }

        @Override
        protected String doInBackground(Void ... params)
        {
            return this.collectPhotos(params);
        }

        @SuppressLint(value = {"WrongConstant"})
        @Override
        protected void onPostExecute(String result)
        {
            this.finishCollect(result);
        }

        @Override
        protected void onPreExecute()
        {
            this.dbHelper = new ImageDbHelper(AlbumDisplayActivity.this.context);
            // The table is emptied before each run, so it holds only this run's records, while
            // photos may also hold earlier ones.
            this.dbHelper.clearAll();
        }
    }

    /**
     * Sorts photos on a background thread, then, on the UI thread, dismisses the dialog and opens
     * ImageSelectActivity.
     */
    class SortAndOpenTask extends AsyncTask<Void, Void, String>
    {
        protected String sortPhotos(Void ... params)
        {
            // Ascending by getImgPos(). Collections.sort is stable, so equal indexes keep their
            // order from photos.
            Collections.sort(DeviceUtils.photos, new Comparator<ImageRecord>()
            {

                public int compareByIndex(ImageRecord lhs, ImageRecord rhs)
                {
                    return Integer.valueOf(lhs.getImgPos()).compareTo(Integer.valueOf(rhs.getImgPos()));
                }

                @Override
                public int compare(ImageRecord lhs, ImageRecord rhs)
                {
                    return this.compareByIndex(lhs, rhs);
                }
            });
            return null;
        }

        @SuppressLint(value = {"WrongConstant"})
        protected void openImageSelect(String result)
        {
            super.onPostExecute(result);
            if (AlbumDisplayActivity.this.progressDialog != null && AlbumDisplayActivity.this.progressDialog.isShowing())
            {
                AlbumDisplayActivity.this.progressDialog.dismiss();
            }
            Intent intent = new Intent(AlbumDisplayActivity.this, ImageSelectActivity.class);
            intent.putExtra("instaidx", AlbumDisplayActivity.this.instaIndex);
            // CLEAR_TOP together with NEW_TASK clears any activities above an existing
            // ImageSelectActivity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            AlbumDisplayActivity.this.startActivity(intent);
        }

        @Override
        protected String doInBackground(Void ... params)
        {
            return this.sortPhotos(params);
        }

        @SuppressLint(value = {"WrongConstant"})
        @Override
        protected void onPostExecute(String result)
        {
            this.openImageSelect(result);
        }
    }

}
