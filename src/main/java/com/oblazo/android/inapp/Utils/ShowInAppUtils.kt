package com.oblazo.android.inapp.Utils

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView

import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.DateUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.InAppOblazo
import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.InAppCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppNotification

import org.json.JSONArray

/**
 * Finds a campaign (local store first, else the server), checks its filters and shows it in a
 * WebView or as a popup over a view; keeps the store up to date with shows, clicks and dismissals.
 */
object ShowInAppUtils {

    private const val TAG = "[IND]ShowInAppUtils"
    private const val LAYOUT_FULLSCREEN = "fullscreen"

    /**
     * Shows the campaign of a code. A stored campaign is checked by InAppFilterUtils; an unknown one
     * is asked of the server, stored and checked (which counts the show). The callback hears the
     * filter that refused it, or what happens while it is shown.
     * @param view the WebView to draw in, or (popup) the view the popup shows over
     * @param closeIcon button that closes the popup; null uses the SDK's own
     * @param closeIconDisabled the popup has no close button
     */
    fun inAppValidations(context: Context, view: View?, code: String, closeIcon: ImageButton?,
                         closeIconDisabled: Boolean, popup: Boolean, callback: ShowInAppCallback?) {
        // Checked before any look-up, so neither the store nor the server is touched without a
        // valid app key.
        if (!InAppValidations.isValidFormatRequest(context)) {
            callback?.onFail(code, view as? WebView, ErrorMessage.APPKEY_BAD_REQUEST.errorMessage)
            return
        }
        // Maps the stored campaign's filter results onto the show callback. An unknown code goes
        // on to the server.
        val found = object : GetInAppCallback() {
            override fun didFound(inApp: InApp) = show(context, view, inApp, closeIcon, closeIconDisabled, popup, callback)

            override fun notFound() = inAppFromServer(context, view, code, closeIcon, closeIconDisabled, popup, callback)

            override fun didExpired(inApp: InApp, error: InAppErrorModel) {
                callback?.didExpired(inApp, error)
            }

            override fun didShowManyTimes(inApp: InApp, error: InAppErrorModel) {
                callback?.didShowManyTimes(inApp, error)
            }

            override fun didClickOut(inApp: InApp, error: InAppErrorModel) {
                callback?.didClickOut(inApp, error)
            }

            override fun didDismissForever(inApp: InApp, error: InAppErrorModel) {
                callback?.didDismissForever(inApp, error)
            }
        }
        // Only the local look-up is guarded here. Failures on the server path arrive in
        // inAppFromServer's onFail.
        try {
            InAppFilterUtils.inAppWasGot(context, code, view, closeIcon, closeIconDisabled, popup, found, callback)
        } catch (e: Exception) {
            // A stored campaign whose expiry date cannot be read.
            Log(TAG, context).e("$code: ${e.localizedMessage}").writeLog()
            callback?.onFail(code, view as? WebView, InAppErrorMessage.INAPP_SHOW_INAPP_ERROR.errorMessage)
        }
    }

    private fun inAppFromServer(context: Context, view: View?, code: String, closeIcon: ImageButton?,
                                closeIconDisabled: Boolean, popup: Boolean, callback: ShowInAppCallback?) {
        InAppOblazo.inAppGet(context, code, object : InAppCallback(context) {
            override fun onSuccess(inApp: InApp) {
                // The campaign is stored before it is checked, so the filters see the show record
                // kept for the same id and version.
                val stored = addNewInApp(context, inApp)
                // Expiry is checked before the filters, on the stored copy. An expired campaign is
                // stored but not shown.
                if (isExpired(stored)) {
                    callback?.didExpired(stored, InAppErrorUtils.showError(InAppErrorCode.INAPP_WAS_EXPIRED, null))
                    return
                }
                val error = InAppFilterUtils.wasInAppPassedFilterProperties(context, stored)
                // Dismissed forever and clicked too often have their own callbacks. Every other
                // filter error is reported as shown too many times.
                when (error?.errorCode) {
                    null -> show(context, view, stored, closeIcon, closeIconDisabled, popup, callback)
                    InAppErrorCode.POPUP_DISMISSED_FOREVER -> callback?.didDismissForever(stored, error)
                    InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES -> callback?.didClickOut(stored, error)
                    else -> callback?.didShowManyTimes(stored, error)
                }
            }

            override fun onFail(error: ErrorModel?) {
                // The server's description is preferred to the code's generic message. A null
                // error falls back to GENERAL_ERROR.
                val message = error?.let { it.descriptionMessage ?: it.errorMessage.errorMessage }
                callback?.onFail(code, view as? WebView, message ?: ErrorMessage.GENERAL_ERROR.errorMessage)
            }
        })
    }

