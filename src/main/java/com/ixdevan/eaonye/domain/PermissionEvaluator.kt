package com.ixdevan.eaonye.domain

import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.data.local.MemberRole

/**
 * Pure function that decides whether a given Member can perform an Action
 * on a Meter, based on their MemberRole + per-permission toggles.
 *
 * Member = null → allowed.
 * Member.role == OWNER → unconditional yes.
 * Member.isDisabled == true → no for any non-owner.
 * Otherwise → checks scope + the action's flag.
 */
object PermissionEvaluator {

    /**
     * Omitting targetPropertyId skips the scope check, so a property-scoped member is judged on
     * the action flag alone.
     */
    fun isAllowed(
        member: MemberEntity?,
        action: MeterAction,
        targetPropertyId: String? = null,
    ): Boolean {
        // Null member is treated like an owner.
        val m = member ?: return true
        if (m.role == MemberRole.OWNER) return true
        // Checked after the owner test, so a disabled owner is still allowed.
        if (m.isDisabled) return false
        // Trash operations stay OWNER-only — members never restore/purge.
        when (action) {
            MeterAction.RESTORE_FROM_TRASH,
            MeterAction.PERMANENT_DELETE_FROM_TRASH -> return false
            else -> Unit
        }
        // Scope check first — if member is scoped to a specific property
        // and the target is a different property, deny regardless of flags.
        if (m.scopePropertyId != null && targetPropertyId != null &&
            m.scopePropertyId != targetPropertyId
        ) return false
        // No else branch: a new MeterAction must be given its own case here. The trash cases never
        // reach this point but keep the when exhaustive.
        return when (action) {
            MeterAction.ADD_READING    -> m.canAddReading
            MeterAction.EDIT_READING   -> m.canEditReading
            MeterAction.DELETE_READING -> m.canDeleteReading
            MeterAction.ADD_METER      -> m.canAddMeter
            MeterAction.EDIT_METER     -> m.canEditMeter
            MeterAction.DELETE_METER   -> m.canDeleteMeter
            MeterAction.RESTORE_FROM_TRASH,
            MeterAction.PERMANENT_DELETE_FROM_TRASH -> false
        }
    }
}
