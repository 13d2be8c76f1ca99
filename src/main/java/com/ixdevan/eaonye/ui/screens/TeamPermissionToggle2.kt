package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Callback that stores only permission2 changes; every other field comes from the captured member.
 */
internal class TeamPermissionToggle2(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val member: MemberEntity
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Fire-and-forget: invoke does not wait, and cancelling scope can drop the pending write.
        scope.launch {
            vm.repo.upsertMember(member.copy(permission2 = enabled))
        }
    }
}
