package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Applies the switch state to permission5 of the member captured when this callback was made.
 */
internal class TeamPermissionToggle5(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val member: MemberEntity
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Other permission flags are written from the captured copy, not re-read from the store.
        scope.launch {
            vm.repo.upsertMember(member.copy(permission5 = enabled))
        }
    }
}
