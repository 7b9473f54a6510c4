package com.oblazo.android.push.models

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.CoreTopic

import org.json.JSONArray
import org.json.JSONObject

/**
 * Topic of the push channel (or an in-app topic merged with them); the JSON form written here is
 * the shape the device API answers: {"code", "name", "visible", "subscribed", "parentCode"}.
 */
class Topic(code: String?, name: String?, visible: Boolean, subscribed: Boolean,
            parentCode: String?, channel: Channel?) : CoreTopic() {

    /**
     * Both constructors end here, so the JSON constructor's values also reach the CoreTopic fields
     * through this block.
     */
    init {
        this.code = code
        this.name = name
        this.visible = visible
        this.subscribed = subscribed
        this.parentCode = parentCode
        this.channel = channel
    }

    /**
     * A topic of the device API; without a "channel" key it is a push topic.
     */
    constructor(json: JSONObject) : this(
        json.optString("code", null), json.optString("name", null),
        json.optBoolean("visible", true), json.optBoolean("subscribed", false),
        json.optString("parentCode", null),
        Channel.values().firstOrNull { it.type == json.optString("channel") } ?: Channel.PUSH)

    /**
     * A null value removes its key in org.json, so a topic without a code, name, parentCode or
     * channel writes no such key. The channel is written as its type, the same string the JSON
     * constructor matches, so the output reads back with the same channel.
     */
    fun toJSON(): JSONObject = JSONObject()
        .put("code", code).put("name", name).put("visible", visible)
        .put("subscribed", subscribed).put("parentCode", parentCode).put("channel", channel?.type)

    override fun toString(): String = toJSON().toString()

    companion object {

        /**
         * @param topics topics to write
         * @return their JSON forms, in order
         */
        fun jsonArrayFromTopicArray(topics: Array<Topic>): JSONArray =
            JSONArray().apply { topics.forEach { put(it.toJSON()) } }

        /**
         * Reads the topic list of an answer: its "data" (an array answer) or "topics" array;
         * none gives an empty array.
         */
        fun topicArrayFromJson(json: JSONObject?): Array<Topic> {
            // "data" wins when both arrays are present; a null json or one with neither array
            // gives an empty result.
            val array = json?.optJSONArray("data") ?: json?.optJSONArray("topics") ?: JSONArray()
            // Every element must be an object; getJSONObject throws on anything else.
            return Array(array.length()) { Topic(array.getJSONObject(it)) }
        }
    }
}
