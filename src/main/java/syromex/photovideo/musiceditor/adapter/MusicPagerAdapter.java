/*
 * Supplies the music picker's pages: for source 0 every page is an AppMusicPage listing file names
 * in the app's music folder, otherwise a DeviceMusicPage listing MediaStore audio. A
 * DeviceMusicPage holds one open cursor that its adapter reads. A local "searchmusic" broadcast
 * carries the search text in "message", on which the page runs a new title query, swaps the new
 * cursor into the adapter and closes the old one. The receiver is registered in onCreateView, and
 * in onDestroyView it is unregistered and the cursor closed.
 */
package syromex.photovideo.musiceditor.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.callback.SelectionCallback;

/**
 * The music picker's pages: pageCount pages, each of them the app's music folder for source 0
 * and the device's music (MediaStore, filtered by the "searchmusic" broadcast) otherwise.
 */
public class MusicPagerAdapter extends FragmentPagerAdapter {
    private final int pageCount;
    private final int source;

    public MusicPagerAdapter(FragmentManager fm, int pageCount, Context context, int source) {
        super(fm);
        this.pageCount = pageCount;
        this.source = source;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on each call; FragmentPagerAdapter asks only for positions it holds no
        // fragment for, and every position gets the same kind.
        return source == 0 ? new AppMusicPage() : new DeviceMusicPage();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * The files copied to the app's music folder.
     */
    public static class AppMusicPage extends Fragment implements SelectionCallback {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView view = (RecyclerView) inflater.inflate(R.layout.page_music_list, container, false);
            // The app folder plus "/music".
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                    + getResources().getString(R.string.foldername) + "/music");
            ArrayList<String> names = new ArrayList<>();
            // File.list returns null for a missing folder, leaving the list empty.
            String[] files = folder.list();
            if (files != null) {
                Arrays.sort(files);
                for (String name : files) {
                    // Hidden files, whose names start with a dot, are left out.
                    if (!name.startsWith(".")) {
                        names.add(name);
                    }
                }
            }
            view.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The page passes itself as the SelectionCallback.
            view.setAdapter(new AudioFileAdapter(getActivity(), names, this));
            return view;
        }
    }

    /**
     * The device's music as MediaStore lists it, narrowed to the titles holding the search text.
     */
    public static class DeviceMusicPage extends Fragment {
        AudioListAdapter adapter;
        Cursor cursor;
        BroadcastReceiver searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The old cursor stays open until the adapter holds the new one, so it is never
                // closed while still in use.
                Cursor old = cursor;
                // A null or empty message lists every track again.
                cursor = query(intent.getStringExtra("message"));
                adapter.swapCursor(cursor);
                old.close();
            }
        };

        /**
         * Columns _id, _data, title: AudioListAdapter reads the name from column 2.
         */
        Cursor query(String search) {
            String[] projection = {"_id", "_data", "title"};
            // No search text means no selection, i.e. every audio row.
            boolean all = search == null || search.isEmpty();
            return getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    all ? null : "title LIKE ?", all ? null : new String[]{"%" + search + "%"}, "title ASC");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView view = (RecyclerView) inflater.inflate(R.layout.page_music_list, container, false);
            cursor = query(null);
            adapter = new AudioListAdapter(getActivity(), cursor);
            view.setLayoutManager(new LinearLayoutManager(getActivity()));
            view.setAdapter(adapter);
            // Registered after the cursor and adapter exist, so a search broadcast always finds
            // both set.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, new IntentFilter("searchmusic"));
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Pairs with the registration in onCreateView, so a recreated view does not leave two
            // receivers behind.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchReceiver);
            // Closes whichever cursor the last query left open.
            cursor.close();
        }
    }
}
