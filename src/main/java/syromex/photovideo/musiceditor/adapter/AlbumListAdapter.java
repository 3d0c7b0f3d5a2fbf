/*
 * Fills a RecyclerView with one row per album, showing each album's cover through the given
 * ImageLoader and its bucket name on alternating background shades. The constructor copies the
 * albums and also refills the shared DeviceUtils.selectedIds list. A tap on a row's cell reads the
 * position stored in the cell's tag and passes it to ListAlbumActivity.openAlbum, so the adapter's
 * context must be a ListAlbumActivity. Every position reports view type 1, so rows are created and
 * bound through the type-1 paths.
 */
package syromex.photovideo.musiceditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import syromex.photovideo.musiceditor.ListAlbumActivity;
import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.model.Album;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    ImageLoader imageLoader;
    /**
     * The adapter keeps its own copy of the albums, so later changes to the caller's list do not
     * reach it; getItemCount and bindCell both read this copy.
     */
    ArrayList<Album> items = new ArrayList<>();

    public AlbumListAdapter(Context context, ImageLoader imageLoader, ArrayList<Album> items) {
        int i = 1;
        this.context = context;
        this.imageLoader = imageLoader;
        this.items.addAll(items);
        // Clearing first means each new adapter starts selectedIds from nothing, and ids left by
        // an earlier adapter are dropped.
        DeviceUtils.selectedIds.clear();
        // Adds 1, 11, 21, ... for each album after the first, stopping once the value passes the album count.
        int ids = 1;
        // With three albums the loop adds 1, then adds 11 and returns because 11 > 3, leaving [1,
        // 11]; with one album or none, nothing is added.
        while (i < this.items.size()) {
            DeviceUtils.selectedIds.add(ids);
            if (ids > this.items.size()) {
                return;
            }
            ids += 10;
            i++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position that bindCell stored, read back through its string form, so
        // openAlbum gets the row index rather than an album id; a context that is not a
        // ListAlbumActivity makes the cast throw.
        if (v.getId() == R.id.llGridCell) {
            ((ListAlbumActivity) this.context).openAlbum(Integer.parseInt(String.valueOf(v.getTag())));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets no holder; getItemViewType only returns 1.
        if (viewType != 1) {
            return null;
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_album_list, parent, false);
        ViewHolder albumViewHolder = new ViewHolder(view);
        albumViewHolder.parentCell = (LinearLayout) view.findViewById(R.id.llGridParentCell);
        albumViewHolder.cell = (LinearLayout) view.findViewById(R.id.llGridCell);
        // The adapter itself is the one listener for every cell, so onClick learns which album was
        // tapped only from the view's tag.
        albumViewHolder.cell.setOnClickListener(this);
        albumViewHolder.thumbnail = (ImageView) view.findViewById(R.id.ivAlbumPhoto);
        albumViewHolder.nameView = (TextView) view.findViewById(R.id.tvAlbumName);
        return albumViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder albumViewHolder = (ViewHolder) holder;
        if (getItemViewType(position) == 1) {
            // An exception while binding, for example from a null coverUri, is printed and
            // swallowed, and the row keeps whatever a previous bind left in it.
            try {
                bindCell(position, albumViewHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getItemViewType(position) == 2) {
            try {
                bindPlaceholder(albumViewHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    private void bindCell(int position, ViewHolder holder) {
        // The cover is drawn with 8-pixel rounded corners and no margin, stays transparent while
        // loading, is cached in memory and on disk, and is decoded as RGB_565.
        this.imageLoader.displayImage(this.items.get(position).coverUri.toString(), holder.thumbnail, new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(8, 0)).showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        holder.nameView.setText(this.items.get(position).bucketName);
        // The tag is rewritten on every bind because holders are recycled; a stale tag would open
        // the album that was shown before.
        holder.cell.setTag(position);
        // Even positions take the first shade and odd positions the second, so rows 0, 2 and 4
        // share one shade.
        if (position % 2 == 0) {
            holder.parentCell.setBackgroundColor(Color.parseColor("#fcfcfc"));
        } else {
            holder.parentCell.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (position == 0 || position == 1) {
            if (this.items.get(position).imageCount == 0) {
            }
        } else {
            int size = DeviceUtils.entries.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (!DeviceUtils.entries.get(i).bucketId.equals(this.items.get(position).bucketId) || DeviceUtils.entries.get(i).imageCount != 0) {
                    }
                }
            }
        }
    }

    private void bindPlaceholder(ViewHolder holder) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cell;
        ImageView thumbnail;
        TextView nameView;
        LinearLayout parentCell;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
