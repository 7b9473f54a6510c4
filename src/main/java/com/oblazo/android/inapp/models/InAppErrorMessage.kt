/*
 * Lists the in-app and popup error cases, and each case carries a fixed human-readable text in
 * errorMessage.
 */
package com.oblazo.android.inapp.models

enum class InAppErrorMessage (val errorMessage:String) {
    INAPP_ERROR("inApp error"),
    INAPP_NOT_APPKEY("AppKey was not configurated"),
    INAPP_CONTENT_MESSAGE("InApp error with content"),
    INAPP_TOPIC_EMPTY("There is no inApp topic subscription"),
    INAPP_CAMPAIGN_NOT_EXIST("Campaign doesn't exist with the code"),
    INAPP_SHOW_INAPP_ERROR("show inApp error"),
    INAPP_POPUP_ERROR("popup error"),
    INAPP_SHOW_POPUP_ERROR("show popup error"),
    /**
     * The expired, shown-too-often and clicked-too-often cases come in pairs, one for in-apps and
     * one for popups.
     */
    INAPP_WAS_EXPIRED("InApp was cache expired"),
    INAPP_WAS_SHOWN_MANY_TIMES("InApp was shown many times"),
    INAPP_WAS_CLICKED_MANY_TIMES("InApp was clicked many times"),
    INAPP_FORM_TYPE_NOT_CORRECT("Input type is not correct"),
    INAPP_FORM_FIELD_IS_EMPTY("Field is empty"),
    POPUP_WAS_EXPIRED("Popup was cache expired"),
    POPUP_WAS_SHOWN_MANY_TIMES("Popup was shown many times"),
    POPUP_WAS_CLICKED_MANY_TIMES("Popup was clicked many times"),
    /**
     * Only popups have a dismissed-forever case.
     */
    POPUP_DISMISSED_FOREVER("Popup was dismissed forever")
}
