/*
 * Hosts one full-screen WebView that opens the site's app start page, with a banner ad and an
 * interstitial ad around it. onCreate launches the splash screen, asks for fine location on
 * Android 6.0 and later, loads both ads and sets up the WebView. Its chrome client drives the
 * progress bar and grants web geolocation only to the start page's own origin, checked by
 * isAppOrigin. onBackPressed steps back through WebView history on inner pages, showing the
 * interstitial at most once. On the start page it needs two presses within BACKEY_TIMEOUT, and a
 * Handler message clears the first press when that time runs out.
 */
package com.sydador.edufindkoreaweb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    private static final String MAIN_URL =  "https://www.learnsite.example/app/m/";

    WebView mWebViewbody;

    /**
     * Static reference to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static Context mContext;

    // Permission Check
    String[] permission_list = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    // Ads
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    // Handle of Back Key
    private boolean mIsBackKeyPressed = false;
    /**
     * Window in milliseconds for the second back press; it is also the delay of the reset message.
     */
    private static final int BACKEY_TIMEOUT = 2000;
    private long mCurrentTimeInMillis = 0;

    /**
     * Once this is nonzero, later back presses skip the interstitial, even if the ad was not
     * loaded when it was tried.
     */
    private int isadviewed= 0;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext= this;

        // The splash is started before this activity's layout is set, so it shows over the main
        // screen while the page loads.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        setContentView(R.layout.activity_main);

        checkPermission();

        // Ad 1
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        // Ad 2
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // webView
        mWebViewbody = findViewById(R.id.webViewbody);
        mWebViewbody.getSettings().setJavaScriptEnabled(true);
        mWebViewbody.setVerticalScrollbarOverlay(true);
        mWebViewbody.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // No-cache mode together with clearCache makes each start fetch the page content from the
        // server.
        mWebViewbody.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebViewbody.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        mWebViewbody.clearCache(true);
        mWebViewbody.setHorizontalScrollBarEnabled(false);

        // 지오로케이션을 허용한다.
        mWebViewbody.getSettings().setGeolocationEnabled(true);

        mWebViewbody.setWebChromeClient(new WebChromeClient(){
            // Looked up once when the client is created, which is after setContentView, so the bar
            // is found.
            ProgressBar pb = findViewById(R.id.progressbarbody);

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setVisibility(view.VISIBLE);
                pb.setProgress(newProgress);
                // Progress of 100 means the load finished; the bar stays hidden until the next
                // load reports progress.
                if(newProgress>=100){
                    pb.setVisibility(view.GONE);
                }
            }
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants only when the origin matches MAIN_URL in scheme, host and port; the false
                // means the grant is not retained, so later requests prompt again.
                callback.invoke(origin, isAppOrigin(origin), false);
            }
        });
        mWebViewbody.setWebViewClient(new MainActivityClient());
        mWebViewbody.getSettings().setDefaultTextEncodingName("UTF-8");
        // This exact URL is one of the start-page forms that onBackPressed treats as the exit
        // page.
        mWebViewbody.loadUrl(MAIN_URL+"index.php?isapp=1");

    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points to this instance, so a newer instance's reference is
        // kept.
        if (mContext == this) mContext = null;
        super.onDestroy();
    }

    private static boolean isAppOrigin(String origin) {
        if (origin == null) return false;
        Uri requested = Uri.parse(origin);
        Uri base = Uri.parse(MAIN_URL);
        return base.getScheme().equalsIgnoreCase(requested.getScheme())
                && base.getHost().equalsIgnoreCase(requested.getHost())
                && base.getPort() == requested.getPort();
    }

    public void checkPermission(){
        //현재 안드로이드 버전이 6.0미만이면 메서드를 종료한다.
        if(Build.VERSION.SDK_INT < 23) return;
        for(String permission : permission_list){
            //권한 허용 여부를 확인한다.
            int chk = checkCallingOrSelfPermission(permission);

            if(chk == PackageManager.PERMISSION_DENIED){
                //권한 허용을여부를 확인하는 창을 띄운다
                requestPermissions(permission_list,0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only these three forms of the start page, or none while it first loads, arm the
        // double-press exit; any other page navigates back instead.
        if (mWebViewbody.getOriginalUrl() == null
                || mWebViewbody.getOriginalUrl().equalsIgnoreCase(MAIN_URL)
                || mWebViewbody.getOriginalUrl().equalsIgnoreCase(MAIN_URL+"index.php")
                || mWebViewbody.getOriginalUrl().equalsIgnoreCase(MAIN_URL+"index.php?isapp=1")) {
            if(mIsBackKeyPressed == false) {
                mIsBackKeyPressed = true;
                mCurrentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                Toast.makeText(this, "버튼을 한번 더 누르면 앱을 종료합니다.", Toast.LENGTH_SHORT).show();
                startTimer();
            } else {
                mIsBackKeyPressed = false;
                long now = Calendar.getInstance().getTimeInMillis();
                // Example: a first press at 10000 ms arms the flag and a second at 11500 is within
                // 12000, so the activity finishes; the timer message at 12000 clears the flag, so
                // a press at 12500 arms it again instead.
                if(now <= (mCurrentTimeInMillis + BACKEY_TIMEOUT)) {
                    finish();
                }
            }
        } else {
            // Without WebView history, a back press on an inner page does nothing.
            if (mWebViewbody.canGoBack()) {
                // The ad is tried only on the first back press from an inner page, and the page
                // goes back either way.
                if( isadviewed == 0)
                {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                    isadviewed++;
                }
                mWebViewbody.goBack();
            }
        }
    }

    // ext. / back key handle
    private Handler mTimerHander = new Handler() {
        // MSG_TIMER_EXPIRED is the only message handled; it disarms the double press, so the next
        // press starts over.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER_EXPIRED:
                    mIsBackKeyPressed = false;
                    break;
            }
        }
    };

    private void startTimer() {
        mTimerHander.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, BACKEY_TIMEOUT);
    }

    private static final int MSG_TIMER_EXPIRED = 0x1;
}
