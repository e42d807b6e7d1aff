/*
 * Writes bitmaps to JPEG files, decodes image files at a reduced size, and turns bitmaps upright
 * by their EXIF orientation. The static methods share no state. decodeSampledBitmapFromFile reads
 * only the bounds first, then decodes again with a power-of-two sample size.
 */
package com.normelor.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

    /**
     * 解码时图片的宽高不超过此值（按2的幂缩小）
     */
    private static final int MAX_SIZE = 1024;

    /**
     * 把图片以JPEG（质量80）写入文件，文件已存在时覆盖
     */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        FileOutputStream out = null;
        try {
            // Open and write errors are printed rather than rethrown, so callers can't tell from
            // this method whether the file was written.
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按采样率解码图片文件，宽高都不超过MAX_SIZE
     *
     * @return 解码失败时为null
     */
    public static Bitmap decodeSampledBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Example: a 3000x2000 image gives 3000 at size 1, 1500 at 2 and 750 at 4, with
        // 2000/4=500, so inSampleSize ends at 4 and the result is about 750x500. If the bounds
        // can't be read, both sizes are -1 and the loop doesn't run.
        while (options.outWidth / inSampleSize > MAX_SIZE || options.outHeight / inSampleSize > MAX_SIZE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按EXIF中的方向旋转图片。exif为null时从path读取，path也为null时从uri的路径读取。
     *
     * @return 需要旋转时为新图，否则为原图
     */
    public static Bitmap autoFixOrientation(Bitmap bitmap, ExifInterface exif, Uri uri, String path) {
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            if (exif == null) {
                // When exif and path are both null, uri must be non-null; a null uri throws a
                // NullPointerException, which the IOException catch below does not take.
                exif = new ExifInterface(path != null ? path : uri.getPath());
            }
            // Only the three plain rotation values set degrees; mirrored or unknown orientations
            // leave it at 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file counts as normal orientation: degrees stays 0 and the original
            // bitmap is returned.
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the rotated pixels; the source bitmap is left as it is, so the
        // caller holds both.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
