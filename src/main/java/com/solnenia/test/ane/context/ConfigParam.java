/*
 * Holds the one shared extension context that the download code uses to send status events.
 */
package com.solnenia.test.ane.context;

import com.adobe.fre.FREContext;

public class ConfigParam {

	public static FREContext freContext = null;

}
