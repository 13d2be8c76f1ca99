/*
 * Filter choices, each constant carrying the Arabic label that is displayed for it.
 */
package com.ixdevan.eaonye.ui.screens

enum class StatusFilter(val labelAr: String) {
    ALL("الكل"),
    HAS_REMAINING("عليه متبقّي"),
    PAID("مسدّد")
}
