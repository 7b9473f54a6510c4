package com.oblazo.android.commons.models

/**
 * Layout of a push notification, by the name that the payload sends.
 */
enum class Layout {
    /**
     * The constant names are the payload's strings, so renaming one stops it from matching.
     */
    layout_native,
    half_width,
    full_width,
    custom
}
