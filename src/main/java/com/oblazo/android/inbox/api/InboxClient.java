package com.oblazo.android.inbox.api;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inbox.callbacks.InboxCallback;
import com.oblazo.android.inbox.callbacks.InboxCountersCallback;

/**
 * Calls of the inbox API, on the inbox API URL of the configuration.
 */
public class InboxClient extends BaseClient {

    /**
     * Endpoints are appended as they are to the inbox API URL, so a URL ending in "/" gives a
     * double slash.
     */
    private static final String TAG = "[IND]InboxClient";
    private static final String ENDPOINT_NOTIFICATIONS = "/notifications";
    private static final String ENDPOINT_COUNTERS = "/notifications/counters";

    /**
     * Reads the page of notifications that the request's filters select.
     */
    public static void getInbox(InboxRequest request, InboxCallback callback) {
        // The URL is checked before it is read for the call, so "null/notifications" is never
        // requested.
        if (isValid(request, callback)) {
            get(CorePreferenceUtils.getInBoxApiURL(request.getContext()) + ENDPOINT_NOTIFICATIONS,
                    request.getInboxRequest(), BaseResponse.answering(request.getContext(), callback));
        }
    }

    /**
     * Reads the counters of the inbox.
     */
    public static void getCounters(InboxRequest request, InboxCountersCallback callback) {
        if (isValid(request, callback)) {
            get(CorePreferenceUtils.getInBoxApiURL(request.getContext()) + ENDPOINT_COUNTERS,
                    request.getCountersRequest(), BaseResponse.answering(request.getContext(), callback));
        }
    }

    /**
     * Without an app key (APPKEY_BAD_REQUEST), an inbox URL or the owner's id (GENERAL_ERROR) the
     * callback hears the error and no request is sent.
     */
    private static boolean isValid(InboxRequest request, BaseCallback callback) {
        // Checks run in this order and the first failure wins: app key, then URL, then owner.
        String error = null;
        if (!CoreValidations.isAppKeyFormat(request.getContext())) {
            error = "appKey missing";
        } else if (CorePreferenceUtils.getInBoxApiURL(request.getContext()) == null) {
            error = "inbox API URL missing";
        } else if (request.getOwner() == null) {
            // Gives "externalCode missing" or "deviceId missing", naming the owner that the auth
            // mode asked for.
            error = request.getOwnerKey() + " missing";
        }
        if (error == null) {
            return true;
        }
        new Log(TAG, request.getContext()).w("request not sent: " + error).writeLog();
        // With no callback the failure is only logged.
        if (callback != null) {
            // The code is chosen from the message prefix. Only the app key message may start with
            // "appKey".
            callback.onFail(ErrorUtils.INSTANCE.showError(error.startsWith("appKey")
                    ? ErrorCode.APPKEY_BAD_REQUEST : ErrorCode.GENERAL_ERROR, error));
        }
        return false;
    }
}
