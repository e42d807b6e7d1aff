/*
 * Turns activity results from the camera, the gallery, the system crop screen and the third-party
 * Crop library into calls on a CropHandler, and builds the intents that start those flows. A
 * caller starts a flow with one of the REQUEST_* codes and passes the result to handleResult. Some
 * branches start a second activity whose result comes back into handleResult under another code.
 * The final image is the file at CropParams.uri. isPhotoReallyCropped checks that file,
 * clearCachedCropFile deletes it, and decodeUriAsBitmap loads it with its orientation corrected.
 */
package com.normelor.base.util.corp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.normelor.base.util.ImageTools;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/***
 * 处理从相册或者相机中获取的图像，并进行裁剪
 */
public class CropHelper {
	public static final String TAG = "CropHelper";

	public static final int REQUEST_GALLERY_CROP = 127;
	public static final int REQUEST_GALLERY = 129;
	public static final int REQUEST_CAMERA_CROP = 128;
	public static final int REQUEST_CAMERA = 130;
	public static final int REQUEST_GALLERY_CROP_THIRD = 125;
	public static final int REQUEST_CAMERA_CROP_THIRD = 126;
	/**
	 * handleResult treats results under this code as coming from the Crop library, and it is the
	 * only code that also accepts that library's RESULT_ERROR.
	 */
	public static final int REQUEST_CROP_THIRD = 6709;

	/**
	 * Static and overwritten by both gallery branches, so it is shared by every handler and holds
	 * only the most recent source path.
	 */
	private static String path;

	public static final String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

	/**
	 * get uri
	 */
	public static Uri buildUri() {
		// Gives a file URI of the external storage root plus CROP_CACHE_FILE_NAME, for use as a
		// fixed output location.
		return Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon()
				.appendPath(CROP_CACHE_FILE_NAME).build();
	}

	/***
	 * 统一处理来自系统Intent的结果.
	 * 
	 * @param handler
	 *            裁剪结果处理监听
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            结果数据
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode,
			Intent data) {
		// A null handler drops the result silently, since there is nobody to call back.
		if (handler == null)
			return;
		// May be null; the camera-crop and gallery-crop branches check it before starting an
		// activity.
		Activity hostActivity = handler.getContext();
		// Result codes other than CANCELED and OK get no callback, except the third-party crop's error.
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
		} else if (resultCode == Activity.RESULT_OK
				|| (requestCode == REQUEST_CROP_THIRD && resultCode == Crop.RESULT_ERROR)) {
			// A null CropParams is reported through onCropFailed before the switch, because every
			// branch reads it.
			CropParams cropParams = handler.getCropParams();
			if (cropParams == null) {
				handler.onCropFailed("CropHandler's params MUST NOT be null!");
				return;
			}
			switch (requestCode) {
			case REQUEST_CAMERA: {
				// The camera was told to write to this uri through EXTRA_OUTPUT (see
				// buildCaptureIntent), so the uri is passed back unchanged.
				handler.onPhotoCropped(handler.getCropParams().uri);
			}
				break;

			case REQUEST_CAMERA_CROP: {
				// 拍照后调用系统裁剪
				Intent intent = buildCropFromUriIntent(handler.getCropParams());
				if (hostActivity != null) {
					// The crop result comes back under REQUEST_GALLERY_CROP, so it is handled by
					// that branch, which checks whether a crop file was written.
					hostActivity.startActivityForResult(intent, REQUEST_GALLERY_CROP);
				} else {
					handler.onCropFailed("CropHandler's context MUST NOT be null!");
				}
			}
				break;

			case REQUEST_GALLERY: {
				// The picked content uri is resolved to a file path, and that file is copied to
				// CropParams.uri. A failed copy becomes onCropFailed.
				path = CropFileUtils.getSmartFilePath(handler.getContext(), data.getData());
				boolean result = CropFileUtils.copyFile(path, handler.getCropParams().uri.getPath());// 存储裁剪后的图片
				if (!result) {
					handler.onCropFailed("Unknown error occurred!");
				} else {
					handler.onPhotoCropped(handler.getCropParams().uri);
				}
			}

				break;

			case REQUEST_GALLERY_CROP:// 系统图片裁剪处理

				// The system crop writes into CropParams.uri. A non-empty file means it did;
				// otherwise the image is copied from the returned data uri.
				if (isPhotoReallyCropped(handler.getCropParams().uri)) {
					Log.d(TAG, "Photo cropped!");
					handler.onPhotoCropped(handler.getCropParams().uri);
				} else {

					if (hostActivity != null) {

						// 从系统文件夹中获取文件
						path = CropFileUtils.getSmartFilePath(hostActivity, data.getData());
						boolean result = CropFileUtils.copyFile(path,
								handler.getCropParams().uri.getPath());// 存储裁剪后的图片

						if (!result)
							handler.onCropFailed("Unknown error occurred!");
						else
							handler.onPhotoCropped(handler.getCropParams().uri);
					} else {
						handler.onCropFailed("CropHandler's context MUST NOT be null!");
					}

				}

				break;
			case REQUEST_CROP_THIRD:
				// Reached with RESULT_ERROR only through the extra condition in the outer if. The
				// error is shown as a Toast and also passed to onCropFailed.
				if (resultCode == Crop.RESULT_ERROR) {
					Toast.makeText(hostActivity, Crop.getError(data).getMessage(),
							Toast.LENGTH_SHORT).show();
					handler.onCropFailed(Crop.getError(data).getMessage());
				} else {
					// This is the output uri given to Crop.of in the two branches below.
					Uri imageUri = Crop.getOutput(data);
					handler.onPhotoCropped(imageUri);
				}
				break;
			case REQUEST_CAMERA_CROP_THIRD:
				if (handler.getCropParams().uri != null) {
					// Crops the camera photo at CropParams.uri to a square in cacheDir/cropped.
					// The result returns later under REQUEST_CROP_THIRD. Both third-party branches
					// use the same file, so each crop overwrites the last.
					Uri imageUri = Uri.fromFile(new File(hostActivity.getCacheDir(), "cropped"));
					Crop.of(handler.getCropParams().uri, imageUri).asSquare().start(hostActivity);
				}
				break;
			case REQUEST_GALLERY_CROP_THIRD:
				// Without a picked uri nothing is started and the handler gets no callback.
				if (data.getData() != null) {
					Uri imageUri = Uri.fromFile(new File(hostActivity.getCacheDir(), "cropped"));
					Crop.of(data.getData(), imageUri).asSquare().start(hostActivity);
				}
				break;
			}
		}
	}

	public static boolean isPhotoReallyCropped(Uri photoUri) {
		File cropped = new File(photoUri.getPath());
		// File.length() is 0 for a missing file as well as an empty one, so both count as not
		// cropped.
		return cropped.length() > 0;
	}

	/***
	 * Deletes the cached crop file.
	 * 
	 * @param cropFileUri
	 *            The cached photo uri. Can be obtained by 'CropParams.uri'.
	 */
	public static boolean clearCachedCropFile(Uri cropFileUri) {
		// Stays false for a null uri, a missing file or a failed delete.
		boolean ret = false;
		if (cropFileUri != null) {
			File cropFile = new File(cropFileUri.getPath());
			if (cropFile.exists()) {
				ret = cropFile.delete();
				if (ret) {
					Log.i(TAG, "Cached crop file cleared.");
				} else {
					Log.e(TAG, "Failed to clear cached crop file.");
				}
			} else {
				Log.w(TAG, "Trying to clear cached crop file but it does not exist.");
			}
		}
		return ret;
	}

