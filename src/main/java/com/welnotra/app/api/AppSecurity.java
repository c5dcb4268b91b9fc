package com.welnotra.app.api;

import android.util.Base64;

import com.welnotra.app.BuildConfig;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks ONE store purchases against the app's public key (BuildConfig.OneKey).
 */
public class AppSecurity {
    /**
     * Only signatures made with SHA-512 under RSA pass.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";

    public static String getPublicKey() {
        return BuildConfig.OneKey;
    }

    /**
     * True only when signature is a valid RSA signature of data under the app's public key; any
     * failure, an empty key among them, gives false.
     */
    public static boolean verifyPurchase(String data, String signature) {
        try {
            // The key is Base64 of an X.509 (SubjectPublicKeyInfo) encoding, and it is decoded
            // again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(getPublicKey(), Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The bytes must be exactly the signed string, encoded as UTF-8.
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            BaseUtil.error("AppSecurity", "verifyPurchase " + e.toString());
            return false;
        }
    }
}
