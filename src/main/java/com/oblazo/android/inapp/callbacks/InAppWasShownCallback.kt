package com.oblazo.android.inapp.callbacks

import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorModel

/**
 * Tells whether a campaign may be shown again.
 */
abstract class InAppWasShownCallback {

    /**
     * The campaign is stored and passed its filters (this counts as one show).
     */
    abstract fun onSuccess(inApp: InApp)

    /**
     * The campaign may not be shown: expired, shown or clicked its number of times, dismissed
     * forever, or not stored (inApp null).
     */
    abstract fun onError(inApp: InApp?, error: InAppErrorModel)
}
