/*
 * Declares Room access to the messageRecord table keyed by msgId; both inserts replace a row
 * already holding the same key, so saving a record twice keeps the newer copy.
 */
package com.normelia.module.common.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Update
import com.normelia.module.common.model.MessageRecord

@Dao
interface MessageRecordDao {

    @Insert(onConflict = REPLACE)
    fun insertMessageRecords(messageRecords: List<MessageRecord>)

    @Query("select * from messageRecord where msgId IN (:msgIds)")
    fun queryMessageRecordsByIds(msgIds: List<Long>): List<MessageRecord>?

    @Insert(onConflict = REPLACE)
    fun insertMessageRecord(messageRecords: MessageRecord)

    /**
     * Matches by primary key; a record with no stored row changes nothing.
     */
    @Update
    fun updateMessageRecord(newMessageRecord: MessageRecord)

    @Query("select * from messageRecord where msgId = (:msgId)")
    fun queryMessageRecordById(msgId: Long): MessageRecord?
}
