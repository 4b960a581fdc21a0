package com.normelia.module.common.database

import com.normelia.module.common.model.SysUser
import com.normelia.module.common.model.Token
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    /** Room refuses the main thread, as on a device. */
    private fun <T> onWorker(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    @Test
    fun storesTheSignedInUserAndReadsItBackByIdAndGuid() {
        val userDao = AppDatabase.getDataBase(RuntimeEnvironment.getApplication()).userDao()
        val user = SysUser(id = 7, loginName = "t01", name = "王老师", userGuid = "guid-7",
                userType = "teacher", token = Token("access-1", 86399, "refresh-1", "bearer"))

        onWorker {
            // what BaseRepository.login does: update a known user, insert a new one
            userDao.queryUserById(user.id)?.let { userDao.updateUser(user) } ?: userDao.insertUser(user)
        }
        assertEquals(user, onWorker { userDao.queryUserById(7) })

        val refreshed = user.copy(token = Token("access-2", 86399, "refresh-2", "bearer"), password = "pw")
        onWorker { userDao.queryUserById(refreshed.id)?.let { userDao.updateUser(refreshed) } ?: userDao.insertUser(refreshed) }
        assertEquals(refreshed, onWorker { userDao.queryUserByGuid("guid-7") })
        assertNull(onWorker { userDao.queryUserByGuid("nobody") })
    }
}
