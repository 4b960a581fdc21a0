/*
 * Room table that stores processed and untreated counts for each message.
 */
package com.normelia.module.common.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class MessageRecord(
        @PrimaryKey(autoGenerate = false)
        var msgId: Long = 0,

        var processed: Int = 0,
        var untreated: Int = 0
)
