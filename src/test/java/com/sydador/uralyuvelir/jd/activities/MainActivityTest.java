/*
 * Runs MainActivity under Robolectric and judges it only by what it leaves behind: started
 * intents, shadow WebView state, alert dialogs, and log lines under the SDKManager and
 * EventTracker tags. Timers fire only when a test moves the main looper's clock with idleFor, so
 * timing is exact. next(), opens() and await() chain into opening a screen and waiting for AQuery.
 */
package com.sydador.uralyuvelir.jd.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.callback.AjaxCallback;
import com.sydador.uralyuvelir.jd.R;
import com.sydador.uralyuvelir.jd.appwall.AppWallActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** MainActivity's jobs; info and games need the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A page distinct from R.string.url_name, so loading it can be told apart from the start page.
     */
    private static final String PAGE = "http://site.example/rings";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * A field rather than a local, because the lambda in openInfo must assign it.
     */
    private Intent started;

    @Before
    public void start() {
        MainActivity.isStarted = false; // static, left set by an earlier test's activity
        // setup() runs create, start, postCreate, resume and visible, so each test begins with the
        // activity showing and online.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startLoadsSiteAndStopReports() {
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.url_name), shadowOf(webView()).getLastLoadedUrl());
        assertEquals(1, shadowOf(webView()).getReloadInvocations()); // resumed online
        assertTrue(logs("SDKManager").contains("showDrawer activities.MainActivity"));
        controller.pause().stop();
        assertTrue(logs("EventTracker").contains("activityStop activities.MainActivity"));
    }

    @Test
    public void webNavigation() {
        WebView wv = webView();
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // A mailto link is not loaded in the page but handed to another app as an ACTION_SENDTO
        // intent.
        client.shouldOverrideUrlLoading(wv, "mailto:shop@site.example");
        assertEquals(Intent.ACTION_SENDTO, next().getAction());
        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // handles the intent. The repeat mailto call therefore shows the activity catches it,
        // since an escaping exception would fail the test.
        shadowOf(activity.getApplication()).checkActivities(true); // no mail app
        client.shouldOverrideUrlLoading(wv, "mailto:shop@site.example");
        client.shouldOverrideUrlLoading(wv, PAGE);
        assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());

        client.onPageStarted(wv, PAGE, null);
        client.onPageFinished(wv, PAGE);
        // Once a page finishes, the activity runs script in it by loading a javascript: URL, which
        // becomes the last loaded URL.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));

        client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backGoesBackThenClosesWithAd() {
        // Two history entries. The first back press steps from PAGE to the start page. The second,
        // with no history left, shows the full-screen ad and finishes.
        shadowOf(webView()).pushEntryToHistory(activity.getString(R.string.url_name));
        shadowOf(webView()).pushEntryToHistory(PAGE);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(logs("SDKManager").contains("showFullscreenAd"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineResumeShowsDialogAndRetryReloadsLastUrl() {
        // onPageStarted records PAGE as the URL that a later retry reloads.
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), PAGE, null);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline. Pausing and resuming makes the activity check again
        // and show its dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        clickRetry(); // still offline
        // Retrying while still offline raises a fresh dialog, so the latest dialog is a different
        // object.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(cm).setActiveNetworkInfo(online);
        clickRetry();
        // Back online, the retry reloads the URL seen by onPageStarted, not the start page.
        assertEquals(PAGE, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void everyThirdStartSendsConversionAndAlternatesAds() {
        StringBuilder opened = new StringBuilder();
        // Start 1 came from start(), and the loop makes starts 2 to 7. Each is a new activity, so
        // the start count must survive between instances.
        for (int start = 2; start <= 7; start++) {
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            Intent ad = next();
            opened.append(ad == null ? " -" : " " + ad.getComponent().getShortClassName());
        }
        // Only starts 3 and 6 open a screen: the player first, then the cleaner. The other four
        // open nothing, written as -.
        assertEquals(" - - .activities.FullScreenPlayerActivity - - .activities.FullScreenCleanerActivity", opened.toString());
        // One CONVERSION event per third start, so starts 3 and 6 give two.
        assertEquals(2, logs("EventTracker").stream().filter(m -> m.startsWith("sendEvent CONVERSION")).count());
    }

    @Test
    public void readyFullScreenAdShowsAfterSixtySeconds() {
        // The ad is ready once setup ends. After 59 seconds it is still unshown, and one more
        // second reaches the 60-second mark that shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(logs("SDKManager").contains("showFullscreenAd"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(logs("SDKManager").contains("showFullscreenAd"));
    }

    @Test
    public void giftShowsReadyAdElseCleanerAndPlayerInTurn() {
        // A ready ad comes first: this gift tap shows it and starts no screen.
        shadowOf(activity).clickMenuItem(R.id.action_gift);
        assertTrue(logs("SDKManager").contains("showFullscreenAd"));
        assertNull(next());

        // From here each gift tap starts a screen in turn: cleaner, then player, then cleaner
        // again.
        Activity cleaner = giftOpens(FullScreenCleanerActivity.class);
        cleaner.findViewById(R.id.install).performClick();
        // Install saves the offered package before opening its store page.
        assertEquals("com.example.cleaner", SharedPreferencesFile.getPackageNameInstallOffer());
        assertEquals("market://details?id=com.example.cleaner", next().getDataString());
        cleaner.findViewById(R.id.close).performClick();
        assertTrue(cleaner.isFinishing());

        Activity player = giftOpens(FullScreenPlayerActivity.class);
        VideoView video = (VideoView) content(player);
        assertEquals(player.getString(R.string.video_url), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // The completion listener ignores its MediaPlayer argument, so null is enough to end
        // playback.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        giftOpens(FullScreenCleanerActivity.class);
    }

    @Test
    public void infoBeforeAffiliateJsonOpensNothing() {
        // Limiting AQuery to one network thread and parking a task on it queues the activity's
        // JSON fetch, so the info tap lands before that JSON exists.
        Semaphore fetch = new Semaphore(0);
        AjaxCallback.setNetworkLimit(1);
        AjaxCallback.execute(fetch::acquireUninterruptibly); // holds AQuery's one network thread
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        fetch.release();
        // After releasing the parked task, the limit goes back to four so fetches are not held to
        // one thread afterwards.
        AjaxCallback.setNetworkLimit(4);
        assertNull(next());
    }

    @Test
    public void infoOpensDefaultEntryWhoseButtonOpensUrl() throws InterruptedException {
        Activity info = openInfo();
        // The texts come from the server's default entry, whose info_show is "true", so the button
        // is visible.
        assertEquals("About this app", ((TextView) info.findViewById(R.id.info_text)).getText().toString());
        Button button = info.findViewById(R.id.info_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Open site", button.getText().toString());
        button.performClick();
        assertEquals("http://site.example/info", next().getDataString());
    }

    @Test
    @Config(qualifiers = "ru")
    public void infoOpensEntryOfDeviceLanguage() throws InterruptedException {
        Activity info = openInfo();
        assertEquals("О приложении", ((TextView) info.findViewById(R.id.info_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.info_button).getVisibility());
    }

    @Test
    public void gamesWallListsGamesAndTapOffersInstall() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_game);
        ListView list = (ListView) content(opens(AppWallActivity.class, next()));
        // The adapter is set only in AQuery's callback, so this polls until it exists.
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getCount());
        assertEquals("Puzzle Quest", list.getItemAtPosition(0));

        // Tapping row 1 opens the store for games[1]'s package, because rows keep the order of the
        // JSON array.
        list.performItemClick(null, 1, 1);
        assertEquals("com.example.racer", SharedPreferencesFile.getPackageNameInstallOffer());
        assertEquals("market://details?id=com.example.racer", next().getDataString());
    }

    private Activity openInfo() throws InterruptedException {
        // Taps info again on each poll, because a tap before the JSON arrives starts nothing.
        await(() -> {
            shadowOf(activity).clickMenuItem(R.id.action_info);
            return (started = next()) != null;
        });
        return opens(InfoBuildHomeActivity.class, started);
    }

    /** The gift item once the timer has shown the ready ad. */
    private Activity giftOpens(Class<? extends Activity> screen) {
        // Sixty seconds let the timer show the ready ad, so the gift tap falls through to a
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        shadowOf(activity).clickMenuItem(R.id.action_gift);
        return opens(screen, next());
    }

    private static Activity opens(Class<? extends Activity> screen, Intent intent) {
        // Fails if the intent targets another screen; a null intent throws here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void clickRetry() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for AQuery, which answers on another thread, then on the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 polls of 100 ms, about 10 seconds. Each pass idles the main looper, because
        // AQuery posts its answer there.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer from the stand-in server", done.getAsBoolean());
    }

    private WebView webView() {
        return activity.findViewById(R.id.wv);
    }

    private Intent next() {
        // Removes the intent from Robolectric's queue, so each call sees the next one, or null
        // when no screen was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View content(Activity screen) {
        // android.R.id.content holds the view given to setContentView, such as the ListView or
        // VideoView.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
