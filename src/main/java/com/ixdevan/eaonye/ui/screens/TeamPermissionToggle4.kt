package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Same pattern as the other toggles, but the copy sets only permission4 to the switch state.
 */
internal class TeamPermissionToggle4(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val member: MemberEntity
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Launched in scope rather than awaited, so rapid toggles may complete in any order.
        scope.launch {
            vm.repo.upsertMember(member.copy(permission4 = enabled))
        }
    }
}
