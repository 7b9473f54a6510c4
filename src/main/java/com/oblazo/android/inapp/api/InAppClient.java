/*
 * Static entry points for the in-app API. Each method checks the request's context with
 * InAppValidations, builds a URL from getApiURL plus an endpoint constant, and hands the request
 * object and a response handler to the inherited get or post. The application configuration call
 * can skip the network entirely and answer from cached JSON while the cached copy is still
 * current. When validation fails, methods that take a callback report an error through it, while
 * the event and device posts drop the request without notice. getInAppCampaign is the only method
 * here that skips the format check.
 */
package com.oblazo.android.inapp.api;

import android.content.Context;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.DateUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.EventInAppRequest;
import com.oblazo.android.inapp.api.request.InAppApplicationRequest;
import com.oblazo.android.inapp.api.request.InAppAudiencesRequest;
import com.oblazo.android.inapp.api.request.InAppDeviceRequest;
import com.oblazo.android.inapp.api.request.InAppFormRequest;
import com.oblazo.android.inapp.api.request.InAppTopicRequest;
import com.oblazo.android.inapp.api.responses.InAppApplicationResponse;
import com.oblazo.android.inapp.api.responses.InAppAudienceResponse;
import com.oblazo.android.inapp.api.responses.InAppDeviceResponse;
import com.oblazo.android.inapp.api.responses.InAppResponse;
import com.oblazo.android.inapp.callbacks.InAppApplicationCallback;
import com.oblazo.android.inapp.callbacks.InAppAudienceCallback;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.models.InAppApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase encargada de gestionar las llamadas al API del SDK
 */
public class InAppClient extends BaseClient {
    /**
     * constantes de tag
     */
    private static final String TAG = "[IND]InAppApi.Client";
    /**
     * constantes de url
     */
    private static final String URL_BASE = "https://device-api.oblazo.com/v1";
    private static final String URL_INAPP_BASE = "https://device-api.oblazo.com/v2";
    private static final String URL_INAPP = "/inapp";
    /**
     * registrar el dispositivo
     */
    private static final String ENDPOINT_DEVICE = "/device";
    private static final String ENDPOINT_APPLICATION = "/application";
    /**
     * campaña inApp
     */
    private static final String ENDPOINT_CAMPAIGN_INAPP = "/campaign/{tag}";
    /**
     * eventos inApp
     */
    private static final String ENDPOINT_EVENT_INAPP = "/event";
    private static final String ENDPOINT_EVENT_INAPP_CLICK = "/event/click";
    private static final String ENDPOINT_EVENT_INAPP_FORM = "/event/form";
    private static final String ENDPOINT_EVENT_INAPP_PRINT = "/event/print";
    /**
     * Audiencias
     */
    private static final String ENDPOINT_INAPP_AUDIENCE = "/device/audiences";
    /**
     * Topics
     */
    private static final String ENDPOINT_INAPP_TOPICS = "/topic";

