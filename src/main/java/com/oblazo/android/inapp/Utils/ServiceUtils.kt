package com.oblazo.android.inapp.Utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.InAppConfiguration

/**
 * Services the in-app module runs: location updates, kept as the last known latitude and
 * longitude that the campaign requests send.
 */
object ServiceUtils {

    /**
     * Request code that InAppOblazo.onRequestPermissionsResult answers.
     */
    const val LOCATION_PERMISSION_REQUEST = 50001

    /**
     * Starts location updates when location is enabled (by this configuration or stored). Without
     * the permission, an Activity context asks for it when the configuration says so; the answer
     * reaches InAppOblazo.onRequestPermissionsResult.
     */
    fun registerServices(context: Context, configuration: InAppConfiguration) {
        // Location runs when it is enabled either by this configuration or by an earlier stored
        // one.
        if (!configuration.locationEnabled && !CorePreferenceUtils.getLocationEnabled(context)) return
        // Either fine or coarse permission is enough to start updates.
        if (hasLocationPermission(context)) {
            registerLocationService(context)
        } else if (configuration.autoRequestPermissionLocation && context is Activity) {
            // Only fine location is requested. The answer comes back under
            // LOCATION_PERMISSION_REQUEST.
            context.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
        }
    }

    /**
     * Location updates are the push module's: the same listener keeps the latitude and longitude.
     */
    fun registerLocationService(context: Context) {
        // The full name is needed because this object is also called ServiceUtils.
        com.oblazo.android.push.utils.ServiceUtils.registerLocationService(context)
    }

    private fun hasLocationPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
