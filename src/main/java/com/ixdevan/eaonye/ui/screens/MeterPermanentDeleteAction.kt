/*
 * Wraps the repository's permanentDeleteMeter call for one meter as a () -> Unit, for callers that
 * accept a plain callback.
 */
package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MeterPermanentDeleteAction(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val m: MeterEntity,
) : () -> Unit {
    override fun invoke() {
        // Returns before the repository call runs, and each invoke launches a separate coroutine.
        scope.launch { vm.repo.permanentDeleteMeter(m) }
    }
}
