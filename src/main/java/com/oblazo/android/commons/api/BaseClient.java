/*
 * Sends each API request over HttpURLConnection off the main thread and hands its outcome to a
 * BaseResponse on the main looper. The verb helpers pass to execute, which wraps call in a
 * Runnable and gives it to the executor that the stored executor type names for the request's
 * context. call fills the path placeholders, appends the query, sets the headers, writes the JSON
 * body for methods other than GET, then reads the status, message and body. Failures are never
 * thrown to the caller; they arrive as the exception text with whatever status was reached.
 */
package com.oblazo.android.commons.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the HTTP calls of the API clients on the thread kind that the stored executor type names
 * and hands the answer to the response on the main thread.
 */
public class BaseClient {

    private static final String TAG = "[IND]BaseClient";
    /**
     * Applied separately to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Shared by all clients in the process, and its one thread runs EXECUTOR_RUNNABLE requests one
     * at a time in the order they were submitted.
     */
    private static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Adds a thread for each concurrent request and reuses idle ones; it serves EXECUTOR_THREAD
     * and any other type that falls to default.
     */
    private static final ExecutorService POOL_EXECUTOR = Executors.newCachedThreadPool();

    protected static void get(String url, BaseRequest request, BaseResponse response) {
        execute("GET", url, request, response);
    }

    protected static void post(String url, BaseRequest request, BaseResponse response) {
        execute("POST", url, request, response);
    }

    protected static void put(String url, BaseRequest request, BaseResponse response) {
        execute("PUT", url, request, response);
    }

    protected static void delete(String url, BaseRequest request, BaseResponse response) {
        execute("DELETE", url, request, response);
    }

    private static void execute(final String method, final String url, final BaseRequest request,
                                final BaseResponse response) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                call(method, url, request, response);
            }
        };
        // The type is read again for each request, so a changed setting affects only later
        // requests.
        switch (CorePreferenceUtils.getExecutorType(request.getContext())) {
            case THREAD:
                new Thread(task).start();
                break;
            case ASYNC_RUNNABLE:
                AsyncTask.execute(task);
                break;
            case ASYNC_BACKGROUND:
                // The serial executor runs one task at a time across the whole process, in a queue
                // shared with other AsyncTask users.
                AsyncTask.SERIAL_EXECUTOR.execute(task);
                break;
            case ASYNC_EXECUTOR:
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                break;
            case EXECUTOR_RUNNABLE:
                SINGLE_EXECUTOR.execute(task);
                break;
            default:
                POOL_EXECUTOR.execute(task);
                break;
        }
    }

    private static void call(String method, String url, BaseRequest request, final BaseResponse response) {
        Log log = new Log(TAG, request.getContext());
        // The code stays 0 when no status arrives; 0 lies outside 200..299, so answer sends it to
        // onFail.
        int code = 0;
        String message = null;
        JSONObject json = null;
        HttpURLConnection connection = null;
        try {
            String fullUrl = url;
            for (Map.Entry<String, String> entry : request.getPath().entrySet()) {
                // String.replace swaps every occurrence, for example "/topic/{tag}" with {"{tag}":
                // "news"} becomes "/topic/news".
                fullUrl = fullUrl.replace(entry.getKey(), String.valueOf(entry.getValue()));
            }
            if (request.getParams() != null && !request.getParams().isEmpty()) {
                // The query is appended exactly as given, so it must already be encoded and carry
                // no "?" of its own.
                fullUrl += "?" + request.getParams();
            }
            log.d(method + " " + fullUrl).writeLog();
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            String appKey = CorePreferenceUtils.getAppKey(request.getContext());
            if (appKey != null) {
                connection.setRequestProperty("appKey", appKey);
            }
            // Request headers are set after the stored app key, and setRequestProperty replaces an
            // existing value, so a request's own "appKey" header wins.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Setting doOutput on a GET would make HttpURLConnection send it as a POST, so a GET
            // never sends its body.
            if (request.getBody() != null && !"GET".equals(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            message = connection.getResponseMessage();
            // For 400 and above, getInputStream would throw, so the body is read from the error
            // stream, which may be null and then reads as empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = read(in);
            if (!text.isEmpty()) {
                // An array answer is handed on under "data", as the callbacks read it.
                json = text.startsWith("[") ? new JSONObject().put("data", new JSONArray(text)) : new JSONObject(text);
                // An error body's "message" replaces the HTTP reason phrase, for example 404 with
                // {"message": "no device"} reports "no device".
                if (code >= 400 && json.has("message")) {
                    message = json.getString("message");
                }
            }
        } catch (Exception e) {
            log.e(method + " " + url + ": " + e.getLocalizedMessage()).writeLog();
            // An exception after the status was read keeps that status: a 200 whose body is not
            // JSON ends with code 200, a null json and the parse error as message, which answer
            // sends to onSuccess(null).
            message = e.getLocalizedMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // With a null response the result is dropped.
        if (response != null) {
            final int responseCode = code;
            final String responseMessage = message;
            final JSONObject responseJson = json;
            // Posting to the main looper runs processData and the callbacks on the UI thread,
            // whichever executor ran the call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    response.processData(responseCode, responseMessage, responseJson);
                }
            });
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        // Trimming keeps leading whitespace from defeating the "[" check and turns a blank body
        // into an empty one, which leaves json null.
        return buffer.toString(StandardCharsets.UTF_8.name()).trim();
    }
}
