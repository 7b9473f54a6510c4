package com.oblazo.android.push.models

import com.oblazo.android.commons.models.CoreAction

/**
 * Action of a push or of one of its buttons, read from a JSON object or its string form;
 * toString gives that JSON text back.
 */
class PushAction(action: Any?) : CoreAction(action)
