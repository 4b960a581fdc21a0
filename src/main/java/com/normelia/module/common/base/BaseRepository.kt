/*
 * Gives repositories shared access to the local database and to network calls, running each on the
 * IO dispatcher. Login and token refresh both fetch data over the network and write the user row
 * back through the user DAO. Passwords are stored as salted PBKDF2 hashes and checked again with
 * checkPassword. Uploads wrap local files as multipart parts under the form field "file".
 * Message-record methods all go through the lazily built recordDao.
 */
package com.normelia.module.common.base

import android.util.Base64
import androidx.lifecycle.liveData
import com.normelia.module.common.database.AppDatabase
import com.normelia.module.common.model.MessageRecord
import com.normelia.module.common.model.SysUser
import com.normelia.module.common.model.Token
import com.normelia.module.common.model.UploadModel
import com.normelia.module.common.param.ParamRefreshToken
import com.normelia.module.common.param.ParamToken
import com.normelia.module.common.utils.BitmapUtils
import com.normelia.module.common.utils.DeviceUtils
import com.normelia.module.common.utils.getUserAccount
import com.normelia.module_main.network.CommNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

open class BaseRepository {

    /**
     * Built on first access, so BaseApplication.context is read then, not when the repository is
     * constructed; several methods below call getDataBase directly instead of using this field.
     */
    val db by lazy {
        AppDatabase.getDataBase(BaseApplication.context)
    }
    val recordDao by lazy {
        db.messageRecordDao()
    }


    /**
     * The block runs inside coroutineScope, so a failure in any child coroutine it launches also
     * reaches the catch. The LiveData emits exactly one Result, success or failure, and no
     * exception escapes to the observer.
     */
    fun <T> fire(block: suspend CoroutineScope.() -> Result<T>) = liveData<Result<T>>(Dispatchers.IO) {
        val result = try {
            coroutineScope { block() }
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(result)
    }

    suspend fun login(paramToken: ParamToken, password: String): SysUser =
        withContext(Dispatchers.IO) {
            val userDao = AppDatabase.getDataBase(BaseApplication.context).userDao()
            val sysUser = CommNetwork.login(paramToken)
                ?: throw RuntimeException("sysUser is null")
            // The user object returned by the network has its password field replaced with the
            // local salted hash before it is saved.
            sysUser.password = hashPassword(password)
            // This is an upsert: the user is updated if a row with the same id exists, otherwise
            // inserted.
            userDao.queryUserById(sysUser.id)?.let {
                userDao.updateUser(sysUser)
            }?: userDao.insertUser(sysUser)
            sysUser
        }


    /** The password as this device keeps it: a random salt and its PBKDF2 hash, never the password itself. */
    fun hashPassword(password: String, salt: String = UUID.randomUUID().toString()): String {
        // The hash uses 10000 iterations and a 256-bit key; the 32-byte hash encodes to 44 Base64
        // characters, so a UUID salt gives a 36 + 1 + 44 = 81-character stored string.
        val spec = PBEKeySpec(password.toCharArray(), salt.toByteArray(), 10000, 256)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    /** Whether [password] is the one that [stored] (from [hashPassword]) was made of. */
    fun checkPassword(password: String, stored: String?) =
        stored != null && hashPassword(password, stored.substringBefore(":")) == stored

    suspend fun uploadPics(filePaths: List<String>): List<UploadModel> {
        return withContext(Dispatchers.IO) {
            //处理大图
            val parts = filePaths.map { value ->
                val bitmap = BitmapUtils.getImage(value)
                // If saving the processed bitmap returns null, the original path is uploaded
                // instead.
                val processPath = BitmapUtils.saveBitmap(bitmap)
                processPath ?: value
            }.map { path ->
                val file = File(path)
                val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                // Each file becomes its own part under the same field name "file", keeping its
                // file name.
                MultipartBody.Part.createFormData("file", file.name, requestBody)
            }
            CommNetwork.upload(parts as MutableList<MultipartBody.Part>)
        }
    }

    suspend fun uploadPic(filePath: String): List<UploadModel> {
        return withContext(Dispatchers.IO) {
            val file = File(filePath)
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
            CommNetwork.uploadPic(part)
        }
    }

    suspend fun uploadAudio(filePath: String): UploadModel =
        withContext(Dispatchers.IO) {
            val file = File(filePath)
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData("file", file.name, requestBody)
            CommNetwork.uploadAudio(body)
        }

    suspend fun uploadVideo(filePath: String): UploadModel =
        withContext(Dispatchers.IO) {
            val file = File(filePath)
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData("file", file.name, requestBody)
            CommNetwork.uploadVideo(body)
        }

    @Synchronized
    fun refreshToken(): Token? {
        val userDao = AppDatabase.getDataBase(BaseApplication.context).userDao()
        val account = getUserAccount()
        // A null account becomes an empty guid, which finds a user only if one is stored under
        // that guid.
        val sysUser = userDao.queryUserByGuid(account ?: "")

        sysUser?.let {
            val paramRefreshToken = ParamRefreshToken(
                DeviceUtils.getUniqueId(BaseApplication.context),
                it.token.refreshToken,
                it.userGuid
            )
            val newToken = CommNetwork.refreshToken(paramRefreshToken)
            newToken?.let { token ->
                it.token = token
                // The stored user is changed only when the network returns a token. A missing user
                // or a null token leaves the row as it was and the method returns null.
                userDao.updateUser(it)
                return token
            }
        }
        return null

    }

    suspend fun getSysUser() = withContext(Dispatchers.IO) {
        val userDao = AppDatabase.getDataBase(BaseApplication.context).userDao()
        val account = getUserAccount()

        // Returns null when no user is stored for the current account.
        userDao.queryUserByGuid(account ?: "")
    }


    suspend fun updateSysUserSearch(search:Int) = withContext<Unit>(Dispatchers.IO) {
        // Does nothing when there is no current user.
        getSysUser()?.apply {
            this.search = search
            AppDatabase.getDataBase(BaseApplication.context).userDao().updateUser(this)
        }
    }

    suspend fun updateSysUserPassword(password:String) = withContext<Unit>(Dispatchers.IO) {
        getSysUser()?.apply {
            // Each call generates a fresh salt, so storing the same password twice gives different
            // stored strings.
            this.password = hashPassword(password)
            AppDatabase.getDataBase(BaseApplication.context).userDao().updateUser(this)
        }
    }


    suspend fun insertMessageRecords(messageRecords: List<MessageRecord>) {
        withContext(Dispatchers.IO) {
            recordDao.insertMessageRecords(messageRecords)
        }
    }

    suspend fun insertMessageRecord(messageRecord: MessageRecord) {
        withContext(Dispatchers.IO) {
            recordDao.insertMessageRecord(messageRecord)
        }
    }

    suspend fun updateMessageRecord(messageRecord: MessageRecord) {
        withContext(Dispatchers.IO) {
            // Only processed and untreated are copied onto the stored row; the argument's other
            // fields are ignored. If no row has that msgId, nothing is written.
            recordDao.queryMessageRecordById(messageRecord.msgId)?.apply {
                processed = messageRecord.processed
                untreated = messageRecord.untreated
                recordDao.updateMessageRecord(this)
            }
        }
    }

    suspend fun queryMessageRecordsByIds(ids: List<Long>): List<MessageRecord> =
        withContext(Dispatchers.IO) {
            // A null result from the DAO becomes an empty list, so callers never get null.
            recordDao.queryMessageRecordsByIds(ids) ?: emptyList()
        }

}
