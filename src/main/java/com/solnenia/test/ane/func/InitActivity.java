/*
 * Native function that takes an APK URL and a file name from the caller and stores them in
 * UpdateManager's static fields. It then starts a background download into the app's external
 * cache directory. The context is also published to ConfigParam so the download thread can report
 * status later. If the arguments can't be read, or no SD card is present, the caller gets an
 * UpdateFial&Fial status event instead.
 */
package com.solnenia.test.ane.func;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.solnenia.test.ane.context.ConfigParam;

/**
 * 读取apk地址和文件名，并开始下载
 */
public class InitActivity implements FREFunction {

	private FREContext context;
	//Log Tag
	private static final String TAG = "com.solnenia.test.ane.func";

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		context = freContext;
		// This must be set before downloadApk runs, because the download thread reports through
		// this static.
		ConfigParam.freContext = freContext;
		try{
			// args[0] is the URL and args[1] the file name; a missing argument throws and ends in
			// the catch.
			UpdateManager.apkUrl = args[0].getAsString();
			UpdateManager.apkName = args[1].getAsString();
		}catch (Exception e) {
			ConfigParam.freContext.dispatchStatusEventAsync(TAG,
					"UpdateFial&Fial");
			Log.e(TAG, "传参失败");
			return null;
		}
		
		if (!UpdateUtil.ExistSDCard()) {
			showDialog();
		}else{
			Log.e(TAG, "apkUrl = " + UpdateManager.apkUrl + "apkName = " + UpdateManager.apkName);
			UpdateManager updateManager = new UpdateManager(freContext.getActivity());
			// 如果SD卡的存在，我们选择该部分作为缓存.
			String savePath = context.getActivity().getExternalCacheDir().getPath();
			if (!TextUtils.isEmpty(savePath)) {
				UpdateManager.savePath = savePath;
			}
			updateManager.downloadApk();
		}
		return null;
	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		Dialog alertDialog = new AlertDialog.Builder(context.getActivity())
				.setTitle("提示")
				.setMessage("请安装SD卡")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Log.e(TAG, "确定");
								ConfigParam.freContext.dispatchStatusEventAsync(TAG,
										"UpdateFial&Fial");
							}
						}).create();// 创建
		// 显示对话框
		alertDialog.show();
	}

}
