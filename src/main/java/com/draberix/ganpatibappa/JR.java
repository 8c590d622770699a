/*
 * Holds app-wide state for the wallpaper screens: the shuffled list of image ids that turns grid
 * positions into thumbnail and full-size URLs and file names, the screen width used for scaling,
 * and two saved integers (last fetch day and image count) in private shared preferences. The
 * preferences are opened in onCreate into static fields, so any JR instance, including the one
 * getInstance builds, reads and writes the same store.
 */
package com.draberix.ganpatibappa;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class JR extends Application {

    public Typeface font;

    public int Height = 1280, Width = 720;

    public ArrayList<Integer> imageData = new ArrayList<Integer>();

    public ArrayList<String> imagePaths = new ArrayList<String>();

    public final String IMAGE_DIRECTORY_NAME = "Ganpati Ganesh HD Wallpapers";

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = getSharedPreferences("GaneshWallpaperHDData",
                Context.MODE_PRIVATE);
        prefEditor = preferences.edit();
    }

    public void setDate(int selectedDate) {
        prefEditor.putInt("DATE", selectedDate).commit();
    }

    public int getDate() {
        // Defaults to 0, which no day of month equals, so the first online start always fetches
        // the count.
        return preferences.getInt("DATE", 0);
    }

    public void setTotal(int total) {
        prefEditor.putInt("TOTAL", total).commit();
    }

    public int getTotal() {
        // Defaults to 9 until a count from the server is saved. This value sets how many ids are
        // built, and so how many grid cells there are.
        return preferences.getInt("TOTAL", 9);
    }

    public static JR jr;

    /**
     * Creates and caches a JR on the first call, and later calls return that same object, so its
     * imageData is shared by every screen that uses getInstance.
     */
    public static JR getInstance() {
        if (jr == null)
            jr = new JR();

        return jr;
    }

    /**
     * Scales a size given for a 720-pixel-wide layout to Width; with Width 1080, a size of 20
     * becomes 30.
     */
    public float getSize(float size) {
        return (Width * size / 720);
    }

    static SharedPreferences.Editor prefEditor;
    static SharedPreferences preferences;


    public String getUrl(int position, boolean isThumb) {

        String temp = "";

        // Position indexes imageData, and the id stored there names the file: if position 0 holds
        // 7, a thumbnail URL ends in t/7-t.jpg and a full one in imgs/7.jpg.
        if (isThumb) {
            temp = "http://www.wallpapers.example/sgn/imgs/t/"
                    + String.valueOf(imageData.get(position)) + "-t.jpg";
        } else {
            temp = "http://www.wallpapers.example/sgn/imgs/"
                    + String.valueOf(imageData.get(position)) + ".jpg";
        }

        System.out.println("URL::" + temp);
        return temp;
    }

    public String getName(int position) {
        return "image_" + String.valueOf(imageData.get(position)) + ".jpg";
    }

    public boolean isNetworkAvaliable(Context context) {

        if (context != null) {
            ConnectivityManager connec = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Either mobile or Wi-Fi being connected counts as online.
            if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                    && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                    || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                    && connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }
}
