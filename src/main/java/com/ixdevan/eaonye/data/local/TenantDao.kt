/*
 * Room queries for tenants scoped by workspaceId. Writes go through a REPLACE upsert or an
 * explicit update. Listings are split on deletedAt into active and soft-deleted tenants, and
 * permanentDelete removes a row outright.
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
interface TenantDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(tenant: TenantEntity)

    @Update
    suspend fun update(tenant: TenantEntity)

    /**
     * Newest tenants first; the Flow emits again whenever the tenants table changes.
     */
    @Query("SELECT * FROM tenants WHERE workspaceId = :workspaceId AND deletedAt IS NULL ORDER BY createdAt DESC")
    fun observeActive(workspaceId: String): Flow<List<TenantEntity>>

    @Query("SELECT * FROM tenants WHERE workspaceId = :workspaceId AND deletedAt IS NOT NULL ORDER BY deletedAt DESC")
    fun observeDeleted(workspaceId: String): Flow<List<TenantEntity>>

    @Query("SELECT * FROM tenants WHERE workspaceId = :workspaceId AND deletedAt IS NULL")
    suspend fun getActiveSync(workspaceId: String): List<TenantEntity>

    @Delete
    suspend fun permanentDelete(tenant: TenantEntity)

    /**
     * Unfiltered by deletedAt, so soft-deleted tenants are found as well.
     */
    @Query("SELECT * FROM tenants WHERE id = :id")
    suspend fun getById(id: String): TenantEntity?
}
