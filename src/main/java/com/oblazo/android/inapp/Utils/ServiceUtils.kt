package com.oblazo.android.inapp.Utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.InAppConfiguration

/**
 * Services the in-app module runs: location updates, kept as the last known latitude and
 * longitude that the campaign requests send.
 */
object ServiceUtils {

    private const val TAG = "[IND]InAppServiceUtils"
    /**
     * Request code that InAppOblazo.onRequestPermissionsResult answers.
     */
    const val LOCATION_PERMISSION_REQUEST = 50001

    private var listener: LocationListener? = null

    /**
     * Starts location updates when location is enabled (by this configuration or stored). Without
     * the permission, an Activity context asks for it when the configuration says so; the answer
     * reaches InAppOblazo.onRequestPermissionsResult.
     */
    fun registerServices(context: Context, configuration: InAppConfiguration) {
        if (!configuration.locationEnabled && !CorePreferenceUtils.getLocationEnabled(context)) return
        if (hasLocationPermission(context)) {
            registerLocationService(context)
        } else if (configuration.autoRequestPermissionLocation && context is Activity) {
            context.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
        }
    }

    /**
     * Stores the last known location and listens for updates every stored number of minutes and
     * metres, replacing the listener of an earlier call.
     */
    fun registerLocationService(context: Context) {
        val log = Log(TAG, context)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (manager == null || !hasLocationPermission(context)) {
            log.w("location not available or not permitted").writeLog()
            return
        }
        try {
            val provider = if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER
                else LocationManager.NETWORK_PROVIDER
            manager.getLastKnownLocation(provider)?.let { store(context, it) }
            listener?.let { manager.removeUpdates(it) }
            val appContext = context.applicationContext ?: context
            val newListener = LocationListener { location -> store(appContext, location) }
            listener = newListener
            manager.requestLocationUpdates(provider,
                CorePreferenceUtils.getLocationUpdateMinutes(context) * 60_000L,
                CorePreferenceUtils.getLocationDistance(context).toFloat(), newListener, Looper.getMainLooper())
            CorePreferenceUtils.setLocationPermissionEnabled(context, true)
            log.d("location updates on $provider").writeLog()
        } catch (e: Exception) {
            log.e("location: ${e.localizedMessage}").writeLog()
        }
    }

    private fun store(context: Context, location: Location) {
        CorePreferenceUtils.setLocationLatitude(context, location.latitude.toFloat())
        CorePreferenceUtils.setLocationLongitude(context, location.longitude.toFloat())
    }

    private fun hasLocationPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
