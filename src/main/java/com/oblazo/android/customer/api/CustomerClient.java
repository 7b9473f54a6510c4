package com.oblazo.android.customer.api;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.customer.api.requests.CustomerRequest;
import com.oblazo.android.customer.callbacks.CustomerCallback;
import com.oblazo.android.customer.callbacks.CustomerFieldCallback;
import com.oblazo.android.customer.utils.CustomerValidations;

/**
 * Calls of the customer API, on the device API's base URL.
 */
public class CustomerClient extends BaseClient {

    private static final String TAG = "[IND]CustomerClient";
    private static final String ENDPOINT_CUSTOMER = "/customer";
    private static final String ENDPOINT_CUSTOMER_FIELD = "/customer/field";
    private static final String ENDPOINT_CUSTOMER_LINK = "/customer/link";
    private static final String ENDPOINT_JOURNEY_EVENT = "/event/journey";

    /**
     * Reads the customer with its channels, device id and fields.
     */
    public static void getCustomer(CustomerRequest request, CustomerCallback callback) {
        // Every call is checked first. When the check fails, the callback hears why and nothing is
        // sent.
        if (isValid(request, callback)) {
            get(url(request, ENDPOINT_CUSTOMER), request.getCustomerRequest(), BaseResponse.answering(request.getContext(), callback));
        }
    }

    /**
     * Reads the named customer fields (all of them when no name is given).
     */
    public static void getCustomerField(CustomerRequest request, CustomerFieldCallback callback) {
        if (isValid(request, callback)) {
            get(url(request, ENDPOINT_CUSTOMER_FIELD), request.getCustomerFieldRequest(), BaseResponse.answering(request.getContext(), callback));
        }
    }

    /**
     * Sets the values of the request's fields, keeping the other fields.
     */
    public static void putCustomerField(CustomerRequest request, CustomerCallback callback) {
        if (isValid(request, callback)) {
            put(url(request, ENDPOINT_CUSTOMER_FIELD), request.putCustomerFieldRequest(), BaseResponse.answering(request.getContext(), callback));
        }
    }

    /**
     * Deletes the values of the request's field names.
     */
    public static void deleteCustomerField(CustomerRequest request, CustomerCallback callback) {
        if (isValid(request, callback)) {
            delete(url(request, ENDPOINT_CUSTOMER_FIELD), request.deleteCustomerFieldRequest(), BaseResponse.answering(request.getContext(), callback));
        }
    }

    /**
     * Links the customer with the device on the request's channel.
     */
    public static void postCustomerLink(CustomerRequest request, CustomerCallback callback) {
        if (isValid(request, callback)) {
            // Linking and unlinking send the same request and differ only in the HTTP method.
            post(url(request, ENDPOINT_CUSTOMER_LINK), request.postAndDeleteCustomerLinkRequest(), BaseResponse.answering(request.getContext(), callback));
        }
    }

    /**
     * Unlinks the customer from the device on the request's channel.
     */
    public static void deleteCustomerLink(CustomerRequest request, CustomerCallback callback) {
        if (isValid(request, callback)) {
            delete(url(request, ENDPOINT_CUSTOMER_LINK), request.postAndDeleteCustomerLinkRequest(), BaseResponse.answering(request.getContext(), callback));
        }
    }

    /**
     * Sends a journey event of the customer with its custom data.
     */
    public static void postCustomJourneyEvent(CustomerRequest request, CustomerCallback callback) {
        if (isValid(request, callback)) {
            post(url(request, ENDPOINT_JOURNEY_EVENT), request.sendCustomEvent(), BaseResponse.answering(request.getContext(), callback));
        }
    }

    /**
     * Without an app key (APPKEY_BAD_REQUEST), or without a device id while push is on
     * (GENERAL_ERROR), the callback hears the error and no request is sent.
     */
    private static boolean isValid(CustomerRequest request, BaseCallback callback) {
        if (CustomerValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            return true;
        }
        // A missing app key is reported first. Any other failed check is reported as a missing
        // device id.
        boolean noAppKey = !CoreValidations.isAppKeyFormat(request.getContext());
        String error = noAppKey ? "appKey missing" : "deviceId missing";
        new Log(TAG, request.getContext()).w("request not sent: " + error).writeLog();
        // A null callback hears nothing, but the request is still blocked.
        if (callback != null) {
            callback.onFail(ErrorUtils.INSTANCE.showError(noAppKey ? ErrorCode.APPKEY_BAD_REQUEST : ErrorCode.GENERAL_ERROR, error));
        }
        return false;
    }

    private static String url(BaseRequest request, String endpoint) {
        // The base URL is read on every call, so a changed stored URL applies to the next request.
        return CorePreferenceUtils.getApiURL(request.getContext()) + endpoint;
    }
}
