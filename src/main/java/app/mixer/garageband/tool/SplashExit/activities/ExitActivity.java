/*
 * Runs the exit flow. onCreate sets up a full-screen layout, wires the buttons, starts loading an
 * interstitial and builds the thanks dialog ahead of time. When online, loadAppList fills the grid
 * from AppUtils.exitAppList, and an empty list opens the slide-up prompt at once. Yes goes through
 * showExitAd, which either calls the ad's b() or shows the thanks dialog directly; the ad
 * listener's c callback also shows that dialog, and its exit text sets the result and finishes. No
 * finishes without a result, and a network receiver is kept registered between onResume and
 * onPause.
 */
package app.mixer.garageband.tool.SplashExit.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mixer.garageband.tool.SplashExit.Receiver.NetworkChangeReceiver;
import app.mixer.garageband.tool.SplashExit.utils.AppUtils;
import app.mixer.garageband.tool.SplashExit.adapters.AppListAdapter;
import app.mixer.garageband.tool.SplashExit.models.AppItem;
import app.mixer.garageband.tool.SplashExit.config.AppConfig;

import com.appstudio.garageband.studio.app.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * Exit screen shown before the app closes: a grid of listed apps, a yes/no/rate prompt and a
 * full-screen thanks dialog. Choosing yes ends with RESULT_OK so the caller can finish too.
 */
