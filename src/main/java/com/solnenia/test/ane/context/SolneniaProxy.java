/*
 * Extension context that exposes one native function: the INIT enum name maps to an InitActivity.
 * LOGIN, PAYMENT and EXIT are declared but not put in the map.
 */
package com.solnenia.test.ane.context;

import com.adobe.fre.FREFunction;
import com.solnenia.test.ane.func.InitActivity;

import java.util.HashMap;
import java.util.Map;

public class SolneniaProxy extends ContextBase {
	public static final String TAG = "com.solnenia.coolpad.ane.context.SolneniaProxy";
	
	// 内部函数名称
	public static enum FUNS {
		INIT, LOGIN, PAYMENT, EXIT;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		// A new map with a new function object is built on each call.
		functionMap.put(FUNS.INIT.toString(), new InitActivity());
		return functionMap;
	}

	@Override
	public String getTag() {
		return null;
	}

}
