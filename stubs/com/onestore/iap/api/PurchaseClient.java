// Stand-in for the ONE store in-app purchase library (a billing service, not rebuilt here).
// It answers unpaid: it connects and supports billing, holds no purchases, and ends every
// purchase, consume and login flow with an error; a store's result intent it does not read.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {
    private ServiceConnectionListener serviceConnectionListener;

    /**
     * Context and public key are ignored; the library checks purchase signatures with the key.
     */
    public PurchaseClient(Context context, String publicKey) {
    }

    public void connect(ServiceConnectionListener listener) {
        serviceConnectionListener = listener;
        // Calls onConnected at once on the caller's thread, binding nothing; the library binds the
        // store service first.
        listener.onConnected();
    }

    public void terminate() {
        if (serviceConnectionListener != null) {
            serviceConnectionListener.onDisconnected();
            serviceConnectionListener = null;
        }
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        listener.onSuccess();
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        listener.onSuccess(new ArrayList<>(), productType);
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String developerPayload, String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        listener.onError(IapResult.RESULT_USER_CANCELED);
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        listener.onError(IapResult.RESULT_USER_CANCELED);
    }

    public boolean handleLoginData(Intent data) {
        return false;
    }

    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    /**
     * Does nothing; the library opens ONE store's install or update screen.
     */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }
}