    private fun show(context: Context, view: View?, inApp: InApp, closeIcon: ImageButton?,
                     closeIconDisabled: Boolean, popup: Boolean, callback: ShowInAppCallback?) {
        when {
            // Posted so the popup is built on the view's UI thread, once the view is in a window
            // that showAtLocation can use.
            popup && view != null -> view.post { showPopUp(context, view, inApp, closeIcon, closeIconDisabled, callback) }
            // Without a popup, the view must itself be a WebView. A popup with a null view also
            // fails here.
            view is WebView -> InAppNotification.showInApp(context, view, inApp, callback)
            else -> callback?.onFail(inApp.schema.code, null, InAppErrorMessage.INAPP_SHOW_INAPP_ERROR.errorMessage)
        }
    }

    /**
     * A popup over the view with a WebView of the campaign's size (dp, scaled to the screen; the
     * "fullscreen" layout or no size takes most of the screen) and a close button at its top right.
     */
    private fun showPopUp(context: Context, view: View, inApp: InApp, closeIcon: ImageButton?,
                          closeIconDisabled: Boolean, callback: ShowInAppCallback?) {
        val code = inApp.schema.code
        try {
            val width = PopUpUtils.dpToPx(context, inApp.schema.width.toFloat())
            val height = PopUpUtils.dpToPx(context, inApp.schema.height.toFloat())
            // The "fullscreen" layout, or a width or height of zero or less, uses the full-screen
            // size instead of the campaign's.
            val size = if (inApp.properties.layout == LAYOUT_FULLSCREEN || width <= 0f || height <= 0f) {
                PopUpUtils.fullScreenResize(width.toInt(), height.toInt())
            } else {
                val scale = PopUpUtils.scalePopUp(width, height)
                // Both sides get the same factor, so the aspect ratio is kept. For example,
                // 600×400 px at scale 0.5 gives 300×200.
                doubleArrayOf(width * scale, height * scale)
            }
            val webView = WebView(context)
            val frame = FrameLayout(context)
            frame.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // A focusable popup takes input away from the window below while it is shown.
            val popupWindow = PopupWindow(frame, size[0].toInt(), size[1].toInt(), true)
            if (!closeIconDisabled) {
                val close: View = closeIcon ?: closeButton(context)
                (close.parent as? ViewGroup)?.removeView(close)
                frame.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
                close.setOnClickListener {
                    popupWindow.dismiss()
                    // Dismiss-forever is recorded only through this button, not when the popup
                    // closes in other ways.
                    if (inApp.properties.dismissForever) {
                        PopUpUtils.addNewInAppToDismissForever(context, inApp)
                        callback?.didDismissForever(inApp, InAppErrorUtils.showError(InAppErrorCode.POPUP_DISMISSED_FOREVER, code))
                    }
                }
            }
            // The popup is on screen before the content loads. PopUpCallback closes it if loading
            // fails or time runs out.
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
            InAppNotification.showInApp(context, webView, inApp, PopUpCallback(popupWindow, callback))
        } catch (e: Exception) {
            Log(TAG, context).e("popup $code: ${e.localizedMessage}").writeLog()
            callback?.onFail(code, null, InAppErrorMessage.INAPP_SHOW_POPUP_ERROR.errorMessage)
        }
    }

    /**
     * The SDK's close button: a drawn cross, no resources.
     */
    private fun closeButton(context: Context): View = TextView(context).apply {
        val padding = PopUpUtils.dpToPx(context, 8f).toInt()
        // A text cross, so no drawable resource is needed.
        text = "\u2715"
        textSize = 20f
        setTextColor(Color.DKGRAY)
        setPadding(padding, padding, padding, padding)
        contentDescription = "close"
    }

    /**
     * Stores a campaign that came from the server. A stored copy of the same id and version keeps
     * what the device did with it (shows, clicks, dismissal); another version starts afresh.
     * @return the stored campaign
     */
    fun addNewInApp(context: Context, inApp: InApp): InApp {
        val database = InAppDatabase(context).open()
        val dao = database.mInAppDao
        val stored = dao?.searchInApp(inApp.schema.code)
        if (stored != null) {
            // Only the same id and version keep the stored show record. Otherwise the server's
            // copy brings its own counts.
            if (stored.inAppId == inApp.inAppId && stored.inAppVersion == inApp.inAppVersion) {
                inApp.inAppShow = stored.inAppShow
            }
            // The server's copy replaces the stored fields.
            dao.updateInAppField(inApp)
        } else {
            dao?.insert(inApp)
        }
        // The campaign is read back, so callers get exactly what the store holds. Without a DAO,
        // the given copy is returned.
        val result = dao?.searchInApp(inApp.schema.code) ?: inApp
        database.close()
        return result
    }

    /**
     * Counts a click on the campaign, in the store and on the given copy.
     */
    fun addNewInAppClick(context: Context, inApp: InApp) {
        val database = InAppDatabase(context).open()
        val dao = database.mInAppDao
        val stored = dao?.searchInApp(inApp.schema.code)
        // The stored count wins over the copy's. For example, stored 2 and copy 1 both become 3.
        val clicks = (stored?.inAppShow?.timesClicked ?: inApp.inAppShow.timesClicked) + 1
        inApp.inAppShow.timesClicked = clicks
        // A campaign that is not stored only counts the click on the given copy. Nothing is
        // written.
        stored?.let {
            it.inAppShow.timesClicked = clicks
            dao.updateInAppField(it)
        }
        database.close()
    }

