// Stand-in for the school's REST server: its in-memory data, rebuilt from the roster on each start.
package com.normelia.stubs.server

import com.normelia.module.common.model.MessageRecord
import com.normelia.module.common.model.Token
import com.normelia.module.common.model.UploadModel
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/** A signed-in session: the caller's token and when its access token stops working. */
internal class Session(val userGuid: String, val token: Token, val expiresAt: Long)

/** An uploaded file: what the upload answered and the bytes served back. */
internal class StoredFile(val model: UploadModel, val bytes: ByteArray)

/** All mutable state; the server only touches it while holding its lock. */
internal class Store(val roster: Roster) {
    private val byAccess = HashMap<String, Session>()
    private val byRefresh = HashMap<String, Session>()
    val files = HashMap<String, StoredFile>()
    private val messageRecords = HashMap<String, MutableList<MessageRecord>>()
    /** Passwords changed since start, by userGuid (the roster's stand otherwise). */
    val passwords = HashMap<String, String>()
    /** Whether others may find a user in search (1) or not (0), by userGuid; 1 unless set. */
    val search = HashMap<String, Int>()
    val homework = HomeworkStore(roster)
    val notices = NotifyStore()
    val leaves = LeaveStore()
    /** The students whose score a student or parent has opened, by exam id. */
    val scoresViewed = HashMap<Long, MutableSet<String>>()
    /** The reminders teachers sent to parents who had not looked at a score, oldest first. */
    val scoreReminders = ArrayList<ScoreReminder>()

    fun password(user: Person): String = passwords[user.userGuid] ?: user.password

    fun issueToken(userGuid: String): Token {
        val token = Token(newGuid(), TOKEN_SECONDS, newGuid(), "bearer")
        val session = Session(userGuid, token, System.currentTimeMillis() + TOKEN_SECONDS * 1000L)
        byAccess[token.accessToken] = session
        byRefresh[token.refreshToken] = session
        return token
    }

    /** Replaces the session of [refreshToken] with a new token; null when it is not [userGuid]'s. */
    fun refresh(refreshToken: String, userGuid: String): Token? {
        val old = byRefresh[refreshToken]?.takeIf { it.userGuid == userGuid } ?: return null
        byRefresh.remove(refreshToken)
        byAccess.remove(old.token.accessToken)
        return issueToken(userGuid)
    }

    fun caller(accessToken: String): Person? =
            byAccess[accessToken]?.takeIf { it.expiresAt > System.currentTimeMillis() }
                    ?.let { roster.user(it.userGuid) }

    fun messageRecords(userGuid: String): List<MessageRecord> = messageRecords[userGuid].orEmpty().toList()

    /** Adds [record] to [userGuid]'s message records, replacing one with the same msgId. */
    fun putMessageRecord(userGuid: String, record: MessageRecord) {
        val list = messageRecords.getOrPut(userGuid) { ArrayList() }
        list.removeAll { it.msgId == record.msgId }
        list += record
    }

    companion object {
        const val TOKEN_SECONDS = 86399
    }
}

internal fun newGuid(): String = UUID.randomUUID().toString().replace("-", "")

internal fun md5Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

internal fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
