package com.oblazo.android.customer.callbacks

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.customer.models.Customer

import org.json.JSONObject

/**
 * Answer of the read of some customer fields.
 */
abstract class CustomerFieldCallback : BaseCallback() {

    /**
     * @param fields the field names asked for (all when none were named) with their values
     */
    abstract fun onSuccess(fields: @JvmSuppressWildcards Map<String, Any?>)

    /**
     * A reply without a "fields" object gives an empty map, not null, so callers can always
     * iterate it.
     */
    override fun onSuccess(json: JSONObject?) {
        onSuccess(Customer.fieldsFromJson(json?.optJSONObject("fields")))
    }
}
