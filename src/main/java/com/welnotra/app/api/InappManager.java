/*
 * Runs in-app purchases of consumable items through one of two store SDKs, chosen by Api.isGoogle:
 * an anjlab BillingProcessor or a onestore PurchaseClient. Init must run first, PurchaseProduct
 * then starts a purchase, and ClearInapp releases the chosen client and drops the context and
 * activity. On the BillingProcessor path, onProductPurchased consumes the item, then reports the
 * order to the server through Api.protocolNewPayment. On the PurchaseClient path, calls chain
 * through listener fields: connect, billing-support check, query of pending purchases, signature
 * check, consume, then Api.protocolPurchased. Purchase payloads are saved to activity preferences
 * to be matched later, and SDK errors become alert dialogs or the store update flow.
 */
package com.welnotra.app.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance serves as both the Play Billing purchase listener and the BillingProcessor
 * handler, so all store callbacks for the Google path arrive on this object.
 */
public class InappManager implements PurchasesUpdatedListener, BillingProcessor.IBillingHandler  {
    /**
     * Set by the constructor and cleared by ClearInapp; dialogs, preferences and purchase flows
     * all use these, so calls that reach them after ClearInapp would throw NullPointerException.
     */
    private Context context;
    private Activity activity;

    private BillingClient billingClient;
    public static final String LOG_CATEGORY = "InappManager";

    /**
     * Request code passed to launchPurchaseFlowAsync; LOGIN_REQUEST_CODE is the one passed to
     * launchLoginFlowAsync.
     */
    private static final int PURCHASE_REQUEST_CODE = 2001;
    /**
     * API version given to every PurchaseClient call in this class.
     */
    private static final int IAP_API_VERSION = 5;
    private static final int LOGIN_REQUEST_CODE = 1001;

    public PurchaseClient getmPurchaseClient() {
        return mPurchaseClient;
    }

    /**
     * Assigned only by initBillingProcessorOnestore, so it stays null on the Google path; the
     * onestore helpers check for null before using it.
     */
    private PurchaseClient mPurchaseClient;


    public InappManager(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
    }

    /**
     * Must be called before PurchaseProduct, because the Google purchase path dereferences
     * billingProcessor without a null check.
     */
    public void Init(){
        if(Api.isGoogle) {
            initBillingProcessor();
        }else{
            initBillingProcessorOnestore();
        }
    }

    /**
     * On the Google path payload becomes the developer payload, whose last ':'-separated part
     * onProductPurchased later reads as the order number. On the onestore path it is wrapped into
     * a JSON payload together with the product id.
     */
    public void PurchaseProduct(String prod_id, String payload){
        if(Api.isGoogle) {
            purchaseProduct(prod_id, payload);
        }else{
            purchaseProductOnestore(prod_id, payload );
        }
    }
    /**
     * The Google branch releases the processor only if Init created one. The other branch calls
     * terminate on the PurchaseClient.
     */
    public void ClearInapp(){
        context = null;
        activity = null;
        if(Api.isGoogle) {
            if (billingProcessor != null) billingProcessor.release();
        }else{
            mPurchaseClient.terminate();
        }
    }

