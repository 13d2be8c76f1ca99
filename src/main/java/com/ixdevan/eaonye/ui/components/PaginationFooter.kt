package com.ixdevan.eaonye.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors

/** "Shown of total"; the load-more button appears only while more rows remain. */
@Composable
fun PaginationFooter(loadedCount: Int, totalCount: Int, onLoadMore: () -> Unit) {
    if (totalCount == 0) return
    val colors = LocalIxdevanColors.current
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("عرض $loadedCount من $totalCount", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
        if (loadedCount < totalCount) {
            IxdevanOutlinedButton(onClick = onLoadMore) { Text("تحميل المزيد") }
        }
    }
}
