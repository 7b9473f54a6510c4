package com.oblazo.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblazo.android.commons.models.BackgroundRequestsState;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.models.LogLevel;
import com.oblazo.android.commons.models.ObserverState;

/**
 * CorePreferenceUtils:
 * <p>
 * Utils for the preference management.
 */
public class CorePreferenceUtils {

    /**
     * Preferences file name.
     */
    private static final String PREFS_NAME = "com.oblazo.prefs";
    /**
     * Configuration v2 preferences key.
     */
    private static final String PREFS_CONFIG_V2 = ".configV2";
    /**
     * Configuration v2 preferences key.
     */
    private static final String PREFS_CONFIG_V2_CONTENT_AVAILABLE = ".configV2ContentAvailable";
    /**
     * Configuration v2 backgroundRequest preferences key.
     */
    private static final String PREFS_BACKGROUND_REQUESTS_DISABLED = ".backgroundRequestsDisabled";
    /**
     * Configuration v2 backgroundRequest preferences key.
     */
    private static final String PREFS_CONFIGURATION_REMOTE_BACKGROUND_REQUESTS_DISABLED = ".configurationRemoteBackgroundDisabled";
    /**
     * Configuration v2 push preferences key.
     */
    private static final String PREFS_PUSH_DISABLED = ".pushDisabled";
    /**
     * Configuration v2 inApp preferences key.
     */
    private static final String PREFS_INAPP_CONFIGURATION_ENABLED = ".inAppEnabled";
    /**
     * Configuration v2 Avoid Cypher key.
     */
    private static final String PREFS_AVOID_CYPHER = ".avoidCypher";
    /**
     * Configuration v2 location preferences key.
     */
    private static final String PREFS_CONFIG_V2_LOCATION_ENABLED = ".configV2LocationEnabbled";
    /**
     * Configuration v2 location preferences key.
     */
    private static final String PREFS_CONFIG_V2_LOCATION_UPDATE_MINUTES = ".configV2LocationUpdateMinutes";
    /**
     * Configuration v2 location preferences key.
     */
    private static final String PREFS_CONFIG_V2_LOCATION_DISTANCE = ".configV2LocationDistance";
    /**
     * Configuration v2 location preferences key.
     */
    private static final String PREFS_CONFIG_V2_LOCATION_ACCURACY = ".configV2LocationAccuracy";
    /**
     * Configuration v2 network events enable preferences key.
     */
    private static final String PREFS_CONFIG_V2_NETWORK_EVENTS_ENABLE = ".configV2NetworkEventsEnable";
    /**
     * Configuration v2 maintenance start time key.
     */
    private static final String PREFS_CONFIG_V2_MAINTENANCE_WINDOW_START_KEY = ".configV2MaintenanceWindowStartKey";
    /**
     * Configuration v2 maintenance end time key.
     */
    private static final String PREFS_CONFIG_V2_MAINTENANCE_WINDOW_END_KEY = ".configV2MaintenanceWindowEndKey";
    /**
     * Configuration v2 service sync time key.
     */
    private static final String PREFS_CONFIG_V2_SERVICE_SYNC_TIME = ".configV2ServiceSyncTime";
    /**
     * Configuration v2 update minutes key.
     */
    private static final String PREFS_CONFIG_V2_NETWORK_UPDATE_MINUTES = ".configV2NetworkUpdateMinutes";

    /**
     * Preferences observer State key.
     */
    private static final String PREFS_OBSERVER_STATE  = ".observerState";

