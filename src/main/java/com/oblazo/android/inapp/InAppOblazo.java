package com.oblazo.android.inapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ErrorMessage;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppAudienceUtils;
import com.oblazo.android.inapp.Utils.InAppErrorUtils;
import com.oblazo.android.inapp.Utils.InAppFilterUtils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppTopicsUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.Utils.ServiceUtils;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.api.InAppClient;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.InAppApplicationRequest;
import com.oblazo.android.inapp.api.request.InAppAudiencesRequest;
import com.oblazo.android.inapp.api.request.InAppDeviceRequest;
import com.oblazo.android.inapp.callbacks.GetInAppCallback;
import com.oblazo.android.inapp.callbacks.InAppApplicationCallback;
import com.oblazo.android.inapp.callbacks.InAppAudienceCallback;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.dao.InAppDatabase;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppApplication;
import com.oblazo.android.inapp.models.InAppAudience;
import com.oblazo.android.inapp.models.InAppErrorCode;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppNotification;
import com.oblazo.android.inapp.models.InAppTopic;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InAppOblazo api.
 */
public class InAppOblazo {

    public static final String INAPP_OBLAZO = "InAppOblazo";
    private static final String TAG = "[IND]" + INAPP_OBLAZO;
    private static InAppDatabase mDb;

    /**
     * showInApp.
     *
     * @param configuration data
     * @param inAppId       inApp id
     * @param webView       view
     * @param showCallback  callback
     */
    public static void showInApp(final Context context,
                                 final InAppConfiguration configuration,
                                 final String inAppId,
                                 final WebView webView,
                                 final ShowInAppCallback showCallback) {

        // Initialization must finish first: it registers services, fetches the application and
        // refreshes the audience cache, and only then is the inApp validated and shown.
        init(context, configuration, new InAppApplicationCallback(context, TAG) {
            @Override
            public void onSuccess(InAppApplication inAppApplication) {
                ShowInAppUtils.INSTANCE.inAppValidations(context, webView, inAppId, null, false,false, showCallback);
            }

            @Override
            public void onFail(ErrorModel error) {
                if (showCallback != null) {
                    // A null error is reported as the general error message so the caller always
                    // receives some text.
                    ErrorMessage errorMessage = (error != null) ? error.getErrorMessage() : ErrorMessage.GENERAL_ERROR;
                    showCallback.onFail(inAppId, null, errorMessage.getErrorMessage());
                }
            }
        });

    }

    /**
     * showInApp.
     * @param context
     * @param inAppId       inApp id
     * @param webView       view
     * @param showCallback  callback
     */
    public static void showInApp(final Context context,
                                 final String inAppId,
                                 final WebView webView,
                                 final ShowInAppCallback showCallback) {
        // Builds a configuration from the app key already stored in preferences; this overload
        // relies on that key having been saved earlier.
        InAppConfiguration configuration = new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build();
        showInApp(context, configuration, inAppId, webView, showCallback);
    }

