package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.Intent

import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction

/**
 * Builds the intent a click on a campaign starts, carrying what was clicked so the app can read it.
 */
object InAppSendStatistics {

    const val EXTRA_SOURCE = "oblazo.inapp.source"
    const val EXTRA_INAPP_ID = "oblazo.inapp.id"
    const val EXTRA_INAPP_CODE = "oblazo.inapp.code"
    const val EXTRA_INAPP_VERSION = "oblazo.inapp.version"
    const val EXTRA_ACTION = "oblazo.inapp.action"

    /**
     * The intent to start: the given one, else the action's; null when there is none.
     * @param source where the click happened, e.g. "content"
     */
    fun getIntent(context: Context, isAppAction: Boolean, intent: Intent?, source: String,
                  inApp: InApp, action: InAppAction?): Intent? {
        // An intent from the caller wins over the action's own. The isAppAction flag plays no part
        // in the choice.
        val result = intent ?: action?.getIntent(context)
        // The extras are written into the chosen intent itself, not into a copy.
        return result?.apply {
            putExtra(EXTRA_SOURCE, source)
            putExtra(EXTRA_INAPP_ID, inApp.inAppId)
            putExtra(EXTRA_INAPP_CODE, inApp.schema.code)
            putExtra(EXTRA_INAPP_VERSION, inApp.inAppVersion)
            // The action is sent as its toString() text, and only when there is one.
            action?.let { putExtra(EXTRA_ACTION, it.toString()) }
        }
    }

}