    /**
     * Preferences API URL key.
     */
    private static final String PREFS_API_URL = "com.oblazo.prefs.apiURL";
    /**
     * Preferences API Enabled key.
     */
    private static final String PREFS_API_ENABLED = "com.oblazo.prefs.apiEnabled";
    /**
     * Preferences Authenticator Token key.
     */
    private static final String PREFS_AUTH_TOKEN = "com.oblazo.prefs.authToken";
    /**
     * Preferences Application Id key.
     */
    private static final String PREFS_APPLICATION_ID = "com.oblazo.prefs.applicationId";
    /**
     * Preferences Application Key key.
     */
    private static final String PREFS_APP_KEY = "com.oblazo.prefs.appKey";
    /**
     * Preferences Public Key key.
     */
    private static final String PREFS_PUBLIC_KEY = "com.oblazo.prefs.publicKey";
    /**
     * Preferences Private Key key.
     */
    private static final String PREFS_PRIVATE_KEY = "com.oblazo.prefs.privateKey";
    /**
     * Preferences Device Id Key.
     */
    private static final String PREFS_DEVICE_ID = "com.oblazo.prefs.deviceId";
    /**
     * Preferences External Id Key.
     */
    private static final String PREFS_EXTERNAL_ID = "com.oblazo.prefs.externalId";
    /**
     * Preferences Default Activity key.
     */
    private static final String PREFS_DEFAULT_ACTIVITY = "com.oblazo.prefs.defaultActivity";
    /**
     * Preferences Debug key.
     */
    private static final String PREFS_DEBUG = "com.oblazo.prefs.debug";
    /**
     * Preferences Location Enabled key.
     */
    private static final String PREFS_LOCATION_ENABLED = "com.oblazo.prefs.locationEnabled";
    /**
     * Preferences Location Permission enabled key.
     */
    private static final String PREFS_LOCATION_PERMISSION_ENABLED    = "com.oblazo.prefs.locationPermissionEnabled";
    /**
     * Preferences Location Update Minutes key.
     */
    private static final String PREFS_LOCATION_UPDATE_MINUTES = "com.oblazo.prefs.locationUpdateMinutes";
    /**
     * Preferences Location Distance key.
     */
    private static final String PREFS_LOCATION_DISTANCE = "com.oblazo.prefs.locationDistance";
    /**
     * Preferences Location Accuracy key.
     */
    private static final String PREFS_LOCATION_ACCURACY = "com.oblazo.prefs.locationAccuracy";
    /**
     * Preferences Last Known Location Latitude key.
     */
    private static final String PREFS_LOCATION_LATITUDE = "com.oblazo.prefs.locationLatitude";
    /**
     * Preferences Last Known Location Longitude key.
     */
    private static final String PREFS_LOCATION_LONGITUDE = "com.oblazo.prefs.locationLongitude";
    /**
     * Preferences Service Sync Time key.
     */
    private static final String PREFS_SERVICE_SYNC_TIME = "com.oblazo.prefs.serviceSyncTime";
    /**
     * Preferences Service Time Stamp key.
     */
    private static final String PREFS_SERVICE_TIME_STAMP = "com.oblazo.prefs.serviceTimeStamp";
    /**
     * Preferences Log Level key.
     */
    private static final String PREFS_LOG_LEVEL = "com.oblazo.prefs.logLevel";
    /**
     * Preferences Product Name key.
     */
    private static final String PREFS_PRODUCT_NAME = "com.oblazo.prefs.productName";
    /**
     * Preferences Product Version key.
     */
    private static final String PREFS_PRODUCT_VERSION = "com.oblazo.prefs.productVersion";
    /**
     * Preferences Executor Type key.
     */
    private static final String PREFS_EXECUTOR_TYPE = "com.oblazo.prefs.executorType";
    /**
     * Preferences Maintenance start time key.
     */
    private static final String PREFS_MAINTENANCE_START = "com.oblazo.prefs.maintenanceStart";
    /**
     * Preferences Maintenance end time key.
     */
    private static final String PREFS_MAINTENANCE_END = "com.oblazo.prefs.maintenanceEnd";
    /**
     * Preferences Inbox API URL.
     */
    private static final String PREFS_INBOX_API_URL = "com.oblazo.prefs.InboxAPpiURL";
    /**
     * Preferences Inbox Authentication Mode.
     */
    private static final String PREFS_INBOX_AUTH_MODE = "com.oblazo.prefs.inboxAuthMode";
    /**
     * Preferences Private Secured Data key.
     */
    private static final String PREFS_PRIVATE_SECURED_DATA = "com.oblazo.prefs.privateSecuredData";
    /**
     * Preferences Harmony Enabled key.
     */
    private static final String PREFS_HARMONY_ENABLED = "com.oblazo.prefs.harmonyEnabled";
    /**
     * Preferences Secure Send App Key.
     */
    private static final String PREFS_SECURE_SENDING_APP_PUBLIC_KEY = "com.oblazo.prefs.secureSendingAppPublicKey";

    /**
     * Preferences.
     */
    private static SharedPreferences prefs;

    /**
     * Clear all preferences.
     *
     * @param context Context
     */
    public static synchronized void clearPreferences(Context context) {
        // Removes every key in the preferences file, not only those this class defines. The commit
        // is synchronous, so later reads on this thread see an empty file. A null context makes
        // this a no-op.
        editor = getEditor(context);
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Public getters.
     */

    /**
     * Gets API URL.
     *
     * @param context context
     * @return api url
     */
    public static String getApiURL(Context context) {
        return getString(context, PREFS_API_URL);
    }

    /**
     * Gets API Enabled.
     *
     * @param context context
     * @return api enabled
     */
    public static boolean getApiEnabled(Context context) {
        // An unset key reads as 0, so this returns true unless -1 was stored explicitly. Only the
        // exact value -1 counts as disabled.
        return getInt(context, PREFS_API_ENABLED) != -1;
    }

    /**
     * Gets authentication token.
     *
     * @param context context
     * @return auth token
     */
    public static String getAuthToken(Context context) {
        // Like every String getter here, this returns null when the key was never written or the
        // context is null.
        return getString(context, PREFS_AUTH_TOKEN);
    }

    /**
     * Gets Application Id.
     *
     * @param context context
     * @return Application Id
     */
    public static String getApplicationId(Context context) {
        return getString(context, PREFS_APPLICATION_ID);
    }

    /**
     * Gets Application Key.
     *
     * @param context context
     * @return Application key
     */
    public static String getAppKey(Context context) {
        return getString(context, PREFS_APP_KEY);
    }

    /**
     * Gets Public Key.
     *
     * @param context context
     * @return public key
     */
    public static String getPublicKey(Context context) {
        return getString(context, PREFS_PUBLIC_KEY);
    }

    /**
     * Gets Private Key.
     *
     * @param context context
     * @return Private key
     */
    public static String getPrivateKey(Context context) {
        return getString(context, PREFS_PRIVATE_KEY);
    }

    /**
     * Gets Device Id.
     *
     * @param context context
     * @return
     */
    public static String getDeviceId(Context context) {
        // Returns null until setDeviceId has accepted a value, because rejected values are never
        // stored.
        return getString(context, PREFS_DEVICE_ID);
    }

    /**
     * Gets External Id.
     *
     * @param context context
     * @return
     */
    public static String getExternalId(Context context) {
        return getString(context, PREFS_EXTERNAL_ID);
    }

    /**
     * Gets Default Activity.
     *
     * @param context context
     * @return Default class
     */
    public static String getDefaultActivity(Context context) {
        return getString(context, PREFS_DEFAULT_ACTIVITY);
    }

    /**
     * Is Debugging enabled?
     *
     * @return True: Enabled/ False: Disabled
     */
    public static boolean getLogDebug(Context context) {
        return getBoolean(context, PREFS_DEBUG);
    }

    /**
     * Is Location Enabled?
     *
     * @return True/False
     */
    public static boolean getLocationEnabled(Context context) {
        return getBoolean(context, PREFS_LOCATION_ENABLED);
    }

    /**
     * Is Location Permission enabled?
     *
     * @return True/False
     */
    public static boolean getLocationPermissionEnabled(Context context) {
        return getBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED);
    }


