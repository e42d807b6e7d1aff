/*
 * Stand-in for com.soundcloud.android.crop.CropImageActivity (soundcloud android-crop; not served
 * by the registries this build uses), written from what the app's caller CropHelper expects: no
 * crop UI, it decodes the source image, cuts the centred square when asked (Crop.asSquare), writes
 * it as JPEG to the destination file and finishes with RESULT_OK and the output uri, or with
 * Crop.RESULT_ERROR and the error.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri destination = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap bitmap = decode(intent.getData());
            if (intent.getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                        (bitmap.getHeight() - size) / 2, size, size);
                if (square != bitmap) {
                    bitmap.recycle();
                }
                bitmap = square;
            }
            // The destination is a file uri (CropHelper writes to the cache dir).
            OutputStream out = new FileOutputStream(destination.getPath());
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        } catch (IOException e) {
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode image " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
