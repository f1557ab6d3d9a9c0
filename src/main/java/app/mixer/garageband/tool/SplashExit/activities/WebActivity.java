/*
 * Shows AppUtils.webUrl in a WebView built in code and used as the whole content view; the URL
 * stays null until NetworkChangeReceiver loads the app lists.
 */
package app.mixer.garageband.tool.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import app.mixer.garageband.tool.SplashExit.utils.AppUtils;

/**
 * Shows the page at AppUtils.webUrl.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppUtils.webUrl);
    }
}
