package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request of the audiences the device belongs to.
 */
public class InAppAudiencesRequest extends BaseRequest {

    public InAppAudiencesRequest(Context context) {
        super(context);
    }

    /**
     * Prepares the query with the device id and the external code, when known.
     *
     * @return this request
     */
    public BaseRequest getAudiences() {
        // The platform always comes first, so every later key can be added with a leading "&".
        StringBuilder query = new StringBuilder("platform=android");
        append(query, "deviceId", CorePreferenceUtils.getDeviceId(context));
        append(query, "externalCode", CorePreferenceUtils.getExternalId(context));
        this.params = query.toString();
        return this;
    }

    private static void append(StringBuilder query, String key, String value) {
        // A null value leaves its key out of the query entirely, instead of sending an empty
        // value.
        if (value == null) {
            return;
        }
        try {
            // Values are URL-encoded, e.g. "a b&c" becomes "a+b%26c", so an "&" or "=" inside a
            // value cannot split the query.
            query.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            query.append('&').append(key).append('=').append(value);
        }
    }
}
