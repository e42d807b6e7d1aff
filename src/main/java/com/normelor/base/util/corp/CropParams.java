package com.normelor.base.util.corp;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Extras for the system crop intent. uri is both the camera/crop output and the crop input.
 */
public class CropParams {

    public Uri uri = CropHelper.buildUri();

    public String type = "image/*";
    public String outputFormat = Bitmap.CompressFormat.JPEG.toString();
    public String crop = "true";

    public boolean scale = true;
    public boolean returnData = false;
    public boolean noFaceDetection = true;
    public boolean scaleUpIfNeeded = true;

    // 1:1 裁剪，输出 300x300
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;
}
