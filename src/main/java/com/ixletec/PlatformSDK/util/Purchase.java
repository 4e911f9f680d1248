/*
 * Parses one purchase JSON from Play. It keeps productId as the SKU and purchaseToken for
 * consumption, alongside the raw JSON and signature, which are not altered. If either key is
 * missing, the constructor throws JSONException, which IabHelper turns into a BAD_RESPONSE result.
 */
package com.ixletec.PlatformSDK.util;

import org.json.JSONException;
import org.json.JSONObject;

//Google Play 返回的一次购买
public class Purchase {
	private final String mSku;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
