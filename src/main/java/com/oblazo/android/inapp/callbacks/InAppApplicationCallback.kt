package com.oblazo.android.inapp.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.models.InAppApplication

import org.json.JSONObject

/**
 * Receives the application's in-app configuration.
 * @param tag log tag of the caller
 */
abstract class InAppApplicationCallback(val context: Context, val tag: String) : BaseCallback() {

    /**
     * Called both from InAppApplicationResponse, which has already cached the model, and from
     * onSuccess(json) below.
     */
    abstract fun onSuccess(inAppApplication: InAppApplication)

    /**
     * A configuration handed as JSON is read as given, without caching it again.
     */
    override fun onSuccess(json: JSONObject?) {
        Log(tag, context).d("inApp application received").writeLog()
        onSuccess(InAppApplication(context, json, true))
    }
}
