/*
 * Room queries for meter readings, with live Flow streams and one-shot suspend reads. A row counts
 * as soft-deleted when deletedAt is non-null. Every query for active readings filters those rows
 * out, and observeDeleted lists only them. permanentDelete removes a row for good.
 */
package com.ixdevan.eaonye.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ReadingDao {
    /**
     * With REPLACE, inserting an id that already exists overwrites that row, so this call serves
     * for both create and overwrite.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(reading: ReadingEntity)

    @Update
    suspend fun update(reading: ReadingEntity)

    @Query("SELECT * FROM readings WHERE meterId = :meterId AND deletedAt IS NULL ORDER BY date DESC")
    fun observeByMeter(meterId: String): Flow<List<ReadingEntity>>

    /**
     * Same query as observeByMeter, but it returns one snapshot instead of a stream.
     */
    @Query("SELECT * FROM readings WHERE meterId = :meterId AND deletedAt IS NULL ORDER BY date DESC")
    suspend fun getByMeterSync(meterId: String): List<ReadingEntity>

    @Query("SELECT * FROM readings WHERE workspaceId = :workspaceId AND deletedAt IS NULL ORDER BY date DESC")
    fun observeByWorkspace(workspaceId: String): Flow<List<ReadingEntity>>

    @Query("SELECT * FROM readings WHERE workspaceId = :workspaceId AND deletedAt IS NOT NULL ORDER BY deletedAt DESC")
    fun observeDeleted(workspaceId: String): Flow<List<ReadingEntity>>

    @Query("SELECT COUNT(*) FROM readings WHERE workspaceId = :workspaceId AND deletedAt IS NULL")
    suspend fun countAllByWorkspace(workspaceId: String): Int

    @Query("SELECT * FROM readings WHERE workspaceId = :workspaceId AND deletedAt IS NULL")
    suspend fun getActiveSync(workspaceId: String): List<ReadingEntity>

    @Delete
    suspend fun permanentDelete(reading: ReadingEntity)

    /**
     * No deletedAt filter, so soft-deleted readings are returned too; null when the id is absent.
     */
    @Query("SELECT * FROM readings WHERE id = :id")
    suspend fun getById(id: String): ReadingEntity?
}
