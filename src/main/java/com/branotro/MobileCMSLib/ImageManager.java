/*
 * Saves a bitmap as a JPEG in a capture folder. saveImage asks getPublicPictureDirectory for the
 * folder, writes the file and returns its path, or null when the folder or the write fails.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageManager {

    public static String saveImage(Context context, Bitmap image, String fileName) {
        String strRet = null;
        File imageFile = null;
        File imageFilePath = getPublicPictureDirectory(context);
        // A null parent makes this File resolve to fileName alone, but the file is only written
        // when the directory is non-null.
        imageFile = new File(imageFilePath, fileName);

        if (imageFilePath != null) {
            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                // Quality 100; a file of the same name is overwritten, since FileOutputStream
                // truncates it.
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                strRet = imageFile.toString();
            } catch (Exception e) {
                imageFile = null;
            }
        }

        return strRet;
    }

    private static File getPublicPictureDirectory(Context context) {
        File sdCardFile = null;
        File sdCardFilePath = null;
        File file;
        final String outPutFile = "DVR Capture";

        try {
            sdCardFile = Environment.getExternalStorageDirectory();
            if (sdCardFile != null) {
                // The "DVR Capture" folder sits under the external storage root. mkdir creates
                // only this last level, and an existing directory is reused as is.
                file = new File(sdCardFile + "/" + outPutFile + "/");
                if (file.isDirectory()) {
                    Log.v("DORDATIX", "Captue Already is " + file);
                } else {
                    if (file.mkdir() == false) {
                        Log.v("DORDATIX", "Capture path is failed");
                        return null;

                    }
                }
            } else {
                // Used when there is no external storage directory: first a fixed path via mkdirs,
                // and if that returns false, the app's private "pictures" directory from getDir.
                file = new File("/mnt/sdcard/" + outPutFile);
                if (file.mkdirs() == false) {
                    file = context.getDir("pictures",Context.MODE_PRIVATE);
                }
            }
            sdCardFilePath = file;

        } catch (Throwable e) {
            // Any Throwable, such as a SecurityException, gives null, so saveImage writes nothing.
            sdCardFilePath = null;
        }

        return sdCardFilePath;
    }
}
