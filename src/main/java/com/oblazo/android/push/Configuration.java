package com.oblazo.android.push;

import android.content.Context;

import com.oblazo.android.commons.CoreConfiguration;
import com.oblazo.android.commons.models.BackgroundRequestsState;
import com.oblazo.android.commons.models.LayoutBasic;
import com.oblazo.android.commons.models.LogLevel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.SecretDataUtils;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.android.push.utils.ServiceUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase de gestión de la configuración del SDK
 */
public class Configuration extends CoreConfiguration {
    private static final String JSON_START = "start";
    private static final String JSON_END = "end";
    private static final String JSON_LAYOUT_BASIC = "layoutBasic";
    private static final String JSON_SECURE_SENDING_ENABLED = "secureSendingEnabled";
    private static final String JSON_SECURE_SENDING_APP_PUBLICKEY = "secureSendingAppPublicKey";
    private static final String JSON_INBOX_AUTH_MODE = "inboxAuthMode";
    private static final String JSON_LOCATION_UPDATE_MINUTES = "locationUpdateMinutes";
    private static final String JSON_LOCATION_ACCURACY = "locationAccuracy";
    private static final String JSON_LOCATION_DISTANCE = "locationDistance";
    private static final String JSON_LOCATION_ENABLED = "locationEnabled";
    private static final String JSON_NETWORK_EVENTS_ENABLED = "networkEventsEnabled";
    private static final String JSON_NETWORK_UPDATE_MINUTES_EVENT = "networkUpdateMinutes";
    private static final String JSON_INAPP_ENABLED = "inAppEnabled";
    private static final String JSON_BACKGROUND_REQUESTS_DISABLED = "backgroundRequestsDisabled";
    private static final String JSON_CONFIGURATION = "configuration";
    private static final String JSON_ENABLED = "enabled";
    private static final String JSON_MAINTENANCE_WINDOW = "maintenanceWindow";
    private static final String JSON_SERVICE_SYNC_TIME = "serviceSyncTime";
    private String secureSendingEnabled;
    private String secureSendingAppPublicKey;
    private String senderId;
    private boolean force;
    private boolean networkEventsEnabled = false;
    private int networkUpdateMinutes = 0;
    private boolean wifiFilterEnabled = false;
    /**
     * Null stands for "not received from the backend". It is only set by the JSON constructor.
     */
    private Boolean inAppEnabled = null;
    private String inboxAuthMode = null;
    private String urlInboxApi = "https://inbox-api.example/v1";
    private LayoutBasic layoutBasic = null;
    private boolean alwaysLaunchOnInit = false;
    /**
     * NO_ASSIGN marks that the backend did not send the background-requests key.
     */
    private BackgroundRequestsState configRemoteBackgroundRequestsDisabled = BackgroundRequestsState.NO_ASSIGN;
    private Boolean autoRequestPushPermission = true;

    /**
     * Implementación del builder
     */
    public static class Builder {


        Configuration configuration;

        /**
         * Builder configurations start at DEBUG log level unless setLogDebug changes it.
         */
        public Builder(String appKey, String senderId) {
            configuration = new Configuration();
            configuration.setAppKey(appKey);
            configuration.senderId = senderId;
            configuration.setLogLevel(LogLevel.DEBUG);
        }

        /**
         * Configura el SDk para que siempre abra la actividad por defecto.
         *
         * @param alwaysLaunchOnInit Boleano que si es true configura el SDK para que siempre abra la actividad por defecto.
         * @return this
         */
        public Builder setAlwaysLaunchOnInit(boolean alwaysLaunchOnInit) {
            this.configuration.alwaysLaunchOnInit = alwaysLaunchOnInit;
            return this;
        }

        /**
         * Configura el SDK para solicitar los permisos de ubicación en caso de necesitarlos al hacer la inicialización.
         *
         * @param autoRequestPermissionLocation Boleano que si es true configura el SDK para solicitar los permisos de ubicación en caso de necesitarlos al hacer la inicialización.
         */
        public Builder setAutoRequestPermissionLocation(boolean autoRequestPermissionLocation) {
            configuration.setAutoRequestPermissionLocation(autoRequestPermissionLocation);
            return this;
        }

