package app.mixer.garageband.tool.SplashExit.adapters;

import android.content.Context;

import app.mixer.garageband.tool.SplashExit.models.AppItem;

import java.util.ArrayList;

/**
 * The splash screen's app list adapter: a cell per app showing its name.
 */
public class SimpleAppListAdapter extends AppListAdapter {
    public SimpleAppListAdapter(Context context, ArrayList<AppItem> appList) {
        super(context, appList, false, false);
    }
}
