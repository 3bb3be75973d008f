/*
 * Hosts one WebView that browses the configured site, with ad and analytics calls around it.
 * onCreate starts an async fetch of per-language info data and counts app starts through
 * SharedPreferencesFile, showing an ad on every third start. It then sets up the WebView clients
 * and loads the start URL. onResume checks connectivity: it either shows a retry dialog or reloads
 * the page and arms the exit ad, then sets up the fullscreen-ad listener and the one-minute timer
 * that shows a ready ad. The ad flags, handler and listener are static, so they outlive a single
 * activity instance until onDestroy resets them.
 */
package com.sydador.uralyuvelir.jd.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.inappertising.ads.SDKManager;
import com.inappertising.ads.analytics.EventTracker;
import com.inappertising.ads.interstitial.ads.Interstitial;
import com.inappertising.ads.util.CrashReportHandler;
import com.sydador.uralyuvelir.jd.R;
import com.sydador.uralyuvelir.jd.appwall.AppWallActivity;
import com.sydador.uralyuvelir.jd.interfaces.IDialog;
import com.sydador.uralyuvelir.jd.utils.ConnectivityHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements IDialog {
    private WebView wv;
    /**
     * URL of the page most recently started; Retry in showInternetDialog reloads it. It stays
     * empty until the first onPageStarted.
     */
    private String lastUrl = "";
    private ProgressBar progressBar;
    private static final String PREFS_NAME = "MyPrefs";
    private Runnable timerRunnable;
    /**
     * Set on each connected resume by internetConnectingNextFragment and cleared after the single
     * exit ad that onBackPressed shows.
     */
    private boolean exitAds;
    Menu myMenu = null;
    private String local;
    /**
     * Filled asynchronously by the AQuery callback. It stays null until the request returns, and
     * also if the request fails; the info menu handler copes by catching the exception.
     */
    private JSONObject languageJson;

    /**
     * True only while the SDK reports a fullscreen ad ready. It is static, so the listener, the
     * timer runnable and the Gift menu all read the same value.
     */
    static boolean isFullScreen = false;

    static boolean isPaused = false;

    private static Interstitial.InterstitialListener m_fullscreenListener = null;

    static int count = 0;

    private static Handler timerHandler;
    private static Runnable runnable;
    /**
     * Keeps more than one timer runnable from being pending at once; it is cleared when the
     * runnable runs and in onDestroy.
     */
    static boolean isStarted = false;

    private Boolean imgOn = true;
    /**
     * Gift menu toggle used when no fullscreen ad is ready: true means an interstitial comes next,
     * false means a video.
     */
    private Boolean isCleaner = true;
    private CountDownTimer mTimer;

    private SharedPreferencesFile sharedPreferencesFile;


    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK and crash handler are set up first because later steps use them, including
        // trackEvents, which may show an ad.
        SDKManager.init(MainActivity.this);
        CrashReportHandler.attach(MainActivity.this);

        local = Locale.getDefault().getLanguage();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Bundle extras = getIntent().getExtras();

        setContentView(R.layout.main);

        final Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.app_name));

        String url = "http://games.adnetwork.example/sitebuilder/affiliate.json";


        AQuery aq = new AQuery(MainActivity.this);
        // The request runs asynchronously and the callback only stores the result, which is null
        // on failure, so the info menu may find no data if it is opened early.
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                languageJson = json;
            }
        });

        sharedPreferencesFile = new SharedPreferencesFile(MainActivity.this);

        // Must run after sharedPreferencesFile is created, because it reads and writes the start
        // counter through it.
        trackEvents();

        wv = findViewById(R.id.wv);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        WebSettings webSettings = wv.getSettings();

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);

        isFullScreen = false;
        count = 0;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        webSettings.setLoadsImagesAutomatically(imgOn);

        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // Progress runs from 0 to 100, matching setMax; the bar is hidden at 100 and shown
                // again by onPageStarted for the next page.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        wv.setWebViewClient(new WebViewClient() {
            // Each reported load error opens a new dialog. The dialog is not cancellable, so the
            // user must choose Settings or Retry.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showInternetDialog(MainActivity.this);
            }

            // mailto links go to a mail app if one is installed; otherwise the failure is logged
            // and ignored. Every other URL loads in this same WebView, and returning true means
            // the WebView does not handle the URL a second time.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.w("WebView", "No mail app", e);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at page start so that Retry reloads the page that was being opened when
                // the error arrived.
                lastUrl = url;
                view.getSettings().setLoadsImagesAutomatically(imgOn);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The injected script hides the element with id sidebar if it exists and sets the
                // element with id search to 55px wide.
                view.loadUrl("javascript:(function() { hide('sidebar');var panel = document.getElementById('search');panel.style['width'] = '55px';function hide(id){if (document.getElementById(id)){document.getElementById(id).style['display'] = 'none';}}})()");

                if (imgOn) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        // The start URL comes from the url_name string resource.
        wv.loadUrl(getString(R.string.url_name));

        showAdDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.searchview_in_menu, menu);
        return true;
    }

    /**
     * The drawer is shown only when the visible_ad_drawer boolean resource is true.
     */
    private void showAdDrawer() {
        if (MainActivity.this.getResources().getBoolean(R.bool.visible_ad_drawer)) {
            SDKManager.showDrawer(MainActivity.this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key walks WebView history first; only when there is no history does default
        // handling run, which leads to onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = true;
        switch (item.getItemId()) {
            case R.id.action_info:
                Log.d("OptionMenu", "OptionMenu Info");
                try {
                    JSONObject data;
                    // Chooses the entry keyed by the device language code, for example "ru", and
                    // falls back to "default" when that key is absent or JSON null. A missing
                    // field, or a languageJson that is still null, throws into the catch, so the
                    // info screen simply does not open.
                    if (!languageJson.isNull(Locale.getDefault().getLanguage())) {
                        data = languageJson.getJSONObject(Locale.getDefault().getLanguage());
                    } else {
                        data = languageJson.getJSONObject("default");
                    }

                    Intent intentInfo = new Intent(this, InfoBuildHomeActivity.class);
                    intentInfo.putExtra("info_show", data.getString("show"));
                    intentInfo.putExtra("info_text", data.getString("text"));
                    intentInfo.putExtra("info_text_button", data.getString("textButton"));
                    intentInfo.putExtra("info_url", data.getString("url"));
                    startActivity(intentInfo);
                } catch (Exception e) {
                    Log.w("OptionMenu", "No info data", e);
                }
                break;
            case R.id.action_game:
                Log.d("OptionMenu", "OptionMenu Game");
                Intent intent = new Intent(this, AppWallActivity.class);
                startActivity(intent);
                break;

            case R.id.action_gift:
                Log.d("OptionMenu", "OptionMenu Gift");
                // Shows the preloaded fullscreen ad if one is ready. Otherwise each tap alternates
                // between interstitial and video, starting with the interstitial because isCleaner
                // starts true for each new instance.
                if (isFullScreen) {
                    SDKManager.showFullscreenAd();
                } else if (isCleaner) {
                    showInterstitial();
                    isCleaner = false;
                } else {
                    launchVideo();
                    isCleaner = true;
                }
                break;

            default:
                isSelected = super.onOptionsItemSelected(item);
        }
        return isSelected;
    }


    private void saveSettings(Boolean val) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("IMGMODE", val);
        imgOn = val;
        editor.commit();
    }


    /**
     * Each call builds and shows a new dialog. Retry reloads lastUrl when connected and otherwise
     * opens another dialog, so the loop continues until the connection returns or the user opens
     * Settings. The context argument is used only for the connectivity check.
     */
    public void showInternetDialog(final Context context) {
        final AlertDialog.Builder internetConnectionDialog = new AlertDialog.Builder(MainActivity.this);
        internetConnectionDialog.setTitle(getString(R.string.internet_connection_title));
        internetConnectionDialog.setMessage(getString(R.string.internet_connection_message));
        internetConnectionDialog.setCancelable(false);
        internetConnectionDialog.setPositiveButton(getString(R.string.internet_connection_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        internetConnectionDialog.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                if (ConnectivityHelper.isInternetConnected(context)) {
                    wv.loadUrl(lastUrl);
                } else {
                    showInternetDialog(context);
                }
            }
        });
        final AlertDialog alert = internetConnectionDialog.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            // When leaving with no history, one fullscreen ad is requested before the activity
            // finishes, but only if a connected resume armed exitAds.
            if (exitAds) {
                SDKManager.showFullscreenAd();
                exitAds = false;
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }


    private void trackEvents() {
        // Trace: stored counts 0, 1 and 2 do nothing. At 3 a conversion is sent and, since the
        // flag defaults to false, a video is launched and the flag is set true. At 6 an
        // interstitial is shown; at 9 a video again. The count != 0 test skips the very first
        // start, because 0 % 3 == 0.
        int analyticsCount = this.sharedPreferencesFile.getCountStart();

        Map<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("aff", getString(R.string.aff_id));
        analyticsParams.put("pub", getString(R.string.user_id));
        analyticsParams.put("app", "website");
        analyticsParams.put("market", getString(R.string.market));
        analyticsParams.put("created_date", getString(R.string.created_date));

        // every third start: send a conversion and alternate between interstitial and video
        if (analyticsCount % 3 == 0 && analyticsCount != 0) {
            EventTracker.getInstance(getApplicationContext()).sendEvent(EventTracker.Event.CONVERSION, analyticsParams);

            boolean flag = this.sharedPreferencesFile.getFlagAdvertising();

            if (flag) {
                showInterstitial();
            } else {
                launchVideo();
            }

            // The flipped flag is persisted so the next qualifying start shows the other ad type.
            this.sharedPreferencesFile.setFlagAdvertising(!flag);

        }

        // The increment happens after the check, so the stored value is the number of starts
        // completed so far.
        ++analyticsCount;
        this.sharedPreferencesFile.setCountStart(analyticsCount);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FULLSCREENLOG", "ON STOP");
        EventTracker.getInstance(getApplicationContext()).activityStop(this);
    }

    @Override
    public void internetConnectingNextFragment() {
        // Runs on every connected resume, so the current page reloads each time the activity
        // returns to the foreground and the exit ad is armed again.
        wv.reload();
        exitAds = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ConnectivityHelper.isInternetConnected(MainActivity.this)) {
            showInternetDialog(MainActivity.this);
        } else {
            internetConnectingNextFragment();
        }

        // Runs on every resume, whatever the connectivity.
        initFullScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }


    /**
     * The listener, handler and runnable are built only while the static listener is null, that is
     * once until onDestroy clears it. When the SDK reports an ad ready, one runnable is posted to
     * show it 60 seconds later; load or ready failures clear isFullScreen. A preload is requested
     * on every call while no ad is ready.
     */
    public void initFullScreen() {
        if (m_fullscreenListener == null) {
            isFullScreen = false;
            m_fullscreenListener = new Interstitial.InterstitialListener() {
                @Override
                public void onAdLoaded(Interstitial interstitial) {

                }

                @Override
                public void onAdLoadFailed(Interstitial interstitial) {
                    isFullScreen = false;
                }

                @Override
                public void onAdReady(Interstitial interstitial) {
                    isFullScreen = true;
                    if (!isStarted) {
                        isStarted = true;
                        timerHandler.postDelayed(runnable, 60000);
                    }
                }

                @Override
                public void onAdReadyFailed(Interstitial interstitial) {
                    isFullScreen = false;
                }
            };

            // Created on the calling thread's looper; from onResume that is the UI thread, so the
            // runnable runs there.
            timerHandler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {

                    // If the ad stopped being ready during the wait, nothing is shown. isStarted
                    // is cleared either way so the next onAdReady can schedule again.
                    if (isFullScreen) {
                        SDKManager.showFullscreenAd();
                        isFullScreen = false;
                    }
                    isStarted = false;
                }
            };

            SDKManager.setFullscreenListener(m_fullscreenListener);
        }

        if (!isFullScreen) {
            SDKManager.preloadFullscreenAd();
        }

    }


    @Override
    protected void onDestroy()
    {
        // A null token removes every pending callback on the handler, so a scheduled ad does not
        // fire after this activity is gone. Clearing the listener makes the next initFullScreen
        // build new ones.
        if(timerHandler != null && runnable != null) {
            timerHandler.removeCallbacksAndMessages(runnable);
            timerHandler.removeCallbacksAndMessages(null);
            isStarted = false;
        }
        m_fullscreenListener = null;

        super.onDestroy();
    }
}
