/*
 * Sizes and scales pop-up content against the full screen size and records permanent dismissal in
 * the in-app database. Screen dimensions come from the system display metrics. Each database
 * helper opens its own connection and closes it before returning.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp

object PopUpUtils {
    /**
     * 604,800,000 ms fits in an Int, so the product is computed in Int arithmetic and converted
     * afterwards.
     */
    const val ONE_WEEK = (24 * 60 * 60 * 1000 * 7).toLong()
    /**
     * 28 days is 2,419,200,000 ms, which is beyond the Int range, so the Long literal at the start
     * forces Long arithmetic.
     */
    const val ONE_MONTH = 24L * 60 * 60 * 1000 * 7 * 4

    /**
     * Converts dp to pixels, e.g. 10dp at density 2.0 gives 20.0.
     */
    fun dpToPx(context: Context, dip: Float): Float {
        val r = context.resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            r.displayMetrics
        )
    }

    /**
     * Method to scale Popup to screen size
     */
    fun scalePopUp(widthWebview: Float, heightWebview: Float): Double {
        // A ratio drops below 1 only in a dimension that is larger than the screen. Differing
        // ratios give 0.9 times the smaller one, while equal ratios, including a popup that fits,
        // are used without the margin. Example: 1200x1000 on a 1080x1920 screen gives ratios 0.9
        // and 1.0, so the scale is 0.81.
        var scale = 1.0
        val widthScreen = Resources.getSystem().displayMetrics.widthPixels.toDouble()
        val heightScreen = Resources.getSystem().displayMetrics.heightPixels.toDouble()
        val widthPop = widthWebview.toDouble()
        val heightPop = heightWebview.toDouble()
        var widthRatio = 1.0
        var heightRatio = 1.0
        if (widthPop > widthScreen) {
            widthRatio = widthScreen / widthPop
        }
        if (heightPop > heightScreen) {
            heightRatio = heightScreen / heightPop
        }
        if (widthRatio != heightRatio) {
            if (widthRatio < heightRatio) {
                scale = 0.90 * widthRatio
            } else {
                scale = 0.90 * heightRatio
            }
        } else {
            scale = heightRatio
        }
        return scale
    }

    @Deprecated("Use ShowInAppUtils.inAppValidations")
    fun isInAppDismissForever(context: Context, inApp: InApp): Boolean {
        val inAppDatabase = InAppDatabase(context).open()
        val inAppDB = inAppDatabase.mInAppDao?.searchInApp(inApp.schema.code)
        // True only when the stored record both allows dismiss-forever and has been dismissed; an
        // in-app missing from the database gives false.
        if (inAppDB != null && inAppDB.properties.dismissForever && inAppDB.inAppShow.wasDismissed) {
            inAppDatabase.close()
            return true
        }
        inAppDatabase.close()
        return false
    }

    fun addNewInAppToDismissForever(context: Context, inApp: InApp) {
        val inAppDatabase = InAppDatabase(context).open()
        // Changes the caller's object as well as the stored row.
        inApp.inAppShow.wasDismissed = true
        inAppDatabase.mInAppDao?.updateInAppField(inApp)
        inAppDatabase.close()
    }

    /**
     * Content that fits inside 90% of the screen grows by the smaller spare margin, added to both
     * width and height, so its proportions are not kept. Example: 500x1000 in a 900x1800 area has
     * margins 400 and 800 and returns 900x1400. Content wider or taller than the area gets the
     * area's size.
     */
    fun fullScreenResize(contentWidth: Int, contentHeight: Int): DoubleArray {
        val screenPercentage = .90
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels * screenPercentage
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels * screenPercentage
        val widthDifference = screenWidth - contentWidth
        val heightDifference = screenHeight - contentHeight
        return if (widthDifference >= 0 && heightDifference >= 0) {
            if (widthDifference > heightDifference) {
                doubleArrayOf(contentWidth + heightDifference, contentHeight + heightDifference)
            } else {
                doubleArrayOf(contentWidth + widthDifference, contentHeight + widthDifference)
            }
        } else {
            doubleArrayOf(screenWidth, screenHeight)
        }
    }

}
