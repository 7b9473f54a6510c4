package com.oblazo.android.push.api;


import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.push.api.requests.ApplicationRequest;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.api.requests.EventRequest;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.TopicsCallback;

import org.json.JSONObject;

/**
 * Client of the device API, whose base URL is the configuration's urlDeviceApi
 * (CorePreferenceUtils.getApiURL).
 */
public class Client extends BaseClient {

  private static final String APPLICATION = "/application";
  private static final String DEVICE = "/device";
  private static final String DEVICE_ID = "/device/{deviceId}";
  private static final String DEVICE_TOPICS = "/device/{deviceId}/topics";
  private static final String EVENT_VISIT = "/event/visit";
  private static final String EVENT_CUSTOM = "/event/custom";
  private static final String EVENT_JOURNEY = "/event/journey";


  /**
   * The endpoint is appended as it is. A "{deviceId}" placeholder stays in the URL, and
   * DeviceRequest.getPath gives its value.
   */
  private static String url(BaseRequest request, String endpoint) {
    return CorePreferenceUtils.getApiURL(request.getContext()) + endpoint;
  }

  /**
   * GET /application: the app's remote configuration.
   */
  public static void getApplicationAll(ApplicationRequest request, BaseCallback callback) {
    get(url(request, APPLICATION), request, BaseResponse.answering(request.getContext(), callback));
  }

  /**
   * POST /device: registers the device; the id answered is stored before the callback hears it.
   */
  public static void postDevice(DeviceRequest request, DeviceCallback callback) {
    post(url(request, DEVICE), request, new BaseResponse(request.getContext(), callback) {
      @Override
      public void processData(int code, String message, JSONObject json) {
        // The id is stored only on a 2xx answer carrying "deviceId". It is stored before answer(),
        // so the callback, and any request built in it, reads the new id.
        super.processData(code, message, json);
        if (getStatusCode() >= 200 && getStatusCode() < 300 && json != null && json.has("deviceId")) {
          CorePreferenceUtils.setDeviceId(getContext(), json.optString("deviceId"));
        }
        answer();
      }
    });
  }

  /**
   * PUT /device/{deviceId}: updates the device.
   *
   * @param enabled 1 or 0 sets the device enabled or disabled; -1 leaves it as it is.
   */
  public static void putDevice(DeviceRequest request, int enabled, DeviceCallback callback) {
    // With -1 the field is null. JSONObject.put drops null values, so "enabled" is left out of the
    // body and the server keeps its value. This changes the request's own device.
    request.getDevice().setEnabled(enabled == -1 ? null : enabled);
    put(url(request, DEVICE_ID), request, BaseResponse.answering(request.getContext(), callback));
  }

  /**
   * GET /device/{deviceId}.
   */
  public static void getDevice(DeviceRequest request, DeviceCallback callback) {
    get(url(request, DEVICE_ID), request, BaseResponse.answering(request.getContext(), callback));
  }

  /**
   * GET /device/{deviceId}/topics: the topic catalogue with this device's subscriptions.
   */
  public static void getDeviceTopics(DeviceRequest request, TopicsCallback callback) {
    get(url(request, DEVICE_TOPICS), request, BaseResponse.answering(request.getContext(), callback));
  }

  /**
   * POST /device/{deviceId}/topics: subscribes the request's topic codes; answers the topics.
   */
  public static void postDeviceTopics(DeviceRequest request, TopicsCallback callback) {
    // The body is only the topic codes when setTopics was called on the request. Without it the
    // whole device JSON is sent.
    post(url(request, DEVICE_TOPICS), request, BaseResponse.answering(request.getContext(), callback));
  }

  /**
   * DELETE /device/{deviceId}/topics: unsubscribes the request's topic codes; answers the topics.
   */
  public static void deleteDeviceTopics(DeviceRequest request, TopicsCallback callback) {
    // Same body rule as postDeviceTopics: topic codes only when setTopics was called.
    delete(url(request, DEVICE_TOPICS), request, BaseResponse.answering(request.getContext(), callback));
  }

  /**
   * POST /event/visit: a visit of the app; nobody waits for the answer.
   */
  public static void postEventVisit(EventRequest request) {
    // No callback, so a failed visit is reported nowhere here.
    post(url(request, EVENT_VISIT), request, null);
  }

  /**
   * POST /event/custom: a custom event of the device.
   */
  public static void postSendCustomEvent(EventRequest request, EventCallback callback) {
    post(url(request, EVENT_CUSTOM), request, BaseResponse.answering(request.getContext(), callback));
  }

  /**
   * POST /event/journey: a custom event of the logged in user (body with externalCode).
   */
  public static void postSendJourneyEvent(EventRequest request, EventCallback callback) {
    // The body differs from the custom event only by externalCode, which EventRequest adds only
    // when the external id is valid.
    post(url(request, EVENT_JOURNEY), request, BaseResponse.answering(request.getContext(), callback));
  }
}
