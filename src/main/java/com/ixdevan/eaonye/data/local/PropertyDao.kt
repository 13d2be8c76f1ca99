/*
 * Room queries over the properties table, each list query scoped by workspaceId. A non-null
 * deletedAt marks a row as deleted. Active and deleted lists come as Flows that emit again when
 * the table changes, while one-shot reads and writes suspend.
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
interface PropertyDao {
    /**
     * Newest first by createdAt.
     */
    @Query("SELECT * FROM properties WHERE workspaceId = :workspaceId AND deletedAt IS NULL ORDER BY createdAt DESC")
    fun observeActive(workspaceId: String): Flow<List<PropertyEntity>>

    /**
     * Same filter as observeActive but read once with no ORDER BY, so row order is not fixed.
     */
    @Query("SELECT * FROM properties WHERE workspaceId = :workspaceId AND deletedAt IS NULL")
    suspend fun getActiveSync(workspaceId: String): List<PropertyEntity>

    /**
     * Most recently deleted first.
     */
    @Query("SELECT * FROM properties WHERE workspaceId = :workspaceId AND deletedAt IS NOT NULL ORDER BY deletedAt DESC")
    fun observeDeleted(workspaceId: String): Flow<List<PropertyEntity>>

    /**
     * Not filtered by workspace or deletedAt, so it can return a deleted row.
     */
    @Query("SELECT * FROM properties WHERE id = :id")
    suspend fun getById(id: String): PropertyEntity?

    @Query("SELECT COUNT(*) FROM properties WHERE workspaceId = :workspaceId AND deletedAt IS NULL")
    suspend fun countActive(workspaceId: String): Int

    /**
     * REPLACE overwrites any row with the same id, so this call both inserts and edits.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(property: PropertyEntity)

    /**
     * Matches by primary key and changes nothing if no row has that id.
     */
    @Update
    suspend fun update(property: PropertyEntity)

    /**
     * Removes the row outright, unlike setting deletedAt.
     */
    @Delete
    suspend fun permanentDelete(property: PropertyEntity)
}
