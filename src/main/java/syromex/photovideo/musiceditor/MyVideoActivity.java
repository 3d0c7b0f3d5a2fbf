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
		String[] array = new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added"};
		// Matches any path that has a directory segment named after R.string.foldername, so
		// "/x/<folder>/a.mp4" qualifies; rows come newest first by date taken.
		Cursor query = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, array, "_data like ? ", new String[]{"%/" + getResources().getString(R.string.foldername) + "/%"}, "datetaken DESC");
		// Every load resets the shared selection set, so selections never carry over from an
		// earlier list.
		DeviceUtils.selectedIds.clear();
		// With no matching rows the list stays empty and false is returned.
		if (query.getCount() <= 0) {
			query.close();
			return false;
		}
		if (query.moveToFirst()) {
			do {
				// The row id is appended to the external video URI, e.g. id 42 gives
				// ".../video/media/42".
				Uri withAppendedPath = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DeviceUtils.getIdFromCursor(query));
				videos.add(new VideoItem(DeviceUtils.getStringFromCursor(query, "_display_name"), DeviceUtils.getStringFromCursor(query, "_data"), withAppendedPath, Boolean.valueOf(false)));
				DeviceUtils.isNetworkAvailable(MyVideoActivity.this);
			} while (query.moveToNext());
		}
		query.close();
		return true;
	}

	private void initImageLoader() {
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail memory.
		ImageLoaderConfiguration build = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(build);
	}

	void createAppFolder() {
		File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/").append(getResources().getString(R.string.foldername)).toString());
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@SuppressLint({"WrongConstant"})
	public void deleteVideo(int n) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Deleting Video....");
		progressDialog.setCancelable(false);
		progressDialog.show();
		videos.remove(n);
		adapter.setVideos(videos);
		adapter.notifyDataSetChanged();
		Toast.makeText(this, "Video Deleted Successfully", 0).show();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * FinalActivity receives the path as "videourl" and "main" as "fromactivity".
	 */
	public void openVideo(String s) {
		Intent intent = new Intent(this, FinalActivity.class);
		intent.putExtra("videourl", s);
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
	public void shareVideo(String s) {
		Intent intent = new Intent("android.intent.action.SEND");
		Uri parse = Uri.parse("file://" + s);
		intent.setType("video/*");
		intent.putExtra("android.intent.extra.STREAM", parse);
		startActivityForResult(Intent.createChooser(intent, "Share Video"), 98);
	}

	@SuppressLint("WrongConstant")
	protected void onActivityResult(int n, int n2, Intent intent) {
		super.onActivityResult(n, n2, intent);
		if (n == 98) {
			// -1 is RESULT_OK.
			if (n2 == -1) {
				Toast.makeText(this, "Share Successfully", 0).show();
			} else {
				Log.i("Share", "Unsccessfully ");
			}
		}
	}

	public void onBackPressed() {
		finish();
	}



	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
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
		new LoadVideosTask().execute(new Void[0]);
	}

	public View onCreateView(View view, String s, Context context, AttributeSet attributeSet) {
		return super.onCreateView(view, s, context, attributeSet);
	}

	public View onCreateView(String s, Context context, AttributeSet attributeSet) {
		return super.onCreateView(s, context, attributeSet);
	}

	/**
	 * loadVideos runs off the UI thread; the adapter is only built in onPostExecute, so the grid
	 * stays empty until loading ends.
	 */
	class LoadVideosTask extends AsyncTask {
		ProgressDialog progressDialog = null;

		LoadVideosTask() {
		}

		protected Boolean loadVideosInBackground(Void... voidArray) {
			loadVideos();
			return Boolean.valueOf(true);
		}

		protected void showVideos(Boolean bl) {
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
			adapter = new VideoListAdapter(MyVideoActivity.this, imageLoader);
			recyclerView.setAdapter( adapter);

			adapter.setVideos(videos);


		}

		protected   Object doInBackground(Object[] objects) {
			return this.loadVideosInBackground((Void[]) objects);
		}

		protected   void onPostExecute(Object object) {
			this.showVideos((Boolean) object);
		}

		protected  void onPreExecute() {
			this.progressDialog = new ProgressDialog(  MyVideoActivity.this);
			this.progressDialog.setMessage("Loading Video...");
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}
	}
}
