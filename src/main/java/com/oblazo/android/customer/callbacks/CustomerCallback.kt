package com.oblazo.android.customer.callbacks

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.customer.models.Customer

import org.json.JSONObject

/**
 * Answer of the customer calls (read, fields set or deleted, link, unlink, journey event).
 */
abstract class CustomerCallback : BaseCallback() {

    /**
     * @param customer the customer as the server answered it; null when the answer had no body
     */
    abstract fun onSuccess(customer: Customer?)

    /**
     * A reply without a body still counts as a success and reaches onSuccess(null), not onError.
     */
    override fun onSuccess(json: JSONObject?) {
        onSuccess(json?.let { Customer(it) })
    }
}
