/*
 * Footer that compares the tenants shown so far with the full tenant list and lets the user raise
 * the shared visible limit.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.ixdevan.eaonye.data.local.TenantEntity
import com.ixdevan.eaonye.ui.components.PaginationFooter

class TenantsPaginationFooter(private val paged: List<TenantEntity>, private val tenants: State<List<TenantEntity>>, private val visibleLimit: MutableIntState) {
    @Composable
    fun LazyItemScope.Content() {
        val shownCount = paged.size
        val total = tenants.value.size
        // The remember has no keys, so one lambda is kept. Each tap grows the limit by 20, e.g.
        // from 20 to 40.
        val onLoadMore: () -> Unit = remember { { visibleLimit.intValue += 20 } }
        PaginationFooter(
            shownCount,
            total,
            onLoadMore
        )
    }
}
