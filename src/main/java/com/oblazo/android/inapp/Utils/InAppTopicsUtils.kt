/*
 * Converts topic lists between JSON text, InAppTopic objects and plain strings, and keeps the
 * locally stored list of subscribed in-app topic codes up to date. The stored list is a JSON array
 * string that is read and written through InAppPreferenceUtils. saveTopics merges new codes into
 * it, deleteTopics removes codes from it, and isSubscribeToTopics reads it to test membership.
 * Both saveTopics and deleteTopics write the whole resulting list back and pass it to the optional
 * callback, and they turn any exception into an error callback instead of throwing.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.inapp.callbacks.InAppTopicCallback
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppTopic

import org.json.JSONArray
import org.json.JSONException

internal object InAppTopicsUtils {

    /**
     * Appends one topic for each JSON element. A string element fills code, name and parentCode
     * with that same string and is marked visible, subscribed and INAPP, while a non-string
     * element still adds a default InAppTopic. Malformed JSON returns an empty list instead of
     * throwing.
     */
    fun parseTopicsFromArray(stringTopics: String): ArrayList<InAppTopic> {
        return try {
            val array = JSONArray(stringTopics)
            val topics = ArrayList<InAppTopic>()
            for (i in 0 until array.length()) {
                val topic = InAppTopic()
                if (array[i] is String) {
                    topic.code = array.getString(i)
                    topic.name = array.getString(i)
                    topic.parentCode = array.getString(i)
                    topic.isVisible = true
                    topic.channel = Channel.INAPP
                    topic.isSubscribed = true
                }
                topics.add(topic)
            }
            topics
        } catch (e: JSONException) {
            e.printStackTrace()
            arrayListOf()
        }
    }

    /**
     * The result has one slot per input topic, in the same order, and a topic with a null code
     * leaves a null slot.
     */
    fun topicsArrayToStringArray(topics: Array<InAppTopic>): Array<String?> {
        val arrayStringTopics = arrayOfNulls<String>(topics.size)
        for (i in topics.indices) {
            arrayStringTopics[i] = topics[i].code
        }
        return arrayStringTopics
    }

    /**
     * Returns true at the first stored code found in topicCodes, and false when nothing is stored,
     * when either list is empty or when no code matches. Stored string codes are converted to
     * Integer before the comparison, so "5" matches 5, and numeric elements are read with getInt.
     * Malformed stored JSON reaches the caller as a JSONException.
     */
    @Throws(JSONException::class)
    fun isSubscribeToTopics(context: Context, topicCodes: ArrayList<Int?>): Boolean {
        val subscribedTopics = InAppPreferenceUtils.getInAppTopicList(context)
        if (subscribedTopics != null) {
            val array = JSONArray(subscribedTopics)
            if (array.length() > 0 && topicCodes.isNotEmpty()) {
                for (i in 0 until array.length()) {
                    if (array[i] is String) {
                        val code = Integer.valueOf(array.getString(i))
                        if (topicCodes.contains(code)) {
                            return true
                        }
                    } else if (topicCodes.contains(array.getInt(i))) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Example: the array ["a","b"] joins to "a","b" with its quotes, which are then stripped to
     * give a,b. Every double quote is removed, including any inside a code, and null input gives
     * null.
     */
    @Throws(JSONException::class)
    fun topicsToString(topics: JSONArray?): String? {
        var stringTopics: String? = null
        if (topics != null) {
            stringTopics = topics.join(",")
            stringTopics = stringTopics.replace("\"", "")
        }
        return stringTopics
    }

    fun saveTopics(context: Context, topicCodes: Array<String>, callback: InAppTopicCallback?) {
        try {
            // Starts empty so that, when nothing is cached, the length check below takes the
            // fresh-list path.
            var subscribedTopics = JSONArray()
            val subscribedInAppTopics = arrayListOf<InAppTopic>()
            val cacheSubscribedTopics = InAppPreferenceUtils.getInAppTopicList(context)
            if (cacheSubscribedTopics != null) {
                subscribedTopics = JSONArray(cacheSubscribedTopics)
                if (subscribedTopics.length() > 0) {
                    for (j in 0 until subscribedTopics.length()) {
                        subscribedInAppTopics.add(InAppTopic(subscribedTopics.getString(j)))
                    }
                    // Each requested code is appended only if it is not already present. Because
                    // the array grows as codes are added, a code repeated in topicCodes is added
                    // once. Example: cached ["1","2"] plus ["2","3"] stores ["1","2","3"].
                    for (topic in topicCodes) {
                        var exist = false
                        for (i in 0 until subscribedTopics.length()) {
                            // Compares against the raw element, so a cached numeric element never
                            // equals a string code.
                            if (topic == subscribedTopics[i]) {
                                exist = true
                            }
                        }
                        if (!exist) {
                            subscribedTopics.put(topic)
                            subscribedInAppTopics.add(InAppTopic(topic))
                        }
                    }
                }
            }
            // Reached when nothing was cached or the cached array was empty. Here distinct() drops
            // repeated codes, because there is no existing list to check them against.
            if (subscribedTopics.length() == 0) {
                for (topic in topicCodes.distinct()) {
                    subscribedTopics.put(topic)
                    subscribedInAppTopics.add(InAppTopic(topic))
                }
            }
            // The merged list replaces the stored one, and the callback gets topics for every
            // stored code, not only the new ones.
            InAppPreferenceUtils.setInAppTopicList(context, subscribedTopics.toString())
            callback?.onSuccess(subscribedInAppTopics)
        } catch (e: Exception) {
            callback?.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, e.localizedMessage))
        }
    }

    fun deleteTopics(context: Context, topicCodes: Array<String>, callback: InAppTopicCallback?) {
        try {
            val newSubscribedTopics = JSONArray()
            var uniqueElements: Set<String>
            var newSubscribedInAppTopics = arrayListOf<InAppTopic>()
            val cacheSubscribedTopics = InAppPreferenceUtils.getInAppTopicList(context)
            if (cacheSubscribedTopics != null) {
                val subscribedTopics = JSONArray(cacheSubscribedTopics)
                if (subscribedTopics.length() > 0) {
                    // The set difference merges duplicate stored codes and removes the requested
                    // ones, and requested codes that are not stored are ignored. Example: stored
                    // ["1","2","2","3"] minus ["2"] leaves ["1","3"].
                    uniqueElements = Array(subscribedTopics.length()) { i ->
                        subscribedTopics.getString(i)
                    }.toSet() - topicCodes.toSet()
                    for (topic in uniqueElements) {
                        newSubscribedTopics.put(topic)
                        newSubscribedInAppTopics.add(InAppTopic(topic))
                    }
                }
            }
            // Writes an empty array when nothing was cached, so a stored list always exists after
            // this call.
            InAppPreferenceUtils.setInAppTopicList(context, newSubscribedTopics.toString())
            callback?.onSuccess(newSubscribedInAppTopics)
        } catch (e: Exception) {
            callback?.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, e.localizedMessage))
        }
    }

}
