package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The member snapshot is fixed at construction; rebuild this callback when the member changes.
 */
internal class TeamPermissionToggle3(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val member: MemberEntity
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Runs upsertMember in scope, so invoke returns before the store sees the new value.
        scope.launch {
            vm.repo.upsertMember(member.copy(permission3 = enabled))
        }
    }
}
