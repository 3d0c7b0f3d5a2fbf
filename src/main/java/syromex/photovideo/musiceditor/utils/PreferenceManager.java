/*
 * Opens a private preference file when the application is created and keeps it, with one editor,
 * in static fields. Static methods then read and write the image mode, a counter, an index id and
 * a music flag through them. Every accessor needs onCreate to have run first, because the fields
 * stay null until then.
 */
package syromex.photovideo.musiceditor.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager extends Application {

    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;

    public static String getImgMode() {
        return preferences.getString("imgmode", "square");
    }

    public static void setCounter(int counter) {
        editor.putInt("counter", counter);
        // commit writes at once and returns a success flag, which is ignored here.
        editor.commit();
    }


    public static void setIsMusic(Boolean isMusic) {
        // A null Boolean is unboxed here and throws NullPointerException.
        editor.putBoolean("ismusic", isMusic);
        editor.commit();
    }


    public static int getCounter() {
        return preferences.getInt("counter", 0);
    }

    public static void setIndexId(int indexId) {
        editor.putInt("indexid", indexId);
        editor.commit();
    }

    public static int getIndexId() {
        return preferences.getInt("indexid", 0);
    }

    public static Boolean isMusic() {
        return preferences.getBoolean("ismusic", false);
    }

    private void initPreferences() {
        // The file is readable only by this app.
        preferences = this.getSharedPreferences("lovevideomaker", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any static accessor is used.
        initPreferences();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }
}
