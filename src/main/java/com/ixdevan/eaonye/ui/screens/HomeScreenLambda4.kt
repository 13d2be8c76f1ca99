package com.ixdevan.eaonye.ui.screens

import androidx.compose.runtime.Composer
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.ReadingEntity

/**
 * Captures the values for one composable body, so it can be invoked later with a Composer and an
 * Int.
 */
internal class HomeScreenLambda4(
	private val meter: MeterEntity,
	private val reading: ReadingEntity?,
	private val meterId: Long,
	private val previousValue: Double,
	private val currentValue: Double,
	private val unitPrice: Double,
	private val isSelected: Boolean,
	private val onClick: () -> Unit,
	private val index: Int,
) : Function2<Composer?, Int, Unit> {
	override fun invoke(p1: Composer?, p2: Int) {
		homeScreenLambda4(meter, reading, meterId, previousValue, currentValue, unitPrice, isSelected, onClick, index, p1, p2)
	}
}
