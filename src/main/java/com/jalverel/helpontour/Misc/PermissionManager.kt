package com.jalverel.helpontour.Misc

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.jalverel.helpontour.MainActivity

/**
 * Reads the activity only when asked, so it can be built while the activity is constructed.
 */
class PermissionManager(private val activity: MainActivity) {
    val isCameraPermissionsGranted: Boolean
        get() = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * onGranted runs once the user has granted the camera; a refusal does nothing.
     */
    fun requestCameraPermissions(onGranted: () -> Unit) {
        activity.waitForPermissionsResult = { requestCode ->
            if (requestCode == cameraRequestCode && isCameraPermissionsGranted) onGranted()
        }
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), cameraRequestCode)
    }

    companion object {
        private const val cameraRequestCode = 5005
    }
}