    private void initiatePurchase(String product_id) {
        List<String> skuList = new ArrayList<> ();
        skuList.add(product_id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            // SkuDetails 객체에 대한 정보를 변수에 담는다.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            billingClient.launchBillingFlow(activity, flowParams);
                        } else {
                            Toast.makeText(context,"Purchase Item " + product_id +
                                    " not Found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context,
                                " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public static final String PREF_FILE = "inappV3";

    private  SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_edit = pref.edit();
        return pref_edit;
    }

    private  SharedPreferences getPreferenceObject() {
        SharedPreferences pref =
                context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref;
    }

    /**
     * Reads a per-item flag from the PREF_FILE preferences, returning false for any id that was
     * never saved.
     */
    private  boolean getPurchaseItemValueFromPref( String item_id) {
        SharedPreferences pref =
                context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getBoolean(item_id, false);
    }

    /**
     * commit writes synchronously and returns only after the flag is stored.
     */
    private void savePurchaseItemValueToPref(String item_id, boolean value){
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }

    //google billing
    private BillingProcessor billingProcessor;

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

    }

    @Override
    public void onBillingInitialized() {
    }

    /**
     * Passes this as the handler, so initialization, purchase and error events come back to the
     * overrides below.
     */
    private void initBillingProcessor(){
        billingProcessor =new BillingProcessor(context, null, this);
        billingProcessor.initialize();
    }

    private static ArrayList<String> purchaseItemIDs = new ArrayList<String>() {{
        add("30vcoin");//30
        add("50vcoin");//50
        add("100vcoin");//100
        add("300vcoin");//300
        add("500vcoin");//500
        add("3000vcoin");
    }
};

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Consumes the item right away so the same managed product can be bought again.
        if(billingProcessor.isPurchased(productId))
        {
            billingProcessor.consumePurchase(productId);
        }
        if(details != null)
        {
            String orderId = details.purchaseInfo.purchaseData.orderId;
            String payload = details.purchaseInfo.purchaseData.developerPayload;
            // Takes the text after the last colon, e.g. payload "u:7:ORD55" splits into 3 parts
            // and index 2 gives "ORD55". A payload with no colon is used whole.
            String moid = payload.split(":")[payload.split(":").length-1];
            BaseUtil.log(LOG_CATEGORY,"onProductPurchased("+productId+","+moid);
            // newPayload carries only the order number and product id, while jObjectData holds the
            // full receipt: a code of "0", order number, store order id as tid, package name,
            // product id and purchase token.
            JSONObject newPayload = new JSONObject();
            JSONObject jObjectData = new JSONObject();
            try {
                newPayload.put("order_no", moid);
                newPayload.put("productId", productId);
                jObjectData.put("code",  String.valueOf(0));
                jObjectData.put("order_no", moid);
                jObjectData.put("tid", orderId);
                jObjectData.put("packageName", context.getPackageName());
                jObjectData.put("productId", productId);
                jObjectData.put("purchaseToken", details.purchaseInfo.purchaseData.purchaseToken);
                BaseUtil.log(LOG_CATEGORY,"INAPP jObjectData test " + jObjectData.toString());
                // Hands both objects to the server call; it is reached only if every put above
                // succeeded.
                Api.protocolNewPayment(context, jObjectData, newPayload);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Errors are only logged here, so the user sees no dialog on this path.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        BaseUtil.log(LOG_CATEGORY,"billingProcessor.onBillingError("+errorCode+")");
    }

    /**
     * Logs and tests isPurchased, and consumes an owned item before buying so a still-owned copy
     * does not block the new purchase. moid is sent as the developer payload.
     */
    private void purchaseProduct(String product_id, String moid){
            BaseUtil.log(LOG_CATEGORY,"billingProcessor.isPurchased("+product_id+") = "+billingProcessor.isPurchased(product_id));
            if(billingProcessor.isPurchased(product_id))
            {
                BaseUtil.log(LOG_CATEGORY,"billingProcessor.consumePurchase("+product_id+") = "+billingProcessor.consumePurchase(product_id));
            }
            BaseUtil.log(LOG_CATEGORY,"purchaseProduct("+product_id+","+moid);
            billingProcessor.purchase(activity, product_id,  moid);
    }

    //onestore billing
    PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
        @Override
        public void onConnected() {
            BaseUtil.log(LOG_CATEGORY,"Service connected");

            // Connecting starts the chain billing check → loadPurchases → consume, so purchases
            // left unconsumed from earlier sessions are consumed and reported once the service is
            // reachable.
            checkBillingSupportedAndLoadPurchases();
        }

        @Override
        public void onDisconnected() {
            BaseUtil.log(LOG_CATEGORY,"Service disconnected");
        }

        @Override
        public void onErrorNeedUpdateException() {
            BaseUtil.log(LOG_CATEGORY,"connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");

            // The installed store service is too old to connect, so the user is sent to the update
            // or install flow.
            updateOrInstallOneStoreService();
        }
    };

    /**
     * connect is asynchronous; nothing else is called here, and the rest of startup happens in
     * mServiceConnectionListener.onConnected.
     */
    private void initBillingProcessorOnestore(){
        mPurchaseClient = new PurchaseClient(context, AppSecurity.getPublicKey());
        mPurchaseClient.connect(mServiceConnectionListener);
    }

    private void purchaseProductOnestore(String productId, String developerPayload) {
        BaseUtil.log(LOG_CATEGORY,"purchaseProduct() - productId:" + productId + " moid: " + developerPayload);

        if (mPurchaseClient == null) {
            BaseUtil.log(LOG_CATEGORY,"PurchaseClient is not initialized");
            return;
        }
        // For productId "100vcoin" and moid "A1" this gives a JSON object holding productId
        // "100vcoin" and moid "A1". mConsumeListener later reads these same two keys back.
        JSONObject jsonParam  = new JSONObject();
        try {
            jsonParam.put("productId", productId);
            jsonParam.put("moid", developerPayload);
        }catch(Exception e){
            e.printStackTrace();
            BaseUtil.log(LOG_CATEGORY,"ERROR : " +e.toString());
        }
        // The JSON text replaces the raw moid and is saved before the flow starts, so
        // mPurchaseFlowListener.onSuccess has a stored value to compare against.
        developerPayload = jsonParam.toString();
        savePayloadString(developerPayload);

        // The result is delivered asynchronously to mPurchaseFlowListener.
        mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, activity, PURCHASE_REQUEST_CODE,
                productId, "", IapEnum.ProductType.IN_APP.getType(), developerPayload, "", false, mPurchaseFlowListener);
    }

