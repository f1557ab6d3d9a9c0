/*
 * Posts one form-encoded first-launch report to the app server off the main thread and ignores the
 * answer; any failure is printed and swallowed.
 */
package app.mixer.garageband.tool.SplashExit.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.mixer.garageband.tool.SplashExit.config.AppConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports the first launch to the app server: posts the app name and the package name.
 */
public class DataSendTask extends AsyncTask<String, Void, Void> {
    private final Context context;

    public DataSendTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... appNames) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.serverUrl + AppConfig.FIRST_LAUNCH_PATH).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The first execute argument is the app name; for an app name of "Voice Echo" the body
            // starts "app_name=Voice+Echo&package=", since URLEncoder turns spaces into plus
            // signs.
            String body = "app_name=" + URLEncoder.encode(appNames[0], "UTF-8") + "&package=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the response code waits for the server to answer.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
