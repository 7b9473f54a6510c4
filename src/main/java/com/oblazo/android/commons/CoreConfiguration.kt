/*
 * Holds mutable SDK settings with defaults, such as the app key, maintenance window, location and
 * logging options and the device API base URL. Subclasses must implement updateConfiguration to
 * refresh these fields using a Context.
 */
package com.oblazo.android.commons

import android.content.Context

import com.oblazo.android.commons.models.LogLevel

abstract class CoreConfiguration {

    var appKey: String? = null
    var defaultActivity: String? = null
    var disabledPushService: Boolean = false
    var enabled: Int = 0
    var avoidCypher: Boolean = false
    var productName: String? = null
    var productVersion: String? = null
    var serviceSyncTime: Int = 1
    var maintenanceStart: String = "01:00"
    var maintenanceEnd: String = "05:00"
    /**
     * Unlike the other flags this one is nullable, so readers must handle null as well as true and
     * false.
     */
    var backgroundRequestsDisabled: Boolean? = false

    //Location config
    var locationEnabled: Boolean = false
    var autoRequestPermissionLocation: Boolean = false
    var autoRequestPermissionTelephony: Boolean = false
    var locationUpdateMinutes: Int = 0
    var locationDistance: Int = 0
    var locationAccuracy: Int = 0

    //Log config
    var logLevel: LogLevel = LogLevel.DEBUG

    //URL base of the Device Api
    var urlDeviceApi: String = "https://device-api.pushservice.example/v1"

    abstract fun updateConfiguration(context: Context)
}
