package com.ixdevan.eaonye.data.repository

/**
 * Result of a save operation.
 *
 * - [Success] — saved, carrying the resulting data.
 * - [Error] — failure with a message.
 * - [NeedsConfirmation] — the save needs the user's confirmation before going ahead.
 * - [RequiresProLock] — the save is blocked behind Pro, with the reason.
 */
sealed class SaveOutcome<out T> {
    data class Success<T>(val data: T) : SaveOutcome<T>()
    /**
     * Payload-free outcomes extend SaveOutcome<Nothing>, so the out variance lets them stand for
     * any SaveOutcome<T>.
     */
    data class Error(val message: String) : SaveOutcome<Nothing>()
    data class NeedsConfirmation(val message: String) : SaveOutcome<Nothing>()
    data class RequiresProLock(val reason: String) : SaveOutcome<Nothing>()
}
