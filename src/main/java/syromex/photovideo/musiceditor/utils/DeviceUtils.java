/*
 * Keeps app-wide state in public static fields that any code can read and change: selected ids, a
 * thumbnail, a loaded flag, edit states, a filter index, clips, photos, a theme path, a title and
 * a position. The static helpers use none of that state. They convert dp to pixels, read the
 * screen size, read `_id` or named columns from a cursor, and check whether mobile or Wi-Fi is up.
 */
package syromex.photovideo.musiceditor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import syromex.photovideo.musiceditor.editorpack.EditState;
import syromex.photovideo.musiceditor.model.ImageRecord;
import syromex.photovideo.musiceditor.model.Clip;

public class DeviceUtils {
    public static ArrayList<Integer> selectedIds = new ArrayList<>();
    public static Bitmap thumbnail = null;
    public static boolean loaded = false;
    public static ArrayList<EditState> items = new ArrayList<>();
    public static int filterIndex = -1;
    public static ArrayList<Clip> entries = new ArrayList<>();
    public static int count = 0;
    public static ArrayList<ImageRecord> photos = new ArrayList<>();
    public static String themePath = null;
    public static CharSequence title = null;
    public static int position = 0;

    public static int dpToPx(int dp) {
        // The cast drops the fraction, so 3 dp at density 1.5 gives 4.5, which becomes 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getIdFromCursor(Cursor cursor) {
        // Throws IllegalArgumentException when the cursor has no `_id` column, and returns the
        // long as a decimal string.
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    public static String getStringFromCursor(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    // True if either the mobile or the Wi-Fi network is connected or connecting.
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wi-Fi is checked only when the mobile network is missing or down.
                if (mobileNetwork == null || !mobileNetwork.isConnectedOrConnecting()) {
                    return wifiNetwork != null && wifiNetwork.isConnectedOrConnecting();
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception, such as one from a null context, is printed and ends in false.
            e.printStackTrace();
        }
        // Also reached when the connectivity service is null.
        return false;
    }
}
