/*
 * Wraps the repository's restorePayment call for one payment as a () -> Unit, so it can be passed
 * as a plain callback.
 */
package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PaymentRestoreAction(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val pay: PaymentEntity,
) : () -> Unit {
    /**
     * Does not wait for the restore to finish; the work lives and dies with the given scope.
     */
    override fun invoke() { scope.launch { vm.repo.restorePayment(pay) } }
}
