package com.oblazo.android.inapp.callbacks

import android.webkit.WebView

import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppErrorModel

/**
 * Hears what happens to a campaign being shown. Each method has a default that only logs, so an
 * app overrides just the events it wants.
 */
open class ShowInAppCallback {

    /**
     * Every default only writes this line. An override replaces it unless it calls super. inApp
     * may be null, so the code is read with ?. and logs "null" then. idInApp is the campaign's
     * schema code, and timeInApp is showTime in seconds.
     */
    private fun log(event: String) = Log(TAG).d(event).writeLog()

    /**
     * The campaign's content is there and about to be drawn.
     */
    open fun onSuccess(inApp: InApp?) = log("onSuccess ${inApp?.schema?.code}")

    /**
     * The campaign's page has loaded in the WebView.
     */
    open fun onLoad(idInApp: String?, webView: WebView?) = log("onLoad $idInApp")

    /**
     * The campaign could not be shown.
     */
    open fun onFail(idInApp: String?, webView: WebView?, message: String?) = log("onFail $idInApp: $message")

    /**
     * A button of the campaign was clicked.
     */
    open fun didClicked() = log("didClicked")

    /**
     * A button of the campaign was clicked, with the action it carried.
     */
    open fun didClicked(inApp: InApp?, action: InAppAction?) = log("didClicked ${inApp?.schema?.code} $action")

    /**
     * Not shown: the campaign reached its number of clicks.
     */
    open fun didClickOut(inApp: InApp?, error: InAppErrorModel?) = log("didClickOut ${inApp?.schema?.code} $error")

    /**
     * Not shown, or closed: the campaign is dismissed forever.
     */
    open fun didDismissForever(inApp: InApp?, error: InAppErrorModel?) = log("didDismissForever ${inApp?.schema?.code} $error")

    /**
     * Not shown: the campaign has expired.
     */
    open fun didExpired(inApp: InApp?, error: InAppErrorModel?) = log("didExpired ${inApp?.schema?.code} $error")

    /**
     * A form of the campaign was sent with fields that are empty or of the wrong type.
     */
    open fun didFormError(inApp: InApp?, error: ArrayList<InAppErrorModel>?) = log("didFormError ${inApp?.schema?.code} $error")

    /**
     * A form of the campaign was checked and sent.
     */
    open fun didFormSubmit(inApp: InApp?) = log("didFormSubmit ${inApp?.schema?.code}")

    /**
     * Not shown: the campaign reached its number of shows.
     */
    open fun didShowManyTimes(inApp: InApp?, error: InAppErrorModel?) = log("didShowManyTimes ${inApp?.schema?.code} $error")

    /**
     * The campaign's showTime (seconds) has passed since its page loaded.
     */
    open fun onShowTimeFinished(idInApp: String?, webView: WebView?, timeInApp: Int) = log("onShowTimeFinished $idInApp $timeInApp")

    /**
     * One tag is shared by every default log line.
     */
    private companion object {
        const val TAG = "[IND]ShowInAppCallback"
    }
}
