package com.oblazo.android.inapp.models

import com.oblazo.android.commons.models.CoreAction

/**
 * Action of an in-app campaign or of a button of its page, read from a JSON object or its text,
 * e.g. {"id": 1, "type": "url", "url": "https://example.org"}.
 */
class InAppAction(action: Any?) : CoreAction(action)
