/*
 * Runs one Google Play in-app purchase for the AIR app and reports the outcome back as AIR status
 * events. onCreate reads the product id, order id and key from the intent, builds an IabHelper and
 * starts setup. A successful setup queries the inventory. Any owned item in skus is consumed
 * first; otherwise the purchase flow for shopId starts. A completed purchase is consumed, and a
 * successful consume sends "PaySuccess" with the purchase JSON and signature, then closes the
 * activity. onActivityResult must forward results to the helper, or the purchase listener never
 * fires.
 */
package com.ixletec.PlatformSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.ixletec.PlatformSDK.util.IabHelper;
import com.ixletec.PlatformSDK.util.IabResult;
import com.ixletec.PlatformSDK.util.Inventory;
import com.ixletec.PlatformSDK.util.Purchase;
import com.ixletec.PlatformSDK.util.Util;

//启动相应计费功能的Activity类

public class PayActivity extends Activity  {

	/**
	 * Same string as the Pay function's TAG, so events from both classes reach ActionScript under
	 * one event code.
	 */
	private static final String TAG = "com.ixletec.PlatformSDK.function.Pay";
	/**
	 * Passed to launchPurchaseFlow; onActivityResult hands every result with its request code to
	 * the helper.
	 */
	static final int RC_REQUEST = 10001; 		// activity result

	//Google Play 相关
	private static String shopId = null;
	/**
	 * Static, and overwritten from the intent extras in each onCreate before the purchase flow can
	 * read it.
	 */
	private static String cpOrderId = null;
	//商品id
	private String[] skus = { "android.test.purchased", "com.mst.diamond_60", "com.mst.diamond_315", "com.mst.diamond_1078", "com.mst.diamond_1702", "com.mst.diamond_3696", "com.mst.diamond_5376", "com.mst.diamond_7725", "com.mst.diamond_yueka" };
	//The helper object
	IabHelper mHelper = null;

	//Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// On success the event string is "PaySuccess&" + JSON + "&" + signature, so the receiver
		// splits on '&'. On failure only "PayFail&Fail" is sent, and the activity stays open.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				//update the success info
				String sign = purchase.getSignature();
				String data = purchase.getOriginalJson();
				ConfigParam.freContext.dispatchStatusEventAsync(TAG, "PaySuccess&" + data + "&" + sign);
				Util.toastMessage(PayActivity.this, "支付成功");
				finish();
			} else {
				//update the fail info
				ConfigParam.freContext.dispatchStatusEventAsync(TAG, "PayFail&Fail");
			}
		}
	};

	//Called when the purchase is complete
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		// A failed or cancelled purchase shows a toast and closes without sending an event. A
		// successful one goes on to consumption, and its event is sent from
		// mConsumeFinishedListener.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Util.toastMessage(PayActivity.this, "支付失败");
				finish();
				return;
			} else
				//购买成功后消费
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		// A failed query shows a toast and returns, leaving the activity open with no event sent.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			//若操作执行失败，则返回失败信息
			if (result.isFailure()) {
				Util.toastMessage(PayActivity.this, "Failed to query inventory: " + result);
				return;
			} else {
				// Checks skus[1] through skus[8], then skus[0], and consumes only the first owned
				// item found. For example, if an unconsumed diamond_60 is owned, it is consumed
				// and reported as PaySuccess, the activity finishes, and the shopId purchase is
				// not launched in that run.
				if (inventory.hasPurchase(skus[1])) { //若先前购买商品未消费，则该消费一次，消费成功后再执行支付
					mHelper.consumeAsync(inventory.getPurchase(skus[1]), mConsumeFinishedListener);
				} else if (inventory.hasPurchase(skus[2])) {
					mHelper.consumeAsync(inventory.getPurchase(skus[2]), mConsumeFinishedListener);
				} else if (inventory.hasPurchase(skus[3])) {
					mHelper.consumeAsync(inventory.getPurchase(skus[3]), mConsumeFinishedListener);
				} else if (inventory.hasPurchase(skus[4])) {
					mHelper.consumeAsync(inventory.getPurchase(skus[4]), mConsumeFinishedListener);
				} else if (inventory.hasPurchase(skus[5])) {
					mHelper.consumeAsync(inventory.getPurchase(skus[5]), mConsumeFinishedListener);
				} else if (inventory.hasPurchase(skus[6])) {
					mHelper.consumeAsync(inventory.getPurchase(skus[6]), mConsumeFinishedListener);
				} else if (inventory.hasPurchase(skus[7])) {
					mHelper.consumeAsync(inventory.getPurchase(skus[7]), mConsumeFinishedListener);
				} else if (inventory.hasPurchase(skus[8])) {
					mHelper.consumeAsync(inventory.getPurchase(skus[8]), mConsumeFinishedListener);
				} else if (inventory.hasPurchase(skus[0])) {
					mHelper.consumeAsync(inventory.getPurchase(skus[0]), mConsumeFinishedListener);
				} else {
					// cpOrderId goes in as the last argument to launchPurchaseFlow, next to the
					// product id and the listener.
					mHelper.launchPurchaseFlow(PayActivity.this, shopId, RC_REQUEST, mPurchaseFinishedListener, cpOrderId);
				}
			}
		}
	};

	/**
	 * Setup is asynchronous. The inventory query, and with it any purchase, starts only inside the
	 * setup callback.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent it = getIntent();
		shopId = it.getStringExtra("shopId");
		cpOrderId = it.getStringExtra("cpOrderId");
		// The Base64 public key comes from the caller's third argument, not from a constant.
		String base64EncodedPublicKey = it.getStringExtra("key");

		//This application's Base64-encoded public key
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		//DEBUG LOGGING FOR HELPER OBJECTS
		mHelper.enableDebugLogging(false);

		//IAB requires setup. Initial connection establishment logic.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// On setup failure a dialog is shown and no status event is sent, so ActionScript gets
			// no reply.
			public void onIabSetupFinished(IabResult result) {
				//结果操作不成功，返回失败信息
				if (!result.isSuccess()) {
					showMessage("提示", "Google Play初始化失败，当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
					return;
				}

				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	private void showMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	/**
	 * Disposes the helper when the activity goes away and nulls the field. A callback that arrives
	 * later and uses mHelper would then hit null.
	 */
	@Override
	public void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		super.onDestroy();
	}

	/**
	 * Forwarding is what delivers the purchase result to mPurchaseFinishedListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Pass on the activity result to the helper for handling
		mHelper.handleActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}
}
