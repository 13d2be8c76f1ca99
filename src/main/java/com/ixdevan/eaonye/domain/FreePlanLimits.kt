/*
 * Decides whether a workspace may add another property, meter or reading from its plan type and
 * counts the caller supplies. Only FREE caps properties and meters; GO limits readings through its
 * credit balance instead.
 */
package com.ixdevan.eaonye.domain

import com.ixdevan.eaonye.data.local.PlanType
import com.ixdevan.eaonye.data.local.WorkspaceEntity

/** Free plan: 1 property, 2 meters, 100 total readings. */
object FreePlanLimits {

    const val MAX_FREE_PROPERTIES = 1

    const val MAX_FREE_METERS = 2

    const val MAX_FREE_READINGS = 100

    fun canAddProperty(workspace: WorkspaceEntity, currentActiveProperties: Int): Boolean =
        workspace.planType != PlanType.FREE || currentActiveProperties < MAX_FREE_PROPERTIES

    fun canAddMeter(workspace: WorkspaceEntity, currentActiveMeters: Int): Boolean =
        workspace.planType != PlanType.FREE || currentActiveMeters < MAX_FREE_METERS

    /** Free = total readings cap; Go = credits; Plus/Pro = unlimited readings. */
    fun canAddReading(workspace: WorkspaceEntity, totalReadingsUsed: Int): Boolean {
        return when (workspace.planType) {
            // The strict less-than means 100 used readings block the next one.
            PlanType.FREE -> totalReadingsUsed < MAX_FREE_READINGS
            PlanType.GO -> workspace.readingCredits > 0
            PlanType.PLUS -> true
            PlanType.PRO -> true
        }
    }

    fun isProUnlocked(workspace: WorkspaceEntity): Boolean = workspace.planType == PlanType.PRO
}