        /**
         * Configura el SDK para solicitar los permisos de teléfono en caso de necesitarlos al hacer la inicialización.
         *
         * @param autoRequestPermissionTelephony Boleano que si es true configura el SDK para solicitar los permisos de teléfono en caso de necesitarlos al hacer la inicialización.
         */
        public Builder setAutoRequestPermissionTelephony(boolean autoRequestPermissionTelephony) {
            configuration.setAutoRequestPermissionTelephony(autoRequestPermissionTelephony);
            return this;
        }

        /**
         * Configura el SDK para solicitar los permisos de notificación en caso de necesitarlos al hacer la inicialización.
         *
         * @param autoRequestPermissionsNotification Boleano que si es true configura el SDK para solicitar los permisos de notificación en caso de necesitarlos al hacer la inicialización.
         */
        public Builder setAutoRequestPushPermission(boolean autoRequestPermissionsNotification) {
            configuration.autoRequestPushPermission = autoRequestPermissionsNotification;
            return this;
        }

        /**
         * Deshabilita el cifrado en las peticiones
         * @param avoidCypher Boleano que si es true deshabilita el cifrado en las peticiones.
         */
        public Builder setAvoidCypher(boolean avoidCypher) {
            configuration.setAvoidCypher(avoidCypher);
            return this;
        }

        /***
         * Deshabilita las peticiones en background
         *
         * @param backgroundRequestsDisabled
         * @return this
         */
        public Builder setBackgroundRequestsDisabled(boolean backgroundRequestsDisabled) {
            configuration.setBackgroundRequestsDisabled(backgroundRequestsDisabled);
            return this;
        }

        /**
         * Construir la configuración
         *
         * @return Configuration
         */
        public Configuration build() {
            // The Builder hands out its single instance, so setter calls made after build() still
            // modify the returned configuration.
            return configuration;
        }

        /**
         * Configura el SDK para cambiar la Actividad a abrir por defecto
         *
         * @param defaultActivityName Nombre de la actividad por defecto
         * @return this
         */
        public Builder setDefaultActivity(String defaultActivityName) {
            configuration.setDefaultActivity(defaultActivityName);
            return this;
        }

        /***
         * Configura el layout por defecto
         *
         * @param layout layout por defecto
         * @return this
         */
        public Builder setLayoutBasic(LayoutBasic layout) {
            // A null layout is allowed and means no layout is persisted on update.
            configuration.layoutBasic = layout;
            return this;
        }

        /**
         * Configura el nivel de log del SDK.
         *
         * @param logLevel nivel de log del SDK.
         */
        public Builder setLogDebug(LogLevel logLevel) {
            configuration.setLogLevel(logLevel);
            return this;
        }

        public Builder setProductName(String productName) {
            configuration.setProductName(productName);
            return this;
        }

        public Builder setProductVersion(String productVersion) {
            configuration.setProductVersion(productVersion);
            return this;
        }

        /**
         * Deshabilita el servicio que corresponda.
         *
         * @param disabled Boleano que si es true deshabilita el servicio que corresponda.
         */
        public Builder setPushServiceDisabled(boolean disabled) {
            configuration.setDisabledPushService(disabled);
            return this;
        }

        public Builder setUrlDeviceApi(String urlApi) {
            configuration.setUrlDeviceApi(urlApi);
            return this;
        }

        /***
         * Configura una URL custom para el servicio de Inbox
         *
         * @param inboxApiURL string con la url
         *
         */
        public Builder setUrlInboxApi(String inboxApiURL) {
            configuration.urlInboxApi = inboxApiURL;
            return this;
        }

