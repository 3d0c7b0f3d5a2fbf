/*
 * Keeps its own copy of the video list, replaced wholesale by setVideos. Each row shows the
 * thumbnail loaded from the file path and the name, and all three buttons of every row share this
 * adapter as click listener. The row position is stored as each button's tag at bind time; onClick
 * reads it back to find the VideoItem and routes by view id to share, open or delete in
 * MyVideoActivity. Delete removes the file and its MediaStore row here before calling deleteVideo.
 */
package syromex.photovideo.musiceditor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import syromex.photovideo.musiceditor.MyVideoActivity;
import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.model.VideoItem;

/**
 * The videos of the app's folder, each with its thumbnail and name and share, play and delete
 * controls that call back into MyVideoActivity. Delete removes the file and its MediaStore row.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> implements View.OnClickListener {
    private final MyVideoActivity activity;
    private final ImageLoader imageLoader;
    /**
     * An owned list, so changes to the caller's list reach the rows only through setVideos.
     */
    private final ArrayList<VideoItem> videos = new ArrayList<>();

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        View shareView, openView, deleteView;

        public VideoViewHolder(View v) {
            super(v);
        }
    }

    public VideoListAdapter(MyVideoActivity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    /**
     * Copies the list and redraws every row.
     */
    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.row_video_list, parent, false);
        VideoViewHolder holder = new VideoViewHolder(v);
        holder.thumbnail = (ImageView) v.findViewById(R.id.ivThumb);
        holder.nameView = (TextView) v.findViewById(R.id.tvVideoName);
        holder.shareView = v.findViewById(R.id.tvShare);
        holder.openView = v.findViewById(R.id.tvOpen);
        holder.deleteView = v.findViewById(R.id.tvDelete);
        // One listener serves every row: the view id tells the action, the tag the row.
        holder.shareView.setOnClickListener(this);
        holder.openView.setOnClickListener(this);
        holder.deleteView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        VideoItem item = videos.get(position);
        // The loader makes a video's thumbnail from its file.
        imageLoader.displayImage("file://" + item.path, holder.thumbnail);
        holder.nameView.setText(item.name);
        // Tags are set on every bind because a recycled holder would otherwise keep the position
        // of the row it showed before.
        holder.shareView.setTag(position);
        holder.openView.setTag(position);
        holder.deleteView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in onBindViewHolder.
        int position = (Integer) v.getTag();
        VideoItem item = videos.get(position);
        if (v.getId() == R.id.tvShare) {
            activity.shareVideo(item.path);
        } else if (v.getId() == R.id.tvOpen) {
            activity.openVideo(item.path);
        } else if (v.getId() == R.id.tvDelete) {
            // The file goes first, then its MediaStore row, then the activity gets the position to
            // update its own list.
            new File(item.path).delete();
            activity.getContentResolver().delete(item.uri, null, null);
            activity.deleteVideo(position);
        }
    }
}
