/*
 * Builds the JSON body of a campaign's form event from the id, version and field values given
 * through the setters, plus the device id, external code and platform read from preferences at
 * call time. The setters must run before postForm, which reads the fields once and stores the
 * finished body in the inherited body field; calling postForm again rebuilds it from the current
 * values.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the form event: the checked values of a form of a campaign.
 */
public class InAppFormRequest extends BaseRequest {

    /**
     * Stays 0, and is sent as 0, when setInAppId is not called before postForm.
     */
    private int inAppId;
    private int version;
    private JSONObject fields;

    public InAppFormRequest(Context context) {
        super(context);
    }

    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * May be left null; postForm then sends an empty object.
     */
    public void setFields(JSONObject fields) {
        this.fields = fields;
    }

    /**
     * Prepares the body with the device, the campaign and the form's values.
     *
     * @return this request
     */
    public BaseRequest postForm() {
        JSONObject body = new JSONObject();
        try {
            // The device id and external code keys are put only when preferences return a value,
            // so the body never carries them as JSON null.
            if (CorePreferenceUtils.getDeviceId(context) != null) {
                body.put("deviceId", CorePreferenceUtils.getDeviceId(context));
            }
            if (CorePreferenceUtils.getExternalId(context) != null) {
                body.put("externalCode", CorePreferenceUtils.getExternalId(context));
            }
            body.put("inAppId", inAppId);
            body.put("version", version);
            // An empty object stands in for null so the "fields" key is always present.
            body.put("fields", fields != null ? fields : new JSONObject());
            body.put("platform", CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call replaces the body, so later setter calls take effect only after postForm runs
        // again.
        this.body = body;
        return this;
    }
}
