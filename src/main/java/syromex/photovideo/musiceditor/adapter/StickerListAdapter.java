/*
 * Shows a grid of sticker images, supplied through setStickers, each in a square frame a third of
 * the screen width, and lets the user choose one. A tap on a sticker's overlay removes the mark
 * from the previously marked overlay, marks the tapped one and records its position.
 * getSelectedSticker turns that position into the sticker's path, or an empty string before any
 * choice. Because rows are recycled, bindSticker redraws the mark from the recorded position, not
 * from the view.
 */
package syromex.photovideo.musiceditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

public class StickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    ImageLoader imageLoader;
    /**
     * The overlay that shows the mark now; the next tap clears it, even if it has been recycled to
     * show another sticker.
     */
    ImageView selectedView = null;
    ArrayList<String> stickers = new ArrayList<>();
    /**
     * Holds only the most recently created holder, because each onCreateViewHolder call overwrites
     * it.
     */
    StickerViewHolder holder = null;
    /**
     * -1 means nothing has been chosen, and getSelectedSticker returns "" in that case.
     */
    int selectedPosition = -1;

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView selectView;
        ImageView stickerView;

        public StickerViewHolder(View v) {
            super(v);
        }
    }

    public StickerListAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, and onCreateViewHolder builds the same row whatever the
        // type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.holder = null;
        View row = LayoutInflater.from(this.context).inflate(R.layout.row_sticker, parent, false);
        this.holder = new StickerViewHolder(row);
        this.holder.stickerView = (ImageView) row.findViewById(R.id.iv_sticker);
        this.holder.stickerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.holder.selectView = (ImageView) row.findViewById(R.id.iv_select);
        // Resource 0 clears the image, so a new overlay starts unmarked.
        this.holder.selectView.setImageResource(0);
        this.holder.frame = (FrameLayout) row.findViewById(R.id.fl_layout);
        this.holder.selectView.setScaleType(ImageView.ScaleType.FIT_XY);
        // On a 1080-pixel-wide screen each frame is 360 by 360 pixels with a 5-pixel margin on
        // every side.
        int width = DeviceUtils.getScreenWidth() / 3;
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(width, width);
        llParam.setMargins(5, 5, 5, 5);
        this.holder.frame.setLayoutParams(llParam);
        // A separate listener is created for each holder, but all of them share the adapter's
        // selectedView and selectedPosition.
        this.holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StickerListAdapter.this.selectedView != null) {
                    StickerListAdapter.this.selectedView.setImageResource(0);
                }
                ImageView selectView = (ImageView) view;
                selectView.setImageResource(R.drawable.select_sticker);
                // The position comes from the tag that bindSticker sets on the overlay.
                StickerListAdapter.this.selectedPosition = Integer.parseInt(String.valueOf(view.getTag()));
                StickerListAdapter.this.selectedView = selectView;
            }
        });
        return this.holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindSticker(position, (StickerViewHolder) viewHolder);
    }

    @Override
    public int getItemCount() {
        return this.stickers.size();
    }

    private void bindSticker(int index, StickerViewHolder holder) {
        this.imageLoader.displayImage(this.stickers.get(index), holder.stickerView, new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build());
        // A rebound row shows the mark only if it holds the chosen sticker, and then becomes the
        // view that the next tap clears; the choice itself stays.
        holder.selectView.setImageResource(index == this.selectedPosition ? R.drawable.select_sticker : 0);
        if (index == this.selectedPosition) {
            this.selectedView = holder.selectView;
        }
        // The tags are reset on every bind so that a tap on a recycled row reports its current
        // position.
        holder.stickerView.setTag(index);
        holder.selectView.setTag(index);
    }

    public void setStickers(ArrayList<String> stickers) {
        // The list is replaced but selectedPosition is kept, so an earlier choice now points at
        // whatever sticker has that index in the new list.
        this.stickers.clear();
        this.stickers.addAll(stickers);
        notifyDataSetChanged();
    }

    public String getSelectedSticker() {
        return this.selectedPosition != -1 ? this.stickers.get(this.selectedPosition) : "";
    }
}
