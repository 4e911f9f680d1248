/*
 * Extension entry point. createContext logs the requested type and returns a new SolneniaProxy
 * only when the type equals the WOLUNPROXY enum name; any other type gets null.
 */
package com.solnenia.test.ane.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SolneNiaANE implements FREExtension {
	public static final String TAG = "com.solnenia.test.ane.context";

	public static enum ANEContext {
    	WOLUNPROXY
    }
	
	@Override
	public void initialize() {
		
	}

	@Override
	public FREContext createContext(String type) {
		Log.e(TAG, type);
		if (ANEContext.WOLUNPROXY.toString().equals(type)) 
			return new SolneniaProxy();
		return null;
	}

	@Override
	public void dispose() {
		
	}

	
}
