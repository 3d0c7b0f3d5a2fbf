/*
 * Runs the editor's home screen. It wires three image buttons to the album list, the saved videos
 * and this app's store page, and loads a native ad. When a network is up, it fetches a JSON list
 * of promoted apps into two static lists that feed a one-row grid here and in the exit dialog.
 * Storage work waits for read permission; then FolderSetupTask clears stale images and temp
 * folders on the calling thread and starts AssetCopyTask, which copies bundled music and theme
 * assets in the background. A preference counter decides whether the device id is sent again, and
 * onResume resets state shared through DeviceUtils and the app's own PreferenceManager.
 */
package syromex.photovideo.musiceditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syromex.photovideo.musiceditor.utils.DeviceUtils;

@SuppressLint({"NewApi"})
public class MainActivity
  extends BasePermissionActivity
{
  // Endpoint whose JSON reply holds an "Apps" array; parseAppJson copies each entry's "Link" and
  // "path" into appLinks and appPaths.
  private static String appListUrl = "http://apps-publisher.example/More_Apps/more_app_json.php?dirpath=Photo_Studio_Effect-4";
  // Static and replaced with a new empty list by AppListFetchTask.onPreExecute; index i here and
  // index i in appPaths describe the same app, and tapping grid item i puts this entry into the
  // store link.
  public static ArrayList<String> appLinks;
  public static ArrayList<String> appPaths;
  // Shared by the home grid and the exit dialog grid; it keeps its last value, which may be null,
  // when a fetch returns no apps.
  public static ImageGridAdapter appAdapter;
  // Root app folder on external storage, built from R.string.foldername by whichever helper needs
  // it first and rebuilt on every onResume.
  String folderPath = null;
  ImageView secondImage;
  ImageView thirdImage;
  ImageView fourthImage;
  LinearLayout adsLayout;
  SharedPreferences prefs;
  String androidId;
  int launchCount;
  // Set by the first back press while offline and cleared by ExitFlagResetter two seconds later; a
  // second press inside that window leaves the activity.
  boolean backPressPending = false;
  private Toolbar toolbar;
  // Serves both as the preferences key for the registration counter and as the app_id query value
  // sent by DeviceRegisterTask.
  String appKey = "Photo_Video_Music_Editor(SyroMex)";
  
  @SuppressLint("WrongConstant")
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity);
    
    toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(toolbar);
    
    bindNavigationButtons();
    
    adsLayout = ((LinearLayout)findViewById(R.id.ads_fb_native));
    NativeAdHelper.loadNativeAd(adsLayout, this);
    
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    // Both network tasks start only on a Wi-Fi or mobile connection; offline, the home grid is not
    // filled this launch.
    if (isNetworkConnected(this))
    {
      new AppListFetchTask().execute();
      // The stored counter is 0 on first run and rises only in DeviceRegisterTask.onPostExecute,
      // so registration repeats while it is 0 or 1: stored 1, request sent, stored 2, and later
      // launches skip it.
      if (prefs.getInt(this.appKey, 0) <= 1) {
        new DeviceRegisterTask().execute();
      }
    }
    // Below Jelly Bean, read access is granted at install time, so setup runs at once; otherwise
    // it waits for the result delivered to onRequestPermissionsResult with code 101.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && 
      (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
    {
      requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), 101);
    }
    else {
      // run() is called directly rather than posted, so the deletions finish on the main thread
      // before onCreate returns.
      new FolderSetupTask().run();
    }
  }
  
  public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
  {
    return super.onCreateView(parent, name, context, attrs);
  }
  
  public View onCreateView(String name, Context context, AttributeSet attrs)
  {
    return super.onCreateView(name, context, attrs);
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode)
    {
    // Must match the request code passed in onCreate; a denial or an empty result from a cancelled
    // request skips folder setup, so no assets are copied this launch.
    case 101: 
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        new FolderSetupTask().run();
      }
      break;
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  // A missing folder is created with a .nomedia marker, which keeps media scanners from indexing
  // it, and reported as not populated. An existing folder counts as populated only with exactly
  // two entries, for example the marker plus one track; any other count makes copyMusicAssets copy
  // again, and copyMusicFile skips files already present.
  private boolean isMusicFolderPopulated()
  {
    if (folderPath == null) {
      folderPath = (Environment.getExternalStorageDirectory().getPath() + "/" + 
        getResources().getString(R.string.foldername));
    }
    File albumDir = new File(folderPath + "/music");
    if (!albumDir.exists())
    {
      albumDir.mkdirs();
      try
      {
        new File(albumDir, ".nomedia").createNewFile();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      return false;
    }
    return albumDir.list().length == 2;
  }
  
  // Same folder setup as the music check, but any entry at all counts as populated, so once the
  // folder holds even its .nomedia marker, later launches skip theme copying.
  private boolean isThemesFolderPopulated()
  {
    if (folderPath == null) {
      folderPath = (Environment.getExternalStorageDirectory().getPath() + "/" + 
        getResources().getString(R.string.foldername));
    }
    File albumDir = new File(folderPath + "/Themes");
    if (!albumDir.exists())
    {
      albumDir.mkdirs();
      try
      {
        new File(albumDir, ".nomedia").createNewFile();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      return false;
    }
    return albumDir.list().length > 0;
  }
  
  // Copies every file listed under the music asset directory into folderPath/music, but only when
  // the check above reports the folder as not populated.
  private void copyMusicAssets()
  {
    if (!isMusicFolderPopulated())
    {
      if (folderPath == null) {
        folderPath = (Environment.getExternalStorageDirectory().getPath() + "/" + 
          getResources().getString(R.string.foldername));
      }
      String musicPath = folderPath + "/music";
      String[] files = null;
      try
      {
        files = getAssets().list("music");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      for (String filename : files) {
        copyMusicFile(filename, musicPath);
      }
    }
  }
  
  // The check can find the Themes folder already present but empty, in which case no marker was
  // made, so it is created here before copying.
  private void copyThemeAssets()
  {
    if (!isThemesFolderPopulated())
    {
      if (folderPath == null) {
        folderPath = (Environment.getExternalStorageDirectory().getPath() + "/" + 
          getResources().getString(R.string.foldername));
      }
      String themePath = folderPath + "/Themes";
      
      File albumDir = new File(themePath);
      File file = new File(albumDir, ".nomedia");
      try
      {
        if (!file.exists()) {
          file.createNewFile();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      String[] files = null;
      try
      {
        files = getAssets().list("themes");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      for (String filename : files) {
        copyThemeFile(filename, themePath);
      }
    }
  }
  
  // Streams one asset in 1024-byte chunks. A target that already exists is left as is, so a rerun
  // only fills in missing files. An IOException from opening or closing either stream is
  // swallowed, and that file is simply skipped.
  private void copyMusicFile(String filename, String folderPath)
  {
    try
    {
      InputStream in = getAssets().open("music/" + filename);
      
      File myFile = new File(folderPath + "/" + filename);
      if (!myFile.exists())
      {
        OutputStream out = new FileOutputStream(folderPath + "/" + filename);
        try
        {
          byte[] buffer = new byte[1024];
          for (;;)
          {
            int read = in.read(buffer);
            // read returns -1 at end of stream; a return of 0 is treated the same way and also
            // ends the copy.
            if (read <= 0) {
              break;
            }
            out.write(buffer, 0, read);
          }
        }
        catch (IOException e)
        {
          // A part copy would pass the exists check on every later start, so it goes.
          myFile.delete();
        }
        out.close();
      }
      in.close();
    }
    catch (IOException e) {}
  }
  
  // Same copy as copyMusicFile, reading from the themes asset directory instead.
  private void copyThemeFile(String fileName, String folderPath)
  {
    try
    {
      InputStream myInput = getAssets().open("themes/" + fileName);
      
      File myFile = new File(folderPath + "/" + fileName);
      if (!myFile.exists())
      {
        OutputStream myoutput = new FileOutputStream(folderPath + "/" + fileName);
        try
        {
          byte[] buffer = new byte[1024];
          for (;;)
          {
            int length = myInput.read(buffer);
            if (length <= 0) {
              break;
            }
            myoutput.write(buffer, 0, length);
          }
        }
        catch (IOException e)
        {
          // A part copy would pass the exists check on every later start, so it goes.
          myFile.delete();
        }
        myoutput.close();
      }
      myInput.close();
    }
    catch (IOException e) {}
  }
  
  // Counts only Wi-Fi and mobile networks that are connected or still connecting; any other
  // network type, or no active network, gives false.
  public static boolean isNetworkConnected(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null) {
      if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && 
        (networkInfo.isConnectedOrConnecting()))
      {
        return true;
      }
      if ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && 
        (networkInfo.isConnectedOrConnecting())) {
        return true;
      }
    }
    return false;
  }
  
  // Removes the whole QyzxcTmp subtree under the app folder through deleteRecursive.
  private void deleteTempFolder()
  {
    String path = Environment.getExternalStorageDirectory().getPath() + "/" + 
      getResources().getString(R.string.foldername) + "/QyzxcTmp";
    File file = new File(path);
    deleteRecursive(file);
  }
  
  // Deletes .jpg files lying directly in the app folder, not in its subfolders; if the folder is
  // missing, it is created instead, which gives the later asset copies a parent directory.
  private void deleteJpgFiles()
  {
    if (folderPath == null) {
      folderPath = (Environment.getExternalStorageDirectory().getPath() + "/" + 
        getResources().getString(R.string.foldername));
    }
    File tempFolder = new File(folderPath);
    if (!tempFolder.exists())
    {
      tempFolder.mkdirs();
    }
    else if (tempFolder.exists())
    {
      File[] files = tempFolder.listFiles();
      if (files != null) {
        for (File file : files) {
          if (file.getName().endsWith(".jpg")) {
            file.delete();
          }
        }
      }
    }
  }
  
  // Same flat sweep as deleteJpgFiles, but it also removes .png files and does not create the
  // folder when it is absent.
  private void deleteCapturedImages()
  {
    File tempFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + 
      getResources().getString(R.string.foldername));
    if (tempFolder.exists())
    {
      File[] files = tempFolder.listFiles();
      if (files != null) {
        for (File file : files) {
          if ((file.getName().endsWith(".jpg")) || (file.getName().endsWith(".png"))) {
            file.delete();
          }
        }
      }
    }
  }
  
  // Only files directly inside temp are deleted before the folder itself; File.delete refuses a
  // non-empty directory, so nested content keeps temp in place.
  private void deleteTempDir()
  {
    File dir = new File(Environment.getExternalStorageDirectory() + "/temp");
    if (dir.exists())
    {
      File[] children = dir.listFiles();
      if (children != null) {
        for (File child : children) {
          child.delete();
        }
      }
      dir.delete();
    }
  }
  
  // Deletes children depth-first before the path itself and returns true only if every delete
  // succeeded. The recursive call sits left of &&, so each child is still tried after one fails; a
  // failed child leaves ret false, which short-circuits and skips deleting this path.
  public static boolean deleteRecursive(File path)
  {
    boolean ret = true;
    if (path.isDirectory()) {
      for (File f : path.listFiles()) {
        ret = deleteRecursive(f) && ret;
      }
    }
    ret = ret && path.delete();
    return ret;
  }
  
  // Both fields of an entry are read before either is added, so appLinks and appPaths stay the
  // same length. A missing key throws JSONException, which stops the loop and keeps the entries
  // already added; null input returns null.
  private ArrayList<HashMap<String, String>> parseAppJson(String json)
  {
    if (json != null) {
      try
      {
        ArrayList<HashMap<String, String>> appList = new ArrayList<>();
        
        JSONObject jsonObj = new JSONObject(json);
        
        JSONArray apps = jsonObj.getJSONArray("Apps");
        for (int i = 0; i < apps.length(); i++)
        {
          JSONObject app = apps.getJSONObject(i);
          String link = app.getString("Link");
          String path = app.getString("path");
          
          appLinks.add(link);
          appPaths.add(path);
        }
        return appList;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    } else {
      return null;
    }
    return null;
  }
  
  // Each button starts its target through the application context; the video button sets
  // DeviceUtils.loaded just before launching.
  void bindNavigationButtons()
  {
    secondImage = ((ImageView)findViewById(R.id.second));
    thirdImage = ((ImageView)findViewById(R.id.third));
    fourthImage = ((ImageView)findViewById(R.id.fourth));
    
    secondImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), ListAlbumActivity.class));
      }
    });
    thirdImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        DeviceUtils.loaded = true;
        MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MyVideoActivity.class));
      }
    });
    fourthImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, 
          Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
      }
    });
  }
  
  // Clears leftover images and temp folders, then starts the asset copy; the deletions run on
  // whichever thread calls run, which is the main thread for both callers here.
  class FolderSetupTask
    implements Runnable
  {
    FolderSetupTask() {}
    
    public void run()
    {
      MainActivity.this.deleteJpgFiles();
      MainActivity.this.deleteCapturedImages();
      MainActivity.this.deleteTempFolder();
      MainActivity.this.deleteTempDir();
      new AssetCopyTask().execute();
    }
  }
  
  // Runs the music copy and then the theme copy off the main thread; the result is always null,
  // and onPostExecute does nothing with it.
  private class AssetCopyTask
    extends AsyncTask<Void, Void, Boolean>
  {
    protected void onPreExecute() {}
    
    protected Boolean doInBackground(Void... params)
    {
      MainActivity.this.copyMusicAssets();
      MainActivity.this.copyThemeAssets();
      
      return null;
    }
    
    protected void onPostExecute(Boolean result)
    {
      super.onPostExecute(result);
    }
  }
  
  // onPreExecute replaces the shared lists on the main thread, doInBackground fills them from the
  // endpoint, and onPostExecute binds them to the home grid.
  private class AppListFetchTask
    extends AsyncTask<Void, Void, Void>
  {
    private AppListFetchTask() {}
    
    protected Void doInBackground(Void... params)
    {
      HttpFetcher fetcher = new HttpFetcher();
      String jsonStr = fetcher.fetchUrl(MainActivity.appListUrl, 1);
      Log.d("Response: ", "> " + jsonStr);
      try
      {
        // A RuntimeException from parsing is dropped, leaving whatever entries were added before
        // it.
        MainActivity.this.parseAppJson(jsonStr);
      }
      catch (RuntimeException e) {}
      return null;
    }
    
    protected void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      // With no apps loaded, the adapter is not rebuilt, so the grid receives the previous shared
      // adapter.
      if (MainActivity.appPaths.size() >= 1) {
        MainActivity.this.createAdapter();
      }
      GridView gridView = (GridView)MainActivity.this.findViewById(R.id.app_grid1);
      gridView.setAdapter(MainActivity.appAdapter);
      // One column per app lays the grid out as a single row, which fitGridWidth then widens to
      // fit every item.
      gridView.setNumColumns(MainActivity.appPaths.size());
      MainActivity.fitGridWidth(gridView);
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          Intent intent = new Intent(Intent.ACTION_VIEW, 
            Uri.parse("market://details?id=" + MainActivity.appLinks.get(position)));
          MainActivity.this.startActivity(intent);
        }
      });
    }
    
    protected void onPreExecute()
    {
      super.onPreExecute();
      MainActivity.appLinks = new ArrayList<>();
      MainActivity.appPaths = new ArrayList<>();
    }
  }
  
  // Measures item 0 with measure(0, 0), which is UNSPECIFIED in both directions, and multiplies
  // its width by the item count: a 120 px item and 5 apps give a 600 px grid. The grid is shown
  // only when at least two app paths are loaded, and nothing changes when it has no adapter.
  public static void fitGridWidth(GridView grid)
  {
    ListAdapter listAdapter = grid.getAdapter();
    if (listAdapter != null)
    {
      int itemCount = listAdapter.getCount();
      View listItem = listAdapter.getView(0, null, grid);
      listItem.measure(0, 0);
      int totalItemWidth = listItem.getMeasuredWidth() * itemCount;
      
      ViewGroup.LayoutParams params = grid.getLayoutParams();
      params.width = totalItemWidth;
      grid.setLayoutParams(params);
      if (appPaths.size() <= 1) {
        grid.setVisibility(View.GONE);
      } else {
        grid.setVisibility(View.VISIBLE);
      }
    }
  }
  
  public void createAdapter()
  {
    appAdapter = new ImageGridAdapter(this, appLinks, 
      appPaths);
  }
  
  // Sends the Android id and appKey as query parameters and ignores the response. The counter is
  // raised on the main thread once the request call returns, whatever the server replied.
  private class DeviceRegisterTask
    extends AsyncTask<Void, Void, Void>
  {
    private DeviceRegisterTask() {}
    
    protected Void doInBackground(Void... params)
    {
      String url = "http://apps-publisher.example/GCM/gcm.php?&regID=" + 
        androidId + "&app_id=" + appKey;
      HttpFetcher fetcher = new HttpFetcher();
      fetcher.fetchUrl(url, 1);
      
      return null;
    }
    
    protected void onPreExecute()
    {
      super.onPreExecute();
    }
    
    protected void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      
      // Reads the stored value again instead of reusing the one checked in onCreate, so it adds
      // one to whatever is stored now.
      launchCount = (prefs.getInt(appKey, 0) + 1);
      SharedPreferences.Editor prefsEditor = prefs.edit();
      prefsEditor.putInt(appKey, launchCount);
      prefsEditor.apply();
    }
  }
  
  // Reuses the shared adapter and lists from the last fetch. "Yes" opens this app's store page,
  // falling back to the web store page when no market handler exists; "no" finishes the activity.
  public void showExitDialog()
  {
    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.exit_dialogue, null);
    
    GridView gridView = (GridView)view.findViewById(R.id.app_grid);
    gridView.setAdapter(appAdapter);
    gridView.setNumColumns(appPaths.size());
    fitGridWidth(gridView);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Intent intent = new Intent(Intent.ACTION_VIEW, 
          Uri.parse("market://details?id=" + MainActivity.appLinks.get(position)));
        MainActivity.this.startActivity(intent);
      }
    });
    LinearLayout yesButton = (LinearLayout)view.findViewById(R.id.yes);
    LinearLayout noButton = (LinearLayout)view.findViewById(R.id.no);
    
    yesButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        String appPackageName = MainActivity.this.getPackageName();
        try
        {
          MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, 
            Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (ActivityNotFoundException e)
        {
          MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, 
            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
      }
    });
    noButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        MainActivity.this.finish();
      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);
    AlertDialog dialog = builder.create();
    dialog.show();
    // Replaces the dialog's default background with a transparent one, so only the inflated
    // layout's own background shows.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }
  
  class ExitFlagResetter
    implements Runnable
  {
    ExitFlagResetter() {}
    
    public void run()
    {
      MainActivity.this.backPressPending = false;
    }
  }
  
  // Online, back opens the exit dialog instead of leaving; if building the dialog throws, a new
  // app-list fetch starts and the activity stays. Offline, leaving takes two presses within two
  // seconds.
  public void onBackPressed()
  {
    if (isNetworkConnected(this)) {
      try
      {
        showExitDialog();
      }
      catch (Exception e)
      {
        if (isNetworkConnected(this)) {
          new AppListFetchTask().execute();
        }
      }
    } else if (backPressPending) {
      super.onBackPressed();
      finish();
    }
    else {
      backPressPending = true;
      Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT)
        .show();
      
      // After 2000 ms the pending flag clears, so the next press shows the toast again instead of
      // exiting.
      new Handler().postDelayed(new ExitFlagResetter(), 2000L);
    }
  }
  
  // Rebuilds folderPath, empties the DeviceUtils lists and resets the count, and zeroes the app
  // PreferenceManager's counter, index and music flag, so state left by other screens does not
  // carry over on return.
  protected void onResume()
  {
    super.onResume();
    folderPath = 
      (Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.foldername));
    
    DeviceUtils.count = 0;
    if (DeviceUtils.entries.size() > 0) {
      DeviceUtils.entries.clear();
    }
    if (DeviceUtils.photos.size() > 0) {
      DeviceUtils.photos.clear();
    }
    if (DeviceUtils.items.size() > 0) {
      DeviceUtils.items.clear();
    }
    syromex.photovideo.musiceditor.utils.PreferenceManager.setCounter(0);
    syromex.photovideo.musiceditor.utils.PreferenceManager.setIndexId(0);
    syromex.photovideo.musiceditor.utils.PreferenceManager.setIsMusic(false);
  }
}
