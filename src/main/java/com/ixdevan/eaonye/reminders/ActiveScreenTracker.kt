package com.ixdevan.eaonye.reminders

/** Tracks which meter's record-reading screen is visible so local push can be skipped when redundant. */
object ActiveScreenTracker {
    /**
     * Read from the reminder worker's background thread; volatile makes each write visible there.
     */
    @Volatile
    var activeRecordReadingMeterId: String? = null
}
