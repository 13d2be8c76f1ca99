package com.ixdevan.eaonye.domain

/**
 * Result of validating a new meter reading.
 *
 * - [Valid] — the reading can be saved.
 * - [JumpWarning] — the implied consumption is far above the
 * average consumption; carries a [message] for the user.
 * - [Rejected] — the reading must not be saved; [message] explains why.
 */
sealed class ReadingValidationResult {
    data object Valid : ReadingValidationResult()
    /**
     * Holds the implied consumption and the average it was compared against, alongside the
     * message.
     */
    data class JumpWarning(
        val message: String,
        val currentConsumption: Double,
        val averageConsumption: Double,
    ) : ReadingValidationResult()
    data class Rejected(val message: String) : ReadingValidationResult()
}