        /***
         * Configura el uso de las conexiones wifi como un evento
         *
         * @param wifiFilterEnabled
         */
        public Builder wifiFilterEnabled(boolean wifiFilterEnabled) {
            configuration.wifiFilterEnabled = wifiFilterEnabled;
            return this;
        }
    }

    /**
     * Only the Builder uses this constructor. It presets product name and version, which the
     * Builder setters may override.
     */
    private Configuration(){
        super();
        setProductName("android");
        setProductVersion("5.14.1");
    }

    @Override
    public void updateConfiguration(Context context){
        Log log = new Log("[IND][CONFIG]",context);

        if (getDefaultActivity() != null) {
            // The default activity is written only when it differs from the stored one, avoiding a
            // redundant preference write.
            if (CorePreferenceUtils.getDefaultActivity(context) == null || !CorePreferenceUtils.getDefaultActivity(context).equals(getDefaultActivity())) {
                CorePreferenceUtils.setDefaultActivity(context,getDefaultActivity());
            }
        }

        // A null value means the backend did not send the in-app flag, so the stored preference is
        // kept.
        if (inAppEnabled != null){
            CorePreferenceUtils.setInAppConfigurationEnabled(context,inAppEnabled);
        }

        PushPreferenceUtils.Companion.setDisabledPushService(context,getDisabledPushService());

        // The stored API flag is only rewritten when it is currently on or the update is forced,
        // and only with a nonzero value. Once a non-forced run finds it off, it stays off until a
        // forced update arrives with the platform enabled.
        if ((CorePreferenceUtils.getApiEnabled(context) || force) && getEnabled() != 0) {
            CorePreferenceUtils.setApiEnabled(context,getEnabled());
        }

        if (getAppKey() != null) {
            CorePreferenceUtils.setAppKey(context,getAppKey());
        }
        
        if (senderId != null) {
            PushPreferenceUtils.Companion.setSenderId(context,senderId);
        }

        // The product name is resolved and stored only on first run (nothing stored yet) or on a
        // forced update, and only if this configuration carries a name.
        if ((CorePreferenceUtils.getProductName(context) == null || force) && getProductName() != null) {

            // Harmony detection runs only when Google services are unavailable. With Google
            // services present, the Harmony flag is always cleared.
            if (!ServiceUtils.isGoogleServicesEnabled(context)){
                Class<?> hmsUtils = null;
                // The HMS helper is looked up by name because its module may not be bundled. A
                // null result skips detection and leaves the stored Harmony flag as it was.
                hmsUtils = Utils.INSTANCE.isImplementedClass("com.oblazo.android.hms.utils.HMSUtils");
                if (hmsUtils!=null) {
                    Boolean harmonyEnabled;
                    try {
                        // The helper method is invoked reflectively with a Context argument. A
                        // null or false result, or any reflection failure, stores Harmony as
                        // disabled.
                        harmonyEnabled = (Boolean) hmsUtils.getDeclaredMethod("isHarmonyEnabled", Context.class).invoke(hmsUtils, context);
                        if (harmonyEnabled != null && harmonyEnabled ){
                            CorePreferenceUtils.setHarmonyEnabled(context,true);
                            // This replaces the product name on this instance, so the value
                            // persisted below becomes "harmony" instead of the configured name.
                            setProductName("harmony");
                        } else {
                            CorePreferenceUtils.setHarmonyEnabled(context,false);
                        }
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException exception) {
                        exception.printStackTrace();
                        //Seguimos con el flujo normal.
                        CorePreferenceUtils.setHarmonyEnabled(context,false);
                    }

                }
            } else {
                CorePreferenceUtils.setHarmonyEnabled(context,false);
            }
            CorePreferenceUtils.setProductName(context,getProductName());
        }

        if ((CorePreferenceUtils.getProductVersion(context) == null || force) && getProductVersion() != null) {
            CorePreferenceUtils.setProductVersion(context,getProductVersion());
        }

        // A stored sync time of 0 is treated as unset. It is filled from this configuration once,
        // and after that only on forced updates.
        if (CorePreferenceUtils.getServiceSyncTime(context) == 0 || force) {
            CorePreferenceUtils.setServiceSyncTime(context,getServiceSyncTime());
        }

        // The maintenance start is written only if one is already stored or the update is forced.
        // A first non-forced run therefore never creates it.
        if (CorePreferenceUtils.getMaintenanceStart(context) != null || force ) {
            CorePreferenceUtils.setMaintenanceStart(context,getMaintenanceStart());
        }

        // The maintenance end follows the same rule as the start: overwrite when already present
        // or when forced.
        if (CorePreferenceUtils.getMaintenanceEnd(context) != null || force ) {
            CorePreferenceUtils.setMaintenanceEnd(context,getMaintenanceEnd());
        }

        // These values come only from the backend JSON, so they are persisted only on forced
        // updates, which is the path used with a parsed remote configuration.
        if (force) {
            CorePreferenceUtils.setLocationEnabled(context,getLocationEnabled());
            CorePreferenceUtils.setLocationAccuracy(context,getLocationAccuracy());
            CorePreferenceUtils.setLocationDistance(context,getLocationDistance());
            CorePreferenceUtils.setLocationUpdateMinutes(context,getLocationUpdateMinutes());
            PushPreferenceUtils.Companion.setNetworkUpdateMinutes(context,networkUpdateMinutes);
            CorePreferenceUtils.setInboxAuthMode(context,inboxAuthMode);
            CorePreferenceUtils.setConfigRemoteBackgroundRequestsDisabled(context,configRemoteBackgroundRequestsDisabled);
        }

        // Both branches read the wifi filter flag stored by an earlier run, because the current
        // value is saved only further down. The result is true when the local filter is on and
        // events were already enabled, or when the stored filter is on and the backend enables
        // network events. Otherwise it is false.
        if (wifiFilterEnabled && PushPreferenceUtils.Companion.getNetworkEventsEnabled(context)){
            PushPreferenceUtils.Companion.setNetworkEventsEnabled(context,true);
        } else {
            PushPreferenceUtils.Companion.setNetworkEventsEnabled(context,false);
            if (!PushPreferenceUtils.Companion.getWifiFilterEnabled(context) || !networkEventsEnabled) {
                PushPreferenceUtils.Companion.setNetworkEventsEnabled(context,false);
            } else {
                PushPreferenceUtils.Companion.setNetworkEventsEnabled(context,true);
            }
        }

        // Builder-supplied settings are written only on non-forced updates, so a forced remote
        // update never overwrites what the app configured locally.
        if (!force) {
            PushPreferenceUtils.Companion.setWifiFilterEnabled(context,wifiFilterEnabled);

            CorePreferenceUtils.setLogLevel(context, getLogLevel());
            CorePreferenceUtils.setApiURL(context, getUrlDeviceApi());
            CorePreferenceUtils.setInBoxApiURL(context, urlInboxApi);
            PushPreferenceUtils.Companion.setAlwaysLaunchOnInit(context,alwaysLaunchOnInit);
            CorePreferenceUtils.setAvoidCypher(context, getAvoidCypher());
            // An unset background-requests setting is persisted as false.
            if (getBackgroundRequestsDisabled() != null) {
                CorePreferenceUtils.setBackgroundRequestsDisabled(context,getBackgroundRequestsDisabled());
            } else {
                CorePreferenceUtils.setBackgroundRequestsDisabled(context,false);
            }
        }

        if (layoutBasic != null) {
            PushPreferenceUtils.Companion.setLayoutBasic(context,layoutBasic);
        }

        // The secure sending value is three-state: null means the backend did not send it, and the
        // stored preference is left untouched. The strings "true" and "false" come from the JSON
        // constructor.
        if (secureSendingEnabled != null) {
            CorePreferenceUtils.setSecuredDataEnabled(context, secureSendingEnabled.equals("true"));
            // The public key is stored only when secure sending is on and a key was received. With
            // secure sending off, any previously stored key is kept.
            if (secureSendingEnabled.equals("true")  && secureSendingAppPublicKey != null) {
                SecretDataUtils secretDataUtils = new SecretDataUtils();
                String cleanedKey = secretDataUtils.cleanKey(secureSendingAppPublicKey);
                log.d("updateConfiguration: " + cleanedKey).writeLog();
                CorePreferenceUtils.setSecureSendingAppPublicKey(context, cleanedKey);
            }
        }

    }

