/*
 * Wraps the repository's permanentDeleteReading call for one reading as a () -> Unit callback.
 */
package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReadingPermanentDeleteAction(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val r: ReadingEntity,
) : () -> Unit {
    /**
     * Launches in the given scope and returns at once without waiting, so calling it twice starts
     * two calls.
     */
    override fun invoke() { scope.launch { vm.repo.permanentDeleteReading(r) } }
}