public class ExitActivity extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * The slide-up prompt holding the question and the yes, no and rate controls; showAppList and
     * onBackPressed are what make it visible.
     */
    private LinearLayout exitDialogLayout;
    private GridView appGridView;
    private ImageView rateUsButton;
    private TextView yesButton;
    private TextView noButton;
    private TextView questionText;
    private AppConfig appConfig;
    private AppListAdapter appListAdapter;
    private InterstitialAd interstitialAd;
    /**
     * A new instance is made on each onResume and unregistered in onPause, so each registration is
     * paired with one removal.
     */
    private NetworkChangeReceiver networkReceiver;
    /**
     * Built once in onCreate and reused, shown either from showExitAd or from the ad listener's c
     * callback.
     */
    private Dialog thanksDialog;

    /**
     * Binds the ad to the unit id in the admob_interstitial string resource; of the overrides,
     * only c does anything beyond calling super.
     */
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
                // thanksDialog is read when the callback runs, so it depends on setupThanksDialog
                // having already run in onCreate.
                ExitActivity.this.thanksDialog.show();
            }

            @Override
            public void d() {
                super.d();
            }
        });
    }

    /**
     * Each call makes the grid visible and gives it a fresh adapter; a non-empty list leaves the
     * prompt as it was, so back is then what reveals it.
     */
    private void showAppList(ArrayList<AppItem> appList) {
        this.appGridView.setVisibility(View.VISIBLE);
        if (appList.size() <= 0) {
            // Nothing to list: bring up the exit prompt right away
            this.exitDialogLayout.setVisibility(View.VISIBLE);
            this.exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
        this.appListAdapter = new AppListAdapter(this,
                appList, false, true);
        this.appGridView.setAdapter(this.appListAdapter);
    }

    /**
     * Looks up the views from activity_exit and routes yes, no and rate to this activity's
     * onClick, while the grid gets its own item listener.
     */
    private void initViews() {
        this.appGridView = findViewById(R.id.rvAppList);
        this.exitDialogLayout = findViewById(R.id.exit_dialog);
        this.exitDialogLayout.setSelected(true);
        this.questionText = findViewById(R.id.txtDoYouWantToExit);
        this.questionText.setTypeface(AppUtils.getTypeface(this));
        this.yesButton = findViewById(R.id.txtYes);
        this.yesButton.setOnClickListener(this);
        this.yesButton.setTypeface(AppUtils.getTypeface(this));
        this.rateUsButton = findViewById(R.id.txtRateUs);
        this.rateUsButton.setOnClickListener(this);
        this.yesButton.setTypeface(AppUtils.getTypeface(this));
        this.noButton = findViewById(R.id.txtNo);
        this.noButton.setOnClickListener(this);
        this.noButton.setTypeface(AppUtils.getTypeface(this));
        this.appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes AppUtils.exitAppList, the same list loadAppList hands
                    // to the adapter, so the grid order and the list order must match; only a
                    // missing handler for the link is caught.
                    ExitActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppUtils.exitAppList.get(position).getAppLink())));
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Prepares a full-screen translucent dialog from layout_thanks; the no-title feature is
     * requested before setContentView, since Android refuses window features once content is
     * added.
     */
    private void setupThanksDialog() {
        this.thanksDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Scaling by 1.0 keeps the full display size: a 1080 by 1920 display gives a 1080 by 1920
        // dialog.
        int dialogHeight = (int) (dm.heightPixels * 1.0D);
        int dialogWidth = (int) (dm.widthPixels * 1.0);
        // Touches outside never close it, and the key listener below swallows back, which leaves
        // the exit text as the way out.
        this.thanksDialog.setCancelable(true);
        this.thanksDialog.setCanceledOnTouchOutside(false);
        this.thanksDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        this.thanksDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        this.thanksDialog.setContentView(R.layout.layout_thanks);
        SpannableStringBuilder exitMessage = new SpannableStringBuilder();
        SpannableString doneMessage = new SpannableString("Please press done to close.");
        // Colours characters 13 to 16, the word "done", in red. The string is built but never set on
        // a view here.
        doneMessage.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);
        exitMessage.append(doneMessage);
        TextView txtExit = this.thanksDialog.findViewById(R.id.tvExit);
        txtExit.setTypeface(AppUtils.getTypeface(this));
        txtExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitActivity.this.thanksDialog.dismiss();
                // The starting activity checks RESULT_OK before finishing itself.
                ExitActivity.this.setResult(RESULT_OK);
                ExitActivity.this.finish();
            }
        });
        this.thanksDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consume the back key so the dialog can only be left through its button
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Starts a load only after initInterstitialAd has created the ad; it is called once, from
     * onCreate.
     */
    private void requestInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd(new AdRequest.Builder().a());
        }
    }

    /**
     * When the ad exists and its a() check passes, b() is called and the dialog is left to the
     * listener's c callback; otherwise the dialog opens at once.
     */
    private void showExitAd() {
        if ((this.interstitialAd != null) && (this.interstitialAd.a())) {
            this.interstitialAd.b();
            return;
        }
        this.thanksDialog.show();
    }

    /**
     * Shows the grid only when online; otherwise the grid stays as laid out. An empty list brings
     * up the exit prompt.
     */
    public void loadAppList() {
        if (AppUtils.isNetworkAvailable(this)) {
            showAppList(AppUtils.exitAppList);
        }
    }

    /**
     * Only the GONE state is tested, so a prompt that is already visible, or merely invisible, is
     * left as it is.
     */
    @Override
    public void onBackPressed() {
        // Back only reveals the prompt; it never finishes the activity by itself.
        if (this.exitDialogLayout.getVisibility() == View.GONE) {
            this.exitDialogLayout.setVisibility(View.VISIBLE);
            this.exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the three controls registered in initViews; any other id returns
        // with no effect.
        switch (view.getId()) {
            default:
                return;
            case R.id.txtYes:
                showExitAd();
                return;
            case R.id.txtNo:
                // Finishes without calling setResult, so the caller gets the default canceled
                // result rather than RESULT_OK.
                finish();
                return;
            case R.id.txtRateUs:
                // The web screen opens only when there is a connection and AppUtils.webUrl is set;
                // if either is missing, the connection toast shows.
                if ((AppUtils.isNetworkAvailable(this)) && (AppUtils.webUrl != null)) {
                    startActivity(new Intent(this, WebActivity.class));
                    return;
                }
                Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android rejects window feature requests after content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        this.appConfig = new AppConfig();
        initViews();
        initInterstitialAd(this);
        requestInterstitialAd();
        // Runs last in onCreate, but still before any click on yes can reach thanksDialog.
        setupThanksDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(this.networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.networkReceiver = new NetworkChangeReceiver(this);
        // Listens for connectivity change broadcasts and is handed this activity; the receiver is
        // removed again in onPause.
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