    /**
     * Constructor, parsea el JSONObject a un objeto de tipo Configuration
     *
     * @param config JSONObject del backend
     */
    public Configuration(JSONObject config) {
        super();
        configRemoteBackgroundRequestsDisabled = BackgroundRequestsState.NO_ASSIGN;
        // The platform counts as enabled unless the backend explicitly sends enabled=false.
        setEnabled(1);
        try {
            // A null JSON object or one without a "configuration" object yields defaults only:
            // enabled=1 and NO_ASSIGN.
            if (config != null && config.has(JSON_CONFIGURATION)) {
                JSONObject jsonConfiguration = config.getJSONObject(JSON_CONFIGURATION);
                if (jsonConfiguration.has(JSON_ENABLED)) {
                    // A boolean is mapped to the int flag: true gives 1, false gives 0. A 0 is
                    // later skipped by updateConfiguration.
                    setEnabled(jsonConfiguration.getBoolean(JSON_ENABLED) ? 1 : 0);
                }
                if (jsonConfiguration.has(JSON_LOCATION_ENABLED)) {
                    setLocationEnabled(jsonConfiguration.getBoolean(JSON_LOCATION_ENABLED));
                }
                if (jsonConfiguration.has(JSON_LOCATION_ACCURACY)) {
                    setLocationAccuracy(jsonConfiguration.getInt(JSON_LOCATION_ACCURACY));
                }
                if (jsonConfiguration.has(JSON_LOCATION_DISTANCE)) {
                    setLocationDistance(jsonConfiguration.getInt(JSON_LOCATION_DISTANCE));
                }
                if (jsonConfiguration.has(JSON_LOCATION_UPDATE_MINUTES)) {
                    setLocationUpdateMinutes(jsonConfiguration.getInt(JSON_LOCATION_UPDATE_MINUTES));
                }
                if (jsonConfiguration.has(JSON_SERVICE_SYNC_TIME)) {
                    setServiceSyncTime(jsonConfiguration.getInt(JSON_SERVICE_SYNC_TIME));
                }
                // Missing keys leave the field defaults: 0 minutes and network events disabled.
                if (jsonConfiguration.has(JSON_NETWORK_UPDATE_MINUTES_EVENT)) {
                    this.networkUpdateMinutes = jsonConfiguration.getInt(JSON_NETWORK_UPDATE_MINUTES_EVENT);
                }
                if (jsonConfiguration.has(JSON_NETWORK_EVENTS_ENABLED)) {
                    this.networkEventsEnabled = jsonConfiguration.getBoolean(JSON_NETWORK_EVENTS_ENABLED);
                }
                // Start and end are read independently, so a window may carry only one of them.
                if (jsonConfiguration.has(JSON_MAINTENANCE_WINDOW)) {
                    JSONObject jsonMaintenance = jsonConfiguration.getJSONObject(JSON_MAINTENANCE_WINDOW);
                    if (jsonMaintenance.has(JSON_START)){
                        setMaintenanceStart(jsonMaintenance.getString(JSON_START));
                    }
                    if (jsonMaintenance.has(JSON_END)){
                        setMaintenanceEnd(jsonMaintenance.getString(JSON_END));
                    }
                }
                if (jsonConfiguration.has(JSON_INAPP_ENABLED)) {
                    inAppEnabled = jsonConfiguration.getBoolean(JSON_INAPP_ENABLED);
                }
                if (jsonConfiguration.has(JSON_INBOX_AUTH_MODE)){
                    inboxAuthMode = jsonConfiguration.getString(JSON_INBOX_AUTH_MODE);
                }
                if (jsonConfiguration.has(JSON_SECURE_SENDING_ENABLED)){
                    secureSendingEnabled = jsonConfiguration.getBoolean(JSON_SECURE_SENDING_ENABLED) ? "true" : "false";
                }
                if (jsonConfiguration.has(JSON_SECURE_SENDING_APP_PUBLICKEY)){
                    secureSendingAppPublicKey = jsonConfiguration.getString(JSON_SECURE_SENDING_APP_PUBLICKEY);
                }
                if (jsonConfiguration.has(JSON_BACKGROUND_REQUESTS_DISABLED)){
                    configRemoteBackgroundRequestsDisabled = jsonConfiguration.getBoolean(JSON_BACKGROUND_REQUESTS_DISABLED)? BackgroundRequestsState.ENABLED : BackgroundRequestsState.DISABLED;
                } else {
                    configRemoteBackgroundRequestsDisabled = BackgroundRequestsState.NO_ASSIGN;
                }
                if (jsonConfiguration.has(JSON_LAYOUT_BASIC)) {
                    String layout = jsonConfiguration.getString(JSON_LAYOUT_BASIC);
                    // Only the value equal to the custom constant's name is recognized. Any other
                    // string leaves layoutBasic null, so no layout is persisted.
                    if (layout.equals(LayoutBasic.custom.name())) {
                        this.layoutBasic = LayoutBasic.custom;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag stays on this instance, so later calls to the one-argument updateConfiguration
     * reuse the last value passed here.
     */
    public void updateConfiguration(Context context, boolean force) {
        this.force = force;
        updateConfiguration(context);
    }

    // GETTERS

    public Boolean getAutoRequestPushPermission() {
        return autoRequestPushPermission;
    }

    public String getInboxauthMode() {
        return inboxAuthMode;
    }

    public String getSecureSendingAppPublicKey() {
        return secureSendingAppPublicKey;
    }

    /**
     * Sender Id usado en el proceso de registro en Push Notifications
     *
     * @return String
     */
    public String getSenderId() {
        return senderId;
    }

    /**
     * Obtiene el valor de la propiedad force, para saber si debe sobreescribir o no el contenido actual con los nuevos datos
     * @return {@code true} para sobreescribir el contenido
     */
    public boolean isForce() {
        return force;
    }

    /**
     * Indica si el envío de Inapp está habilitado
     * @return {@code true} si está habilitado; {@code false} si el backend no lo ha indicado
     */
    public boolean isInAppEnabled() {return Boolean.TRUE.equals(inAppEnabled);}

    /**
     * Obtiene el valor de la propiedad locationEnabled, para saber si la ubicación está habilitada
     * @return {@code true} si está habilitado
     */
    public boolean isLocationEnabled () {return getLocationEnabled();}

    /**
     * Indica si el control de cambios en la red wifi está habilitado
     * @return {@code true} si está habilitado
     */
    public boolean isNetworkEventsEnabled() { return networkEventsEnabled;}

    /**
     * Indica si está habilitada la plataforma
     * @return {@code true} si está habilitada
     */
    public boolean isPlatformEnabled() {
        // Only the exact value 1 counts as enabled. Any other value reads as disabled.
        return getEnabled() == 1;
    }

    /**
     * Indica si está deshabilitado el servicio Push
     * @return {@code true} si está deshabilitado
     */
    public boolean isPushServiceDisabled() {
        return getDisabledPushService();
    }

    /**
     * Configura el SDK para solicitar los permisos de notificación en caso de necesitarlos al hacer la inicialización.
     *
     * @param autoRequestPermissionsNotification Boleano que si es true configura el SDK para solicitar los permisos de notificación en caso de necesitarlos al hacer la inicialización.
     */
    public void setAutoRequestPushPermission(Boolean autoRequestPermissionsNotification) {
        this.autoRequestPushPermission = autoRequestPermissionsNotification;
    }

}
