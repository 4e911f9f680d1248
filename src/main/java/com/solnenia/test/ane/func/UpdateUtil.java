/*
 * Reports whether external storage is mounted by comparing its current state with MEDIA_MOUNTED.
 */
package com.solnenia.test.ane.func;

import android.os.Environment;

public class UpdateUtil {

	// SD卡是否已挂载
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