	public static Intent buildCropFromUriIntent(CropParams cropParams) {
		return buildCropIntent("com.android.camera.action.CROP", cropParams);
	}

	public static Intent buildCropFromGalleryIntent(CropParams cropParams) {
		// Asks for content with the crop extras attached, so a picker that honours them can crop
		// before returning.
		return buildCropIntent(Intent.ACTION_GET_CONTENT, cropParams);
	}

	public static Intent buildFromGalleryIntent(CropParams cropParams) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setDataAndType(cropParams.uri, cropParams.type);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropParams.uri); // 设置输出到文件

		return intent;
	}

	public static Intent buildCaptureIntent(Uri outputUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri); // 设置输出到文件

		return intent;
	}

	public static Intent buildCropIntent(String intentName, CropParams cropParams) {
		Intent intent = new Intent(intentName, null);
		// The crop activity reads these extras by name. EXTRA_OUTPUT points its output at the same
		// uri it reads from.
		intent.setDataAndType(cropParams.uri, cropParams.type);
		intent.putExtra("crop", cropParams.crop);
		intent.putExtra("scale", cropParams.scale);
		intent.putExtra("aspectX", cropParams.aspectX);
		intent.putExtra("aspectY", cropParams.aspectY);
		intent.putExtra("outputX", cropParams.outputX);
		intent.putExtra("outputY", cropParams.outputY);
		intent.putExtra("return-data", cropParams.returnData);
		intent.putExtra("outputFormat", cropParams.outputFormat);
		intent.putExtra("noFaceDetection", cropParams.noFaceDetection);
		intent.putExtra("scaleUpIfNeeded", cropParams.scaleUpIfNeeded);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropParams.uri); // 设置输出到文件

		return intent;
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		Bitmap bitmapResult = null;
		// A null context or uri returns null without decoding anything.
		if (context != null && uri != null) {
			Bitmap bitmap = null;
			try {
				bitmap = ImageTools.decodeSampledBitmapFromFile(uri.getPath());
				bitmapResult = ImageTools.autoFixOrientation(bitmap, null, uri, null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// 方向修正后生成了新图，回收原图
			if (bitmap != null && bitmap != bitmapResult) {
				bitmap.recycle();
			}
		}
		return bitmapResult;
	}
}
