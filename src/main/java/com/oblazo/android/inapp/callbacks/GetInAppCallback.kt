package com.oblazo.android.inapp.callbacks

import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorModel

/**
 * Result of looking a campaign up in the local store and checking its filters.
 */
abstract class GetInAppCallback {

    /**
     * Stored and it passed the filters.
     */
    abstract fun didFound(inApp: InApp)

    /**
     * Not in the local store.
     */
    abstract fun notFound()

    /**
     * Each of these gets the stored campaign together with the error of the filter it failed.
     */
    abstract fun didExpired(inApp: InApp, error: InAppErrorModel)

    abstract fun didShowManyTimes(inApp: InApp, error: InAppErrorModel)

    abstract fun didClickOut(inApp: InApp, error: InAppErrorModel)

    abstract fun didDismissForever(inApp: InApp, error: InAppErrorModel)
}
