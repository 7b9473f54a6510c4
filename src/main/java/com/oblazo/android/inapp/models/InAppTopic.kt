package com.oblazo.android.inapp.models

import android.content.Context

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.CoreTopic
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Topic for the in-app channel; the JSON form written here is the same shape topicFromJson reads.
 */
class InAppTopic : CoreTopic {

    /**
     * Default Constructor
     */
    constructor() : super()

    /**
     * Topic Constructor with values
     * @param code String with topic code
     */
    constructor(code: String?, channel: Channel = Channel.INAPP) : this() {
        // Topics built from a code alone use it as the name, are visible, subscribed and
        // top-level.
        this.code = code
        this.name = code
        this.visible = true
        this.subscribed = true
        this.parentCode = ""
        this.channel = channel
    }

    companion object {

        /**
         * Get a list of topics from a JSONObject
         * @param context App context
         * @param json JSON with topics list
         * @return List with InAppTopic Objects
         */
        fun topicArrayFromJson(context: Context, json: JSONObject?): ArrayList<InAppTopic>? {
            var topics: ArrayList<InAppTopic>? = null
            if (json != null) {
                try {
                    // "topics" takes precedence over "data"; returns null when neither key is
                    // present or json is null.
                    if (json.has("topics")) {
                        val array = json.getJSONArray("topics")
                        // A bad entry aborts the loop, but the list is returned with the topics
                        // parsed so far.
                        topics = ArrayList()
                        for (i in 0 until array.length()) {
                            val data = array.getJSONObject(i)
                            topics.add(InAppTopic.topicFromJson(context, data))
                        }
                    } else if (json.has("data")) {
                        val array = json.getJSONArray("data")
                        topics = ArrayList()
                        for (i in 0 until array.length()) {
                            val data = array.getJSONObject(i)
                            topics.add(InAppTopic.topicFromJson(context, data))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return topics
        }

        /**
         * Get a topic from a JSONObject Object
         * @param context App context
         * @param json JSON with the topic values
         * @return InAppTopic topic object
         */
        fun topicFromJson(context: Context, json: JSONObject?): InAppTopic {
            val topic = InAppTopic()
            if (json != null) {
                try {
                    if (json.has("code")) {
                        topic.code = json.getString("code")
                    }
                    if (json.has("name")) {
                        topic.name = json.getString("name")
                    }
                    if (json.has("visible")) {
                        topic.visible = json.getBoolean("visible")
                    }

                    if (json.has("parentCode")) {
                        topic.parentCode = json.getString("parentCode")
                    }
                    // Subscription comes only from the locally stored topic codes, never from the
                    // JSON.
                    topic.subscribed = false
                    val topicsList = InAppPreferenceUtils.getInAppTopicList(context)
                    if (topicsList != null) {
                        val arrayTopic = JSONArray(topicsList)
                        for (i in 0 until arrayTopic.length()) {
                            val code = arrayTopic.get(i)
                            // Compares the raw array element to the code, so a non-string element
                            // never matches.
                            if (code == topic.code) {
                                topic.subscribed = true
                            }
                        }
                    }
                    topic.channel = Channel.INAPP
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return topic
        }

        /**
         * Get a JSONArray from a InAppTopic array
         * @param topics Array with InAppTopic Objects
         * @param isFromSubscribe Boolean
         * @return JSONArray with topic JSON Objects
         */
        fun jsonArrayFromTopicArray(topics: Array<InAppTopic>, isFromSubscribe: Boolean): JSONArray {
            val array = JSONArray()
            for (topic in topics) {
                // Overwrites each topic's subscribed flag in place, so callers' objects change
                // too.
                topic.subscribed = isFromSubscribe
                array.put(jsonFromTopic(topic))
            }
            return array
        }

        /**
         * Get a JSONArray from InAppTopic list
         * @param topics List with InAppTopic Objects
         * @return JSONArray with topic JSON Objects
         */
        fun jsonArrayFromTopicArrayList(topics: ArrayList<InAppTopic>): JSONArray {
            val array = JSONArray()
            for (topic in topics) {
                array.put(jsonFromTopic(topic))
            }
            return array
        }

        /**
         * Get a JSONObject from a Topic object
         * @param topic Topic object
         * @return JSON with topic values
         */
        fun jsonFromTopic(topic: InAppTopic): JSONObject {
            val json = JSONObject()
            try {
                json.put("code", topic.code)
                json.put("name", topic.name)
                json.put("visible", topic.visible)
                json.put("subscribed", topic.subscribed)
                json.put("parentCode", topic.parentCode)
                // The channel is always written as INAPP, whatever the topic's own channel holds.
                json.put("channel", Channel.INAPP)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return json
        }
    }
}
