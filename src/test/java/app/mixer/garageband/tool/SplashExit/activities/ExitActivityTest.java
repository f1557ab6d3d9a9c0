/*
 * Tests the exit screen under Robolectric: the app grid that fills once a connectivity broadcast
 * loads the lists from the app server, the exit prompt, the thanks dialog and the rate-us page. It
 * also covers the second splash screen's start and back paths. setUp starts the app server before
 * each test, and the online test's three expected apps come from its list.
 */
package app.mixer.garageband.tool.SplashExit.activities;

import static android.app.Activity.RESULT_OK;
import static app.mixer.garageband.tool.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import app.mixer.garageband.tool.AppContent.MainActivity;
import app.mixer.garageband.tool.SplashExit.utils.AppUtils;
import app.mixer.garageband.tool.TestHost;

import com.appstudio.garageband.studio.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startAppServer();
    }

    private static ExitActivity launch() {
        return Robolectric.setupActivity(ExitActivity.class);
    }

    /** Presses yes, checks that back keeps the thanks dialog, then presses its done view. */
    private static void exitThroughThanksDialog(ExitActivity activity) {
        activity.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        // A full down-and-up back press leaves the thanks dialog open, so back alone cannot close
        // it.
        thanks.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        thanks.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.tvExit).performClick();
        assertFalse(thanks.isShowing());
    }

    @Test
    public void onlineTheGridShowsTheLoadedAppsAndOpensTheirLinks() throws Exception {
        ExitActivity activity = launch();
        // The broadcast reaches the receiver the screen registered, which fetches the lists from
        // the server off the main thread; the grid's adapter is set after that finishes, hence the
        // wait.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GridView grid = activity.findViewById(R.id.rvAppList);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Guitar Tuner", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());

        // Clicks the second app by position 1 and id 1; its store link is started as the intent's
        // data.
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.guitartuner", shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, starting an intent that no installed activity resolves
        // throws, and the screen answers with the toast asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(null, 1, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyListShowsTheExitPromptAtOnceAndBackRevealsIt() {
        // Launched offline with no broadcast, the list stays empty and the exit prompt hidden
        // until back shows it, without closing the screen.
        ExitActivity activity = launch();
        View prompt = activity.findViewById(R.id.exit_dialog);
        assertEquals(View.GONE, prompt.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertFalse(activity.isFinishing());

        ExitActivity loaded = launch();
        // Calling the load method directly with the empty list shows the prompt at once.
        loaded.loadAppList();
        assertEquals(View.VISIBLE, loaded.findViewById(R.id.exit_dialog).getVisibility());
    }

    @Test
    public void yesShowsTheThanksDialogWhoseDoneEndsWithOk() {
        ExitActivity activity = launch();
        exitThroughThanksDialog(activity);
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noClosesTheExitScreen() {
        ExitActivity activity = launch();
        activity.findViewById(R.id.txtNo).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateUsOpensTheWebPageOnceLoaded() {
        ExitActivity activity = launch();
        // Before webUrl is set, the rate-us view shows the internet toast instead of opening a
        // page.
        activity.findViewById(R.id.txtRateUs).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());

        AppUtils.webUrl = "https://example.com/rate-us";
        activity.findViewById(R.id.txtRateUs).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        // The WebView was set as the whole content view, so it is the first child of the content
        // frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppUtils.webUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void secondSplashStartsMainAndItsBackExitsEverything() {
        SecondSplashActivity second = Robolectric.setupActivity(SecondSplashActivity.class);
        second.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        second.onBackPressed();
        // Back starts the exit screen for a result; the test drives it itself and hands its result
        // back to the second splash.
        ShadowActivity.IntentForResult exit = shadowOf(second).getNextStartedActivityForResult();
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        exitThroughThanksDialog(activity);
        shadowOf(second).receiveResult(exit.intent, shadowOf(activity).getResultCode(), null);
        assertEquals(RESULT_OK, shadowOf(second).getResultCode());
        assertTrue(second.isFinishing());
    }
}
