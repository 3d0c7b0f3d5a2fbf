/*
 * Lists audio file names given at construction as tappable rows, each shown without ".mp3" on a
 * background that alternates by position. bindName stores each row's position in the cell's tag,
 * and onClick reads it back to build the file's full path under the external storage directory:
 * the folder named by the foldername string resource, then "/music/", then the name. If that file
 * exists, the path and a display name go back to AudioSelectActivity as an OK result and the
 * activity finishes. The context must therefore be an AudioSelectActivity.
 */
package syromex.photovideo.musiceditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import syromex.photovideo.musiceditor.AudioSelectActivity;
import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.callback.SelectionCallback;

public class AudioFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    SelectionCallback listener;
    /**
     * Each entry is a bare file name, copied from the caller's list; onClick joins it to the music
     * folder path.
     */
    ArrayList<String> names = new ArrayList<>();

    public static class AudioFileViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentCell;
        RelativeLayout cellLayout;
        TextView nameView;

        public AudioFileViewHolder(View v) {
            super(v);
        }
    }

    public AudioFileAdapter(Context context, ArrayList<String> items, SelectionCallback listener) {
        this.context = context;
        this.listener = listener;
        this.names.addAll(items);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onClick(View view) {
        // The tag is the position stored by bindName, read back through its string form.
        int position = Integer.parseInt(String.valueOf(view.getTag()));
        // For the name "song.mp3" the path is the external storage path, then "/", the foldername
        // string, "/music/" and "song.mp3".
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.foldername) + "/music/" + names.get(position);
        // If the file is missing, the tap does nothing: no result is set and the activity stays
        // open.
        if (new File(path).exists()) {
            Intent intent = new Intent();
            intent.putExtra("audiopath", path);
            // Literal removal of ".mp3", e.g. "song.mp3" becomes "song".
            intent.putExtra("audioname", this.names.get(position).replace(".mp3", ""));
            ((AudioSelectActivity) this.context).setResult(Activity.RESULT_OK, intent);
            ((AudioSelectActivity) this.context).finish();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return null;
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_audio_list, parent, false);
        AudioFileViewHolder audioFileViewHolder = new AudioFileViewHolder(view);
        audioFileViewHolder.parentCell = (LinearLayout) view.findViewById(R.id.llGridParentCell);
        audioFileViewHolder.cellLayout = (RelativeLayout) view.findViewById(R.id.rlGridCelll);
        // The adapter is the single listener for every row and tells rows apart only by their
        // tags.
        audioFileViewHolder.cellLayout.setOnClickListener(this);
        audioFileViewHolder.nameView = (TextView) view.findViewById(R.id.tvDisplayName);
        return audioFileViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioFileViewHolder audioFileViewHolder = (AudioFileViewHolder) holder;
        if (getItemViewType(position) == 1) {
            bindName(position, audioFileViewHolder);
        } else if (getItemViewType(position) == 2) {
            bindPlaceholder(audioFileViewHolder);
        }
    }

    @Override
    public int getItemCount() {
        return this.names.size();
    }

    private void bindName(int index, AudioFileViewHolder holder) {
        // replaceAll reads ".mp3" as a regular expression in which "." matches any character, so
        // "amp3x.mp3" is shown as "x", while onClick's literal replace would give "amp3x".
        holder.nameView.setText(names.get(index).replaceAll(".mp3", ""));
        if (index % 2 == 0) {
            holder.parentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        } else {
            holder.parentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));
        }
        // The tag is reset on every bind because holders are recycled, and onClick depends on it
        // holding the current position.
        holder.cellLayout.setTag(index);
    }

    private void bindPlaceholder(AudioFileViewHolder holder) {
    }
}
