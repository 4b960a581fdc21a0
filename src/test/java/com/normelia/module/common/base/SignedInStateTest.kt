package com.normelia.module.common.base

import androidx.room.Room
import com.normelia.module.common.database.AppDatabase
import com.normelia.module.common.enums.UserTypeEnum
import com.normelia.module.common.model.MessageRecord
import com.normelia.module.common.repository.CommRepository
import com.normelia.module.common.utils.getSchoolId
import com.normelia.module.common.utils.getUserAccount
import com.normelia.module.common.utils.getUserType
import com.normelia.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignedInStateTest : AppTest() {

    @Test
    fun theSignedInUserAndTheSavedAccountSurviveARestartOfTheStorage() {
        val user = signIn("zhaojianguo", "p123456")
        runBlocking {
            // runBlocking makes these writes finish before the database file is reopened.
            CommRepository.updateSysUserSearch(0)
            CommRepository.insertMessageRecords(listOf(MessageRecord(5, 1, 2), MessageRecord(6, 0, 3)))
            // The update replaces record 6's fields, so the reopened read must show (6, 3, 0), not
            // the inserted (6, 0, 3).
            CommRepository.updateMessageRecord(MessageRecord(6, 3, 0))
        }

        // the same database file, opened anew
        val file = onWorker { AppDatabase.getDataBase(app).openHelper.writableDatabase.path }
        // A second Room instance on the same file, so the reads come from disk rather than through
        // the app's AppDatabase instance.
        val reopened = Room.databaseBuilder(app, AppDatabase::class.java, file).build()
        val stored = onWorker { reopened.userDao().queryUserByGuid(user.userGuid) }!!
        assertFalse("p123456" in stored.password)   // kept as a salted hash, for the unlock screens
        assertTrue(CommRepository.checkPassword("p123456", stored.password))
        assertEquals(user.token, stored.token)
        assertTrue(stored.token.accessToken.isNotEmpty())
        assertEquals(0, stored.search)
        assertEquals(listOf(MessageRecord(5, 1, 2), MessageRecord(6, 3, 0)),
                onWorker { reopened.messageRecordDao().queryMessageRecordsByIds(listOf(5, 6)) })
        // Closed so that this second connection does not outlive the test.
        reopened.close()

        // The saved account, user type and school are checked as the signed-in state too.
        assertEquals(user.userGuid, getUserAccount())
        assertEquals(UserTypeEnum.PARENT, getUserType())
        assertEquals(user.schoolId, getSchoolId())
    }

    private fun <T> onWorker(block: () -> T): T {
        var result: Result<T>? = null
        // The block runs on a new thread and is joined. runCatching carries any exception back, so
        // a failure is rethrown on the test thread instead of being lost in the worker.
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }
}
