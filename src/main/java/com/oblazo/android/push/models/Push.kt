package com.oblazo.android.push.models

import android.content.Context

import com.oblazo.android.commons.models.CorePush
import com.oblazo.android.commons.models.Layout
import com.oblazo.android.commons.utils.SecretDataUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Clase dedicada al manejo del Push
 */
class Push(): CorePush() {
    companion object {
        const val EXTRA_PUSH = "com.oblazo.android.EXTRA_PUSH"
        const val PUSH_RECEIVED = ".action.PUSH_RECEIVED"
        const val PUSH_ACK_RECEIVED = ".PUSH_ACK_RECEIVED"

        private const val BUTTONS = "buttons"
        private const val ACTION = "action"

        @Throws(JSONException::class)
        fun prepareStatistics(jsonPush: JSONObject, jsonFinal: JSONObject): JSONObject {
            // Copies every key that is not already a modelled Push field into jsonFinal, so the
            // statistics payload carries only the extra custom keys. jsonFinal is changed in place
            // and returned.
            jsonPush.keys().forEach {
                // The StatisticService entries are compared as literal strings, not as constant
                // values.
                if (! (it == "appKey"
                                || it == "StatisticService.EXTRA_PUSH_ID"
                                || it == "StatisticService.EXTRA_CLICKED_BUTTON"
                                || it == "StatisticService.EXTRA_ACTION_TOPICS"
                                || it == ACTION
                                || it == BUTTONS
                                || it == "id"
                                || it == "title"
                                || it == "body"
                                || it == "icon"
                                || it == "image"
                                || it == "gif"
                                || it == "layout"
                                || it == "data"
                                || it == "silent"
                                || it == "securedData"
                                || it == "securedKey"
                                || it == "isDisposable"
                                || it == "sendEventAck"
                                || it == "applicationId"
                                || it == "timezone"
                                || it == "monochrome"
                                || it == "requireInteraction"
                                || it == "contentState"
                                || it=="fromExternalUrl")) {
                    jsonFinal.put(it, jsonPush.get(it))
                }
            }
            return jsonFinal
        }
    }

    var jsonPush: JSONObject? = JSONObject()
    var action: PushAction? = null
    var buttons: ArrayList<PushButton>? = null

    /**
     * Inicialización de una push a partir de un jsonString pasado como parámetro
     * Inicializa un objeto de tipo Push en base a la informacion obtenida en el parametro pasado
     * @param context [Context] Objetoo de contexto de la aplicación android
     * @param jsonString [String] Contenido en formato String proveniete de una push
     */
    @Throws(JSONException::class)
    constructor(context: Context, jsonString: String?): this(context, jsonString?.let { JSONObject(it) })

    /**
     * Inicialización de una push a partir de un jsonString pasado como parámetro
     * Inicializa un objeto de tipo Push en base a la informacion obtenida en el parametro pasado
     * @param jsonString [String] Contenido en formato String proveniete de una push
     */
    @Throws(JSONException::class)
    constructor(jsonString: String?): this(null, jsonString?.let { JSONObject(it) })

    /**
     * Inicialización de una push a partir de un json pasado como parámetro
     * Inicializa un objeto de tipo Push en base a la informacion obtenida en el parametro pasado
     * @param json [JSONObject] Contenido specio proveniete de una push
     */
    constructor(json: JSONObject?): this(null, json)