    /**
     * Get location update minutes
     *
     * @return minutes
     */
    public static int getLocationUpdateMinutes(Context context) {
        // Int getters return 0 both when the key is unset and when the context is null. Callers
        // cannot tell a stored 0 from a missing value.
        return getInt(context, PREFS_LOCATION_UPDATE_MINUTES);
    }

    /**
     * Get location distance
     *
     * @return distance
     */
    public static int getLocationDistance(Context context) {
        return getInt(context, PREFS_LOCATION_DISTANCE);
    }

    /**
     * Get location accuracy
     *
     * @return accuracy
     */
    public static int getLocationAccuracy(Context context) {
        return getInt(context, PREFS_LOCATION_ACCURACY);
    }

    /**
     * Get Latitude
     *
     * @return latitude
     */
    public static float getLocationLatitude(Context context) {
        // Returns 0 when no location has been stored, which cannot be told apart from a real
        // coordinate of 0.
        return getFloat(context, PREFS_LOCATION_LATITUDE);
    }

    /**
     * Get longitude
     *
     * @return longitude
     */
    public static float getLocationLongitude(Context context) {
        return getFloat(context, PREFS_LOCATION_LONGITUDE);
    }

    /**
     * Get service sync time in minutes
     *
     * @return Minutes
     */
    public static int getServiceSyncTime(Context context) {
        return getInt(context, PREFS_SERVICE_SYNC_TIME);
    }

    /**
     * Gets API log debug level
     *
     * @return Log debug level
     */
    public static LogLevel getLogLevel(Context context) {
        // An unset level reaches Log.getLogLevel as 0.
        return Log.getLogLevel(getInt(context, PREFS_LOG_LEVEL));
    }

    /**
     * Gets executor type.
     *
     * @return Executor type
     */
    public static ExecutorType getExecutorType(Context context) {
        // These numbers must match what ExecutorType.getValue returns in setExecutorType, or a
        // stored type reads back as a different one. An unset key reads 0 and falls through to the
        // default.
        switch (getInt(context, PREFS_EXECUTOR_TYPE)) {
            case 1:
                return ExecutorType.THREAD;
            case 2:
                return ExecutorType.ASYNC_RUNNABLE;
            case 3:
                return ExecutorType.ASYNC_BACKGROUND;
            case 4:
                return ExecutorType.ASYNC_EXECUTOR;
            case 5:
                return ExecutorType.EXECUTOR_RUNNABLE;
            default:
                // Covers 0 (unset or null context) and any number not listed above.
                return ExecutorType.EXECUTOR_THREAD;
        }
    }

    /**
     * Gets default Inbox API Url
     *
     * @return Inbox Api Url
     */
    public static String getInBoxApiURL(Context context) {
        return getString(context, PREFS_INBOX_API_URL);
    }

    /**
     * Gets Inbox Authentication Mode
     *
     * @return Authentication Mode
     */
    public static String getInboxAuthMode(Context context) {
        return getString(context, PREFS_INBOX_AUTH_MODE);
    }


    /**
     * Gets Maintenance start time
     *
     * @return start time
     */
    public static String getMaintenanceStart(Context context) {
        return getString(context, PREFS_MAINTENANCE_START);
    }

    /**
     * Gets Maintenance end time
     *
     * @return end time
     */
    public static String getMaintenanceEnd(Context context) {
        return getString(context, PREFS_MAINTENANCE_END);
    }

    /**
     * Gets Product name
     *
     * @return name
     */
    public static String getProductName(Context context) {
        return getString(context, PREFS_PRODUCT_NAME);
    }

    /**
     * Gets Product version
     *
     * @return version
     */
    public static String getProductVersion(Context context) {
        return getString(context, PREFS_PRODUCT_VERSION);
    }

