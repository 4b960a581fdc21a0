/*
 * Declares Room access to sysUser rows: lookups by id or userGuid return null when nothing
 * matches, insertUser returns the new row id, and updates match by primary key.
 */
package com.normelia.module.common.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.normelia.module.common.model.SysUser

@Dao
interface UserDao {

    @Query("select * from sysUser where id = (:id)")
    fun queryUserById(id: Long): SysUser?

    @Query("select * from sysUser where userGuid = (:userGuid)")
    fun queryUserByGuid(userGuid: String): SysUser?

    @Insert
    fun insertUser(user: SysUser): Long

    @Update
    fun updateUser(newUser: SysUser)
}