    /**
     * Inicialización de una push a partir de un json pasado como parámetro
     * Inicializa un objeto de tipo Push en base a la informacion obtenida en el parametro pasado
     * @param context [Context] Objetoo de contexto de la aplicación android
     * @param json [JSONObject] Contenido specio proveniete de una push
     */
    constructor(context: Context?, json: JSONObject?): this() {
        // A null json leaves every field at its default and jsonPush as an empty object, so
        // callers always get a Push back.
        json?.let { it ->
            jsonPush = it
            // Every field is read only when appKey is present; a payload without it keeps jsonPush
            // but no parsed values.
            if (it.has("appKey")) {
                appKey = it.getString("appKey")

                if (it.has("id")) {
                    id = it.getInt("id")
                    // pushId starts as a copy of id; a separate "pushId" key read further down
                    // overrides it.
                    pushId = it.getInt("id")
                }

                if (it.has("title")) {
                    title = it.getString("title")
                }

                if (it.has("body")) {
                    body = it.getString("body")
                }

                if (it.has("icon")) {
                    icon = it.getString("icon")
                }

                if (it.has("image")) {
                    image = it.getString("image")
                }

                if (it.has("isDisposable")) {
                    isDisposable = it.getBoolean("isDisposable")
                }

                if (it.has("gif")) {
                    var array: JSONArray
                    val element: Any = it.get("gif")
                    // gif may arrive as a JSON array, as a string holding an array, or as one bare
                    // URL string. For example "a.gif" becomes ["a.gif"]. Any other type makes the
                    // cast throw ClassCastException.
                    array = if (element is String && element.startsWith("[")) {
                        JSONArray(element)
                    } else if (element is String) {
                        // The URL is wrapped in quotes without escaping, so a value containing a
                        // double quote makes the JSONArray constructor throw JSONException.
                        JSONArray("[\""+ element +"\"]")
                    } else {
                        element as JSONArray
                    }
                    // An empty array leaves gif null rather than an empty list, so toString omits
                    // the key.
                    if (array.length() > 0) {
                        gif = ArrayList<String>()
                        for (i in 0 until array.length()) gif?.add(array.getString(i))
                    }
                }

                // action is always set when appKey is present, even with no action key, so later
                // code can read it without a null check.
                action = if (it.has(ACTION)) {
                    PushAction(it.get(ACTION))
                } else {
                    PushAction(null)
                }

                if (it.has(BUTTONS)) {
                    val element: Any = it.get(BUTTONS)
                    // buttons, like gif, may arrive as a string holding an array; any other type
                    // makes the cast throw.
                    val array = if (element is String) {
                        JSONArray(element)
                    } else {
                        element as JSONArray
                    }
                    if (array.length() > 0) {
                        buttons = ArrayList<PushButton>()
                        for (i in 0 until array.length()) buttons?.add(PushButton(array[i]))
                    }
                }

                //por defecto el layout es native
                layout = Layout.layout_native

                if (it.has("layout")) {
                    // An unknown layout name falls back to layout_native through parseLayout
                    // instead of failing.
                    layout = parseLayout(it.getString("layout"))
                }

                if (it.has("data")) {
                    data = it.getString("data")
                }

                // silent accepts a boolean, a string ("true" in any case) or a number; for example
                // 1 gives true, 0 gives false, and a Long or Double value gives false because only
                // Int is checked.
                silent = if (it.has("silent")) {
                    (it.get("silent") is Boolean && it.getBoolean("silent"))
                            || (it.get("silent") is String && it.getString("silent").toBoolean())
                            || (it.get("silent") is Int && it.getInt("silent")!=0)
                } else {
                    false
                }

                // Without a context, securedData is skipped entirely, because decryption needs the
                // private key held on the device.
                if (it.has("securedData") && context!=null) {
                    securedData = if (it.has("securedKey")) {
                        SecretDataUtils().decryptPush(
                            SecretDataUtils().getPrivateKey(context),
                            it.getString("securedKey"),
                            it.getString("securedData")
                        )
                    } else {
                        // With no securedKey, the value is kept as sent, undecrypted.
                        it.getString("securedData")
                    }
                }

                if (it.has("sendingId")) {
                    sendingId = it.getString("sendingId")
                }

                if (it.has("campaignId")) {
                    campaignId = it.getString("campaignId")
                }

                if (it.has("pushId")) {
                    pushId = it.getInt("pushId")
                }

                if (it.has("journeyStateId")) {
                    // These ids may come as numbers or numeric strings; a non-numeric string
                    // throws NumberFormatException, and other types leave the field unchanged.
                    if (it.get("journeyStateId") is Int) {
                        journeyStateId = it.getInt("journeyStateId")
                    } else if (it.get("journeyStateId") is String) {
                        journeyStateId = it.getString("journeyStateId").toInt()
                    }
                }

                if (it.has("cjCurrentStateId")) {
                    if (it.get("cjCurrentStateId") is Int) {
                        cjCurrentStateId = it.getInt("cjCurrentStateId")
                    } else if (it.get("cjCurrentStateId") is String) {
                        cjCurrentStateId = it.getString("cjCurrentStateId").toInt()
                    }
                }

                if (it.has("journeyExecution")) {
                    if (it.get("journeyExecution") is Int) {
                        journeyExecution = it.getInt("journeyExecution")
                    } else if (it.get("journeyExecution") is String) {
                        journeyExecution = it.getString("journeyExecution").toInt()
                    }
                }

                if (it.has("sendEventAck")) {
                    // Unlike silent, sendEventAck goes through getBoolean, so values such as 1
                    // throw JSONException.
                    sendEventAck = it.getBoolean("sendEventAck")
                }


                if (it.has("applicationId")) {
                    if (it.get("applicationId") is Int) {
                        applicationId = it.getInt("applicationId")
                    } else if (it.get("applicationId") is String) {
                        applicationId = it.getString("applicationId").toInt()
                    }
                }

            }
        }
    }

