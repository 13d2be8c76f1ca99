/*
 * Lists the edit and trash operations on meters and readings.
 */
package com.ixdevan.eaonye.domain

enum class MeterAction {
    ADD_READING,
    EDIT_READING,
    DELETE_READING,
    ADD_METER,
    EDIT_METER,
    DELETE_METER,
    RESTORE_FROM_TRASH,
    PERMANENT_DELETE_FROM_TRASH
}
