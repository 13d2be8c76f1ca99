/*
 * Room access to payment rows, built like the meter DAO. It offers Flow queries over active rows
 * scoped by workspace or meter, a list of rows flagged isDeleted, one-off lookups and snapshots,
 * and insert-or-replace, update and hard-delete writes.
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
interface PaymentDao {
    /**
     * Active payments are ordered by paidAt, so the latest payment comes first.
     */
    @Query("SELECT * FROM payment_table WHERE isDeleted = 0 AND workspaceId = :workspaceId ORDER BY paidAt DESC")
    fun observeByWorkspace(workspaceId: String): Flow<List<PaymentEntity>>

    @Query("SELECT * FROM payment_table WHERE isDeleted = 0 AND meterId = :meterId ORDER BY paidAt DESC")
    fun observeByMeter(meterId: String): Flow<List<PaymentEntity>>

    /**
     * Flagged rows sort by updatedAt instead of paidAt.
     */
    @Query("SELECT * FROM payment_table WHERE isDeleted = 1 AND workspaceId = :workspaceId ORDER BY updatedAt DESC")
    fun observeDeleted(workspaceId: String): Flow<List<PaymentEntity>>

    /**
     * Ignores isDeleted; null when no row matches.
     */
    @Query("SELECT * FROM payment_table WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): PaymentEntity?

    @Query("SELECT * FROM payment_table WHERE isDeleted = 0 AND workspaceId = :workspaceId")
    suspend fun getActiveSync(workspaceId: String): List<PaymentEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(payment: PaymentEntity)

    @Update
    suspend fun update(payment: PaymentEntity)

    @Delete
    suspend fun permanentDelete(payment: PaymentEntity)
}
