/*
 * Entry point that AIR loads for this native extension. createContext returns an SdkProxy for the
 * single known context type and null for any other type.
 */
package com.ixletec.PlatformSDK;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

//载入AIR扩展类，入口类
public class SdkExtension implements FREExtension {
    public static final String TAG = "com.ixletec.PlatformSDK.SdkExtension";
    public static enum ANEContext {
        IXLETEC;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public FREContext createContext(String type) {
        Log.e(TAG, type);
        // The enum's toString gives "IXLETEC", so the requested type must match that exactly, case
        // included.
        if (ANEContext.IXLETEC.toString().equals(type)) {
            return new SdkProxy();
        }else{
            return null;
        }
    }

}
