/*
 * Builds the query-string request for fetching one in-app campaign. The constructor takes a
 * one-time snapshot of device id, external code, device type, location, audiences and stored
 * topics from preferences. getCampaignInAppRequest then writes the campaign id into the path map
 * and turns those fields into URL parameters. Fields are not reread afterwards, so preference
 * changes made after construction do not reach this object.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.inapp.Utils.InAppAudienceUtils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.models.InAppAudience;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Clase para implementar la clase base de los request
 */
public class CampaignInAppRequest extends BaseRequest {
    /**
     * Etiquetas Json
     */
    private static final String JSON_DEVICE_ID = "deviceId";
    private static final String JSON_EXTERNAL_CODE = "externalCode";
    private static final String JSON_DEVICE_TYPE = "deviceType";
    private static final String JSON_LATITUDE = "latitude";
    private static final String JSON_LONGITUDE = "longitude";
    private static final String JSON_EXTERNAL_APPS = "externalApps";
    private static final String JSON_TOPICS = "topics";
    private static final String JSON_AUDIENCES = "audiences";
    private static final String JSON_AUDIENCES_VERSION = "audiencesVersion";
    private static final String JSON_PLATFORM = "platform";
    /**
     * Tag dentro de la url
     */
    private final String tag = "{tag}";
    /**
     * parametros del request
     */
    private String deviceId;
    private String externalCode;
    private String deviceType;
    private double latitude;
    private double longitude;
    private String[] externalApps;
    private InAppAudience audiences;
    private JSONArray topics;
    /**
     * The tag is 25 characters long, and Log trims tags over 23 characters, so log lines show only
     * its first 23.
     */
    private final String TAG = "[IND]CampaignInAppRequest";
    private String inAppId;
    private int resource;
    private String platform;
    /**
     * Constructor de la clase
     *
     * @param context: contexto del flujo de llamadas
     */
    public CampaignInAppRequest(Context context) {
        super(context);
        // Device id and external code may be null, and the query builder then leaves them out.
        deviceId = CorePreferenceUtils.getDeviceId(context);
        externalCode = CorePreferenceUtils.getExternalId(context);
        platform = "android";
        deviceType = Utils.INSTANCE.isTablet(context) ? "tablet" : "mobile";
        latitude = CorePreferenceUtils.getLocationLatitude(context);
        longitude = CorePreferenceUtils.getLocationLongitude(context);
        audiences = InAppAudienceUtils.INSTANCE.loadAudiences(context);
        try {
            // Topics are parsed only when the stored list is non-empty. Malformed JSON is caught
            // and logged, which leaves topics null so the query omits them.
            if (InAppPreferenceUtils.INSTANCE.getInAppTopicList(context) != null &&
                    InAppPreferenceUtils.INSTANCE.getInAppTopicList(context).length() > 0) {
                topics = new JSONArray(InAppPreferenceUtils.INSTANCE.getInAppTopicList(context));
            }

        } catch (Exception e) {
            new Log(TAG).e(e.getMessage()).writeLog();
        }
    }

    /**
     * Función para crear la query con el id del dispositivo
     */
    private String createQueryDeviceString() {
        return "deviceId=" + deviceId;
    }

    /**
     * Función para crear la query de la campaña con los parametros del request
     */
    private String createGetCampaignQuery() {
        // Each parameter is appended with a trailing ampersand, and the parameter order stays
        // fixed. For example, with only a device id, no external code, zero location and no topics
        // or audiences, the result is
        // deviceId=abc&deviceType=mobile&audiencesVersion=v2&platform=android. deviceType is not
        // encoded, because its only values are the two fixed words set in the constructor.
        StringBuilder query = new StringBuilder();
        if (deviceId != null) {
            query.append("deviceId=").append(encode(deviceId)).append("&");
        }
        if (externalCode != null) {
            query.append("externalCode=").append(encode(externalCode)).append("&");
        }
        query.append("deviceType=").append(deviceType).append("&");
        // A coordinate of exactly 0 is treated as absent, so a real location on the equator or the
        // prime meridian is left out.
        if (latitude != 0) {
            query.append("latitude=").append(latitude).append("&");
        }
        if (longitude != 0) {
            query.append("longitude=").append(longitude).append("&");
        }

        if (externalApps != null) {
            query.append("externalApps=").append(Arrays.toString(externalApps)).append("&");
        }
        if (topics != null && topics.length() > 0) {
            query.append("topics=").append(Utils.INSTANCE.jsonArrayToEncodeString(topics)).append("&");
        }
        if (audiences != null
                && audiences.getAudiences() != null
                && !audiences.getAudiences().isEmpty()) {
            try {
                // The audiences are joined with commas before encoding, so the list a, b becomes
                // a,b and is sent as a%2Cb. If encoding fails, only this parameter is skipped.
                query.append("audiences=").append(URLEncoder.encode(String.join(",", audiences.getAudiences()), "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                new Log(TAG).e(e.getMessage()).writeLog();
            }
        }
        // This parameter is always sent. Since platform is set in the constructor, the query ends
        // with platform and no trailing ampersand.
        query.append("audiencesVersion=v2&");
        if (platform != null) {
            query.append("platform=").append(platform);
        }

        return query.toString();
    }

    /**
     * Valor URL-encoded para la query, como las audiencias.
     */
    private String encode(String value) {
        // Java guarantees UTF-8 support, so the fallback of returning the raw value only guards
        // the checked exception.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            new Log(TAG).e(e.getMessage()).writeLog();
            return value;
        }
    }

    /**
     * función para preparar el request de la campaña y devolver la información
     *
     * @return información devuelta
     */
    public BaseRequest getCampaignInAppRequest() {
        // Every call rebuilds params from the current fields and overwrites the same path key. A
        // null inAppId is stored as is.
        this.path.put(tag, inAppId);
        this.params = createGetCampaignQuery();
        return this;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setInAppId(String inAppId) {
        this.inAppId = inAppId;
    }
}
