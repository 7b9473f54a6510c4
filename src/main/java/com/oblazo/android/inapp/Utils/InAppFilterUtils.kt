package com.oblazo.android.inapp.Utils

import android.content.Context
import android.view.View
import android.widget.ImageButton

import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

/**
 * Checks an InApp's expiry, dismiss-forever, show and click limits, and reports the result through
 * the given callbacks.
 */
object InAppFilterUtils {

    /**
     * Load an Inapp by Id and call a control filter
     * @param context A [Context] of the application
     * @param code A [String] that represent an id searched
     * @param view view to show InApp
     * @param closeIcon An [ImageButton] with custom close icon
     * @param closeIconDisabled if Oblazo button is disabled
     * @param popup whether the InApp is shown as a popup
     * @param callback This interface is notified with the result of the search
     * @param showInAppCallback This interface is called from static functions when an InApp are showed
     */
    fun inAppWasGot(context: Context, code: String, view: View?,
                    closeIcon: ImageButton?, closeIconDisabled: Boolean, popup:Boolean,
                    callback: GetInAppCallback?, showInAppCallback: ShowInAppCallback?) {
        // The database is closed before the filters run, and wasInAppPassedFilterProperties opens
        // its own connection to write the show counter.
        val inAppDatabase = InAppDatabase(context).open()
        val inAppDao = inAppDatabase.mInAppDao
        val inApp = inAppDao?.searchInApp(code)
        inAppDatabase.close()
        inAppFilterControl(context, inApp, view, closeIcon, closeIconDisabled, popup, callback, showInAppCallback)
    }

    /**
     * Search an InApp by Id among the shown InApps saved in preferences and check its filters
     * @param context A [Context] of the application
     * @param inAppId A [String] that represent an id searched
     * @param callback This interface is notified with the result of the checks
     */
    @Throws(ParseException::class, JSONException::class)
    fun inAppWasGot(context: Context, inAppId: String, callback: ShowInAppCallback?) {
        // Expiry dates are read as local time with no zone, in a fixed locale so parsing does not
        // depend on the device language.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val preferencesInAppShown = InAppPreferenceUtils.getInAppWasShown(context)
        var preferencesInApp: InApp? = null
        val inAppWasShownArray = InAppUtils.convertToJSONArray(preferencesInAppShown)
        val newInAppWasShownArray = JSONArray()
        var isSearchedInAppPresent = false
        var isInAppExpired = false
        var expiredInApp: InApp? = null
        for (i in 0 until inAppWasShownArray.length()) {
            val json = inAppWasShownArray.getString(i)
            preferencesInApp = InApp(json)
            // Only the first entry whose id matches decides the result; the method returns from
            // inside the loop unless that entry has expired.
            if (preferencesInApp.inAppId.toString() == inAppId) {
                isSearchedInAppPresent = true
                val expiredDateStr = preferencesInApp.expiredDate
                // An entry with no expiry date does not expire.
                run {
                    val expiredDate = expiredDateStr?.let { dateFormat.parse(it) }
                    val actualDate = Date()
                    if (expiredDate != null && actualDate.after(expiredDate)) {
                        isInAppExpired = true
                        expiredInApp = preferencesInApp
                        // Left out of the rewritten list.
                        continue
                    } else {
                        /**
                         * Dismiss forever check
                         */
                        val dismissForever = preferencesInApp.properties.dismissForever
                        if (dismissForever) {
                            val isDismissedForever = PopUpUtils.isInAppDismissForever(context,preferencesInApp)
                            if (isDismissedForever) {
                                callback?.didDismissForever(preferencesInApp, InAppErrorUtils.showError(InAppErrorCode.POPUP_DISMISSED_FOREVER,null))
                                return
                            }
                        }
                        // A show-once InApp is limited to one show, whatever numberOfShows is
                        // stored.
                        if(preferencesInApp.isShowOnce) preferencesInApp.properties.numberOfShows = 1
                        if (preferencesInApp.properties.numberOfShows > 0) {
                            val maxShows = if (preferencesInApp.properties.numberOfShows > 0) preferencesInApp.properties.numberOfShows else 1
                            val timesShown = preferencesInApp.inAppShow.timesShowed
                            // Example: numberOfShows 3 and timesShowed 3 is refused; with 2 the
                            // counter goes up to 3 on this copy only and is not written back.
                            if (timesShown >= maxShows) {
                                callback?.didShowManyTimes(preferencesInApp, InAppErrorUtils.showError(InAppErrorCode.POPUP_WAS_SHOWN_MANY_TIMES, "Pop Up was shown more than${preferencesInApp.properties.numberOfShows} times"))
                                return
                            } else {
                                preferencesInApp.inAppShow.timesShowed = timesShown + 1
                            }
                        }
                        /**
                         * CheckNumberOfClicks
                         */
                        val maxClicks = if (preferencesInApp.properties.numberOfClicks > 0) preferencesInApp.properties.numberOfClicks else 0
                        // A click limit of 0 or less means clicks are not limited.
                        if (preferencesInApp.properties.numberOfClicks > 0) {
                            val timesClicked = preferencesInApp.inAppShow.timesClicked
                            if (timesClicked >= maxClicks) {
                                callback?.didClickOut(preferencesInApp, InAppErrorUtils.showError(InAppErrorCode.POPUP_WAS_CLICKED_MANY_TIMES, "Pop Up was clicked more than ${preferencesInApp.properties.numberOfClicks} times"))
                                return
                            }
                            preferencesInApp.inAppShow.timesClicked = timesClicked + 1
                        }
                        callback?.onSuccess(preferencesInApp)
                        return
                    }
                }
            }
            // Entries that are not returned for are kept, so the expired entry is the only one
            // left out of the rewritten list.
            if (json != "") newInAppWasShownArray.put(json)
        }
        if (!isSearchedInAppPresent) {
            // When no entry matches, the callback gets the last parsed entry, or null for an empty
            // list.
            callback?.onSuccess(preferencesInApp)
        }
        if (isSearchedInAppPresent && isInAppExpired) {
            callback?.didExpired( expiredInApp, InAppErrorUtils.showError(InAppErrorCode.INAPP_WAS_EXPIRED,null))
            // Rewriting the list drops the expired InApp from the shown list.
            InAppPreferenceUtils.setInAppWasShown(context, newInAppWasShownArray.toString())
        }
    }

