// Stand-in for the NIM SDK's MiscService: only what this app calls.
package com.netease.nimlib.sdk.misc

import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import java.io.File

interface MiscService {
    /** Deletes the SDK's cached files of these types, modified between the times (0, 0: all). */
    fun clearDirCache(types: List<DirCacheFileType>, startTime: Long, endTime: Long): InvocationFuture<Void>
}

internal class MiscServiceImpl : MiscService {
    override fun clearDirCache(types: List<DirCacheFileType>, startTime: Long, endTime: Long): InvocationFuture<Void> =
            CloudFuture {
                for (type in types) {
                    NIMClient.cacheDir(type.dirName)?.listFiles()
                            ?.filter { (startTime == 0L && endTime == 0L) || it.lastModified() in startTime..endTime }
                            ?.forEach { it.deleteRecursively() }
                }
                null
            }
}

/** The SDK's cache folder of this name, under the storage root the app gave in SDKOptions. */
internal fun NIMClient.cacheDir(name: String): File? = options?.sdkStorageRootPath?.let { File(it, name) }
