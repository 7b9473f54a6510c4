package com.oblazo.android.push;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.ApplicationRequest;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.api.requests.EventRequest;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.InitCallBack;
import com.oblazo.android.push.callbacks.PushTokenCallback;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.ExternalApp;
import com.oblazo.android.push.models.Permission;
import com.oblazo.android.push.models.PushErrorCode;
import com.oblazo.android.push.models.PushErrorModel;
import com.oblazo.android.push.models.Topic;
import com.oblazo.android.push.utils.PushErrorUtils;
import com.oblazo.android.push.utils.PushObserverUtils;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.android.push.utils.ServiceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declaration for oblazo push module.
 *
 */
public class OblazoPush {

  /**
   * Tag for logging.
   */
  private static final String TAG = "[IND]OblazoPush";


  /**
   * Method for initializing the Oblazo module.
   *
   * @param context         is the context provided by the app.
   * @param appKey          is the app identification in oblazo console.
   * @param googleProjectId is the id associated for the push google project.
   */
  public static void init(Context context, String appKey, String googleProjectId) {
    init(context, appKey, googleProjectId, null);
  }

  /**
   * Method for initializing the Oblazo module with a callback.
   *
   * @param context         is the context provided by the app.
   * @param appKey          is the app identification in oblazo console.
   * @param googleProjectId is the id associated for the push google project.
   * @param initCallBack    is the callback for init.
   */
  public static void init(Context context, String appKey, String googleProjectId,
      final InitCallBack initCallBack) {
    Configuration configuration = new Configuration.Builder(appKey, googleProjectId).build();
    init(context, configuration, initCallBack);
  }

