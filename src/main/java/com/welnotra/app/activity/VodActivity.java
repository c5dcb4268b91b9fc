/*
 * Plays one video-on-demand item in an ExoPlayer view above a WebView that shows the item's info
 * page from the stored server address. The item's id, media type, media URL and info path arrive
 * as intent extras. When the media URL is empty or "undefined", the API is asked for it and
 * playback starts in apiCallBack; otherwise playback starts at once. The page drives the native
 * side through a JavaScript bridge named "native": it can switch items, hide or show the player
 * around popups, open other screens, share, or close this screen. The shared showPopup flag
 * decides player visibility, back-button handling and whether rotation follows the sensor.
 */
package com.welnotra.app.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.welnotra.app.BuildConfig;
import com.welnotra.app.R;
import com.welnotra.app.api.Api;
import com.welnotra.app.api.BaseUtil;
import com.welnotra.app.service.Foreground;

import java.io.File;

import org.json.JSONObject;

/**
 * Handles clicks for the share, exit and full-screen buttons. It also overrides the inherited
 * apiCallBack hook, which receives API responses.
 */
public class VodActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VodActivity";
    /**
     * Request code for the chooser opened from the page's file input; onActivityResult matches on
     * it to route the picked files back to the waiting WebView callback.
     */
    public static final int FILECHOOSER_RESULTCODE = 1000;

    public static final String TEST_VIDEO_URL = "https://va.media.tumblr.com/tumblr_o600t8hzf51qcbnq0_480.mp4";
    private ImageView btn_share, btn_exit, btn_full;

    private PlayerView exoPlayerView;
    private SimpleExoPlayer player;
    /**
     * Applied to every source prepared in initializePlayer, and refreshed from the live player by
     * releasePlayer.
     */
    private Boolean playWhenReady = true;
    private int currentWindow = 0;
    private Long playbackPosition = 0L;

    private WebView webView;
    private WebSettings webSettings;
    /**
     * Read from preferences in onCreate. It prefixes every relative path the page sends and is the
     * reference for the origin checks on geolocation and media permissions.
     */
    private String serverURI;
    private long vodId;
    private String mediaType;
    /**
     * Holds the URL passed in by the intent or the bridge, while vodUrl is the URL actually handed
     * to the player: either this value or the one returned by the API.
     */
    private String mediaUrl;
    private String infoUrl;
    private String vodUrl;
    /**
     * Set by popupWillAppear and cleared by popupWillDisappear. While true, the screen is locked
     * to portrait, vodplayer opens a new activity instead of swapping media, and back is passed to
     * the page.
     */
    private Boolean showPopup = false;
    /**
     * Overlay sized to the player's portrait height; while visible it swallows every touch, see
     * the listener set in onCreate.
     */
    View playerNone;

    /**
     * Single-file callback used by the legacy openFileChooser path, while mUploadMessages serves
     * onShowFileChooser. Each is answered once in onActivityResult and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Content URI of the temporary image file made for the chooser; it is returned to the page
     * when the chooser reports OK without an intent.
     */
    private Uri mCapturedImageURI = null;
    private ValueCallback<Uri[]> mUploadMessages;

    /**
     * Records which way the full-screen button last switched the layout; the sensor listener
     * compares it with the device angle before releasing the orientation lock.
     */
    private enum VideoOrientation {
        PORTRATE, LANDSCAPE
    }

    private VideoOrientation localVideoOrientation = VideoOrientation.PORTRATE;

    OrientationEventListener orientationEventListener;

    /**
     * True from a full-screen tap until the device reaches the matching angle or the button is
     * tapped again in portrait.
     */
    private boolean isFullClick;
    /**
     * Launches stacked VodActivity instances; resultLauncherInapp launches InappActivity, and both
     * handle results the same way.
     */
    private ActivityResultLauncher<Intent> resultLauncher;
    private ActivityResultLauncher<Intent> resultLauncherInapp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_main);

        Bundle extras = getIntent().getExtras();
        // vodId falls back to 0 when absent, and a missing string extra comes back null, which
        // TextUtils.isEmpty below treats like "undefined".
        vodId = extras.getLong("vodId", 0);
        mediaType = extras.getString("mediaType");
        mediaUrl = extras.getString("mediaUrl");
        infoUrl = extras.getString("infoUrl");

        // Lets the screen follow the device; popups and the full-screen button temporarily replace
        // this with a portrait lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        btn_full = findViewById(R.id.btn_full);
        btn_full.setOnClickListener(this);
        exoPlayerView = findViewById(R.id.player_view);
        playerNone = findViewById(R.id.display_none);

        // Angles 0–45 and 311–359 count as upright and 225–310 as landscape, while 46–224 and the
        // unknown value -1 match neither branch. For example, at 20° after a tap made in
        // landscape, the flag is cleared and screenOrientation frees rotation a second later.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            public void onOrientationChanged(int orientation) {
                if ((orientation <= 45 && orientation >= 0) || (orientation <= 359 && orientation >= 311)) {
                    if (isFullClick && localVideoOrientation.equals(VideoOrientation.PORTRATE)) {
                        isFullClick = false;
                        screenOrientation();
                    }
                } else if (orientation <= 310 && orientation >= 225) {
                    if (isFullClick && localVideoOrientation.equals(VideoOrientation.LANDSCAPE)) {
                        isFullClick = false;
                        screenOrientation();
                    }
                }
            }
        };
        // Stays enabled for the activity's whole life and is disabled in onDestroy.
        orientationEventListener.enable();

        // Must run after playerNone is looked up, because it resizes that view and the player.
        getRatioHeight();

        if (TextUtils.isEmpty(mediaUrl) || mediaUrl.equals("undefined")) {
            try {
                // Any exception is swallowed, leaving the player unstarted. When a URL arrives
                // this way, apiCallBack's "/ajax/contents/" branch starts playback.
                Api.protocolVodContentUrl(this, vodId, new JSONObject());
            } catch (Exception e) {
            }
        } else {
            vodUrl = mediaUrl;
            initializePlayer();
        }

        // 웹 셋팅
        webView = findViewById(R.id.vod_webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Makes every load of the info page fetch fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);

        // 유저 에이전트 변경(디바이스 ID 전달한다)
        String newUagent = Api.USER_AGENT_CUSTOM + " deviceId_" + BaseUtil.getSSAID(this) + " Model_" + Build.MODEL;
        // Set before the first loadUrl so the initial info request already carries the device id
        // and model.
        webSettings.setUserAgentString(newUagent);

        // Remote inspection of the page is enabled only in debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants location only to an origin whose scheme, host and port match serverURI.
                // The final false means the decision is not remembered, so each request is checked
                // again.
                callback.invoke(origin, origin != null && isServerOrigin(Uri.parse(origin)), false);
            }

            public Bitmap getDefaultVideoPoster() {
                // A 10×10 bitmap replaces the WebView's default poster for video elements that
                // have none.
                return Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true promises the WebView that this callback will be answered;
                // handleUploadMessages does that once the chooser returns.
                mUploadMessages = filePath;
                openImageChooser();

                return true;
            }

            // Older WebViews call the openFileChooser overloads by name; all three converge on the
            // two-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // 임시메모리에 파일 업로드
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // 임시메모리에 파일 업로드

                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                }

                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // 임시메모리에 파일 업로드
                openFileChooser(uploadMsg, acceptType);
            }

            // Prepares a temporary image file and its FileProvider URI, then opens a chooser for
            // any content type with multiple selection allowed. The result comes back through
            // onActivityResult, not the result launchers.
            private void openImageChooser() {
                try {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myApp";
                    File storageDir = new File(path);
                    if (!storageDir.exists()) {
                        storageDir.mkdir();
                    }

                    String imageFileName = "IMG";
                    // The temporary file gets a unique name built from "IMG", a random part and
                    // ".jpg", inside the app's cache directory.
                    File file = File.createTempFile(imageFileName, ".jpg", getCacheDir());
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    // The authority must match a FileProvider declared with the package name plus
                    // ".provider"; otherwise this throws and the catch below logs it.
                    mCapturedImageURI = FileProvider.getUriForFile(VodActivity.this, getPackageName() + ".provider", file);
                    BaseUtil.log(TAG, "mCapturedImageURI = " + mCapturedImageURI);

                    Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

                    // Create file chooser intent
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);

                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    contentSelectionIntent.setType("*/*");

                    Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
                    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
                } catch (Exception e) {
                    BaseUtil.error(TAG, "openImageChooser " + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grants every requested resource, such as camera or microphone, only to the
                // server's origin and denies all others.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isServerOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }
        });

        serverURI = BaseUtil.getPreference(this, "serverURI");
        // 쿠키 셋팅
        String cookies = BaseUtil.getPreference(this, "COOKIE");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Puts the cookie string saved under "COOKIE" on the server URL before the first load, so
        // the info page opens with it.
        cookieManager.setCookie(serverURI, cookies);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // 인포 URL 요청
        webView.loadUrl(serverURI + infoUrl);
        // Consuming every touch makes the visible overlay block input to whatever lies beneath it.
        playerNone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Handles the result of a stacked VodActivity. RESULT_OK, sent by exit or back,
        // reinitialises this page. RESULT_CANCELED is passed upward and this activity finishes, so
        // dismissVodAndGo in the top instance unwinds the whole stack. An activity that finishes
        // without calling setResult also reports RESULT_CANCELED.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            webView.loadUrl("javascript:mhr.reInit()");
                        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });

        // Applies the same OK and cancelled handling to the result of InappActivity.
        resultLauncherInapp = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            webView.loadUrl("javascript:mhr.reInit()");
                        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });

        // 스타팅 activity callback
        webView.addJavascriptInterface(
                new Object() {

                    @JavascriptInterface
                    public void vodplayer(long vodId, String mediaType, String mediaUrl, String infoUrl) {
                        BaseUtil.log(TAG, "vodDetail" + vodId + " : " + mediaType + " : " + mediaUrl + " : " + infoUrl);

                        VodActivity.this.vodId = vodId;
                        VodActivity.this.mediaType = mediaType;
                        VodActivity.this.mediaUrl = mediaUrl;
                        VodActivity.this.infoUrl = infoUrl;

                        if (showPopup) {
                            Intent vodIntent = new Intent(getApplicationContext(), VodActivity.class);
                            vodIntent.putExtra("vodId", VodActivity.this.vodId);
                            vodIntent.putExtra("mediaType", VodActivity.this.mediaType);
                            vodIntent.putExtra("mediaUrl", VodActivity.this.mediaUrl);
                            vodIntent.putExtra("infoUrl", VodActivity.this.infoUrl);
                            resultLauncher.launch(vodIntent);
                        } else {
                            // WebView and player calls must run on the UI thread, hence the hop.
                            runOnUiThread(() -> {
                                webView.loadUrl(serverURI + VodActivity.this.infoUrl);
                                if (TextUtils.isEmpty(VodActivity.this.mediaUrl) || VodActivity.this.mediaUrl.equals("undefined")) {
                                    try {
                                        Api.protocolVodContentUrl(VodActivity.this, VodActivity.this.vodId, new JSONObject());
                                    } catch (Exception e) {
                                    }
                                } else {
                                    vodUrl = VodActivity.this.mediaUrl;
                                    // Reuses the existing player; the new source is prepared with
                                    // its position reset to the start.
                                    initializePlayer();
                                }
                            });
                        }
                    }

                    @JavascriptInterface
                    public void popupWillAppear(boolean isChat) {
                        runOnUiThread(() -> {
                            if (!showPopup) {
                                showPopup = true;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                if (isChat) {
                                    pausePlayer();
                                    playerNone.setVisibility(View.VISIBLE);
                                } else
                                    playerGone();
                            } else {
                                if (playerNone.getVisibility() == View.VISIBLE) {
                                    playerNone.setVisibility(View.INVISIBLE);
                                    playerGone();
                                }
                            }
                        });
                    }

                    @JavascriptInterface
                    public void popupWillDisappear() {
                        runOnUiThread(() -> {
                            showPopup = false;
                            playerNone.setVisibility(View.INVISIBLE);
                            playerVisible();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        });
                    }

                    @JavascriptInterface
                    public void onLogin() {
                        runOnUiThread(() -> {
                            ActivityManager activityManager = ActivityManager.getInstance();
                            activityManager.getWebViewActivity().onLogin();
                            VodActivity.this.finish();
                        });
                    }

                    @JavascriptInterface
                    public void vodshare(String text) {
                        runOnUiThread(() -> {
                            vodShare(text);
                        });
                    }

                    @JavascriptInterface
                    public void dismissVodAndGo(String url) {
                        runOnUiThread(() -> {
                            ActivityManager activityManager = ActivityManager.getInstance();
                            activityManager.getWebViewActivity().closeAllPopup();
                            activityManager.getWebViewActivity().dismissVodAndGo(serverURI + url);
                            VodActivity.this.setResult(RESULT_CANCELED);
                            VodActivity.this.finish();
                        });
                    }

                    @JavascriptInterface
                    public void presentWebView(String toUrl) {
                        runOnUiThread(() -> {
                            Intent intent = new Intent(getApplicationContext(), InappActivity.class);
                            intent.putExtra("url", toUrl);
                            resultLauncherInapp.launch(intent);
                        });
                    }

                    @JavascriptInterface
                    public void bringWebViewToFront() {
                        runOnUiThread(() -> {
                            if (!showPopup) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                playerGone();
                            }
                        });
                    }

                    @JavascriptInterface
                    public void sendWebViewToBack() {
                        runOnUiThread(() -> {
                            if (!showPopup) {
                                playerNone.setVisibility(View.INVISIBLE);
                                playerVisible();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        });
                    }

                    @JavascriptInterface
                    public void mqttPush() {
                        // Runs on the bridge thread. It vibrates for 1000 ms and plays the raw
                        // "push_sound" resource only while the app is active and in the
                        // foreground.
                        if (Foreground.isAppActivate()) {
                            if (!Foreground.isBackground()) {
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(1000);

                                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + getResources().getIdentifier("push_sound", "raw", getPackageName()));
                                Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), uri);
                                rt.play();
                            }
                        }
                    }

                    @JavascriptInterface
                    public void isOpenedSideMenu(String str) {
                        BaseUtil.log(TAG, "isOpenedSideMenu(" + str + ");");
                        runOnUiThread(() -> {
                            if (str.equals("none")) {
                                webView.loadUrl("javascript:historyBack();");
                            } else {
                                webView.loadUrl("javascript:$('.btn-popup-close').click();");
                            }
                        });
                    }
                }, "native");
    }

    /**
     * Requires the same scheme and host, ignoring case, and an identical port. Uri.getPort returns
     * -1 when no port is written, so an origin with an explicit 443 against a server URI without a
     * port compares 443 with -1 and is rejected.
     */
    private boolean isServerOrigin(Uri origin) {
        if (origin == null || TextUtils.isEmpty(serverURI)) {
            return false;
        }
        Uri server = Uri.parse(serverURI);
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(server.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(server.getHost())
                && origin.getPort() == server.getPort();
    }

    /**
     * Created on the main thread by the sensor listener, so the Handler posts there. The
     * one-second delay keeps the button's orientation lock in force briefly after the device
     * reaches the matching angle.
     */
    public void screenOrientation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 1000);
    }

    /**
     * Pauses rather than releases, so showing the player again resumes from the same position.
     */
    public void playerGone() {
        pausePlayer();
        exoPlayerView.setVisibility(View.GONE);
    }

    public void playerVisible() {
        startPlayer();
        exoPlayerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        runOnUiThread(() -> {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setLayout(false);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setLayout(true);
                    break;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            pausePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationEventListener.disable();
        releasePlayer();
    }

    private void pausePlayer() {
        // Null-safe because the player does not exist while the media URL is still being fetched
        // from the API.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void startPlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    /**
     * Creates the player once per activity and reports a play count for the vodId at that moment,
     * with errors ignored. Every call then prepares vodUrl as a new source, resetting the position
     * while keeping player state. Items later loaded through vodplayer reuse this player and do
     * not report again.
     */
    private void initializePlayer() {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
            exoPlayerView.setPlayer(player);

            Drawable drawable = getResources().getDrawable(R.drawable.vod_audio_wave);
            // Shown in place of video when a source has no picture, such as an audio file.
            exoPlayerView.setDefaultArtwork(drawable);

            try {
                Api.protocolPlayCount(this, vodId, new JSONObject());
            } catch (Exception e) {
            }
        }

        MediaSource mediaSource = buildMediaSource(Uri.parse(vodUrl));
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Chooses the source by substrings of the last path segment, checked in order. A segment
     * containing "mp3" or "mp4", such as "clip.mp4", gets a progressive HTTP source, and
     * "index.m3u8" gets HLS. Anything else uses DefaultDataSourceFactory, which also reads local
     * files and content URIs. A segment containing both "mp4" and "m3u8" takes the first branch.
     */
    private MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(this, "vodPlayer");
        if (uri.getLastPathSegment().contains("mp3") || uri.getLastPathSegment().contains("mp4")) {
            DefaultHttpDataSourceFactory extractorsFactory = new DefaultHttpDataSourceFactory(userAgent);
            return new ExtractorMediaSource.Factory(extractorsFactory).createMediaSource(uri);
        } else if (uri.getLastPathSegment().contains("m3u8")) {
            return new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent)).createMediaSource(uri);
        } else {
            return new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, userAgent)).createMediaSource(uri);
        }
    }

    /**
     * Portrait player height in dp: 16:9 of the screen width measured once in onCreate, whatever
     * the orientation at that moment.
     */
    float dpHeight;

    private void getRatioHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float densityDpi = getResources().getDisplayMetrics().density;
        // Example: 1080 px wide at density 3 gives 360 dp × 0.5625 = 202.5 dp, which
        // applyDimension turns into 607.5 px and the cast truncates to 607.
        dpHeight = outMetrics.widthPixels / densityDpi * 0.5625f;

        // The overlay gets the same height as the portrait player so it covers exactly the player
        // area.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerNone.getLayoutParams();
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());
        playerNone.setLayoutParams(layoutParams);

        // Reads the system-wide configuration rather than the activity's own resources.
        if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLayout(true);
        } else {
            setLayout(false);
        }
    }

    /**
     * Landscape fills the parent height, while portrait restores the 16:9 height computed in
     * getRatioHeight.
     */
    private void setLayout(boolean isLandscape) {
        if (isLandscape) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) exoPlayerView.getLayoutParams();
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            exoPlayerView.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) exoPlayerView.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());
            exoPlayerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Saves the playback state, detaches the view, then releases. Nulling the field makes later
     * pause and release calls no-ops and lets initializePlayer build a new player.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            exoPlayerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    @Override
    public void apiCallBack(Bundle bundle) {
        try {
            String protocol = bundle.getString("protocol");
            String outputJsonObject = bundle.getString("outputJsonObject");
            String callbackJsonObject = bundle.getString("callbackJsonObject");
            JSONObject outputJson = new JSONObject();
            JSONObject callbackJson = new JSONObject();

            if (outputJsonObject != null && outputJsonObject.length() > 0)
                outputJson = new JSONObject(outputJsonObject);

            if (callbackJsonObject != null && callbackJsonObject.length() > 0 && !callbackJsonObject.equals(""))
                callbackJson = new JSONObject(callbackJsonObject);

            BaseUtil.log(TAG, protocol + ">>outputJsonObject:" + outputJson.toString());

            String errorPath = bundle.getString("errorPath", "");
            if (!errorPath.isEmpty()) {
                // TODO : 사용자에게 알림필요
                BaseUtil.error(TAG, "API TIMEOUT = " + errorPath);

                if (errorPath.equalsIgnoreCase("/ajax/contents/")) {
                    BaseUtil.showAlertDialog(this, "알림", "네트워크 연결이 끊어지거나 불안정합니다, 재접속 해주세요.", "확인", msg -> {
                        finish();
                        return false;
                    });
                }
            }

            if ("/ajax/contents/".equalsIgnoreCase(protocol)) {
                vodUrl = outputJson.getJSONObject("data").getString("mediaUrl");
                BaseUtil.log(TAG, "vodUrl : " + vodUrl);

                initializePlayer();
            } else if ("/ajax/contents/detail".equalsIgnoreCase(protocol)) {
                BaseUtil.log(TAG, "/ajax/contents/detail : ");
            }
        } catch (Exception e) {
            BaseUtil.log(TAG, e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // Full-screen is a toggle. In portrait, the first tap stretches the player to full height
        // without rotating and records LANDSCAPE; a second tap restores the 16:9 height. In
        // landscape, a tap locks sensor-portrait and shrinks the player, and the sensor listener
        // frees rotation once the device is upright.
        switch (view.getId()) {
            case R.id.btn_share:
                // The share link is a fixed prefix with the numeric vodId appended.
                vodShare("http://share.example/vod" + vodId);
                break;
            case R.id.btn_exit:
                releasePlayer();
                // RESULT_OK makes a launching VodActivity reinitialise its page instead of
                // closing.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_full:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                    localVideoOrientation = VideoOrientation.PORTRATE;
                    setLayout(false);
                    isFullClick = true;
                } else {
                    if (isFullClick) {
                        setLayout(false);
                        isFullClick = false;
                    } else {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) exoPlayerView.getLayoutParams();
                        layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                        exoPlayerView.setLayoutParams(layoutParams);

                        localVideoOrientation = VideoOrientation.LANDSCAPE;
                        isFullClick = true;
                    }
                }
                break;
        }
    }

    public void vodShare(String url) {
        // Sends the text through the system share sheet, letting the user pick the target app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);

        startActivity(Intent.createChooser(intent, "공유하기"));
    }

    /**
     * With a popup open, back is passed to the page, which answers through isOpenedSideMenu.
     * Otherwise the activity releases the player and returns RESULT_OK.
     */
    public void onBackPressed() {
        if (showPopup) {
            webView.loadUrl("javascript:native.isOpenedSideMenu(document.getElementById('messagePopup').style.display" +
                    ");");
        } else {
            releasePlayer();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        BaseUtil.log(TAG, "WebView onActivityResult requestCode = " + requestCode + "  resultCode = " + resultCode);

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadMessages) return;
            if (mUploadMessage != null) {
                handleUploadMessage(resultCode, intent);
            } else if (mUploadMessages != null) {
                handleUploadMessages(resultCode, intent);
            }
        }
    }

    /**
     * Cancel and errors deliver null, which the WebView treats as no selection. With OK, ClipData
     * fills the array, for example three items give three URIs, but a non-null data string
     * replaces it with that single URI. OK without an intent returns the prepared image URI. The
     * callback is always answered and cleared so the next chooser can open.
     */
    private void handleUploadMessages(int resultCode, Intent intent) {
        Uri[] uris = null;
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uris[i] = item.getUri();

                            BaseUtil.log(TAG, "results[" + i + "] = " + uris[i]);
                        }
                    }
                    if (dataString != null) {
                        uris = new Uri[]{Uri.parse(dataString)};

                        BaseUtil.log(TAG, "dataString = " + dataString);
                    }
                } else {
                    uris = new Uri[]{mCapturedImageURI};

                    BaseUtil.log(TAG, "mCapturedImageURI = " + mCapturedImageURI);
                }
            }
        } catch (Exception e) {
            BaseUtil.error(TAG, "handleUploadMessages " + e.toString());
            e.printStackTrace();
        }

        mUploadMessages.onReceiveValue(uris);
        mUploadMessages = null;
    }

    /**
     * Same contract for the single-file callback: OK gives the intent's data, or the prepared
     * image URI when the intent is null. Anything else gives null, and the callback is always
     * cleared afterwards.
     */
    private void handleUploadMessage(int resultCode, Intent data) {
        Uri result = null;
        try {
            if (resultCode == RESULT_OK) {
                // retrieve from the private variable if the intent is null
                result = data == null ? mCapturedImageURI : data.getData();
            }
        } catch (Exception e) {
            BaseUtil.error(TAG, "handleUploadMessage " + e.toString());
            e.printStackTrace();
        }
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }
}