    /**
     * Only onSuccess goes on to consume the item. Every error path hides progress and ends in
     * either an alert or the update flow.
     */
    PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            BaseUtil.log(LOG_CATEGORY,"launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());

            hideProgress();

            String developerPayload = purchaseData.getDeveloperPayload();
            // The payload returned with the purchase must match the one saved by
            // savePurchaseProductOnestore's call to savePayloadString; a mismatch stops here with
            // an alert and nothing is consumed.
            if (!isValidPayload(developerPayload)) {
                // 사용자가 결제 요청시 전달한 payload와 결제 완료후 서버로 부터 전달받은 payload 값이 동일한지 확인해야 합니다.
                BaseUtil.log(LOG_CATEGORY,"onSuccess() :: payload is not valid.");

                alert("결제 검증정보가 유효하지 않습니다.");
                return;
            }

            String purchaseData1 = purchaseData.getPurchaseData();
            String signature = purchaseData.getSignature();
            // Verifies the purchase data against its signature; only a verified purchase is
            // consumed, and the server report follows from mConsumeListener.onSuccess.
            boolean isVerified = AppSecurity.verifyPurchase(purchaseData1, signature);
            BaseUtil.log(LOG_CATEGORY,"onSuccess() :: verifyPurchase " + isVerified);

            if (isVerified) {
                consumeItem(purchaseData);
            } else {
                alert("결제 검증정보가 유효하지 않습니다.");
            }
        }


        @Override
        public void onError(IapResult result) {
            BaseUtil.log(LOG_CATEGORY,"launchPurchaseFlowAsync onError, " + result.toString());

            hideProgress();

            alert(result.getDescription());
        }

