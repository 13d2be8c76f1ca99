/*
 * Forwards a payment soft delete to the view model's repository.
 */
package com.ixdevan.eaonye.ui.screens

import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel

suspend fun softDeletePayment(vm: IxdevanViewModel, p: PaymentEntity) {
    vm.repo.softDeletePayment(p)
}
