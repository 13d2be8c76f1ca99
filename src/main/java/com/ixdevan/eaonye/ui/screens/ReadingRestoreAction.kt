/*
 * Wraps the repository's restoreReading call for one reading as a () -> Unit, so it can be passed
 * as a plain callback.
 */
package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReadingRestoreAction(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val r: ReadingEntity,
) : () -> Unit {
    /**
     * Does not wait for the restore to finish; the work runs in the given scope.
     */
    override fun invoke() { scope.launch { vm.repo.restoreReading(r) } }
}
