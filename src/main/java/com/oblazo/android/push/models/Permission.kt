/*
 * Reports the current state of the notification and location permissions as name and granted
 * pairs. getPermissions reads each one afresh from the context on every call: notifications from
 * the app-level switch of NotificationManagerCompat, and both location permissions from a runtime
 * permission check.
 */
package com.oblazo.android.push.models

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * State of one permission the SDK uses.
 */
class Permission(val name: String, val granted: Boolean) {

    /**
     * Gives, for example, android.permission.ACCESS_FINE_LOCATION=true.
     */
    override fun toString(): String = "$name=$granted"

    companion object {

        /**
         * Notifications (allowed for this app) and fine and coarse location (granted).
         */
        @JvmStatic
        fun getPermissions(context: Context): Array<Permission> = arrayOf(
            Permission(Manifest.permission.POST_NOTIFICATIONS,
                NotificationManagerCompat.from(context).areNotificationsEnabled()),
            Permission(Manifest.permission.ACCESS_FINE_LOCATION, isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)),
            Permission(Manifest.permission.ACCESS_COARSE_LOCATION, isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)))

        /**
         * Any result other than PERMISSION_GRANTED counts as not granted.
         */
        private fun isGranted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
