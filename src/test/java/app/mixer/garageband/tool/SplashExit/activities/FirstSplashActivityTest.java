/*
 * Drives the first splash screen under Robolectric and checks what it shows, which permissions it
 * asks for, and how it answers permission results, clicks, back and connectivity broadcasts, as
 * well as what it reports over HTTP. Before each test, setUp starts the local app server once,
 * then clears its reports and the static app lists in AppUtils, so no test sees lists or reports
 * left by another. Tests that wait on network work run the main looper through TestHost.waitUntil,
 * for 30 seconds at most.
 */
package app.mixer.garageband.tool.SplashExit.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static app.mixer.garageband.tool.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.mixer.garageband.tool.SplashExit.utils.AppUtils;
import app.mixer.garageband.tool.TestHost;
import appserver.AppServer;

import com.appstudio.garageband.studio.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirstSplashActivityTest {
    /**
     * The request is compared as a list, so the activity must ask for these three permissions in
     * exactly this order.
     */
    private static final String[] PERMISSIONS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};

    @Before
    public void setUp() throws Exception {
        TestHost.startAppServer();
    }

    /**
     * setupActivity takes the activity through create, start and resume, so its layout is built
     * and its permission request is made before it returns.
     */
    private static FirstSplashActivity launch() {
        return Robolectric.setupActivity(FirstSplashActivity.class);
    }

    @Test
    public void opensWithTitleButtonsAndBannerAndAsksForMissingPermissions() {
        FirstSplashActivity activity = launch();
        assertEquals("Voice Echo Studio", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        for (int id : new int[]{R.id.getstarted, R.id.showmoreapp, R.id.rateasapp, R.id.adViewbann}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission-result test replays this request code of 111.
        assertEquals(111, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        // Once all three permissions are granted, a fresh launch asks for nothing, so its last
        // requested permission is null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void anyDeniedPermissionShowsToastAndCloses() {
        FirstSplashActivity activity = launch();
        // Three zeros are PERMISSION_GRANTED, so an all-granted result leaves the activity open,
        // while a single denied entry finishes it.
        activity.onRequestPermissionsResult(111, PERMISSIONS, new int[]{0, 0, 0});
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(111, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without"));
    }

    @Test
    public void firstOnlineLaunchReportsTheAppNameOnce() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the launch stores "0" under the key gm in the preferences named
        // after the package and sends no report.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals("0", application.getSharedPreferences(application.getPackageName(), 0).getString("gm", null));

        // Back online, the next launch posts one form-encoded report with the app name and
        // package, then stores "1". The third launch therefore sends nothing, and the 500 ms sleep
        // gives any extra report time to arrive before the count is checked.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        launch();
        waitUntil(() -> AppServer.reports.size() == 1);
        assertEquals("app_name=Voice+Echo+Studio&package=com.appstudio.garageband.studio.app", AppServer.reports.get(0));
        assertEquals("1", application.getSharedPreferences(application.getPackageName(), 0).getString("gm", null));

        launch();
        Thread.sleep(500);
        assertEquals(1, AppServer.reports.size());
    }

    @Test
    public void getStartedOpensSecondSplashWhoseOkClosesThisOne() {
        FirstSplashActivity activity = launch();
        activity.findViewById(R.id.getstarted).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SecondSplashActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code here is 1020, and RESULT_OK delivered back for it finishes this
        // activity.
        assertEquals(1020, started.requestCode);

        shadowOf(activity).receiveResult(started.intent, RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAppsOpensItsLinkOnceLoaded() {
        FirstSplashActivity activity = launch();
        activity.findViewById(R.id.showmoreapp).performClick();
        // moreAppsUrl is still null after setUp, since no list has loaded, so the click shows a
        // toast instead of opening a link.
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());

        // Once the field is set by hand, the next click opens that URL as the started intent's
        // data.
        AppUtils.moreAppsUrl = "market://search?q=pub:Example";
        activity.findViewById(R.id.showmoreapp).performClick();
        assertEquals(AppUtils.moreAppsUrl, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateOpensTheStorePageOrToastsWithoutAStore() {
        FirstSplashActivity activity = launch();
        activity.findViewById(R.id.rateasapp).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.appstudio.garageband.studio.app", started.getDataString());

        // checkActivities(true) makes starting an intent that nothing resolves fail, as on a
        // device without a store, and the activity then shows the same toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rateasapp).performClick();
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backDoesNothing() {
        FirstSplashActivity activity = launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void connectivityLoadsTheAppListsAndBuildsTheSplashAdapter() throws Exception {
        FirstSplashActivity activity = launch();
        // The broadcast starts the app list fetch from the local server, and webUrl turning
        // non-null marks the point at which to stop waiting.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> AppUtils.webUrl != null);
        assertEquals("market://search?q=pub:Example", AppUtils.moreAppsUrl);
        // These counts and names come from stubs/server/apps.json, the file the server was started
        // with.
        assertEquals(3, AppUtils.exitAppList.size());
        assertEquals("Drum Pads", AppUtils.splashAppList.get(0).getAppName());

        // The adapter field is private, so reflection reads it, and its count is checked against
        // the lists just loaded.
        java.lang.reflect.Field adapter = FirstSplashActivity.class.getDeclaredField("appListAdapter");
        adapter.setAccessible(true);
        assertEquals(2, ((ArrayAdapter<?>) adapter.get(activity)).getCount());
    }
}
