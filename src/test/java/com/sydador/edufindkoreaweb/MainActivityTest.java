/*
 * Robolectric tests that drive MainActivity on a simulated main looper and check its WebView
 * set-up, splash, progress bar, location handling, back-button behaviour and ads. setUp builds a
 * fresh activity for each test, and each test reads results through Robolectric shadows of the
 * activity, WebView and toasts. Starting the activity queues two intents, so helpers that pull
 * started activities must take them in order. Timed behaviour is reached by advancing the looper
 * clock rather than by waiting.
 */
package com.sydador.edufindkoreaweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SITE = "https://www.learnsite.example";
    private static final String START = SITE + "/app/m/index.php?isapp=1";

    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() {
        main = Robolectric.setupActivity(MainActivity.class);
        web = main.mWebViewbody;
    }

    // The newest start comes out first: the location request, then the splash.
    private Intent splashIntent() {
        shadowOf(main).getNextStartedActivity();
        return shadowOf(main).getNextStartedActivity();
    }

    private InterstitialAd interstitial() {
        // Reads the private field by name, so renaming it in MainActivity breaks these tests at
        // run time.
        return ReflectionHelpers.getField(main, "mInterstitialAd");
    }

    /**
     * Moves the simulated clock forward and runs every task posted to the main looper that falls
     * due within that span; 2000 ms matches both the splash delay and the back-press window.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsSplashAndLoadsTheSiteWithAds() {
        assertEquals(SplashActivity.class.getName(), splashIntent().getComponent().getClassName());
        assertEquals(START, shadowOf(web).getLastLoadedUrl());
        RoboWebSettings settings = (RoboWebSettings) web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(settings.getGeolocationEnabled());
        assertEquals("Ad", ((TextView) main.findViewById(R.id.adView)).getText().toString());
        // The interstitial must already be loaded at start, since the back-button test relies on
        // that first ad being used up.
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void splashClosesAfterItsDelay() {
        // Reusing the intent MainActivity started makes the splash run exactly as launched.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent()).setup().get();
        assertFalse(splash.isFinishing());
        idle(2000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void progressBarShowsProgressAndHidesAtTheEnd() {
        ProgressBar bar = main.findViewById(R.id.progressbarbody);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    private boolean[] locationPrompt(String origin) {
        // Both flags start true so that a prompt that never answers leaves {true, true} and fails
        // the deny checks; a denial must arrive as an explicit callback with false.
        boolean[] given = {true, true};
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> {
            given[0] = allow;
            given[1] = retain;
        });
        return given;
    }

    @Test
    public void locationIsGrantedOnlyToTheSiteOriginAndNeverRetained() {
        assertArrayEquals(new boolean[] {true, false}, locationPrompt(SITE));
        // Only the exact origin passes: the http scheme on the same host is refused, and a null
        // origin is refused rather than throwing.
        assertArrayEquals(new boolean[2], locationPrompt("http://www.learnsite.example"));
        assertArrayEquals(new boolean[2], locationPrompt(null));
    }

    @Test
    public void locationPermissionIsAskedOnlyWhenNotGranted() {
        // The test environment grants no permissions, so the first started activity is the system
        // permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity granted = Robolectric.setupActivity(MainActivity.class);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksStayInTheWebView() {
        String link = SITE + "/app/m/course.php";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backOnTheStartPageExitsOnASecondPressWithinTheTimer() {
        // A null original URL mimics a page still loading, which the activity must still treat as
        // the start page.
        ReflectionHelpers.setField(shadowOf(web), "originalUrl", null); // still loading
        main.onBackPressed();
        assertEquals("버튼을 한번 더 누르면 앱을 종료합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheStartPageAfterTheTimerRanOutOnlyArmsItAgain() {
        main.onBackPressed();
        idle(2000);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // One toast per arming press: the first press and the one after the timer ran out.
        assertEquals(2, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnAnotherPageGoesBackAndShowsTheInterstitialOnlyOnce() {
        String first = SITE + "/app/m/a.php";
        // Three history entries let two back presses walk from b.php to a.php and then to the
        // start page.
        shadowOf(web).pushEntryToHistory(START);
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(SITE + "/app/m/b.php");

        main.onBackPressed();
        assertEquals(first, web.getOriginalUrl());
        // The interstitial loaded at start is shown on the first back step, so it reads as not
        // loaded afterwards.
        assertFalse(interstitial().isLoaded());

        // Reloading the ad here makes the second check meaningful: it stays loaded because no
        // further show happens.
        interstitial().loadAd(new AdRequest.Builder().build());
        main.onBackPressed();
        assertEquals(START, web.getOriginalUrl());
        assertTrue(interstitial().isLoaded());
        assertFalse(main.isFinishing());
    }
}
