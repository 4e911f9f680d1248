/*
 * Opens WebActivity on a URL passed from ActionScript. If it cannot start, it shows a toast and
 * sends a failure status event.
 */
package com.ixletec.PlatformSDK.function;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixletec.PlatformSDK.ConfigParam;
import com.ixletec.PlatformSDK.WebActivity;
import com.ixletec.PlatformSDK.util.Util;

//AIR功能类，启动内置的支付web的函数类
public class Web implements FREFunction {
	
	/**
	 * The value matches Pay's tag, so a failure here reaches ActionScript as the same
	 * "PayFail&Fail" event under the same code as a failed payment.
	 */
	private static final String TAG = "com.ixletec.PlatformSDK.function.Pay";


	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		ConfigParam.freContext = freContext;
		try {
			Intent it = new Intent();
			it.setClass(ConfigParam.freContext.getActivity(), WebActivity.class);
			// The first argument is trimmed and passed as "url", which WebActivity loads.
			it.putExtra("url", args[0].getAsString().trim());
			ConfigParam.freContext.getActivity().startActivity(it);
		} catch (Exception e) {
			String errorMessage = e.toString();
			Util.toastMessage(ConfigParam.freContext.getActivity(), errorMessage);
			ConfigParam.freContext.dispatchStatusEventAsync(TAG, "PayFail&Fail");
		}
		return null;
	}
}
