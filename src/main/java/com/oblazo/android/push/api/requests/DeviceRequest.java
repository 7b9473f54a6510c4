package com.oblazo.android.push.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.models.KeyExchange;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.SecretDataUtils;
import com.oblazo.android.push.models.Device;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request about the device: its JSON form as body (or only the topic codes for the topic calls)
 * and its id in the path placeholder "{deviceId}".
 */
public class DeviceRequest extends BaseRequest {

  private static final String TAG = "[IND]DeviceRequest";

  private Device device;
  private String[] topics;
  private KeyExchange secureKeys;

  /**
   * Request about the device as stored on this device.
   *
   * @param context is the context provided by the app.
   */
  public DeviceRequest(Context context) {
    super(context);
    device = new Device(context);
  }

  /**
   * Request of init, made with the app's remote configuration. With secure sending enabled and an
   * app public key (in the configuration, else stored), the body carries "secureKeys": this
   * device's public key encrypted for the platform.
   *
   * @param context  is the context provided by the app.
   * @param response is the answer of the application request.
   */
  public DeviceRequest(Context context, JSONObject response) {
    this(context);
    // A null response, or one without "configuration", falls back to the stored values for both
    // settings.
    JSONObject config = response != null ? response.optJSONObject("configuration") : null;
    // A key present in the configuration wins over the stored value, even when it is false.
    boolean secured = config != null && config.has("secureSendingEnabled")
        ? config.optBoolean("secureSendingEnabled")
        : CorePreferenceUtils.getSecuredDataEnabled(context);
    String appPublicKey = config != null && config.has("secureSendingAppPublicKey")
        ? config.optString("secureSendingAppPublicKey")
        : CorePreferenceUtils.getSecureSendingAppPublicKey(context);
    // Both are needed; without either the body carries no secureKeys.
    if (secured && appPublicKey != null) {
      SecretDataUtils secretDataUtils = new SecretDataUtils();
      secureKeys = secretDataUtils.getDeviceSecuredKeys(secretDataUtils.getKeyPair(context), appPublicKey);
    }
  }

  /**
   * Request that sets the device enabled (1) or disabled (0).
   *
   * @param context is the context provided by the app.
   * @param enabled is 1 or 0.
   */
  public DeviceRequest(Context context, int enabled) {
    this(context);
    // Only enabled is set; every other field keeps its stored value.
    device.setEnabled(enabled);
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  /**
   * @param topics codes of the topics to subscribe or unsubscribe; the body then carries only them.
   */
  public void setTopics(String[] topics) {
    this.topics = topics;
  }

  @Override
  public Map<String, String> getPath() {
    // With no stored id, String.valueOf puts the text "null" in the path.
    path.put("{deviceId}", String.valueOf(device.getDeviceId()));
    return path;
  }

  @Override
  public JSONObject getBody() {
    try {
      // Topics take precedence: once set, neither the device fields nor secureKeys are sent.
      if (topics != null) {
        body = new JSONObject().put("topics", new JSONArray(Arrays.asList(topics)));
      } else {
        // Rebuilt on every call from the current device, so changes made after construction, such
        // as putDevice's enabled, are sent.
        body = device.toJSON();
        if (secureKeys != null) {
          body.put("secureKeys", new JSONObject()
              .put("publicKey", secureKeys.getEncryptPublicKey())
              .put("key", secureKeys.getEncryptKey()));
        }
      }
    } catch (JSONException e) {
      // The error is only logged, and body keeps whatever was last assigned to it.
      new Log(TAG, context).e("getBody: " + e.getLocalizedMessage()).writeLog();
    }
    return body;
  }
}
