/*
 * Shows the pagination footer for the readings list and raises the shared visible-reading limit by
 * 20 on each load-more request.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.ui.components.PaginationFooter

// ═══════════ Pagination Footer ═══════════
@Composable
fun LazyItemScope.ReadingsPaginationItem(
    pagedReadings: List<ReadingEntity>,
    filteredReadings: List<ReadingEntity>,
    visibleReadingLimit: MutableIntState
) {
    // remember with no keys builds the lambda once, so it keeps writing to the first
    // MutableIntState passed in.
    val onLoadMore = remember {
        {
            // For example, a limit of 20 becomes 40, then 60.
            visibleReadingLimit.intValue += 20
        }
    }
    PaginationFooter(loadedCount = pagedReadings.size, totalCount = filteredReadings.size, onLoadMore = onLoadMore)
}