    /**
     * showCustomInApp. busca el elemento inApp por id y lo devuelve en el callback
     * @param context           activity context to load the InApp
     * @param configuration     InAppConfiguration to initialize all services for InApp
     * @param inAppId           code for query and load the inApp dynamic
     * @param callback          callback for manage InApp content
     */
    public static void showCustomInApp(final Context context,
                                       final InAppConfiguration configuration,
                                       final String inAppId,
                                       final InAppCallback callback) {
        init(context, configuration, new InAppApplicationCallback(context, TAG) {
            @Override
            public void onSuccess(InAppApplication inAppApplication) {
                // Tries the local store first; the four filtered outcomes are turned into onError
                // with the error's id, message and description.
                InAppFilterUtils.INSTANCE.inAppWasGot(context, inAppId, null, null, false, false, new GetInAppCallback() {
                    @Override
                    public void didClickOut(InApp inApp, InAppErrorModel error) {
                        if (callback != null) {
                            callback.onError(error.getErrorCode().getErrorId(), error.getErrorMessage().getErrorMessage(), error.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void didDismissForever(InApp inApp, InAppErrorModel error) {
                        if (callback != null) {
                            callback.onError(error.getErrorCode().getErrorId(), error.getErrorMessage().getErrorMessage(), error.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void didExpired(InApp inApp, InAppErrorModel error) {
                        if (callback != null) {
                            callback.onError(error.getErrorCode().getErrorId(), error.getErrorMessage().getErrorMessage(), error.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void didFound(InApp inApp) {
                        if (callback != null) {
                            callback.onSuccess(inApp);
                        }
                    }

                    @Override
                    public void didShowManyTimes(InApp inApp, InAppErrorModel error) {
                        if (callback != null) {
                            callback.onError(error.getErrorCode().getErrorId(), error.getErrorMessage().getErrorMessage(), error.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void notFound() {
                        // When the inApp is unknown locally it is requested from the server,
                        // saved, and the saved copy is returned instead of the raw response.
                        inAppGet(context, inAppId, new InAppCallback(context) {
                            @Override
                            public void onSuccess(InApp inApp) {
                                InApp savedInApp = ShowInAppUtils.INSTANCE.addNewInApp(context, inApp);
                                if (callback != null) {
                                    callback.onSuccess(savedInApp);
                                }
                            }

                            @Override
                            public void onError(int errorId, String message, String description) {
                                // Calls the base handler before forwarding, so any behaviour in
                                // InAppCallback.onError still runs.
                                super.onError(errorId, message, description);
                                if (callback != null) {
                                    callback.onError(errorId, message, description);
                                }
                            }

                            @Override
                            public void onFail(ErrorModel errorModel) {
                                if (callback != null) {
                                    callback.onError(errorModel.getErrorCode().getErrorId(),
                                            errorModel.getErrorMessage().getErrorMessage(),
                                            errorModel.getDescriptionMessage());
                                }
                            }
                        });
                    }
                }, null);
            }

            @Override
            public void onFail(ErrorModel error) {
                // An initialization failure is printed to standard output and handed to the
                // caller's callback.
                System.out.println("onFail custom inapp");
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * showInApp multiple. Permite abrir varios inApp, uno tras otro.
     * @param context           activity context to load the InApp
     * @param configuration     InAppConfiguration to initialize all services for InApp
     * @param inAppIds          code for inApp.This is used to identify in app
     * @param webViews          array that contain all InApp to open.
     * @param showCallback      callback for manage InApp content
     */
    public static void showMultipleInApp(final Context context,
                                         final InAppConfiguration configuration,
                                         final ArrayList<String> inAppIds,
                                         final ArrayList<WebView> webViews,
                                         final ShowInAppCallback showCallback) {

        init(context, configuration, new InAppApplicationCallback(context, TAG) {
            @Override
            public void onSuccess(InAppApplication inAppApplication) {
                createMultipleInApp(context, inAppIds, webViews, showCallback);
            }

            @Override
            public void onFail(ErrorModel error) {
                if (showCallback != null) {
                    ErrorMessage errorMessage = (error != null) ? error.getErrorMessage() : ErrorMessage.GENERAL_ERROR;
                    // There is no single id for a failed multiple request, so the literal
                    // "multiple" is passed as the inApp id.
                    showCallback.onFail("multiple", null, errorMessage.getErrorMessage());
                }
            }
        });
    }

    /**
     * Nothing is shown when the lists are empty or their sizes differ, and no callback is invoked
     * in that case.
     */
    private static void createMultipleInApp(Context context, ArrayList<String> inAppIds, ArrayList<WebView> webViews, ShowInAppCallback showCallback) {
        if (inAppIds.size() != webViews.size() || inAppIds.size() <= 0)
            return;
        showNextInApp(context, inAppIds, webViews, showCallback);
    }

    /**
     * showMultipleInApp. para abrir varios inApp, uno tras otro, en el orden de la lista.
     * La siguiente se procesa cuando la anterior notifica un evento.
     * @param context
     * @param inAppIds
     * @param webViews
     * @param showCallback
     */
    public static void showMultipleInApp(final Context context,
                                         final ArrayList<String> inAppIds,
                                         final ArrayList<WebView> webViews,
                                         final ShowInAppCallback showCallback) {
        // Uses the stored app key, like the single showInApp overload.
        InAppConfiguration configuration = new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build();
        showMultipleInApp(context, configuration, inAppIds, webViews, showCallback);
    }

    /**
     * Shows one inApp of a multiple sequence and, on every event it reports, forwards that event
     * to the caller; the first of them starts the next entry through showNextInAppOnce.
     */
    static void showMultipleInApp(final Context context,
                                  final InApp inApp,
                                  WebView webView,
                                  final ArrayList<String> inAppIds,
                                  final ArrayList<WebView> webViews,
                                  final ShowInAppCallback showCallback,
                                  final AtomicBoolean advanced) {

        // Several events can fire for a single inApp (for example onLoad and then a click or
        // timeout); only the first one calls showNextInApp, so each inApp dequeues one entry from
        // the shared lists.
        InAppNotification.showInApp(context, webView, inApp, new ShowInAppCallback() {
            private void next() {
                showNextInAppOnce(advanced, context, inAppIds, webViews, showCallback);
            }

            @Override
            public void onSuccess(InApp inApp) {
                if (showCallback != null) {
                    showCallback.onSuccess(inApp);
                }
                next();
            }

            @Override
            public void onLoad(String idInApp, WebView webView) {
                if (showCallback != null) {
                    showCallback.onLoad(idInApp, webView);
                }
                next();
            }

            @Override
            public void onFail(String idInApp, WebView webView, String message) {
                if (showCallback != null) {
                    // Reports the schema code of the inApp being shown rather than the id passed
                    // to the event.
                    showCallback.onFail(inApp.getSchema().getCode(), webView, message);
                }
                next();
            }

            @Override
            public void didClicked() {
                super.didClicked();
                if (showCallback != null) {
                    showCallback.didClicked();
                }
                next();
            }

            @Override
            public void didClickOut(InApp inApp, InAppErrorModel error) {
                super.didClickOut(inApp, error);
                if (showCallback != null) {
                    showCallback.didClickOut(inApp, error);
                }
                next();
            }

            @Override
            public void didDismissForever(InApp inApp, InAppErrorModel error) {
                super.didDismissForever(inApp, error);
                if (showCallback != null) {
                    showCallback.didDismissForever(inApp, error);
                }
                next();
            }

            @Override
            public void didExpired(InApp inApp, InAppErrorModel error) {
                super.didExpired(inApp, error);
                if (showCallback != null) {
                    showCallback.didExpired(inApp, error);
                }
                next();
            }

            @Override
            public void didFormError(InApp inApp, ArrayList<InAppErrorModel> error) {
                super.didFormError(inApp, error);
                if (showCallback != null) {
                    showCallback.didFormError(inApp, error);
                }
                next();
            }

            @Override
            public void didFormSubmit(InApp inApp) {
                super.didFormSubmit(inApp);
                if (showCallback != null) {
                    showCallback.didFormSubmit(inApp);
                }
                next();
            }

            @Override
            public void didShowManyTimes(InApp inApp, InAppErrorModel error) {
                super.didShowManyTimes(inApp, error);
                if (showCallback != null) {
                    showCallback.didShowManyTimes(inApp, error);
                }
                next();
            }


            @Override
            public void onShowTimeFinished(String idInApp, WebView webView, int timeInApp) {
                if (showCallback != null) {
                    showCallback.onShowTimeFinished(inApp.getSchema().getCode(), webView, timeInApp);
                }
                next();
            }

        });

    }

    /**
     * Starts the next entry of the queue unless this entry's {@code advanced} flag shows that it
     * already did, so each entry moves the queue on once.
     */
    private static void showNextInAppOnce(AtomicBoolean advanced, Context context, ArrayList<String> inAppIds,
                                          ArrayList<WebView> webViews, ShowInAppCallback showCallback) {
        if (advanced.compareAndSet(false, true)) {
            showNextInApp(context, inAppIds, webViews, showCallback);
        }
    }

    /**
     * Runs one step of the sequential multi-inApp queue on a new background thread. Each call
     * removes the head of both lists, so the lists are shared, mutable state consumed by every
     * step; callers must not reuse them after passing them in. When either list is empty the
     * thread ends and the sequence stops.
     */
    static void showNextInApp(final Context context, final ArrayList<String> inAppIds,
                       final ArrayList<WebView> webViews, final ShowInAppCallback showCallback) {

        new Thread() {
            public void run() {
                if (inAppIds.size() > 0 && webViews.size() > 0) {
                    // Both heads are removed together so an id and its WebView stay paired by
                    // position; this relies on createMultipleInApp having checked that the sizes
                    // match.
                    final String internalInAppId = inAppIds.remove(0);
                    final WebView webView = webViews.remove(0);
                    // Set by the first outcome or event of this entry that moves the queue on.
                    final AtomicBoolean advanced = new AtomicBoolean();
                    if (InAppValidations.INSTANCE.isValidFormatRequest(context)) {
                        // Looks the inApp up locally first; didFound shows it and hands the rest
                        // of the queue to the show callback, while notFound fetches it from the
                        // server.
                        InAppFilterUtils.INSTANCE.inAppWasGot(context, internalInAppId, webView, null, false, false, new GetInAppCallback() {
                            @Override
                            public void didClickOut(InApp inApp, InAppErrorModel error) {
                                if (showCallback != null) {
                                    showCallback.didClickOut(inApp, error);
                                }
                                showNextInAppOnce(advanced, context, inAppIds, webViews, showCallback);
                            }

                            @Override
                            public void didDismissForever(InApp inApp, InAppErrorModel error) {
                                if (showCallback != null) {
                                    showCallback.didDismissForever(inApp, error);
                                }
                                showNextInAppOnce(advanced, context, inAppIds, webViews, showCallback);
                            }

                            @Override
                            public void didExpired(InApp inApp, InAppErrorModel error) {
                                if (showCallback != null) {
                                    showCallback.didExpired(inApp, error);
                                }
                                showNextInAppOnce(advanced, context, inAppIds, webViews, showCallback);
                            }

                            @Override
                            public void didFound(InApp inApp) {
                                // Advancing is left to the show callback events, so the next inApp
                                // only starts after this one reports a result.
                                showMultipleInApp(context, inApp, webView, inAppIds, webViews, showCallback, advanced);
                            }

                            @Override
                            public void didShowManyTimes(InApp inApp, InAppErrorModel error) {
                                // The filtered-out outcomes (click out, dismissed forever,
                                // expired, shown too many times) notify the caller and call
                                // showNextInApp again, so the rest of the queue is still shown.
                                if (showCallback != null) {
                                    showCallback.didShowManyTimes(inApp, error);
                                }
                                showNextInAppOnce(advanced, context, inAppIds, webViews, showCallback);
                            }

                            @Override
                            public void notFound() {
                                // The server result is stored through addNewInApp before showing,
                                // so later lookups for this id can find it locally.
                                inAppGet(context, internalInAppId, new InAppCallback(context) {
                                    @Override
                                    public void onSuccess(InApp inApp) {
                                        InApp savedInApp = ShowInAppUtils.INSTANCE.addNewInApp(context, inApp);
                                        showMultipleInApp(context, savedInApp, webView, inAppIds, webViews, showCallback, advanced);
                                    }

                                    @Override
                                    public void onError(int errorId, String message, String description) {
                                        if (showCallback != null) {
                                            showCallback.onFail(internalInAppId, webView, message);
                                        }
                                        // A failed fetch still advances to the next entry, so one
                                        // missing inApp does not block the rest of the list.
                                        showNextInApp(context, inAppIds, webViews, showCallback);
                                    }

                                    @Override
                                    public void onFail(ErrorModel errorModel) {
                                        if (showCallback != null) {
                                            showCallback.onFail(internalInAppId, webView, errorModel.getErrorMessage().getErrorMessage());
                                        }
                                        showNextInApp(context, inAppIds, webViews, showCallback);
                                    }
                                });
                            }
                        }, showCallback);
                    } else {
                        // When the request format check fails the step reports the failure and
                        // stops without calling showNextInApp again, leaving the remaining entries
                        // unshown.
                        if (showCallback != null) {
                            showCallback.onFail(internalInAppId, webView, ErrorMessage.APPKEY_BAD_REQUEST.getErrorMessage());
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * inAppGet. Pide la campaña inApp al servidor.
     * @param context
     * @param inAppId
     * @param inAppCallback
     */
    public static void inAppGet(Context context,
                                String inAppId,
                                final InAppCallback inAppCallback) {

        // Requests the campaign only when the request format is valid; otherwise the callback gets
        // an APPKEY_BAD_REQUEST error and no network call is made.
        if (InAppValidations.INSTANCE.isValidFormatRequest(context)) {
            CampaignInAppRequest request = new CampaignInAppRequest(context);
            request.setInAppId(inAppId);
            InAppClient.getInAppCampaign(request, inAppCallback);
        } else {
            if (inAppCallback != null) {
                ErrorModel error = ErrorUtils.INSTANCE.showError(ErrorCode.APPKEY_BAD_REQUEST, null);
                inAppCallback.onFail(error);
            }
        }
    }

    /**
     * showPopUpInApp. Permite crear un pop up pasando la vista padre
     * @param context           activity context to load the InApp
     * @param configuration     InAppConfiguration to initialize all services for InApp
     * @param view              view parent for background popup.
     * @param inAppId           code for inApp.This is used to identify in app
     * @param closeIcon         si se quiere personalizar el icono
     * @param closeIconDisabled para desactivar el icono de cerrado
     * @param showCallback      callback for manage InApp content
     */
    public static void showPopUp(final InAppConfiguration configuration,
                                 final Context context, final View view,
                                 final String inAppId, final ImageButton closeIcon,
                                 final boolean closeIconDisabled,
                                 final ShowInAppCallback showCallback) {


        init(context, configuration, new InAppApplicationCallback(context, TAG) {
            @Override
            public void onSuccess(InAppApplication inAppApplication) {
                // The true flag marks this as a popup, unlike showInApp, which passes false and no
                // close icon.
                ShowInAppUtils.INSTANCE.inAppValidations(context, view, inAppId, closeIcon, closeIconDisabled, true, showCallback);
            }

            @Override
            public void onFail(ErrorModel error) {
                if (showCallback != null) {
                    ErrorMessage errorMessage = (error != null) ? error.getErrorMessage() : ErrorMessage.GENERAL_ERROR;
                    showCallback.onFail(inAppId, null, errorMessage.getErrorMessage());
                }
            }
        });
    }

    /**
     * showPopUpInApp. Permite crear un pop up pasando la vista padre
     * @param context           activity context to load the InApp
     * @param inAppId           code for inApp.This is used to identify in app
     * @param view              view parent for background popup.
     * @param showCallback      callback for manage InApp content
     */
    public static void showPopUp(final View view, final Context context,
                                 final String inAppId, final ShowInAppCallback showCallback) {

        InAppConfiguration configuration = new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build();
        showPopUp(configuration, context, view, inAppId, null, false, showCallback);

    }

    /**
     * topicsList, Devuelve todos los topics almacenados en la aplicacion
     * @param context
     * @param callback
     */
    public static void topicsList(final Context context, final BaseCallback callback) {

        // Wraps the typed topic list as a JSON object for a BaseCallback.
        topicsList(context, new InAppTopicListCallback(context) {
            @Override
            public void onSuccess(ArrayList<InAppTopic> inAppTopics) {
                JSONObject topics = new JSONObject();
                JSONArray json = new JSONArray();
                // With a null or empty list the callback still receives an empty JSON object, not
                // one with an empty "topics" array.
                if (inAppTopics != null && !inAppTopics.isEmpty()) {
                    for(int i = 0; i < inAppTopics.size(); i++){
                        json.put(InAppTopic.Companion.jsonFromTopic(inAppTopics.get(i)));
                    }
                    try {
                        topics.put("topics", json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (callback != null) {
                    callback.onSuccess(topics);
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
     * topicsList, Devuelve todos los topics almacenados en la aplicacion
     *
     * @param context
     * @param topicCallback       callback con la repuesta
     */
    public static void topicsList(final Context context, final InAppTopicListCallback topicCallback) {

        Log log = new Log(TAG + ".topicsList");
        try {
            // Topics are read from local preferences, with no server call.
            String stringTopics = InAppPreferenceUtils.INSTANCE.getInAppTopicList(context);
            ArrayList<InAppTopic> topicsList = new ArrayList<>();

            // A missing stored value yields an empty list rather than an error; only an exception
            // in parsing or logging turns into INAPP_ERROR.
            if (stringTopics != null) {
                topicsList = InAppTopicsUtils.INSTANCE.parseTopicsFromArray(stringTopics);
                JSONArray jsonArray = InAppTopic.Companion.jsonArrayFromTopicArrayList(topicsList);
                log.d("\"topics inApp\": " + jsonArray.toString(4)).writeLog();
            }
            if (topicCallback != null) {
                topicCallback.onSuccess(topicsList);
            }
        } catch (Exception e) {
            if (topicCallback != null) {
                topicCallback.onError(InAppErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_ERROR, "topic list error"));
            }
        }
    }

    /**
     * topicsSubscribe, Añade los topics indicados
     *
     * @param context
     * @param topics         topics a suscribir
     * @param topicCallback  callback con la respuesta
     */
    public static void topicsSubscribe(final Context context, final InAppTopic[] topics, final InAppTopicCallback topicCallback) {
        try {
            // Topic objects are reduced to their code strings before saving; the wrapper callback
            // only adds debug logging of the subscribed topics and the resulting list.
            InAppTopicsUtils.INSTANCE.saveTopics(context, InAppTopicsUtils.INSTANCE.topicsArrayToStringArray(topics), new InAppTopicCallback() {
                @Override
                public void onSuccess(ArrayList<InAppTopic> topicsList) throws JSONException {
                    Log log = new Log(TAG);
                    try {
                        JSONArray jsonArrayEvent = InAppTopic.Companion.jsonArrayFromTopicArray(topics, true);
                        log.d("\"topics inApp subscribe\": " + jsonArrayEvent.toString(4)).writeLog();
                        JSONArray jsonArray = InAppTopic.Companion.jsonArrayFromTopicArrayList(topicsList);
                        log.d("\"topics inApp\": " + jsonArray.toString(4)).writeLog();
                    } catch (JSONException e) {
                        log.e(e.getLocalizedMessage()).writeLog();
                    }
                    if (topicCallback != null) {
                        topicCallback.onSuccess(topicsList);
                    }
                }

                @Override
                public void onSuccess(String topicId) {
                    if (topicCallback != null) {
                        topicCallback.onSuccess(topicId);
                    }
                }

                @Override
                public void onError(InAppErrorModel error) {
                    if (topicCallback != null) {
                        topicCallback.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (topicCallback != null) {
                topicCallback.onError(InAppErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_ERROR, e.getLocalizedMessage()));
            }
        }
    }

    /**
     * topicsSubscribe, Añade los topics indicados
     *
     * @param context
     * @param topics         codigos de los topics a suscribir
     * @param topicCallback  callback con la respuesta
     */
    public static void topicsSubscribe(final Context context, final String[] topics, final InAppTopicCallback topicCallback) {
        InAppTopicsUtils.INSTANCE.saveTopics(context, topics, topicCallback);
    }

    /**
     * topicsUnsubscribe, elimina los topics indicados
     *
     * @param context
     * @param topics         topics a eliminar
     * @param topicCallback  callback con la respuesta
     */
    public static void topicsUnsubscribe(final Context context, final InAppTopic[] topics, final InAppTopicCallback topicCallback) {
        try {
            // Same flow as topicsSubscribe but deleting; the false flag in the event log marks
            // these topics as unsubscribed.
            InAppTopicsUtils.INSTANCE.deleteTopics(context, InAppTopicsUtils.INSTANCE.topicsArrayToStringArray(topics),  new InAppTopicCallback() {
                @Override
                public void onSuccess(ArrayList<InAppTopic> topicsList) throws JSONException {
                    Log log = new Log(TAG);
                    try {
                        JSONArray jsonArrayEvent = InAppTopic.Companion.jsonArrayFromTopicArray(topics, false);
                        log.d("\"topics inApp unsubscribe\": " + jsonArrayEvent.toString(4)).writeLog();
                        JSONArray jsonArray = InAppTopic.Companion.jsonArrayFromTopicArrayList(topicsList);
                        log.d("\"topics inApp\": " + jsonArray.toString(4)).writeLog();
                    } catch (JSONException e) {
                        log.e(e.getLocalizedMessage()).writeLog();
                    }
                    if (topicCallback != null) {
                        topicCallback.onSuccess(topicsList);
                    }
                }

                @Override
                public void onSuccess(String topicId) {
                    if (topicCallback != null) {
                        topicCallback.onSuccess(topicId);
                    }
                }

                @Override
                public void onError(InAppErrorModel error) {
                    if (topicCallback != null) {
                        topicCallback.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (topicCallback != null) {
                topicCallback.onError(InAppErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_ERROR, e.getLocalizedMessage()));
            }
        }
    }

    /**
     * topicsUnsubscribe, elimina los topics indicados
     *
     * @param context
     * @param topics         codigos de los topics a eliminar
     * @param topicCallback  callback con la respuesta
     */
    public static void topicsUnsubscribe(final Context context, final String[] topics, final InAppTopicCallback topicCallback) {
        InAppTopicsUtils.INSTANCE.deleteTopics(context, topics, topicCallback);
    }

    /**
     * init Oblazo InApp service.
     */
    private static void init(final Context context, final InAppConfiguration configuration, final InAppApplicationCallback callback) {
        // Opens the database on every init and keeps the latest handle in the static field,
        // replacing any earlier one.
        mDb = new InAppDatabase(context).open();
        // A null configuration skips service registration and keeps the stored configuration.
        if (configuration != null) {
            setConfiguration(context, configuration);
        }
        // A device that nothing registered yet is registered with the stored configuration.
        if (CorePreferenceUtils.getDeviceId(context) == null) {
            InAppClient.postDevice(new InAppDeviceRequest(context));
        }
        InAppApplicationRequest request = new InAppApplicationRequest(context);
        //========================================================================
        //obtener aplicación
        //========================================================================
        InAppClient.getApplicationWithInAppChannel(context, request, new InAppApplicationCallback(context, TAG) {
            @Override
            public void onSuccess(final InAppApplication inAppApplication) {
                // Audiences are requested only when the cached ones have expired; the cache is
                // then renewed for the application's audience TTL.
                if (InAppAudienceUtils.INSTANCE.isAudienceCacheFinish(context)) {
                    InAppAudiencesRequest audienceRequest = new InAppAudiencesRequest(context);
                    InAppClient.getAudiences(audienceRequest, new InAppAudienceCallback(context) {
                        @Override
                        public void onSuccess(InAppAudience audience) {
                            InAppAudienceUtils.INSTANCE.saveAudienceCache(context, inAppApplication.getAudienceDeviceTtl());
                            callback.onSuccess(inAppApplication);
                        }

                        // An audience failure is logged but init still succeeds, so the inApp flow
                        // continues with the cached audience data.
                        @Override
                        public void onFail(ErrorModel error) {
                            Log log = new Log(TAG);
                            ErrorMessage errorMessage = (error != null) ? error.getErrorMessage() : ErrorMessage.GENERAL_ERROR;
                            log.e(errorMessage.getErrorMessage()).writeLog();
                            callback.onSuccess(inAppApplication);
                        }
                    });
                } else {
                    callback.onSuccess(inAppApplication);
                }
            }

            @Override
            public void onFail(ErrorModel error) {
                // Only a failure to get the application makes init fail.
                callback.onFail(error);
            }
        });
    }

    /**
     * Registers the location service when the location permission was granted.
     *
     * @param context       {@link Context}.
     * @param requestCode   The request code passed in {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}.
     * @param permissions   The requested permissions.
     * @param grantResults  The grant results for the corresponding permissions.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Only the location permission request code is handled; any other code is ignored.
        switch (requestCode) {
            case ServiceUtils.LOCATION_PERMISSION_REQUEST:
                // Permissions and results are matched by index; location services are registered
                // only when fine location was granted.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                ServiceUtils.INSTANCE.registerLocationService(context);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * setConfiguration of Oblazo. Registers the services and updates the stored configuration.
     *
     * @param context        context of application
     * @param configuration of service {@link InAppConfiguration}
     */
    public static void setConfiguration(Context context, InAppConfiguration configuration) {
        //========================================================================
        //registrar servicios de SDK
        //========================================================================
        ServiceUtils.INSTANCE.registerServices(context, configuration);
        // Services are registered before the stored configuration is updated.
        configuration.updateConfiguration(context);
    }

    /**
     * login de usuario.
     *
     * @param context
     * @param externalCode codigo externo del usuario en la aplicacion
     */
    public static void logIn(Context context, String externalCode) {
        // The external code identifies the logged-in user; logOut clears it by storing null.
        CorePreferenceUtils.setExternalId(context, InAppUtils.INSTANCE.setExternalCode(context, externalCode));
    }

    /**
     * logout de usuario.
     *
     * @param context
     */
    public static void logOut(Context context) {
        CorePreferenceUtils.setExternalId(context, null);
    }

}
