package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Called with the new switch state; returns at once, the store write runs later in scope.
 */
internal class TeamPermissionToggle1(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val member: MemberEntity
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch {
            // Passes the whole captured member, so other fields keep their construction-time
            // values.
            vm.repo.upsertMember(member.copy(permission1 = enabled))
        }
    }
}
