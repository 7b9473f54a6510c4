/*
 * Limits work by app visibility when background requests are to be restricted. In that case
 * initObserver attaches OblazoLifeObserver to the process lifecycle, and isNotOnForeground reads
 * the state that observer stored.
 */
package com.oblazo.android.commons.utils

import android.content.Context

import androidx.lifecycle.ProcessLifecycleOwner

import com.oblazo.android.commons.models.BackgroundRequestsState
import com.oblazo.android.commons.models.ObserverState
import com.oblazo.android.commons.observers.OblazoLifeObserver

object ObserverUtils{

    private fun areBackgroundRequestsDisabled(context: Context): Boolean{
        // True when the local flag is set and the remote state is not DISABLED, or the local flag
        // is clear and the remote state is ENABLED. For example, local true with remote NO_ASSIGN
        // gives true, and local false with NO_ASSIGN gives false.
        return (CorePreferenceUtils.isBackgroundRequestsDisabled(context) && CorePreferenceUtils.isConfigRemoteBackgroundRequestsDisabled(context) != BackgroundRequestsState.DISABLED) || (!CorePreferenceUtils.isBackgroundRequestsDisabled(context) && CorePreferenceUtils.isConfigRemoteBackgroundRequestsDisabled(context) == BackgroundRequestsState.ENABLED)
    }

    fun initObserver(context: Context) {
        if (areBackgroundRequestsDisabled(context)) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(OblazoLifeObserver(context))
        }
    }

    fun isNotOnForeground(context: Context, fromTag: String, fromMethod:String): Boolean{
        val log = Log(fromTag, context)
        if (areBackgroundRequestsDisabled(context)) {
            val state = CorePreferenceUtils.getObserverState(context)
            // Any stored state other than FOREGROUND, including NONE and CREATE, counts as not in
            // the foreground.
            if (state != ObserverState.FOREGROUND) {
                log.d("app is not on foreground and call $fromMethod can overload our server")
                    .writeLog()
                return true
            } else {
                log.d("app is on foreground and can run correctly").writeLog()
            }
        }
        return false
    }
}
