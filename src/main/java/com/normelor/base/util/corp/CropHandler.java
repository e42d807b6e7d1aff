package com.normelor.base.util.corp;

import android.app.Activity;
import android.net.Uri;

/**
 * Receives the results CropHelper.handleResult works out from the camera, gallery or crop screens.
 */
public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);

    /**
     * @return 本次裁剪的参数，不能为null
     */
    CropParams getCropParams();

    Activity getContext();
}
