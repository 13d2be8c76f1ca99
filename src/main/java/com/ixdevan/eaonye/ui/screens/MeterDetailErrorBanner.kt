/*
 * Shows the shared feedback message as an error banner inside a lazy list item.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ixdevan.eaonye.ui.components.DialogErrorBanner

@Composable
fun LazyItemScope.MeterDetailErrorBanner(feedbackMsg: MutableState<String?>) {
    // Dismissing the banner clears the shared state to null.
    DialogErrorBanner(feedbackMsg.value, { feedbackMsg.value = null })
}
