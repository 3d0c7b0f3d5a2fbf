package syromex.photovideo.musiceditor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * titles and imageNames are read at the same position and the count comes from titles, so
 * imageNames needs at least as many entries.
 */
public class ImageGridAdapter extends BaseAdapter 
{
	
	private ArrayList<String> titles;	
	private ArrayList<String> imageNames;	
	private Activity activity;	
	public ImageGridAdapter(Activity activity, ArrayList<String> titles, ArrayList<String> imageNames) 
	{
		super();						
		this.titles = titles;
		this.imageNames = imageNames;
		this.activity = activity;		
	}
	
	public String getTitle(int position) 
	{
		return titles.get(position);
	}

	@Override
	public int getCount() 
	{		
		return titles.size();
	}

	@Override
	public Object getItem(int position) 
	{	
		return getTitle(position);
	}

	@Override
	public long getItemId(int position)
	{			
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		View gridView;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		
		ViewHolder holder;
		
		if(convertView == null) 
		{
			holder = new ViewHolder();
			gridView = inflater.inflate(R.layout.moreapps_single_item, null);
			
			holder.imageView = (ImageView) gridView.findViewById(R.id.grid_image);
	
			gridView.setTag( holder );
		}
		else 
		{
			gridView = convertView;
			holder = (ViewHolder) gridView.getTag();
		}
		
		
		  // The image is requested on every bind, recycled views included, so the new position's
		  // image replaces the old one.
		  Picasso.with(this.activity)
	        .load("http://apps.example/More_Apps/"+
	        		imageNames.get(position))
	        

	        .into(holder.imageView);
		
		
		return gridView;
	}

	public static class ViewHolder 
	{
	
		public ImageView imageView;			
	}	
}
