/*
 * Room access to meter rows, where the isDeleted flag splits active rows from flagged ones and
 * queries are scoped by workspace or property. The Flow queries re-emit whenever Room sees
 * meter_table change and list the most recently updated rows first. The suspend queries return
 * one-off snapshots, counts or duplicate checks. A flagged row stays stored until permanentDelete
 * removes it.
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
interface MeterDao {
    @Query("SELECT * FROM meter_table WHERE isDeleted = 0 AND workspaceId = :workspaceId ORDER BY updatedAt DESC")
    fun observeActiveByWorkspace(workspaceId: String): Flow<List<MeterEntity>>

    /**
     * Scoped by property alone with no workspace filter, so the property id by itself selects the
     * rows.
     */
    @Query("SELECT * FROM meter_table WHERE isDeleted = 0 AND propertyId = :propertyId ORDER BY updatedAt DESC")
    fun observeActiveByProperty(propertyId: String): Flow<List<MeterEntity>>

    /**
     * Only rows flagged deleted in the workspace, still newest updatedAt first.
     */
    @Query("SELECT * FROM meter_table WHERE isDeleted = 1 AND workspaceId = :workspaceId ORDER BY updatedAt DESC")
    fun observeDeleted(workspaceId: String): Flow<List<MeterEntity>>

    /**
     * No isDeleted filter, so a flagged row is returned too; null when no row has the id.
     */
    @Query("SELECT * FROM meter_table WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): MeterEntity?

    @Query("SELECT * FROM meter_table WHERE isDeleted = 0 AND workspaceId = :workspaceId")
    suspend fun getActiveSync(workspaceId: String): List<MeterEntity>

    @Query("SELECT COUNT(*) FROM meter_table WHERE isDeleted = 0 AND workspaceId = :workspaceId")
    suspend fun countActive(workspaceId: String): Int

    /** التحقق من تكرار رقم العدّاد ضمن نفس العقار. */
    @Query("SELECT * FROM meter_table WHERE isDeleted = 0 AND propertyId = :propertyId AND meterNumber = :meterNumber AND id != :excludeId")
    suspend fun findDuplicateNumber(propertyId: String, meterNumber: String, excludeId: String): List<MeterEntity>

    /**
     * REPLACE makes this insert-or-overwrite: on a key conflict SQLite deletes the old row and
     * inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(meter: MeterEntity)

    /**
     * Writes only a row whose primary key already exists; a missing row is skipped without error.
     */
    @Update
    suspend fun update(meter: MeterEntity)

    /**
     * Removes the row outright, unlike the isDeleted flag the queries filter on.
     */
    @Delete
    suspend fun permanentDelete(meter: MeterEntity)
}