    /**
     * Get Api URL
     * @param context
     * @param isV1
     * @param isV2
     */
    private static String getApiURL(Context context, Boolean isV1, Boolean isV2) {
        // Picks one of three base routes, and isV1 wins over isV2 when both are true. A stored API
        // URL from InAppPreferenceUtils takes priority over the built-in constants in every
        // branch. The Boolean arguments are unboxed, so passing null would throw; every caller
        // here passes literals.
        String url;
        if (isV1) {
            // replaceAll treats "v2" as a regex and rewrites every occurrence, so a stored base
            // ending in /v2 becomes /v1. With no stored URL, the v1 constant is used.
            url = InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) != null ? InAppPreferenceUtils.INSTANCE.getInAppApiURL(context).replaceAll("v2","v1") : URL_BASE;
        } else {
            if (isV2) {
                url = InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) != null ?  InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) : URL_INAPP_BASE;
            } else {
                // This is the default route for events, topics, campaigns and audiences: the
                // stored or v2 base with the in-app suffix appended.
                url = (InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) != null ? InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) : URL_INAPP_BASE) + URL_INAPP;
                if ("/".equals(url.substring(url.length() - 1))) {
                    url = url.substring(0, url.length() - 1);
                }
            }
        }
        return url;
    }


    /**
     * Función GetInApp Configuration API
     *
     * @param inAppApplicationRequest: request con los datos a enviar
     * @param callback:         llamada en el callback
     */
    public static void getApplicationWithInAppChannel(Context context, InAppApplicationRequest inAppApplicationRequest, final InAppApplicationCallback callback) {
        // On invalid format the caller gets APPKEY_BAD_REQUEST and no call is made.
        if (InAppValidations.INSTANCE.isValidFormatRequest(inAppApplicationRequest.getContext())) {
            // The sync time marks when the cached configuration expires, and the cached JSON is
            // reused only while now is before it. The cache reads use the context argument, but
            // validation and the network call use the request's own context.
            String configV2SyncTime = CorePreferenceUtils.getConfigV2ServiceSyncTime(context);
            Log log = new Log("[IND]InAppClient.getApplicationWithInAppChannel", context);
            if (configV2SyncTime != null &&
                    DateUtils.INSTANCE.getDateNow().before(DateUtils.INSTANCE.getDate(configV2SyncTime))) {
                log.d("InApp config cache reload on: "+DateUtils.INSTANCE.getDate(configV2SyncTime)).writeLog();
                try {
                    // If the cached JSON fails to parse, a debug line is written and the callback
                    // hears a general error.
                    JSONObject appResponse = new JSONObject(CorePreferenceUtils.getConfigV2(context));
                    if (callback != null) {
                        // A null callback still pays for parsing the cached JSON, but the result
                        // is discarded.
                        callback.onSuccess(new InAppApplication(context, appResponse, true));
                    }
                } catch (JSONException e) {
                    log.d("Error parsing inapp config v2").writeLog();
                    if (callback != null) {
                        callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR, "Error parsing inapp config v2"));
                    }
                }
            } else {
                if (configV2SyncTime != null) {
                    // The sync time exists but has already passed, so the expired reload time is
                    // logged before the configuration is fetched again.
                    log.d("InApp config cache reload on: "+ DateUtils.INSTANCE.getDate(configV2SyncTime)).writeLog();
                }
                get(getApiURL(inAppApplicationRequest.getContext(), false, true) + ENDPOINT_APPLICATION,
                        inAppApplicationRequest.getApplicationRequest(),
                        new InAppApplicationResponse(inAppApplicationRequest.getContext(), callback));
            }
        } else if (callback != null) {
            // The caller hears APPKEY_BAD_REQUEST with no message, and no request is sent.
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.APPKEY_BAD_REQUEST, null));
        }
    }

    /**
     * Función InApp Device
     *
     * @param inAppDeviceRequest: request con los datos a enviar
     */
    public static void postDevice(InAppDeviceRequest inAppDeviceRequest) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(inAppDeviceRequest.getContext())) {
            // Device registration is the only call on the v1 route. Its response handler gets no
            // callback, so the caller learns nothing about success or failure.
            post(getApiURL(inAppDeviceRequest.getContext(), true, false) + ENDPOINT_DEVICE,
                    inAppDeviceRequest.postDeviceRequest(),
                    new InAppDeviceResponse(inAppDeviceRequest.getContext(), null));
        }
    }

    /**
     * Función GetInApp Click
     *
     * @param eventInAppRequest: request con los datos a enviar
     */
    public static void postEventClickRequest(EventInAppRequest eventInAppRequest) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(eventInAppRequest.getContext())) {
            // The body comes from eventPostInAppClickRequest using the request's fields at this
            // moment. No response handler is passed, so the result is not observed.
            post(getApiURL(eventInAppRequest.getContext(), false, false) + ENDPOINT_EVENT_INAPP_CLICK,
                    eventInAppRequest.eventPostInAppClickRequest(),
                    null);
        }
    }

    /**
     * Función GetInApp print
     *
     * @param eventInAppRequest: request con los datos a enviar
     */
    public static void postEventPrintRequest(EventInAppRequest eventInAppRequest) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(eventInAppRequest.getContext())) {
            // This works the same as the click event, but its body never carries actionId.
            post(getApiURL(eventInAppRequest.getContext(), false, false) + ENDPOINT_EVENT_INAPP_PRINT,
                    eventInAppRequest.eventPostInAppPrintRequest(),
                    null);
        }
    }

    public static void postEventForm(InAppFormRequest inAppFormRequest) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(inAppFormRequest.getContext())) {
            // The form response goes to an InAppResponse with a null callback, and an invalid
            // format is dropped silently.
            post(getApiURL(inAppFormRequest.getContext(), false, false) + ENDPOINT_EVENT_INAPP_FORM,
                    inAppFormRequest.postForm(),
                    new InAppResponse(inAppFormRequest.getContext(), null));
        }
    }

    public static void getTopics(InAppTopicRequest inAppTopicRequest, InAppTopicListCallback callback) {
        // An invalid format sends APPKEY_BAD_REQUEST to the callback, the same as the
        // configuration call.
        if (InAppValidations.INSTANCE.isValidFormatRequest(inAppTopicRequest.getContext())) {
            get(getApiURL(inAppTopicRequest.getContext(), false, false) + ENDPOINT_INAPP_TOPICS,
                    inAppTopicRequest.getTopics(),
                    new InAppResponse(inAppTopicRequest.getContext(), callback));
        } else if (callback != null) {
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.APPKEY_BAD_REQUEST, null));
        }
    }

    /**
     * The endpoint holds a {tag} placeholder, and getCampaignInAppRequest stores the request's
     * inAppId under that same key in its path map. setInAppId therefore has to be called before
     * this method.
     */
    public static void getInAppCampaign(CampaignInAppRequest inAppCampaignRequest, InAppCallback callback) {
        get(getApiURL(inAppCampaignRequest.getContext(), false, false) + ENDPOINT_CAMPAIGN_INAPP,
                inAppCampaignRequest.getCampaignInAppRequest(),
                new InAppResponse(inAppCampaignRequest.getContext(), callback));
    }

    public static void getAudiences(InAppAudiencesRequest inAppAudiencesRequest, InAppAudienceCallback callback) {
        // There are two checks in order: the key format, then isInAppRegisterFormat on the same
        // context. A key-format failure yields APPKEY_BAD_REQUEST, and a registration failure
        // yields GENERAL_ERROR with a fixed message.
        if (InAppValidations.INSTANCE.isValidFormatRequest(inAppAudiencesRequest.getContext())) {
            //Are Audiences API
            if (InAppValidations.INSTANCE.isInAppRegisterFormat(inAppAudiencesRequest.getContext())) {
                get(getApiURL(inAppAudiencesRequest.getContext(), false, false) + ENDPOINT_INAPP_AUDIENCE,
                        inAppAudiencesRequest.getAudiences(),
                        new InAppAudienceResponse(inAppAudiencesRequest.getContext(), callback));
            } else {
                if (callback != null) {
                    final ErrorModel error = ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR, "Bad request, deviceId and externalCode not found");
                    callback.onFail(error);
                }
            }
        } else {
            if (callback != null) {
                final ErrorModel error = ErrorUtils.INSTANCE.showError(ErrorCode.APPKEY_BAD_REQUEST, null);
                callback.onFail(error);
            }
        }
    }


}