  /**
   * Method for initializing the push module.
   *
   * @param context       is the context provided by the app.
   * @param configuration is the configuration object for push module.
   * @param callback      is the callback for init.
   */
  public static void init(final Context context, final Configuration configuration,
                          final InitCallBack callback) {
    try {
      //Check initialization params
      if (configuration.getAppKey() == null || configuration.getSenderId() == null) {
        return;
      }

      //Resolve the default activity
      if (configuration.getDefaultActivity() == null
          && CorePreferenceUtils.getDefaultActivity(context) == null
          && context instanceof Activity) {
        //set default activity
        OblazoPush.setDefaultActivity(context, (Activity) context);
      } else if (CorePreferenceUtils.getDefaultActivity(context) != null
          && configuration.getDefaultActivity() == null) {
        configuration.setDefaultActivity(CorePreferenceUtils.getDefaultActivity(context));
      }

      //update configuration always on init
      configuration.updateConfiguration(context);

      try {
        PushObserverUtils observerUtils = PushObserverUtils.INSTANCE;
        observerUtils.initObserver(context);
        // When the app is not in the foreground init stops here, but if the observer itself
        // throws, the exception is only printed and init continues.
        if (!observerUtils.isOnForeground(context, TAG, "init", callback)) {
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // This is checked after the foreground check, so a disabled push service reports an error
      // only when the app is in the foreground.
      if (configuration.isPushServiceDisabled()) {
        if (callback != null) {
          callback.showError(PushErrorUtils.INSTANCE.showError(
              PushErrorCode.PUSH_DISABLED_CHANNEL,
              "Push service disabled")
          );
        }
        return;
      }

      //Refresh application configuration and validate configuration params
      Client.getApplicationAll(new ApplicationRequest(context),
          new BaseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
              try {
                Configuration newConfiguration = new Configuration(response);
                newConfiguration.updateConfiguration(context, true);
                DeviceRequest deviceRequest = new DeviceRequest(context, response);
                // A stored device id that is the literal string "null" counts as absent; logOut
                // writes that same string for the external id, so stored "null" values mean unset
                // rather than a real id.
                if (newConfiguration.isPlatformEnabled()
                    && (CorePreferenceUtils.getDeviceId(context) != null)
                    && (!CorePreferenceUtils.getDeviceId(context).equals("null"))) {
                  //Update device with pre-existent deviceId
                  Client.putDevice(deviceRequest, -1,
                      new DeviceCallback(context) {
                        @Override
                        public void onSuccess(Device device) {
                          if (callback != null) {
                            Permission[] permissions = Permission.getPermissions(
                                context);
                            callback.onOblazoInitialized(permissions, device);
                          }
                          // Services are registered only after the device update succeeds, using
                          // both the configuration passed in and the one built from the server
                          // response.
                          ServiceUtils.registerServices(context, configuration, newConfiguration);
                        }

                        @Override
                        public void onFail(ErrorModel error) {
                          if (callback != null) {
                            callback.onErrorInitialized(error);
                          }
                        }
                      });
                  // This runs right after putDevice is queued, not inside its callback, so the
                  // visit event can go out even when the device update later fails.
                  if (Utils.INSTANCE.isServiceTimestampExceed(context)) {
                    Client.postEventVisit(new EventRequest(context));
                    Utils.INSTANCE.setServiceTimeStamp(context);
                  }
                } else if (newConfiguration.isPlatformEnabled()) {
                  // Without a usable device id a new device is created, and the visit event is
                  // always sent and the timestamp reset, because this counts as a first visit.
                  Client.postDevice(deviceRequest,
                      new DeviceCallback(context) {
                        @Override
                        public void onSuccess(final Device device) {
                          String pushToken =
                              PushPreferenceUtils.Companion.getPushToken(context);
                          // A token cached in preferences is reused and registered with the
                          // current system notification setting (1 or 0); only when none is cached
                          // is a fresh token requested, and that path always registers with 1.
                          if (pushToken != null) {
                            boolean enabled =
                                NotificationManagerCompat.from(context).areNotificationsEnabled();
                            ServiceUtils.registerPushToken(context, pushToken,
                                enabled ? 1 : 0);
                            device.setPushToken(pushToken);
                            if (callback != null) {
                              callback.onNewUserRegistered(device);
                            }
                          } else {
                            getPushToken(context, device, callback);
                          }
                          ServiceUtils.registerServices(context, configuration, newConfiguration);
                          Client.postEventVisit(new EventRequest(context));
                          Utils.INSTANCE.setServiceTimeStamp(context);
                          if (callback != null) {
                            // For a new device, onOblazoInitialized is called only when the
                            // always-launch-on-init preference is set; otherwise the caller hears
                            // only onNewUserRegistered, which on the fresh-token path may fire
                            // later than this.
                            if (PushPreferenceUtils.Companion.getAlwaysLaunchOnInit(context)) {
                              Permission[] permissions = Permission.getPermissions(
                                  context);
                              callback.onOblazoInitialized(permissions, device);
                            }
                          }
                        }

                        @Override
                        public void onFail(ErrorModel error) {
                          if (callback != null) {
                            callback.onErrorInitialized(error);
                          }
                        }
                      });
                } else {
                  if (callback != null) {
                    callback.showError(PushErrorUtils.INSTANCE.showError(
                        PushErrorCode.PUSH_INITIALIZATION_ERROR,
                        "is not platform enabled")
                    );
                  }
                }
              } catch (Exception e) {
                if (callback != null) {
                  callback.showError(PushErrorUtils.INSTANCE.showError(
                      PushErrorCode.PUSH_INITIALIZATION_ERROR.getErrorId(),
                      "init: " + e.getLocalizedMessage())
                  );
                }
              }

            }

            @Override
            public void onFail(ErrorModel error) {
              // A failed application fetch is handled as an empty response, so init still builds a
              // configuration, device request and error paths from defaults instead of stopping
              // here.
              onSuccess(new JSONObject());
            }
          });
    } catch (Exception e) {
      if (callback != null) {
        callback.showError(PushErrorUtils.INSTANCE.showError(
            PushErrorCode.PUSH_INITIALIZATION_ERROR,
            "init: " + e.getLocalizedMessage())
        );
      }
    }
  }

