/*
 * Abstract AIR extension context whose subclasses must also supply a String tag.
 */
package com.ixletec.PlatformSDK;

import com.adobe.fre.FREContext;

public abstract class ContextBase extends FREContext {

	public abstract String getTag();

}
