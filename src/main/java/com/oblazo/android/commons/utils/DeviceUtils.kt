package com.oblazo.android.commons.utils

import android.content.Context

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Device helpers.
 */
object DeviceUtils {

    /**
     * Keyed hash of a value, as lowercase hex; empty when the key or the value is missing or the
     * algorithm fails.
     */
    fun hMac(context: Context, algorithm: String, key: String?, value: String?): String {
        if (key == null || value == null) {
            return ""
        }
        return try {
            val mac = Mac.getInstance(algorithm)
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), algorithm))
            // Each byte becomes two lowercase hex digits, negative bytes included; a 32-byte
            // result gives 64 characters.
            mac.doFinal(value.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Log("[IND]DeviceUtils", context).e("hMac: ${e.localizedMessage}").writeLog()
            ""
        }
    }
}
