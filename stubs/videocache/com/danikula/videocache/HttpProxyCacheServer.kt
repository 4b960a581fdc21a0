// Stand-in for AndroidVideoCache (com.danikula.videocache), not served: only the members this app calls.
// No local proxy: the first request for a URL downloads it into the app's cache dir in the background;
// until that file is complete the original URL is handed back, afterwards the cached file's file:// URI.
package com.danikula.videocache

import android.content.Context
import android.net.Uri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.Executors

class HttpProxyCacheServer(context: Context) {
    private val cacheDir = File((context.applicationContext ?: context).cacheDir, "video-cache")
    private val pending: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "video-cache").apply { isDaemon = true } }

    fun getProxyUrl(url: String): String {
        if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) return url
        val file = cacheFile(url)
        if (file.isFile) return Uri.fromFile(file).toString()
        // The player streams the original URL while this thread downloads it again, so a first
        // play fetches it twice; the library's proxy serves the player and fills the cache in one
        // transfer.
        if (pending.add(url)) executor.execute {
            try { download(url, file) } catch (e: Exception) { e.printStackTrace() } finally { pending.remove(url) }
        }
        return url
    }

    private fun cacheFile(url: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val ext = Uri.parse(url).lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.length in 1..4 }
        return File(cacheDir, if (ext == null) digest else "$digest.$ext")
    }

    /** Writes to a part file and renames it once complete, so a cached file is never partial. */
    private fun download(url: String, file: File) {
        cacheDir.mkdirs()
        val part = File(file.path + ".download")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.instanceFollowRedirects = true
            if (connection.responseCode !in 200..299) throw java.io.IOException("HTTP ${connection.responseCode} for $url")
            connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
            val expected = connection.contentLengthLong
            if (expected >= 0 && part.length() != expected) throw java.io.IOException("Incomplete download of $url")
            if (!part.renameTo(file)) throw java.io.IOException("Cannot move $part to $file")
        } finally {
            connection.disconnect()
            part.delete()
        }
    }
}
