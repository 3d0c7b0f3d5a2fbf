/*
 * Lists six fonts in a RecyclerView, using two parallel static arrays of display names and asset
 * paths. Each row shows its name in its own typeface, loaded from assets on every bind. The row
 * index is stored as the cell's tag. A tap reads that tag, reloads the typeface and passes it with
 * its asset path to PhotoEditorActivity.setTextTypeface.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syromex.photovideo.musiceditor.R;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
	private Context context;


	public FontAdapter(Context context) {
		this.context = context;
	}


	public static class FontViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout cell;
		TextView nameView;
		LinearLayout container;

		public FontViewHolder(View v) {
			super(v);
		}

	}

	/**
	 * Must stay the same length and order as fontPaths, since getItemCount uses this array's
	 * length to index both.
	 */
	public static String[] fontNames = {
			 "ACCID"
			 , "CANDY SHOP BLACK PERSONAL USE"
			 , "FLIPSIDE"
			 , "MECHANIC OF THE HEART"
			 , "SIGNUP"
			 , "THUNDERTITANSTRAIGHT"
	};

	public static String[] fontPaths = {
				 "font/ACCID__.TTF"
				 , "font/CANDY SHOP BLACK PERSONAL USE.TTF"
				 , "font/FLIPSIDE.TTF"
				 , "font/MECHANIC OF THE HEART.TTF"
				 , "font/SIGNUP.TTF"
				 , "font/THUNDERTITANSTRAIGHT.TTF"
	};

	@Override
	public int getItemViewType(int position) {
		// Every row uses type 1; onCreateViewHolder returns null for any other type.
		return 1;
	}

	//This method needs to be overridden by the class extending this adapter. This is invoked everytime a new view holder is created.
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;

		View v;

		switch (viewType) {
			case 1:
				v = LayoutInflater.from(context).
						inflate(R.layout.row_font_list, parent, false);

				viewHolder = new FontViewHolder(v);

				FontViewHolder holder = (FontViewHolder) viewHolder;

				holder.container = (LinearLayout) v.findViewById(R.id.llGridParentCell);
				holder.cell = (RelativeLayout) v.findViewById(R.id.rlGridCell);
				holder.cell.setOnClickListener(this);
				holder.nameView = (TextView) v.findViewById(R.id.tvDisplayName);

				break;
		}

		return viewHolder;
	}

	//This method is automatically invoked for each visible item in the recycler view, One need to update the view holder as per the data of location marked as position.
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		FontViewHolder fontHolder = (FontViewHolder) holder;
		switch (getItemViewType(position)) {
			case 1:
				bindFontRow(position, fontHolder);
				break;
		}

	}

	private void bindFontRow(int position, FontViewHolder fontHolder) {
		String fontName = fontNames[position];

		fontHolder.nameView.setText(fontName);

		Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPaths[position]);
		if(typeface != null){
			fontHolder.nameView.setTypeface(typeface);
		}
		// The position tag is how onClick finds which font was tapped, because clicks arrive on
		// the cell view.
		fontHolder.cell.setTag(position);
		// Even rows get the darker gray and odd rows the lighter one, to stripe the list.
		if (position % 2 == 0)
			fontHolder.container.setBackgroundColor(Color.parseColor("#eae8e8"));
		else
			fontHolder.container.setBackgroundColor(Color.parseColor("#f1f0f0"));
	}

	//Return the size of the data list
	@Override
	public int getItemCount() {
		return fontNames.length;
	}

	@Override
	public void onClick (View v) {
		switch (v.getId()) {
			case R.id.rlGridCell:
				// The tag is turned back into an index through its string form.
				int position = Integer.parseInt(String.valueOf(v.getTag()));

				Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPaths[position]);
				if(typeface != null){
					((PhotoEditorActivity)context).setTextTypeface(typeface, fontPaths[position]);
				}


				break;
		}
	}
}
