/*
 * Declares the Room schema over seven entity tables, registers IxdevanConverters for their enum
 * and list columns, and exposes one DAO per table. Callers reach every DAO through the shared
 * instance from getInstance.
 */
package com.ixdevan.eaonye.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The single Room database. [getInstance] is the process-wide Room.databaseBuilder(...)
 * with a simple double-checked lock.
 */
@Database(
    entities = [
        MemberEntity::class,
        WorkspaceEntity::class,
        PropertyEntity::class,
        TenantEntity::class,
        MeterEntity::class,
        ReadingEntity::class,
        PaymentEntity::class
    ],
    version = 1,
    exportSchema = false
)
@TypeConverters(IxdevanConverters::class)
abstract class IxdevanDatabase : RoomDatabase() {
    abstract fun memberDao(): MemberDao
    abstract fun workspaceDao(): WorkspaceDao
    abstract fun propertyDao(): PropertyDao
    abstract fun tenantDao(): TenantDao
    abstract fun meterDao(): MeterDao
    abstract fun readingDao(): ReadingDao
    abstract fun paymentDao(): PaymentDao

    companion object {
        /**
         * Volatile, so a database published by one thread is seen by other threads that read it
         * outside the lock.
         */
        @Volatile private var instance: IxdevanDatabase? = null

        fun getInstance(context: Context): IxdevanDatabase {
            return instance ?: synchronized(this) {
                // Checked again under the lock because two threads can both pass the first null
                // check, and only the first should build. The application context keeps the
                // singleton from holding an Activity.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    IxdevanDatabase::class.java,
                    "ixdevan_local.db"
                )
                    .build().also { instance = it }
            }
        }
    }
}
