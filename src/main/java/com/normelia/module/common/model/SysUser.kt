/*
 * Defines a Room table row holding one user's login, profile, school and department fields, each
 * with a default value.
 */
package com.normelia.module.common.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room never generates the id, so callers must set it; Token's fields become columns of this same
 * table.
 */
@Entity()
data class SysUser(
        @PrimaryKey(autoGenerate = false)
        var id: Long = 0,
        var loginName: String = "",
        var name: String = "",
        var phoneNumber: String = "",
        @Embedded
        var token: Token = Token(),
        var userGuid: String = "",
        var userType: String = "",
        var password: String = "",
        var subject: String = "",
        var gender: String = "",
        var schoolName: String = "",
        var deptName: String = "",
        var schoolId: Long = 0,
        var deptId: Long = 0,
        var subjectId: Long = 0,
        var search: Int = 1
)
