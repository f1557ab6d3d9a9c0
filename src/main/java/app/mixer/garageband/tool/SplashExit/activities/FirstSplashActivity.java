/*
 * Runs the first splash screen. onCreate loads a banner and an interstitial, wires the
 * get-started, more-apps and rate buttons, reports the app name once through DataSendTask and, on
 * Android M or later, asks for storage and microphone permissions. A flag stored in shared
 * preferences under the key gm records whether the report has gone out. Get started launches
 * SecondSplashActivity for a result and shows the interstitial if ready, and a RESULT_OK returned
 * under 1020 or 1023 finishes this screen. Refusing any of the three permissions closes it with a
 * toast.
 */
package app.mixer.garageband.tool.SplashExit.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.mixer.garageband.tool.SplashExit.Receiver.NetworkChangeReceiver;
import app.mixer.garageband.tool.SplashExit.tasks.DataSendTask;
import app.mixer.garageband.tool.SplashExit.utils.AppUtils;
import app.mixer.garageband.tool.SplashExit.adapters.SimpleAppListAdapter;
import app.mixer.garageband.tool.SplashExit.models.AppItem;
import app.mixer.garageband.tool.SplashExit.config.AppConfig;

import com.appstudio.garageband.studio.app.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Back is swallowed here, so this screen closes through onActivityResult or a refused permission.
 */
public class FirstSplashActivity extends AppCompatActivity {
    /**
     * Static, so the last preferences handle and editor outlive any one instance;
     * sendFirstLaunchData reassigns both.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    /**
     * Holds the gm flag: empty before the first launch, 0 until the report is sent, and 1 after.
     */
    String gmValue;
    private AppConfig appConfig;
    private TextView titleText;
    private SimpleAppListAdapter appListAdapter;
    private NetworkChangeReceiver networkReceiver;
    private ImageView moreAppsButton;
    private ImageView rateAppButton;
    private ImageView getStartedButton;
    /**
     * Read only in sendFirstLaunchData, which seeds the flag just while this is 0; nothing in this
     * class changes it.
     */
    private int startState = 0;
    private InterstitialAd interstitialAd;

    private void initInterstitialAd(final Context context) {
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
                // Starts a new load after c, so a later showInterstitialAd can find an ad ready.
                FirstSplashActivity.this.requestInterstitialAd();
            }

