/*
 * Builds the JSON bodies posted for in-app click and print events. Callers set inAppId, version
 * and, for clicks, actionId through setters, then call the matching body builder. The builder
 * replaces the body with a fresh JSONObject each time. The external code is read once in the
 * constructor, while the device id and the platform flag are read from preferences at build time.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para implementar la clase base de los request
 */
public class EventInAppRequest extends BaseRequest {
    /**
     * parametros del request
     */
    private String externalCode;
    private int inAppId;
    private int version;
    /**
     * A value of -1 means no action, and a negative value keeps actionId out of the click body. An
     * actionId of 0 is still sent.
     */
    private int actionId = -1;
    private int lastVersionId;
    private String eventType;
    private String clickedButton;

    /**
     * Constructor de la clase
     *
     * @param context: contexto del flujo de llamadas
     */
    public EventInAppRequest(Context context) {
        super(context);
        externalCode = CorePreferenceUtils.getExternalId(context);
        CorePreferenceUtils.getDeviceId(context);
    }

    /**
     * Función para añadir los parametros al body como json para el inAppClick
     */
    public EventInAppRequest eventPostInAppClickRequest() {
        JSONObject body = new JSONObject();
        try {
            // The device id is read from preferences when the body is built, and the key is left
            // out if it is null.
            if (CorePreferenceUtils.getDeviceId(context) != null) {
                body.put("deviceId", CorePreferenceUtils.getDeviceId(context));
            }
            if (this.externalCode != null) {
                body.put("externalCode", this.externalCode);
            }
            // inAppId and version are always written, and they are 0 when their setters were never
            // called.
            body.put("inAppId", this.inAppId);
            body.put("version", this.version);
            if (actionId >= 0) {
                body.put("actionId", actionId);
            }
            body.put("platform", CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.body = body;
        return this;
    }
    public void setClickedButton(String clickedButton) {
        this.clickedButton = clickedButton;
    }

    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Función para añadir los parametros al body como json para el inAppPrint
     */
    public EventInAppRequest eventPostInAppPrintRequest() {
        JSONObject body = new JSONObject();
        try {
            if (CorePreferenceUtils.getDeviceId(context) != null) {
                body.put("deviceId", CorePreferenceUtils.getDeviceId(context));
            }
            if (this.externalCode != null) {
                body.put("externalCode", this.externalCode);
            }
            // This body is the click body without actionId.
            body.put("inAppId", this.inAppId);
            body.put("version", this.version);
            body.put("platform", CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.body = body;
        return this;
    }


    public void setLastVersionId(int version) {
        this.lastVersionId = version;
    }


    public void setEventType(String type) {
        this.eventType = type;
    }
}
