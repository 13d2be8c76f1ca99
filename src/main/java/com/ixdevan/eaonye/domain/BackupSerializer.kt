/*
 * Turns a backup payload into indented JSON text and back, with both directions sharing one Json
 * configuration.
 */
package com.ixdevan.eaonye.domain

import kotlinx.serialization.json.Json

object BackupSerializer {
    private val json = Json {
        prettyPrint = true
        // Lets decode accept JSON that carries fields the payload class lacks, instead of
        // throwing.
        ignoreUnknownKeys = true
    }

    fun encode(payload: IxdevanBackupPayload): String {
        return json.encodeToString(IxdevanBackupPayload.serializer(), payload)
    }

    fun decode(raw: String): IxdevanBackupPayload = json.decodeFromString(IxdevanBackupPayload.serializer(), raw)
}
