/*
 * Serializable plan tiers, each paired with a display label string.
 */
package com.ixdevan.eaonye.data.local

import kotlinx.serialization.Serializable

@Serializable
enum class PlanType(val labelAr: String) {
    FREE("مجاني"),
    GO("GO"),
    PLUS("PLUS"),
    PRO("PRO")
}
