/*
 * Lets the user pick music from a single-page ViewPager whose MusicPagerAdapter is built from the
 * "mindex" extra. The same value decides whether the toolbar gets a search item. Each change to
 * the search text is sent as a local "searchmusic" broadcast carrying the text in "message". Back
 * and the navigation icon both end the activity with RESULT_CANCELED.
 */
package syromex.photovideo.musiceditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import syromex.photovideo.musiceditor.adapter.MusicPagerAdapter;

public class AudioSelectActivity extends AppCompatActivity {
    Context context;
    MusicPagerAdapter pagerAdapter;
    ViewPager viewPager;
    Toolbar toolbar;
    /**
     * Always 1. It is passed to the pager adapter as its page count, along with the "mindex" value.
     */
    int pageCount = 1;

    /**
     * Passes the music source on to the adapter and shows page 0, the only page since pageCount is
     * 1.
     */
    private void setupViewPager(final int musicSource) {
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        this.pagerAdapter = new MusicPagerAdapter(this.getSupportFragmentManager(), this.pageCount, this.context, musicSource);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(0);
    }

    /**
     * Returns no result data, so the caller receives only RESULT_CANCELED.
     */
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.music_list_activity);
        context = this;
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Styles and wires the SearchView each time the search item is clicked: white text and
        // hint, the primary color behind the field, and a fresh query listener.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_search) {
                    android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
                    SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
                    searchAutoComplete.setHintTextColor(Color.WHITE);
                    searchAutoComplete.setTextColor(Color.WHITE);
                    View searchPlate = searchView.findViewById(R.id.search_plate);
                    searchPlate.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    searchView.setQueryHint("Search Music");
                    searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Returning false lets the SearchView apply its default submit
                            // handling. Filtering relies only on the change broadcasts.
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // the music list fragments filter on this broadcast
                            Intent intent = new Intent("searchmusic");
                            intent.putExtra("message", newText);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            return false;
                        }
                    });
                }
                // Returns true, so every menu click counts as handled, not just search.
                return true;
            }
        });
        toolbar.setTitle(getResources().getString(R.string.select_music));
        Intent intent = this.getIntent();
        // A missing extra gives 0. Both branches clear the menu first, so only a nonzero source
        // shows the select_music menu, and 0 shows no search item.
        int musicSource = intent.getIntExtra("mindex", 0);
        if (musicSource != 0) {
            if(toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(R.menu.select_music);
        }
        else {
            if(toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
        }
        this.setupViewPager(musicSource);
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
