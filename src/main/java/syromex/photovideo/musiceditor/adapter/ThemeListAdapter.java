/*
 * Shows theme cards, each with its thumbnail and a shared background image, and marks the card
 * that matches the current theme. The current theme is read once, in the constructor, from
 * DeviceUtils.themePath and reduced to a bare name; bindTheme compares it with each theme's
 * fileName, stripped in the same way. Tapping a checked card clears the shared title, theme path
 * and filter index. Tapping an unchecked card passes the theme's thumbPath, with "_thumb" removed,
 * to VideoEditActivity.setBackgroundPath. The clickable views carry their holder in the tag for
 * onClick.
 */
package syromex.photovideo.musiceditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.VideoEditActivity;
import syromex.photovideo.musiceditor.model.ThemeItem;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final Context context;
    /**
     * Path of the shared background image, drawn behind every card's thumbnail.
     */
    String defaultThumb;
    ImageLoader imageLoader;
    /**
     * Bare name of the marked theme; it stays empty if there is no themePath or the file is
     * missing, and is emptied when a checked card is tapped.
     */
    String selectedThumb = "";
    ArrayList<ThemeItem> themes = new ArrayList<>();

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView backThumb;
        CardView cardView;
        LinearLayout cardBody;
        FrameLayout frameLayout;
        ImageView checkView;
        ImageView thumbView;

        public ThemeViewHolder(View v) {
            super(v);
        }
    }

    public ThemeListAdapter(Context context, ArrayList<ThemeItem> themes, ImageLoader imageLoader) {
        this.context = context;
        this.themes.addAll(themes);
        this.imageLoader = imageLoader;
        if (DeviceUtils.themePath != null) {
            File file = new File(DeviceUtils.themePath.replace("file://", ""));
            if (file.exists()) {
                this.selectedThumb = file.getName().replace("n_", "").replace(".png", "").replace("thumb_", "");
            }
        }
        this.defaultThumb = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getResources().getString(R.string.foldername) + "/QyzxcTmp/0.jpg";
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onClick(View view) {
        // The tag is the holder that bindTheme stored on the tapped view.
        ThemeViewHolder viewHolder = (ThemeViewHolder) view.getTag();
        // Only taps on the card image act; the frame also uses this listener, but its id differs,
        // so its taps change nothing.
        if (view.getId() == R.id.ivCard) {
            // Tapping a checked card clears the chosen title, path and index.
            if (viewHolder.checkView.getVisibility() == View.VISIBLE) {
                DeviceUtils.title = null;
                this.selectedThumb = "";
                viewHolder.checkView.setVisibility(View.GONE);
                DeviceUtils.themePath = null;
                DeviceUtils.filterIndex = -1;
                return;
            }
            ((VideoEditActivity) this.context).setBackgroundPath(this.themes.get(viewHolder.getPosition()).thumbPath.replace("_thumb", ""));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return null;
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_card_themelist, parent, false);
        ThemeViewHolder themeViewHolder = new ThemeViewHolder(view);
        themeViewHolder.cardView = (CardView) view.findViewById(R.id.card_view);
        themeViewHolder.cardBody = (LinearLayout) view.findViewById(R.id.llCard);
        themeViewHolder.checkView = (ImageView) view.findViewById(R.id.ivSelection);
        themeViewHolder.backThumb = (ImageView) view.findViewById(R.id.ivBCard);
        themeViewHolder.thumbView = (ImageView) view.findViewById(R.id.ivCard);
        themeViewHolder.thumbView.setOnClickListener(this);
        themeViewHolder.frameLayout = (FrameLayout) view.findViewById(R.id.flCard);
        themeViewHolder.frameLayout.setOnClickListener(this);
        return themeViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTheme(position, (ThemeViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

    private void bindTheme(int position, ThemeViewHolder holder) {
        // Both images share these options: transparent while loading, cached in memory and on
        // disk, and decoded as RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.imageLoader.displayImage(this.themes.get(position).thumbPath, holder.thumbView, options);
        this.imageLoader.displayImage("file://" + this.defaultThumb, holder.backThumb, options);
        // The match ignores case, so a fileName of "thumb_Rose.png" reduces to "Rose" and is
        // checked when selectedThumb is "rose".
        if (this.selectedThumb.equalsIgnoreCase(this.themes.get(position).fileName.replace(".png", "").replace("thumb_", ""))) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        holder.cardBody.setVisibility(View.VISIBLE);
        // All three views carry the holder; onClick uses it to reach the check mark and the card's
        // current position.
        holder.thumbView.setTag(holder);
        holder.checkView.setTag(holder);
        holder.frameLayout.setTag(holder);
    }
}
