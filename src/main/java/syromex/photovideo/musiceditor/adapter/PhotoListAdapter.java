/*
 * Builds a grid of one album's photos, where each photo and its selection overlay are a third of
 * the screen width tall, and toggles a photo's selection when its overlay is tapped. A tap changes
 * shared state: the photo's selectedIndex, the static selectedCount, DeviceUtils.count and the
 * counter kept by PreferenceManager, and then AlbumDisplayActivity.updateTitle is called.
 * bindPhoto stores the holder in the overlay's tag, which is how onClick finds the row.
 */
package syromex.photovideo.musiceditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import syromex.photovideo.musiceditor.AlbumDisplayActivity;
import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.utils.DeviceUtils;
import syromex.photovideo.musiceditor.utils.PreferenceManager;

/**
 * Shows the photos of one album, DeviceUtils.entries.get(albumIndex). Selection is stored on each
 * photo as selectedIndex, so it survives recycling and rebinding.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Static, so all instances share it and it keeps its value after an adapter is dropped; a
     * select adds one and a deselect subtracts one.
     */
    public static int selectedCount = 0;
    /**
     * Index into DeviceUtils.entries; getItemCount and every bind and tap rely on it pointing at
     * an existing album whenever entries is not empty.
     */
    int albumIndex = 0;
    private Context context;
    ImageLoader imageLoader;
    /**
     * Highest position bound so far; bindPhoto is the only place in this class that writes it.
     */
    private int maxPosition = 0;

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView photoView;
        ImageView selectionIcon;
        ImageView selectionView;

        public PhotoViewHolder(View v) {
            super(v);
        }
    }

    public PhotoListAdapter(Context context, ImageLoader imageLoader, int albumIndex) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.albumIndex = albumIndex;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return null;
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_photo_list, parent, false);
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
        photoViewHolder.frame = (FrameLayout) view.findViewById(R.id.flGridCell);
        photoViewHolder.photoView = (ImageView) view.findViewById(R.id.ivPhoto);
        // One LayoutParams object sizes both the photo and the overlay, so the overlay covers the
        // photo; on a 1080-pixel-wide screen both are 360 pixels tall and full width.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceUtils.getScreenWidth() / 3);
        photoViewHolder.photoView.setLayoutParams(lp);
        photoViewHolder.selectionView = (ImageView) view.findViewById(R.id.ivSelection);
        // Only the overlay takes taps, and onClick checks for its id.
        photoViewHolder.selectionView.setOnClickListener(this);
        photoViewHolder.selectionView.setLayoutParams(lp);
        photoViewHolder.selectionIcon = (ImageView) view.findViewById(R.id.ivSelectionIcon);
        return photoViewHolder;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSelection) {
            // The holder comes from the tag set in bindPhoto, and getPosition gives the row it is
            // bound to now, so the tap changes that photo.
            PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
            // selectedIndex >= 0 means selected and -1 means not. Deselecting must undo both
            // selectedCount and DeviceUtils.count before the title is refreshed.
            if (DeviceUtils.entries.get(this.albumIndex).images.get(holder.getPosition()).selectedIndex >= 0) {
                DeviceUtils.entries.get(this.albumIndex).images.get(holder.getPosition()).selectedIndex = -1;
                selectedCount--;
                holder.selectionIcon.setImageBitmap(null);
                holder.selectionView.setBackgroundColor(Color.TRANSPARENT);
                DeviceUtils.count--;
                AlbumDisplayActivity.updateTitle();
                return;
            }
            // A new selection takes the stored counter as its selectedIndex and advances it, so
            // selections are numbered in tap order; with a counter of 4 the photo gets 4 and the
            // counter becomes 5, and a later deselect does not lower it.
            int cnt = PreferenceManager.getCounter();
            DeviceUtils.entries.get(this.albumIndex).images.get(holder.getPosition()).selectedIndex = cnt;
            PreferenceManager.setCounter(cnt + 1);
            selectedCount++;
            // A tap shows the double_checking drawable, while a rebind of a selected photo shows
            // ic_done.
            holder.selectionIcon.setImageResource(R.drawable.double_checking);
            holder.selectionView.setBackgroundColor(Color.parseColor("#500288D1"));
            DeviceUtils.count++;
            AlbumDisplayActivity.updateTitle();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        if (getItemViewType(position) == 1) {
            bindPhoto(position, photoViewHolder);
        } else if (getItemViewType(position) == 2) {
            bindPlaceholder(photoViewHolder);
        }
    }

    @Override
    public int getItemCount() {
        // With no entries the count is 0 and albumIndex is not used; otherwise an albumIndex
        // beyond the list throws.
        return DeviceUtils.entries.size() > 0 ? DeviceUtils.entries.get(this.albumIndex).images.size() : 0;
    }

    private void bindPhoto(int position, PhotoViewHolder holder) {
        this.imageLoader.displayImage(DeviceUtils.entries.get(this.albumIndex).images.get(position).uri.toString(), holder.photoView, new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(8, 0)).showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        // The holder is stored on the overlay so onClick can reach the row's icon, its background
        // and its position.
        holder.selectionView.setTag(holder);
        if (this.maxPosition < position) {
            this.maxPosition = position;
        }
        // The mark is drawn again from the photo's selectedIndex, so a recycled cell shows the
        // state of its current photo.
        if (DeviceUtils.entries.get(this.albumIndex).images.get(position).selectedIndex >= 0) {
            holder.selectionIcon.setImageResource(R.drawable.ic_done);
            holder.selectionView.setBackgroundColor(Color.parseColor("#500288D1"));
            return;
        }
        // Both the icon and the tint are cleared for unselected photos, because a recycled holder
        // may still carry the mark of another photo.
        holder.selectionIcon.setImageBitmap(null);
        holder.selectionView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindPlaceholder(PhotoViewHolder holder) {
    }
}
