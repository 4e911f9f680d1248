/*
 * Wraps version 3 of Google Play's in-app billing service for one-time "inapp" items. startSetup
 * binds the service and answers through its listener once isBillingSupported has been asked, and
 * mService stays null until then, so query, purchase and consume calls belong after that callback.
 * A purchase has two halves. launchPurchaseFlow stores the request code and listener, and the
 * hosting activity must then pass its onActivityResult to handleActivityResult, which reports the
 * parsed Purchase once. Inventory queries and consumption each run on a new thread and post their
 * listener to the main looper. dispose unbinds the service and drops any pending purchase
 * listener.
 */
package com.ixletec.PlatformSDK.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

//Google Play 应用内计费（第3版API）的辅助类
public class IabHelper {
	private static final String TAG = "com.ixletec.PlatformSDK.util.IabHelper";

	/**
	 * Play's own response codes. Only OK counts as success in IabResult, and BILLING_UNAVAILABLE
	 * is also reused here when the service cannot be bound.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * These helper codes are negative, apart from Play's codes, which start at 0. They mark
	 * failures that happen before or around a Play answer: a remote call threw, JSON did not
	 * parse, the buy intent could not be sent, or the screen returned a non-OK activity result.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Every service call in this class passes this type, so subscriptions are never queried or
	 * bought.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Key of the status code, both in the Bundles the service returns and in the extras of the
	 * purchase screen's result Intent.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final Context mContext;
	/**
	 * Bound to the main looper, so worker threads can hand listener calls back to the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private ServiceConnection mServiceConn;
	private IInAppBillingService mService;
	/**
	 * Request code of the purchase in flight. handleActivityResult compares against it to pick its
	 * own result out of everything the activity receives.
	 */
	private int mRequestCode;
	/**
	 * Not null only between a launched buy intent and its handled result. A second launch before
	 * the first result replaces the first listener.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		/**
		 * Unlike the purchase listener, this one takes the purchase first and the result second.
		 */
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	//购买数据的签名交给游戏，这里不做校验
	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is used for bindService and unbindService, so the binding is not
		// tied to the lifetime of whichever context was passed in. The key argument is ignored.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	//绑定 Google Play 计费服务，并检查是否支持应用内计费
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Binding is asynchronous. When this runs on the main thread after Play connects, the
		// listener gets its answer, so startSetup returns before setup is finished.
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try {
					// The raw code from Play becomes the result. Example: 0 gives an IabResult
					// whose isSuccess is true, and 3 gives a failure the listener can test.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					logDebug("isBillingSupported: " + response);
					listener.onIabSetupFinished(new IabResult(response, "Setup finished."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				// The interface is cleared when Play's process goes away. Any later call then
				// reads a null mService until startSetup runs again.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, which Android 5.0 and later require for
		// bindService. It also means only Play's own service can answer.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, the listener is called synchronously on the caller's
		// thread. The connection is dropped so that dispose will not try to unbind it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// Clearing the listener makes a purchase result that arrives late fall through
		// handleActivityResult without any callback.
		mPurchaseListener = null;
	}

	//查询已拥有的商品，在后台线程执行，结果回到主线程
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// A null continuation token asks for the first page. The token in the answer
					// is not read, so only that page reaches the inventory.
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					// Only an OK answer reads the lists. Any other code leaves the inventory empty
					// and carries that code in the result.
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists are parallel and share index i. If one JSON
						// fails to parse, the loop stops: purchases added before it stay in inv,
						// but the result becomes BAD_RESPONSE.
						for (int i = 0; i < data.size(); i++)
							inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					}
					result = new IabResult(response, "Inventory refresh.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase: " + e);
				}
				final IabResult finalResult = result;
				// Posted, so the listener always runs on the main thread, even though the work ran
				// on this worker.
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	//启动购买界面，结果由 handleActivityResult 交回
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData travels as the developer payload and comes back inside the purchase JSON.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A refusal here is reported synchronously, and nothing is stored, so
			// handleActivityResult will ignore any later result.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Both are stored before the screen starts, because its result arrives later through
			// the activity's onActivityResult rather than through this method.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// Uses an empty fill-in Intent and no flags or extra flags. The request code chosen by
			// the caller is what handleActivityResult later matches.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		} catch (SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no purchase pending, return without a
		// callback, so the activity can pass in every result it gets.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before it is called, so each purchase reports exactly once and a
		// repeated result is ignored.
		mPurchaseListener = null;
		// Every activity result other than RESULT_OK, not only a tap on cancel, is reported as
		// USER_CANCELLED.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled."), null);
			return;
		}
		// No data, or data without the code extra, counts as BAD_RESPONSE. Example: data == null
		// gives -1002, and the listener hears "Problem purchasing item." with no purchase.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return;
		}
		try {
			Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
	}

	//消费商品，在后台线程执行，结果回到主线程
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// The token is the purchaseToken field parsed from the purchase JSON. Play's
					// answer code is passed on unchanged, so a token that is not owned yields that
					// failure code.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					// A failed remote call is reported as -1001 instead of throwing out of the
					// worker thread.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku() + ".");
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}
