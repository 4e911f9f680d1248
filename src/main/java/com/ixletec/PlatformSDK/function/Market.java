package com.ixletec.PlatformSDK.function;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixletec.PlatformSDK.ConfigParam;
import com.ixletec.PlatformSDK.util.Util;

public class Market implements FREFunction {
	
	private static final String TAG = "com.ixletec.PlatformSDK.function.Market";
	

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		// Stored before the try block so that the catch block can reach the activity.
		ConfigParam.freContext = freContext;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String id = args[0].getAsString().trim();
			intent.setData(Uri.parse("market://details?id=" + id)); 
			ConfigParam.freContext.getActivity().startActivity(intent);
		} catch (Exception e) {
			String errorMessage = e.toString();
			Util.toastMessage(ConfigParam.freContext.getActivity(), errorMessage);
		}
		return null;
	}
}
