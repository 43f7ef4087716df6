/*
 * Runnable that compresses the bitmap into the image cache directory and inserts it into the
 * device gallery, but only when saveToGallery equals "yes" in any letter case. It then deletes the
 * file at the uri's path in every case. Missing-file and I/O errors are printed and do not prevent
 * that deletion.
 */
package com.pelnobex.campusm.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.pelnobex.campusm.`object`.HttpClientGenerator
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class PictureSaver(val quality: Int,val context: Context,val format: Bitmap.CompressFormat,val bitmap: Bitmap,val uri: Uri,val saveToGallery: String?) : Runnable {
    override fun run() {
        if (saveToGallery != null && saveToGallery.equals("yes", ignoreCase = true)) {
            try {
                // The name depends only on app name and format, so each save overwrites the
                // previous cached picture of that format.
                val path = Utils.GetFileCacheDir(context, "cmImageCacheDir").absolutePath + "/" +
                        HttpClientGenerator.app.appName + "picture." + format.name
                val stream = FileOutputStream(path)
                bitmap.compress(format, quality, stream)
                stream.flush()
                stream.close()
                // insertImage reads the file at path, so it runs only after the stream is flushed
                // and closed.
                MediaStore.Images.Media.insertImage(context.contentResolver, path,
                        HttpClientGenerator.app.appName + "_picture_" + System.currentTimeMillis(),
                        "Screenshot of the " + HttpClientGenerator.app.appName + " app.")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The temporary file behind the picked image is always removed
        val uriPath = uri.path
        val file = if (uriPath != null) File(uriPath) else null
        file?.delete()
    }
}
