/*
 * Records the app's process lifecycle stage in preferences. Each annotated handler logs the event
 * and, when a context is present, stores the matching ObserverState through CorePreferenceUtils.
 * ObserverUtils registers this observer with ProcessLifecycleOwner, and later reads the stored
 * state back to decide whether the app is in the foreground.
 */
package com.oblazo.android.commons.observers

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.oblazo.android.commons.models.ObserverState
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log

class OblazoLifeObserver (val context: Context?) : LifecycleObserver {
    private val log = Log("OblazoLifeObserver")

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onEnterCreate() {
        log.d("app is on create").writeLog()
        if (context != null){
            CorePreferenceUtils.setObserverState(context, ObserverState.CREATE)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        log.d("app is on foreground").writeLog()
        if (context != null){
            CorePreferenceUtils.setObserverState(context, ObserverState.FOREGROUND)
        } else {
            log.d("there is no context").writeLog()
            CorePreferenceUtils.setObserverState(null, ObserverState.BACKGROUND)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        log.d("app is on background").writeLog()
        if (context != null){
            CorePreferenceUtils.setObserverState(context, ObserverState.BACKGROUND)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onEnterDestroy(){
        log.d("app is on destroy").writeLog()
        if (context != null){
            CorePreferenceUtils.setObserverState(context, ObserverState.DESTROY)
        }
    }
}
