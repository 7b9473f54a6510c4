package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that registers the device for the in-app channel.
 */
public class InAppDeviceRequest extends BaseRequest {

    public InAppDeviceRequest(Context context) {
        super(context);
    }

    /**
     * Prepares the body with the device id and external code, when known, and the platform.
     *
     * @return this request
     */
    public BaseRequest postDeviceRequest() {
        JSONObject body = new JSONObject();
        try {
            // Each id goes into the body only when the preferences hold one, so a missing id
            // leaves its key out.
            if (CorePreferenceUtils.getDeviceId(context) != null) {
                body.put("deviceId", CorePreferenceUtils.getDeviceId(context));
            }
            if (CorePreferenceUtils.getExternalId(context) != null) {
                body.put("externalCode", CorePreferenceUtils.getExternalId(context));
            }
            // The platform is "harmony" when the Harmony flag is set, otherwise "android".
            body.put("platform", CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");
        } catch (JSONException e) {
            // A JSONException is only printed; the body still replaces this.body with whatever
            // keys were put before it.
            e.printStackTrace();
        }
        this.body = body;
        return this;
    }
}
