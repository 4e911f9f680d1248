/*
 * Holds static values shared across the extension; the function classes store the AIR context here
 * and the activities they start read it back.
 */
package com.ixletec.PlatformSDK;

import com.adobe.fre.FREContext;
import com.ixletec.PlatformSDK.util.IabHelper;

public class ConfigParam {

	/**
	 * Overwritten by every Pay, Web or Market call. PayActivity and WebActivity read it without a
	 * null check, so one of those functions must have run before either activity starts.
	 */
	public static FREContext freContext = null;
	public static String sessionId = null;
	public static String url = "http://account.sdk-server.example/app/";
	public static String email = null;
	public static String password = null;
	public static IabHelper mHelper = null;
	
	

}
