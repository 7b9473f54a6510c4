package com.oblazo.android.push.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.PushTokenCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.PushErrorCode;
import com.oblazo.android.push.models.PushErrorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The device services of push: the push token, location updates and the permissions they need.
 */
public class ServiceUtils {

  private static final String TAG = "[IND]ServiceUtils";
  /**
   * Request code of the permission requests, the one OblazoPush.onRequestPermissionsResult reads.
   */
  public static final int PERMISSIONS_REQUEST_CODE = 50001;
  /**
   * Used only to check that this package is installed, not which version it is.
   */
  private static final String GOOGLE_SERVICES_PACKAGE = "com.google.android.gms";
  /**
   * One location listener per process; a new registration replaces it.
   */
  private static LocationListener locationListener;

  /**
   * Asks Firebase Cloud Messaging for the push token.
   *
   * @param context  is the context provided by the app.
   * @param callback hears the token, or the error of the messaging service.
   */
  public static void getPushToken(Context context, final PushTokenCallback callback) {
    // Created before the asynchronous call so the completion listener can write with it.
    final Log log = new Log(TAG, context);
    Task<String> task;
    // getInstance throws when Firebase is not set up. That becomes PUSH_FCM_GET_INSTANCE, and no
    // listener is attached.
    try {
      task = FirebaseMessaging.getInstance().getToken();
    } catch (Exception e) {
      callback.onError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_FCM_GET_INSTANCE,
          "getPushToken: " + e.getLocalizedMessage()));
      return;
    }
    // With no executor given, the Task listener runs later on the main thread.
    task.addOnCompleteListener(result -> {
      // A successful task passes its result on as it is, even if it is null.
      if (result.isSuccessful()) {
        log.d("getPushToken: " + result.getResult()).writeLog();
        callback.onSuccess(result.getResult());
      } else {
        // A failed task without an exception is still reported, as "no token".
        Exception e = result.getException();
        callback.onError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_FCM_REGISTRATION,
            "getPushToken: " + (e != null ? e.getLocalizedMessage() : "no token")));
      }
    });
  }

  /**
   * Stores the push token and the enabled state and sends both to the device.
   *
   * @param context is the context provided by the app.
   * @param token   is the push token.
   * @param enabled is 1 when notifications are allowed, 0 when not.
   */
  public static void registerPushToken(final Context context, String token, int enabled) {
    // Both values are stored before the request, so they stay changed locally even if putDevice
    // fails.
    PushPreferenceUtils.Companion.setPushToken(context, token);
    PushPreferenceUtils.Companion.setPushEnabled(context, enabled);
    DeviceRequest request = new DeviceRequest(context, enabled);
    request.getDevice().setPushToken(token);
    Client.putDevice(request, enabled, new DeviceCallback(context) {
      @Override
      public void onSuccess(Device device) {
        new Log(TAG, context).d("registerPushToken: " + device.getPushToken()).writeLog();
      }

      @Override
      public void onFail(ErrorModel error) {
        // A failed update is only logged, with no retry, and the new token stays stored.
        new Log(TAG, context).e(error).writeLog();
      }
    });
  }

  /**
   * Starts the services that the configurations ask for, once the device is known: location
   * updates (asking for the permissions that the app's configuration lets the SDK ask for) and
   * the refresh of a push token that changed.
   *
   * @param context          is the context provided by the app.
   * @param configuration    is the app's configuration.
   * @param newConfiguration is the remote configuration.
   */
  public static void registerServices(final Context context, Configuration configuration,
      Configuration newConfiguration) {
    final Log log = new Log(TAG, context);
    List<String> permissions = new ArrayList<>();
    // The location switch comes from the remote configuration. Asking for permissions depends on
    // the app's own configuration. An already granted permission starts updates at once.
    if (newConfiguration.isLocationEnabled()) {
      if (hasLocationPermission(context)) {
        registerLocationService(context);
      } else if (configuration.getAutoRequestPermissionLocation()) {
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
      }
    }
    // Boolean.TRUE.equals also covers a null flag. POST_NOTIFICATIONS is a runtime permission only
    // from API 33, so it is never asked for below that.
    if (Boolean.TRUE.equals(configuration.getAutoRequestPushPermission())
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
      permissions.add(Manifest.permission.POST_NOTIFICATIONS);
    }
    // Only an Activity can show the request. From any other context the gathered permissions are
    // dropped without asking. Location and notification permissions go in one request under
    // PERMISSIONS_REQUEST_CODE.
    if (!permissions.isEmpty() && context instanceof Activity) {
      ActivityCompat.requestPermissions((Activity) context,
          permissions.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
    }
    // Only refreshes an existing token: with none stored nothing is fetched. A token equal to the
    // stored one is not sent again.
    final String storedToken = PushPreferenceUtils.Companion.getPushToken(context);
    if (storedToken != null && !configuration.isPushServiceDisabled()) {
      getPushToken(context, new PushTokenCallback() {
        @Override
        public void onSuccess(String token) {
          if (token != null && !token.equals(storedToken)) {
            // The enabled state is read at the moment the new token arrives.
            registerPushToken(context, token,
                NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0);
          }
        }

        @Override
        public void onError(PushErrorModel pushErrorModel) {
          log.w("registerServices: " + pushErrorModel).writeLog();
        }
      });
    }
  }

  /**
   * Whether Google Play services are installed on the device.
   *
   * @param context is the context provided by the app.
   */
  public static boolean isGoogleServicesEnabled(Context context) {
    try {
      context.getPackageManager().getPackageInfo(GOOGLE_SERVICES_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Requests location updates from the best enabled provider, every locationUpdateMinutes (at
   * least one) and locationDistance meters, and stores each fix (and the last known one) as the
   * device's latitude and longitude. Without a location permission it does nothing.
   *
   * @param context is the context provided by the app.
   */
  @SuppressLint("MissingPermission")
  public static void registerLocationService(Context context) {
    Log log = new Log(TAG, context);
    // Checked again because this method is public and can be called on its own.
    if (!hasLocationPermission(context)) {
      log.w("registerLocationService: location permission not granted").writeLog();
      return;
    }
    // The listener outlives the call, so it keeps the application context rather than a passed
    // Activity.
    final Context appContext =
        context.getApplicationContext() != null ? context.getApplicationContext() : context;
    LocationManager locationManager =
        (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      return;
    }
    // Set only once a permission and a LocationManager are both present.
    CorePreferenceUtils.setLocationPermissionEnabled(appContext, true);
    // GPS is preferred, then network. Passive is the fallback, and it only gets fixes that other
    // apps request.
    String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        ? LocationManager.GPS_PROVIDER
        : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ? LocationManager.NETWORK_PROVIDER
            : LocationManager.PASSIVE_PROVIDER;
    // Stores the last fix at once, so a position exists before the first update arrives.
    Location last = locationManager.getLastKnownLocation(provider);
    if (last != null) {
      storeLocation(appContext, last);
    }
    // The lock keeps two registrations from both adding a listener. The old listener is removed
    // before the field is replaced.
    synchronized (ServiceUtils.class) {
      if (locationListener != null) {
        locationManager.removeUpdates(locationListener);
      }
      locationListener = location -> storeLocation(appContext, location);
      // A setting of 0 or less becomes 1 minute. For example, 15 gives 15 × 60000 = 900000 ms. The
      // product is a long.
      long minTime = Math.max(1, CorePreferenceUtils.getLocationUpdateMinutes(appContext)) * DateUtils.MINUTE_IN_MILLIS;
      // Updates arrive on the main looper, so storeLocation runs on the main thread.
      locationManager.requestLocationUpdates(provider, minTime,
          CorePreferenceUtils.getLocationDistance(appContext), locationListener,
          Looper.getMainLooper());
    }
    log.d("registerLocationService: updates from " + provider).writeLog();
  }

  /**
   * Narrowed to float. Near 40 degrees that keeps steps of about 4e-6 degrees, under half a meter.
   */
  private static void storeLocation(Context context, Location location) {
    CorePreferenceUtils.setLocationLatitude(context, (float) location.getLatitude());
    CorePreferenceUtils.setLocationLongitude(context, (float) location.getLongitude());
  }

  /**
   * Either permission is enough. Coarse alone gives only approximate fixes.
   */
  private static boolean hasLocationPermission(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }
}
