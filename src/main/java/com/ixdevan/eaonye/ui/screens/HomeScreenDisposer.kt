/*
 * Clears focus and hides the software keyboard when the owning DisposableEffect is disposed, for
 * example when that effect leaves composition.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

// ── Disposable effect result clearing focus when leaving HomeScreen ─────────

internal class HomeScreenDisposer(
    private val focusManager: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
) : DisposableEffectResult {
    override fun dispose() {
        focusManager.clearFocus()
        // The controller is nullable, so hiding is skipped when none was supplied.
        keyboard?.hide()
    }
}