    /**
     * Permite determinar el layout de la push recibida
     *
     * @param str [String] Tipo de layout enviado a través de la push
     * @return [Layout] layout correspondiente al indicado
     */
    fun parseLayout(str: String): Layout {
        // Matches the enum name exactly and is case sensitive.
        return when (str) {
            Layout.half_width.name -> {
                Layout.half_width
            }
            Layout.full_width.name -> {
                Layout.full_width
            }
            Layout.custom.name -> {
                Layout.custom
            }
            else -> {
                //por defecto el layout es native
                Layout.layout_native
            }
        }
    }

    /**
     * Writes the same keys the constructor reads, so the output can be fed back into Push(String).
     * JSON null values are dropped by put, so unset fields never appear.
     */
    override fun toString(): String {
        var json = JSONObject()
        try {
            json.put("appKey", appKey)
            json.put("id", id)
            json.put("title", title)
            json.put("body", body)
            json.put("isDisposable", isDisposable)

            if (icon!=null) {
                json.put("icon", icon)
            }

            if (image!=null) {
                json.put("image", image)
            }

            gif?.let { it ->
                var arr = JSONArray()
                for (gifUrl in it) {
                    arr = arr.put(gifUrl)
                }
                json.put("gif", arr)
            }

            // action and each button are stored as their string form, which the constructor
            // accepts in place of a nested object.
            action?.let { it ->
                json.put(ACTION, it.toString())
            }

            buttons?.let { it ->
                var arr = JSONArray()
                for (button in it) {
                    arr.put(button.toString())
                }
                json.put(BUTTONS, arr)
            }

            // layout is written through its enum name, the same form parseLayout reads back.
            json.put("layout", layout)

            if (data!=null) {
                json.put("data", data)
            }

            json.put("silent", silent)
            json.put("securedData", securedData)

            json.put("sendingId", sendingId)
            json.put("campaignId", campaignId)
            json.put("pushId", pushId)
            json.put("journeyStateId", journeyStateId)
            json.put("journeyExecution", journeyExecution)
            json.put("cjCurrentStateId", cjCurrentStateId)
            json.put("sendEventAck", sendEventAck)
            json.put("applicationId", applicationId)
        } catch (e: JSONException) {
            // A JSONException stops the output at the keys written so far, and that partial JSON
            // is still returned.
            e.printStackTrace()
        }
        return json.toString()
    }
}
