package com.ixdevan.eaonye.data.remote

/**
 * Wrapper for server responses.
 */
sealed class ServerResult<out T> {

    /**
     * Successful response from server containing the payload.
     */
    data class Success<out T>(val data: T) : ServerResult<T>()

    /**
     * Failed response from server.
     * @param errorCode Optional error code
     * @param userMessage User-facing message for display
     */
    data class Failure(
        val errorCode: String?,
        val userMessage: String
    ) : ServerResult<Nothing>()
}