    /**
     * Adds the campaign's code to the list of campaigns dismissed forever kept in preferences.
     */
    fun addDismissForever(context: Context, inApp: InApp) {
        // The preference holds a JSON array of campaign codes.
        val list = InAppUtils.convertToJSONArray(InAppPreferenceUtils.getInAppDismissForever(context))
        val code = inApp.schema.code
        // A code is added only once, so the list never has duplicates.
        if ((0 until list.length()).none { list.optString(it) == code }) {
            InAppPreferenceUtils.setInAppDismissForever(context, list.put(code).toString())
        }
    }

    /**
     * Asks the server again for an expired campaign. When the answer is no longer expired it is
     * stored and looked up again, so the callbacks hear the result of the fresh copy.
     */
    fun updateInAppGet(context: Context, inApp: InApp, view: View?, closeIcon: ImageButton?, closeIconDisabled: Boolean,
                       popup: Boolean, callback: GetInAppCallback?, showInAppCallback: ShowInAppCallback?) {
        val code = inApp.schema.code
        InAppOblazo.inAppGet(context, code, object : InAppCallback(context) {
            override fun onSuccess(inApp: InApp) {
                // When the campaign is still expired, neither callback is called. The case is only
                // logged.
                if (isExpired(inApp)) {
                    Log(TAG, context).d("$code is still expired").writeLog()
                    return
                }
                // Stored first, so the look-up below filters the fresh copy. Its show record is
                // kept only for the same id and version.
                addNewInApp(context, inApp)
                InAppFilterUtils.inAppWasGot(context, code, view, closeIcon, closeIconDisabled, popup, callback, showInAppCallback)
            }

            override fun onFail(error: ErrorModel?) {
                // A failed renewal is only logged, and the callbacks hear nothing.
                Log(TAG, context).w("$code not renewed: $error").writeLog()
            }
        })
    }

    /**
     * A campaign without a readable expiry date does not expire here.
     */
    private fun isExpired(inApp: InApp): Boolean =
        inApp.expiredDate?.let { DateUtils.getDate(it) }?.before(DateUtils.getDateNow()) ?: false

    /**
     * Passes the events of a popup's campaign on, closing the popup when its show time ends, when
     * it fails, and on a click when closePopupWhenClicked is set.
     */
    private class PopUpCallback(private val popup: PopupWindow, callback: ShowInAppCallback?) : ShowInAppCallback() {

        /**
         * A null callback is replaced by a bare ShowInAppCallback, so each override can forward
         * without a null check.
         */
        private val show = callback ?: ShowInAppCallback()

        /**
         * Posted to the main looper so close() can be called from any thread. isShowing skips a
         * popup the user already closed.
         */
        private fun close() = Handler(Looper.getMainLooper()).post { if (popup.isShowing) popup.dismiss() }

        private fun closeOnClick() {
            // The preference is read on every click, so a later configuration applies to a popup
            // that is already open.
            if (InAppPreferenceUtils.getClosePopupWhenClicked(popup.contentView.context)) close()
        }

        override fun onSuccess(inApp: InApp?) = show.onSuccess(inApp)
        override fun onLoad(idInApp: String?, webView: WebView?) = show.onLoad(idInApp, webView)
        override fun onFail(idInApp: String?, webView: WebView?, message: String?) {
            close()
            show.onFail(idInApp, webView, message)
        }
        /**
         * Only the argument-less didClicked and form submits close the popup. didClicked(inApp,
         * action) just forwards.
         */
        override fun didClicked() {
            closeOnClick()
            show.didClicked()
        }
        override fun didClicked(inApp: InApp?, action: InAppAction?) = show.didClicked(inApp, action)
        override fun didClickOut(inApp: InApp?, error: InAppErrorModel?) = show.didClickOut(inApp, error)
        override fun didDismissForever(inApp: InApp?, error: InAppErrorModel?) = show.didDismissForever(inApp, error)
        override fun didExpired(inApp: InApp?, error: InAppErrorModel?) = show.didExpired(inApp, error)
        override fun didFormError(inApp: InApp?, error: ArrayList<InAppErrorModel>?) = show.didFormError(inApp, error)
        override fun didFormSubmit(inApp: InApp?) {
            closeOnClick()
            show.didFormSubmit(inApp)
        }
        override fun didShowManyTimes(inApp: InApp?, error: InAppErrorModel?) = show.didShowManyTimes(inApp, error)
        override fun onShowTimeFinished(idInApp: String?, webView: WebView?, timeInApp: Int) {
            close()
            show.onShowTimeFinished(idInApp, webView, timeInApp)
        }
    }
}
