package com.ixdevan.eaonye

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.theme.IxdevanTheme

class MainActivity : ComponentActivity() {
    companion object {
        /**
         * Intent extra key read in onCreate; a sender must use this exact string or no deep link
         * is opened.
         */
        const val EXTRA_RECORD_READING_METER_ID = "extra_record_reading_meter_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Optional meter ID from the launch intent; when present the app opens
        // the "record_reading/{meterId}" route after start-up. A recreated activity keeps its
        // restored screens and does not open it again.
        val deepLinkMeterId = if (savedInstanceState == null) intent?.getStringExtra(EXTRA_RECORD_READING_METER_ID) else null

        setContent {
            // The activity's one view model, the same instance AppNavigation gets.
            val vm: IxdevanViewModel = viewModel()
            val themeMode by vm.themeMode.collectAsState()
            IxdevanTheme(themeMode) {
                // The ID, which may be null, is only passed on; navigation happens inside
                // AppNavigation.
                AppNavigation(deepLinkMeterId = deepLinkMeterId)
            }
        }
    }
}
