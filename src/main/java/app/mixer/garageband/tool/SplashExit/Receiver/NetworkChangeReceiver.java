/*
 * Reacts to connectivity broadcasts for one screen. Once that screen's context reports a connected
 * network, it calls the screen's load method at once if AppUtils already holds the lists.
 * Otherwise it first fetches the server's JSON off the main thread, then fills AppUtils on the
 * main thread. A null AppUtils.webUrl is the shared sign that nothing is loaded yet.
 */
package app.mixer.garageband.tool.SplashExit.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.mixer.garageband.tool.SplashExit.activities.ExitActivity;
import app.mixer.garageband.tool.SplashExit.activities.FirstSplashActivity;
import app.mixer.garageband.tool.SplashExit.config.AppConfig;
import app.mixer.garageband.tool.SplashExit.models.AppItem;
import app.mixer.garageband.tool.SplashExit.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Registered by a screen for connectivity changes. Once online it loads the app lists from the
 * app server, if they are not loaded yet, and then calls the screen's load method.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final Context screen;

    public NetworkChangeReceiver(Context screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Offline broadcasts are ignored; the network is checked through the stored screen, not
        // the broadcast's context.
        if (!AppUtils.isNetworkAvailable(screen)) {
            return;
        }
        if (AppUtils.webUrl != null) {
            loadScreen();
            return;
        }
        new AppListTask().execute();
    }

    private void loadScreen() {
        if (screen instanceof FirstSplashActivity) {
            ((FirstSplashActivity) screen).loadAppLists();
        } else if (screen instanceof ExitActivity) {
            ((ExitActivity) screen).loadAppList();
        }
    }

    /**
     * Builds one AppItem per entry, in order; an empty array gives an empty list, and an entry
     * missing name or link throws, aborting the whole load.
     */
    private static ArrayList<AppItem> toAppList(JSONArray apps) throws JSONException {
        ArrayList<AppItem> appList = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            appList.add(new AppItem(app.getString("name"), app.getString("link")));
        }
        return appList;
    }

    // Fetches the list off the main thread; onPostExecute fills AppUtils on the main thread.
    private class AppListTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            try (Scanner scanner = new Scanner(new URL(AppConfig.serverUrl + AppConfig.APP_LIST_PATH).openStream(), "UTF-8")) {
                // The \A delimiter makes the whole response a single token; an empty body or any
                // network or parse error ends in null.
                return new JSONObject(scanner.useDelimiter("\\A").next());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject appLists) {
            if (appLists == null) {
                return;
            }
            try {
                AppUtils.splashAppList = toAppList(appLists.getJSONArray("splashApps"));
                AppUtils.exitAppList = toAppList(appLists.getJSONArray("exitApps"));
                AppUtils.moreAppsUrl = appLists.getString("moreAppsUrl");
                // Assigned last, so webUrl turns non-null only once every other field has parsed;
                // a failed parse leaves it null for the next broadcast to retry.
                AppUtils.webUrl = appLists.getString("webUrl");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            loadScreen();
        }
    }
}
