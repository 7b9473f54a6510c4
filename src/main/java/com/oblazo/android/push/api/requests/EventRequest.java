/*
 * Builds the JSON body of an event: the constructor fills in the stored device id and, when the
 * external id passes its format check, the external code; the setters add the type and custom
 * data, all through one helper that logs a JSONException instead of throwing it.
 */
package com.oblazo.android.push.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of an event: body {"deviceId", "externalCode" (when a user is logged in), "eventType",
 * "customData"}.
 */
public class EventRequest extends BaseRequest {

  private static final String TAG = "[IND]EventRequest";

  public EventRequest(Context context) {
    super(context);
    body = new JSONObject();
    // A null device id adds no key, since JSONObject.put with a null value removes it.
    put("deviceId", CorePreferenceUtils.getDeviceId(context));
    if (CoreValidations.isExternalIdFormat(context)) {
      put("externalCode", CorePreferenceUtils.getExternalId(context));
    }
  }

  public void setEventType(String eventType) {
    put("eventType", eventType);
  }

  public void setCustomData(JSONObject customData) {
    put("customData", customData);
  }

  private void put(String key, Object value) {
    try {
      body.put(key, value);
    } catch (JSONException e) {
      new Log(TAG, context).e(key + ": " + e.getLocalizedMessage()).writeLog();
    }
  }
}
