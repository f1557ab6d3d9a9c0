package app.mixer.garageband.tool.SplashExit.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.mixer.garageband.tool.SplashExit.models.AppItem;

import java.util.ArrayList;

/**
 * The app lists and links that NetworkChangeReceiver loads from the app server, the app's font
 * and the network check.
 */
public class AppUtils {
    public static ArrayList<AppItem> splashAppList = new ArrayList<>();
    public static ArrayList<AppItem> exitAppList = new ArrayList<>();
    /**
     * Null until the lists are loaded.
     */
    public static String webUrl;
    public static String moreAppsUrl;

    private static Typeface typeface;

    /**
     * Loaded from the assets once; the screens ask for it for each of their texts.
     */
    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSerif-Bold.ttf");
        }
        return typeface;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnected());
    }
}
