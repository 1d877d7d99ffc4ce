/*
 * Lets the user take a photo with the camera or pick one from the gallery, and turns it into a
 * PickerResult. showPickerDialog offers both choices, asks for camera permission when it is
 * missing, and starts an intent for result from the given fragment or activity with request code
 * 5003 or 5004. The host must forward onActivityResult to getImageFromActivityResult. That method
 * loads the bitmap, rotates camera photos by their EXIF orientation, keeps gallery GIFs as raw
 * bytes, and deletes the shared cache file. Every camera shot goes to one fixed cache file exposed
 * through a FileProvider URI.
 */
package com.jalverel.helpontour.Misc

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.jalverel.helpontour.App
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.R
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.io.File

class ImagePicker(private val activity: MainActivity)
{
    /**
     * Each camera capture overwrites this single file, and it is deleted after every result that
     * reaches getNormalizedBitmap.
     */
    private val file = File(App.context.cacheDir, "image.tmp")
    /**
     * Content URI the camera app writes to; if no FileProvider with this authority is declared,
     * getUriForFile throws while the picker is being built.
     */
    private val uri: Uri = FileProvider.getUriForFile(activity, "com.jalverel.mark_tuan.provider", file)
    private val permissionsManager = PermissionManager(activity)

    fun showPickerDialog(fragment: Fragment, title: String?)
    {
        showPickerDialogOnFragmentOrActivity(fragment, title)
    }

    fun showPickerDialog(activity: Activity, title: String?)
    {
        showPickerDialogOnFragmentOrActivity(activity, title)
    }

    /**
     * Also returns null for a gallery result with no Intent or no data URI, and for a bitmap that
     * cannot be loaded.
     */
    fun getImageFromActivityResult(requestCode: Int, resultCode: Int, data: Intent?): PickerResult?
    {
        // 5003 is the camera and 5004 the gallery; any other code or a
        // cancelled pick gives null.
        if (resultCode == Activity.RESULT_OK && (requestCode == 5003 || requestCode == 5004))
        {
            var uriToHandle: Uri? = null
            if (requestCode == 5003)
            {
                // The camera returns no data URI, so the photo is read back from the output URI
                // passed in takePictureFromCamera.
                uriToHandle = this.uri
            }
            else
            {
                if (data == null)
                {
                    return null
                }
                uriToHandle = data.data
            }
            if (uriToHandle != null)
            {
                val result: PickerResult? = getNormalizedBitmap(uriToHandle)
                // The temp file is removed whether or not loading produced a result, so the photo
                // does not stay in the cache.
                if (file.exists())
                {
                    file.delete()
                }
                return result
            }
        }
        return null
    }

    /**
     * Takes Any so one dialog serves both fragments and activities; the result goes back to
     * whichever one started the intent, and that host must pass it on.
     */
    private fun showPickerDialogOnFragmentOrActivity(fragmentOrActivity: Any, title: String?)
    {
        val items: Array<CharSequence> = arrayOf<CharSequence>(this.activity.getString(R.string.profile_select_avatar_camera), this.activity.getString(R.string.profile_select_avatar_gallery))
        val builder = AlertDialog.Builder(this.activity)
            .setTitle(title)
            .setItems(items) { di, which ->
                when (which)
                {
                    // Indices follow the order of items: 0 is camera, 1 is gallery.
                    0 ->
                    {
                        // Without permission, the capture runs later as the callback given to
                        // requestCameraPermissions.
                        if (permissionsManager.isCameraPermissionsGranted) takePictureFromCamera(fragmentOrActivity)
                        else permissionsManager.requestCameraPermissions { takePictureFromCamera(fragmentOrActivity) }
                    }
                    1 -> takePictureFromLibrary(fragmentOrActivity)
                }
                di.dismiss()
            }
            .setNegativeButton(R.string.profile_select_avatar_cancel) { di, _ ->
                di.dismiss()
            }
        builder.create().show()
    }

    private fun takePictureFromLibrary(fragmentOrActivity: Any)
    {
        val pickerIntent = Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // A value that is neither a Fragment nor an Activity is ignored and starts nothing.
        if (fragmentOrActivity is Fragment)
        {
            fragmentOrActivity.startActivityForResult(pickerIntent, 5004)
        }
        else if (fragmentOrActivity is Activity)
        {
            fragmentOrActivity.startActivityForResult(pickerIntent, 5004)
        }
    }

    internal fun takePictureFromCamera(fragmentOrActivity: Any)
    {
        val pickerIntent = Intent("android.media.action.IMAGE_CAPTURE")
        // "output" is the key of MediaStore.EXTRA_OUTPUT; it tells the camera app to write the
        // full-size photo to the cache file URI.
        pickerIntent.putExtra("output", this.uri)
        if (fragmentOrActivity is Fragment)
        {
            fragmentOrActivity.startActivityForResult(pickerIntent, 5003)
        }
        else if (fragmentOrActivity is Activity)
        {
            fragmentOrActivity.startActivityForResult(pickerIntent, 5003)
        }

    }

    /**
     * Camera results are recognised by matching this.uri, and only they get EXIF rotation, because
     * the EXIF data is read from the local cache file path.
     */
    private fun getNormalizedBitmap(uri: Uri): PickerResult?
    {
        val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(App.context.getContentResolver(), uri) ?: return null

        return if (uri == this.uri)
        {
            // For ORIENTATION_ROTATE_90, a 4000x3000 bitmap becomes 3000x4000; undefined, normal
            // and flipped orientations leave the bitmap unchanged.
            var orientation = ExifInterface(this.file.absolutePath).getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED)
            val rotatedBitmap = when (orientation)
            {
                ExifInterface.ORIENTATION_ROTATE_270 -> TransformationUtils.rotateImage(bitmap, 270)
                ExifInterface.ORIENTATION_ROTATE_180 -> TransformationUtils.rotateImage(bitmap, 180)
                ExifInterface.ORIENTATION_ROTATE_90 -> TransformationUtils.rotateImage(bitmap, 90)
                else -> bitmap
            }
            BitmapImage(rotatedBitmap)
        }
        else
        {
            val gifType = "image/gif"
            // A gallery GIF is returned as its raw file bytes, which keeps the animation, with
            // width and height taken from the decoded bitmap; if the stream cannot be opened the
            // result is null.
            if (App.context.getContentResolver().getType(uri) == gifType)
            {
                val stream = App.context.getContentResolver().openInputStream(uri)
                val bytes = stream?.use { it.readBytes() }
                bytes?.let { GifImage(it, bitmap.width, bitmap.height) }
            }
            else
            {
                BitmapImage(bitmap)
            }
        }
    }

    /**
     * Marker type; callers tell BitmapImage and GifImage apart with type checks.
     */
    interface PickerResult

    class BitmapImage(val bitmap: Bitmap) : PickerResult

    class GifImage(val data: ByteArray, val width: Int, val height: Int) : PickerResult
}
