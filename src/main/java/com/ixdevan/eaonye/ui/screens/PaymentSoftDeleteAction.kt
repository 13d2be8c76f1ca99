/*
 * Wraps a payment soft delete as a no-argument callback that launches the suspend deletion on the
 * given scope.
 */
package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PaymentSoftDeleteAction(private val scope: CoroutineScope, private val vm: IxdevanViewModel, private val p: PaymentEntity) : () -> Unit {
    override fun invoke() {
        // Returns at once; the deletion runs asynchronously.
        scope.launch {
            softDeletePayment(vm, p)
        }
    }
}