    /**
     * Gets service time stamp
     *
     * @return timestamp for next sync
     */
    public static long getServiceTimeStamp(Context context) {
        // Returns 0L when never stored.
        return getLong(context, PREFS_SERVICE_TIME_STAMP);
    }

    /**
     * Gets secured data enabled.
     *
     * @param context
     * @return
     */
    public static boolean getSecuredDataEnabled(Context context) {
        return getBoolean(context, PREFS_PRIVATE_SECURED_DATA);
    }

    /**
     * Gets harmony enabled.
     *
     * @param context
     * @return
     */
    public static boolean getHarmonyEnabled(Context context) {
        return getBoolean(context, PREFS_HARMONY_ENABLED);
    }

    /**
     * Gets secure app key.
     *
     * @param context
     * @return
     */
    public static String getSecureSendingAppPublicKey(Context context) {
        return getString(context, PREFS_SECURE_SENDING_APP_PUBLIC_KEY);
    }

    /**
     * Gets configuration de v2.
     *
     * @param context
     * @return
     */
    public static String getConfigV2(Context context) {
        return getString(context, PREFS_CONFIG_V2);
    }
    /**
     * Gets config v2 content available.
     *
     * @param context
     * @return
     */
    public static boolean getConfigV2ContentAvailable(Context context) {
        return getBoolean(context, PREFS_CONFIG_V2_CONTENT_AVAILABLE);
    }

    /**
     * Gets config v2 background requests remote state.
     *
     * @param context
     * @return
     */
    public static BackgroundRequestsState isConfigRemoteBackgroundRequestsDisabled(Context context) {
        // The stored text is the enum name written by setConfigRemoteBackgroundRequestsDisabled.
        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant of
        // BackgroundRequestsState. Only a missing key or a null context maps to NO_ASSIGN.
        if (getString(context, PREFS_CONFIGURATION_REMOTE_BACKGROUND_REQUESTS_DISABLED) != null)
            return BackgroundRequestsState.valueOf(getString(context, PREFS_CONFIGURATION_REMOTE_BACKGROUND_REQUESTS_DISABLED));
        else
            return BackgroundRequestsState.NO_ASSIGN;
    }

    /**
     * Gets config v2 Field
     *
     * @param context
     * @return
     */
    public static boolean isBackgroundRequestsDisabled(Context context) {
        // Unset reads false, so background requests count as enabled until this flag is written.
        return getBoolean(context, PREFS_BACKGROUND_REQUESTS_DISABLED);
    }

    /**
     * Gets in app configuration enabled.
     *
     * @param context
     * @return
     */
    public static boolean isInAppConfigurationEnabled(Context context) {
        return getBoolean(context, PREFS_INAPP_CONFIGURATION_ENABLED);
    }

    /**
     * Gets push disabled.
     *
     * @param context
     * @return
     */
    public static boolean isPushDisabled(Context context) {
        return getBoolean(context, PREFS_PUSH_DISABLED);
    }

    /**
     * Gets avoid cypher v2.
     *
     * @param context
     * @return
     */
    public static boolean isAvoidCypher(Context context) {
        return getBoolean(context, PREFS_AVOID_CYPHER);
    }

    /**
     * Gets config v2 location enabled.
     *
     * @param context
     * @return
     */
    public static boolean getConfigV2LocationEnabled(Context context) {
        return getBoolean(context, PREFS_CONFIG_V2_LOCATION_ENABLED);
    }

    /**
     * Gets config v2 location update minutes.
     *
     * @param context
     * @return
     */
    public static int getConfigV2LocationUpdateMinutes(Context context) {
        return getInt(context, PREFS_CONFIG_V2_LOCATION_UPDATE_MINUTES);
    }

    /**
     * Gets config v2 location Distance.
     *
     * @param context
     * @return
     */
    public static int getConfigV2LocationDistance(Context context) {
        return getInt(context, PREFS_CONFIG_V2_LOCATION_DISTANCE);
    }

    /**
     * Gets config v2 location Accuracy.
     *
     * @param context
     * @return
     */
    public static int getConfigV2LocationAccuracy(Context context) {
        return getInt(context, PREFS_CONFIG_V2_LOCATION_ACCURACY);
    }

    /**
     * Gets network enabled.
     *
     * @param context
     * @return
     */
    public static boolean getNetworkEventsEnabled(Context context) {
        return getBoolean(context, PREFS_CONFIG_V2_NETWORK_EVENTS_ENABLE);
    }

    /**
     * Gets network update minutes.
     *
     * @param context
     * @return
     */
    public static int getNetworkUpdateMinutes(Context context) {
        return getInt(context, PREFS_CONFIG_V2_NETWORK_UPDATE_MINUTES);
    }