    private fun inAppFilterControl(context: Context, inApp: InApp?, view: View?, closeIcon: ImageButton?,
                                   closeIconDisabled: Boolean, popup:Boolean, callback: GetInAppCallback?,
                                   showInAppCallback: ShowInAppCallback?) {
        if (inApp != null) {
            // An InApp with a date that cannot be parsed throws ParseException here; one with no
            // date does not expire.
            val expiredDate = inApp.expiredDate?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(it) }
            val dateNow = Date()
            if (expiredDate == null || !dateNow.after(expiredDate)) {
                //InApp filter control from filter properties
                val errorFilters = wasInAppPassedFilterProperties(context, inApp)
                if (errorFilters != null) {
                    when (errorFilters.errorCode) {
                        InAppErrorCode.POPUP_DISMISSED_FOREVER -> {
                            callback?.didDismissForever(inApp, errorFilters)
                        }
                        InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES -> {
                            callback?.didShowManyTimes(inApp, errorFilters)
                        }
                        InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES -> {
                            callback?.didClickOut(inApp, errorFilters)
                        }
                        else -> {}
                    }
                } else {
                    callback?.didFound(inApp)
                }
            } else {
                callback?.didExpired( inApp, InAppErrorUtils.showError(InAppErrorCode.INAPP_WAS_EXPIRED,null))
                // The InApp is refreshed right after the expired callback.
                ShowInAppUtils.updateInAppGet(context, inApp, view, closeIcon, closeIconDisabled, popup, callback, showInAppCallback)
            }
        } else {
            callback?.notFound()
        }
    }

    /**
     * Returns null when every filter passes; otherwise the error for the first failing filter, in
     * the order dismiss forever, shows, clicks.
     */
    fun wasInAppPassedFilterProperties(context: Context, inApp: InApp): InAppErrorModel? {
        val dismissForever = inApp.properties.dismissForever
        val wasDismissed = inApp.inAppShow.wasDismissed
        if (dismissForever && wasDismissed) {
            // The dismissal is recorded before the error is returned.
            ShowInAppUtils.addDismissForever(context,inApp)
            return InAppErrorUtils.showError(InAppErrorCode.POPUP_DISMISSED_FOREVER,null)
        }

        val maxShows = inApp.properties.numberOfShows
        val timesShown = inApp.inAppShow?.timesShowed
        val maxClicks = inApp.properties.numberOfClicks
        val timesClicked = inApp.inAppShow?.timesClicked

        // A passing show check stores the new show count in the database, so every call that
        // passes uses one show.
        if (timesShown != null && maxShows > 0) {
            if (timesShown < maxShows) {
                val db = InAppDatabase(context).open()
                inApp.inAppShow.timesShowed = timesShown + 1
                val dao = db.mInAppDao
                dao?.updateInAppField(inApp)
                db.close()
            } else {
                return InAppErrorUtils.showError(InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES, "InApp was shown more than${inApp.properties.numberOfShows} times" )
            }
        }

        if (maxClicks > 0 && timesClicked != null) {
            // Example: numberOfClicks 2 refuses once timesClicked reaches 2; clicks are not
            // counted here.
            if (timesClicked >= maxClicks) {
                return InAppErrorUtils.showError(InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES,"InApp was clicked more than ${inApp.properties.numberOfClicks} times" )
            }
        }
        return null
    }
}
