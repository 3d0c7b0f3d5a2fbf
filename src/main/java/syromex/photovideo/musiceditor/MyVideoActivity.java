package syromex.photovideo.musiceditor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

import syromex.photovideo.musiceditor.adapter.VideoListAdapter;
import syromex.photovideo.musiceditor.model.VideoItem;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

/**
 * Lists videos under the app's folder on external storage and shows them in a two-column grid with
 * share, open and delete actions.
 */
@SuppressLint("NewApi")
public class MyVideoActivity extends AppCompatActivity {
	File appFolder;
	ImageLoader imageLoader;
	RecyclerView recyclerView;
	ArrayList<VideoItem> videos;
	VideoListAdapter adapter;
	Toolbar toolbar;

	private boolean loadVideos() {
		String[] projection = new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added"};
		// Matches any path that has a directory segment named after R.string.foldername, so
		// "/x/<folder>/a.mp4" qualifies; rows come newest first by date taken.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data like ? ", new String[]{"%/" + getResources().getString(R.string.foldername) + "/%"}, "datetaken DESC");
		// Every load resets the shared selection set, so selections never carry over from an
		// earlier list.
		DeviceUtils.selectedIds.clear();
		// With no matching rows the list stays empty and false is returned.
		if (cursor.getCount() <= 0) {
			cursor.close();
			return false;
		}
		if (cursor.moveToFirst()) {
			do {
				// The row id is appended to the external video URI, e.g. id 42 gives
				// ".../video/media/42".
				Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DeviceUtils.getIdFromCursor(cursor));
				videos.add(new VideoItem(DeviceUtils.getStringFromCursor(cursor, "_display_name"), DeviceUtils.getStringFromCursor(cursor, "_data"), videoUri, false));
				DeviceUtils.isNetworkAvailable(MyVideoActivity.this);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return true;
	}

	private void initImageLoader() {
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(config);
	}

	void createAppFolder() {
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.foldername));
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@SuppressLint({"WrongConstant"})
	public void deleteVideo(int position) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Deleting Video....");
		progressDialog.setCancelable(false);
		progressDialog.show();
		videos.remove(position);
		adapter.setVideos(videos);
		adapter.notifyDataSetChanged();
		Toast.makeText(this, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * FinalActivity receives the path as "videourl" and "main" as "fromactivity".
	 */
	public void openVideo(String path) {
		Intent intent = new Intent(this, FinalActivity.class);
		intent.putExtra("videourl", path);
		intent.putExtra("fromactivity", "main");
		startActivity(intent);
	}

	void initRecyclerView() {
		this.recyclerView =  findViewById(R.id.rvAlubmPhotos);
		this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
	}

	/**
	 * Request code 98 is what onActivityResult checks to recognise the share result.
	 */
	public void shareVideo(String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.parse("file://" + path);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivityForResult(Intent.createChooser(intent, "Share Video"), 98);
	}

	@SuppressLint("WrongConstant")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 98) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "Share Successfully", Toast.LENGTH_SHORT).show();
			} else {
				Log.i("Share", "Unsccessfully ");
			}
		}
	}

	public void onBackPressed() {
		finish();
	}



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycreation_activity);
		createAppFolder();
		toolbar =  findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MyVideoActivity.this.onBackPressed();
			}
		});
		initRecyclerView();
		appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.foldername));
		if (!appFolder.exists()) {
			appFolder.mkdirs();
		}
		initImageLoader();
		// The list must exist before the task starts, because loadVideos adds to it on the
		// background thread.
		videos = new ArrayList<VideoItem>();
		new LoadVideosTask().execute();
	}

	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * loadVideos runs off the UI thread; the adapter is only built in onPostExecute, so the grid
	 * stays empty until loading ends.
	 */
	class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog = null;

		LoadVideosTask() {
		}

		protected Boolean loadVideosInBackground(Void... params) {
			loadVideos();
			return true;
		}

		protected void showVideos(Boolean result) {
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
			adapter = new VideoListAdapter(MyVideoActivity.this, imageLoader);
			recyclerView.setAdapter( adapter);

			adapter.setVideos(videos);


		}

		protected   Boolean doInBackground(Void... params) {
			return this.loadVideosInBackground(params);
		}

		protected   void onPostExecute(Boolean result) {
			this.showVideos(result);
		}

		protected  void onPreExecute() {
			this.progressDialog = new ProgressDialog(  MyVideoActivity.this);
			this.progressDialog.setMessage("Loading Video...");
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}
	}
}