  /**
   * Get push token.
   *
   * @param context     is the package context.
   * @param device      is the registered device.
   * @param initCallBack is the init callback.
   */
  private static void getPushToken(final Context context, final Device device, final InitCallBack initCallBack) {
    // On Harmony devices the HMS helper is looked up by name and called through reflection, so
    // this module runs without the HMS library; if the class is absent the caller gets an
    // initialization error instead of a crash.
    if (CorePreferenceUtils.getHarmonyEnabled(context)) {
      Class<?> hmsServiceUtils = Utils.INSTANCE.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils");
      try {
        if (hmsServiceUtils != null) {
          Method method = hmsServiceUtils.getDeclaredMethod("getHMSPushToken",
                  Context.class, BaseCallback.class);
          // The static method is invoked with the class object as receiver; Java ignores the
          // receiver for static methods, so any value works here.
          method.invoke(hmsServiceUtils, context, new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                      String pushToken = null;
                      try {
                        // A response without "token" leaves pushToken null; the device is still
                        // reported as registered, just without a token.
                        pushToken = response.getString("token");
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                      if (pushToken != null) {
                        ServiceUtils.registerPushToken(context, pushToken, 1);
                        device.setPushToken(pushToken);
                      }
                      if (initCallBack != null) {
                        initCallBack.onNewUserRegistered(device);
                      }
                    }

                    @Override
                    public void onError(int code, String message, String description) {
                      super.onError(code, message, description);
                      if (initCallBack != null) {
                        initCallBack.onErrorInitialized(code, message, description);
                      }
                    }

                    @Override
                    public void onFail(ErrorModel error) {
                      if (initCallBack != null) {
                        initCallBack.onErrorInitialized(error);
                      }
                    }
                  });
        } else {
          if (initCallBack != null) {
            initCallBack.showError(PushErrorUtils.INSTANCE.showError(
                    PushErrorCode.PUSH_INITIALIZATION_ERROR,
                    "getPushToken: HMS is not imported"));
            }
        }
      } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        if (initCallBack != null) {
          initCallBack.showError(PushErrorUtils.INSTANCE.showError(
                  PushErrorCode.PUSH_INITIALIZATION_ERROR,
                  "getPushToken: HMS is not imported"));
          }
      }
    } else {
      // Other devices get the token from ServiceUtils; a null token is still reported as a new
      // user, without registering anything.
      ServiceUtils.getPushToken(context,
              new PushTokenCallback() {
                @Override
                public void onError(PushErrorModel pushErrorModel) {
                  if (initCallBack != null) {
                    initCallBack.showError(pushErrorModel);
                  }
                }

                @Override
                public void onSuccess(String token) {
                  if (token != null) {
                    ServiceUtils.registerPushToken(context, token, 1);
                    device.setPushToken(token);
                  }
                  if (initCallBack != null) {
                    initCallBack.onNewUserRegistered(device);
                  }
                }
              });
      }
  }

  /**
   * Method for subscribe topics on push.
   *
   * @param context  is the context provided by the app.
   * @param topics   is the codes and names of the topics.
   * @param callback is the callback for topics subscribe.
   */
  public static void topicsSubscribe(Context context, Topic[] topics,
      final TopicsCallback callback) {
    try {
      // A null topics array or a null element throws here and is reported as a topics error
      // instead of being passed on.
      String[] topicCodes = new String[topics.length];
      for (int i = 0; i < topics.length; i++) {
        topicCodes[i] = topics[i].getCode();
      }
      topicsSubscribe(context, topicCodes, callback);
    } catch (Exception e) {
      if (callback != null) {
        callback.showError(PushErrorUtils.INSTANCE.showError(
            PushErrorCode.PUSH_TOPICS_ERROR,
            "topicsSubscribe: " + e.getLocalizedMessage())
        );
      }
    }
  }

  /**
   * Method for unsubscribe topics from push.
   *
   * @param context  is the context provided by the app.
   * @param topics   is an array of topics.
   * @param callback is the callback for topic unsubscribes.
   */
  public static void topicsUnsubscribe(Context context, Topic[] topics,
      final TopicsCallback callback) {
    try {
      String[] topicCodes = new String[topics.length];
      for (int i = 0; i < topics.length; i++) {
        topicCodes[i] = topics[i].getCode();
      }
      topicsUnsubscribe(context, topicCodes, callback);
    } catch (Exception e) {
      if (callback != null) {
        callback.showError(PushErrorUtils.INSTANCE.showError(
            PushErrorCode.PUSH_TOPICS_ERROR,
            "topicsUnsubscribe: " + e.getLocalizedMessage())
        );
      }
    }
  }

  /**
   * Method for subscribe topics on push.
   *
   * @param context  is the context provided by the app.
   * @param topics   is an array of topic codes.
   * @param callback is the callback for topics subscribe.
   */
  public static void topicsSubscribe(Context context, String[] topics,
      final TopicsCallback callback) {
    try {
      if (!PushObserverUtils.INSTANCE.isOnForeground(context, TAG, "topicsSubscribe")) {
        return;
      }
      DeviceRequest deviceRequest = new DeviceRequest(context);
      deviceRequest.setTopics(topics);
      Client.postDeviceTopics(deviceRequest, callback);
    } catch (Exception e) {
      if (callback != null) {
        callback.showError(PushErrorUtils.INSTANCE.showError(
            PushErrorCode.PUSH_TOPICS_ERROR,
            "topicsSubscribe: " + e.getLocalizedMessage())
        );
      }
    }
  }

  /**
   * Method for unsubscribe topics from push.
   *
   * @param context  is the context provided by the app.
   * @param topics   is an array of topic codes.
   * @param callback is the callback for topic unsubscribes.
   */
  public static void topicsUnsubscribe(Context context, String[] topics,
      final TopicsCallback callback) {
    try {
      if (!PushObserverUtils.INSTANCE.isOnForeground(context, TAG, "topicsUnsubscribe")) {
        return;
      }
      DeviceRequest deviceRequest = new DeviceRequest(context);
      deviceRequest.setTopics(topics);
      Client.deleteDeviceTopics(deviceRequest, callback);
    } catch (Exception e) {
      if (callback != null) {
        callback.showError(PushErrorUtils.INSTANCE.showError(
            PushErrorCode.PUSH_TOPICS_ERROR,
            "topicsUnsubscribe: " + e.getLocalizedMessage())
        );
      }
    }
  }

  /**
   * Method for enabling a device.
   *
   * @param context  is the context provided by the app.
   * @param callback is the callback for device enable.
   */
  public static void deviceEnable(final Context context, final DeviceCallback callback) {
    Log log = new Log(TAG, context);
    if (!PushObserverUtils.INSTANCE.isOnForeground(context, TAG, "deviceEnable", callback)) {
      return;
    }
    // The second argument 1 marks the device as enabled, and the same value is passed to
    // putDevice; deviceDisable uses 0.
    DeviceRequest deviceRequest = new DeviceRequest(context, 1);
    // External apps are attached only when the stored list exists; a failure reading them is
    // logged, and the device update goes ahead without them.
    if (PushPreferenceUtils.Companion.getExternalApps(context) != null) {
      try {
        if (ExternalApp.getExternalAppsArrayFromStorage(context) != null) {
          deviceRequest.getDevice().setExternalApps(ExternalApp.getExternalAppsArrayFromStorage(context));
        }
      } catch (Exception e) {
        log.w(e.getLocalizedMessage()).writeLog();
        e.printStackTrace();
      }
    }
    Client.putDevice(deviceRequest, 1, new DeviceCallback(context) {
      @Override
      public void onSuccess(Device device) {
        // The enabled-action flag is set to true on success in both deviceEnable and
        // deviceDisable, so it records that the user acted, not which state was chosen.
        PushPreferenceUtils.Companion.setDeviceEnabledAction(context, true);
        if (callback != null) {
          callback.onSuccess(device);
        }
      }

      @Override
      public void onFail(ErrorModel error) {
        if (callback != null) {
          callback.onFail(error);
        }
      }
    });
  }

  /**
   * Method for disabling a device.
   *
   * @param context  is the context provided by the app.
   * @param callback is the callback for device disable.
   */
  public static void deviceDisable(final Context context, final DeviceCallback callback) {
    Log log = new Log(TAG, context);
    if (!PushObserverUtils.INSTANCE.isOnForeground(context, TAG, "deviceDisable", callback)) {
      return;
    }
    DeviceRequest deviceRequest = new DeviceRequest(context, 0);
    if (PushPreferenceUtils.Companion.getExternalApps(context) != null) {
      try {
        if (ExternalApp.getExternalAppsArrayFromStorage(context) != null) {
          deviceRequest.getDevice().setExternalApps(ExternalApp.getExternalAppsArrayFromStorage(context));
        }
      } catch (Exception e) {
        log.w(e.getLocalizedMessage()).writeLog();
        e.printStackTrace();
      }
    }
    Client.putDevice(deviceRequest, 0, new DeviceCallback(context) {
      @Override
      public void onSuccess(Device device) {
        PushPreferenceUtils.Companion.setDeviceEnabledAction(context, true);
        if (callback != null) {
          callback.onSuccess(device);
        }
      }

      @Override
      public void onFail(ErrorModel error) {
        if (callback != null) {
          callback.onFail(error);
        }
      }
    });
  }

  /**
   * Method for getting a device.
   *
   * @param context  is the context provided by the app.
   * @param callback is the callback for device get.
   */
  public static void deviceGet(Context context, final DeviceCallback callback) {
    if (!PushObserverUtils.INSTANCE.isOnForeground(context, TAG, "deviceGet", callback)) {
      return;
    }
    DeviceRequest deviceRequest = new DeviceRequest(context);
    Client.getDevice(deviceRequest, callback);
  }

  /**
   * Method for get a list of topics from a device.
   *
   * @param context  is the context provided by the app.
   * @param callback is the callback for topics list.
   */
  public static void topicsList(Context context, TopicsCallback callback) {
    // Unlike deviceGet, this foreground check does not receive the callback, so a background call
    // returns without notifying the caller.
    if (!PushObserverUtils.INSTANCE.isOnForeground(context, TAG, "topicsList")) {
      return;
    }
    DeviceRequest deviceRequest = new DeviceRequest(context);
    Client.getDeviceTopics(deviceRequest, callback);
  }

  /**
   * Method for register a log in.
   *
   * @param context      is the context provided by the app.
   * @param userIdentify     is the id of the user.
   * @param callback     is the callback for log in action.
   */
  public static void logIn(Context context, String userIdentify, final DeviceCallback callback) {
    try {
      if (!PushObserverUtils.INSTANCE.isOnForeground(context, TAG, "logIn",
          callback)) {
        return;
      }
      Device device = new Device(context);
      // The external code is built from the stored app key and the user id; it is saved locally
      // only when the device produces a non-null code.
      device.setExternalCode(CorePreferenceUtils.getAppKey(context), userIdentify);
      if (device.getExternalCode() != null) {
        CorePreferenceUtils.setExternalId(context, device.getExternalCode());
      }
      // The external id is stored even when the push service is disabled; only the server update
      // is skipped and reported as a disabled channel.
      if (!PushPreferenceUtils.Companion.getDisabledPushService(context)) {
        DeviceRequest deviceRequest = new DeviceRequest(context);
        deviceRequest.setDevice(device);
        Client.putDevice(deviceRequest, -1, callback);
      } else {
        if (callback != null) {
          callback.showError(PushErrorUtils.INSTANCE.showError(
              PushErrorCode.PUSH_DISABLED_CHANNEL,
              "Channel disabled")
          );
        }
      }
    } catch (Exception e) {
      if (callback != null) {
        callback.showError(PushErrorUtils.INSTANCE.showError(
            PushErrorCode.PUSH_DEVICE_ERROR,
            "logIn: " + e.getLocalizedMessage())
        );
      }
    }
  }

  /**
   * Method for register a log out.
   *
   * @param context  is the context provided by the app.
   * @param callback is the callback for log out action.
   */
  public static void logOut(Context context, final DeviceCallback callback) {
    try {
      if (!PushObserverUtils.INSTANCE.isOnForeground(context, TAG, "logOut",
          callback)) {
        return;
      }
      DeviceRequest deviceRequest = new DeviceRequest(context);
      Device device = new Device(context);
      // Logging out stores the literal string "null" instead of clearing the value, and init
      // treats that string as no id.
      device.setExternalCode(CorePreferenceUtils.getAppKey(context), null);
      CorePreferenceUtils.setExternalId(context, "null");
      deviceRequest.setDevice(device);
      Client.putDevice(deviceRequest, -1, callback);
    } catch (Exception e) {
      if (callback != null) {
        callback.showError(PushErrorUtils.INSTANCE.showError(
            PushErrorCode.PUSH_DEVICE_ERROR,
            "logOut: " + e.getLocalizedMessage())
        );
      }
    }
  }

  /**
   * Send a custom event.
   *
   * @param context   is the context provided by the app.
   * @param eventType is the type of event.
   * @param callback  is the callback for send event action.
   */
  public static void sendCustomEvent(Context context, String eventType,
      final EventCallback callback) {
    sendCustomEvent(context, eventType, null, callback);
  }

  /**
   * Send a custom event.
   *
   * @param context    is the context provided by the app.
   * @param eventType  is the type of event.
   * @param customData is the custom data for event.
   * @param callback   is the callback for send event action.
   */
  public static void sendCustomEvent(Context context, String eventType, JSONObject customData,
      final EventCallback callback) {
    try {
      if (!PushObserverUtils.INSTANCE.isOnForeground(context, TAG, "sendCustomEvent")) {
        return;
      }
      EventRequest eventRequest = new EventRequest(context);
      eventRequest.setEventType(eventType);
      if (customData != null) {
        eventRequest.setCustomData(customData);
      }
      // When the stored external id matches the journey format the event goes to the journey
      // endpoint; otherwise it is sent as a plain custom event.
      if (CoreValidations.isExternalIdFormat(context)) {
        Client.postSendJourneyEvent(eventRequest, callback);
      } else {
        Client.postSendCustomEvent(eventRequest, callback);
      }
    } catch (Exception e) {
      if (callback != null) {
        callback.showError(PushErrorUtils.INSTANCE.showError(
            PushErrorCode.PUSH_DEVICE_ERROR,
            "sendCustomEvent: " + e.getLocalizedMessage())
        );
      }
    }
  }

  /**
   * Method for setting the executor.
   *
   * @param context      is the context provided by the app.
   * @param executorType defines working mode.
   */
  public static void setExecutorType(Context context, ExecutorType executorType) {
    CorePreferenceUtils.setExecutorType(context, executorType);
  }

  /**
   * Method for setting the default activity when push arrives without having any activity in the foreground.
   *
   * <p>This method is called when init push. Can be override setting a default activity.
   *
   * @param context is the context provided by the app.
   * @param activity is the launched activity when a push arrives without having any activity in the foreground.
   */
  public static void setDefaultActivity(Context context, Activity activity) {
    // Only the class name is stored, so the activity instance is not kept and the default survives
    // process restarts.
    setDefaultActivity(context, activity.getClass().getName());
  }

  /**
   * Method for setting the default activity name when push arrives without having any activity in the foreground.
   *
   * <p>This method is called when init push. Can be override setting a default activity.
   * It's recommended to clear the activity when is not necessary. for example in a log out and
   * restore the activity in a log in.
   *
   * @param context is the context provided by the app.
   * @param activityName is the name of launched activity when a push arrives without
   *                     having any activity in the foreground.
   */
  public static void setDefaultActivity(Context context, String activityName) {
    CorePreferenceUtils.setDefaultActivity(context, activityName);
  }

  /**
   * Method for defining external code.
   *
   * @param context      is the context provided by the app.
   * @param externalCode is the external code to assign a device.
   * @param callback     is the callback for external code.
   * @deprecated use {@link #logIn(Context,
   *String, DeviceCallback)} instead.
   */
  @Deprecated
  public static void setExternalCode(Context context, String externalCode,
      final DeviceCallback callback) {
    logIn(context, externalCode, callback);
  }

  /**
   * Called when a permission request has been completed.
   *
   * @param context      is the context provided by the app.
   * @param requestCode  the request code passed in {@link
   *                     androidx.core.app.ActivityCompat#requestPermissions(android.app.Activity, String[], int)}
   * @param permissions  The requested permissions.
   * @param grantResults The grant results for the corresponding permissions which is either {@link
   *                     android.content.pm.PackageManager#PERMISSION_GRANTED} or {@link
   *                     android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
   */
  public static void onRequestPermissionsResult(Context context, int requestCode,
      String[] permissions, int[] grantResults) {

    if (requestCode == ServiceUtils.PERMISSIONS_REQUEST_CODE
        && grantResults.length > 0) {
      // permissions and grantResults are read at the same index, so they must have the same
      // length; the guard above checks only that grantResults is non-empty.
      for (int i = 0; i < permissions.length; i++) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          ServiceUtils.registerLocationService(context);
        }
        if (Manifest.permission.POST_NOTIFICATIONS.equals(permissions[i])) {
          // The notification result becomes the enabled flag (1 granted, 0 denied), which is
          // stored locally and sent to the server; a failed update is ignored, so local and server
          // state can differ.
          int enabled =
              (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                  ? 1
                  : 0;
          PushPreferenceUtils.Companion.setPushEnabled(context, enabled);
          Client.putDevice(new DeviceRequest(context, enabled),
              enabled, new DeviceCallback(context) {
                @Override
                public void onSuccess(Device device) {
                  new Log(TAG, context)
                      .d("device onRequestPermissionResult is " + device.getEnabled())
                      .writeLog();
                }

                @Override
                public void onFail(ErrorModel error) {
                  // nothing to do
                }
              });

        }
      }
    }

  }
}