    /**
     * Gets configuration v2 maintenance start key.
     *
     * @param context context
     * @return string method
     */
    public static String getConfigV2MaintenanceWindowStart(Context context) {
        return getString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_START_KEY);
    }

    /**
     * Gets configuration v2 maintenance end key.
     *
     * @param context context
     * @return string method
     */
    public static String getConfigV2MaintenanceWindowEnd(Context context) {
        return getString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_END_KEY);
    }

    /**
     * Gets configuration v2 end ServiceSyncTime key.
     *
     * @param context context
     * @return string method
     */
    public static String getConfigV2ServiceSyncTime(Context context) {
        // Stored as a String under the v2 key, unlike the int kept by setServiceSyncTime under its
        // own key. The two are independent values.
        return getString(context, PREFS_CONFIG_V2_SERVICE_SYNC_TIME);
    }

    /**
     * Gets Observer
     * @param context context
     * @return Observer state
     */
    public static ObserverState getObserverState(Context context){
        // Same pattern as the background state: a stored name must be a constant of ObserverState
        // or valueOf throws. A missing key gives NONE.
        if (getString(context, PREFS_OBSERVER_STATE) != null)
            return ObserverState.valueOf(getString(context, PREFS_OBSERVER_STATE));
        else
            return ObserverState.NONE;
    }

    /**
     * Setters.
     */

    /**
     * Sets API URL.
     *
     * @param context context
     * @param value   new value
     * @return if the value has been correctly saved
     */
    public static boolean setApiURL(Context context, String value) {
        // Setters commit synchronously and return the commit result. They return false when the
        // context is null. A null value passed to putString removes the key.
        return setString(context, PREFS_API_URL, value);
    }

    /**
     * Sets API Enabled.
     *
     * @param context context
     * @param value   new value
     * @return if the value has been correctly saved
     */
    public static boolean setApiEnabled(Context context, int value) {
        // Pass -1 to make getApiEnabled return false; any other int reads back as enabled.
        return setInt(context, PREFS_API_ENABLED, value);
    }

    /**
     * Sets Authentication Token.
     *
     * @param context context
     * @param value   new value
     * @return if the value has been correctly saved
     */
    public static boolean setAuthToken(Context context, String value) {
        return setString(context, PREFS_AUTH_TOKEN, value);
    }

    /**
     * Sets Application Id.
     *
     * @param context context
     * @param value   new value
     * @return if the value has been correctly saved
     */
    public static boolean setApplicationId(Context context, String value) {
        return setString(context, PREFS_APPLICATION_ID, value);
    }

    /**
     * Sets Application Key.
     *
     * @param context context
     * @param value   new value
     * @return if the value has been correctly saved
     */
    public static boolean setAppKey(Context context, String value) {
        return setString(context, PREFS_APP_KEY, value);
    }

    /**
     * Sets Public Key.
     *
     * @param context context
     * @param value   new value
     * @return if the value has been correctly saved
     */
    public static boolean setPublicKey(Context context, String value) {
        return setString(context, PREFS_PUBLIC_KEY, value);
    }

    /**
     * Sets Private Key.
     *
     * @param context context
     * @param value   new value
     * @return if the value has been correctly saved
     */
    public static boolean setPrivateKey(Context context, String value) {
        return setString(context, PREFS_PRIVATE_KEY, value);
    }

    /**
     * Sets Device Id.
     *
     * @param context context
     * @param value   new value
     */
    public static void setDeviceId(Context context, String value) {
        // Rejects null, the empty string, the literal text "null" and anything shorter than 8
        // characters. A rejected value leaves the stored id unchanged and gives the caller no
        // signal.
        if (value != null && !value.equals("") && !value.equals("null") && value.length() >= 8) {
            // Takes its own local editor instead of the shared static field.
            SharedPreferences.Editor editor = getEditor(context);
            if (editor != null) {
                // apply writes asynchronously and reports no result, unlike the commit used by the
                // other setters. This is why the method returns void.
                editor.putString(PREFS_DEVICE_ID, value).apply();
            }
        }
    }

    /**
     * Sets External Id.
     *
     * @param context context
     * @param value   new value
     * @return if the value has been correctly saved
     */
    public static boolean setExternalId(Context context, String value) {
        return setString(context, PREFS_EXTERNAL_ID, value);
    }

    /**
     * Sets Default Activity.
     *
     * @param context context
     * @param value   new value
     * @return if the value has been correctly saved
     */
    public static boolean setDefaultActivity(Context context, String value) {
        return setString(context, PREFS_DEFAULT_ACTIVITY, value);
    }

    /**
     * Sets Debugging enabled.
     *
     * @param context Activity
     * @param value   True: Enabled/ False: Disabled
     * @return if the value has been correctly saved
     */
    public static boolean setLogDebug(Context context, boolean value) {
        return setBoolean(context, PREFS_DEBUG, value);
    }

    /**
     * Set Location Enabled
     *
     * @param context Context
     * @param enabled True / False
     * @return Returns true if succeeds
     */
    public static boolean setLocationEnabled(Context context, boolean enabled) {
        return setBoolean(context, PREFS_LOCATION_ENABLED, enabled);
    }

    /**
     * Set Location Permission Enabled
     *
     * @param context Context
     * @param enabled True / False
     * @return Returns true if succeeds
     */
    public static boolean setLocationPermissionEnabled(Context context, boolean enabled) {
        return setBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED, enabled);
    }

    /**
     * Set Location Update Minutes
     *
     * @param context Context
     * @param minutes Minutes
     * @return Returns true if succeeds
     */
    public static boolean setLocationUpdateMinutes(Context context, int minutes) {
        return setInt(context, PREFS_LOCATION_UPDATE_MINUTES, minutes);
    }

    /**
     * Set Location Distance
     *
     * @param context  Context
     * @param distance Distance
     * @return Returns true if succeeds
     */
    public static boolean setLocationDistance(Context context, int distance) {
        return setInt(context, PREFS_LOCATION_DISTANCE, distance);
    }

    /**
     * Set Location Accuracy
     *
     * @param context  Context
     * @param accuracy Accuracy
     * @return Returns true if succeeds
     */
    public static boolean setLocationAccuracy(Context context, int accuracy) {
        return setInt(context, PREFS_LOCATION_ACCURACY, accuracy);
    }

    /**
     * Set Location Latitude
     *
     * @param context  Context
     * @param latitude Latitude
     * @return Returns true if succeeds
     */
    public static boolean setLocationLatitude(Context context, float latitude) {
        return setFloat(context, PREFS_LOCATION_LATITUDE, latitude);
    }

    /**
     * Set Location Longitude
     *
     * @param context   Context
     * @param longitude Longitude
     * @return Returns true if succeeds
     */
    public static boolean setLocationLongitude(Context context, float longitude) {
        return setFloat(context, PREFS_LOCATION_LONGITUDE, longitude);
    }

    /**
     * Sets service sync time
     *
     * @param context
     * @param value
     * @return
     */
    public static boolean setServiceSyncTime(Context context, int value) {
        return setInt(context, PREFS_SERVICE_SYNC_TIME, value);
    }

    /**
     * Sets API log debug level
     *
     * @param context
     * @param logLevel
     * @return
     */
    public static boolean setLogLevel(Context context, LogLevel logLevel) {
        // Stores the numeric level, which getLogLevel converts back through Log.getLogLevel.
        // logLevel must not be null.
        return setInt(context, PREFS_LOG_LEVEL, logLevel.getLevel());
    }

    /**
     * Sets executor type
     *
     * @param context
     * @param executorType
     * @return
     */
    public static boolean setExecutorType(Context context, ExecutorType executorType) {
        // Stores the numeric value, which getExecutorType maps back by its switch. executorType
        // must not be null.
        return setInt(context, PREFS_EXECUTOR_TYPE, executorType.getValue());
    }

    /**
     * Sets default Inbox API Url
     *
     * @param context
     * @param value   inbox url
     * @return
     */
    public static boolean setInBoxApiURL(Context context, String value) {
        return setString(context, PREFS_INBOX_API_URL, value);
    }

    /**
     * Sets Inbox Authentication Mode
     *
     * @param context
     * @param value   Authentication Mode
     * @return
     */
    public static boolean setInboxAuthMode(Context context, String value) {
        return setString(context, PREFS_INBOX_AUTH_MODE, value);
    }


    /**
     * Sets Maintenance Start time
     *
     * @return if the value has been correctly saved
     */
    public static boolean setMaintenanceStart(Context context, String value) {
        return setString(context, PREFS_MAINTENANCE_START, value);
    }

    /**
     * Sets Maintenance end time
     *
     * @return if the value has been correctly saved
     */
    public static boolean setMaintenanceEnd(Context context, String value) {
        return setString(context, PREFS_MAINTENANCE_END, value);
    }

    /**
     * Sets Product name
     *
     * @param value
     * @return
     */
    public static boolean setProductName(Context context, String value) {
        return setString(context, PREFS_PRODUCT_NAME, value);
    }

    /**
     * Sets Product version
     *
     * @param value
     * @return
     */
    public static boolean setProductVersion(Context context, String value) {
        return setString(context, PREFS_PRODUCT_VERSION, value);
    }

    /**
     * Sets service time stamp
     *
     * @param value
     * @return
     */
    public static boolean setServiceTimeStamp(Context context, long value) {
        return setLong(context, PREFS_SERVICE_TIME_STAMP, value);
    }

    /**
     * Sets secured data enabled.
     *
     * @param context
     * @param securedDataEnabled
     * @return
     */
    public static boolean setSecuredDataEnabled(Context context, boolean securedDataEnabled) {
        return setBoolean(context, PREFS_PRIVATE_SECURED_DATA, securedDataEnabled);
    }

    /**
     * Sets harmony enabled.
     *
     * @param context
     * @param harmonyEnabled
     * @return
     */
    public static boolean setHarmonyEnabled(Context context, boolean harmonyEnabled) {
        return setBoolean(context, PREFS_HARMONY_ENABLED, harmonyEnabled);
    }

    /**
     * Sets secure app public key.
     *
     * @param context
     * @return
     */
    public static boolean setSecureSendingAppPublicKey(Context context, String publicKey) {
        return setString(context, PREFS_SECURE_SENDING_APP_PUBLIC_KEY, publicKey);
    }

    /**
     * Sets config v2.
     *
     * @param context
     * @param configV2
     * @return
     */
    public static boolean setConfigV2(Context context, String configV2) {
        return setString(context, PREFS_CONFIG_V2, configV2);
    }
    /**
     * Sets config v2 content available.
     *
     * @param context
     * @param configV2ContentAvailable
     * @return
     */
    public static boolean setConfigV2ContentAvailable(Context context, boolean configV2ContentAvailable) {
        return setBoolean(context, PREFS_CONFIG_V2_CONTENT_AVAILABLE, configV2ContentAvailable);
    }

    /**
     * Sets config v2 background requests disabled.
     *
     * @param context
     */
    public static void setBackgroundRequestsDisabled(Context context, boolean configV2BackgroundRequestsDisabled) {
        // Ignores the commit result, so a failed write is not reported.
        setBoolean(context, PREFS_BACKGROUND_REQUESTS_DISABLED, configV2BackgroundRequestsDisabled);
    }

    /**
     * Sets config v2 background requests remote disabled.
     *
     * @param context
     * @param configV2BackgroundRequestsRemoteDisabled
     */
    public static void setConfigRemoteBackgroundRequestsDisabled(Context context, BackgroundRequestsState configV2BackgroundRequestsRemoteDisabled) {
        // Stores the enum name so isConfigRemoteBackgroundRequestsDisabled can restore it with
        // valueOf. Renaming a constant makes values stored earlier unreadable. The argument must
        // not be null, and the commit result is discarded.
        setString(context, PREFS_CONFIGURATION_REMOTE_BACKGROUND_REQUESTS_DISABLED, configV2BackgroundRequestsRemoteDisabled.name());
    }

    /**
     * Sets Inapp Configuration enabled.
     *
     * @param context
     * @param configV2InappConfigurationEnabled
     * @return
     */
    public static boolean setInAppConfigurationEnabled(Context context, boolean configV2InappConfigurationEnabled) {
        return setBoolean(context, PREFS_INAPP_CONFIGURATION_ENABLED, configV2InappConfigurationEnabled);
    }

    /**
     * Sets Push Disabled.
     *
     * @param context
     * @param configV2PushDisabled
     * @return
     */
    public static boolean setPushDisabled(Context context, boolean configV2PushDisabled) {
        return setBoolean(context, PREFS_PUSH_DISABLED, configV2PushDisabled);
    }

    /**
     * Sets Avoid cypher.
     *
     * @param context
     * @param configV2AvoidCypher
     * @return
     */
    public static boolean setAvoidCypher(Context context, boolean configV2AvoidCypher) {
        return setBoolean(context, PREFS_AVOID_CYPHER, configV2AvoidCypher);
    }

    /**
     * Sets config v2 location enabled.
     *
     * @param context
     * @param configV2LocationEnabled
     * @return
     */
    public static boolean setConfigV2LocationEnabled(Context context, boolean configV2LocationEnabled) {
        return setBoolean(context, PREFS_CONFIG_V2_LOCATION_ENABLED, configV2LocationEnabled);
    }

    /**
     * Sets config v2 location update minutes.
     *
     * @param context
     * @param configV2LocationUpdateMinutes
     * @return
     */
    public static boolean setConfigV2LocationUpdateMinutes(Context context, int configV2LocationUpdateMinutes) {
        return setInt(context, PREFS_CONFIG_V2_LOCATION_UPDATE_MINUTES, configV2LocationUpdateMinutes);
    }

    /**
     * Sets config v2 location distance.
     *
     * @param context
     * @param configV2LocationDistance
     * @return
     */
    public static boolean setConfigV2LocationDistance(Context context, int configV2LocationDistance) {
        return setInt(context, PREFS_CONFIG_V2_LOCATION_DISTANCE, configV2LocationDistance);
    }

    /**
     * Sets config v2 location Accuracy.
     *
     * @param context
     * @param configV2LocationAccuracy
     * @return
     */
    public static boolean setConfigV2LocationAccuracy(Context context, int configV2LocationAccuracy) {
        return setInt(context, PREFS_CONFIG_V2_LOCATION_ACCURACY, configV2LocationAccuracy);
    }

    /**
     * Sets network events enable.
     *
     * @param context
     * @param value
     * @return
     */
    public static boolean setNetworkEventsEnabled(Context context, boolean value) {
        return setBoolean(context, PREFS_CONFIG_V2_NETWORK_EVENTS_ENABLE, value);
    }

    /**
     * Sets network update minutes.
     *
     * @param context
     * @param value
     * @return
     */
    public static boolean setNetworkUpdateMinutes(Context context, int value) {
        return setInt(context, PREFS_CONFIG_V2_NETWORK_UPDATE_MINUTES, value);
    }

    /**
     * Sets configuration v2 start key.
     *
     * @param context context
     * @param value   hour
     * @return set the boolean
     */
    public static boolean setConfigV2MaintenanceWindowStart(Context context, String value) {
        return setString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_START_KEY, value);
    }

    /**
     * Sets configuration v2 end key.
     *
     * @param context context
     * @param value   hour
     * @return set the boolean
     */
    public static boolean setConfigV2MaintenanceWindowEnd(Context context, String value) {
        return setString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_END_KEY, value);
    }

    /**
     * Sets configuration v2 end ServiceSyncTime key.
     *
     * @param context context
     * @param value   hour
     * @return set the boolean
     */
    public static boolean setConfigV2ServiceSyncTime(Context context, String value) {
        return setString(context, PREFS_CONFIG_V2_SERVICE_SYNC_TIME, value);
    }

    /**
     * Stores the enum name read back by getObserverState with valueOf, so constant names must stay
     * stable across releases. value must not be null.
     */
    public static boolean setObserverState(Context context, ObserverState value) {
        // Returns false when the context is null.
        return setString(context, PREFS_OBSERVER_STATE, value.name());
    }

    /**
     * Gets preferences
     *
     * @return Preferences
     */
    private static SharedPreferences getPreferences(Context context) {
        // Every key, with or without the "com.oblazo.prefs" prefix, lives in this one file. A null
        // context yields null, and each getter and setter turns that into its default or false.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    /**
     * Gets a String value from SharedPreferences
     *
     * @return The String value
     */
    protected static String getString(Context context, final String key) {
        // Reassigns the shared static prefs field on every read. The returned value comes from the
        // instance fetched in this call.
        prefs = getPreferences(context);
        return prefs != null ? prefs.getString(key, null) : null;
    }

    /**
     * Gets an Int value from SharedPreferences
     *
     * @param key The key
     * @return The Int value
     */
    protected static int getInt(Context context, final String key) {
        prefs = getPreferences(context);
        return prefs != null ? prefs.getInt(key, 0) : 0;
    }

    /**
     * Gets an Int value form SharedPreferences
     *
     * @param key The key
     * @return The Int value
     */
    protected static int getIntStatus(Context context, final String key) {
        prefs = getPreferences(context);
        // Unlike getInt, a missing key reads as -1 here, so a stored 0 can be told apart from an
        // unset key.
        return prefs != null ? prefs.getInt(key, -1) : -1;
    }

    /**
     * Gets a Boolean value from SharedPreferences
     *
     * @param key The key
     * @return The Boolean value
     */
    protected static boolean getBoolean(Context context, final String key) {
        prefs = getPreferences(context);
        return prefs != null ? prefs.getBoolean(key, false) : false;
    }

    /**
     * Gets a Float value from SharedPreferences
     *
     * @param context
     * @param key
     * @return The Float value
     */
    protected static float getFloat(Context context, final String key) {
        prefs = getPreferences(context);
        // Default 0 matches getInt, so an unset float and a stored 0.0 look the same.
        return prefs != null ? prefs.getFloat(key, 0) : 0;
    }

    /**
     * Gets a Long value from SharedPreferences
     *
     * @param key The key
     * @return The Long value
     */
    protected static long getLong(Context context, final String key) {
        prefs = getPreferences(context);
        return prefs != null ? prefs.getLong(key, 0) : 0L;
    }

    /**
     * Sets an String value in SharedPreferences.
     *
     * @return If the value has been sent to shared preferences.
     */
    protected static synchronized boolean setString(Context context, final String key, final String value) {
        // The static editor field is shared by the setters and clearPreferences, which are
        // synchronized so that put and commit run on the editor obtained just above.
        editor = getEditor(context);
        if (editor != null) {
            editor.putString(key, value);
            // commit blocks until the value is written to disk and returns whether it succeeded.
            // These setters can therefore report failure, unlike apply.
            return editor.commit();
        } else
            return false;
    }

    /**
     * Sets an Int value in SharedPreferences.
     *
     * @return If the value has been sent to shared preferences.
     */
    protected static synchronized boolean setInt(Context context, final String key, final int value) {
        editor = getEditor(context);
        if (editor != null) {
            editor.putInt(key, value);
            return editor.commit();
        } else {
            // False here means no write was attempted because the context was null.
            return false;
        }
    }

    /**
     * Sets a Long value in SharedPreferences.
     *
     * @return If the value has been sent to shared preferences.
     */
    protected static synchronized boolean setLong(Context context, final String key, final long value) {
        editor = getEditor(context);
        if (editor != null) {
            editor.putLong(key, value);
            return editor.commit();
        } else
            return false;
    }

    /**
     * Sets a Boolean value in SharedPreferences.
     *
     * @return If the value has been sent to shared preferences.
     */
    protected static synchronized boolean setBoolean(Context context, final String key, final boolean value) {
        editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean(key, value);
            return editor.commit();
        } else
            return false;
    }

    /**
     * Sets a Float value in SharedPreferences.
     *
     * @param context
     * @param key
     * @param value
     * @return If the value has been sent to shared preferences.
     */
    protected static synchronized boolean setFloat(Context context, final String key, final float value) {
        editor = getEditor(context);
        if (editor != null) {
            editor.putFloat(key, value);
            return editor.commit();
        } else
            return false;
    }

    /**
     * Shared by all setters and clearPreferences. It holds whatever editor the most recent call
     * created; they are synchronized, so one call at a time uses it.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Gets preferences editor.
     *
     * @return preferences editor.
     */
    protected static SharedPreferences.Editor getEditor(Context context) {
        // edit returns a new editor on each call. Changes are only written when the caller commits
        // or applies it.
        prefs = getPreferences(context);
        return prefs != null ? prefs.edit() : null;
    }
}
