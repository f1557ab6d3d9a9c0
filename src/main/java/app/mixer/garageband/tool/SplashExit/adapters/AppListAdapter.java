package app.mixer.garageband.tool.SplashExit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.mixer.garageband.tool.SplashExit.models.AppItem;

import java.util.ArrayList;

/**
 * Each cell shows an app's name. The two flags are kept as the exit screen passes them.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {
    public AppListAdapter(Context context, ArrayList<AppItem> appList, boolean firstFlag, boolean secondFlag) {
        super(context, android.R.layout.simple_list_item_1, appList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getAppName());
        return view;
    }
}
