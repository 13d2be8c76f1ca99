package com.ixdevan.eaonye.data.local

import kotlinx.serialization.Serializable

/** نوع العدّاد: ماء أو كهرباء. */
@Serializable
enum class MeterType(val labelAr: String, val unitAr: String) {
    /**
     * Each type pairs an Arabic label with its Arabic unit.
     */
    WATER("ماء", "م³"), ELECTRICITY("كهرباء", "ك.و.س");
}
