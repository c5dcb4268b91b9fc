/*
 * Robolectric tests of the purchase screen against a local BackendServer. The main screen's page
 * bridge opens InappActivity, and a paySelect link makes the backend hand out an order id (moid).
 * The store client's purchase callbacks, reached through reflection on the private iapManager,
 * then report the payment so the backend records its transaction id. The static Api.isGoogle flag
 * picks the Google or OneStore client. Other tests check that activity results reach that client
 * and that room links, bridge calls and the back key close the screen.
 */
package com.welnotra.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.onestore.iap.api.PurchaseData;
import com.welnotra.app.AppHost;
import com.welnotra.app.activity.InappActivity;
import com.welnotra.app.activity.WebViewActivity;
import com.welnotra.backend.BackendServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InappManagerTest {
    private BackendServer backend;
    private WebViewActivity main;

    @Before
    public void startMainScreen() throws Exception {
        // Port 0 lets the backend take a free port; its URI is stored as serverURI before the main
        // screen is set up, because page URLs are built from it.
        backend = new BackendServer(0, BackendServer.CURRENT_VERSION);
        BaseUtil.setPreference(RuntimeEnvironment.getApplication(), "serverURI", backend.getURI());
        main = Robolectric.setupActivity(WebViewActivity.class);
    }

    @After
    public void stop() {
        // Api.isGoogle is static and outlives a test, so a test that switches to OneStore would
        // otherwise leave the next test on that store.
        Api.isGoogle = true;
        backend.stop();
    }

    /**
     * Opens the purchase screen through the main screen's bridge, as its page does.
     */
    private ActivityController<InappActivity> openInapp() throws Exception {
        AppHost.callPage(AppHost.webView(main), "presentWebView", "/wallet/charge");
        // The bridge call only asks the main screen to start an activity; Robolectric records that
        // intent, and the purchase screen built from it loads the path under the backend URI.
        ActivityController<InappActivity> inapp = Robolectric.buildActivity(InappActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals(backend.getURI() + "/wallet/charge", AppHost.loadedUrl(AppHost.webView(inapp.get())));
        return inapp;
    }

    /**
     * Follows a link of the purchase page and waits for the order id the backend hands out.
     */
    private String paySelect(InappActivity inapp, String amounts) {
        // A true result means the WebView client handles the link itself; the backend creates the
        // order asynchronously, so the helper waits until a moid is recorded.
        assertTrue(shadowOf(AppHost.webView(inapp)).getWebViewClient().shouldOverrideUrlLoading(AppHost.webView(inapp), backend.getURI() + "/wallet/paySelect/" + amounts));
        AppHost.waitFor("the order id", () -> !backend.getMoids().isEmpty());
        return backend.getMoids().get(0);
    }

    /**
     * The manager field is private; reading it through reflection lets the tests invoke its
     * callbacks the way a store client would.
     */
    private static InappManager manager(InappActivity inapp) throws Exception {
        Field field = InappActivity.class.getDeclaredField("iapManager");
        field.setAccessible(true);
        return (InappManager) field.get(inapp);
    }

    private static boolean logged(String tag, String text) {
        // Matches by substring against every line logged under the tag during the test, so a line
        // from an earlier step also counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Builds the purchase JSON a store returns: for orderId GPA.1001 it gives purchaseId
     * P-GPA.1001 and purchaseToken token-GPA.1001, with the payload carried as developerPayload.
     */
    private static String purchase(String productId, String payload, String orderId) throws Exception {
        return new JSONObject().put("orderId", orderId).put("packageName", "com.welnotra.app").put("productId", productId)
                .put("purchaseId", "P-" + orderId).put("purchaseToken", "token-" + orderId).put("developerPayload", payload).toString();
    }

    @Test
    public void googlePurchaseFromPresentWebViewIsReportedAndPaid() throws Exception {
        InappActivity inapp = openInapp().get();
        // The 1100/10/0 link leads to a purchase of 10vcoin for this moid, as the awaited log line
        // shows; the AOS prefix marks a Google-store order, and nothing is paid before the
        // purchase callback.
        String moid = paySelect(inapp, "1100/10/0");
        assertTrue(moid.startsWith("AOS"));
        AppHost.waitFor("the purchase", () -> logged(InappManager.LOG_CATEGORY, "purchaseProduct(10vcoin," + moid));
        assertNull(backend.getPaidTid(moid));

        // The developer payload inapp:<moid> ties the purchase to the order, so reporting it makes
        // the backend store GPA.1001 as that order's transaction id.
        manager(inapp).onProductPurchased("10vcoin", new TransactionDetails(new PurchaseInfo(purchase("10vcoin", "inapp:" + moid, "GPA.1001"), "")));
        AppHost.waitFor("the payment", () -> "GPA.1001".equals(backend.getPaidTid(moid)));
    }

    @Test
    public void oneStorePurchaseIsCheckedThenConsumedAndPaid() throws Exception {
        Api.isGoogle = false;
        ActivityController<InappActivity> controller = openInapp();
        InappActivity inapp = controller.get();
        String moid = paySelect(inapp, "110000/1100/100");
        assertTrue(moid.startsWith("ONESTORE"));
        AppHost.waitFor("the purchase", () -> logged(InappManager.LOG_CATEGORY, "productId:onestore.inapp.1100 moid: " + moid));
        String payload = new JSONObject().put("productId", "onestore.inapp.1100").put("moid", moid).toString();
        InappManager manager = manager(inapp);

        // A payload whose moid differs from the pending order is refused and raises an alert; that
        // alert is dismissed so the next one can be read.
        manager.mPurchaseFlowListener.onSuccess(new PurchaseData(purchase("onestore.inapp.1100", "{\"moid\":\"other\"}", "OS.1"), "c2ln"));
        assertTrue(logged(InappManager.LOG_CATEGORY, "payload is not valid"));
        assertEquals("결제 검증정보가 유효하지 않습니다.", AppHost.message(AppHost.alert()));
        AppHost.press(AppHost.alert());

        // With the matching payload, purchase verification logs false for this made-up data, so an
        // alert shows again and the order stays unpaid.
        manager.mPurchaseFlowListener.onSuccess(new PurchaseData(purchase("onestore.inapp.1100", payload, "OS.1"), "c2ln"));
        assertTrue(logged(InappManager.LOG_CATEGORY, "verifyPurchase false"));
        assertEquals("결제 검증정보가 유효하지 않습니다.", AppHost.message(AppHost.alert()));
        assertNull(backend.getPaidTid(moid));

        // The consume success callback is the path that reports the payment: OS.1 becomes the
        // order's transaction id.
        manager.mConsumeListener.onSuccess(new PurchaseData(purchase("onestore.inapp.1100", payload, "OS.1"), "c2ln"));
        AppHost.waitFor("the payment", () -> "OS.1".equals(backend.getPaidTid(moid)));

        // Destroying the purchase screen disconnects the store client's service, which the log
        // line confirms.
        controller.destroy();
        assertTrue(logged(InappManager.LOG_CATEGORY, "Service disconnected"));
    }

    @Test
    public void activityResultGoesToStoresClient() throws Exception {
        InappActivity google = openInapp().get();
        // The result goes to the client that Api.isGoogle selects: the Google client logs
        // RESPONSE_CODE 1 as a billing error, and the OneStore client's handlePurchaseData logs
        // false for an empty OK result.
        invokeOnActivityResult(google, 32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertTrue(logged(InappManager.LOG_CATEGORY, "billingProcessor.onBillingError(1)"));

        Api.isGoogle = false;
        InappActivity oneStore = openInapp().get();
        invokeOnActivityResult(oneStore, 2001, Activity.RESULT_OK, new Intent());
        assertTrue(logged(InappActivity.class.getSimpleName(), "handlePurchaseData false"));
    }

    private static void invokeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
        // onActivityResult is not public, so it is looked up on InappActivity and invoked through
        // reflection.
        Method method = InappActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        method.setAccessible(true);
        method.invoke(activity, requestCode, resultCode, data);
    }

    @Test
    public void roomLinksAndBridgeCloseAndGoToMainScreen() throws Exception {
        InappActivity inapp = openInapp().get();
        String room = backend.getURI() + "/room/12";
        // The purchase screen takes a room link itself: it loads the room in the main screen and
        // finishes with RESULT_CANCELED. The dismissVodAndGo bridge call loads a path in the main
        // screen and also finishes the purchase screen.
        assertTrue(shadowOf(AppHost.webView(inapp)).getWebViewClient().shouldOverrideUrlLoading(AppHost.webView(inapp), room));
        assertEquals(room, AppHost.loadedUrl(AppHost.webView(main)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(inapp).getResultCode());
        assertTrue(inapp.isFinishing());

        // Each case opens a new purchase screen, because the previous one is finishing.
        InappActivity second = openInapp().get();
        AppHost.callPage(AppHost.webView(second), "dismissVodAndGo", "/room/13");
        assertEquals(backend.getURI() + "/room/13", AppHost.loadedUrl(AppHost.webView(main)));
        assertTrue(second.isFinishing());

        InappActivity third = openInapp().get();
        AppHost.callPage(AppHost.webView(third), "dismissWebView");
        // Unlike the room link, the dismissWebView bridge call and the back key both finish the
        // screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
        assertTrue(third.isFinishing());

        InappActivity fourth = openInapp().get();
        fourth.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(fourth).getResultCode());
        assertTrue(fourth.isFinishing());
    }
}
