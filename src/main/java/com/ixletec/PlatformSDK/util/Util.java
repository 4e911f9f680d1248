/*
 * Shows the message as a short toast through the given context. As Toast requires, the calling
 * thread needs a Looper.
 */
package com.ixletec.PlatformSDK.util;

import android.content.Context;
import android.widget.Toast;

public class Util {

	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
