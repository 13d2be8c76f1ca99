/*
 * Shows a pagination footer under a meter's payments, reporting how many are shown out of the
 * total. Each load-more raises the shared visible limit by 20, for example from 20 to 40.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.ui.components.PaginationFooter

@Composable
fun LazyItemScope.PaymentsPaginationItem(
    pagedPayments: List<PaymentEntity>,
    meterPayments: List<PaymentEntity>,
    visiblePaymentLimit: MutableIntState
) {
    val onLoadMore = remember { { visiblePaymentLimit.intValue += 20 } }
    PaginationFooter(
        loadedCount = pagedPayments.size,
        totalCount = meterPayments.size,
        onLoadMore = onLoadMore
    )
}
