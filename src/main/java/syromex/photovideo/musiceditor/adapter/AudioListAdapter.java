/*
 * Shows audio titles from a cursor, one row per cursor row, on alternating background shades.
 * Binding and clicking both move the cursor to a row's position before reading it, because the
 * cursor's position is shared and changes with every bind. A tap returns the row's "_data" path
 * and its column-2 value to AudioSelectActivity as an OK result and finishes the activity.
 * swapCursor replaces the cursor and redraws every row.
 */
package syromex.photovideo.musiceditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syromex.photovideo.musiceditor.AudioSelectActivity;
import syromex.photovideo.musiceditor.R;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentCell;
        RelativeLayout cellLayout;
        TextView titleView;

        public AudioViewHolder(View v) {
            super(v);
        }
    }

    private Context context;
    /**
     * bindRow, onClick and getItemCount all read this one cursor, so it must be set before the
     * RecyclerView asks for a count.
     */
    private Cursor cursor;

    public AudioListAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the position that bindRow stored; the cursor is moved first because later
        // binds may have left it on another row.
        cursor.moveToPosition(Integer.parseInt(String.valueOf(view.getTag())));
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no "_data"
        // column.
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        Intent intent = new Intent();
        intent.putExtra("audiopath", path);
        // The name comes from column index 2 while the path is looked up by name, so this relies
        // on the cursor's column order.
        intent.putExtra("audioname", cursor.getString(2));
        ((AudioSelectActivity) context).setResult(Activity.RESULT_OK, intent);
        ((AudioSelectActivity) context).finish();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.row_audio_list, parent, false);
        AudioViewHolder audioViewHolder = new AudioViewHolder(view);
        audioViewHolder.parentCell = (LinearLayout) view.findViewById(R.id.llGridParentCell);
        audioViewHolder.cellLayout = (RelativeLayout) view.findViewById(R.id.rlGridCelll);
        // The adapter is the listener for every row; the row is identified only by the tag set in
        // bindRow.
        audioViewHolder.cellLayout.setOnClickListener(this);
        audioViewHolder.titleView = (TextView) view.findViewById(R.id.tvDisplayName);
        return audioViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow(position, (AudioViewHolder) holder);
    }

    private void bindRow(int position, AudioViewHolder holder) {
        // Each bind moves the shared cursor, so reading without this call would return whichever
        // row was bound last.
        cursor.moveToPosition(position);
        holder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        holder.cellLayout.setTag(position);
        // Even positions get the first shade and odd positions the second.
        if (position % 2 == 0) {
            holder.parentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        } else {
            holder.parentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows, and getItemCount then reads the new cursor's count.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.cursor.getCount();
    }
}
