/*
 * Wraps the repository's permanentDeletePayment call for one payment as a () -> Unit callback.
 */
package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PaymentPermanentDeleteAction(
    private val scope: CoroutineScope,
    private val vm: IxdevanViewModel,
    private val pay: PaymentEntity,
) : () -> Unit {
    /**
     * Launches in the given scope and returns at once without waiting, so calling it twice starts
     * two calls.
     */
    override fun invoke() { scope.launch { vm.repo.permanentDeletePayment(pay) } }
}
