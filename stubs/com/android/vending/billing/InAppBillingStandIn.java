// Stand-in for Google Play's in-app billing service (version 3 API), kept in memory. It owns the purchases that it
// made until they are consumed, and answers unpaid: a buy gives no purchase unless a test calls setPaid(true).
// Then a buy makes a purchase signed with this stand-in's own key, and its BUY_INTENT carries the intent that
// Play's purchase screen would return.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String[]> owned = new LinkedHashMap<>(); // token -> purchase json, signature
    private boolean paid;
    private int orders;
    private PrivateKey key;

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        // Unpaid, this answers USER_CANCELED at once with no BUY_INTENT. Real Play returns a buy
        // intent, and the cancel comes later from its screen.
        if (!paid) {
            answer.putInt("RESPONSE_CODE", USER_CANCELED);
            return answer;
        }
        Intent screenResult = new Intent();
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject().put("orderId", "GPA.STANDIN-" + ++orders).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            String signature = sign(json);
            // A second buy of an owned, unconsumed SKU creates another purchase here, while Play
            // answers ITEM_ALREADY_OWNED.
            owned.put(token, new String[] {json, signature});
            screenResult.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        } catch (Exception e) {
            answer.putInt("RESPONSE_CODE", ERROR);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, screenResult,
                PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Ignores type and continuationToken, and omits INAPP_PURCHASE_ITEM_LIST, which Play also
        // returns.
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private String sign(String data) throws Exception {
        if (key == null) {
            key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