        @Override
        public void onErrorRemoteException() {
            BaseUtil.log(LOG_CATEGORY,"launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");

            hideProgress();

            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            BaseUtil.log(LOG_CATEGORY,"launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");

            hideProgress();

            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            BaseUtil.log(LOG_CATEGORY,"launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");

            hideProgress();

            updateOrInstallOneStoreService();
        }
    };

    private void updateOrInstallOneStoreService() {
        PurchaseClient.launchUpdateOrInstallFlow(activity);
    }

    /**
     * Does nothing without a client. The result goes to mBillingSupportedListener, whose success
     * path loads pending purchases.
     */
    private void checkBillingSupportedAndLoadPurchases() {
        BaseUtil.log(LOG_CATEGORY,"checkBillingSupportedAndLoadPurchases()");

        if (mPurchaseClient == null) {
            BaseUtil.log(LOG_CATEGORY,"PurchaseClient is not initialized");
            return;
        }

        showProgress(activity);
        mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
    }

    /**
     * Only onSuccess continues to loadPurchases; every other outcome ends the startup chain.
     */
    PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener() {
        @Override
        public void onSuccess() {
            BaseUtil.log(LOG_CATEGORY,"isBillingSupportedAsync onSuccess");

            hideProgress();

            loadPurchases();
        }

        @Override
        public void onError(IapResult result) {
            BaseUtil.log(LOG_CATEGORY,"isBillingSupportedAsync onError, " + result.toString());

            hideProgress();

            // Only a login-required result leads to the login prompt; other results from onError
            // are logged with no dialog.
            if (IapResult.RESULT_NEED_LOGIN == result) {
                loadLoginFlow();
            }
        }

        @Override
        public void onErrorRemoteException() {
            BaseUtil.log(LOG_CATEGORY,"isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");

            hideProgress();

            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            BaseUtil.log(LOG_CATEGORY,"isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");

            hideProgress();

            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            BaseUtil.log(LOG_CATEGORY,"isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");

            hideProgress();

            updateOrInstallOneStoreService();
        }
    };

    /**
     * Both queries report to the same mQueryPurchaseListener, which tells the results apart by the
     * productType string it receives.
     */
    private void loadPurchases() {
        BaseUtil.log(LOG_CATEGORY,"loadPurchases()");

        loadPurchase(IapEnum.ProductType.IN_APP);
        loadPurchase(IapEnum.ProductType.AUTO);
    }

    /**
     * Skipped when there is no client; otherwise the query result arrives at
     * mQueryPurchaseListener.
     */
    private void loadPurchase(IapEnum.ProductType productType) {
        BaseUtil.log(LOG_CATEGORY,"loadPurchase() :: productType - " + productType.getType());

        if (mPurchaseClient == null) {
            BaseUtil.log(LOG_CATEGORY,"PurchaseClient is not initialized");
            return;
        }

        showProgress(activity);
        mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType.getType(), mQueryPurchaseListener);
    }

    public void hideProgress() {

    }

    public void showProgress(Context context) {

    }

    PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
        @Override
        public void onSuccess(List<PurchaseData> list, String productType) {
            BaseUtil.log(LOG_CATEGORY,"queryPurchasesAsync onSuccess, " + list.toString());

            hideProgress();

            // Types are compared case-insensitively, and a type matching neither IN_APP nor AUTO
            // is ignored.
            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                onLoadPurchaseInApp(list);
            } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
                onLoadPurchaseAuto(list);
            }
        }

        @Override
        public void onError(IapResult result) {
            BaseUtil.log(LOG_CATEGORY,"queryPurchasesAsync onError, " + result.toString());

            hideProgress();

            alert(result.getDescription());
        }

        @Override
        public void onErrorRemoteException() {
            BaseUtil.log(LOG_CATEGORY,"queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");

            hideProgress();

            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            BaseUtil.log(LOG_CATEGORY,"queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");

            hideProgress();

            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            BaseUtil.log(LOG_CATEGORY,"queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");

            hideProgress();

            updateOrInstallOneStoreService();
        }
    };

    /**
     * Each purchase in the list is still unconsumed. Each one that passes the signature check is
     * consumed, which also reports it to the server; unverified ones are skipped without a
     * message, and an empty list does nothing.
     */
    private void onLoadPurchaseInApp(List<PurchaseData> purchaseDataList) {
        BaseUtil.log(LOG_CATEGORY,"onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());

        // 미소진으로 아직 처리되지 않은 구매 상품 리스트
        for (PurchaseData purchaseData : purchaseDataList) {
            boolean isVerified = AppSecurity.verifyPurchase(purchaseData.getPurchaseData(), purchaseData.getSignature());

            if (isVerified) {
                consumeItem(purchaseData);
            }
        }
    }

    /**
     * Consumption is asynchronous; mConsumeListener gets the result and does the server report.
     */
    private void consumeItem(PurchaseData purchaseData) {
        BaseUtil.log(LOG_CATEGORY,"consumeItem() :: getProductId - " + purchaseData.getProductId() + " getPurchaseId -" + purchaseData.getPurchaseId());

        if (mPurchaseClient == null) {
            BaseUtil.log(LOG_CATEGORY,"PurchaseClient is not initialized");
            return;
        }

        mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListener);
    }

    /**
     * An empty list is treated as having no subscription and passes null. Otherwise
     * saveMonthlyItem is called once for each verified subscription.
     */
    private void onLoadPurchaseAuto(List<PurchaseData> purchaseDataList) {
        BaseUtil.log(LOG_CATEGORY,"onLoadPurchaseAuto() :: purchaseDataList - " + purchaseDataList.toString());

        if (purchaseDataList.isEmpty()) {
            //미구독 상태
            saveMonthlyItem(null);
        }

        for (PurchaseData purchaseData : purchaseDataList) {
            boolean isVerified = AppSecurity.verifyPurchase(purchaseData.getPurchaseData(), purchaseData.getSignature());

            if (isVerified) {
                //구독 상태
                saveMonthlyItem(purchaseData);
            }
        }
    }

    private void saveMonthlyItem(PurchaseData purchaseData) {

    }

    /**
     * Handles each consume started by consumeItem, whether it came from a new purchase or from a
     * purchase found at startup.
     */
    PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            BaseUtil.log(LOG_CATEGORY,"consumeAsync onSuccess, " + purchaseData.toString());

            hideProgress();
            String developerPayload = purchaseData.getDeveloperPayload();
            String tid = purchaseData.getOrderId();
            String signData = purchaseData.getSignature();
            String txId = purchaseData.getPurchaseId();
            String packageName = purchaseData.getPackageName();
            purchaseData.getProductId();
            JSONObject jObjectData  = new JSONObject();
            try{
                // Parses the JSON payload built in purchaseProductOnestore. A payload that is not
                // JSON or lacks productId or moid throws, is caught below, and no server report is
                // made.
                JSONObject objData = new JSONObject(developerPayload) ;
                String productId = objData.getString("productId");
                String moid = objData.getString("moid");
                JSONObject newPayload  = new JSONObject();
                newPayload.put("order_no", moid);
                newPayload.put("productId", productId);

                jObjectData.put("Code", String.valueOf(0));
                jObjectData.put("order_no", moid);
                jObjectData.put("tid", tid);
                jObjectData.put("packageName", packageName);
                jObjectData.put("txId", txId);
                jObjectData.put("appId", "ONESTORE_APP_ID");
                jObjectData.put("signData", signData);
                BaseUtil.log(LOG_CATEGORY,"jObjectData Test " + jObjectData.toString());
                // Reports the order number, store order id and the small payload to the server;
                // this is the last step of a successful onestore purchase.
                Api.protocolPurchased(activity, moid, tid, newPayload);
            }catch(Exception e){
                e.printStackTrace();
                BaseUtil.log(LOG_CATEGORY,"ERROR : " +e.toString());
            }
        }

        @Override
        public void onError(IapResult result) {
            BaseUtil.log(LOG_CATEGORY,"consumeAsync onError, " + result.toString());

            hideProgress();

            alert(result.getDescription());
        }

        @Override
        public void onErrorRemoteException() {
            BaseUtil.log(LOG_CATEGORY,"consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");

            hideProgress();

            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            BaseUtil.log(LOG_CATEGORY,"consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");

            hideProgress();

            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            BaseUtil.log(LOG_CATEGORY,"consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");

            hideProgress();

            updateOrInstallOneStoreService();
        }
    };

    /**
     * Shows the message as plain text.
     */
    public void alert(String message) {
        alert(message, false);
    }

    /**
     * Work is posted to the activity's UI thread, so it may be called from any SDK callback. When
     * isHtml is true the message is rendered through Html.fromHtml. The single confirm button
     * closes the dialog.
     */
    public void alert(String message, boolean isHtml) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

            alertDialog
                    .setTitle("알림")
                    .setMessage(isHtml ? Html.fromHtml(message) : message);
            alertDialog.setPositiveButton("확인", (dialog, which) -> {
                dialog.dismiss();
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        });
    }

    /**
     * okListener runs only on the confirm button. The cancel button has no listener, so it just
     * closes the dialog.
     */
    public void alertDecision(String message, DialogInterface.OnClickListener okListener) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

            alertDialog
                    .setTitle("알림")
                    .setMessage(message);
            alertDialog.setPositiveButton("확인", okListener);
            alertDialog.setNegativeButton("취소", null);

            AlertDialog alert = alertDialog.create();
            alert.show();
        });
    }

    /**
     * Success only hides progress; it does not run the billing check or purchase query again.
     */
    PurchaseClient.LoginFlowListener mLoginFlowListener = new PurchaseClient.LoginFlowListener() {
        @Override
        public void onSuccess() {
            BaseUtil.log(LOG_CATEGORY,"launchLoginFlowAsync onSuccess");

            hideProgress();
        }

        @Override
        public void onError(IapResult result) {
            BaseUtil.log(LOG_CATEGORY,"launchLoginFlowAsync onError, " + result.toString());

            hideProgress();

            alert(result.getDescription());
        }

        @Override
        public void onErrorRemoteException() {
            BaseUtil.log(LOG_CATEGORY,"launchLoginFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");

            hideProgress();

            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            BaseUtil.log(LOG_CATEGORY,"launchLoginFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            hideProgress();

            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            BaseUtil.log(LOG_CATEGORY,"launchLoginFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");

            hideProgress();

            updateOrInstallOneStoreService();
        }
    };

    /**
     * The login flow starts only after the user confirms the dialog; cancelling leaves the user
     * logged out and no purchases are loaded.
     */
    private void loadLoginFlow() {
        BaseUtil.log(LOG_CATEGORY,"loadLoginFlow()");

        if (mPurchaseClient == null) {
            BaseUtil.log(LOG_CATEGORY,"PurchaseClient is not initialized");
            return;
        }

        alertDecision("원스토어 계정 정보를 확인 할 수 없습니다. 로그인 하시겠습니까?" , (dialog, which) -> {
            mPurchaseClient.launchLoginFlowAsync(IAP_API_VERSION, activity, LOGIN_REQUEST_CODE, mLoginFlowListener);
        });
    }

    /**
     * Uses the activity's own preferences, not PREF_FILE, with a single PAYLOAD slot, so each new
     * onestore purchase overwrites the previous payload. commit writes synchronously before the
     * purchase flow is launched.
     */
    private void savePayloadString(String payload) {
        SharedPreferences.Editor sharedPref = activity.getPreferences(Context.MODE_PRIVATE).edit();
        sharedPref.putString("PAYLOAD", payload);
        sharedPref.commit();
    }

    /**
     * A missing entry reads as the default empty string. The comparison ignores case, so "ABC"
     * matches a saved "abc".
     */
    private boolean isValidPayload(String payload) {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        String tempPayload = sharedPref.getString("PAYLOAD", "");
        BaseUtil.log(LOG_CATEGORY,"isValidPayload saved payload ::" + tempPayload);
        BaseUtil.log(LOG_CATEGORY,"isValidPayload server payload ::" + payload);
        return tempPayload.equalsIgnoreCase(payload);
    }

    void handlePurchases(List<Purchase> purchases) {
    }

}
