package syromex.photovideo.musiceditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;

import syromex.photovideo.musiceditor.adapter.StickerListAdapter;

/**
 * Lets the user pick one sticker from the "sticker" asset folder and returns its path to the
 * caller.
 */
public class StickerActivity extends AppCompatActivity{


    ImageLoader imageLoader;
    String[] assetFolders =  {"sticker" };
    ArrayList<String> stickerPaths = new ArrayList<String>();
    StickerListAdapter stickerAdapter;
    RecyclerView recyclerView;
    Toolbar toolbar;
    
	private void loadStickers(String assetFolderName) {
        stickerPaths.clear();
        String[] stickerNames = null;
        try {
        	stickerNames = getAssets().list(assetFolderName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String stickerName : stickerNames) {
            stickerPaths.add("assets://" + assetFolderName + "/" + stickerName);
       
        }
        // The adapter is null if this runs before setupRecyclerView; onCreate sets it up first.
        if(stickerAdapter != null) {
            stickerAdapter.setStickers(stickerPaths);
        }
		
	}

	private void setupRecyclerView() {
		recyclerView =  findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this , 3));
        
        // The adapter takes imageLoader, so initImageLoader has to run before this.
        stickerAdapter = new StickerListAdapter( this , imageLoader );
        recyclerView.setAdapter( stickerAdapter );
	}
	
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				
			.memoryCache(new WeakMemoryCache())
			.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
					
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
		
			.displayer(new FadeInBitmapDisplayer(400))
			.build())
			
				
			.build();
			
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
	}
	
	/**
	 * An empty path ends with RESULT_CANCELED; any other path goes back under extra "sticker" with
	 * RESULT_OK.
	 */
	public void returnSelectedSticker() {
		String stickerPath = stickerAdapter.getSelectedSticker();
		if(stickerPath.equals("")) {
			setResult(RESULT_CANCELED);
			finish();
		}
		else {
			Intent intent = new Intent();
			intent.putExtra("sticker" , stickerPath );
			setResult(RESULT_OK, intent );
			finish();
		}	
	}
	
	@Override
	public void onBackPressed() {
		// No result is set here, so the caller receives RESULT_CANCELED.
		super.onBackPressed();
		finish();
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		initImageLoader();
		setContentView( R.layout.sticker_activity );
		toolbar =  findViewById( R.id.toolbar );
	    setSupportActionBar( toolbar );
	    toolbar.setNavigationOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The toolbar navigation button returns the current selection instead of simply
				// going back.
				returnSelectedSticker();
			
			}
		});
	    
	    setupRecyclerView();
	 
	    loadStickers(assetFolders[0]);
		
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.process_menu, menu);
		return true;
	}
	
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {

		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onDestroy() {
	

		super.onDestroy();
		
		if (imageLoader != null) {
		
			imageLoader.clearMemoryCache();
			imageLoader.stop();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_done) {
			returnSelectedSticker();
		}

		return super.onOptionsItemSelected(item);
	}

}
