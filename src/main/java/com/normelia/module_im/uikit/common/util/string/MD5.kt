package com.normelia.module_im.uikit.common.util.string

import java.io.File
import java.security.MessageDigest

/**
 * MD5 digests in lower-case hex.
 */
object MD5 {
    /** The MD5 of the file at [filePath], or null when it can't be read. */
    @JvmStatic
    fun getStreamMD5(filePath: String?): String? {
        filePath ?: return null
        return try {
            val digest = MessageDigest.getInstance("MD5")
            File(filePath).inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    // Read in 8 KiB blocks, so a large file is never held in memory whole.
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            // %02x keeps leading zeros, so the digest is always 32 hex characters.
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // Any failure, such as a missing file or a read error, gives null.
            null
        }
    }
}
