/*
 * Wraps one meter's detail view in a full-width card for a lazy list item. Every data argument,
 * including a possibly null tenant, goes straight through to MeterDetailContent unchanged.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.TenantEntity
import com.ixdevan.eaonye.domain.MeterBalanceSummary
import com.ixdevan.eaonye.ui.theme.IxdevanColors

@Composable
fun LazyItemScope.MeterSummaryCard(
    colors: IxdevanColors,
    accent: Color,
    meterReadings: List<ReadingEntity>,
    meter: MeterEntity,
    tenant: TenantEntity?,
    balance: MeterBalanceSummary
) {
    // The card has 26 dp rounded corners and a 1.5 dp outline in the accent colour, and is filled
    // with the theme's card surface colour. The same accent is also handed to the content inside.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(26.dp),
        color = colors.cardSurface,
        border = BorderStroke(1.5.dp, accent),
    ) {
        // All reading, tenant and balance content is drawn by MeterDetailContent; this card only
        // supplies the frame.
        MeterDetailContent(
            readings = meterReadings,
            meter = meter,
            accent = accent,
            tenant = tenant,
            colors = colors,
            balance = balance
        )
    }
}
