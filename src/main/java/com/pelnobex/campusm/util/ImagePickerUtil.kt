/*
 * Turns an image chosen from the gallery or taken with the camera into a JavaScript command string
 * carrying base64 image data, dimensions and location/time metadata, and hands it to a
 * caller-supplied function. startCameraIntent must run before a camera result arrives, because it
 * stores the output file URI in cameraImageUri for onImagePickerResult to read later.
 * onImagePickerResult decodes a downsampled bitmap, reads EXIF GPS, date and orientation, rotates,
 * then resizes according to _sizing. For "usercrop" it launches the cropper instead, and
 * cropperListener builds the command once cropping finishes, using the function kept in
 * pendingCallback. pendingCallback is reset to a no-op after each delivery or rejected callback
 * name.
 */
package com.pelnobex.campusm.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.google.gson.JsonObject
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.GUIElement.IImagecropListener
import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.fragment.WebApp
import cropper.CropperLauncher
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object ImagePickerUtil {
    /**
     * No-op used to clear pendingCallback, so a finished or rejected result never reaches the
     * previous caller's function.
     */
    private val defaultCallback: (String) -> Unit = {}

    /**
     * Shared between onImagePickerResult, which sets it, and cropperListener, which reads it
     * later; a crop result therefore goes to the function from the most recent picker result.
     */
    private var pendingCallback: ((String) -> Unit) = defaultCallback

    /**
     * Accepts dotted identifiers made of letters, digits, underscore and dollar, such as
     * "app.onPicked" or "$cb_1", but nothing with parentheses, quotes or spaces, since the name is
     * concatenated straight into a javascript: command.
     */
    private val callbackNamePattern = Regex("[A-Za-z_\$][\\w\$]*(\\.[A-Za-z_\$][\\w\$]*)*")

    /**
     * A null name fails, so a missing _cb means no command is ever delivered.
     */
    private fun isCallbackName(name: String?): Boolean =
        name != null && callbackNamePattern.matches(name)
    /**
     * Passed to the cropper inside the launch bundle; builds the same kind of command as
     * onImagePickerResult, but from the cropped bytes.
     */
    private val cropperListener : IImagecropListener = object : IImagecropListener(){
        override fun cancelCropping() {
            TODO("Not yet implemented")
        }

        override fun finishCroppingWithImage(
            imageDate: ByteArray?,
            lat: Double,
            lon: Double,
            createDate: String?,
            imageParaBundle: Bundle?
        ) {
            // The bundle must be non-null; the !! throws NullPointerException otherwise.
            imageParaBundle!!
            var callback : String? = null
            if (imageParaBundle.containsKey("_cb")) {
                callback = imageParaBundle.getString("_cb")
            }
            var height : String? = null
            if (imageParaBundle.containsKey("_height")) {
                height = imageParaBundle.getString("_height")
            }
            var width : String? = null
            if (imageParaBundle.containsKey("_width")) {
                width = imageParaBundle.getString("_width")
            }
            if (imageParaBundle.containsKey("_height")) {
                height = imageParaBundle.getString("_height")
            }
            if (imageParaBundle.containsKey("_format")) {
                imageParaBundle.getString("_format")
            }
            if (imageParaBundle.containsKey("_sizing")) {
                imageParaBundle.getString("_sizing")
            }
            if (imageParaBundle.containsKey("_save")) {
                imageParaBundle.getString("_save")
            }
            if (imageParaBundle.containsKey("_quality")) {
                imageParaBundle.getString("_quality")
            }
            // Defaults are strings here, so width and height go into the JSON as strings, whereas
            // onImagePickerResult writes them as numbers.
            if (width == null) {
                width = "500"
            }
            if (height == null) {
                height = "500"
            }
            // Base64.DEFAULT inserts a line break every 76 output characters.
            val imageBase64 = Base64.encodeToString(imageDate, Base64.DEFAULT)
            val format = "jpg"
            if (format == "jpeg") {
                ("jpg" as String)
            }
            val jsonObj = JsonObject()
            jsonObj.addProperty("imageData", imageBase64)
            jsonObj.addProperty("format", format)
            jsonObj.addProperty("width", width)
            jsonObj.addProperty("height", height)
            val metaObject = JsonObject()
            // A coordinate of exactly 0.0 counts as missing and is left out of meta.
            if (lat != 0.0 )
                metaObject.addProperty("lat", lat)
            if (lon != 0.0)
                metaObject.addProperty("long", lon)
            // createDate must be non-null here, or the !! throws.
            if (createDate!!.isNotEmpty())
                metaObject.addProperty("datetime", createDate)
            if (!metaObject.isJsonNull) {
                jsonObj.add("meta", metaObject)
            }
            if (!metaObject.isJsonNull) {
                jsonObj.add("meta", metaObject)
            }
            // An invalid or missing callback name clears the pending function and returns without
            // calling anything.
            if (!isCallbackName(callback)) {
                pendingCallback = defaultCallback
                return
            }
            // Produces, for callback "app.done", a string of the form
            // javascript:app.done("complete",{"imageData":...,"meta":{...}}).
            val jsCommand =
                "javascript:" + callback + "(\"complete\"," + jsonObj + ")"
            // Called once, then cleared so the same function cannot receive a second result.
            pendingCallback(jsCommand)

            //reset the callback to default callback to avoid repeated use
            pendingCallback = defaultCallback
        }

    }
    /**
     * Set by startCameraIntent and read only when onImagePickerResult handles a camera result
     * (chooseExisting false).
     */
    private var cameraImageUri: Uri? = null

    /**
     * Reads the whole stream into memory, decodes bounds first to pick a sample size, then decodes
     * the downsampled bitmap; returns null for a null stream or on any exception.
     */
    private fun decodeSampledBitmap(stream: InputStream?, reqWidth: Int, reqHeight: Int): DecodeBitmapData? {
        val dataRead = ByteArray((1) * 1024)
        val myBuffer = ByteArray(0)

        if (stream == null)
            return null

        var totalBytesRead = 0
        var myBuffer_new = myBuffer
        try {
            var nbytesAvail = 0
            nbytesAvail = stream.read(dataRead)
            while (nbytesAvail > -1) {
                if (nbytesAvail != 0) {
                    // The buffer starts empty and grows to twice the bytes needed: the first
                    // 1024-byte read gives 2048, the third read needs 3072 and grows it to 6144.
                    if (totalBytesRead + nbytesAvail > myBuffer_new.size) {
                        val newbuf_new = ByteArray((totalBytesRead + nbytesAvail) * 2)
                        System.arraycopy(myBuffer_new, 0, newbuf_new, 0, totalBytesRead)
                        myBuffer_new = newbuf_new
                    }
                    System.arraycopy(dataRead, 0, myBuffer_new, totalBytesRead, nbytesAvail)
                    totalBytesRead += nbytesAvail
                }
                nbytesAvail = stream.read(dataRead)
            }
            val options = BitmapFactory.Options()
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
            // the sample-size calculation needs.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(myBuffer_new, 0, totalBytesRead, options)
            options.inSampleSize = WebApp.calculateInSampleSize(options, reqWidth, reqHeight)
            options.inPurgeable = true
            options.inInputShareable = true
            options.inJustDecodeBounds = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            val decodeImage = BitmapFactory.decodeByteArray(myBuffer_new, 0, totalBytesRead, options)
            // Read after the full decode, so per BitmapFactory these are the dimensions of the
            // sampled bitmap, not of the source file.
            val decodeOriginWidth = options.outWidth
            val decodeOriginHeight = options.outHeight
            return DecodeBitmapData(decodeImage, decodeOriginWidth, decodeOriginHeight)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Stores onImagePickerResult before any early return, so the function remains pending even if
     * the intent lacks "image_param_bundle" or the image cannot be read.
     */
    fun onImagePickerResult(activity : Activity, data: Intent, chooseExisting: Boolean, onImagePicked: (String) -> Unit){
        pendingCallback = onImagePicked
        val param = data.getBundleExtra("image_param_bundle") ?: return
        // chooseExisting true takes the URI from the result intent; false uses the URI saved by
        // startCameraIntent.
        val isFromCamera : Boolean = if (chooseExisting){
            false
        } else{
            true
        }
        val selectedImageUri : Uri?
        var orientation = 0
        if (!isFromCamera) {
            selectedImageUri = data.data
            orientation = CameraImageProcessHelper.getOrientation(
                activity,
                selectedImageUri
            )
        } else {
            selectedImageUri = cameraImageUri
            orientation = CameraImageProcessHelper.getCameraPhotoOrientation(
                activity,
                selectedImageUri, selectedImageUri?.path
            )
        }
        // No URI ends the call silently, with no callback.
        if (selectedImageUri == null)
            return

        var callback : String? = null
        if (param.containsKey("_cb")) {
            callback = param.getString("_cb")
        }
        var height : String? = null
        if (param.containsKey("_height")) {
            height = param.getString("_height")
        }
        var width : String? = null
        if (param.containsKey("_width")) {
            width = param.getString("_width")
        }
        var format : String? = null
        if (param.containsKey("_format")) {
            format = param.getString("_format")
        }
        var sizing : String? = null
        // "contain" applies only when _sizing is absent; a key present with a null value leaves
        // sizing null, which skips resizing below.
        sizing = "contain"
        if (param.containsKey("_sizing")) {
            sizing = param.getString("_sizing")
        }
        var save : String? = null
        if (param.containsKey("_save")) {
            save = param.getString("_save")
        }
        var quality : String? = null
        if (param.containsKey("_quality")) {
            quality = param.getString("_quality")
        }
        var overlay : String? = null
        if (param.containsKey("_overlay")) {
            overlay = param.getString("_overlay")
        }
        // Both sizes default to 500 and keep 500 when unparseable; these two values only steer the
        // sample size for decoding.
        var requiredWidth = 500
        if (width != null) {
            try {
                requiredWidth = width.toInt()
            } catch (numFormatExp: NumberFormatException) {
                numFormatExp.printStackTrace()
            }

        }
        var requiredHeight = 500
        if (height != null) {
            try {
                requiredHeight = height.toInt()
            } catch (numFormatExp: NumberFormatException) {
                numFormatExp.printStackTrace()
            }

        }
        // Work out the type of compression we are going to do
        var compressFormat : Bitmap.CompressFormat? = null

        var decodeOriginWidth = 0
        var decodeOriginHeight = 0
        var decodeImage : Bitmap? = null
        var stream : InputStream? = null
        try
        {
            // If opening fails, stream stays null and decodeSampledBitmap returns null, ending the
            // call.
            stream = activity.contentResolver.openInputStream(selectedImageUri)
        }
        catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // The stream is fully read here, so the raw-copy loop below sees an exhausted stream.
        val decodeBitmapData = decodeSampledBitmap(stream, requiredWidth, requiredHeight) ?: return
        decodeImage = decodeBitmapData.decodeImage
        decodeOriginWidth = decodeBitmapData.originWidth
        decodeOriginHeight = decodeBitmapData.originHeight
        if (decodeImage == null)
            return


        var orientationTag : String? = null
        var aLatitude = 0.0
        var aLongitude = 0.0
        var strLatVal : String? = null
        var strLonVal : String? = null
        var datetime : String? = null
        var ei : ExifInterface? = null
        try
        {
            // Throws if the stream could not be opened, because the bang-bang cast runs before
            // IOException can be caught.
            // The EXIF data is read from a fresh stream of the image
            ei = ExifInterface(activity.contentResolver.openInputStream(selectedImageUri)!!)
        } catch (io: IOException) {
            io.printStackTrace()
        }

        // work out the latitude
        val strLatRef = ei?.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
        // "N" gives a positive latitude; any other non-empty reference is negated, so "S" with
        // 33.9 degrees yields -33.9.
        if ((strLatRef != null) && (!strLatRef.isEmpty()))
        {
            if (strLatRef == "N")
                aLatitude = WebApp.convertToDegree(ei!!.getAttribute(ExifInterface.TAG_GPS_LATITUDE))
            else if (strLatRef != null)
                aLatitude = 0 - WebApp.convertToDegree(ei!!.getAttribute(ExifInterface.TAG_GPS_LATITUDE))
        }
        else
        if (strLatRef != null)
            // Reached only when the reference is an empty string, which is handled like a southern
            // value.
            aLatitude = 0 - WebApp.convertToDegree(ei!!.getAttribute(ExifInterface.TAG_GPS_LATITUDE))

        // work out the longitude
        val strLonRef = ei?.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)
        // Same rule for longitude: "E" is positive, any other reference negative.
        if ((strLonRef != null) && (!strLonRef.isEmpty()))
        {
            if (strLonRef == "E")
                aLongitude = WebApp.convertToDegree(ei!!.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))
            else if (strLonRef != null)
                aLongitude = 0 - WebApp.convertToDegree(ei!!.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))
        }
        else
        if (strLonRef != null)
            aLongitude = 0 - WebApp.convertToDegree(ei!!.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))

        // The string "0.0" marks a missing coordinate; the app location fills only the string, so
        // aLatitude and aLongitude still hold the EXIF values passed to the cropper.
        strLatVal = "" + aLatitude
        strLonVal = "" + aLongitude

        // if we didn't get any lat/lon info, grab it from the app
        if (strLatVal == "0.0")
        {
            // With no current location the value stays "0.0" and is left out of meta later.
            val curLocation = cmApp.currentLocation
            if (curLocation != null)
            strLatVal = curLocation!!.latitude.toString()
        }
        if (strLonVal == "0.0")
        {
            val curLocation = cmApp.currentLocation
            if (curLocation != null)
            strLonVal = curLocation!!.longitude.toString()
        }

        // work out the date/time
        datetime = ei?.getAttribute(ExifInterface.TAG_DATETIME)
        // Without an EXIF date, the current device time is used at minute precision, in a
        // dash-separated layout rather than EXIF's colon-separated one.
        if (datetime == null)
        {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            datetime = dateFormat.format(Date())!!
        }
        orientationTag = ei?.getAttribute(ExifInterface.TAG_ORIENTATION)

        // check to see if the bitmap needs to be rotated
        // portrait mode - flip the orientation
        if (orientation == 90 && decodeOriginWidth > decodeOriginHeight) { // image in PORTRAIT mode, so swap width/height
            // Rotates 90 degrees only while the decoded bitmap is still landscape, then swaps the
            // recorded sizes: a 1000x750 decode becomes 750x1000.
            val matrix = Matrix()
            matrix.postRotate(90f)
            decodeImage = Bitmap.createBitmap(
                decodeImage,
                0,
                0,
                decodeImage.width,
                decodeImage.height,
                matrix,
                true
            )
            val temp = decodeOriginWidth
            decodeOriginWidth = decodeOriginHeight
            decodeOriginHeight = temp
        } else if (orientation == 180 && orientationTag != "180") {
            // A 180-degree turn keeps width and height, so no swap is needed.
            val matrix = Matrix()
            matrix.postRotate(180f)
            decodeImage = Bitmap.createBitmap(
                decodeImage,
                0,
                0,
                decodeImage.width,
                decodeImage.height,
                matrix,
                true
            )
        } else if (orientation == 270 && decodeOriginWidth > decodeOriginHeight) {
            // Same as the 90-degree case, rotating the other way and swapping the recorded sizes.
            val matrix = Matrix()
            matrix.postRotate(270f)
            decodeImage = Bitmap.createBitmap(
                decodeImage,
                0,
                0,
                decodeImage.width,
                decodeImage.height,
                matrix,
                true
            )
            val temp = decodeOriginWidth
            decodeOriginWidth = decodeOriginHeight
            decodeOriginHeight = temp
        }

        if (decodeImage == null)
            return // unable to rotate properly... dont process...

        var imageBytes : ByteArray? = null
        // With a null sizing no bitmap is encoded, imageBytes stays null and compressFormat stays
        // null, so the reply reports "jpg".
        if (sizing != null) {
            Dbg.d("imagecrop", "start resizing image")
            var pictureHeight = 500
            if (!(height.isNullOrEmpty()))
                // Falls back to 500 for a non-numeric size, like the guarded parse above.
                pictureHeight = height!!.toIntOrNull() ?: 500
            var pictureWidth = 500
            if (!(width.isNullOrEmpty()))
                pictureWidth = width!!.toIntOrNull() ?: 500

            // Fits inside the target box keeping the aspect ratio: 1000x750 into 500x500 has ratio
            // 1.333 > 1.0, so height becomes round(500 / 1.333) = 375, giving 500x375.
            if (sizing == "contain") {
                var iWidth = pictureWidth
                var iHeight = pictureHeight
                val ratio = decodeOriginWidth.toFloat() / decodeOriginHeight

                if (ratio > iWidth.toFloat() / iHeight.toFloat()) {
                    iHeight = Math.round(iWidth / ratio)
                } else {
                    iWidth = Math.round(iHeight * ratio)
                }

                // Filtering is off, so scaling uses nearest-neighbour sampling.
                decodeImage = Bitmap.createScaledBitmap(decodeImage, iWidth, iHeight, false)
            } else if (sizing == "usercrop") {
                // do nothing
            } else {
                // determine the sampling rate
                var sampleSize: Float
                // Scales so the side with the smaller ratio to the target matches it, then
                // center-crops: 4000x3000 into 500x500 gives scale 6.0, 667x500, cropped from x=83.
                if (decodeOriginWidth / pictureWidth.toFloat() < decodeOriginHeight / pictureHeight.toFloat())
                    sampleSize = decodeOriginWidth / pictureWidth.toFloat()
                else
                    sampleSize = decodeOriginHeight / pictureHeight.toFloat()

                val sizeRounded_W = (decodeOriginWidth / sampleSize).roundToInt()
                val sizeRounded_H = (decodeOriginHeight / sampleSize).roundToInt()
                decodeImage = Bitmap.createScaledBitmap(
                    decodeImage,
                    sizeRounded_W,
                    sizeRounded_H,
                    false
                )

                // Offsets split the overflow evenly; the axis that was matched to the target has
                // zero overflow and starts at 0.
                val startX = Math.max(0, sizeRounded_W - pictureWidth) / 2
                val startY = Math.max(0, sizeRounded_H - pictureHeight) / 2
                decodeImage = Bitmap.createBitmap(decodeImage, startX, startY, pictureWidth, pictureHeight)
            }

            Dbg.d("imagecrop", "finished resizing image")

            // Quality defaults to 100 and format to JPEG; only "png" switches to PNG, any other
            // value stays JPEG, and a non-numeric _quality throws NumberFormatException from
            // Integer.valueOf.
            var bQuality = 100
            compressFormat =
                Bitmap.CompressFormat.JPEG // default to JPEG if no other format is specified
            if (format != null) {
                if (format == "png")
                    compressFormat = Bitmap.CompressFormat.PNG
            }
            if (!(quality.isNullOrEmpty()))
                bQuality = Integer.valueOf(quality!!)

            // For user cropping, the bitmap and all parameters go to the cropper and this method
            // returns without a reply; cropperListener delivers the result later through
            // pendingCallback.
            if (sizing == "usercrop") {
                // Only camera photos are handed to PictureSaver, on a separate thread so encoding
                // does not block this call.
                if (isFromCamera) {
                    val imgSave = PictureSaver(
                        bQuality, activity,
                        compressFormat!!, decodeImage, selectedImageUri, save
                    )
                    val captureThread = Thread(imgSave)
                    captureThread.start()
                }

                val args = Bundle()

                args.putString("_width", "" + pictureWidth)
                args.putString("_height", "" + pictureHeight)
                // The rotated and resized bitmap itself is stored under this key as a Parcelable.
                args.putParcelable("pendImageUri", decodeImage)
                args.putDouble("lat", aLatitude)
                args.putDouble("lon", aLongitude)
                args.putString("createDate", datetime!!)
                args.putString("_sizing", sizing)
                args.putString("_format", format)
                args.putString("_quality", quality)
                args.putString("_overlay", overlay)
                args.putSerializable("cropperListener", cropperListener )
                args.putBundle("image_param_bundle", param)

                Dbg.d("imagecrop", "finished init bundle")

                // The cropper is started on the UI thread, whichever thread called this method.
                activity.runOnUiThread(
                    CropperLauncher(
                        2,
                        activity,
                        args
                    )
                )
                return
            }

            // Convert the bitmap into a LTE
            val bos = ByteArrayOutputStream()
            // For PNG the quality value is ignored by Bitmap.compress, since PNG is lossless.
            decodeImage!!.compress(compressFormat, bQuality, bos)

            // now fix up the doc format references
            decodeOriginHeight = decodeImage.height
            // The reported dimensions become those of the final bitmap after rotation and
            // resizing.
            decodeOriginWidth = decodeImage.width
            imageBytes = bos.toByteArray()

            // Camera photos are also passed to PictureSaver with the _save value, on their own
            // thread; gallery picks are not.
            if (isFromCamera) {
                val imgSave = PictureSaver(
                    bQuality, activity,
                    compressFormat!!, decodeImage, selectedImageUri, save
                )
                val captureThread = Thread(imgSave)
                captureThread.start()
            }
        }

        // set up the return response
        var base64 : String? = null
        // Only reached with a null sizing; stream is non-null here because a null stream makes
        // decodeSampledBitmap return null and the method return earlier.
        if (imageBytes == null) {
            val myBuffer = ByteArray(8192)
            val baos = ByteArrayOutputStream()
            try {
                var nbytesAvail : Int
                do {
                    nbytesAvail = stream!!.read(myBuffer)
                    if (nbytesAvail == -1) break
                    baos.write(myBuffer, 0, nbytesAvail)
                } while (true)
            }
            catch (io: IOException) {
                io.printStackTrace()
            }
            val imageDate = baos.toByteArray()
            base64 = Base64.encodeToString(imageDate, Base64.DEFAULT)
        } else {
            base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT)
        }
        // set up the return response
        var fileExt = "jpg"
        // The enum name gives "jpeg" or "png"; "jpeg" is then shortened to "jpg".
        if (compressFormat != null)
            fileExt = compressFormat.name.lowercase(Locale.getDefault())

        if(fileExt == "jpeg"){
            fileExt = "jpg"
        }

        val jsonObj = JsonObject()
        jsonObj.addProperty("imageData", base64)
        jsonObj.addProperty("format", fileExt)
        // Width and height are written as JSON numbers.
        jsonObj.addProperty("width", decodeOriginWidth)
        jsonObj.addProperty("height", decodeOriginHeight)

        val docMeta = JsonObject()
        // Coordinates still equal to "0.0" after the fallback are left out.
        if (strLatVal != "0.0")
            docMeta.addProperty("lat", strLatVal)
        if (strLonVal != "0.0")
            docMeta.addProperty("long", strLonVal)
        if (datetime != null && (!datetime.isEmpty()))
            docMeta.addProperty("datetime", datetime)
        // A Gson JsonObject is never JsonNull, so meta is always attached, possibly as an empty
        // object.
        if (!docMeta.isJsonNull) {
            jsonObj.add("meta", docMeta)
        }

        if (!isCallbackName(callback)) {
            pendingCallback = defaultCallback
            return
        }

        var jsCommand =
            "javascript:" + callback + "(\"complete\"," + jsonObj + ")"
        // Gson writes the base64 line breaks as the two characters backslash and n; removing them
        // leaves the image data as one unbroken string.
        jsCommand = jsCommand.replace("\\n", "")

        // Delivered once, then cleared so the function is not reused for a later result.
        pendingCallback(jsCommand)
        //reset the callback to default callback to avoid repeated use
        pendingCallback = defaultCallback

    }

    /**
     * Creates a cache file named by the current time in HHmmss form plus ".jpg", so two captures
     * in the same second share a name, and asks a camera app to write the photo there under
     * request code 30.
     */
    fun startCameraIntent(activity: Activity, bundle: Bundle) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val cal = Calendar.getInstance()
        cal.time
        val sdf = SimpleDateFormat("HHmmss")
        val uploadFile = Utils.GetFileCacheDir(activity.application, "cmCacheFileDir")
        if (!uploadFile.exists()) {
            uploadFile.mkdirs()
        }

        // A .nomedia file tells media scanners not to index this directory.
        val noMedia = File(uploadFile, ".nomedia")
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        val photoFile = File(uploadFile, sdf.format(cal.time) + ".jpg")
        // The authority is the package name plus ".provider"; getUriForFile throws
        // IllegalArgumentException if the file lies outside that provider's configured paths.
        val uri : Uri = FileProvider.getUriForFile(
            activity,
            activity.application.packageName + ".provider", photoFile
        )

        // The same URI is kept in cameraImageUri so onImagePickerResult can read the photo after
        // the camera returns.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // does the user want front camera?
        val camera = bundle.getString("_camera")
        if (camera == "front") {
            // Added only when _camera is "front"; this extra is a hint that camera apps may
            // ignore.
            cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        }

        // keep a reference to our camera storage location
        cameraImageUri = uri

        // kick off the camera activity
        activity.startActivityForResult(cameraIntent, 30)

    }

}
