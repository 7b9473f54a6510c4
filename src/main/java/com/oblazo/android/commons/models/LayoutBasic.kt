package com.oblazo.android.commons.models

/**
 * Default layout of the notifications that the configuration may set.
 */
enum class LayoutBasic {
    /**
     * Lowercase like Layout.custom; the name is the value the configuration holds.
     */
    custom
}
