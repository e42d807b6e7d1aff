/*
 * Uploads a local file through UploadTools, sending the current user's uid and the file's name as
 * form fields, to either the general file URL or the avatar URL. Each upload callback is reposted
 * through one shared Handler, so UpLoadListener methods run on that handler's thread. Response
 * code 1 maps to onSuccess with the server message, while any other code or a cancel maps to
 * onFail, and onFinish follows either one. Progress and size callbacks are not forwarded.
 */
package com.garmenia.weilianjie.utils;

import android.os.Handler;

import com.normelor.base.util.FileHelper;
import com.normelor.base.util.upload.OnUploadListener;
import com.normelor.base.util.upload.UploadTools;
import com.garmenia.weilianjie.MyApplication;
import com.garmenia.weilianjie.constants.HttpUrls;

import java.util.HashMap;
import java.util.Map;

public class FileUploadUtils {
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static FileUploadUtils fileUploadUtils;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the
	 * singleton. The first getInstance call must therefore come from a thread with a Looper,
	 * usually the main thread, and every listener call is delivered there.
	 */
	private Handler handler = new Handler();

	private FileUploadUtils() {
	}

	public static FileUploadUtils getInstance() {
		if (fileUploadUtils == null) {
			fileUploadUtils = new FileUploadUtils();
		}

		return fileUploadUtils;
	}

	/**
	 * 
	 * @param path
	 *            上传的文件路径
	 * @param fileType
	 *            上传的文件类型
	 * @param upLoadListener
	 */
	public void uploadFile(String path, String fileType, UpLoadListener upLoadListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.getApplication().getUid()); // 需要传递的参数
		map.put("filename", FileHelper.getName(path));
		UploadTools.getInstance().uploadFile(path,
				HttpUrls.fileUploadUrl, map, fileType,
				new OnUploadListener() {

					@Override
					public void onUploadProcess(int uploadSize) {
					}

					@Override
					public void onUploadDone(int responseCode, String message, String fileType) {
						// Only code 1 counts as success; the server message goes to onSuccess,
						// whose parameter is named url.
						switch (responseCode) {
						case 1:
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (upLoadListener != null) {
										upLoadListener.onSuccess(message);
										upLoadListener.onFinish();
									}
								}
							});
							break;

						default:
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (upLoadListener != null) {
										upLoadListener.onFail();
										upLoadListener.onFinish();
									}
								}
							});
							break;
						}
					}

					@Override
					public void initUpload(int fileSize) {

					}

					// A cancelled upload is reported like a failure: onFail, then onFinish.
					@Override
					public void onUploadCancer(Object cancelObject) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (upLoadListener != null) {
									upLoadListener.onFail();
									upLoadListener.onFinish();
								}
							}
						});
					}
				});
	}

	/**
	 * Same flow as uploadFile, but to the avatar URL with the file type fixed to "image".
	 */
	public void uploadAvatar(String path, UpLoadListener upLoadListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.getApplication().getUid()); // 需要传递的参数
		map.put("filename", FileHelper.getName(path));
		UploadTools.getInstance().uploadFile(path, HttpUrls.avatarUploadUrl,
				map, "image", new OnUploadListener() {

					@Override
					public void onUploadProcess(int uploadSize) {
					}

					@Override
					public void onUploadDone(int responseCode, String message, String fileType) {
						switch (responseCode) {
						case 1:
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (upLoadListener != null) {
										upLoadListener.onSuccess(message);
										upLoadListener.onFinish();
									}
								}
							});
							break;

						default:
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (upLoadListener != null) {
										upLoadListener.onFail();
										upLoadListener.onFinish();
									}
								}
							});
							break;
						}
					}

					@Override
					public void initUpload(int fileSize) {

					}

					@Override
					public void onUploadCancer(Object cancelObject) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (upLoadListener != null) {
									upLoadListener.onFail();
									upLoadListener.onFinish();
								}
							}
						});
					}
				});
	}

	/**
	 * Every method has an empty default, so callers override only what they need. This class never
	 * calls onProgress or onInit.
	 */
	public static abstract class UpLoadListener {
		public void onFinish() {
		}

		public void onSuccess(String url) {
		}

		public void onFail() {
		}

		public void onProgress(int uploadSize) {

		}

		public void onInit(int fileSize) {

		}
	}
}
