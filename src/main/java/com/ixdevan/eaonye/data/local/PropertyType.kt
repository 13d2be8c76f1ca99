/*
 * Serializable property kinds, each carrying an Arabic display label.
 */
package com.ixdevan.eaonye.data.local

import kotlinx.serialization.Serializable

@Serializable
enum class PropertyType(val labelAr: String) {
    HOME("بيت"),
    BUILDING("عمارة"),
    SHOP("محل"),
    OTHER("غيره")
}
