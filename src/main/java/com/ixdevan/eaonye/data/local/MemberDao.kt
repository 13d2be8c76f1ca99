/*
 * Room DAO for the members table, with a live query ordered for display, a one-shot read, and
 * insert, update and delete by entity.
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
interface MemberDao {
    /**
     * Rows with a non-null firebaseUid sort first, because the test gives 1 for them and DESC puts
     * 1 before 0; rows are then ordered by displayLabel ascending.
     */
    @Query(
        "SELECT * FROM members WHERE workspaceId = :workspaceId " +
            "ORDER BY firebaseUid IS NOT NULL DESC, displayLabel ASC"
    )
    fun observeByWorkspace(workspaceId: String): Flow<List<MemberEntity>>

    @Query("SELECT * FROM members WHERE workspaceId = :workspaceId")
    suspend fun getByWorkspaceSync(workspaceId: String): List<MemberEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(member: MemberEntity)

    @Update
    suspend fun update(member: MemberEntity)

    @Delete
    suspend fun delete(member: MemberEntity)
}
