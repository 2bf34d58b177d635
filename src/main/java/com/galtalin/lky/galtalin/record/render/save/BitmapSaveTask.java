/*
 * Saves one bitmap as a JPEG at quality 100 to a fixed file on the AsyncTask worker thread, then
 * asks the media scanner to index that file and passes the path to the callback once scanning
 * completes. On any failure the result is null and the callback is not called.
 */
package com.galtalin.lky.galtalin.record.render.save;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import com.galtalin.lky.galtalin.record.camera.utils.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaveTask extends AsyncTask<Bitmap, Integer, String> {
    private File outputFile;
    private OnSaveCallback listener;

    public BitmapSaveTask(File outputFile, OnSaveCallback listener) {
        this.listener = listener;
        this.outputFile = outputFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final String result) {
        if (result != null) {
            MediaScannerConnection.scanFile(StoragePaths.context, new String[]{result}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (listener != null) {
                        listener.onSaved(result);
                    }
                }
            });
        }
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap passed to execute is saved; a null output file gives a null
        // result, so nothing is scanned or reported.
        if (outputFile == null) return null;

        return saveBitmap(bitmaps[0]);
    }

    private String saveBitmap(Bitmap bitmap) {
        FileOutputStream fos;

        if (outputFile.exists()) {
            // Any existing file is removed first so the new JPEG replaces it.
            outputFile.delete();
        }

        try {
            fos = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();
            // The bitmap is recycled only after a successful write, so the caller must not use it
            // again; on an exception it is left as is.
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outputFile.toString();
    }

    public interface OnSaveCallback {
        void onSaved(String savedFilePath);
    }
}
