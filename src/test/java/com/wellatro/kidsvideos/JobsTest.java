/*
 * Robolectric tests for Home_screen and Youtube_Video. Tests that reach the network start the
 * VideoHost stub first, poll with idleUntil until the Volley callback has run on the main looper,
 * then stop the server. The other tests use a token seeded into the same "device_info" preferences
 * the activities read. The helpers read the last URL a shadow WebView loaded, fetch the JavaScript
 * interface Home_screen registers as "host", and check the intent of the next activity started.
 */
package com.wellatro.kidsvideos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpsServer;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import stubs.VideoHost;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    static final String PAGE = "https://apps.videohost.example/video/kids/index_2.0.php?lang=en&token=";
    SharedPreferences deviceInfo = RuntimeEnvironment.getApplication().getSharedPreferences("device_info", 0);

    /** Volley answers on the main looper. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of 50 ms, about five seconds, and returns without failing on
        // timeout, so the caller's assertion is what catches it. Sleeping gives the network thread
        // time, and idling runs the callbacks it posted.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String lastUrl(Activity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    ActivityController<Home_screen> launchWithStoredToken() {
        deviceInfo.edit().putString("device_token", "stored").commit();
        // Only create() runs, so the tests that use this rely on onCreate loading the page when a
        // token is already stored.
        return Robolectric.buildActivity(Home_screen.class).create();
    }

    static Home_screen.webViewInterface host(Home_screen home) {
        return (Home_screen.webViewInterface) shadowOf(home.htmlWebView).getJavascriptInterface("host");
    }

    static void assertOpened(Activity activity, String id) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Youtube_Video.class, shadowOf(started).getIntentClass());
        assertEquals(id, started.getStringExtra("video_id"));
    }

    @Test
    public void firstLaunchStoresTheNewTokenAndLoadsThePage() throws Exception {
        HttpsServer videoHost = VideoHost.start();
        Home_screen home = Robolectric.buildActivity(Home_screen.class).setup().get();
        idleUntil(() -> home.htmlWebView != null);
        videoHost.stop(0);
        System.out.println("Home_screen loaded " + lastUrl(home, R.id.webview));
        // The stub answers new_device with a random UUID, so the expected URL is built from
        // whatever token was stored.
        assertEquals(PAGE + deviceInfo.getString("device_token", null), lastUrl(home, R.id.webview));
    }

    @Test
    public void laterLaunchLoadsThePageAtOnce() {
        Home_screen home = launchWithStoredToken().get();
        assertEquals(PAGE + "stored", lastUrl(home, R.id.webview));
        assertTrue(home.htmlWebView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void failedDeviceApiStoresNothingAndLoadsNothing() throws Exception {
        ActivityController<Home_screen> controller = Robolectric.buildActivity(Home_screen.class).setup();
        // With no server running, the full five-second wait lets the failed request reach its
        // error listener before the checks.
        idleUntil(() -> false);
        controller.pause().resume();
        assertNull(deviceInfo.getString("device_token", null));
        assertNull(lastUrl(controller.get(), R.id.webview));
    }

    @Test
    public void webviewloadedHidesThePreloader() {
        Home_screen home = launchWithStoredToken().visible().get();
        // Calling webviewloaded off the main thread mimics the page's script, and idling
        // afterwards runs whatever it posted to the main looper.
        CompletableFuture.runAsync(host(home)::webviewloaded).join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.preloader.getVisibility());
    }

    @Test
    public void loadVideoOpensYoutubeVideo() {
        Home_screen home = launchWithStoredToken().get();
        host(home).loadVideo("k9Lp2sQwZ1A");
        assertOpened(home, "k9Lp2sQwZ1A");
    }

    @Test
    public void pauseAndResumeReachThePage() {
        ActivityController<Home_screen> controller = launchWithStoredToken().start().resume().pause();
        assertEquals("javascript:pauses_current_page()", lastUrl(controller.get(), R.id.webview));
        controller.resume();
        assertEquals("javascript:resume_current_page()", lastUrl(controller.get(), R.id.webview));
    }

    static Youtube_Video openVideo() {
        Intent intent = new Intent().putExtra("video_id", "vT6xeP1TR3o");
        return Robolectric.buildActivity(Youtube_Video.class, intent).setup().get();
    }

    @Test
    public void youtubeVideoPlaysTheVideo() {
        // No server is running here, so only the player URL is checked, not the suggested list.
        assertEquals("https://www.youtube.com/embed/vT6xeP1TR3o", lastUrl(openVideo(), R.id.player));
    }

    @Test
    public void suggestedVideosAreListedAndOpenWhenTapped() throws Exception {
        HttpsServer videoHost = VideoHost.start();
        Youtube_Video video = openVideo();
        RecyclerView list = video.findViewById(R.id.suggested_videos);
        idleUntil(() -> list.getAdapter() != null);
        videoHost.stop(0);
        // Laying out makes the RecyclerView create its row views, which getChildCount then counts.
        list.layout(0, 0, list.getWidth(), list.getHeight());
        // The stub returns its four videos minus the requested vT6xeP1TR3o, leaving three. Row 1
        // is Yb3cN8mHd0E, after k9Lp2sQwZ1A.
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        assertOpened(video, "Yb3cN8mHd0E");
    }
}
