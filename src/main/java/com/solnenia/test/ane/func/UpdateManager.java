/*
 * Downloads an APK over HTTP on a background thread, appends each chunk to a file under savePath,
 * then opens the system installer for it. Callers set the static apkUrl, apkName and savePath,
 * then call downloadApk. The worker thread posts progress and completion messages to mHandler,
 * which forwards progress as UpdatePross events through ConfigParam.freContext and starts the
 * install when the download is done. Any failure is sent as UpdateFial&Fial.
 */
package com.solnenia.test.ane.func;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.solnenia.test.ane.context.ConfigParam;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 程序更新类
 */
public class UpdateManager {
	private Context mContext;

	/**
	 * 实例化UpdateManager类
	 *
	 * @param context
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Total size reported by the server for the current download; it is static, so all instances
	 * share it.
	 */
	private static int length;
	// 下载状态
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	public static String apkUrl; // apk地址
	public static String apkName; // 保存的文件名称，只是名称，不包括路径
	/**
	 * Default directory, replaced by InitActivity with the external cache path when that path is
	 * non-empty.
	 */
	public static String savePath = "/sdcard/update";// apk更新目录
	private static final String TAG_FLAG = "com.solnenia.test.ane.func";
	private static final String TAG = "com.solnenia.test.ane.func.UpdateManager";
	protected String apkPath;
	protected int progress;
	private Thread downLoadThread;// 下载线程
	/**
	 * Bytes received so far; the download thread writes it and the handler reads it.
	 */
	private int count = 0;

	/**
	 * Appends the first len bytes of buffer to the file at path, creating the file if needed.
	 * Returns false for a null or empty buffer or when any write step throws.
	 */
	public boolean saveFile(byte[] buffer, int len, String path) {
		if (buffer != null) {
			if (buffer.length > 0) {
				OutputStream output = null;
				BufferedOutputStream bufferedOutput = null;
				try {
					File file = new File(path);
					if (!file.exists()) {
						file.createNewFile();
					}
					output = new FileOutputStream(file, true);
					bufferedOutput = new BufferedOutputStream(output);
					bufferedOutput.write(buffer, 0, len);
					bufferedOutput.flush();
					output.flush();
					return true;
				} catch (Exception ex) {
					return false;
				} finally {
					try {
						if (bufferedOutput != null) {
							bufferedOutput.close();
						}
						if (output != null) {
							output.close();
						}
					} catch (IOException ioEx) {
						ioEx.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * The no-arg Handler binds to the looper of the thread that builds this UpdateManager, so
	 * handleMessage runs there, not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// Example: after 3072 of 10240 bytes the event text is UpdatePross&3072&10240.
				ConfigParam.freContext.dispatchStatusEventAsync(TAG, "UpdatePross&" + count + "&" + length);
				break;
			case DOWN_OVER:
				installApk();//安装apk
				break;
			default:
			}
		};
	};
	
	public void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 下载apk的线程方法
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			// With no URL or directory, the thread only logs and ends, and no status event is
			// sent.
			if (TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(savePath)) {
				Log.e(TAG, "apkUrl ==" + apkUrl + " savePath  == " + savePath);
			} else {
					HttpURLConnection conn = null;
					FileOutputStream fos = null;
					InputStream is = null;
					try {
						URL url = new URL(apkUrl);
						conn = (HttpURLConnection) url.openConnection();
						// 连接
						conn.connect();
						// 获得文件的总大小
						length = conn.getContentLength();
						// 获得输入流
						is = conn.getInputStream();
						Log.e(TAG, "is.available()  ===" + is.available());
						File file = new File(savePath);
						// 判断文件目录是否存在
						if (!file.exists()) {
							boolean isCanMk = file.mkdirs();// 创建文件夹路径
							file.createNewFile();
							Log.e(TAG, "savePatch不存在" + isCanMk);
						}
						// 保存文件的名称
						File apkFile = new File(savePath + "/" + apkName);
						// An older file with the same name is removed so the appends start from an
						// empty file.
						if (apkFile.exists()) {
							apkFile.delete();
							Log.e(TAG, "ApkFile.delete()");
						}
						apkPath = apkFile.getAbsolutePath();
						Log.e(TAG, "\tApkFile.getAbsolutePath();  " + apkPath);
						// 输出流
						fos = new FileOutputStream(apkFile);
						// 写入到文件（注意：文件保存路径的后面一定要加上文件的名称）
						byte[] buf = new byte[1024];
						count = 0;

						// Each pass reads up to 1024 bytes. Progress is count / length × 100, so
						// 512 of 2048 bytes gives 25.
						while (true) {
							// 获取单个数据
							int numread = is.read(buf);
							if (numread == -1) {
								break;
							}
							// 每读取一次数据更新一次进度
							count += numread;
							// 当前进度
							progress = (int) (((float) count / length) * 100);
							// 更新进度
							mHandler.sendEmptyMessage(DOWN_UPDATE);// 发送进度消息
							Log.e(TAG, "progress  == " + progress + "   count== " + count);
							// A failed append throws IOException, which ends the loop, and the
							// catch reports it as UpdateFial&Fial.
							if (!saveFile(buf, numread, apkPath)) {
								throw new IOException("写入失败 " + apkPath);
							}
						}
						// 文件下载完毕
						mHandler.sendEmptyMessage(DOWN_OVER);// 安装apk

					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "下载失败");
						ConfigParam.freContext.dispatchStatusEventAsync(TAG_FLAG,
								"UpdateFial&Fial");
					} finally {
						try {
							if (conn != null) {
								conn.disconnect();
							}
							if (fos != null) {
								fos.close();
							}
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

			}
		};
	};

	/**
	 * 安装APK内容
	 *
	 */
	private void installApk() {
		// The path is rebuilt from the static fields, so they must not change between the download
		// and the install.
		File apkfile = new File(savePath, apkName);
		Uri uri = Uri.fromFile(apkfile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");

		mContext.startActivity(intent);
	}
}
