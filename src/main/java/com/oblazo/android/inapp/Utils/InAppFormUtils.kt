package com.oblazo.android.inapp.Utils

import android.util.Patterns

import com.oblazo.android.commons.utils.DateUtils
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppForm

import org.json.JSONObject

/**
 * Checks the values sent by a form of a campaign against the form's fields.
 */
object InAppFormUtils {

    /**
     * Matches e.g. "42", "-3.5" and "3,5". It does not match "1e3", ".5" or "5.".
     */
    private val NUMBER = Regex("^-?\\d+([.,]\\d+)?$")
    /**
     * Allows an optional leading "+" and then 6 to 20 digits, spaces, brackets or hyphens, e.g.
     * "+34 (91) 123-45-67".
     */
    private val PHONE = Regex("^\\+?[0-9 ()-]{6,20}$")

    /**
     * One error for each field of the form that is required and empty
     * (INAPP_FORM_FIELD_IS_EMPTY), or that has a value not of its type (INAPP_FORM_TYPE_NOT_CORRECT).
     * The description of each error is the field's name. An empty list means the values pass.
     */
    fun checkFieldsForm(form: InAppForm, values: JSONObject): ArrayList<InAppErrorModel> {
        val errors = arrayListOf<InAppErrorModel>()
        for (field in form.fields) {
            // A missing key and a JSON null both count as empty. Surrounding spaces are trimmed,
            // so "   " is empty too.
            val value = if (values.isNull(field.name)) "" else values.optString(field.name).trim()
            // An empty optional field is never checked against its type.
            if (value.isEmpty()) {
                if (field.required) errors.add(InAppErrorUtils.showError(InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY, field.name))
            } else if (!isOfType(value, field.type)) {
                // Only one error per field: an empty required field is not also reported as the
                // wrong type.
                errors.add(InAppErrorUtils.showError(InAppErrorCode.INAPP_FORM_TYPE_NOT_CORRECT, field.name))
            }
        }
        return errors
    }

    private fun isOfType(value: String, type: InAppForm.Type): Boolean = when (type) {
        InAppForm.Type.TEXT -> true
        InAppForm.Type.EMAIL -> Patterns.EMAIL_ADDRESS.matcher(value).matches()
        InAppForm.Type.NUMBER -> NUMBER.matches(value)
        InAppForm.Type.PHONE -> PHONE.matches(value)
        // Accepts a full date-time, or a plain date that becomes one when midnight is appended,
        // e.g. "2020-01-31" is tried as "2020-01-31T00:00:00".
        InAppForm.Type.DATE -> DateUtils.getDate(value) != null || DateUtils.getDate(value + "T00:00:00") != null
        // Only "true" or "false", in any case. The page's script sends checkboxes in this form.
        InAppForm.Type.BOOLEAN -> value.equals("true", true) || value.equals("false", true)
    }
}
