package com.ixdevan.eaonye

import android.app.Application
import androidx.work.Configuration

/**
 * Holds no state; the database is built lazily through IxdevanDatabase.getInstance.
 */
class IxdevanApplication : Application(), Configuration.Provider {
    /** WorkManager initialises on demand from this configuration (no startup provider). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
