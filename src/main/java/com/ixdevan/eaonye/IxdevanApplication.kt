package com.ixdevan.eaonye

import android.app.Application

/**
 * Holds no state; the database is built lazily through IxdevanDatabase.getInstance.
 */
class IxdevanApplication : Application()
