package syromex.photovideo.musiceditor.adapter;

import android.annotation.SuppressLint;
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

/**
 * Theme thumbnails with a check mark on the current theme. Taps call
 * VideoEditActivity.setBackgroundPath, so the context must be that activity.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final Context context;
    String defaultThumb;
    ImageLoader imageLoader;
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
        if (DeviceUtils.path != null) {
            File file = new File(DeviceUtils.path.replace("file://", ""));
            if (file.exists()) {
                this.selectedThumb = file.getName().replace("n_", "").replace(".png", "").replace("thumb_", "");
            }
        }
        // A fixed file under the app folder on external storage, loaded behind every card.
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()));
        String str = "/";
        this.defaultThumb = stringBuilder.append(str).append(this.context.getResources().getString(R.string.foldername)).append("/QyzxcTmp/0.jpg").toString();
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        // Every clickable view carries its holder as the tag (set in bindTheme). Only taps on
        // ivCard do anything.
        ThemeViewHolder viewHolder = (ThemeViewHolder) view.getTag();
        if (view.getId() == R.id.ivCard) {
            // 0 is View.VISIBLE and 8 is View.GONE. Tapping a checked card clears the chosen
            // title, path and index.
            if (viewHolder.checkView.getVisibility() == 0) {
                DeviceUtils.title = null;
                this.selectedThumb = "";
                viewHolder.checkView.setVisibility(8);
                DeviceUtils.path = null;
                DeviceUtils.selectedIndex = -1;
                return;
            }
            ((VideoEditActivity) this.context).setBackgroundPath(this.themes.get(viewHolder.getPosition()).thumbPath.replace("_thumb", ""));
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThemeViewHolder themeViewHolder = null;
        if (viewType != 1) {
            return null;
        }
        View v1 = LayoutInflater.from(this.context).inflate(R.layout.row_card_themelist, parent, false);
        themeViewHolder = new ThemeViewHolder(v1);
        themeViewHolder.cardView = (CardView) v1.findViewById(R.id.card_view);
        themeViewHolder.cardBody = (LinearLayout) v1.findViewById(R.id.llCard);
        themeViewHolder.checkView = (ImageView) v1.findViewById(R.id.ivSelection);
        themeViewHolder.backThumb = (ImageView) v1.findViewById(R.id.ivBCard);
        themeViewHolder.thumbView = (ImageView) v1.findViewById(R.id.ivCard);
        themeViewHolder.thumbView.setOnClickListener(this);
        themeViewHolder.frameLayout = (FrameLayout) v1.findViewById(R.id.flCard);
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

    @SuppressLint("WrongConstant")
    private void bindTheme(int position, ThemeViewHolder holder) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.imageLoader.displayImage(this.themes.get(position).thumbPath.toString(), holder.thumbView, options);
        StringBuilder stringBuilder = new StringBuilder("file://");
        String str = this.defaultThumb;
        this.imageLoader.displayImage(stringBuilder.append(str).toString(), holder.backThumb, options);
        // Matches case-insensitively against the same stripped form as selectedThumb, e.g.
        // "thumb_3.png" becomes "3".
        if (this.selectedThumb.equalsIgnoreCase(this.themes.get(position).fileName.replace(".png", "").replace("thumb_", ""))) {
            // Both branches set visibility, so a recycled card never keeps another theme's check
            // mark.
            holder.checkView.setVisibility(0);
        } else {
            holder.checkView.setVisibility(8);
        }
        holder.cardBody.setVisibility(0);
        holder.thumbView.setTag(holder);
        holder.thumbView.setTag(holder);
        holder.checkView.setTag(holder);
        holder.frameLayout.setTag(holder);
    }
}
