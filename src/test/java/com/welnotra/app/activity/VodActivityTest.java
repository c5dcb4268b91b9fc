/*
 * Tests VodActivity as the main screen's bridge opens it. The tests cover the media source chosen
 * for each URL, the info page loaded in the VOD WebView, the play count, falling back to the
 * contents request, the network alert, and the share, full-screen and exit buttons. They also
 * cover the VOD page's own bridge calls, releasing the player and sensor listener when the screen
 * is destroyed, and the file chooser result. Before each test, a fresh BackendServer is started
 * and a WebViewActivity is built; after each test the server is stopped.
 */
package com.welnotra.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.welnotra.app.AppHost;
import com.welnotra.app.R;
import com.welnotra.app.api.BaseUtil;
import com.welnotra.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    private static final String MP4 = BackendServer.CONTENTS.get(1L);
    private BackendServer backend;
    private WebViewActivity main;

    @Before
    public void startMainScreen() throws Exception {
        backend = new BackendServer(0, BackendServer.CURRENT_VERSION);
        // serverURI must be stored before setupActivity, because WebViewActivity's onCreate reads
        // it for the cookie and the first load.
        BaseUtil.setPreference(RuntimeEnvironment.getApplication(), "serverURI", backend.getURI());
        main = Robolectric.setupActivity(WebViewActivity.class);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Opens the VOD screen through the main screen's bridge, as its page does.
     */
    private VodActivity openVod(long vodId, String mediaUrl) throws Exception {
        // mediaType is always "vod" here, and infoUrl is relative; the info page assertion expects
        // it prefixed with serverURI.
        AppHost.callPage(AppHost.webView(main), "vodplayer", vodId, "vod", mediaUrl, "/vod/info/" + vodId);
        return AppHost.next(main, VodActivity.class);
    }

    private static SimpleExoPlayer player(VodActivity vod) {
        // The PlayerView returns null once the player has been released, which the exit test
        // checks.
        return ((PlayerView) vod.findViewById(R.id.player_view)).getPlayer();
    }

    @Test
    public void mainScreenBridgeOpensVodThatPlaysGivenMedia() throws Exception {
        VodActivity vod = openVod(1, MP4);
        SimpleExoPlayer player = player(vod);
        assertEquals(Uri.parse(MP4), player.getMediaSource().uri);
        assertTrue(player.getPlayWhenReady());
        assertEquals(SimpleExoPlayer.STATE_READY, player.getPlaybackState());
        assertEquals(backend.getURI() + "/vod/info/1", AppHost.loadedUrl(AppHost.webView(vod)));
        // The play count reaches the server asynchronously, so the test polls with waitFor; an
        // exact count of 1 also catches a duplicate report.
        AppHost.waitFor("the play count", () -> backend.getPlayCount(1) == 1);
    }

    @Test
    public void sourceKindFollowsUrlAndVodPageReloadsInfoAndMedia() throws Exception {
        VodActivity vod = openVod(1, MP4);
        // For CONTENTS entry 1 the source kind and data source factory are both fixed: an
        // extractor source over HTTP.
        assertTrue(player(vod).getMediaSource() instanceof ExtractorMediaSource);
        assertTrue(player(vod).getMediaSource().dataSourceFactory instanceof DefaultHttpDataSourceFactory);

        // Calling vodplayer on the VOD page's own bridge swaps the media and info page inside the
        // same VodActivity, without starting a new one.
        AppHost.callPage(AppHost.webView(vod), "vodplayer", 2L, "vod", BackendServer.CONTENTS.get(2L), "/vod/info/2");
        assertTrue(player(vod).getMediaSource() instanceof HlsMediaSource);
        assertEquals(backend.getURI() + "/vod/info/2", AppHost.loadedUrl(AppHost.webView(vod)));

        AppHost.callPage(AppHost.webView(vod), "vodplayer", 3L, "vod", BackendServer.CONTENTS.get(3L), "/vod/info/3");
        // For CONTENTS entry 3, an extractor source is used again but with
        // DefaultDataSourceFactory, and the URI is kept as given.
        assertTrue(player(vod).getMediaSource() instanceof ExtractorMediaSource);
        assertTrue(player(vod).getMediaSource().dataSourceFactory instanceof DefaultDataSourceFactory);
        assertEquals(Uri.parse(BackendServer.CONTENTS.get(3L)), player(vod).getMediaSource().uri);
    }

    @Test
    public void missingMediaUrlIsAskedOfContents() throws Exception {
        // The literal "undefined" counts as no media URL, so the player appears only after the
        // contents request answers; hence the wait.
        VodActivity vod = openVod(2, "undefined");
        AppHost.waitFor("the contents' media", () -> player(vod) != null);
        assertEquals(Uri.parse(BackendServer.CONTENTS.get(2L)), player(vod).getMediaSource().uri);
    }

    @Test
    public void contentsCallFailureShowsNetworkAlertThatCloses() throws Exception {
        // With the server down, the empty media URL forces a contents request that cannot succeed.
        backend.stop();
        VodActivity vod = openVod(2, "");
        AppHost.waitFor("the network alert", () -> AppHost.alert() != null);
        assertTrue(AppHost.message(AppHost.alert()).startsWith("네트워크 연결이 끊어지거나 불안정합니다"));
        AppHost.press(AppHost.alert());
        assertTrue(vod.isFinishing());
    }

    @Test
    public void shareFullScreenAndExitButtons() throws Exception {
        VodActivity vod = openVod(7, MP4);
        vod.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(vod).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text comes from the server for vod 7, not from the page.
        assertEquals("http://share.example/vod7", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        View playerView = vod.findViewById(R.id.player_view);
        // The original height is saved first, because the second tap must restore exactly this
        // value.
        int height = playerView.getLayoutParams().height;
        vod.findViewById(R.id.btn_full).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, playerView.getLayoutParams().height);
        vod.findViewById(R.id.btn_full).performClick();
        assertEquals(height, playerView.getLayoutParams().height);

        SimpleExoPlayer player = player(vod);
        vod.findViewById(R.id.btn_exit).performClick();
        // Exit must release the player, detach it from the view, set RESULT_OK and finish, in one
        // tap.
        assertTrue(player.isReleased());
        assertNull(player(vod));
        assertEquals(Activity.RESULT_OK, shadowOf(vod).getResultCode());
        assertTrue(vod.isFinishing());
    }

    @Test
    public void vodPageBridgePausesSharesAndLeaves() throws Exception {
        VodActivity vod = openVod(1, MP4);
        WebView page = AppHost.webView(vod);
        // With popupWillAppear(false), the player pauses and is hidden; popupWillDisappear
        // restores both.
        AppHost.callPage(page, "popupWillAppear", false);
        assertFalse(player(vod).getPlayWhenReady());
        assertEquals(View.GONE, vod.findViewById(R.id.player_view).getVisibility());
        AppHost.callPage(page, "popupWillDisappear");
        assertTrue(player(vod).getPlayWhenReady());
        assertEquals(View.VISIBLE, vod.findViewById(R.id.player_view).getVisibility());

        AppHost.callPage(page, "vodshare", "look at this");
        assertEquals("look at this", ((Intent) shadowOf(vod).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        AppHost.callPage(page, "presentWebView", "/wallet/charge");
        Intent inapp = shadowOf(vod).getNextStartedActivity();
        assertEquals(InappActivity.class.getName(), inapp.getComponent().getClassName());
        assertEquals("/wallet/charge", inapp.getStringExtra("url"));

        AppHost.callPage(page, "dismissVodAndGo", "/room/5");
        // The relative path "/room/5" reaches the main screen's WebView prefixed with serverURI,
        // and the VOD screen closes.
        assertEquals(backend.getURI() + "/room/5", AppHost.loadedUrl(AppHost.webView(main)));
        assertTrue(vod.isFinishing());

        // A second VOD screen checks that onLogin sends the main WebView back to serverURI itself.
        VodActivity second = openVod(1, MP4);
        AppHost.callPage(AppHost.webView(second), "onLogin");
        assertEquals(backend.getURI(), AppHost.loadedUrl(AppHost.webView(main)));
        assertTrue(second.isFinishing());
    }

    @Test
    public void leavingThroughPageReleasesPlayerAndOrientationSensor() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // An accelerometer is added so VodActivity has a sensor to register a listener on; the
        // test checks that the listener is gone after destroy.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppHost.callPage(AppHost.webView(main), "vodplayer", 1L, "vod", MP4, "/vod/info/1");
        // A controller is built here, not taken from AppHost.next, so the test can drive pause,
        // stop and destroy itself.
        ActivityController<VodActivity> vod = Robolectric.buildActivity(VodActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SimpleExoPlayer player = player(vod.get());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        AppHost.callPage(AppHost.webView(vod.get()), "dismissVodAndGo", "/room/5");
        assertTrue(vod.get().isFinishing());
        // Finishing alone is not asserted to release anything; the release is checked only after
        // the lifecycle reaches destroy.
        vod.pause().stop().destroy();
        assertTrue(player.isReleased());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickedFileGoesBackToPage() throws Exception {
        VodActivity vod = openVod(1, MP4);
        // The one-slot array lets the lambda store the result even though the local variable it
        // captures must be effectively final.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        shadowOf(AppHost.webView(vod)).getWebChromeClient().onShowFileChooser(AppHost.webView(vod), callback, null);
        Intent chooser = shadowOf(vod).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // The picked URI is delivered as the result of the chooser request and must reach the
        // page's callback wrapped in a one-element array.
        shadowOf(vod).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);
    }
}
