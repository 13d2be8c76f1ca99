/*
 * Holds one workspace and all of its record lists as a single serializable snapshot, which
 * BackupSerializer writes to and reads from JSON.
 */
package com.ixdevan.eaonye.domain

import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.TenantEntity
import com.ixdevan.eaonye.data.local.WorkspaceEntity
import kotlinx.serialization.Serializable

/**
 * Callers may leave out schemaVersion and exportedAt. With encodeDefaults off, a schemaVersion of
 * 1 is not written, and a missing one decodes as 1.
 */
@Serializable
data class IxdevanBackupPayload(
    val schemaVersion: Int = 1,
    val exportedAt: Long = System.currentTimeMillis(),
    val workspace: WorkspaceEntity,
    val properties: List<PropertyEntity>,
    val meters: List<MeterEntity>,
    val readings: List<ReadingEntity>,
    val payments: List<PaymentEntity>,
    val tenants: List<TenantEntity>,
    val members: List<MemberEntity>,
)