            @Override
            public void d() {
                super.d();
            }
        });
    }

    /**
     * Trace on a first launch: the stored gm value is empty, so 0 is written and read back. If the
     * device is online, DataSendTask runs with appName and the flag becomes 1, so later launches
     * skip the send. If offline, the flag stays 0 and the send is tried again on the next
     * onCreate. commit writes synchronously, so the reread sees the new value.
     */
    private void sendFirstLaunchData(String appName) {
        prefs = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        this.gmValue = prefs.getString("gm", "");
        if ((startState == 0) && (this.gmValue.equals(""))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            this.gmValue = prefs.getString("gm", "");
        }
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                // Only sent once; the flag is switched to "1" afterwards
                if (this.gmValue.equals("0")) {
                    new DataSendTask(getApplicationContext())
                            .execute(new String[]{appName});
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                    return;
                }
            } catch (Exception e) {
                // An exception thrown before the flag is written leaves it at 0, so a later launch
                // tries again.
                return;
            }
        }
    }

    private void setupAppAdapter(ArrayList<AppItem> appList) {
        this.appListAdapter = new SimpleAppListAdapter(this, appList);
    }

    /**
     * On M or later, a missing permission is always added to the list. The method returns false
     * only when the permission is missing and no rationale is due; in every other case it returns
     * true.
     */
    private boolean addPermissionIfMissing(List<String> permissionList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Requests only the missing permissions, under code 111, which onRequestPermissionsResult
     * matches. If all three are already held, no request is made and no result callback follows.
     */
    private void requestAppPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<>();
            List<String> permissionsList = new ArrayList<>();
            if (!addPermissionIfMissing(permissionsList, "android.permission.READ_EXTERNAL_STORAGE"))
                permissionsNeeded.add("Read Storage");
            if (!addPermissionIfMissing(permissionsList, "android.permission.WRITE_EXTERNAL_STORAGE"))
                permissionsNeeded.add("Write Storage");
            if (!addPermissionIfMissing(permissionsList, "android.permission.RECORD_AUDIO"))
                permissionsNeeded.add("Microphone");
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 111);
            }
        }
    }

    private void initViews() {
        this.titleText = findViewById(R.id.txtTitle);
        this.titleText.setTypeface(AppUtils.getTypeface(this));
        this.getStartedButton = findViewById(R.id.getstarted);
        this.moreAppsButton = findViewById(R.id.showmoreapp);
        this.rateAppButton = findViewById(R.id.rateasapp);
        this.getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the second splash for a result under code 1020, then shows the
                // interstitial if one has loaded.
                startActivityForResult(new Intent(FirstSplashActivity.this, SecondSplashActivity.class), 1020);
                showInterstitialAd();
            }
        });
        this.moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from parsing moreAppsUrl or starting the intent ends in the
                    // toast.
                    FirstSplashActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppUtils.moreAppsUrl)));
                    return;
                } catch (Exception e) {
                    Toast.makeText(FirstSplashActivity.this.getApplicationContext(), "Network Not Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.rateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market scheme with this package name targets the app's store page; if no app
                // can handle it, ActivityNotFoundException leads to the toast.
                Uri uri = Uri.parse("market://details?id=" + FirstSplashActivity.this.getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                try {
                    FirstSplashActivity.this.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FirstSplashActivity.this, "Network Not Available", Toast.LENGTH_LONG).show();
                }
            }
        });
        new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
    }

    private void requestInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd(new AdRequest.Builder().a());
        }
    }

    /**
     * Does nothing unless the ad exists and its a() check passes, in which case b() is called.
     */
    private void showInterstitialAd() {
        if ((this.interstitialAd == null) || (!this.interstitialAd.a())) {
            return;
        }
        this.interstitialAd.b();
    }

    private void loadBannerAd() {
        ((AdView) findViewById(R.id.adViewbann)).loadAd(new AdRequest.Builder().a());
    }

    /**
     * Builds the adapter from AppUtils.splashAppList only when online and the list is non-empty;
     * otherwise any earlier adapter stays.
     */
    public void loadAppLists() {
        if (AppUtils.isNetworkAvailable(this)) {
            AppUtils.exitAppList.size();
            if (AppUtils.splashAppList.size() > 0) {
                setupAppAdapter(AppUtils.splashAppList);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1020 && resultCode == RESULT_OK)
        {
            finish();
        }
        else
        {
            if(requestCode == 1023 && resultCode == RESULT_OK)
            {
                finish();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first_splash);
        loadBannerAd();
        initInterstitialAd(this);
        requestInterstitialAd();
        this.appConfig = new AppConfig();
        initViews();
        // The app_name string is what DataSendTask receives on the first online launch.
        sendFirstLaunchData(getResources().getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestAppPermissions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(this.networkReceiver);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes other than 111 go to the default handling.
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            case 111:
                // Each permission starts as granted and is overwritten by the result for it. A
                // permission left out of the request because it was already held counts as
                // granted.
                Map<String, Integer> permissionResults = new HashMap<>();
                permissionResults.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                permissionResults.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                permissionResults.put("android.permission.RECORD_AUDIO", PackageManager.PERMISSION_GRANTED);
                int index = 0;
                while (index < permissions.length) {
                    permissionResults.put(permissions[index], grantResults[index]);
                    index += 1;
                }
                // Example: if only RECORD_AUDIO was requested and then denied, permissions holds
                // it with grant result -1 (PERMISSION_DENIED), its map entry becomes -1 and this
                // check fails, so the toast shows and the activity finishes.
                if (permissionResults.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && permissionResults.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && permissionResults.get("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getApplicationContext(), "My App cannot run without Storage, Contacts, Microphone & Phone Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                    finish();
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.networkReceiver = new NetworkChangeReceiver(this);
        // A fresh receiver for connectivity changes is registered on each resume and removed in
        // onPause, which keeps the pair matched.
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
