/*
 * AIR context that exposes the native functions to ActionScript by name.
 */
package com.ixletec.PlatformSDK;

import com.adobe.fre.FREFunction;
import com.ixletec.PlatformSDK.function.Market;
import com.ixletec.PlatformSDK.function.Pay;
import com.ixletec.PlatformSDK.function.Web;

import java.util.HashMap;
import java.util.Map;

public class SdkProxy extends ContextBase {
    public static final String TAG = "com.ixletec.PlatformSDK.SdkProxy";

    public static enum FUNS {
        PAY,
        WEB,
        MARKET,
    }

    /**
     * Each call to this method builds a new map. The keys are the enum names "PAY", "WEB" and
     * "MARKET", which ActionScript must use to call Pay, Web and Market.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put(FUNS.PAY.toString(), new Pay());
        functionMap.put(FUNS.WEB.toString(), new Web());
        functionMap.put(FUNS.MARKET.toString(), new Market());
        return functionMap;
    }

    /**
     * Always returns null.
     */
    @Override
    public String getTag() {
        return null;
    }

}
